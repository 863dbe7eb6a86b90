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

    fun closeGroupPoll(
        groupId: String,
        messageId: String,
        onSuccess: (Boolean) -> Unit,
        onError: (String) -> Unit
    ) {
        val email = currentEmail()
        if (email.isNullOrBlank()) {
            onError("Current user email is missing")
            return
        }

        if (groupId.isBlank() || messageId.isBlank()) {
            onError("groupId or messageId is blank")
            return
        }

        val body = JSONObject().put("senderEmail", email)

        val request = Request.Builder()
            .url("https://messenger.example/api/groups/$groupId/messages/$messageId/poll-close")
            .post(body.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                onFailure = { _, error ->
                    onError(error.message ?: "Network error")
                },
                onResponse = { _, response ->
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

                        val item = json.optJSONObject("item")
                        val pollClosed = item?.optBoolean("pollClosed", false) == true
                        onSuccess(pollClosed)
                    } catch (e: Exception) {
                        onError(e.message ?: "Response parse error")
                    }
                }
            )
        )
    }

    fun setMessageReaction(
        chatId: String,
        messageId: String,
        reaction: String,
        onSuccess: () -> Unit = {},
        onError: (String) -> Unit = {}
    ) {
        val email = currentEmail()
        if (email.isNullOrBlank()) {
            onError("Current user email is missing")
            return
        }

        if (chatId.isBlank() || messageId.isBlank()) {
            onError("chatId or messageId is blank")
            return
        }

        if (reaction.isBlank()) {
            onError("reaction is blank")
            return
        }

        val body = JSONObject()
            .put("senderEmail", email)
            .put("reaction", reaction.trim())

        val request = Request.Builder()
            .url("https://messenger.example/api/chats/$chatId/messages/$messageId/reaction")
            .post(body.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                onFailure = { _, error ->
                    onError(error.message ?: "Network error")
                },
                onResponse = { _, response ->
                    val bodyText = response.body?.string().orEmpty()
                    val ok = response.isSuccessful
                    response.close()
                    if (!ok) {
                        onError(extractError(bodyText))
                        return@create
                    }

                    onSuccess()
                }
            )
        )
    }

    fun clearMessageReaction(
        chatId: String,
        messageId: String,
        onSuccess: () -> Unit = {},
        onError: (String) -> Unit = {}
    ) {
        val email = currentEmail()
        if (email.isNullOrBlank()) {
            onError("Current user email is missing")
            return
        }

        if (chatId.isBlank() || messageId.isBlank()) {
            onError("chatId or messageId is blank")
            return
        }

        val encodedSender = URLEncoder.encode(email, StandardCharsets.UTF_8.name())

        val request = Request.Builder()
            .url("https://messenger.example/api/chats/$chatId/messages/$messageId/reaction?senderEmail=$encodedSender")
            .delete()
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                onFailure = { _, error ->
                    onError(error.message ?: "Network error")
                },
                onResponse = { _, response ->
                    val bodyText = response.body?.string().orEmpty()
                    val ok = response.isSuccessful
                    response.close()
                    if (!ok) {
                        onError(extractError(bodyText))
                        return@create
                    }

                    onSuccess()
                }
            )
        )
    }

    fun setMessageFavorite(
        chatId: String,
        messageId: String,
        value: Boolean,
        onSuccess: () -> Unit = {},
        onError: (String) -> Unit = {}
    ) {
        val email = currentEmail()
        if (email.isNullOrBlank()) {
            onError("Current user email is missing")
            return
        }

        if (chatId.isBlank() || messageId.isBlank()) {
            onError("chatId or messageId is blank")
            return
        }

        val body = JSONObject()
            .put("senderEmail", email)
            .put("value", value)

        val request = Request.Builder()
            .url("https://messenger.example/api/chats/$chatId/messages/$messageId/favorite")
            .post(body.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                onFailure = { _, error ->
                    onError(error.message ?: "Network error")
                },
                onResponse = { _, response ->
                    val bodyText = response.body?.string().orEmpty()
                    val ok = response.isSuccessful
                    response.close()
                    if (!ok) {
                        onError(extractError(bodyText))
                        return@create
                    }

                    onSuccess()
                }
            )
        )
    }

    fun getGroupPins(
        groupId: String,
        onSuccess: (List<GroupPinnedItem>) -> Unit = {},
        onError: (String) -> Unit = {}
    ) {
        val email = currentEmail()
        if (email.isNullOrBlank()) {
            onError("Current user email is missing")
            return
        }

        if (groupId.isBlank()) {
            onError("groupId is blank")
            return
        }

        val encodedUser = URLEncoder.encode(email, StandardCharsets.UTF_8.name())

        val request = Request.Builder()
            .url("https://messenger.example/api/groups/$groupId/pins?userEmail=$encodedUser")
            .get()
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                onFailure = { _, error ->
                    onError(error.message ?: "Network error")
                },
                onResponse = { _, response ->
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

                        val arr = json.optJSONArray("items") ?: JSONArray()
                        val out = ArrayList<GroupPinnedItem>(arr.length())
                        for (i in 0 until arr.length()) {
                            val item = arr.optJSONObject(i) ?: continue
                            out.add(
                                GroupPinnedItem(
                                    item.optString("id"),
                                    optMeaningfulString(item, "text").orEmpty(),
                                    optMeaningfulString(item, "ownerEmail", "owner_email").orEmpty(),
                                    optMeaningfulString(item, "ownerName", "owner_name").orEmpty(),
                                    optMeaningfulString(item, "pinnedAt", "pinned_at")
                                )
                            )
                        }
                        onSuccess(out)
                    } catch (e: Exception) {
                        onError(e.message ?: "Response parse error")
                    }
                }
            )
        )
    }

    fun getDirectPins(
        chatId: String,
        onSuccess: (List<DirectPinnedItem>) -> Unit = {},
        onError: (String) -> Unit = {}
    ) {
        val email = currentEmail()
        if (email.isNullOrBlank()) {
            onError("Current user email is missing")
            return
        }

        if (chatId.isBlank()) {
            onError("chatId is blank")
            return
        }

        val encodedUser = URLEncoder.encode(email, StandardCharsets.UTF_8.name())

        val request = Request.Builder()
            .url("https://messenger.example/api/chats/$chatId/pins?userEmail=$encodedUser")
            .get()
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                onFailure = { _, error ->
                    onError(error.message ?: "Network error")
                },
                onResponse = { _, response ->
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

                        val arr = json.optJSONArray("items") ?: JSONArray()
                        val out = ArrayList<DirectPinnedItem>(arr.length())
                        for (i in 0 until arr.length()) {
                            val item = arr.optJSONObject(i) ?: continue
                            out.add(
                                DirectPinnedItem(
                                    item.optString("id"),
                                    optMeaningfulString(item, "text").orEmpty(),
                                    optMeaningfulString(item, "ownerEmail", "owner_email").orEmpty(),
                                    optMeaningfulString(item, "ownerName", "owner_name").orEmpty(),
                                    optMeaningfulString(item, "pinnedAt", "pinned_at")
                                )
                            )
                        }
                        onSuccess(out)
                    } catch (e: Exception) {
                        onError(e.message ?: "Response parse error")
                    }
                }
            )
        )
    }

    fun pinGroupMessage(
        groupId: String,
        messageId: String,
        onSuccess: () -> Unit = {},
        onError: (String) -> Unit = {}
    ) {
        postGroupPinAction(groupId, messageId, "POST", onSuccess, onError)
    }

    fun pinDirectMessage(
        chatId: String,
        messageId: String,
        onSuccess: () -> Unit = {},
        onError: (String) -> Unit = {}
    ) {
        postDirectPinAction(chatId, messageId, "POST", onSuccess, onError)
    }

}
