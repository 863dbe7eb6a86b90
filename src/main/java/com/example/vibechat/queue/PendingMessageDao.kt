/*
 * Room access to the pending_messages table: OfflineQueueManager inserts and requeues rows, and
 * PendingMessageWorker selects, updates and deletes them. The status values are plain strings
 * written by those callers, so the literals in these queries must match them exactly.
 */
package com.example.vibechat.queue

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface PendingMessageDao {
    /**
     * REPLACE overwrites any row with the same localId. Rows from enqueue use random UUID keys.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entity: PendingMessageEntity)

    /**
     * Returns only QUEUED or FAILED rows that are unexpired and whose retry time has come, oldest
     * first. SENDING and INVALID_MEDIA rows are never returned.
     */
    @Query("SELECT * FROM pending_messages WHERE status IN ('QUEUED', 'FAILED') AND expiresAt > :now AND nextRetryAt <= :now ORDER BY createdAt ASC")
    fun getPendingForSend(now: Long): List<PendingMessageEntity>

    @Query("SELECT * FROM pending_messages WHERE chatId = :chatId ORDER BY createdAt ASC")
    fun getPendingForChat(chatId: String): List<PendingMessageEntity>

    @Query("SELECT * FROM pending_messages WHERE localId = :localId LIMIT 1")
    fun getByLocalId(localId: String): PendingMessageEntity?

    @Update
    fun update(entity: PendingMessageEntity)

    @Delete
    fun delete(entity: PendingMessageEntity)

    /**
     * Makes a row selectable by getPendingForSend again, INVALID_MEDIA ones included. expiresAt is
     * left untouched, so the original 24-hour limit still applies.
     */
    @Query("UPDATE pending_messages SET localUri = :localUri, status = 'QUEUED', retryCount = 0, lastError = '', errorCode = '', nextRetryAt = 0 WHERE localId = :localId")
    fun replaceMediaAndRequeue(localId: String, localUri: String)

    /**
     * Same boundary as getPendingForSend: a row with expiresAt equal to now is deleted and never
     * sent.
     */
    @Query("DELETE FROM pending_messages WHERE expiresAt <= :now")
    fun deleteExpired(now: Long)
}
