/*
 * Wraps the backend's call-session endpoints for starting, looking up, accepting and ending calls.
 * Each public method first trims its inputs and lowercases emails, and reports blank required
 * values through onError without sending anything. It then enqueues an asynchronous OkHttp request
 * and returns at once, so results arrive only through the callbacks. Each response is read fully
 * into a string and closed, then checked twice: once for HTTP status and once for the body's "ok"
 * flag, with extractError turning a failed body into a message. A successful body's "item" object
 * becomes a CallSessionItem through toCallSessionItem, and acceptCall and endCall share
 * updateCallSession.
 */
package com.example.vibechat

import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.util.Locale
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

object ServerCallApi {
    /**
     * Shared by startCall and updateCallSession as the content type of their JSON POST bodies.
     */
    private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()

    /**
     * Built only by toCallSessionItem. The non-null strings come from optString, so a missing key
     * gives an empty string. The nullable fields are null when the server sends JSON null, omits
     * the key or sends blank text.
     */
    data class CallSessionItem(
        val id: String,
        val chatId: String,
        val callerEmail: String,
        val calleeEmail: String,
        val callerName: String,
        val callerImage: String,
        val state: String,
        val startedAt: String?,
        val acceptedAt: String?,
        val endedAt: String?,
        val endedReason: String?,
        val endedByEmail: String?,
        val updatedAt: String?
    )

