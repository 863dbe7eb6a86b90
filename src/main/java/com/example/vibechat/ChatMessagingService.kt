/*
 * Turns incoming data pushes of the message or call type into a posted notification, and sends a
 * new push token to the server only while a session is logged in. onMessageReceived starts from
 * the global sound, vibration and quiet-hours settings. For a group, that group's own settings can
 * narrow them or drop the push entirely. It then builds the Intent for either the chat or the call
 * screen. channelId maps the final sound and vibration pair to one of four channels, and the
 * chatId hash keys both the PendingIntent and the notification, so a newer push for the same chat
 * replaces the older one.
 */
package com.example.vibechat

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import java.util.Calendar

/** Takes the data-only pushes (type, chatId, title, body, extras) and posts them as the settings shape them. */
class ChatMessagingService : FirebaseMessagingService() {

    /**
     * While logged out the token is neither sent nor kept here.
     */
    override fun onNewToken(token: String) {
        if (ServerSessionStore.isLoggedIn(this)) ServerDeviceApi.registerPushToken(token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val data = message.data
        val type = data["type"].orEmpty()
        val chatId = data["chatId"].orEmpty()
        val groupName = data["groupName"].orEmpty()
        // Any other type is ignored, including a missing one, which arrives as an empty string.
        if (type != ChatNotificationConstants.NOTIF_TYPE_MESSAGE && type != ChatNotificationConstants.NOTIF_TYPE_CALL) return
        val settings = getSharedPreferences(SettingsActivity.PREFS, MODE_PRIVATE)
        var sound = settings.getBoolean(SettingsActivity.KEY_SOUND_NOTIFICATIONS, true)
        var vibration = settings.getBoolean(SettingsActivity.KEY_VIBRATION_NOTIFICATIONS, true)
        // Quiet hours count only when the global switch is on and the current minute falls inside
        // the saved window.
        var quiet = settings.getBoolean(SettingsActivity.KEY_GLOBAL_QUIET_ENABLED, false) &&
            inQuietHours(settings, SettingsActivity.KEY_GLOBAL_QUIET_START, SettingsActivity.KEY_GLOBAL_QUIET_END)
        var text = data["body"].orEmpty()
        if (groupName.isNotEmpty()) {
            // GroupSettingsActivity's choices for this group
            val group = getSharedPreferences("group_settings_$chatId", MODE_PRIVATE)
            // A group is muted either by the permanent flag or by a mute_until time still in the
            // future; the default of 0 is always in the past, so it never mutes.
            if (group.getBoolean("mute", false) || group.getLong("mute_until", 0L) > System.currentTimeMillis()) return
            // With previews off the title still shows; only the body text is blanked.
            if (!group.getBoolean("preview", true)) text = ""
            vibration = vibration && group.getBoolean("vibration", true)
            // A group sound of "soft" turns sound off. Any other value, or none, keeps the global
            // choice; a group can never turn on sound that is off globally.
            sound = sound && group.getString("sound", "default") != "soft"
            // Because && binds tighter than ||, this is global quiet OR (group quiet switch AND
            // inside the group window), so a group can add quiet hours but never cancel global
            // ones.
            quiet = quiet || group.getBoolean("quiet", false) && inQuietHours(group, "quiet_start", "quiet_end")
        }
        // Each type gets its own target: CALL pushes open CallActivity, everything else opens
        // ChatActivity.
        val intent = if (type == ChatNotificationConstants.NOTIF_TYPE_CALL) callIntent(data, chatId) else chatIntent(data, chatId, groupName)
        // During quiet hours both flags go false, so the silent channel is used; the notification
        // is still posted, not suppressed.
        val notification = NotificationCompat.Builder(this, channelId(sound && !quiet, vibration && !quiet))
            .setSmallIcon(R.drawable.baseline_chat_24)
            .setContentTitle(data["title"])
            .setContentText(text)
            .setAutoCancel(true)
            .setContentIntent(PendingIntent.getActivity(this, chatId.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
            .build()
        // The same chatId hash serves as the notification id, so a second push for one chat
        // updates the existing notification instead of adding another.
        getSystemService(NotificationManager::class.java).notify(chatId.hashCode(), notification)
    }

    // The chat as the chats list (direct) or the groups tab (group) opens it
    private fun chatIntent(data: Map<String, String>, chatId: String, groupName: String): Intent {
        // A non-empty senderEmail marks the chat as server-backed; the same flag is passed for
        // direct and group chats.
        val serverChat = data["senderEmail"].orEmpty().isNotEmpty()
        val intent = Intent(this, ChatActivity::class.java)
            .putExtra(ChatIntentConstants.EXTRA_CHAT_ID, chatId)
            .putExtra(ChatIntentConstants.EXTRA_OPEN_CHAT_FROM_NOTIFICATION, true)
        // Without a groupName the push is a direct chat, so the sender's name, email and image
        // describe the other side.
        if (groupName.isEmpty()) {
            return intent
                .putExtra(ChatIntentConstants.EXTRA_CHAT_NAME, data["senderName"])
                .putExtra(ChatIntentConstants.EXTRA_CHAT_EMAIL, data["senderEmail"])
                .putExtra(ChatIntentConstants.EXTRA_CHAT_PROFILE_IMAGE, data["senderImage"])
                .putExtra(ChatIntentConstants.EXTRA_SERVER_DIRECT_CHAT, serverChat)
        }
        // For groups, chatId doubles as the group id and the group's name and image replace the
        // sender's.
        return intent
            .putExtra(ChatIntentConstants.EXTRA_CHAT_NAME, groupName)
            .putExtra(ChatIntentConstants.EXTRA_CHAT_PROFILE_IMAGE, data["groupImage"])
            .putExtra(ChatIntentConstants.EXTRA_IS_GROUP_CHAT, true)
            .putExtra(ChatIntentConstants.EXTRA_SERVER_GROUP_CHAT, serverChat)
            .putExtra(ChatIntentConstants.EXTRA_GROUP_ID, chatId)
            .putExtra(ChatIntentConstants.EXTRA_GROUP_NAME, groupName)
    }

    // The incoming call as MainActivity opens it (ChatCallNavUtils.openCallActivity)
    private fun callIntent(data: Map<String, String>, chatId: String): Intent =
        Intent(this, CallActivity::class.java)
            .putExtra("chatId", chatId)
            .putExtra("sessionId", data["sessionId"])
            .putExtra("callerName", data["callerName"])
            .putExtra("callerImage", data["callerImage"])
            .putExtra("isCaller", false)

    /**
     * Compares minutes since midnight, with defaults of 23:00 to 07:00 (1380 and 420). When start
     * is after end the window wraps midnight: at 00:30 now is 30, and 30 < 420 gives true; at
     * 12:00, 720 fails both tests. When start equals end, the range is empty, so quiet never
     * applies.
     */
    private fun inQuietHours(prefs: SharedPreferences, startKey: String, endKey: String): Boolean {
        val start = prefs.getInt(startKey, 23 * 60)
        val end = prefs.getInt(endKey, 7 * 60)
        val now = Calendar.getInstance().let { it.get(Calendar.HOUR_OF_DAY) * 60 + it.get(Calendar.MINUTE) }
        return if (start <= end) now in start until end else now >= start || now < end
    }

    // On Android 8+ the channel, not the notification, sounds and vibrates: one channel for each choice
    private fun channelId(sound: Boolean, vibration: Boolean): String {
        // Each of the four sound and vibration combinations has its own fixed id, so changing a
        // setting switches channels instead of editing one.
        val (id, name) = when {
            sound && vibration -> "messages" to R.string.notification_channel_messages
            sound -> "messages_no_vibration" to R.string.notification_channel_no_vibration
            vibration -> "messages_no_sound" to R.string.notification_channel_no_sound
            else -> "messages_silent" to R.string.notification_channel_silent
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // With neither sound nor vibration the channel drops to low importance, so it stays
            // silent.
            val importance = if (sound || vibration) NotificationManager.IMPORTANCE_DEFAULT else NotificationManager.IMPORTANCE_LOW
            val channel = NotificationChannel(id, getString(name), importance)
            // Without this the channel would keep the system default sound.
            if (!sound) channel.setSound(null, null)
            channel.enableVibration(vibration)
            getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
        }
        // Below Android 8 no channel is created; the id is still returned because the builder
        // requires one.
        return id
    }
}
