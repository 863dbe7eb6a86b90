package com.example.vibechat

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import stubs.backend.Account
import stubs.backend.DirectChat
import stubs.backend.Msg

@RunWith(RobolectricTestRunner::class)
class ChatActivityTest {

    private val store get() = TestBackend.server.store
    private val app get() = RuntimeEnvironment.getApplication()

    /** The device is online (Robolectric's default network has no internet capability). */
    @Before
    fun online() {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    private fun account(name: String): String {
        val email = "$name-${System.nanoTime()}@vibe.example"
        synchronized(store) { store.accounts[email] = Account(email, name, store.now()) }
        return email
    }

    private fun chat(a: String, b: String): DirectChat = synchronized(store) {
        DirectChat(store.newId("chat"), a, b, store.now()).also { store.directChats[it.id] = it }
    }

    private fun seed(chat: DirectChat, owner: String, text: String): Msg = synchronized(store) {
        Msg(store.newId("msg"), chat.id, owner, "text", text, store.now()).also {
            chat.messages.add(it)
            chat.everHadMessages = true
        }
    }

    private fun open(me: String, chat: DirectChat): ChatActivity {
        ServerSessionStore.save(app, me, me.substringBefore("-"))
        val intent = Intent(app, ChatActivity::class.java)
            .putExtra("chatId", chat.id)
            .putExtra("chatName", chat.peerOf(me).substringBefore("-"))
            .putExtra("chatEmail", chat.peerOf(me))
            .putExtra("serverDirectChat", true)
        return Robolectric.buildActivity(ChatActivity::class.java, intent).setup().get()
    }

    private fun ChatActivity.rows(): List<View> {
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS) // a frame: the list lays out its rows
        val rv = findViewById<RecyclerView>(R.id.messages_rv)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    private fun ChatActivity.rowWith(text: String): View? =
        rows().firstOrNull { it.findViewById<TextView>(R.id.message_tv).text.toString() == text }

    private fun ChatActivity.send(text: String) {
        findViewById<EditText>(R.id.message_et).setText(text)
        findViewById<View>(R.id.composer_action_send_btn).performClick()
    }

    /** Long-presses the row and picks an action of the message dialog by its label. */
    private fun ChatActivity.action(row: View, label: Int) {
        row.performLongClick()
        val container = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(R.id.message_actions_container)
        val item = (0 until container.childCount).map { container.getChildAt(it) as TextView }
            .first { it.text.toString() == getString(label) }
        item.performClick()
    }

    @Test
    fun sentTextArrivesOnTheOtherSideAndThePeerIsNotified() {
        val ann = account("ann")
        val bob = account("bob")
        val chat = chat(ann, bob)
        val sender = open(ann, chat)
        sender.send("Привет, Боб")
        waitUntil { sender.rowWith("Привет, Боб") != null }
        assertEquals(ann, chat.messages.single().ownerEmail)
        waitUntil { TestBackend.server.pushes.any { it.optString("targetEmail") == bob } }

        val receiver = open(bob, chat)
        waitUntil { receiver.rowWith("Привет, Боб") != null }
    }
}
