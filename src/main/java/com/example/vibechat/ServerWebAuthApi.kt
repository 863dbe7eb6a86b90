/*
 * Lets a signed-in device look up, approve or reject a browser login attempt, and list, revoke or
 * clear the browser sessions tied to its account. Every public call first reads the stored email,
 * trims and lowercases it, and reports "userEmail required" through onError without touching the
 * network when that email is blank. Each request is enqueued on a new client from ChatHttpClients,
 * so results arrive only through the onSuccess and onError callbacks. Approve and reject share
 * mutateAttempt, and every non-2xx reply is turned into a message by extractError.
 */
package com.example.vibechat

import android.content.Context
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import java.net.URLEncoder

object ServerWebAuthApi {
    /**
     * Details of one scanned login attempt, copied from the scan response; a missing field becomes
     * an empty string because optString is used, and country and city are empty when the reply has
     * no geo object.
     */
    data class AttemptScanItem(
        val attemptId: String,
        val status: String,
        val deviceLabel: String,
        val platform: String,
        val ip: String,
        val country: String,
        val city: String,
        val createdAt: String,
        val expiresAt: String
    )

    /**
     * One browser session from the sessions list; isCurrent and isRevoked fall back to false when
     * the server omits them.
     */
    data class SessionItem(
        val sessionId: String,
        val deviceLabel: String,
        val platform: String,
        val browserFamily: String,
        val ip: String,
        val lastSeenAt: String,
        val createdAt: String,
        val isCurrent: Boolean,
        val isRevoked: Boolean
    )

    /**
     * Shared content type for every JSON POST body sent from this object.
     */
    private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()

