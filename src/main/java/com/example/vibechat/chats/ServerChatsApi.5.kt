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
    private const val SERVER_URL = "https://messenger-backend.example"
    private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()

    fun getGroupTyping(
        groupId: String,
        onSuccess: (List<TypingStatus>) -> Unit,
        onError: (String) -> Unit
    ) {
        val email = currentEmail()
        if (email.isBlank()) {
            onError("Current user email is missing")
            return
        }
        if (groupId.isBlank()) {
            onError("groupId is blank")
            return
        }

        val encodedEmail = URLEncoder.encode(email, StandardCharsets.UTF_8.name())
        val request = Request.Builder()
            .url("$SERVER_URL/api/groups/$groupId/typing?userEmail=$encodedEmail")
            .get()
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                onFailure = { _, e -> onError(e.message ?: "Network error") },
                onResponse = { _, response ->
                    val bodyText = response.body?.string().orEmpty()
                    val isSuccessful = response.isSuccessful
                    response.close()
                    if (!isSuccessful) {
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
                        val result = mutableListOf<TypingStatus>()
                        for (i in 0 until items.length()) {
                            val item = items.optJSONObject(i) ?: continue
                            result.add(
                                TypingStatus(
                                    userEmail = item.optMeaningfulString("userEmail", "user_email"),
                                    isTyping = item.optBoolean("isTyping", item.optBoolean("is_typing", false)),
                                    updatedAt = item.optMeaningfulString("updatedAt", "updated_at")
                                )
                            )
                        }
                        onSuccess(result)
                    } catch (e: Exception) {
                        onError(e.message ?: "Response parse error")
                    }
                }
            )
        )
    }

    fun deleteGroupMessageForEveryone(
        groupId: String,
        messageId: String,
        onSuccess: () -> Unit = {},
        onError: (String) -> Unit = {}
    ) {
        val email = currentEmail()
        if (email.isBlank()) {
            onError("Current user email is missing")
            return
        }
        if (groupId.isBlank() || messageId.isBlank()) {
            onError("groupId or messageId is blank")
            return
        }

        val bodyJson = JSONObject().put("senderEmail", email)
        val request = Request.Builder()
            .url("$SERVER_URL/api/groups/$groupId/messages/$messageId/delete")
            .post(bodyJson.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                onFailure = { _, e -> onError(e.message ?: "Network error") },
                onResponse = { _, response ->
                    val bodyText = response.body?.string().orEmpty()
                    val isSuccessful = response.isSuccessful
                    response.close()
                    if (!isSuccessful) {
                        onError(extractError(bodyText))
                        return@create
                    }
                    onSuccess()
                }
            )
        )
    }

    fun updateGroupMessage(
        groupId: String,
        messageId: String,
        text: String,
        onSuccess: () -> Unit = {},
        onError: (String) -> Unit = {}
    ) {
        val email = currentEmail()
        if (email.isBlank()) {
            onError("Current user email is missing")
            return
        }
        if (groupId.isBlank() || messageId.isBlank()) {
            onError("groupId or messageId is blank")
            return
        }
        val cleanedText = text.trim()
        if (cleanedText.isBlank()) {
            onError("Message is blank")
            return
        }

        val bodyJson = JSONObject()
            .put("senderEmail", email)
            .put("text", cleanedText)
        val request = Request.Builder()
            .url("$SERVER_URL/api/groups/$groupId/messages/$messageId/edit")
            .post(bodyJson.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                onFailure = { _, e -> onError(e.message ?: "Network error") },
                onResponse = { _, response ->
                    val bodyText = response.body?.string().orEmpty()
                    val isSuccessful = response.isSuccessful
                    response.close()
                    if (!isSuccessful) {
                        onError(extractError(bodyText))
                        return@create
                    }
                    onSuccess()
                }
            )
        )
    }

    fun voteGroupPoll(
        groupId: String,
        messageId: String,
        optionIndex: Int,
        onSuccess: (Map<String, Map<String, Boolean>>) -> Unit = {},
        onError: (String) -> Unit = {}
    ) {
        val email = currentEmail()
        if (email.isBlank()) {
            onError("Current user email is missing")
            return
        }
        if (groupId.isBlank() || messageId.isBlank()) {
            onError("groupId or messageId is blank")
            return
        }
        if (optionIndex < 0) {
            onError("optionIndex is invalid")
            return
        }

        val bodyJson = JSONObject()
            .put("senderEmail", email)
            .put("optionIndex", optionIndex)
        val request = Request.Builder()
            .url("$SERVER_URL/api/groups/$groupId/messages/$messageId/poll-vote")
            .post(bodyJson.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                onFailure = { _, e -> onError(e.message ?: "Network error") },
                onResponse = { _, response ->
                    val bodyText = response.body?.string().orEmpty()
                    val isSuccessful = response.isSuccessful
                    response.close()
                    if (!isSuccessful) {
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
                        val pollVotes = item?.optJSONObject("pollVotes")?.toNestedBooleanMap().orEmpty()
                        onSuccess(pollVotes)
                    } catch (e: Exception) {
                        onError(e.message ?: "Response parse error")
                    }
                }
            )
        )
    }

    fun editGroupPoll(
        groupId: String,
        messageId: String,
        question: String,
        options: List<String>,
        onSuccess: (String, List<String>, Map<String, Map<String, Boolean>>, Boolean, Boolean) -> Unit = { _, _, _, _, _ -> },
        onError: (String) -> Unit = {}
    ) {
        val email = currentEmail()
        if (email.isBlank()) {
            onError("Current user email is missing")
            return
        }
        if (groupId.isBlank() || messageId.isBlank()) {
            onError("groupId or messageId is blank")
            return
        }
        val cleanedQuestion = question.trim()
        val cleanedOptions = options.map { it.trim() }.filter { it.isNotBlank() }
        if (cleanedQuestion.isBlank() || cleanedOptions.size < 2) {
            onError("poll question and at least two options required")
            return
        }

        val bodyJson = JSONObject()
            .put("senderEmail", email)
            .put("pollQuestion", cleanedQuestion)
            .put("pollOptions", JSONArray(cleanedOptions))
        val request = Request.Builder()
            .url("$SERVER_URL/api/groups/$groupId/messages/$messageId/poll-edit")
            .post(bodyJson.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                onFailure = { _, e -> onError(e.message ?: "Network error") },
                onResponse = { _, response ->
                    val bodyText = response.body?.string().orEmpty()
                    val isSuccessful = response.isSuccessful
                    response.close()
                    if (!isSuccessful) {
                        onError(extractError(bodyText))
                        return@create
                    }
                    try {
                        val json = JSONObject(bodyText)
                        if (!json.optBoolean("ok", false)) {
                            onError(extractError(bodyText))
                            return@create
                        }
                        // Server values win; the locally cleaned input is the fallback.
                        val item = json.optJSONObject("item")
                        val resultQuestion = item?.optMeaningfulString("pollQuestion", "poll_question") ?: cleanedQuestion
                        val resultOptions = item?.optStringList("pollOptions", "poll_options") ?: cleanedOptions
                        val pollVotes = item?.optJSONObject("pollVotes")?.toNestedBooleanMap().orEmpty()
                        val closed = item?.optBoolean("pollClosed", item.optBoolean("poll_closed", false)) == true
                        val edited = item?.optBoolean("edited", false) == true
                        onSuccess(resultQuestion, resultOptions, pollVotes, closed, edited)
                    } catch (e: Exception) {
                        onError(e.message ?: "Response parse error")
                    }
                }
            )
        )
    }

}
