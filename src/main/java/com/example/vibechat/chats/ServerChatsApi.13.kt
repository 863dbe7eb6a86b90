package com.example.vibechat.chats

import com.example.vibechat.ChatHttpCallbacks
import com.example.vibechat.ChatHttpClients
import java.nio.charset.StandardCharsets
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

object ServerChatsApi {

    private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()

    fun clearGroupChat(
        groupId: String,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        val senderEmail = currentEmail()
        if (senderEmail.isBlank()) return onError("Current user email is missing")
        if (groupId.isBlank()) return onError("groupId is blank")

        val bodyJson = JSONObject()
            .put("senderEmail", senderEmail)

        val request = Request.Builder()
            .url("https://messenger-backend.example/api/groups/$groupId/clear")
            .post(bodyJson.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(ChatHttpCallbacks.create(
            onFailure = { _, e -> onError(e.message ?: "Network error") },
            onResponse = { _, response ->
            val text = response.body?.string().orEmpty()
            val ok = response.isSuccessful
            response.close()
            if (!ok) {
                onError(extractError(text))
                return@create
            }
            onSuccess()
        }))
    }

    fun deleteAdminUser(
        targetEmail: String,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        val adminEmail = currentEmail()
        val target = targetEmail.trim().lowercase()
        if (adminEmail.isBlank()) return onError("Current user email is missing")
        if (target.isBlank()) return onError("targetEmail is blank")

        val json = JSONObject()
            .put("adminEmail", adminEmail)
            .put("targetEmail", target)

        val request = Request.Builder()
            .url("https://messenger-backend.example/api/admin/users/delete")
            .post(json.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(ChatHttpCallbacks.create(
            onFailure = { _, e -> onError(e.message ?: "Network error") },
            onResponse = { _, response ->
                val text = response.body?.string().orEmpty()
                val ok = response.isSuccessful
                response.close()
                if (!ok) {
                    onError(extractError(text))
                    return@create
                }
                onSuccess()
            }
        ))
    }

    fun getAdminSupportInbox(
        onSuccess: (List<AdminSupportInboxItem>) -> Unit,
        onError: (String) -> Unit
    ) {
        val adminEmail = currentEmail()
        if (adminEmail.isBlank()) return onError("Current user email is missing")
        val encodedEmail = java.net.URLEncoder.encode(adminEmail, StandardCharsets.UTF_8.name())

        val request = Request.Builder()
            .url("https://messenger-backend.example/api/admin/support/inbox?adminEmail=$encodedEmail")
            .get()
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(ChatHttpCallbacks.create(
            onFailure = { _, e -> onError(e.message ?: "Network error") },
            onResponse = { _, response ->
                val text = response.body?.string().orEmpty()
                val ok = response.isSuccessful
                response.close()
                if (!ok) {
                    onError(extractError(text))
                    return@create
                }

                try {
                    val json = JSONObject(text)
                    if (!json.optBoolean("ok", false)) {
                        onError(extractError(text))
                        return@create
                    }
                    val arr = json.optJSONArray("items") ?: JSONArray()
                    val items = ArrayList<AdminSupportInboxItem>(arr.length())
                    for (i in 0 until arr.length()) {
                        val obj = arr.optJSONObject(i) ?: continue
                        val email = obj.optMeaningfulString("email", "user_email").orEmpty()
                        if (email.isBlank()) continue
                        items.add(
                            AdminSupportInboxItem(
                                email = email,
                                username = obj.optMeaningfulString("username", "displayName").orEmpty(),
                                profileImage = obj.optMeaningfulString("profileImage", "profile_image", "avatarUrl", "avatar_url").orEmpty(),
                                topic = obj.optMeaningfulString("topic").orEmpty().ifBlank { "general" },
                                metaReason = obj.optMeaningfulString("metaReason", "meta_reason"),
                                lastMessage = obj.optMeaningfulString("lastMessage", "last_message", "message").orEmpty(),
                                lastSender = obj.optMeaningfulString("lastSender", "last_sender", "sender").orEmpty(),
                                lastCreatedAt = obj.optMeaningfulString("lastCreatedAt", "last_created_at", "created_at"),
                                unreadCount = obj.optInt("unreadCount", obj.optInt("unread_count", 0))
                            )
                        )
                    }
                    onSuccess(items)
                } catch (e: Exception) {
                    onError(e.message ?: "Response parse error")
                }
            }
        ))
    }

    fun submitClientLogReport(
        userEmail: String,
        appVersion: String,
        deviceInfo: String,
        androidVersion: String,
        logText: String,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        val email = userEmail.trim().lowercase()
        if (email.isBlank()) return onError("userEmail is blank")
        if (logText.isBlank()) return onError("logText is blank")

        val json = JSONObject()
            .put("userEmail", email)
            .put("appVersion", appVersion.trim())
            .put("deviceInfo", deviceInfo.trim())
            .put("androidVersion", androidVersion.trim())
            .put("logText", logText)

        val request = Request.Builder()
            .url("https://messenger-backend.example/api/log-reports/submit")
            .post(json.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(ChatHttpCallbacks.create(
            onFailure = { _, e -> onError(e.message ?: "Network error") },
            onResponse = { _, response ->
            val text = response.body?.string().orEmpty()
            val ok = response.isSuccessful
            response.close()
            if (!ok) {
                onError(extractError(text))
                return@create
            }
            onSuccess()
        }))
    }

    fun getAdminDevices(
        query: String = "",
        limit: Int = 100,
        onSuccess: (List<AdminDeviceItem>) -> Unit,
        onError: (String) -> Unit
    ) {
        val q = java.net.URLEncoder.encode(query.trim(), StandardCharsets.UTF_8.name())
        val request = Request.Builder()
            .url("https://messenger-backend.example/api/admin/devices?q=$q&limit=$limit")
            .get()
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(ChatHttpCallbacks.create(
            onFailure = { _, e -> onError(e.message ?: "Network error") },
            onResponse = { _, response ->
            val text = response.body?.string().orEmpty()
            val ok = response.isSuccessful
            response.close()
            if (!ok) {
                onError(extractError(text))
                return@create
            }

            try {
                val json = JSONObject(text)
                if (!json.optBoolean("ok", false)) {
                    onError(extractError(text))
                    return@create
                }
                val arr = json.optJSONArray("items") ?: JSONArray()
                val items = ArrayList<AdminDeviceItem>(arr.length())
                for (i in 0 until arr.length()) {
                    val obj = arr.optJSONObject(i) ?: continue
                    items.add(
                        AdminDeviceItem(
                            userEmail = obj.optMeaningfulString("user_email", "userEmail").orEmpty(),
                            manufacturer = obj.optMeaningfulString("manufacturer").orEmpty(),
                            model = obj.optMeaningfulString("model").orEmpty(),
                            androidVersion = obj.optMeaningfulString("android_version", "androidVersion").orEmpty(),
                            sdkInt = obj.optInt("sdk_int", obj.optInt("sdkInt", 0)),
                            appVersion = obj.optMeaningfulString("app_version", "appVersion").orEmpty(),
                            deviceToken = obj.optMeaningfulString("device_token", "deviceToken").orEmpty(),
                            androidIdHash = obj.optMeaningfulString("android_id_hash", "androidIdHash").orEmpty(),
                            createdAt = obj.optMeaningfulString("created_at", "createdAt"),
                            usageCount = obj.optInt("usage_count", obj.optInt("usageCount", 0)),
                            linkedEmails = obj.optMeaningfulString("linked_emails", "linkedEmails").orEmpty(),
                            status = obj.optMeaningfulString("device_status", "deviceStatus").orEmpty().ifBlank { "normal" },
                            banReason = obj.optMeaningfulString("device_ban_reason", "deviceBanReason")
                        )
                    )
                }
                onSuccess(items)
            } catch (e: Exception) {
                onError(e.message ?: "Response parse error")
            }
        }))
    }

    fun blockAdminDevice(
        deviceToken: String,
        androidIdHash: String,
        reason: String,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) = updateAdminDeviceState("block", deviceToken, androidIdHash, reason, onSuccess, onError)

    fun unbanAdminDevice(
        deviceToken: String,
        androidIdHash: String,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) = updateAdminDeviceState("unban", deviceToken, androidIdHash, null, onSuccess, onError)

    fun deleteAdminDeviceHistory(
        deviceToken: String,
        androidIdHash: String,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) = updateAdminDeviceState("delete-history", deviceToken, androidIdHash, null, onSuccess, onError)

    private fun updateAdminDeviceState(
        action: String,
        deviceToken: String,
        androidIdHash: String,
        reason: String?,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        if (deviceToken.isBlank() && androidIdHash.isBlank()) {
            return onError("device identity is blank")
        }
        val json = JSONObject()
        if (deviceToken.isNotBlank()) json.put("deviceToken", deviceToken)
        if (androidIdHash.isNotBlank()) json.put("androidIdHash", androidIdHash)
        if (!reason.isNullOrBlank()) json.put("reason", reason.trim())

        val request = Request.Builder()
            .url("https://messenger-backend.example/api/admin/devices/$action")
            .post(json.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(ChatHttpCallbacks.create(
            onFailure = { _, e -> onError(e.message ?: "Network error") },
            onResponse = { _, response ->
                val text = response.body?.string().orEmpty()
                val ok = response.isSuccessful
                response.close()
                if (!ok) {
                    onError(extractError(text))
                    return@create
                }
                onSuccess()
            }
        ))
    }
}
