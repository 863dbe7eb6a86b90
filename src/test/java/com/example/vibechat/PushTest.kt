/*
 * Drives the app's push path end to end under Robolectric against TestBackend. A sender's screen
 * sends a message, then the test either reads the push the backend recorded or runs the messaging
 * service that push started, and inspects the posted notification and its channel. Two tests use a
 * chat that exists only in Firebase, with no server session, and check either the push request the
 * backend receives or, when the server cannot be reached, the logged fallback. The other tests
 * first sign the peer in on the login screen so this device's token is registered to him, and only
 * then switch the session to the sender. Those helpers must run in that order.
 */
package com.example.vibechat

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.NumberPicker
import com.example.vibechat.chats.ServerChatsApi
import com.example.vibechat.groups.GroupSettingsActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import stubs.backend.Member

/** The legacy chat's push path (no server session): Firebase for the chat and the target, the backend's push route; the receiving device. */
@RunWith(RobolectricTestRunner::class)
class PushTest {
    /**
     * The Robolectric application, used for the notification manager lookup, the started-service
     * queue and every intent built below.
     */
    private val app = RuntimeEnvironment.getApplication()

    /** Ann, signed in to Firebase only, sends "hi" in legacy chat [chatId] with bob; returns bob's email. */
    private fun sendInLegacyChat(chatId: String): String {
        // Read only for the effect of accessing it, so the backend is in place before the chat
        // screen starts sending.
        TestBackend.server
        deviceOnline()
        val bob = TestAccounts.freshEmail("bob")
        val auth = FirebaseAuth.getInstance()
        // Creates the sender in Firebase Auth with a fresh address and blocks until the success
        // listener fires, so currentUser on the next line is set.
        TestAccounts.call<Any?> { ok, _ -> auth.createUserWithEmailAndPassword(TestAccounts.freshEmail("ann"), "secret1").addOnSuccessListener { ok(it) } }
        val annUid = auth.currentUser!!.uid
        val db = FirebaseDatabase.getInstance().reference
        // The peer's uid is built from chatId, so each chat id gets its own peer. The peer's node
        // holds the email the push must target (asserted as targetEmail) and a token.
        db.child("Chats").child(chatId).updateChildren(mapOf("user1" to annUid, "user2" to "uid-$chatId"))
        db.child("Users").child(annUid).child("username").setValue("ann")
        db.child("Users").child("uid-$chatId").updateChildren(mapOf("email" to bob, "fcmToken" to "token-of-bob"))

        // Opened with only a chat id and none of the server chat extras used further down, so the
        // screen takes the legacy Firebase route.
        val chat = Robolectric.buildActivity(
            ChatActivity::class.java,
            Intent(app, ChatActivity::class.java).putExtra(ChatIntentConstants.EXTRA_CHAT_ID, chatId)
        ).setup().get()
        chat.findViewById<EditText>(R.id.message_et).setText("hi")
        chat.findViewById<android.view.View>(R.id.send_message_btn).performClick()
        return bob
    }

    @Test
    fun aLegacyMessagePushesThePeerOnceWithTheSendersNameAndNotTheSender() {
        val bob = sendInLegacyChat("legacy-chat-1")
        // Waits for the first matching push, then filters again so that a second push for the same
        // chat, including one to the sender, would raise the count above one.
        waitUntil { TestBackend.server.pushes.any { it.optString("chatId") == "legacy-chat-1" } }

        val pushes = TestBackend.server.pushes.filter { it.optString("chatId") == "legacy-chat-1" }
        assertEquals(1, pushes.size)
        val push = pushes.single()
        // The peer's address is the target, the sender's Firebase username is the title, and the
        // typed text is the body.
        assertEquals(listOf(bob, "ann", "hi", "message"), listOf("targetEmail", "title", "body", "type").map { push.optString(it) })
    }

    @Test
    fun whenTheServerPushFailsTheFallbackStopsWithoutAServiceAccount() {
        // Keeps the current server URL, which must be set, so the finally block can put it back
        // for later tests.
        val setting = ChatHttpClients.serverUrl()!!
        TestBackend.server
        // Points the app's server URL at a local address other than the backend's, so the server
        // push request fails.
        System.setProperty(ChatHttpClients.SERVER_URL_PROPERTY, "http://127.0.0.1:9")
        try {
            sendInLegacyChat("legacy-chat-2")
            // The fallback logs this line under the FCM tag when it cannot get a local access
            // token, which is where the test expects it to stop.
            waitUntil { ShadowLog.getLogsForTag("FCM").any { it.msg == "Failed to get local FCM access token" } }
        } finally {
            System.setProperty(ChatHttpClients.SERVER_URL_PROPERTY, setting)
        }
        // Checked after the URL is restored: the backend must hold no push for this chat, so no
        // route delivered one.
        assertTrue(TestBackend.server.pushes.none { it.optString("chatId") == "legacy-chat-2" })
    }

