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

// Admin and password recovery requests: each builds an HTTP call, parses the JSON reply
// and reports success or failure through callbacks.
object ServerChatsApi {
    private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()

    fun getAdminActionHistory(
        query: String,
        limit: Int,
        onSuccess: (List<AdminActionHistoryItem>) -> Unit,
        onError: (String) -> Unit
    ) {
        val me = currentEmail()
        if (me.isBlank()) {
            onError("Current user email is missing")
            return
        }

        val encodedQuery = URLEncoder.encode(query.trim(), StandardCharsets.UTF_8.name())
        val encodedMe = URLEncoder.encode(me, StandardCharsets.UTF_8.name())
        val req = Request.Builder()
            .url("https://service.example/api/admin/action-history?adminEmail=$encodedMe&q=$encodedQuery&limit=$limit")
            .get()
            .build()

        ChatHttpClients.newClient().newCall(req).enqueue(
            ChatHttpCallbacks.create(
                onFailure = { _, e ->
                    onError(e.message ?: "Network error")
                },
                onResponse = { _, resp ->
                    val bodyText = resp.body?.string().orEmpty()
                    val ok = resp.isSuccessful
                    resp.close()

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

                        val arr = root.optJSONArray("items") ?: JSONArray()
                        val out = ArrayList<AdminActionHistoryItem>(arr.length())
                        for (i in 0 until arr.length()) {
                            val obj = arr.optJSONObject(i) ?: continue
                            out.add(
                                AdminActionHistoryItem(
                                    id = optMeaningfulString(obj, "id").orEmpty(),
                                    actionType = optMeaningfulString(obj, "action_type", "actionType").orEmpty(),
                                    actorEmail = optMeaningfulString(obj, "actor_email", "actorEmail").orEmpty(),
                                    targetEmail = optMeaningfulString(obj, "target_email", "targetEmail").orEmpty(),
                                    summary = optMeaningfulString(obj, "summary", "details", "message").orEmpty(),
                                    reason = optMeaningfulString(obj, "reason"),
                                    createdAtRaw = optMeaningfulString(obj, "created_at", "createdAt")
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

    fun getAdminServerStatus(
        onSuccess: (AdminServerStatus) -> Unit,
        onError: (String) -> Unit
    ) {
        val me = currentEmail()
        if (me.isBlank()) {
            onError("Current user email is missing")
            return
        }

        val encodedMe = URLEncoder.encode(me, StandardCharsets.UTF_8.name())
        val req = Request.Builder()
            .url("https://service.example/api/admin/server-status?adminEmail=$encodedMe")
            .get()
            .build()

        ChatHttpClients.newClient().newCall(req).enqueue(
            ChatHttpCallbacks.create(
                onFailure = { _, e -> onError(e.message ?: "Network error") },
                onResponse = { _, resp ->
                    val bodyText = resp.body?.string().orEmpty()
                    val ok = resp.isSuccessful
                    resp.close()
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
                        onSuccess(
                            AdminServerStatus(
                                apiOk = root.optBoolean("apiOk", false),
                                pushOk = root.optBoolean("pushOk", false),
                                pendingRequests = root.optInt("pendingRequests", 0),
                                supportUnread = root.optInt("supportUnread", 0),
                                healthSummary = optMeaningfulString(root, "healthSummary").orEmpty(),
                                pgOk = if (root.has("pgOk")) root.optBoolean("pgOk") else null,
                                redisOk = if (root.has("redisOk")) root.optBoolean("redisOk") else null,
                                uptimeSeconds = if (root.has("uptimeSeconds")) root.optLong("uptimeSeconds") else null,
                                lastRequestAt = optMeaningfulString(root, "lastRequestAt")
                            )
                        )
                    } catch (e: Exception) {
                        onError(e.message ?: "Response parse error")
                    }
                }
            )
        )
    }

    fun getAdminLogReports(
        onSuccess: (List<AdminLogReportItem>) -> Unit,
        onError: (String) -> Unit
    ) {
        val me = currentEmail()
        if (me.isBlank()) {
            onError("Current user email is missing")
            return
        }

        val encodedMe = URLEncoder.encode(me, StandardCharsets.UTF_8.name())
        val req = Request.Builder()
            .url("https://service.example/api/admin/log-reports?adminEmail=$encodedMe")
            .get()
            .build()

        ChatHttpClients.newClient().newCall(req).enqueue(
            ChatHttpCallbacks.create(
                onFailure = { _, e -> onError(e.message ?: "Network error") },
                onResponse = { _, resp ->
                    val bodyText = resp.body?.string().orEmpty()
                    val ok = resp.isSuccessful
                    resp.close()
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

                        val arr = root.optJSONArray("items") ?: JSONArray()
                        val out = ArrayList<AdminLogReportItem>(arr.length())
                        for (i in 0 until arr.length()) {
                            val obj = arr.optJSONObject(i) ?: continue
                            out.add(
                                AdminLogReportItem(
                                    id = optMeaningfulString(obj, "id").orEmpty(),
                                    userEmail = optMeaningfulString(obj, "userEmail", "user_email").orEmpty(),
                                    appVersion = optMeaningfulString(obj, "appVersion", "app_version").orEmpty(),
                                    deviceInfo = optMeaningfulString(obj, "deviceInfo", "device_info").orEmpty(),
                                    androidVersion = optMeaningfulString(obj, "androidVersion", "android_version").orEmpty(),
                                    logText = optMeaningfulString(obj, "logText", "log_text").orEmpty(),
                                    status = optMeaningfulString(obj, "status").orEmpty().ifBlank { "new" },
                                    createdAtRaw = optMeaningfulString(obj, "createdAt", "created_at"),
                                    viewedAtRaw = optMeaningfulString(obj, "viewedAt", "viewed_at"),
                                    archivedAtRaw = optMeaningfulString(obj, "archivedAt", "archived_at")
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

    fun updateAdminLogReportStatus(
        reportId: String,
        archive: Boolean,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        val me = currentEmail()
        if (me.isBlank()) {
            onError("Current user email is missing")
            return
        }
        if (reportId.isBlank()) {
            onError("reportId is blank")
            return
        }

        val action = if (archive) "archive" else "viewed"
        val body = JSONObject()
            .put("adminEmail", me)

        val req = Request.Builder()
            .url("https://service.example/api/admin/log-reports/$reportId/$action")
            .post(body.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()

        ChatHttpClients.newClient().newCall(req).enqueue(
            ChatHttpCallbacks.create(
                onFailure = { _, e -> onError(e.message ?: "Network error") },
                onResponse = { _, resp ->
                    val bodyText = resp.body?.string().orEmpty()
                    val ok = resp.isSuccessful
                    resp.close()
                    if (!ok) {
                        onError(extractError(bodyText))
                        return@create
                    }
                    onSuccess()
                }
            )
        )
    }

    fun markAdminSupportRead(
        targetEmail: String,
        onSuccess: () -> Unit = {},
        onError: (String) -> Unit = {}
    ) {
        val me = currentEmail()
        val target = targetEmail.trim().lowercase()
        if (me.isBlank()) {
            onError("Current user email is missing")
            return
        }
        if (target.isBlank()) {
            onError("targetEmail is blank")
            return
        }

        val body = JSONObject()
            .put("adminEmail", me)
            .put("targetEmail", target)

        val req = Request.Builder()
            .url("https://service.example/api/admin/support/mark-read")
            .post(body.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()

        ChatHttpClients.newClient().newCall(req).enqueue(
            ChatHttpCallbacks.create(
                onFailure = { _, e -> onError(e.message ?: "Network error") },
                onResponse = { _, resp ->
                    val bodyText = resp.body?.string().orEmpty()
                    val ok = resp.isSuccessful
                    resp.close()
                    if (!ok) {
                        onError(extractError(bodyText))
                        return@create
                    }
                    onSuccess()
                }
            )
        )
    }

    fun requestPasswordRecovery(
        email: String,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        val target = email.trim().lowercase()
        if (target.isBlank()) {
            onError("email is blank")
            return
        }
        val body = JSONObject().put("email", target)
        val req = Request.Builder()
            .url("https://service.example/api/password-recovery/request")
            .post(body.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()

        ChatHttpClients.newClient().newCall(req).enqueue(
            ChatHttpCallbacks.create(
                onFailure = { _, e -> onError(e.message ?: "Network error") },
                onResponse = { _, resp ->
                    val bodyText = resp.body?.string().orEmpty()
                    val ok = resp.isSuccessful
                    resp.close()
                    if (!ok) {
                        onError(extractError(bodyText))
                        return@create
                    }
                    onSuccess()
                }
            )
        )
    }

    fun getPasswordRecoveryStatus(
        email: String,
        onSuccess: (PasswordRecoveryStatus) -> Unit,
        onError: (String) -> Unit
    ) {
        val target = email.trim().lowercase()
        if (target.isBlank()) {
            onError("email is blank")
            return
        }
        val encoded = URLEncoder.encode(target, StandardCharsets.UTF_8.name())
        val req = Request.Builder()
            .url("https://service.example/api/password-recovery/status?email=$encoded")
            .get()
            .build()

        ChatHttpClients.newClient().newCall(req).enqueue(
            ChatHttpCallbacks.create(
                onFailure = { _, e -> onError(e.message ?: "Network error") },
                onResponse = { _, resp ->
                    val bodyText = resp.body?.string().orEmpty()
                    val ok = resp.isSuccessful
                    resp.close()
                    if (!ok) {
                        onError(extractError(bodyText))
                        return@create
                    }
                    try {
                        val obj = JSONObject(bodyText)
                        if (!obj.optBoolean("ok", false)) {
                            onError(extractError(bodyText))
                            return@create
                        }
                        onSuccess(
                            PasswordRecoveryStatus(
                                status = optMeaningfulString(obj, "status").orEmpty().ifBlank { "none" },
                                adminReply = optMeaningfulString(obj, "adminReply", "admin_reply"),
                                canReset = obj.optBoolean("canReset", obj.optBoolean("can_reset", false)),
                                requestedAt = optMeaningfulString(obj, "requestedAt", "requested_at", "createdAt", "created_at"),
                                completedAt = optMeaningfulString(obj, "completedAt", "completed_at")
                            )
                        )
                    } catch (e: Exception) {
                        onError(e.message ?: "Response parse error")
                    }
                }
            )
        )
    }
}
