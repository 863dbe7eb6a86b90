/*
 * Asks the server whether the current device is banned and reports the answer through onBlocked,
 * onAllowed or onError. The two identifiers come from DeviceFingerprintPayload and are sent as GET
 * query parameters. A network failure, an unparsable body or a missing ok flag are all reported
 * through onError.
 */
package com.example.vibechat

import android.content.Context
import java.net.URLEncoder
import okhttp3.Request
import org.json.JSONObject

object DeviceBanChecker {

    fun checkCurrentDevice(
        context: Context,
        onBlocked: (String?) -> Unit,
        onAllowed: () -> Unit,
        onError: () -> Unit
    ) {
        val payload = DeviceFingerprintPayload.create(context)
        val deviceToken = payload.optString("deviceToken").trim()
        val androidIdHash = payload.optString("androidIdHash").trim()
        // At least one identifier is required; when both are blank no request is made.
        if (deviceToken.isEmpty() && androidIdHash.isEmpty()) {
            onError()
            return
        }

        // Only non-empty identifiers are added, each URL-encoded, with '&' inserted only when a
        // first parameter already exists. This gives "deviceToken=abc&androidIdHash=def", or just
        // "androidIdHash=def" when there is no token.
        val query = buildString {
            if (deviceToken.isNotEmpty()) {
                append("deviceToken=")
                append(URLEncoder.encode(deviceToken, "UTF-8"))
            }
            if (androidIdHash.isNotEmpty()) {
                if (isNotEmpty()) append('&')
                append("androidIdHash=")
                append(URLEncoder.encode(androidIdHash, "UTF-8"))
            }
        }
        val req = Request.Builder()
            .url("https://app-backend.example/api/devices/ban-status?$query")
            .get()
            .build()

        ChatHttpClients.newClient().newCall(req).enqueue(
            ChatHttpCallbacks.create(
                onFailure = { _, _ -> onError() },
                onResponse = { _, response ->
                    val bodyText = response.body?.string().orEmpty()
                    response.close()
                    try {
                        val json = JSONObject(bodyText)
                        // A missing or false ok flag is treated as an error, not as an allowed
                        // device.
                        if (!json.optBoolean("ok", false)) {
                            onError()
                            return@create
                        }
                        if (json.optBoolean("isBlocked", false)) {
                            // A blank reason is passed to onBlocked as null.
                            onBlocked(json.optString("reason").takeIf { it.isNotBlank() })
                        } else {
                            onAllowed()
                        }
                    } catch (_: Exception) {
                        onError()
                    }
                }
            )
        )
    }
}
