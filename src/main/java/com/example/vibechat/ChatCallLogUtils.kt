/*
 * Posts call-event text as a chat message through ServerChatsApi, skipping it once the same chat,
 * session and text has been sent successfully. Each success is recorded in a private
 * SharedPreferences file under a key built from those three values. logCallEventMessage checks
 * that key before sending and sets it only in the success callback, so moderated or failed sends
 * stay unrecorded. clearCallEventLog deletes the key so the same text can be sent again.
 */
package com.example.vibechat

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.example.vibechat.chats.ServerChatsApi
import java.util.Locale

object ChatCallLogUtils {
    private const val TAG = "ChatCallLogUtils"
    private const val PREFS = "call_event_logs"

    @JvmStatic
    fun logCallEventMessage(chatId: String?, text: String, sessionId: String? = null) {
        if (chatId.isNullOrBlank()) return
        if (text.trim().isEmpty()) return
        val context: Context = VibeChatApp.instance

        // Nothing is sent without a signed-in email; the lowercased value is only tested for
        // blank.
        val currentEmail = ServerSessionStore.getEmail(context).trim().lowercase(Locale.getDefault())
        if (currentEmail.isBlank()) {
            Log.d(TAG, "Skipping server call log write, current email is blank")
            return
        }

        val normalizedChatId = chatId.trim()
        val normalizedText = text.trim()
        val dedupeKey = dedupeKey(normalizedChatId, normalizedText, sessionId)
        val store = prefs(context)
        if (store.getBoolean(dedupeKey, false)) return

        ServerChatsApi.sendTextMessage(
            chatId = normalizedChatId,
            text = normalizedText,
            onSuccess = {
                store.edit().putBoolean(dedupeKey, true).apply()
            },
            onModerationFailure = {
                Log.w(TAG, "Call log message moderated for chatId=$normalizedChatId")
            },
            onError = {
                Log.w(TAG, "Failed to send call log to chatId=$normalizedChatId: $it")
            }
        )
    }

    @JvmStatic
    fun clearCallEventLog(chatId: String?, text: String, sessionId: String? = null) {
        if (chatId.isNullOrBlank()) return
        if (text.trim().isEmpty()) return
        val context: Context = VibeChatApp.instance
        prefs(context).edit()
            .remove(dedupeKey(chatId.trim(), text.trim(), sessionId))
            .apply()
    }

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * Example: chatId "c1", no session and text "Call ended" give "c1||Call ended"; a null session
     * becomes empty.
     */
    private fun dedupeKey(chatId: String, text: String, sessionId: String?): String {
        return "$chatId|${sessionId?.trim().orEmpty()}|$text"
    }
}
