/*
 * Keeps the server session (email, username and a logged-in flag) in private shared preferences.
 * save writes all three together and clear wipes the whole file. The getters return trimmed
 * strings, where empty means absent.
 */
package com.example.vibechat

import android.content.Context

object ServerSessionStore {
    private const val PREFS = "server_session"
    private const val KEY_EMAIL = "email"
    private const val KEY_USERNAME = "username"
    private const val KEY_IS_LOGGED_IN = "is_logged_in"

    fun save(context: Context, email: String, username: String?) {
        val normalizedEmail = email.trim()
        // A blank email is ignored, so no session is ever recorded without an email.
        if (normalizedEmail.isBlank()) return

        // A null username is stored as an empty string, and apply updates memory at once while
        // writing to disk in the background.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_EMAIL, normalizedEmail)
            .putString(KEY_USERNAME, username?.trim().orEmpty())
            .putBoolean(KEY_IS_LOGGED_IN, true)
            .apply()
    }

    fun clear(context: Context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .clear()
            .apply()
    }

    fun getEmail(context: Context): String {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(KEY_EMAIL, "")
            .orEmpty()
            .trim()
    }

    fun getUsername(context: Context): String {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(KEY_USERNAME, "")
            .orEmpty()
            .trim()
    }

    fun isLoggedIn(context: Context): Boolean {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // Both the flag and a non-blank email are required, so a set flag with a blank stored
        // email still counts as logged out.
        return prefs.getBoolean(KEY_IS_LOGGED_IN, false) && getEmail(context).isNotBlank()
    }
}
