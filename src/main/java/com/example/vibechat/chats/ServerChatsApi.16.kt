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

    private const val BASE_URL = "https://app-server.example"

    private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()

    fun completePasswordRecovery(
        email: String,
        newPassword: String,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        val cleanEmail = email.trim().lowercase()
        if (cleanEmail.isBlank()) {
            onError("email is blank")
            return
        }
        if (newPassword.isBlank()) {
            onError("password is blank")
            return
        }

        val payload = JSONObject()
            .put("email", cleanEmail)
            .put("newPassword", newPassword)

        val request = Request.Builder()
            .url("$BASE_URL/api/password-recovery/reset")
            .post(payload.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create({ _, e ->
                onError(e.message ?: "Network error")
            }, { _, response ->
                val bodyText = response.body?.string().orEmpty()
                val ok = response.isSuccessful
                response.close()

                if (!ok) {
                    onError(extractError(bodyText))
                    return@create
                }

                onSuccess()
            })
        )
    }

    fun getAdminPasswordRecoveryRequests(
        onSuccess: (List<AdminPasswordRecoveryRequestItem>) -> Unit,
        onError: (String) -> Unit
    ) {
        val adminEmail = currentEmail()
        if (adminEmail.isBlank()) {
            onError("Current user email is missing")
            return
        }

        val request = Request.Builder()
            .url(
                "$BASE_URL/api/admin/password-recovery/requests?adminEmail=" +
                    URLEncoder.encode(adminEmail, StandardCharsets.UTF_8.name())
            )
            .get()
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create({ _, e ->
                onError(e.message ?: "Network error")
            }, { _, response ->
                val bodyText = response.body?.string().orEmpty()
                val ok = response.isSuccessful
                response.close()

                if (!ok) {
                    onError(extractError(bodyText))
                    return@create
                }

                try {
                    val root = JSONObject(bodyText)
                    if (!root.optBoolean("ok", false)) {
                        onError(extractError(bodyText))
                        return@create
                    }

                    val rawItems = root.optJSONArray("items") ?: JSONArray()
                    val items = ArrayList<AdminPasswordRecoveryRequestItem>(rawItems.length())
                    for (i in 0 until rawItems.length()) {
                        val obj = rawItems.optJSONObject(i) ?: continue
                        items.add(
                            AdminPasswordRecoveryRequestItem(
                                id = optMeaningfulString(obj, "id").orEmpty(),
                                email = optMeaningfulString(obj, "email", "user_email").orEmpty(),
                                username = optMeaningfulString(obj, "username", "displayName").orEmpty(),
                                profileImage = optMeaningfulString(
                                    obj,
                                    "profileImage",
                                    "profile_image",
                                    "avatarUrl",
                                    "avatar_url"
                                ).orEmpty(),
                                status = optMeaningfulString(obj, "status").orEmpty().ifBlank { "pending" },
                                adminReply = optMeaningfulString(obj, "adminReply", "admin_reply"),
                                createdAt = optMeaningfulString(obj, "createdAt", "created_at", "requestedAt", "requested_at"),
                                completedAt = optMeaningfulString(obj, "completedAt", "completed_at")
                            )
                        )
                    }

                    onSuccess(items)
                } catch (e: Exception) {
                    onError(e.message ?: "Response parse error")
                }
            })
        )
    }

    fun decideAdminPasswordRecoveryRequest(
        requestId: String,
        approve: Boolean,
        reply: String,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        val adminEmail = currentEmail()
        if (adminEmail.isBlank()) {
            onError("Current user email is missing")
            return
        }

        if (requestId.isBlank()) {
            onError("requestId is blank")
            return
        }

        val action = if (approve) "approve" else "reject"
        val payload = JSONObject()
            .put("adminEmail", adminEmail)
            .put("reply", reply.trim())

        val request = Request.Builder()
            .url("$BASE_URL/api/admin/password-recovery/requests/$requestId/$action")
            .post(payload.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create({ _, e ->
                onError(e.message ?: "Network error")
            }, { _, response ->
                val bodyText = response.body?.string().orEmpty()
                val ok = response.isSuccessful
                response.close()

                if (!ok) {
                    onError(extractError(bodyText))
                    return@create
                }

                onSuccess()
            })
        )
    }

    private fun extractError(bodyText: String): String {
        val obj = safeJson(bodyText)
        return obj?.optString("error").ifNullOrBlank()
            ?: obj?.optString("message").ifNullOrBlank()
            ?: "Request failed"
    }

    private fun safeJson(bodyText: String): JSONObject? {
        return try {
            JSONObject(bodyText)
        } catch (e: Exception) {
            null
        }
    }

    // Treats blank strings the same as null.
    private fun String?.ifNullOrBlank(): String? {
        return if (this.isNullOrBlank()) null else this
    }

    private fun sendMessageInternal(
        chatId: String,
        text: String,
        messageType: String,
        attachmentUrl: String?,
        attachmentType: String?,
        voiceDurationMs: Long,
        replyToMessageId: String?,
        forwardFromMessageId: String?,
        requireNonBlankText: Boolean,
        onSuccess: () -> Unit,
        onModerationFailure: (ModerationFailure) -> Unit,
        onError: (String) -> Unit
    ) {
        val senderEmail = currentEmail()
        if (senderEmail.isBlank()) {
            onError("Current user email is missing")
            return
        }

        if (chatId.isBlank()) {
            onError("chatId is blank")
            return
        }

        if (requireNonBlankText && text.isBlank()) {
            onError("Message is blank")
            return
        }

        if (!requireNonBlankText && attachmentUrl.isNullOrBlank() && text.isBlank()) {
            onError("Attachment or text required")
            return
        }

        val payload = JSONObject()
            .put("senderEmail", senderEmail)
            .put("text", text.trim())

        if (messageType.isNotBlank() && messageType != "text") {
            payload.put("messageType", messageType)
            payload.put("message_type", messageType)
        }

        if (!attachmentUrl.isNullOrBlank()) {
            payload.put("attachmentUrl", attachmentUrl)
            payload.put("attachment_url", attachmentUrl)
        }

        if (!attachmentType.isNullOrBlank()) {
            payload.put("attachmentType", attachmentType)
            payload.put("attachment_type", attachmentType)
        }

        if (voiceDurationMs > 0L) {
            payload.put("meta", JSONObject().put("voiceDurationMs", voiceDurationMs))
        }
        if (!replyToMessageId.isNullOrBlank()) {
            payload.put("replyToMessageId", replyToMessageId)
        }
        if (!forwardFromMessageId.isNullOrBlank()) {
            payload.put("forwardFromMessageId", forwardFromMessageId)
        }

        val request = Request.Builder()
            .url("$BASE_URL/api/chats/$chatId/messages/send")
            .post(payload.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create({ _, e ->
                onError(e.message ?: "Network error")
            }, { _, response ->
                val bodyText = response.body?.string().orEmpty()
                val code = response.code
                val ok = response.isSuccessful
                response.close()

                if (ok) {
                    onSuccess()
                    return@create
                }

                if (code == 403) {
                    val obj = safeJson(bodyText)
                    onModerationFailure(
                        ModerationFailure(
                            obj?.optString("actionType").ifNullOrBlank(),
                            obj?.optString("reason").ifNullOrBlank()
                        )
                    )
                    return@create
                }

                onError(extractError(bodyText))
            })
        )
    }

    data class AdminActionHistoryItem(
        val id: String,
        val actionType: String,
        val actorEmail: String,
        val targetEmail: String,
        val summary: String,
        val reason: String?,
        val createdAt: String?
    )

    data class AdminBannedWordItem(
        val id: String,
        val word: String,
        val actionType: String,
        val reason: String?,
        val createdAt: String?
    )

}
