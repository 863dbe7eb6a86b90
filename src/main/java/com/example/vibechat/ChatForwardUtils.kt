/*
 * Builds the map written for a forwarded message: text, owner, a formatted date, an unread flag,
 * any non-blank media URLs and the forward markers. resolveForwardFromName picks the sender name
 * to credit, and its result can be passed as the last argument of buildForwardMessagePayload.
 */
package com.example.vibechat

import com.example.vibechat.message.Message
import com.google.firebase.auth.FirebaseUser
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale
import kotlin.jvm.JvmStatic

/**
 * Builds Firebase payloads when forwarding a message to another chat.
 */
object ChatForwardUtils {

    /**
     * A missing or blank display name becomes User.
     */
    @JvmStatic
    fun displayNameOf(user: FirebaseUser?): String =
        user?.displayName?.takeIf { it.isNotBlank() } ?: "User"

    @JvmStatic
    fun resolveForwardFromName(sourceMessage: Message, fallbackName: String): String {
        // A message that was already forwarded keeps its original sender name, trimmed, so
        // forwarding it again still credits the first author; otherwise fallbackName is used.
        if (sourceMessage.forwarded) {
            val original = sourceMessage.forwardFromName
            if (!original.isNullOrBlank()) return original.trim()
        }
        return fallbackName
    }

    @JvmStatic
    fun buildForwardMessagePayload(
        sourceMessage: Message,
        ownerId: String,
        sourceChatId: String,
        resolvedForwardFromName: String
    ): HashMap<String, Any> {
        val map = HashMap<String, Any>()
        map["text"] = sourceMessage.text ?: ""
        map["ownerId"] = ownerId
        // Stored as text formatted from the device clock and locale, not as a numeric timestamp.
        map["date"] = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(Date())
        // Each forwarded copy starts unread, whatever the source message's read state.
        map["read"] = false

        val imageUrl = sourceMessage.imageUrl
        if (!imageUrl.isNullOrBlank()) {
            map["imageUrl"] = imageUrl
        }
        val gifUrl = sourceMessage.gifUrl
        if (!gifUrl.isNullOrBlank()) {
            map["gifUrl"] = gifUrl
        }
        val voiceUrl = sourceMessage.voiceUrl
        if (!voiceUrl.isNullOrBlank()) {
            map["voiceUrl"] = voiceUrl
            // The duration is copied only together with a voice URL, so a message without audio
            // gets no voiceDuration key.
            map["voiceDuration"] = sourceMessage.voiceDuration
        }

        map["forwarded"] = true
        map["forwardFromChatId"] = sourceChatId
        map["forwardFromName"] = resolvedForwardFromName
        return map
    }
}
