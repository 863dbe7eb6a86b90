package com.example.vibechat.chats

import com.example.vibechat.ChatHttpCallbacks
import com.example.vibechat.ChatHttpClients
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

object ServerChatsApi {

    private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()

    fun setGroupMessageReaction(
        groupId: String,
        messageId: String,
        reaction: String,
        onSuccess: () -> Unit = {},
        onError: (String) -> Unit = {}
    ) {
        val email = currentEmail()
        if (email.isBlank()) return onError("Current user email is missing")
        if (groupId.isBlank() || messageId.isBlank()) return onError("groupId or messageId is blank")
        if (reaction.isBlank()) return onError("reaction is blank")

        val payload = JSONObject()
            .put("senderEmail", email)
            .put("reaction", reaction.trim())

        val request = Request.Builder()
            .url("https://messenger-host.example/api/groups/$groupId/messages/$messageId/reaction")
            .post(payload.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                { _, e -> onError(e.message ?: "Network error") },
                { _, response ->
                    val body = response.body?.string().orEmpty()
                    val ok = response.isSuccessful
                    response.close()
                    if (!ok) {
                        onError(extractError(body))
                        return@create
                    }
                    onSuccess()
                }
            )
        )
    }

    fun clearGroupMessageReaction(
        groupId: String,
        messageId: String,
        onSuccess: () -> Unit = {},
        onError: (String) -> Unit = {}
    ) {
        val email = currentEmail()
        if (email.isBlank()) return onError("Current user email is missing")
        if (groupId.isBlank() || messageId.isBlank()) return onError("groupId or messageId is blank")

        val request = Request.Builder()
            .url("https://messenger-host.example/api/groups/$groupId/messages/$messageId/reaction?senderEmail=${URLEncoder.encode(email, StandardCharsets.UTF_8.name())}")
            .delete()
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                { _, e -> onError(e.message ?: "Network error") },
                { _, response ->
                    val body = response.body?.string().orEmpty()
                    val ok = response.isSuccessful
                    response.close()
                    if (!ok) {
                        onError(extractError(body))
                        return@create
                    }
                    onSuccess()
                }
            )
        )
    }

    fun setGroupMessageFavorite(
        groupId: String,
        messageId: String,
        value: Boolean,
        onSuccess: () -> Unit = {},
        onError: (String) -> Unit = {}
    ) {
        val email = currentEmail()
        if (email.isBlank()) return onError("Current user email is missing")
        if (groupId.isBlank() || messageId.isBlank()) return onError("groupId or messageId is blank")

        val payload = JSONObject()
            .put("senderEmail", email)
            .put("value", value)

        val request = Request.Builder()
            .url("https://messenger-host.example/api/groups/$groupId/messages/$messageId/favorite")
            .post(payload.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                { _, e -> onError(e.message ?: "Network error") },
                { _, response ->
                    val body = response.body?.string().orEmpty()
                    val ok = response.isSuccessful
                    response.close()
                    if (!ok) {
                        onError(extractError(body))
                        return@create
                    }
                    onSuccess()
                }
            )
        )
    }

    fun unpinGroupMessage(
        groupId: String,
        messageId: String,
        onSuccess: () -> Unit = {},
        onError: (String) -> Unit = {}
    ) = postGroupPinAction(groupId, messageId, "DELETE", onSuccess, onError)

    fun unpinDirectMessage(
        chatId: String,
        messageId: String,
        onSuccess: () -> Unit = {},
        onError: (String) -> Unit = {}
    ) = postDirectPinAction(chatId, messageId, "DELETE", onSuccess, onError)

    fun clearDirectPins(
        chatId: String,
        onSuccess: () -> Unit = {},
        onError: (String) -> Unit = {}
    ) {
        val email = currentEmail()
        if (email.isBlank()) return onError("Current user email is missing")
        if (chatId.isBlank()) return onError("chatId is blank")

        val request = Request.Builder()
            .url("https://messenger-host.example/api/chats/$chatId/pins?senderEmail=${URLEncoder.encode(email, StandardCharsets.UTF_8.name())}")
            .delete()
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                { _, e -> onError(e.message ?: "Network error") },
                { _, response ->
                    val body = response.body?.string().orEmpty()
                    val ok = response.isSuccessful
                    response.close()
                    if (!ok) {
                        onError(extractError(body))
                        return@create
                    }
                    onSuccess()
                }
            )
        )
    }

    fun clearGroupPins(
        groupId: String,
        onSuccess: () -> Unit = {},
        onError: (String) -> Unit = {}
    ) {
        val email = currentEmail()
        if (email.isBlank()) return onError("Current user email is missing")
        if (groupId.isBlank()) return onError("groupId is blank")

        val request = Request.Builder()
            .url("https://messenger-host.example/api/groups/$groupId/pins?senderEmail=${URLEncoder.encode(email, StandardCharsets.UTF_8.name())}")
            .delete()
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                { _, e -> onError(e.message ?: "Network error") },
                { _, response ->
                    val body = response.body?.string().orEmpty()
                    val ok = response.isSuccessful
                    response.close()
                    if (!ok) {
                        onError(extractError(body))
                        return@create
                    }
                    onSuccess()
                }
            )
        )
    }

    private fun postGroupPinAction(
        groupId: String,
        messageId: String,
        method: String,
        onSuccess: () -> Unit = {},
        onError: (String) -> Unit = {}
    ) {
        val email = currentEmail()
        if (email.isBlank()) return onError("Current user email is missing")
        if (groupId.isBlank() || messageId.isBlank()) return onError("groupId or messageId is blank")

        val url = "https://messenger-host.example/api/groups/$groupId/pins/$messageId"
        val request = if (method == "DELETE") {
            Request.Builder()
                .url("$url?senderEmail=${URLEncoder.encode(email, StandardCharsets.UTF_8.name())}")
                .delete()
                .build()
        } else {
            Request.Builder()
                .url(url)
                .post(JSONObject().put("senderEmail", email).toString().toRequestBody(JSON_MEDIA_TYPE))
                .build()
        }

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                { _, e -> onError(e.message ?: "Network error") },
                { _, response ->
                    val body = response.body?.string().orEmpty()
                    val ok = response.isSuccessful
                    response.close()
                    if (!ok) {
                        onError(extractError(body))
                        return@create
                    }
                    onSuccess()
                }
            )
        )
    }

    private fun postDirectPinAction(
        chatId: String,
        messageId: String,
        method: String,
        onSuccess: () -> Unit = {},
        onError: (String) -> Unit = {}
    ) {
        val email = currentEmail()
        if (email.isBlank()) return onError("Current user email is missing")
        if (chatId.isBlank() || messageId.isBlank()) return onError("chatId or messageId is blank")

        val url = "https://messenger-host.example/api/chats/$chatId/pins/$messageId"
        val request = if (method == "DELETE") {
            Request.Builder()
                .url("$url?senderEmail=${URLEncoder.encode(email, StandardCharsets.UTF_8.name())}")
                .delete()
                .build()
        } else {
            Request.Builder()
                .url(url)
                .post(JSONObject().put("senderEmail", email).toString().toRequestBody(JSON_MEDIA_TYPE))
                .build()
        }

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                { _, e -> onError(e.message ?: "Network error") },
                { _, response ->
                    val body = response.body?.string().orEmpty()
                    val ok = response.isSuccessful
                    response.close()
                    if (!ok) {
                        onError(extractError(body))
                        return@create
                    }
                    onSuccess()
                }
            )
        )
    }
}
