package com.example.vibechat

import android.app.NotificationManager
import android.content.Context
import kotlin.jvm.JvmStatic

object ChatNotificationUtils {
    @JvmStatic
    fun clearChatNotifications(context: Context, chatId: String?) {
        // A null or empty chat id cancels nothing.
        if (chatId.isNullOrEmpty()) return
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return
        // The per-chat notification id is the chat id's hash code, so notifications must be posted
        // with that same id to be cleared here.
        manager.cancel(chatId.hashCode())
        // Notification posted under a fixed id rather than a per-chat one.
        manager.cancel(22003)
    }
}
