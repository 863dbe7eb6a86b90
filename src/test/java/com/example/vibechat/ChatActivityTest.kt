/*
 * Robolectric tests that drive ChatActivity against the in-process TestBackend server. Each test
 * puts accounts, direct chats and messages straight into the server's store under its lock, then
 * opens the activity as one participant. It acts through the real views, popups and dialogs, and
 * checks both the store's objects and the rendered rows. The helpers build on one another: account
 * and chat create the records, seed adds messages, and open saves a session and launches the
 * screen. rows, rowWith, send and action then reach the message list, the composer and the
 * long-press dialog. deviceOnline runs before every test.
 */
package com.example.vibechat

import android.content.Intent
import android.net.NetworkCapabilities
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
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
import org.robolectric.shadows.ShadowToast
import stubs.backend.Account
import stubs.backend.BannedWord
import stubs.backend.DirectChat
import stubs.backend.Msg

@RunWith(RobolectricTestRunner::class)
class ChatActivityTest {

    /**
     * This getter goes through TestBackend.server on every access instead of holding the store in
     * a field.
     */
    private val store get() = TestBackend.server.store
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun online() = deviceOnline()

    private fun account(name: String): String {
        val email = "$name-${System.nanoTime()}@vibe.example"
        // Every direct write to the store in this class happens inside synchronized(store), keyed
        // here by email.
        synchronized(store) { store.accounts[email] = Account(email, name, store.now()) }
        return email
    }

    private fun chat(a: String, b: String): DirectChat = synchronized(store) {
        // The same DirectChat object is registered under its new id and returned, so tests can
        // later read its messages, pins, typing and clearedAt to see what the activity changed.
        DirectChat(store.newId("chat"), a, b, store.now()).also { store.directChats[it.id] = it }
    }

    private fun seed(chat: DirectChat, owner: String, text: String): Msg = synchronized(store) {
        Msg(store.newId("msg"), chat.id, owner, "text", text, store.now()).also {
            // This bypasses the activity entirely: the message is appended as type "text" and the
            // chat is marked as having had messages.
            chat.messages.add(it)
            chat.everHadMessages = true
        }
    }

    private fun open(me: String, chat: DirectChat): ChatActivity {
        ServerSessionStore.save(app, me, me.substringBefore("-"))
        // The peer's name and email come from chat.peerOf(me), so the same chat opens from either
        // side.
        val intent = Intent(app, ChatActivity::class.java)
            .putExtra("chatId", chat.id)
            .putExtra("chatName", chat.peerOf(me).substringBefore("-"))
            .putExtra("chatEmail", chat.peerOf(me))
            .putExtra("serverDirectChat", true)
        // setup() carries the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(ChatActivity::class.java, intent).setup().get()
    }

    private fun ChatActivity.rows(): List<View> {
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS) // a frame: the list lays out its rows
        val rv = findViewById<RecyclerView>(R.id.messages_rv)
        // Only attached children are listed, so a message whose row is not laid out is absent from
        // the result.
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    private fun ChatActivity.rowWith(text: String): View? =
        rows().firstOrNull { it.findViewById<TextView>(R.id.message_tv).text.toString() == text }

    private fun ChatActivity.send(text: String) {
        // The text must be in message_et before the click, because the send button sends whatever
        // the field holds.
        findViewById<EditText>(R.id.message_et).setText(text)
        findViewById<View>(R.id.composer_action_send_btn).performClick()
    }

    /** Long-presses the row and picks an action of the message dialog by its label. */
    private fun ChatActivity.action(row: View, label: Int) {
        row.performLongClick()
        // This assumes the newest dialog is the one the long press just opened.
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
        // The sender sees its own row. single() below also proves the store holds exactly one
        // message, owned by ann.
        waitUntil { sender.rowWith("Привет, Боб") != null }
        assertEquals(ann, chat.messages.single().ownerEmail)
        // A push addressed to bob's email must be recorded on the server, separate from the
        // message itself.
        waitUntil { TestBackend.server.pushes.any { it.optString("targetEmail") == bob } }

        // Opening as bob saves bob's session first, then the row must load from the server on his
        // side.
        val receiver = open(bob, chat)
        waitUntil { receiver.rowWith("Привет, Боб") != null }
    }

