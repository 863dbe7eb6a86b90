package com.example.vibechat

import android.content.Intent
import android.widget.EditText
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

/** The legacy chat's push path (no server session): Firebase for the chat and the target, the backend's push route. */
@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Ann, signed in to Firebase only, sends "hi" in legacy chat [chatId] with bob; returns bob's email. */
    private fun sendInLegacyChat(chatId: String): String {
        TestBackend.server
        deviceOnline()
        val bob = TestAccounts.freshEmail("bob")
        val auth = FirebaseAuth.getInstance()
        TestAccounts.call<Any?> { ok, _ -> auth.createUserWithEmailAndPassword(TestAccounts.freshEmail("ann"), "secret1").addOnSuccessListener { ok(it) } }
        val annUid = auth.currentUser!!.uid
        val db = FirebaseDatabase.getInstance().reference
        db.child("Chats").child(chatId).updateChildren(mapOf("user1" to annUid, "user2" to "uid-$chatId"))
        db.child("Users").child(annUid).child("username").setValue("ann")
        db.child("Users").child("uid-$chatId").updateChildren(mapOf("email" to bob, "fcmToken" to "token-of-bob"))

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
        waitUntil { TestBackend.server.pushes.any { it.optString("chatId") == "legacy-chat-1" } }

        val pushes = TestBackend.server.pushes.filter { it.optString("chatId") == "legacy-chat-1" }
        assertEquals(1, pushes.size)
        val push = pushes.single()
        assertEquals(listOf(bob, "ann", "hi", "message"), listOf("targetEmail", "title", "body", "type").map { push.optString(it) })
    }

    @Test
    fun whenTheServerPushFailsTheFallbackStopsWithoutAServiceAccount() {
        val setting = ChatHttpClients.serverUrl()!!
        TestBackend.server
        System.setProperty(ChatHttpClients.SERVER_URL_PROPERTY, "http://127.0.0.1:9")
        try {
            sendInLegacyChat("legacy-chat-2")
            waitUntil { ShadowLog.getLogsForTag("FCM").any { it.msg == "Failed to get local FCM access token" } }
        } finally {
            System.setProperty(ChatHttpClients.SERVER_URL_PROPERTY, setting)
        }
        assertTrue(TestBackend.server.pushes.none { it.optString("chatId") == "legacy-chat-2" })
    }
}