    /**
     * A getter, so each use asks the application for the NotificationManager again.
     */
    private val notifications get() = app.getSystemService(NotificationManager::class.java)
    /**
     * Lazy, so an account is created only when a test uses it; JUnit builds a new instance per
     * test, so each test gets fresh addresses.
     */
    private val ann by lazy { TestAccounts.create("ann", "secret1") }
    private val bob by lazy { TestAccounts.create("bob", "secret1") }

    /** Bob signs in on the login screen, which registers this device's push token for him; then ann uses the device. */
    private fun bobSignsInThenAnn() {
        deviceOnline()
        // Signing in through the real login screen, rather than through TestAccounts.signIn, is
        // what registers this device's push token for the peer.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.emailEt).setText(bob)
        login.findViewById<EditText>(R.id.passwordEt).setText("secret1")
        login.findViewById<View>(R.id.loginBtn).performClick()
        val store = TestBackend.server.store
        // Holds the store's lock, as the other code that touches the store does, while checking
        // for a device record of the peer with a non-blank token. Only after that is the session
        // handed to the sender.
        waitUntil { synchronized(store) { store.devices.any { it.currentEmail == bob && it.fcmToken.isNotBlank() } } }
        TestAccounts.signIn(ann)
    }

    /** Ann's chat screen with bob, as the chats list opens it; returns its chat id and the screen. */
    private fun annChatWithBob(): Pair<String, ChatActivity> {
        // Runs under the sender's session, which bobSignsInThenAnn leaves in place, so that helper
        // must run first.
        val chatId = TestAccounts.call<ServerChatsApi.DirectChatResult> { ok, err -> ServerChatsApi.getOrCreateDirectChat(bob, ok, err) }.chatId
        val intent = Intent(app, ChatActivity::class.java).putExtra(ChatIntentConstants.EXTRA_CHAT_ID, chatId)
            .putExtra(ChatIntentConstants.EXTRA_CHAT_EMAIL, bob).putExtra(ChatIntentConstants.EXTRA_SERVER_DIRECT_CHAT, true)
        // The extras mark a server direct chat, unlike the legacy helper above, so sending goes
        // through the server.
        return chatId to Robolectric.buildActivity(ChatActivity::class.java, intent).setup().get()
    }

