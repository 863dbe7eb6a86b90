package com.example.vibechat

import android.content.Context

class ChatPushNotifierLambda9(
    private val accessToken: String,
    private val context: Context,
    private val tokens: List<String>,
    private val title: String,
    private val body: String,
    private val type: String,
    private val chatId: String,
    private val extras: HashMap<String, String>
) : (Boolean) -> Any? {
    override fun invoke(v: Boolean): Any? {
        return ChatPushNotifier.invokeLambda(
            accessToken,
            context,
            tokens,
            title,
            body,
            type,
            chatId,
            extras,
            v
        )
    }
}