    /**
     * Unlike the other lookups, a successful body without an "item" object is not an error here:
     * onSuccess receives null, which is how a reply with no incoming call reaches the caller.
     */
    fun getIncomingCall(
        userEmail: String,
        onSuccess: (CallSessionItem?) -> Unit,
        onError: (String) -> Unit
    ) {
        val normalizedUserEmail = userEmail.trim().lowercase(Locale.ROOT)
        if (normalizedUserEmail.isBlank()) {
            onError("userEmail required")
            return
        }
        val query = URLEncoder.encode(normalizedUserEmail, StandardCharsets.UTF_8.toString())
        val request = Request.Builder()
            .url("https://app-backend.example/api/calls/incoming?userEmail=$query")
            .get()
            .build()

        // The enqueue is asynchronous, so this method returns before either callback runs. A
        // transport failure with no message is reported as "Network error".
        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                onFailure = { _, error -> onError(error.message ?: "Network error") },
                onResponse = { _, response ->
                    val bodyText = response.body?.string().orEmpty()
                    val ok = response.isSuccessful
                    response.close()
                    if (!ok) {
                        // The body was read and the response closed before this check, so the
                        // response is released on every path. A non-2xx status is described from
                        // the already-read text.
                        onError(extractError(bodyText))
                        return@create
                    }
                    try {
                        val json = JSONObject(bodyText)
                        // A 2xx reply can still report failure through "ok", and a missing flag
                        // counts as false.
                        if (!json.optBoolean("ok", false)) {
                            onError(extractError(bodyText))
                            return@create
                        }
                        // optJSONObject yields null when "item" is absent, is JSON null, or is not
                        // an object.
                        val itemJson = json.optJSONObject("item")
                        onSuccess(itemJson?.toCallSessionItem())
                    } catch (error: Exception) {
                        // This also catches the exception JSONObject throws for a non-JSON body.
                        // Because onSuccess is called inside the try, an exception thrown by the
                        // caller's own onSuccess is reported here too.
                        onError(error.message ?: "Response parse error")
                    }
                }
            )
        )
    }

    /**
     * Only the chat id and the two emails are required. callerName and callerImage are only
     * trimmed and may go out as empty strings.
     */
    fun startCall(
        chatId: String,
        callerEmail: String,
        calleeEmail: String,
        callerName: String,
        callerImage: String,
        onSuccess: (CallSessionItem) -> Unit,
        onError: (String) -> Unit
    ) {
        val normalizedChatId = chatId.trim()
        val normalizedCallerEmail = callerEmail.trim().lowercase(Locale.ROOT)
        val normalizedCalleeEmail = calleeEmail.trim().lowercase(Locale.ROOT)
        if (normalizedChatId.isBlank() || normalizedCallerEmail.isBlank() || normalizedCalleeEmail.isBlank()) {
            onError("chatId, callerEmail and calleeEmail required")
            return
        }

        // The payload carries the normalized values, so the server receives lowercased emails even
        // when the caller passes mixed case.
        val payload = JSONObject()
            .put("chatId", normalizedChatId)
            .put("callerEmail", normalizedCallerEmail)
            .put("calleeEmail", normalizedCalleeEmail)
            .put("callerName", callerName.trim())
            .put("callerImage", callerImage.trim())
            .toString()

        val request = Request.Builder()
            .url("https://app-backend.example/api/calls/start")
            .post(payload.toRequestBody(JSON_MEDIA_TYPE))
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                onFailure = { _, error -> onError(error.message ?: "Network error") },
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
                        val itemJson = json.optJSONObject("item")
                        // Creating a call must return the new session, so a missing "item" is an
                        // error here, unlike in getIncomingCall.
                        if (itemJson == null) {
                            onError("session missing in response")
                            return@create
                        }
                        onSuccess(itemJson.toCallSessionItem())
                    } catch (error: Exception) {
                        onError(error.message ?: "Response parse error")
                    }
                }
            )
        )
    }

    /**
     * Fetches one session by id on behalf of userEmail. The trimmed id goes into the path, and the
     * encoded email goes into the query.
     */
    fun getCallSession(
        sessionId: String,
        userEmail: String,
        onSuccess: (CallSessionItem) -> Unit,
        onError: (String) -> Unit
    ) {
        val normalizedSessionId = sessionId.trim()
        val normalizedUserEmail = userEmail.trim().lowercase(Locale.ROOT)
        if (normalizedSessionId.isBlank() || normalizedUserEmail.isBlank()) {
            onError("sessionId and userEmail required")
            return
        }
        val query = URLEncoder.encode(normalizedUserEmail, StandardCharsets.UTF_8.toString())
        val request = Request.Builder()
            .url("https://app-backend.example/api/calls/$normalizedSessionId?userEmail=$query")
            .get()
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                onFailure = { _, error -> onError(error.message ?: "Network error") },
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
                        val itemJson = json.optJSONObject("item")
                        if (itemJson == null) {
                            onError("session missing in response")
                            return@create
                        }
                        onSuccess(itemJson.toCallSessionItem())
                    } catch (error: Exception) {
                        onError(error.message ?: "Response parse error")
                    }
                }
            )
        )
    }

    /**
     * Delegates to updateCallSession with action "accept" and no ended reason, so the payload
     * holds only userEmail.
     */
    fun acceptCall(
        sessionId: String,
        userEmail: String,
        onSuccess: (CallSessionItem) -> Unit,
        onError: (String) -> Unit
    ) {
        updateCallSession(
            sessionId = sessionId,
            action = "accept",
            userEmail = userEmail,
            endedReason = null,
            onSuccess = onSuccess,
            onError = onError
        )
    }

    /**
     * endedReason is forwarded as given, and updateCallSession drops it from the payload if it is
     * blank.
     */
    fun endCall(
        sessionId: String,
        userEmail: String,
        endedReason: String,
        onSuccess: (CallSessionItem) -> Unit,
        onError: (String) -> Unit
    ) {
        updateCallSession(
            sessionId = sessionId,
            action = "end",
            userEmail = userEmail,
            endedReason = endedReason,
            onSuccess = onSuccess,
            onError = onError
        )
    }

    /**
     * Shared by acceptCall and endCall. The action becomes the last path segment, so sessionId "
     * 42 " with action "end" posts to .../api/calls/42/end.
     */
    private fun updateCallSession(
        sessionId: String,
        action: String,
        userEmail: String,
        endedReason: String?,
        onSuccess: (CallSessionItem) -> Unit,
        onError: (String) -> Unit
    ) {
        val normalizedSessionId = sessionId.trim()
        val normalizedUserEmail = userEmail.trim().lowercase(Locale.ROOT)
        if (normalizedSessionId.isBlank() || normalizedUserEmail.isBlank()) {
            onError("sessionId and userEmail required")
            return
        }

        val payload = JSONObject().put("userEmail", normalizedUserEmail)
        // isNullOrBlank smart-casts endedReason to non-null, which allows the trim below. A blank
        // reason is left out rather than sent as an empty string.
        if (!endedReason.isNullOrBlank()) {
            payload.put("endedReason", endedReason.trim())
        }

        val request = Request.Builder()
            .url("https://app-backend.example/api/calls/$normalizedSessionId/$action")
            .post(payload.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                onFailure = { _, error -> onError(error.message ?: "Network error") },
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
                        val itemJson = json.optJSONObject("item")
                        // Accepting or ending must return the updated session, so a reply without
                        // it is reported as an error.
                        if (itemJson == null) {
                            onError("session missing in response")
                            return@create
                        }
                        onSuccess(itemJson.toCallSessionItem())
                    } catch (error: Exception) {
                        onError(error.message ?: "Response parse error")
                    }
                }
            )
        )
    }

    /**
     * Maps the server's snake_case keys onto the data class and trims each string. Timestamps stay
     * as the server's text and are not parsed into dates.
     */
    private fun JSONObject.toCallSessionItem(): CallSessionItem {
        val id = optString("id").trim()
        val chatId = optString("chat_id").trim()
        val callerEmail = optString("caller_email").trim()
        val calleeEmail = optString("callee_email").trim()
        val callerName = optString("caller_name").trim()
        // Going through optNullableString and then orEmpty turns JSON null into "", where plain
        // optString would yield the text "null".
        val callerImage = optNullableString("caller_image").orEmpty()
        // A missing or blank state reads as "ended", so {"id":"7"} yields state "ended" with every
        // timestamp null.
        val state = optString("state").trim().ifBlank { "ended" }
        val startedAt = optNullableString("started_at")
        val acceptedAt = optNullableString("accepted_at")
        val endedAt = optNullableString("ended_at")
        val endedReason = optNullableString("ended_reason")
        val endedByEmail = optNullableString("ended_by_email")
        val updatedAt = optNullableString("updated_at")
        return CallSessionItem(
            id = id,
            chatId = chatId,
            callerEmail = callerEmail,
            calleeEmail = calleeEmail,
            callerName = callerName,
            callerImage = callerImage,
            state = state,
            startedAt = startedAt,
            acceptedAt = acceptedAt,
            endedAt = endedAt,
            endedReason = endedReason,
            endedByEmail = endedByEmail,
            updatedAt = updatedAt
        )
    }

    // A JSON null (a call still ringing has no accepted_at) is null, not optString's text "null".
    private fun JSONObject.optNullableString(name: String): String? =
        if (isNull(name)) null else optString(name).trim().ifBlank { null }

    /**
     * Prefers the body's "error" field: {"error":"busy"} gives "busy", while {} or {"error":""}
     * gives "Request failed".
     */
    private fun extractError(bodyText: String): String {
        return try {
            val json = JSONObject(bodyText)
            json.optString("error").ifBlank { "Request failed" }
        } catch (_: Exception) {
            // A body that is not a JSON object, such as an HTML error page, is returned as it is.
            // Only an empty or whitespace-only body gets the generic message.
            if (bodyText.isBlank()) "Request failed" else bodyText
        }
    }
}
