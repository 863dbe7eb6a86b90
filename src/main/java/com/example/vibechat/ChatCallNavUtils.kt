/*
 * Starts CallActivity, passing chat id, session id, caller name, caller image and the caller flag
 * as intent extras under fixed string keys.
 */
package com.example.vibechat

import android.content.Context
import android.content.Intent

object ChatCallNavUtils {

    @JvmStatic
    fun openCallActivity(
        context: Context,
        chatId: String?,
        sessionId: String?,
        callerName: String?,
        callerImage: String?,
        isCaller: Boolean
    ) {
        val intent = Intent(context, CallActivity::class.java)
        intent.putExtra("chatId", chatId)
        intent.putExtra("sessionId", sessionId)
        intent.putExtra("callerName", callerName)
        intent.putExtra("callerImage", callerImage)
        // Null chat, session, name or image values are still put, so those extras exist but hold
        // null.
        intent.putExtra("isCaller", isCaller)
        context.startActivity(intent)
    }
}