    /** Ann sends [text]; runs the service that the delivered push started; returns bob's notification of [chatId]. */
    private fun ChatActivity.send(text: String, chatId: String): Notification? {
        findViewById<EditText>(R.id.message_et).setText(text)
        findViewById<View>(R.id.composer_action_send_btn).performClick()
        // Robolectric records service starts without running them. The test waits for the start
        // the delivered push caused, builds that service from the recorded intent and runs its
        // start command itself.
        waitUntil { shadowOf(app).peekNextStartedService() != null }
        Robolectric.buildService(ChatMessagingService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        // Looks the notification up under chatId.hashCode(), the id the tests expect the service
        // to post under; null when nothing was posted.
        return shadowOf(notifications).getNotification(chatId.hashCode())
    }

    /**
     * Sound and vibration are read from the notification's channel, because on current Android
     * they are set per channel, not per notification.
     */
    private fun Notification.sounds() = notifications.getNotificationChannel(channelId).sound != null

    private fun Notification.vibrates() = notifications.getNotificationChannel(channelId).shouldVibrate()

    @Test
    fun annsMessageShowsBobsNotificationWhoseTapOpensTheChatAndClearsIt() {
        bobSignsInThenAnn()
        val (chatId, chat) = annChatWithBob()
        val notification = chat.send("hi", chatId)!!

        // The title is the local part of the sender's address, which TestAccounts.create stores as
        // the username.
        assertEquals(ann.substringBefore('@'), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("hi", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertTrue(notification.sounds() && notification.vibrates())
        // The tap's saved intent must open ChatActivity on this chat, with the sender's address as
        // the peer, as seen from the receiver's side.
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals(ChatActivity::class.java.name, tap.component!!.className)
        assertEquals(listOf(chatId, ann), listOf(tap.getStringExtra(ChatIntentConstants.EXTRA_CHAT_ID), tap.getStringExtra(ChatIntentConstants.EXTRA_CHAT_EMAIL)))

        // Switches to the receiver before opening the tapped screen; opening that screen must
        // cancel the chat's notification.
        TestAccounts.signIn(bob)
        Robolectric.buildActivity(ChatActivity::class.java, tap).setup()
        assertNull(shadowOf(notifications).getNotification(chatId.hashCode()))
    }

    @Test
    fun withBobsSoundOffItOnlyVibratesAndInsideQuietHoursItIsSilent() {
        bobSignsInThenAnn()
        val settings = app.getSharedPreferences(SettingsActivity.PREFS, Context.MODE_PRIVATE)
        // With sound off, the next notification must land on a channel that vibrates but has no
        // sound.
        settings.edit().putBoolean(SettingsActivity.KEY_SOUND_NOTIFICATIONS, false).apply()
        val (chatId, chat) = annChatWithBob()
        val soundOff = chat.send("hi", chatId)!!
        assertEquals(listOf(false, true), listOf(soundOff.sounds(), soundOff.vibrates()))

        // Minutes since midnight. The window starts 23 hours later, that is an hour ago, and ends
        // an hour ahead, both taken modulo 1440 so it can wrap midnight. At 14:30, now = 870,
        // start = 2250 % 1440 = 810 and end = 930. At 23:30, now = 1410, start = 1350 and end =
        // 30, a window that crosses midnight.
        val now = Calendar.getInstance().let { it.get(Calendar.HOUR_OF_DAY) * 60 + it.get(Calendar.MINUTE) }
        settings.edit().putBoolean(SettingsActivity.KEY_GLOBAL_QUIET_ENABLED, true)
            .putInt(SettingsActivity.KEY_GLOBAL_QUIET_START, (now + 23 * 60) % (24 * 60))
            .putInt(SettingsActivity.KEY_GLOBAL_QUIET_END, (now + 60) % (24 * 60)).apply()
        // Sent inside that window, the message must land on a channel with neither sound nor
        // vibration.
        val quiet = chat.send("again", chatId)!!
        assertEquals(listOf(false, false), listOf(quiet.sounds(), quiet.vibrates()))
    }

    @Test
    fun aGroupBobMutedUntilAnHourFromNowGivesHimNoNotification() {
        bobSignsInThenAnn()
        // Created under the sender's session; the next step writes the peer into the group's
        // member map directly in the store, under its lock.
        val groupId = TestAccounts.call<ServerChatsApi.GroupListItem> { ok, err -> ServerChatsApi.createGroup("Climbers", "", null, ok, err) }.id
        val store = TestBackend.server.store
        synchronized(store) { store.groups[groupId]!!.members[bob] = Member(bob, "member", "member", store.now()) }

        // The mute is set as the peer, through the group settings screen.
        TestAccounts.signIn(bob)
        val settings = Robolectric.buildActivity(GroupSettingsActivity::class.java, Intent(app, GroupSettingsActivity::class.java)
            .putExtra("groupId", groupId).putExtra("groupName", "Climbers")).setup().get()
        settings.findViewById<View>(R.id.group_notifications_mute_until_btn).performClick()
        val picker = ShadowDialog.getLatestDialog()
        // Picks the hour after the current one, with 23 wrapping to 0, so the mute is still in
        // force when the message arrives.
        picker.findViewById<NumberPicker>(R.id.vibe_time_picker_hours).value = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1) % 24
        picker.findViewById<View>(R.id.vibe_time_picker_confirm).performClick()
        settings.findViewById<View>(R.id.group_settings_save_btn).performClick()

        TestAccounts.signIn(ann)
        val intent = Intent(app, ChatActivity::class.java).putExtra(ChatIntentConstants.EXTRA_CHAT_ID, groupId)
            .putExtra(ChatIntentConstants.EXTRA_CHAT_NAME, "Climbers").putExtra(ChatIntentConstants.EXTRA_IS_GROUP_CHAT, true)
            .putExtra(ChatIntentConstants.EXTRA_SERVER_GROUP_CHAT, true).putExtra(ChatIntentConstants.EXTRA_GROUP_ID, groupId)
        // send still waits for the service the push started, so a push does arrive. Its return
        // value is ignored, and the check is that the service posted no notification at all.
        Robolectric.buildActivity(ChatActivity::class.java, intent).setup().get().send("hi all", groupId)
        assertTrue(shadowOf(notifications).allNotifications.isEmpty())
    }
}
