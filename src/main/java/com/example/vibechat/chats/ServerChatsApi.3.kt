package com.example.vibechat.chats

import com.example.vibechat.ChatHttpCallbacks
import com.example.vibechat.ChatHttpClients
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

object ServerChatsApi {
    private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()
    private const val BASE = "https://messaging.example/api/chats"
    private const val GROUPS_BASE = "https://messaging.example/api/groups"

    fun sendGroupPollMessage(
        groupId: String,
        question: String,
        options: List<String>,
        replyToMessageId: String? = null,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        val email = currentEmail()
        if (email.isBlank()) { onError("Current user email is missing"); return }
        if (groupId.isBlank()) { onError("groupId is blank"); return }
        val q = question.trim()
        val opts = options.map { it.trim() }.filter { it.isNotBlank() }
        if (q.isBlank() || opts.size < 2) { onError("poll question and at least two options required"); return }

        val payload = JSONObject().apply {
            put("senderEmail", email)
            put("text", q)
            put("messageType", "poll"); put("message_type", "poll")
            put("pollQuestion", q)
            put("pollOptions", JSONArray(opts))
            if (!replyToMessageId.isNullOrBlank()) put("replyToMessageId", replyToMessageId)
        }
        val request = Request.Builder()
            .url("$GROUPS_BASE/$groupId/messages/send")
            .post(payload.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()
        ChatHttpClients.newClient().newCall(request).enqueue(ChatHttpCallbacks.create({ _, e -> onError(e.message ?: "Network error") }) { _, response ->
            val body = response.body?.string().orEmpty(); val success = response.isSuccessful; response.close()
            if (!success) onError(extractError(body)) else onSuccess()
        })
    }

    fun sendDirectPollMessage(
        chatId: String,
        question: String,
        options: List<String>,
        replyToMessageId: String? = null,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        val email = currentEmail()
        if (email.isBlank()) { onError("Current user email is missing"); return }
        if (chatId.isBlank()) { onError("chatId is blank"); return }
        val q = question.trim()
        val opts = options.map { it.trim() }.filter { it.isNotBlank() }
        if (q.isBlank() || opts.size < 2) { onError("poll question and at least two options required"); return }

        val payload = JSONObject().apply {
            put("senderEmail", email)
            put("text", q)
            put("messageType", "poll"); put("message_type", "poll")
            put("pollQuestion", q)
            put("pollOptions", JSONArray(opts))
            if (!replyToMessageId.isNullOrBlank()) put("replyToMessageId", replyToMessageId)
        }
        val request = Request.Builder()
            .url("$BASE/$chatId/messages/send")
            .post(payload.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()
        ChatHttpClients.newClient().newCall(request).enqueue(ChatHttpCallbacks.create({ _, e -> onError(e.message ?: "Network error") }) { _, response ->
            val body = response.body?.string().orEmpty(); val success = response.isSuccessful; response.close()
            if (!success) onError(extractError(body)) else onSuccess()
        })
    }

    fun sendGroupMediaMessage(
        groupId: String,
        messageType: String,
        attachmentUrl: String,
        attachmentType: String?,
        text: String = "",
        voiceDurationMs: Long = 0L,
        replyToMessageId: String? = null,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        val email = currentEmail()
        if (email.isBlank()) { onError("Current user email is missing"); return }
        if (groupId.isBlank()) { onError("groupId is blank"); return }
        if (attachmentUrl.isBlank() && text.isBlank()) { onError("Attachment or text required"); return }
        val payload = JSONObject().apply {
            put("senderEmail", email); put("text", text.trim())
            if (messageType.isNotBlank() && messageType != "text") {
                put("messageType", messageType); put("message_type", messageType)
            }
            if (attachmentUrl.isNotBlank()) { put("attachmentUrl", attachmentUrl); put("attachment_url", attachmentUrl) }
            if (!attachmentType.isNullOrBlank()) { put("attachmentType", attachmentType); put("attachment_type", attachmentType) }
            if (voiceDurationMs > 0L) put("meta", JSONObject().put("voiceDurationMs", voiceDurationMs))
            if (!replyToMessageId.isNullOrBlank()) put("replyToMessageId", replyToMessageId)
        }
        val request = Request.Builder()
            .url("$GROUPS_BASE/$groupId/messages/send")
            .post(payload.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()
        ChatHttpClients.newClient().newCall(request).enqueue(ChatHttpCallbacks.create({ _, e -> onError(e.message ?: "Network error") }) { _, response ->
            val body = response.body?.string().orEmpty(); val success = response.isSuccessful; response.close()
            if (!success) onError(extractError(body)) else onSuccess()
        })
    }

    fun sendMediaMessage(
        chatId: String,
        messageType: String,
        attachmentUrl: String,
        attachmentType: String?,
        text: String = "",
        voiceDurationMs: Long = 0L,
        replyToMessageId: String? = null,
        onSuccess: () -> Unit,
        onModerationFailure: (ModerationFailure) -> Unit,
        onError: (String) -> Unit
    ) {
        sendMessageInternal(
            chatId = chatId, text = text, messageType = messageType,
            attachmentUrl = attachmentUrl, attachmentType = attachmentType,
            voiceDurationMs = voiceDurationMs, replyToMessageId = replyToMessageId,
            pinnedAttachmentId = null,
            pinThisMessage = false,
            onSuccess = onSuccess, onModerationFailure = onModerationFailure, onError = onError
        )
    }

    fun markRead(chatId: String, onSuccess: () -> Unit = {}, onError: (String) -> Unit = {}) {
        val email = currentEmail()
        if (email.isBlank()) { onError("Current user email is missing"); return }
        if (chatId.isBlank()) { onError("chatId is blank"); return }
        val payload = JSONObject().put("senderEmail", email)
        val request = Request.Builder()
            .url("$BASE/$chatId/read")
            .post(payload.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()
        ChatHttpClients.newClient().newCall(request).enqueue(ChatHttpCallbacks.create({ _, e -> onError(e.message ?: "Network error") }) { _, response ->
            val body = response.body?.string().orEmpty(); val success = response.isSuccessful; response.close()
            if (!success) onError(extractError(body)) else onSuccess()
        })
    }

    fun deleteMessageForEveryone(
        chatId: String,
        messageId: String,
        onSuccess: () -> Unit = {},
        onError: (String) -> Unit = {}
    ) {
        val email = currentEmail()
        if (email.isBlank()) { onError("Current user email is missing"); return }
        if (chatId.isBlank() || messageId.isBlank()) { onError("chatId or messageId is blank"); return }
        val payload = JSONObject().put("senderEmail", email)
        val request = Request.Builder()
            .url("$BASE/$chatId/messages/$messageId/delete")
            .post(payload.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()
        ChatHttpClients.newClient().newCall(request).enqueue(ChatHttpCallbacks.create({ _, e -> onError(e.message ?: "Network error") }) { _, response ->
            val body = response.body?.string().orEmpty(); val success = response.isSuccessful; response.close()
            if (!success) onError(extractError(body)) else onSuccess()
        })
    }

    fun updateMessage(
        chatId: String,
        messageId: String,
        text: String,
        onSuccess: () -> Unit = {},
        onError: (String) -> Unit = {}
    ) {
        val email = currentEmail()
        if (email.isBlank()) { onError("Current user email is missing"); return }
        if (chatId.isBlank() || messageId.isBlank()) { onError("chatId or messageId is blank"); return }
        val normalized = text.trim()
        if (normalized.isBlank()) { onError("Message is blank"); return }
        val payload = JSONObject().put("senderEmail", email).put("text", normalized)
        val request = Request.Builder()
            .url("$BASE/$chatId/messages/$messageId/edit")
            .post(payload.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()
        ChatHttpClients.newClient().newCall(request).enqueue(ChatHttpCallbacks.create({ _, e -> onError(e.message ?: "Network error") }) { _, response ->
            val body = response.body?.string().orEmpty(); val success = response.isSuccessful; response.close()
            if (!success) onError(extractError(body)) else onSuccess()
        })
    }

}
