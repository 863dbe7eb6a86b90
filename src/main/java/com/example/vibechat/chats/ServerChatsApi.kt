package com.example.vibechat.chats

import android.util.Log
import com.example.vibechat.ChatHttpCallbacks
import com.example.vibechat.ChatHttpClients
import com.example.vibechat.ServerSessionStore
import com.example.vibechat.VibeChatApp
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.util.Locale

object ServerChatsApi {

    private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()

    private fun parseMessage(obj: JSONObject): ServerMessageItem {
        val messageType = optMeaningfulString(obj, "message_type", "messageType") ?: "text"
        val text =
            optMeaningfulString(obj, "text", "text_content")
                ?: when (messageType) {
                    "photo", "image" -> "[Фото]"
                    "gif" -> "[GIF]"
                    "voice" -> "[Голосовое]"
                    "file" -> "[Файл]"
                    else -> ""
                }

        val metaObj = obj.optJSONObject("meta")
        return ServerMessageItem(
            id = optMeaningfulString(obj, "id", "messageId", "message_id").orEmpty(),
            senderEmail =
                optMeaningfulString(obj, "ownerEmail", "owner_email", "sender_email").orEmpty(),
            senderUsername =
                optMeaningfulString(obj, "ownerUsername", "owner_username", "sender_username")
                    ?: displayNameFromEmail(
                        optMeaningfulString(obj, "ownerEmail", "owner_email", "sender_email")
                    ),
            peerLastReadAt = optMeaningfulString(obj, "peerLastReadAt", "peer_last_read_at"),
            text = text,
            reaction = optMeaningfulString(obj, "reaction"),
            favorites =
                obj.optJSONObject("favorites")?.let(::toBooleanMap)
                    ?: obj.optJSONObject("favorites_json")?.let(::toBooleanMap)
                    ?: emptyMap(),
            pollQuestion = optMeaningfulString(obj, "pollQuestion", "poll_question"),
            pollOptions = optStringList(obj, "pollOptions", "poll_options"),
            pollVotes =
                obj.optJSONObject("pollVotes")?.let(::toNestedBooleanMap)
                    ?: obj.optJSONObject("poll_votes")?.let(::toNestedBooleanMap)
                    ?: emptyMap(),
            pollClosed = obj.optBoolean("pollClosed", obj.optBoolean("poll_closed", false)),
            edited = obj.optBoolean("edited", false),
            editedAt = optMeaningfulString(obj, "editedAt", "edited_at"),
            createdAt = optMeaningfulString(obj, "createdAt", "created_at").orEmpty(),
            messageType = messageType,
            attachmentUrl = optMeaningfulString(obj, "attachmentUrl", "attachment_url"),
            voiceDurationMs =
                when {
                    metaObj != null && metaObj.has("voiceDurationMs") -> metaObj.optLong("voiceDurationMs", 0L)
                    metaObj != null && metaObj.has("voiceDuration") -> metaObj.optLong("voiceDuration", 0L)
                    else -> 0L
                },
            replyToMessageId = optMeaningfulString(obj, "replyToMessageId", "reply_to_message_id"),
            replySenderEmail = optMeaningfulString(obj, "replySenderEmail", "reply_sender_email"),
            replyTextContent = optMeaningfulString(obj, "replyTextContent", "reply_text_content"),
            replyAttachmentUrl = optMeaningfulString(obj, "replyAttachmentUrl", "reply_attachment_url"),
            replyMessageType = optMeaningfulString(obj, "replyMessageType", "reply_message_type"),
            forwardedFromMessageId =
                optMeaningfulString(obj, "forwardFromMessageId", "forwarded_from_message_id"),
            clientLocalId =
                optMeaningfulString(obj, "clientLocalId", "client_local_id")
                    ?: metaObj?.let {
                        optMeaningfulString(it, "clientLocalId", "client_local_id", "localId", "local_id")
                    }
        )
    }

