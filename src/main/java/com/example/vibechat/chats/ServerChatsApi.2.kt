package com.example.vibechat.chats

import com.example.vibechat.ChatHttpCallbacks
import com.example.vibechat.ChatHttpClients
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

object ServerChatsApi {

    private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()

    fun getGroupMessages(
        groupId: String,
        limit: Int,
        latestFirst: Boolean,
        onSuccess: (List<ServerMessageItem>) -> Unit,
        onError: (String) -> Unit
    ) {
        val currentEmail = currentEmail()
        if (currentEmail.isBlank()) {
            onError("Current user email is missing")
            return
        }
        if (groupId.isBlank()) {
            onError("groupId is blank")
            return
        }

        val encodedEmail = URLEncoder.encode(currentEmail, StandardCharsets.UTF_8.name())
        val request = Request.Builder()
            .url(
                "https://messenger-api.example/api/groups/$groupId/messages?userEmail=$encodedEmail&limit=$limit&latestFirst=${if (latestFirst) 1 else 0}"
            )
            .get()
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                onFailureCallback = { _, e ->
                    onError(e.message ?: "Network error")
                },
                onResponseCallback = { _, response ->
                    val bodyText = response.body?.string().orEmpty()
                    val isOk = response.isSuccessful
                    response.close()
                    if (!isOk) {
                        onError(extractError(bodyText))
                        return@create
                    }

                    try {
                        val json = JSONObject(bodyText)
                        if (!json.optBoolean("ok", false)) {
                            onError(extractError(bodyText))
                            return@create
                        }

                        val items = json.optJSONArray("items") ?: JSONArray()
                        val messages = ArrayList<ServerMessageItem>(items.length())
                        for (i in 0 until items.length()) {
                            val message = items.optJSONObject(i) ?: continue
                            val messageType = message.optMeaningfulString("message_type", "messageType") ?: "text"
                            // Messages without text get a placeholder preview based on their type
                            val text = message.optMeaningfulString("text", "text_content") ?: when (messageType) {
                                "voice" -> "[Голосовое]"
                                "image", "photo" -> "[Фото]"
                                "gif" -> "[GIF]"
                                "file" -> "[Файл]"
                                else -> ""
                            }
                            val ownerEmail = message.optMeaningfulString("ownerEmail", "sender_email").orEmpty()
                            val meta = message.optJSONObject("meta")
                            messages.add(
                                ServerMessageItem(
                                    id = message.optString("id"),
                                    ownerEmail = ownerEmail,
                                    ownerUsername = message.optMeaningfulString("ownerUsername")
                                        ?: displayNameFromEmail(ownerEmail),
                                    senderUserId = null,
                                    text = text,
                                    reaction = message.optMeaningfulString("reaction"),
                                    favorites = (
                                        message.optJSONObject("favorites")
                                            ?: message.optJSONObject("favorites_json")
                                        )?.toBooleanMap().orEmpty(),
                                    pollQuestion = message.optMeaningfulString("pollQuestion", "poll_question"),
                                    pollOptions = message.optStringList("pollOptions", "poll_options"),
                                    pollVotes = (
                                        message.optJSONObject("pollVotes")
                                            ?: message.optJSONObject("poll_votes")
                                        )?.toNestedBooleanMap().orEmpty(),
                                    pollClosed = message.optBoolean("pollClosed", message.optBoolean("poll_closed", false)),
                                    isEdited = message.optBoolean("edited", false),
                                    editedAt = message.optMeaningfulString("editedAt", "edited_at"),
                                    createdAt = message.optMeaningfulString("createdAt", "created_at").orEmpty(),
                                    messageType = messageType,
                                    attachmentUrl = message.optMeaningfulString("attachmentUrl", "attachment_url"),
                                    voiceDurationMs = when {
                                        meta?.has("voiceDurationMs") == true -> meta.optLong("voiceDurationMs", 0L)
                                        meta?.has("voiceDuration") == true -> meta.optLong("voiceDuration", 0L)
                                        else -> 0L
                                    },
                                    replyToMessageId = message.optMeaningfulString("replyToMessageId", "reply_to_message_id"),
                                    replySenderEmail = message.optMeaningfulString("replySenderEmail", "reply_sender_email"),
                                    replyTextContent = message.optMeaningfulString("replyTextContent", "reply_text_content"),
                                    replyAttachmentUrl = message.optMeaningfulString("replyAttachmentUrl", "reply_attachment_url"),
                                    replyMessageType = message.optMeaningfulString("replyMessageType", "reply_message_type"),
                                    forwardFromMessageId = message.optMeaningfulString("forwardFromMessageId", "forwarded_from_message_id"),
                                    clientLocalId = message.optMeaningfulString("clientLocalId", "client_local_id")
                                        ?: meta?.let { it.optMeaningfulString("clientLocalId", "client_local_id", "localId", "local_id") }
                                )
                            )
                        }
                        onSuccess(messages)
                    } catch (e: Exception) {
                        onError(e.message ?: "Response parse error")
                    }
                }
            )
        )
    }

    fun getChatsList(
        onSuccess: (List<ChatListItem>) -> Unit,
        onError: (String) -> Unit
    ) {
        val currentEmail = currentEmail()
        if (currentEmail.isBlank()) {
            onError("Current user email is missing")
            return
        }

        val encodedEmail = URLEncoder.encode(currentEmail, StandardCharsets.UTF_8.name())
        val request = Request.Builder()
            .url("https://messenger-api.example/api/chats/list?userEmail=$encodedEmail")
            .get()
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                onFailureCallback = { _, e ->
                    onError(e.message ?: "Network error")
                },
                onResponseCallback = { _, response ->
                    val bodyText = response.body?.string().orEmpty()
                    val isOk = response.isSuccessful
                    response.close()
                    if (!isOk) {
                        onError(extractError(bodyText))
                        return@create
                    }

                    try {
                        val json = JSONObject(bodyText)
                        if (!json.optBoolean("ok", false)) {
                            onError(extractError(bodyText))
                            return@create
                        }

                        val chatsArray = json.optJSONArray("items") ?: json.optJSONArray("chats") ?: JSONArray()
                        val chats = ArrayList<ChatListItem>(chatsArray.length())

                        fun normalizeLastMessageType(rawType: String): String {
                            return rawType.trim().lowercase()
                        }

                        fun JSONObject.readIsArchived(): Boolean {
                            return when {
                                has("isArchived") -> optBoolean("isArchived", false)
                                has("is_archived") -> optBoolean("is_archived", false)
                                else -> false
                            }
                        }

                        fun JSONObject.hasIsArchivedFlag(): Boolean {
                            return has("isArchived") || has("is_archived")
                        }

                        fun JSONObject.readIsPinned(): Boolean {
                            return when {
                                has("isPinned") -> optBoolean("isPinned", false)
                                has("is_pinned") -> optBoolean("is_pinned", false)
                                else -> false
                            }
                        }

                        fun JSONObject.hasIsPinnedFlag(): Boolean {
                            return has("isPinned") || has("is_pinned")
                        }

                        fun JSONObject.readUnreadCount(): Int {
                            return when {
                                has("unreadCount") -> optInt("unreadCount", 0)
                                has("unread_count") -> optInt("unread_count", 0)
                                has("unread") -> optInt("unread", 0)
                                else -> 0
                            }
                        }

                        for (i in 0 until chatsArray.length()) {
                            val obj = chatsArray.optJSONObject(i) ?: continue
                            val chatId = obj.optString("id").ifBlank { obj.optString("chatId") }
                            if (chatId.isBlank()) {
                                continue
                            }
                            chats.add(
                                ChatListItem(
                                    chatId = chatId,
                                    peerUsername =
                                        obj.optString("peerUsername")
                                            .ifBlank { obj.optString("otherUsername") }
                                            .ifBlank { obj.optString("name") }
                                            .ifBlank { "User" },
                                    peerEmail =
                                        obj.optString("peerEmail")
                                            .ifBlank { obj.optString("otherUserEmail") }
                                            .ifBlank { obj.optString("email") },
                                    peerProfileImage =
                                        obj.optString("peerProfileImage")
                                            .ifBlank { obj.optString("otherUserProfileImage") }
                                            .ifBlank { obj.optString("profileImage") },
                                    isArchived = obj.readIsArchived(),
                                    hasIsArchivedFlag = obj.hasIsArchivedFlag(),
                                    isPinned = obj.readIsPinned(),
                                    hasIsPinnedFlag = obj.hasIsPinnedFlag(),
                                    lastMessageText =
                                        obj.optString("lastMessageText")
                                            .ifBlank { obj.optString("lastMessage") }
                                            .ifBlank { obj.optString("preview") },
                                    lastMessageType =
                                        normalizeLastMessageType(
                                            obj.optString("lastMessageType")
                                                .ifBlank { obj.optString("last_message_type") }
                                        ),
                                    unreadCount = obj.readUnreadCount(),
                                    updatedAt =
                                        obj.optString("lastMessageCreatedAt")
                                            .ifBlank { obj.optString("last_message_created_at") }
                                            .ifBlank { obj.optString("lastMessageDate") }
                                            .ifBlank { obj.optString("last_message_date") }
                                            .ifBlank { obj.optString("updatedAt") }
                                            .ifBlank { obj.optString("updated_at") }
                                )
                            )
                        }

                        onSuccess(chats)
                    } catch (e: Exception) {
                        onError(e.message ?: "Response parse error")
                    }
                }
            )
        )
    }

    fun sendTextMessage(
        chatId: String,
        text: String,
        replyToMessageId: String? = null,
        forwardFromMessageId: String? = null,
        onSuccess: () -> Unit,
        onModerationFailure: (ModerationFailure) -> Unit,
        onError: (String) -> Unit
    ) {
        sendMessageInternal(
            chatId = chatId,
            text = text,
            messageType = "text",
            attachmentUrl = null,
            attachmentName = null,
            voiceDurationMs = 0L,
            replyToMessageId = replyToMessageId,
            forwardFromMessageId = forwardFromMessageId,
            requireVisibleContent = true,
            onSuccess = onSuccess,
            onModerationFailure = onModerationFailure,
            onError = onError
        )
    }

    fun sendGroupTextMessage(
        groupId: String,
        text: String,
        replyToMessageId: String? = null,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        val currentEmail = currentEmail()
        if (currentEmail.isBlank()) {
            onError("Current user email is missing")
            return
        }
        if (groupId.isBlank()) {
            onError("groupId is blank")
            return
        }
        if (text.isBlank()) {
            onError("Message is blank")
            return
        }

        val payload = JSONObject().apply {
            put("senderEmail", currentEmail)
            put("text", text.trim())
            if (!replyToMessageId.isNullOrBlank()) {
                put("replyToMessageId", replyToMessageId)
            }
        }

        val request = Request.Builder()
            .url("https://messenger-api.example/api/groups/$groupId/messages/send")
            .post(payload.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                onFailureCallback = { _, e ->
                    onError(e.message ?: "Network error")
                },
                onResponseCallback = { _, response ->
                    val bodyText = response.body?.string().orEmpty()
                    val isOk = response.isSuccessful
                    response.close()
                    if (!isOk) {
                        onError(extractError(bodyText))
                    } else {
                        onSuccess()
                    }
                }
            )
        )
    }

}