    @Test
    fun replyQuotesTheOriginalAndForwardReachesAnotherChat() {
        val ann = account("ann")
        val bob = account("bob")
        val chat = chat(ann, bob)
        val other = chat(ann, account("cid"))
        seed(other, ann, "раньше")
        // original is kept so its id can be compared with the reply's and the forward's reference
        // fields.
        val original = seed(chat, bob, "Как дела?")
        val activity = open(ann, chat)
        waitUntil { activity.rowWith("Как дела?") != null }

        activity.action(activity.rowWith("Как дела?")!!, R.string.action_reply)
        // After the reply action and before sending, the reply preview must be visible.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.reply_preview_layout).visibility)
        activity.send("Хорошо")
        // Two messages: the seeded original plus the reply.
        waitUntil { chat.messages.size == 2 }
        assertEquals(original.id, chat.messages.last().replyToMessageId)

        activity.action(activity.rowWith("Как дела?")!!, R.string.action_forward)
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.forward_targets_rv) != null }
        val picker = ShadowDialog.getLatestDialog()
        val targets = picker.findViewById<RecyclerView>(R.id.forward_targets_rv)
        // The picker's list is not attached to the activity, so it is measured with unspecified
        // specs and laid out at 1000×1000 by hand to create its rows.
        targets.measure(0, 0); targets.layout(0, 0, 1000, 1000)
        (0 until targets.childCount).map { targets.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.forward_name_tv).text == "cid" }.performClick()
        picker.findViewById<View>(R.id.forward_send_btn).performClick()
        // The other chat already held one seeded message, so the forward makes it two.
        waitUntil { other.messages.size == 2 }
        assertEquals(original.id, other.messages.last().forwardFromMessageId)
    }

    @Test
    fun aReplyInALegacyChatCarriesTheQuotedMessage() {
        val auth = FirebaseAuth.getInstance()
        // A fresh Firebase user is signed up first; the intent below carries only chatId, without
        // serverDirectChat.
        TestAccounts.call<Any?> { ok, _ -> auth.createUserWithEmailAndPassword(TestAccounts.freshEmail("ann"), "secret1").addOnSuccessListener { ok(it) } }
        val chatId = "legacy-reply-${System.nanoTime()}"
        val messages = ChatDialogUtils.legacyMessagesRef(chatId)
        // The quoted message is written directly under the legacy messages reference with the key
        // m1.
        messages.child("m1").setValue(mapOf("ownerId" to "uid-bob", "text" to "Как дела?", "date" to "01.12.2026 10:00"))
        val activity = Robolectric.buildActivity(ChatActivity::class.java, Intent(app, ChatActivity::class.java).putExtra("chatId", chatId)).setup().get()
        waitUntil { activity.rowWith("Как дела?") != null }

        activity.action(activity.rowWith("Как дела?")!!, R.string.action_reply)
        activity.send("Хорошо")
        // Two children: m1 and the reply.
        waitUntil { messages.get().result.childrenCount == 2L }
        // The reply is the child whose key is not m1, and its replyToMessageId must name m1.
        assertEquals("m1", messages.get().result.children.first { it.key != "m1" }.child("replyToMessageId").value)
    }

    @Test
    fun editWithinTheWindowAndDeleteForEveryone() {
        val ann = account("ann")
        val chat = chat(ann, account("bob"))
        seed(chat, ann, "опечатка")
        seed(chat, ann, "лишнее")
        val activity = open(ann, chat)
        waitUntil { activity.rowWith("лишнее") != null }

        activity.action(activity.rowWith("опечатка")!!, R.string.action_edit)
        val edit = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        // This searches the dialog's view tree depth-first and returns the first EditText it
        // finds.
        fun editText(v: View): EditText? = v as? EditText ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { editText(g.getChildAt(it)) } }
        editText(edit.window!!.decorView)!!.setText("исправлено")
        edit.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { activity.rowWith("исправлено") != null }
        // The edited message is the first one seeded, so first() checks its edited flag.
        assertTrue(chat.messages.first().edited)

        activity.action(activity.rowWith("лишнее")!!, R.string.delete)
        val options = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        // Position 1 is the second option of the delete dialog.
        options.listView.performItemClick(null, 1, 1) // "Удалить у всех"
        // Only the edited message remains, and its deleted sibling's row must also be gone from
        // the list.
        waitUntil { chat.messages.size == 1 && activity.rowWith("лишнее") == null }
    }

    @Test
    fun reactionAndPinReachTheBackendAndThePinnedBar() {
        val ann = account("ann")
        val chat = chat(ann, account("bob"))
        seed(chat, ann, "важное")
        val activity = open(ann, chat)
        waitUntil { activity.rowWith("важное") != null }

        activity.action(activity.rowWith("важное")!!, R.string.action_react)
        val grid = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(R.id.reaction_row)
        // The first child of reaction_row is expected to match ChatEmojiConstants.QUICK_EMOJIS[0].
        grid.getChildAt(0).performClick()
        // Reactions are keyed by the reacting account's email.
        waitUntil { chat.messages.single().reactions[ann] == ChatEmojiConstants.QUICK_EMOJIS[0] }

        activity.action(activity.rowWith("важное")!!, R.string.action_pin)
        // Pins are keyed by the pinned message's id.
        waitUntil { chat.pins.containsKey(chat.messages.single().id) }
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS) // the next poll of the open chat
        waitUntil { activity.findViewById<TextView>(R.id.pinned_text_tv).text.toString() == "важное" }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.pinned_layout).visibility)
    }

    @Test
    fun pollIsCreatedVotedAndClosed() {
        val ann = account("ann")
        val chat = chat(ann, account("bob"))
        val activity = open(ann, chat)
        activity.findViewById<View>(R.id.chat_overflow_btn).performClick()
        val menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu()
        val item = (0 until menu.menu.size()).map { menu.menu.getItem(it) }.first { it.title == activity.getString(R.string.menu_poll) }
        // The popup is not clicked through the UI; its click listener is invoked directly through
        // the shadow.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(item)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.poll_question_input).setText("Чай или кофе?")
        // Options are separated by newlines, so this gives two options.
        dialog.findViewById<EditText>(R.id.poll_options_input).setText("Чай\nКофе")
        dialog.findViewById<View>(R.id.poll_create_btn).performClick()
        waitUntil { activity.rows().any { it.findViewById<TextView>(R.id.poll_question_tv).text == "Чай или кофе?" } }

        val row = activity.rows().first { it.findViewById<TextView>(R.id.poll_question_tv).text == "Чай или кофе?" }
        // Child 1 is the second option, and the vote must land under index 1 of pollVotes.
        row.findViewById<ViewGroup>(R.id.poll_options_container).getChildAt(1).performClick()
        waitUntil { chat.messages.single().pollVotes[1]?.contains(ann) == true }

        // The poll's row is found by its visible poll_container, not by message text.
        activity.action(activity.rows().first { it.findViewById<View>(R.id.poll_container).visibility == View.VISIBLE }, R.string.action_poll_close)
        waitUntil { chat.messages.single().pollClosed }
    }

    @Test
    fun typingIsSeenByThePeer() {
        val ann = account("ann")
        val bob = account("bob")
        val chat = chat(ann, bob)
        val writer = open(ann, chat)
        // The text is only typed, never sent, so only a typing record is expected.
        writer.findViewById<EditText>(R.id.message_et).setText("пишу")
        waitUntil { chat.typing[ann]?.isTyping == true }

        val reader = open(bob, chat)
        // The peer's header status must switch to the typing string.
        waitUntil { reader.findViewById<TextView>(R.id.status_tv).text == reader.getString(R.string.status_typing) }
    }

    @Test
    fun clearChatEmptiesTheListForThisAccountOnly() {
        val ann = account("ann")
        val bob = account("bob")
        val chat = chat(ann, bob)
        seed(chat, bob, "старое")
        val activity = open(ann, chat)
        waitUntil { activity.rowWith("старое") != null }
        activity.findViewById<View>(R.id.chat_overflow_btn).performClick()
        val menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu()
        val item = (0 until menu.menu.size()).map { menu.menu.getItem(it) }.first { it.title == activity.getString(R.string.menu_clear_chat) }
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(item)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.clear_chat_dialog_confirm).performClick()
        // Clearing is recorded per account in clearedAt, and ann's list must become empty.
        waitUntil { activity.rows().isEmpty() && chat.clearedAt.containsKey(ann) }
        // bob still sees the one message, because clearing did not remove it from the chat.
        assertEquals(1, chat.visibleTo(bob).size)
    }

    @Test
    fun aBannedWordIsRefusedWithTheModerationReason() {
        val ann = account("ann")
        val chat = chat(ann, account("bob"))
        // Added with the "warn" level and a reason that the toast must quote.
        synchronized(store) { store.bannedWords.add(BannedWord(store.newId("bw"), "запретное", "warn", "Без грубостей", store.now())) }
        try {
            val activity = open(ann, chat)
            activity.send("это запретное слово")
            waitUntil { ShadowToast.getTextOfLatestToast() != null }
            // The toast must be the chat_warn_with_reason string formatted with the reason.
            assertEquals(activity.getString(R.string.chat_warn_with_reason, "Без грубостей"), ShadowToast.getTextOfLatestToast())
            // A refused message never reaches the store.
            assertTrue(chat.messages.isEmpty())
        } finally {
            // The word is removed even when an assertion fails, so later tests on the same store
            // do not see it.
            synchronized(store) { store.bannedWords.removeIf { it.word == "запретное" } }
        }
    }
}