    fun getOrCreateDirectChat(
        otherUserEmail: String,
        onSuccess: (DirectChatResult) -> Unit,
        onError: (String) -> Unit
    ) {
        val currentEmail = currentEmail()
        if (currentEmail.isBlank()) {
            onError("Current user email is missing")
            return
        }
        if (otherUserEmail.isBlank()) {
            onError("Other user email is missing")
            return
        }

        val body =
            JSONObject()
                .put("userEmail", currentEmail)
                .put("peerEmail", otherUserEmail.trim())
                .toString()
                .toRequestBody(JSON_MEDIA_TYPE)

        val request =
            Request.Builder()
                .url("https://app-server.example/api/chats/direct/get-or-create")
                .post(body)
                .build()

        val client = ChatHttpClients.newClient()
        client.newCall(request).enqueue(
            ChatHttpCallbacks.create(
                { _, e -> onError(e.message ?: "Network error") },
                { _, response ->
                    val bodyText = response.body?.string().orEmpty()
                    val ok = response.isSuccessful
                    response.close()

                    if (!ok) {
                        onError(extractError(bodyText))
                        return@create
                    }

                    try {
                        val json = JSONObject(bodyText)
                        if (!json.optBoolean("ok", false)) {
                            onError(extractError(bodyText))
                            return@create
                        }

                        // The id may come as chat.id, item.id or a top-level chatId
                        val chatObj = json.optJSONObject("chat")
                        val itemObj = json.optJSONObject("item")
                        val chatId =
                            chatObj?.optString("id").orEmpty().ifBlank {
                                itemObj?.optString("id").orEmpty()
                            }.ifBlank {
                                json.optString("chatId")
                            }

                        if (chatId.isBlank()) {
                            onError("chatId missing in response")
                            return@create
                        }

                        onSuccess(
                            DirectChatResult(
                                chatId = chatId,
                                created = json.optBoolean("created", false)
                            )
                        )
                    } catch (e: Exception) {
                        onError(e.message ?: "Response parse error")
                    }
                }
            )
        )
    }

    fun getMessages(
        chatId: String,
        limit: Int = 100,
        onSuccess: (List<ServerMessageItem>) -> Unit,
        onError: (String) -> Unit
    ) {
        val currentEmail = currentEmail()
        if (currentEmail.isBlank()) {
            onError("Current user email is missing")
            return
        }
        if (chatId.isBlank()) {
            onError("chatId is blank")
            return
        }

        val encodedEmail = URLEncoder.encode(currentEmail, StandardCharsets.UTF_8.name())
        val request =
            Request.Builder()
                .url("https://app-server.example/api/chats/$chatId/messages?userEmail=$encodedEmail&limit=$limit")
                .get()
                .build()

        val client = ChatHttpClients.newClient()
        client.newCall(request).enqueue(
            ChatHttpCallbacks.create(
                { _, e -> onError(e.message ?: "Network error") },
                { _, response ->
                    val bodyText = response.body?.string().orEmpty()
                    val ok = response.isSuccessful
                    response.close()

                    if (!ok) {
                        onError(extractError(bodyText))
                        return@create
                    }

                    try {
                        val json = JSONObject(bodyText)
                        if (!json.optBoolean("ok", false)) {
                            onError(extractError(bodyText))
                            return@create
                        }

                        val arr =
                            json.optJSONArray("items")
                                ?: json.optJSONArray("messages")
                                ?: JSONArray()
                        val items =
                            buildList {
                                for (i in 0 until arr.length()) {
                                    val obj = arr.optJSONObject(i) ?: continue
                                    try {
                                        add(parseMessage(obj))
                                    } catch (e: Exception) {
                                        Log.w(
                                            "ServerChatsApi",
                                            "Skipping malformed direct message at index=$i chatId=$chatId: ${e.message}"
                                        )
                                    }
                                }
                            }
                        onSuccess(items)
                    } catch (e: Exception) {
                        onError(e.message ?: "Response parse error")
                    }
                }
            )
        )
    }

    // Returns the first present value that is neither blank nor the literal "null"
    private fun optMeaningfulString(obj: JSONObject, vararg keys: String): String? {
        for (key in keys) {
            if (!obj.has(key) || obj.isNull(key)) continue
            val value = obj.optString(key).trim()
            if (value.isNotBlank() && !value.equals("null", ignoreCase = true)) {
                return value
            }
        }
        return null
    }

    private fun toBooleanMap(obj: JSONObject): Map<String, Boolean> {
        return buildMap {
            val keys = obj.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                put(key, obj.optBoolean(key, false))
            }
        }
    }

    private fun toNestedBooleanMap(obj: JSONObject): Map<String, Map<String, Boolean>> {
        return buildMap {
            val keys = obj.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                val nested = obj.optJSONObject(key) ?: continue
                put(key, toBooleanMap(nested))
            }
        }
    }

    private fun optStringList(obj: JSONObject, vararg keys: String): List<String>? {
        for (key in keys) {
            val array = obj.optJSONArray(key) ?: continue
            return buildList {
                for (i in 0 until array.length()) {
                    val v = array.optString(i).trim()
                    if (v.isNotBlank()) add(v)
                }
            }
        }
        return null
    }

    private fun displayNameFromEmail(email: String?): String {
        val value = email?.trim().orEmpty()
        if (value.isBlank()) return "User"
        val localPart = value.substringBefore("@").trim()
        return localPart.ifBlank { value }
    }

    private fun currentEmail(): String =
        ServerSessionStore
            .getEmail(VibeChatApp.instance)
            .trim()
            .lowercase(Locale.ROOT)
}
