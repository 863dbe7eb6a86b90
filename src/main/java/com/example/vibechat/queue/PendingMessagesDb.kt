/*
 * Provides one process-wide Room database for PendingMessageEntity rows. Callers reach it through
 * get() and then use pendingMessageDao().
 */
package com.example.vibechat.queue

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [PendingMessageEntity::class], version = 3, exportSchema = false)
abstract class PendingMessagesDb : RoomDatabase() {

    abstract fun pendingMessageDao(): PendingMessageDao

    companion object {

        @Volatile
        private var INSTANCE: PendingMessagesDb? = null

        @JvmStatic
        fun get(context: Context): PendingMessagesDb {
            // The volatile field lets later callers skip the lock once the database is built. On a
            // schema version change, the destructive fallback drops the existing tables, so queued
            // rows are lost.
            return INSTANCE ?: synchronized(PendingMessagesDb::class.java) {
                // Double-check inside the lock
                return INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    PendingMessagesDb::class.java,
                    "pending_messages.db"
                )
                    .fallbackToDestructiveMigration(true)
                    .build().also { INSTANCE = it }
            }
        }
    }
}
