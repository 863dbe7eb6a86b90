/*
 * Asks the backend whether an email is banned, then reports exactly one outcome through the
 * callbacks. Network failures, a false or missing ok flag, and bodies that are not JSON all go to
 * onError.
 */
package com.example.vibechat

import java.net.URLEncoder
import okhttp3.Request
import org.json.JSONObject

object ServerBanChecker {

    fun checkEmail(
        email: String,
        onClear: () -> Unit,
        onBanned: (String?) -> Unit,
        onError: () -> Unit
    ) {
        val req = Request.Builder()
            .url("https://app-backend.example/api/users/ban-status?email=${URLEncoder.encode(email.trim(), "UTF-8")}")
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
                        when {
                            // ok is checked first, so a response without ok = true is an error
                            // even when it says isBanned. A blank reason reaches onBanned as null.
                            !json.optBoolean("ok", false) -> onError()
                            json.optBoolean("isBanned", false) -> onBanned(json.optString("reason").takeIf { it.isNotBlank() })
                            else -> onClear()
                        }
                    } catch (_: Exception) {
                        // Invalid JSON reports an error rather than "not banned".
                        onError()
                    }
                }
            )
        )
    }
}
