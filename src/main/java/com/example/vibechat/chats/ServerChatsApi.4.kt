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

    fun voteDirectPoll(
        chatId: String,
        messageId: String,
        optionIndex: Int,
        onSuccess: (Map<String, Map<String, Boolean>>) -> Unit,
        onError: (String) -> Unit
    ) {
        val senderEmail = currentEmail()
        if (senderEmail.isBlank()) return onError("Current user email is missing")
        if (chatId.isBlank() || messageId.isBlank()) return onError("chatId or messageId is blank")
        if (optionIndex < 0) return onError("optionIndex is invalid")

        val body = JSONObject()
            .put("senderEmail", senderEmail)
            .put("optionIndex", optionIndex)

        val request = Request.Builder()
            .url("https://api.messenger.example/api/chats/$chatId/messages/$messageId/poll-vote")
            .post(body.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                onFailure = { _, error ->
                    onError(error.message ?: "Network error")
                },
                onResponse = { _, response ->
                    val raw = response.body?.string().orEmpty()
                    val httpOk = response.isSuccessful
                    response.close()

                    if (!httpOk) {
                        onError(extractError(raw))
                        return@create
                    }

                    try {
                        val root = JSONObject(raw)
                        if (!root.optBoolean("ok", false)) {
                            onError(extractError(raw))
                            return@create
                        }

                        val item = root.optJSONObject("item")
                        val votes = item?.optJSONObject("pollVotes")
                            ?: item?.optJSONObject("poll_votes")
                        onSuccess(votes?.toNestedBooleanMap() ?: emptyMap())
                    } catch (error: Exception) {
                        onError(error.message ?: "Response parse error")
                    }
                }
            )
        )
    }

    fun editDirectPoll(
        chatId: String,
        messageId: String,
        question: String,
        options: List<String>,
        onSuccess: (String, List<String>, Map<String, Map<String, Boolean>>, Boolean, Boolean) -> Unit = { _, _, _, _, _ -> },
        onError: (String) -> Unit = {}
    ) {
        val senderEmail = currentEmail()
        if (senderEmail.isBlank()) return onError("Current user email is missing")
        if (chatId.isBlank() || messageId.isBlank()) return onError("chatId or messageId is blank")

        val cleanQuestion = question.trim()
        val cleanOptions = options.map { it.trim() }.filter { it.isNotBlank() }
        if (cleanQuestion.isBlank() || cleanOptions.size < 2) {
            return onError("poll question and at least two options required")
        }

        val body = JSONObject()
            .put("senderEmail", senderEmail)
            .put("pollQuestion", cleanQuestion)
            .put("pollOptions", JSONArray(cleanOptions))

        val request = Request.Builder()
            .url("https://api.messenger.example/api/chats/$chatId/messages/$messageId/poll-edit")
            .post(body.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                onFailure = { _, error ->
                    onError(error.message ?: "Network error")
                },
                onResponse = { _, response ->
                    val raw = response.body?.string().orEmpty()
                    val httpOk = response.isSuccessful
                    response.close()

                    if (!httpOk) {
                        onError(extractError(raw))
                        return@create
                    }

                    try {
                        val root = JSONObject(raw)
                        if (!root.optBoolean("ok", false)) {
                            onError(extractError(raw))
                            return@create
                        }

                        val item = root.optJSONObject("item")
                        val updatedQuestion = item?.optMeaningfulString("pollQuestion", "poll_question") ?: cleanQuestion
                        val updatedOptions = item
                            ?.optStringList("pollOptions", "poll_options")
                            ?: cleanOptions
                        val updatedVotes = item?.optJSONObject("pollVotes")?.toNestedBooleanMap() ?: emptyMap()
                        val closed = item?.optBoolean("pollClosed", item.optBoolean("poll_closed", false)) ?: false
                        val edited = item?.optBoolean("edited", false) ?: false

                        onSuccess(
                            updatedQuestion,
                            updatedOptions,
                            updatedVotes,
                            closed,
                            edited
                        )
                    } catch (error: Exception) {
                        onError(error.message ?: "Response parse error")
                    }
                }
            )
        )
    }

    fun closeDirectPoll(
        chatId: String,
        messageId: String,
        onSuccess: (Boolean) -> Unit = {},
        onError: (String) -> Unit = {}
    ) {
        val senderEmail = currentEmail()
        if (senderEmail.isBlank()) return onError("Current user email is missing")
        if (chatId.isBlank() || messageId.isBlank()) return onError("chatId or messageId is blank")

        val body = JSONObject().put("senderEmail", senderEmail)
        val request = Request.Builder()
            .url("https://api.messenger.example/api/chats/$chatId/messages/$messageId/poll-close")
            .post(body.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                onFailure = { _, error ->
                    onError(error.message ?: "Network error")
                },
                onResponse = { _, response ->
                    val raw = response.body?.string().orEmpty()
                    val httpOk = response.isSuccessful
                    response.close()

                    if (!httpOk) {
                        onError(extractError(raw))
                        return@create
                    }

                    try {
                        val root = JSONObject(raw)
                        if (!root.optBoolean("ok", false)) {
                            onError(extractError(raw))
                            return@create
                        }
                        val item = root.optJSONObject("item")
                        onSuccess(item?.optBoolean("pollClosed", false) ?: false)
                    } catch (error: Exception) {
                        onError(error.message ?: "Response parse error")
                    }
                }
            )
        )
    }

    fun updateTyping(
        chatId: String,
        isTyping: Boolean,
        onSuccess: () -> Unit = {},
        onError: (String) -> Unit = {}
    ) {
        val senderEmail = currentEmail()
        if (senderEmail.isBlank()) return onError("Current user email is missing")
        if (chatId.isBlank()) return onError("chatId is blank")

        val body = JSONObject()
            .put("senderEmail", senderEmail)
            .put("isTyping", isTyping)

        val request = Request.Builder()
            .url("https://api.messenger.example/api/chats/$chatId/typing")
            .post(body.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                onFailure = { _, error ->
                    onError(error.message ?: "Network error")
                },
                onResponse = { _, response ->
                    val raw = response.body?.string().orEmpty()
                    val httpOk = response.isSuccessful
                    response.close()

                    if (!httpOk) {
                        onError(extractError(raw))
                        return@create
                    }
                    onSuccess()
                }
            )
        )
    }

    fun getTyping(
        chatId: String,
        onSuccess: (TypingStatus) -> Unit,
        onError: (String) -> Unit = {}
    ) {
        val senderEmail = currentEmail()
        if (senderEmail.isBlank()) return onError("Current user email is missing")
        if (chatId.isBlank()) return onError("chatId is blank")

        val encodedEmail = URLEncoder.encode(senderEmail, StandardCharsets.UTF_8.name())
        val request = Request.Builder()
            .url("https://api.messenger.example/api/chats/$chatId/typing?userEmail=$encodedEmail")
            .get()
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                onFailure = { _, error ->
                    onError(error.message ?: "Network error")
                },
                onResponse = { _, response ->
                    val raw = response.body?.string().orEmpty()
                    val httpOk = response.isSuccessful
                    response.close()

                    if (!httpOk) {
                        onError(extractError(raw))
                        return@create
                    }

                    try {
                        val root = JSONObject(raw)
                        if (!root.optBoolean("ok", false)) {
                            onError(extractError(raw))
                            return@create
                        }
                        val item = root.optJSONObject("item") ?: JSONObject()
                        onSuccess(
                            TypingStatus(
                                userEmail = item.optMeaningfulString("userEmail", "user_email"),
                                isTyping = item.optBoolean("isTyping", item.optBoolean("is_typing", false)),
                                updatedAt = item.optMeaningfulString("updatedAt", "updated_at")
                            )
                        )
                    } catch (error: Exception) {
                        onError(error.message ?: "Response parse error")
                    }
                }
            )
        )
    }

    fun updateGroupTyping(
        groupId: String,
        isTyping: Boolean,
        onSuccess: () -> Unit = {},
        onError: (String) -> Unit = {}
    ) {
        val senderEmail = currentEmail()
        if (senderEmail.isBlank()) return onError("Current user email is missing")
        if (groupId.isBlank()) return onError("groupId is blank")

        val body = JSONObject()
            .put("senderEmail", senderEmail)
            .put("isTyping", isTyping)

        val request = Request.Builder()
            .url("https://api.messenger.example/api/groups/$groupId/typing")
            .post(body.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                onFailure = { _, error ->
                    onError(error.message ?: "Network error")
                },
                onResponse = { _, response ->
                    val raw = response.body?.string().orEmpty()
                    val httpOk = response.isSuccessful
                    response.close()

                    if (!httpOk) {
                        onError(extractError(raw))
                        return@create
                    }
                    onSuccess()
                }
            )
        )
    }
}
