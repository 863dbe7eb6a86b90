/*
 * Edits the local queue of unsent messages. Retry resets a stored entry and delete removes one,
 * both found by local id, while clear removes every pending entry of a chat. Each call gets the
 * DAO from the shared pending-messages database.
 */
package com.example.vibechat

import android.content.Context
import com.example.vibechat.queue.PendingMessagesDb
import kotlin.jvm.JvmStatic

object ChatPendingActions {
    /**
     * Returns false when no entry has this local id. Otherwise it marks the entry QUEUED, empties
     * its error fields, sets a zero retry time and saves it.
     */
    @JvmStatic
    fun retryPending(context: Context, localId: String): Boolean {
        val dao = PendingMessagesDb.get(context).pendingMessageDao()
        val entity = dao.getByLocalId(localId) ?: return false
        entity.status = "QUEUED"
        entity.lastError = ""
        entity.errorCode = ""
        entity.nextRetryAt = 0L
        dao.update(entity)
        return true
    }

    @JvmStatic
    fun deletePending(context: Context, localId: String): Boolean {
        val dao = PendingMessagesDb.get(context).pendingMessageDao()
        val entity = dao.getByLocalId(localId) ?: return false
        dao.delete(entity)
        return true
    }

    @JvmStatic
    fun clearPendingForChat(context: Context, chatId: String) {
        val dao = PendingMessagesDb.get(context).pendingMessageDao()
        val list = dao.getPendingForChat(chatId)
        for (e in list) {
            dao.delete(e)
        }
    }
}