    /**
     * Sends the attempt token and short code, both trimmed, together with this device's id and the
     * account email, and hands the parsed attempt to onSuccess.
     */
    fun scanAttempt(
        context: Context,
        attemptToken: String,
        shortCode: String,
        onSuccess: (AttemptScanItem) -> Unit,
        onError: (String) -> Unit
    ) {
        val myEmail = ServerSessionStore.getEmail(context).trim().lowercase()
        if (myEmail.isBlank()) {
            onError("userEmail required")
            return
        }
        /**
         * Only the deviceToken entry of the fingerprint payload is sent, under the key deviceId.
         */
        val deviceFp = DeviceFingerprintPayload.create(context)
        val payload = JSONObject().apply {
            put("attemptToken", attemptToken.trim())
            put("shortCode", shortCode.trim())
            put("deviceId", deviceFp.optString("deviceToken"))
            put("userEmail", myEmail)
        }
        val request = Request.Builder()
            .url("https://app-server.example/api/web-auth/attempts/scan")
            .post(payload.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()
        /**
         * In the response handler the body is read into a string before the response is closed,
         * because a closed body can no longer be read; the status code is then checked against
         * 200..299.
         */
        ChatHttpClients.newClient()
            .newCall(request)
            .enqueue(ChatHttpCallbacks.create(
                onFailure = { _, e -> onError(e.message ?: "Network error") },
                onResponse = { _, response ->
                    val body = response.body?.string().orEmpty()
                    val code = response.code
                    response.close()
                    if (code !in 200..299) {
                        // A rejected scan still reaches the caller, as the server's error text or
                        // the fallback from extractError.
                        onError(extractError(body))
                        return@create
                    }
                    try {
                        // A body that is not a JSON object throws here and is reported as "Invalid
                        // server response" rather than being passed on half-parsed.
                        val json = JSONObject(body)
                        val geo = json.optJSONObject("geo")
                        onSuccess(
                            AttemptScanItem(
                                attemptId = json.optString("attemptId"),
                                status = json.optString("status"),
                                deviceLabel = json.optString("deviceLabel"),
                                platform = json.optString("platform"),
                                ip = json.optString("ip"),
                                country = geo?.optString("country").orEmpty(),
                                city = geo?.optString("city").orEmpty(),
                                createdAt = json.optString("createdAt"),
                                expiresAt = json.optString("expiresAt")
                            )
                        )
                    } catch (_: Exception) {
                        onError("Invalid server response")
                    }
                }
            ))
    }

    /**
     * Approval sends no reason, so mutateAttempt leaves the reason key out of the body; the
     * attempt id is trimmed before it is put into the path.
     */
    fun approveAttempt(
        context: Context,
        attemptId: String,
        attemptToken: String,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        mutateAttempt(
            context = context,
            endpoint = "/api/web-auth/attempts/${attemptId.trim()}/approve",
            attemptToken = attemptToken,
            rejectReason = null,
            onSuccess = onSuccess,
            onError = onError
        )
    }

    /**
     * The reason is passed on as given, but mutateAttempt drops it when it is null or blank, so a
     * blank reason sends the same body as an approval.
     */
    fun rejectAttempt(
        context: Context,
        attemptId: String,
        attemptToken: String,
        reason: String,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        mutateAttempt(
            context = context,
            endpoint = "/api/web-auth/attempts/${attemptId.trim()}/reject",
            attemptToken = attemptToken,
            rejectReason = reason,
            onSuccess = onSuccess,
            onError = onError
        )
    }

    /**
     * Fetches the account's sessions with a GET request and passes them to onSuccess as a list in
     * the order the server returned them.
     */
    fun getSessions(
        context: Context,
        onSuccess: (List<SessionItem>) -> Unit,
        onError: (String) -> Unit
    ) {
        val myEmail = ServerSessionStore.getEmail(context).trim().lowercase()
        if (myEmail.isBlank()) {
            onError("userEmail required")
            return
        }
        val encodedEmail = URLEncoder.encode(myEmail, "UTF-8")
        val request = Request.Builder()
            .url("https://app-server.example/api/web-auth/sessions?userEmail=$encodedEmail")
            .get()
            .build()
        ChatHttpClients.newClient()
            .newCall(request)
            .enqueue(ChatHttpCallbacks.create(
                onFailure = { _, e -> onError(e.message ?: "Network error") },
                onResponse = { _, response ->
                    val body = response.body?.string().orEmpty()
                    val code = response.code
                    response.close()
                    if (code !in 200..299) {
                        onError(extractError(body))
                        return@create
                    }
                    try {
                        val root = JSONObject(body)
                        // A reply without an items array is treated as having no sessions, so
                        // onSuccess receives an empty list instead of an error.
                        val arr = root.optJSONArray("items") ?: JSONArray()
                        val out = mutableListOf<SessionItem>()
                        for (i in 0 until arr.length()) {
                            // Entries that are not JSON objects are skipped, so the list can be
                            // shorter than the array: an array with two objects and one number
                            // yields two items.
                            val item = arr.optJSONObject(i) ?: continue
                            out += SessionItem(
                                sessionId = item.optString("sessionId"),
                                deviceLabel = item.optString("deviceLabel"),
                                platform = item.optString("platform"),
                                browserFamily = item.optString("browserFamily"),
                                ip = item.optString("ip"),
                                lastSeenAt = item.optString("lastSeenAt"),
                                createdAt = item.optString("createdAt"),
                                isCurrent = item.optBoolean("isCurrent"),
                                isRevoked = item.optBoolean("isRevoked")
                            )
                        }
                        onSuccess(out)
                    } catch (_: Exception) {
                        onError("Invalid server response")
                    }
                }
            ))
    }

    /**
     * Asks the server to revoke one session, sending the email and the trimmed reason; the session
     * id is trimmed into the path.
     */
    fun revokeSession(
        context: Context,
        sessionId: String,
        reason: String,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        val myEmail = ServerSessionStore.getEmail(context).trim().lowercase()
        if (myEmail.isBlank()) {
            onError("userEmail required")
            return
        }
        val payload = JSONObject().apply {
            put("userEmail", myEmail)
            put("reason", reason.trim())
        }
        val request = Request.Builder()
            .url("https://app-server.example/api/web-auth/sessions/${sessionId.trim()}/revoke")
            .post(payload.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()
        // On a 2xx reply the body is read and then ignored, and onSuccess is called without any
        // data.
        ChatHttpClients.newClient()
            .newCall(request)
            .enqueue(ChatHttpCallbacks.create(
                onFailure = { _, e -> onError(e.message ?: "Network error") },
                onResponse = { _, response ->
                    val code = response.code
                    val body = response.body?.string().orEmpty()
                    response.close()
                    if (code !in 200..299) {
                        onError(extractError(body))
                        return@create
                    }
                    onSuccess()
                }
            ))
    }

    /**
     * Asks the server to delete the account's session history and reports the two counts it
     * returns.
     */
    fun clearSessionHistory(
        context: Context,
        onSuccess: (deletedSessionCount: Int, deletedHistoryCount: Int) -> Unit,
        onError: (String) -> Unit
    ) {
        val myEmail = ServerSessionStore.getEmail(context).trim().lowercase()
        if (myEmail.isBlank()) {
            onError("userEmail required")
            return
        }
        val payload = JSONObject().apply {
            put("userEmail", myEmail)
        }
        val request = Request.Builder()
            .url("https://app-server.example/api/web-auth/sessions/clear-history")
            .post(payload.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()
        ChatHttpClients.newClient()
            .newCall(request)
            .enqueue(ChatHttpCallbacks.create(
                onFailure = { _, e -> onError(e.message ?: "Network error") },
                onResponse = { _, response ->
                    val body = response.body?.string().orEmpty()
                    val code = response.code
                    response.close()
                    if (code !in 200..299) {
                        onError(extractError(body))
                        return@create
                    }
                    try {
                        // Either count falls back to 0 when the reply lacks it, so an empty object
                        // {} gives onSuccess(0, 0).
                        val root = JSONObject(body)
                        onSuccess(
                            root.optInt("deletedSessionCount", 0),
                            root.optInt("deletedHistoryCount", 0)
                        )
                    } catch (_: Exception) {
                        onError("Invalid server response")
                    }
                }
            ))
    }

    /**
     * Shared body of approve and reject: it builds the same JSON as a scan, minus the short code,
     * and posts it to the given endpoint.
     */
    private fun mutateAttempt(
        context: Context,
        endpoint: String,
        attemptToken: String,
        rejectReason: String?,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        val myEmail = ServerSessionStore.getEmail(context).trim().lowercase()
        if (myEmail.isBlank()) {
            onError("userEmail required")
            return
        }
        // A fresh fingerprint payload is built on each call, and only its deviceToken is used.
        val deviceFp = DeviceFingerprintPayload.create(context)
        val payload = JSONObject().apply {
            put("attemptToken", attemptToken.trim())
            put("deviceId", deviceFp.optString("deviceToken"))
            put("userEmail", myEmail)
            // A reason is only sent when one was given
            if (!rejectReason.isNullOrBlank()) {
                // The trim happens after the blank check, so a reason of "  late  " is sent as
                // "late".
                put("reason", rejectReason.trim())
            }
        }
        // The endpoint is appended directly to the host, so callers must pass a path that starts
        // with a slash.
        val request = Request.Builder()
            .url("https://app-server.example$endpoint")
            .post(payload.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()
        ChatHttpClients.newClient()
            .newCall(request)
            .enqueue(ChatHttpCallbacks.create(
                onFailure = { _, e -> onError(e.message ?: "Network error") },
                onResponse = { _, response ->
                    val body = response.body?.string().orEmpty()
                    val code = response.code
                    response.close()
                    if (code !in 200..299) {
                        // Error replies go through the same extractError path as in every other
                        // call.
                        onError(extractError(body))
                        return@create
                    }
                    onSuccess()
                }
            ))
    }

    /**
     * Returns the server's error text when the body is a JSON object with a non-blank error field,
     * so {"error":"expired"} gives "expired"; an empty error, a missing field or a non-JSON body
     * such as an HTML page all give "Request failed".
     */
    private fun extractError(body: String): String {
        return try {
            val root = JSONObject(body)
            root.optString("error").takeIf { it.isNotBlank() } ?: "Request failed"
        } catch (_: Exception) {
            "Request failed"
        }
    }
}
