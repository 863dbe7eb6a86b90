/*
 * Holds the arguments of a push attempt. When invoked with whether the server sent the push, it
 * forwards them and that flag to ChatPushNotifier.handleServerPushResult and returns that call's
 * result. As a (Boolean) -> Any? function object, it can be passed where such a callback is
 * expected.
 */
package com.example.vibechat

import android.content.Context

class ChatServerPushResultHandler(
    private val target: String,
    private val context: Context,
    private val tokens: List<String>,
    private val title: String,
    private val body: String,
    private val type: String,
    private val chatId: String,
    private val extras: HashMap<String, String>
) : (Boolean) -> Any? {
    override fun invoke(sent: Boolean): Any? {
        return ChatPushNotifier.handleServerPushResult(
            target,
            context,
            tokens,
            title,
            body,
            type,
            chatId,
            extras,
            sent
        )
    }
}
