/*
 * Keeps one blocked-access record in the private "blocked_access" preferences. save overwrites the
 * email, reason and type, read rebuilds the record, and clear wipes all of it. Only the type key
 * decides whether a record exists: read returns null when the type is missing or blank, whatever
 * the email and reason hold.
 */
package com.example.vibechat

import android.content.Context

object BlockedAccessStore {
    private const val PREFS = "blocked_access"
    private const val KEY_EMAIL = "email"
    private const val KEY_REASON = "reason"
    private const val KEY_TYPE = "type"

    class BlockedState(val email: String?, val reason: String?, val type: String)

    /**
     * The email is trimmed and a null reason is stored as an empty string; apply writes
     * asynchronously.
     */
    fun save(context: Context, email: String, reason: String?, type: String) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_EMAIL, email.trim())
            .putString(KEY_REASON, reason?.trim().orEmpty())
            .putString(KEY_TYPE, type)
            .apply()
    }

    fun read(context: Context): BlockedState? {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val type = prefs.getString(KEY_TYPE, null)?.ifBlank { null } ?: return null
        return BlockedState(prefs.getString(KEY_EMAIL, null), prefs.getString(KEY_REASON, null), type)
    }

    fun clear(context: Context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply()
    }
}
