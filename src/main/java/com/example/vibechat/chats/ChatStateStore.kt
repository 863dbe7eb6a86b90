/*
 * Persists per-user chat state in a single private SharedPreferences file named chat_states.
 * Pinned, muted and archived flags are each stored as one string set of chat ids, keyed by uid
 * plus a suffix. The read marker and the deletion time are stored per chat, keyed by uid, a suffix
 * and the chatId. Writes use apply(), so the in-memory values change at once and the disk write
 * happens later. markDeletedAt hides a server chat until reconcileDeletedServerChat sees a newer
 * message and clears the mark.
 */
package com.example.vibechat.chats

import android.content.Context
import java.time.Instant

object ChatStateStore {
    private const val PREFS = "chat_states"
    /**
     * Set keys look like uid followed by this suffix, so each user has one set per flag.
     */
    private const val PINNED_SUFFIX = "_pinned"
    private const val MUTED_SUFFIX = "_muted"
    private const val ARCHIVED_SUFFIX = "_archived"
    /**
     * These suffixes end in an underscore because chatId is appended after them, giving one key
     * per chat.
     */
    private const val SERVER_READ_SUFFIX = "_server_read_"
    private const val DELETED_AT_SUFFIX = "_deleted_at_"

    @JvmStatic
    fun isPinned(context: Context, uid: String, chatId: String): Boolean =
        getSet(context, uid + PINNED_SUFFIX).contains(chatId)

    @JvmStatic
    fun isMuted(context: Context, uid: String, chatId: String): Boolean =
        getSet(context, uid + MUTED_SUFFIX).contains(chatId)

    @JvmStatic
    fun isArchived(context: Context, uid: String, chatId: String): Boolean =
        getSet(context, uid + ARCHIVED_SUFFIX).contains(chatId)

    @JvmStatic
    fun setPinned(context: Context, uid: String, chatId: String, value: Boolean) {
        update(context, uid + PINNED_SUFFIX, chatId, value)
    }

    @JvmStatic
    fun setMuted(context: Context, uid: String, chatId: String, value: Boolean) {
        update(context, uid + MUTED_SUFFIX, chatId, value)
    }

    @JvmStatic
    fun setArchived(context: Context, uid: String, chatId: String, value: Boolean) {
        update(context, uid + ARCHIVED_SUFFIX, chatId, value)
    }

    @JvmStatic
    fun setServerReadMarker(context: Context, uid: String, chatId: String, marker: String) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString(uid + SERVER_READ_SUFFIX + chatId, marker)
            .apply()
    }

    @JvmStatic
    fun getServerReadMarker(context: Context, uid: String, chatId: String): String {
        // Returns an empty string when no marker has been stored.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(uid + SERVER_READ_SUFFIX + chatId, "")
            .orEmpty()
    }

    @JvmStatic
    fun clearServerReadMarker(context: Context, uid: String, chatId: String) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .remove(uid + SERVER_READ_SUFFIX + chatId)
            .apply()
    }

    @JvmStatic
    fun markDeletedAt(context: Context, uid: String, chatId: String, deletedAtMillis: Long) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putLong(uid + DELETED_AT_SUFFIX + chatId, deletedAtMillis)
            .apply()
    }

    @JvmStatic
    fun clearDeletedAt(context: Context, uid: String, chatId: String) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .remove(uid + DELETED_AT_SUFFIX + chatId)
            .apply()
    }

    @JvmStatic
    fun getDeletedAt(context: Context, uid: String, chatId: String): Long {
        // Returns 0L when the chat was never marked; callers treat any value at or below zero as
        // not deleted.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getLong(uid + DELETED_AT_SUFFIX + chatId, 0L)
    }

    @JvmStatic
    fun shouldHideDeletedServerChat(
        context: Context,
        uid: String,
        chatId: String,
        lastMessageDate: String
    ): Boolean {
        val deletedAt = getDeletedAt(context, uid, chatId)
        // With no deletion mark, the chat is never hidden.
        if (deletedAt <= 0L) return false
        val lastMessageMillis = parseIsoMillis(lastMessageDate)
        // Example: if deletedAt is 1000 and the last message parses to 900 or 1000, the chat is
        // hidden; if it parses to 1500, the chat is shown. A blank or unparseable date gives 0, so
        // the chat stays hidden.
        return lastMessageMillis <= 0L || lastMessageMillis <= deletedAt
    }

    @JvmStatic
    fun reconcileDeletedServerChat(
        context: Context,
        uid: String,
        chatId: String,
        lastMessageDate: String
    ) {
        val deletedAt = getDeletedAt(context, uid, chatId)
        if (deletedAt <= 0L) return
        val lastMessageMillis = parseIsoMillis(lastMessageDate)
        // Only a message strictly newer than the deletion clears the mark, which matches the hide
        // rule above.
        if (lastMessageMillis > deletedAt) {
            clearDeletedAt(context, uid, chatId)
        }
    }

    private fun parseIsoMillis(raw: String): Long {
        // Blank and unparseable input both map to 0, which callers read as an unknown time.
        if (raw.isBlank()) return 0L
        return try {
            Instant.parse(raw).toEpochMilli()
        } catch (_: Exception) {
            0L
        }
    }

    private fun update(context: Context, key: String, chatId: String, add: Boolean) {
        // Edits go to a copy because the set returned by getStringSet must not be modified. Adding
        // a chat already present, or removing one that is absent, leaves the set unchanged.
        val set = HashSet(getSet(context, key))
        if (add) set.add(chatId) else set.remove(chatId)

        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putStringSet(key, set)
            .apply()
    }

    /**
     * A missing key yields an empty set, so a new user has nothing pinned, muted or archived.
     */
    private fun getSet(context: Context, key: String): Set<String> {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getStringSet(key, emptySet())
            .orEmpty()
    }
}
