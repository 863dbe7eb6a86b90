/*
 * Decides whether an email, or the one ServerSessionStore holds for the session, is in the fixed
 * admin set, comparing after trimming and lowercasing so " Admin@X " still matches.
 */
package com.example.vibechat

import android.content.Context

object AdminAccess {
    private val ADMIN_EMAILS = setOf(
        "admin@support-desk.example"
    )

    @JvmStatic
    fun normalizeEmail(value: String?): String {
        return value?.trim()?.lowercase().orEmpty()
    }

    @JvmStatic
    fun isAdminEmail(email: String?): Boolean {
        return ADMIN_EMAILS.contains(normalizeEmail(email))
    }

    @JvmStatic
    fun primaryAdminEmail(): String {
        return ADMIN_EMAILS.first()
    }

    @JvmStatic
    fun isAdmin(context: Context): Boolean {
        return isAdminEmail(ServerSessionStore.getEmail(context))
    }
}
