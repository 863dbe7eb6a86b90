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
    private const val DEFAULT_BASE_URL = "https://messenger-api.example"

    fun getAdminDeviceAttempts(query: String, limit: Int, onSuccess: (List<AdminDeviceAttemptItem>) -> Unit, onError: (String) -> Unit) {
        val encodedQuery = URLEncoder.encode(query.trim(), StandardCharsets.UTF_8.name())
        val request = Request.Builder()
            .url("$DEFAULT_BASE_URL/api/admin/device-attempts?q=$encodedQuery&limit=$limit")
            .get()
            .build()
        ChatHttpClients.newClient().newCall(request).enqueue(ChatHttpCallbacks.create({ _, e ->
            onError(e.message ?: "Network error")
        }, { _, response ->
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
                val arr = json.optJSONArray("items") ?: JSONArray()
                val out = ArrayList<AdminDeviceAttemptItem>(arr.length())
                for (i in 0 until arr.length()) {
                    val item = arr.optJSONObject(i) ?: continue
                    out += AdminDeviceAttemptItem(
                        attemptedEmail = item.optMeaningfulString("attempted_email", "attemptedEmail").orEmpty(),
                        attemptedUsername = item.optMeaningfulString("attempted_username", "attemptedUsername").orEmpty(),
                        reason = item.optMeaningfulString("reason").orEmpty(),
                        manufacturer = item.optMeaningfulString("manufacturer").orEmpty(),
                        model = item.optMeaningfulString("model").orEmpty(),
                        androidVersion = item.optMeaningfulString("android_version", "androidVersion").orEmpty(),
                        sdkInt = item.optInt("sdk_int", item.optInt("sdkInt", 0)),
                        appVersion = item.optMeaningfulString("app_version", "appVersion").orEmpty(),
                        deviceToken = item.optMeaningfulString("device_token", "deviceToken").orEmpty(),
                        androidIdHash = item.optMeaningfulString("android_id_hash", "androidIdHash").orEmpty(),
                        createdAt = item.optMeaningfulString("created_at", "createdAt")
                    )
                }
                onSuccess(out)
            } catch (e: Exception) {
                onError(e.message ?: "Response parse error")
            }
        }))
    }

    fun clearAdminDeviceAttempts(deviceToken: String, androidIdHash: String, emailMask: String = "", onSuccess: () -> Unit, onError: (String) -> Unit) {
        val body = JSONObject().apply {
            if (deviceToken.isNotBlank()) put("deviceToken", deviceToken)
            if (androidIdHash.isNotBlank()) put("androidIdHash", androidIdHash)
            if (emailMask.isNotBlank()) put("emailMask", emailMask)
        }
        val request = Request.Builder()
            .url("$DEFAULT_BASE_URL/api/admin/device-attempts/clear")
            .post(body.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()
        ChatHttpClients.newClient().newCall(request).enqueue(ChatHttpCallbacks.create({ _, e ->
            onError(e.message ?: "Network error")
        }, { _, response ->
            val bodyText = response.body?.string().orEmpty()
            val isOk = response.isSuccessful
            response.close()
            if (isOk) onSuccess() else onError(extractError(bodyText))
        }))
    }

    fun getAdminBannedWords(onSuccess: (List<AdminBannedWordItem>) -> Unit, onError: (String) -> Unit) {
        val request = Request.Builder()
            .url("$DEFAULT_BASE_URL/api/admin/banned-words")
            .get()
            .build()
        ChatHttpClients.newClient().newCall(request).enqueue(ChatHttpCallbacks.create({ _, e ->
            onError(e.message ?: "Network error")
        }, { _, response ->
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
                val arr = json.optJSONArray("items") ?: JSONArray()
                val out = ArrayList<AdminBannedWordItem>(arr.length())
                for (i in 0 until arr.length()) {
                    val item = arr.optJSONObject(i) ?: continue
                    out += AdminBannedWordItem(
                        id = item.optMeaningfulString("id").orEmpty(),
                        word = item.optMeaningfulString("word").orEmpty(),
                        // A missing or blank action falls back to a warning
                        actionType = item.optMeaningfulString("action_type", "actionType").orEmpty().ifBlank { "warn" },
                        reason = item.optMeaningfulString("reason"),
                        createdAt = item.optMeaningfulString("created_at", "createdAt")
                    )
                }
                onSuccess(out)
            } catch (e: Exception) {
                onError(e.message ?: "Response parse error")
            }
        }))
    }

    fun addAdminBannedWord(word: String, actionType: String, reason: String, onSuccess: () -> Unit, onError: (String) -> Unit) {
        val body = JSONObject()
            .put("word", word.trim().lowercase())
            .put("actionType", actionType.trim().lowercase())
            .put("reason", reason.trim())
        val request = Request.Builder()
            .url("$DEFAULT_BASE_URL/api/admin/banned-words")
            .post(body.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()
        ChatHttpClients.newClient().newCall(request).enqueue(ChatHttpCallbacks.create({ _, e ->
            onError(e.message ?: "Network error")
        }, { _, response ->
            val bodyText = response.body?.string().orEmpty()
            val isOk = response.isSuccessful
            response.close()
            if (isOk) onSuccess() else onError(extractError(bodyText))
        }))
    }

    fun deleteAdminBannedWord(id: String, onSuccess: () -> Unit, onError: (String) -> Unit) {
        val request = Request.Builder()
            .url("$DEFAULT_BASE_URL/api/admin/banned-words/$id/delete")
            .post("{}".toRequestBody(JSON_MEDIA_TYPE))
            .build()
        ChatHttpClients.newClient().newCall(request).enqueue(ChatHttpCallbacks.create({ _, e ->
            onError(e.message ?: "Network error")
        }, { _, response ->
            val bodyText = response.body?.string().orEmpty()
            val isOk = response.isSuccessful
            response.close()
            if (isOk) onSuccess() else onError(extractError(bodyText))
        }))
    }

    fun getAdminModerationEvents(query: String = "", limit: Int = 100, onSuccess: (List<AdminModerationEventItem>) -> Unit, onError: (String) -> Unit) {
        val encodedQuery = URLEncoder.encode(query.trim(), StandardCharsets.UTF_8.name())
        val request = Request.Builder()
            .url("$DEFAULT_BASE_URL/api/admin/moderation-events?q=$encodedQuery&limit=$limit")
            .get()
            .build()
        ChatHttpClients.newClient().newCall(request).enqueue(ChatHttpCallbacks.create({ _, e ->
            onError(e.message ?: "Network error")
        }, { _, response ->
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
                val arr = json.optJSONArray("items") ?: JSONArray()
                val out = ArrayList<AdminModerationEventItem>(arr.length())
                for (i in 0 until arr.length()) {
                    val item = arr.optJSONObject(i) ?: continue
                    out += AdminModerationEventItem(
                        id = item.optMeaningfulString("id").orEmpty(),
                        userEmail = item.optMeaningfulString("user_email", "userEmail").orEmpty(),
                        actionType = item.optMeaningfulString("action_type", "actionType").orEmpty().ifBlank { "warn" },
                        triggerWord = item.optMeaningfulString("trigger_word", "triggerWord").orEmpty(),
                        matchedMessage = item.optMeaningfulString("matched_message", "matchedMessage").orEmpty(),
                        reasonSentToUser = item.optMeaningfulString("reason_sent_to_user", "reasonSentToUser"),
                        createdAt = item.optMeaningfulString("created_at", "createdAt")
                    )
                }
                onSuccess(out)
            } catch (e: Exception) {
                onError(e.message ?: "Response parse error")
            }
        }))
    }

    fun deleteAdminModerationEvent(id: String, onSuccess: () -> Unit, onError: (String) -> Unit) {
        val request = Request.Builder()
            .url("$DEFAULT_BASE_URL/api/admin/moderation-events/$id/delete")
            .post("{}".toRequestBody(JSON_MEDIA_TYPE))
            .build()
        ChatHttpClients.newClient().newCall(request).enqueue(ChatHttpCallbacks.create({ _, e ->
            onError(e.message ?: "Network error")
        }, { _, response ->
            val bodyText = response.body?.string().orEmpty()
            val isOk = response.isSuccessful
            response.close()
            if (isOk) onSuccess() else onError(extractError(bodyText))
        }))
    }
}
