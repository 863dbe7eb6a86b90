/*
 * Room row for one queued outgoing message, keyed by a localId string. Callers fill the public
 * @JvmField properties directly. Timestamps are epoch milliseconds; type, status and errorCode are
 * free-form strings that only the queue manager and the worker interpret.
 */
package com.example.vibechat.queue

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "pending_messages")
class PendingMessageEntity {
    @JvmField
    @PrimaryKey
    @ColumnInfo(name = "localId")
    var localId: String = ""

    @JvmField
    var chatId: String? = null
    @JvmField
    var ownerId: String? = null
    @JvmField
    var type: String? = null
    @JvmField
    var text: String? = null
    @JvmField
    var localUri: String? = null
    @JvmField
    var voiceDuration: Long = 0
    @JvmField
    var createdAt: Long = 0
    @JvmField
    var expiresAt: Long = 0
    @JvmField
    var retryCount: Int = 0
    @JvmField
    var status: String? = null
    @JvmField
    var lastError: String? = null
    @JvmField
    var errorCode: String? = null
    @JvmField
    var nextRetryAt: Long = 0
}
