/*
 * Keeps per-admin, per-thread timestamps in private shared preferences, so the support inbox can
 * tell which messages were read or hidden. Both marks are written by the same put logic and read
 * back as epoch milliseconds, with 0 when a mark was never set.
 */
package com.example.vibechat

import android.content.Context
import java.time.Instant

/** The admin's own read and hidden marks of support threads (epoch ms of the last message they cover). */
object AdminSupportInboxStateStore {
    private const val PREFS = "admin_support_inbox_state"
    private const val READ_PREFIX = "read_"
    private const val HIDDEN_PREFIX = "hidden_"

    @JvmStatic
    fun markRead(context: Context, ownerEmail: String, peerEmail: String, messageCreatedAt: String?) {
        put(context, READ_PREFIX, ownerEmail, peerEmail, messageCreatedAt)
    }

    @JvmStatic
    fun hideThread(context: Context, ownerEmail: String, peerEmail: String, messageCreatedAt: String?) {
        put(context, HIDDEN_PREFIX, ownerEmail, peerEmail, messageCreatedAt)
    }

    @JvmStatic
    fun getReadAt(context: Context, ownerEmail: String, peerEmail: String): Long =
        prefs(context).getLong(key(READ_PREFIX, ownerEmail, peerEmail), 0L)

    @JvmStatic
    fun getHiddenAt(context: Context, ownerEmail: String, peerEmail: String): Long =
        prefs(context).getLong(key(HIDDEN_PREFIX, ownerEmail, peerEmail), 0L)

    /**
     * A null or unparseable ISO-8601 time falls back to the current time. maxOf keeps the mark
     * from moving back, so a stored 2000 with a new 1500 stays 2000.
     */
    private fun put(context: Context, prefix: String, ownerEmail: String, peerEmail: String, messageCreatedAt: String?) {
        val at = try {
            Instant.parse(messageCreatedAt.orEmpty()).toEpochMilli()
        } catch (_: Exception) {
            System.currentTimeMillis()
        }
        val key = key(prefix, ownerEmail, peerEmail)
        val prefs = prefs(context)
        prefs.edit().putLong(key, maxOf(prefs.getLong(key, 0L), at)).apply()
    }

    /**
     * Emails are trimmed and lowercased, so key("read_", " A ", "b") is "read_a|b" and case
     * variants share one mark.
     */
    private fun key(prefix: String, ownerEmail: String, peerEmail: String): String =
        prefix + ownerEmail.trim().lowercase() + "|" + peerEmail.trim().lowercase()

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}
