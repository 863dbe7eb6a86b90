/*
 * Builds an OkHttp POST for the FCM HTTP v1 send endpoint that carries a data message to one
 * device token. Title, body, type, chatId and non-empty extras all go into the data map. Android
 * priority is always high, and call messages also get a 60 second time to live.
 */
package com.example.vibechat

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

object ChatPushUtils {
    private const val FCM_URL = "https://fcm.googleapis.com/v1/projects/YOUR_PROJECT_ID/messages:send"

    @JvmStatic
    fun buildFcmRequest(
        token: String,
        title: String,
        body: String,
        accessToken: String,
        type: String,
        chatId: String,
        extras: Map<String, String>?
    ): Request {
        val mediaType = "application/json".toMediaTypeOrNull()
        // Only a type of exactly "call" counts, and it changes nothing but the Android ttl below.
        val isCall = type == "call"
        val notificationObj = JSONObject().apply {
            put("title", title)
            put("body", body)
        }
        val dataObj = JSONObject().apply {
            put("type", type)
            put("chatId", chatId)
            put("title", title)
            put("body", body)
            // Extras are written after the fixed keys, so an extra named "title" replaces the
            // title in the data map. Extras with empty values are dropped, and a null map adds
            // nothing.
            extras?.forEach { (key, value) ->
                if (value.isNotEmpty()) put(key, value)
            }
        }
        val androidConfig = JSONObject().apply {
            put("priority", "high")
            if (isCall) {
                // A call message that FCM cannot deliver within 60 seconds expires instead of
                // arriving late.
                put("ttl", "60s")
            }
        }
        val messageObj = JSONObject().apply {
            put("token", token)
            put("data", dataObj)
            put("android", androidConfig)
        }
        // The resulting body has the shape
        // {"message":{"token":…,"data":{…},"android":{"priority":"high", plus "ttl":"60s" for
        // calls}}}.
        val payload = JSONObject().apply {
            put("message", messageObj)
        }.toString()
        val requestBody = payload.toRequestBody(mediaType)
        // accessToken is sent as an OAuth bearer token; the request is only built here, and the
        // caller executes it.
        return Request.Builder()
            .url(FCM_URL)
            .post(requestBody)
            .addHeader("Authorization", "Bearer $accessToken")
            .build()
    }
}
