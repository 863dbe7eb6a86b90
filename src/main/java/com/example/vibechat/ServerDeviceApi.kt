/*
 * Registers this device's push token with the messenger server. It checks the token and the stored
 * session email, adds both to a device payload, posts the payload as JSON, and reports the result
 * only through onSuccess or onError. ServerSessionStore.save must have run first, because a
 * missing email stops the request before any network work.
 */
package com.example.vibechat

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

object ServerDeviceApi {
    private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()

    fun registerPushToken(
        token: String,
        onSuccess: () -> Unit = {},
        onError: (String) -> Unit = {}
    ) {
        val normalizedToken = token.trim()
        // A token of only whitespace trims to empty and fails here, so blank tokens never reach
        // the server.
        if (normalizedToken.isBlank()) {
            onError("fcmToken is blank")
            return
        }

        val email = ServerSessionStore.getEmail(VibeChatApp.instance).trim()
        if (email.isBlank()) {
            onError("server session email is missing")
            return
        }

        // userEmail and fcmToken are set after create returns, so they are written last into the
        // payload.
        val payload = DeviceFingerprintPayload.create(VibeChatApp.instance).apply {
            put("userEmail", email)
            put("fcmToken", normalizedToken)
        }

        val request = Request.Builder()
            .url("https://messenger.example/api/devices/register-push")
            .post(payload.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()

        // The body is read before the response is closed. A non-2xx status sends that body to
        // extractError, while a transport failure reports the exception message or "Network
        // error".
        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                onFailure = { _, ex -> onError(ex.message ?: "Network error") },
                onResponse = { _, response ->
                    val body = response.body?.string().orEmpty()
                    val success = response.isSuccessful
                    response.close()
                    if (success) onSuccess() else onError(extractError(body))
                }
            )
        )
    }

    // Reads the "error" field of a JSON error body, falling back to a generic message.
    private fun extractError(body: String): String {
        return try {
            val root = JSONObject(body)
            // Both a missing key and a body like {"error":""} give a blank string, which becomes
            // null and then "Request failed".
            root.optString("error").ifBlank { null } ?: "Request failed"
        } catch (_: Exception) {
            "Request failed"
        }
    }
}
