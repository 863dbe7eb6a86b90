/*
 * Logs the result of an asynchronous OkHttp call: transport failures at error level, and completed
 * responses at error or debug level by HTTP status, each with its code and body text.
 */
package com.example.vibechat

import android.util.Log
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

class ChatLocalPushCallback internal constructor() : Callback {
    override fun onFailure(call: Call, e: IOException) {
        Log.e("FCM", "Local fallback push failed", e)
    }

    override fun onResponse(call: Call, response: Response) {
        response.use {
            // The body is read inside use, which closes the response afterwards; a missing body
            // logs as an empty string.
            val body = response.body?.string().orEmpty()
            if (!response.isSuccessful) {
                Log.e("FCM", "Local fallback push error: code=${response.code}, body=$body")
            } else {
                Log.d("FCM", "Local fallback push sent: code=${response.code}, body=$body")
            }
        }
    }
}
