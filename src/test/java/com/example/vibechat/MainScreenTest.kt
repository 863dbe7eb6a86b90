/*
 * Covers the main screen's tabs and the user profile screen, with real requests to the test
 * backend. sendAs signs in as one account, opens or creates a direct chat with another and sends a
 * text, so a later sign-in as the peer finds an unread incoming chat. mainOnTab starts
 * MainActivity, switches the bottom navigation and idles the looper. The tests check the chat row
 * and its pin and archive menu, the scroll place kept through a search, user search, name and
 * about editing, avatar upload and presence on another profile. They also check a profile screen
 * that is closed before its request returns.
 */
package com.example.vibechat

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.PopupMenu
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.vibechat.chats.ChatStateStore
import com.example.vibechat.chats.ServerChatsApi
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowPopupMenu

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val app = RuntimeEnvironment.getApplication()


    private fun mainOnTab(tab: Int): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Setting selectedItemId fires the selection listener as a tap would, and idling lets the
        // queued main-thread work finish.
        main.findViewById<com.google.android.material.navigation.NavigationBarView>(R.id.navigation_bar).selectedItemId = tab
        ShadowLooper.idleMainLooper()
        return main
    }

    /**
     * Returns the chat id. The session stays signed in as the sender until the caller signs in as
     * someone else.
     */
    private fun sendAs(sender: String, peer: String, text: String): String {
        TestAccounts.signIn(sender)
        var chatId: String? = null
        ServerChatsApi.getOrCreateDirectChat(otherUserEmail = peer, onSuccess = { chatId = it.chatId }, onError = {})
        waitUntil { chatId != null }
        var sent = false
        ServerChatsApi.sendTextMessage(chatId = chatId!!, text = text, onSuccess = { sent = true }, onModerationFailure = {}, onError = {})
        waitUntil { sent }
        return chatId!!
    }

    @Test
    fun chatsTabListsTheChatWithLastMessageAndUnreadCountAndPinsAndArchivesIt() {
        val ann = TestAccounts.create("ann", "secret1")
        val bob = TestAccounts.create("bob", "secret1")
        // The second account writes to the first, which leaves one unread message on the first
        // account's side.
        val chatId = sendAs(bob, ann, "привет")
        TestAccounts.signIn(ann)
        val main = mainOnTab(R.id.nav_chats)
        val list = main.findViewById<RecyclerView>(R.id.chats_rv)
        waitUntil { list.childCount == 1 }
        ShadowLooper.idleMainLooper()
        val row = list.getChildAt(0)
        // The name shown is the part of the sender's email before the at sign.
        assertEquals(bob.substringBefore('@'), row.findViewById<TextView>(R.id.username_tv).text.toString())
        assertEquals("привет", row.findViewById<TextView>(R.id.last_message_tv).text.toString())
        // The unread count is 1 for the single message sent.
        assertEquals("1", row.findViewById<TextView>(R.id.message_count_tv).text.toString())

        // Long-pressing the row opens a popup; the item is picked by its title string, and the
        // popup's click listener is called with it directly.
        fun chooseFromRowMenu(title: Int) {
            list.getChildAt(0).performLongClick()
            val menu = ShadowPopupMenu.getLatestPopupMenu()
            val item = (0 until menu.menu.size()).map { menu.menu.getItem(it) }.first { it.title == app.getString(title) }
            shadowOf(menu).onMenuItemClickListener.onMenuItemClick(item)
            ShadowLooper.idleMainLooper()
        }
        chooseFromRowMenu(R.string.chat_action_pin)
        // The pin is recorded locally at once, but the server copy is updated in the background,
        // so the test polls the chat list until the single chat reports that it is pinned.
        assertTrue(ChatStateStore.isPinned(app, ann, chatId))
        var serverPinned = false
        waitUntil {
            ServerChatsApi.getChatsList(onSuccess = { chats -> serverPinned = chats.single().isPinned }, onError = {})
            // Each poll idles the looper for 200 ms, which lets the list callback run and moves
            // the clock forward for the next request.
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
            serverPinned
        }

        chooseFromRowMenu(R.string.chat_action_archive)
        // Archiving removes the only row, and the toggle below the list reports one archived chat.
        assertEquals(0, list.childCount)
        assertEquals(app.getString(R.string.show_archived, 1), main.findViewById<TextView>(R.id.archived_toggle_tv).text.toString())
    }

    @Test
    fun theChatListKeepsItsScrollPlaceWhenTheSearchRendersItAgain() {
        val ann = TestAccounts.create("ann", "secret1")
        // Twelve new accounts each send one message, so scrolling to the last chat leaves the
        // first row off screen, as the assertion below requires.
        repeat(12) { sendAs(TestAccounts.create("peer", "secret1"), ann, "привет") }
        TestAccounts.signIn(ann)
        val main = mainOnTab(R.id.nav_chats)
        val list = main.findViewById<RecyclerView>(R.id.chats_rv)
        waitUntil { list.adapter?.itemCount == 12 }
        list.scrollToPosition(11)
        ShadowLooper.idleMainLooper()
        val first = (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        assertTrue(first > 0)

        // The search text matches every peer, so the list is rendered again; the first visible
        // position must not jump back to the top.
        main.findViewById<EditText>(R.id.chats_search_et).setText("peer")
        ShadowLooper.idleMainLooper()
        assertEquals(first, (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())
    }

    @Test
    fun userSearchShowsItsHintsFindsAnotherAccountAndOpensTheDirectChat() {
        val ann = TestAccounts.create("ann", "secret1")
        val bob = TestAccounts.create("bobsearch", "secret1")
        TestAccounts.signIn(ann)
        val main = mainOnTab(R.id.nav_new_chat)
        val hint = main.findViewById<TextView>(R.id.searchHintTv)
        // Before any query is typed, the hint asks for one.
        assertEquals(app.getString(R.string.search_users_prompt), hint.text.toString())

        main.findViewById<EditText>(R.id.searchEt).setText("nobody-here")
        // Results arrive asynchronously, and a query that matches nobody changes the hint text.
        waitUntil { hint.text.toString() == app.getString(R.string.search_no_results) }

        main.findViewById<EditText>(R.id.searchEt).setText("bobsearch")
        val list = main.findViewById<RecyclerView>(R.id.usersRv)
        waitUntil { list.visibility == View.VISIBLE && list.childCount == 1 }
        // The row's quick message button opens ChatActivity with that account's email in the
        // chatEmail extra.
        list.getChildAt(0).findViewById<View>(R.id.quick_message_btn).performClick()
        waitUntil { shadowOf(main).peekNextStartedActivity() != null }
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, opened.component!!.className)
        assertEquals(bob, opened.getStringExtra("chatEmail"))
    }

    @Test
    fun profileTabSavesANewUsernameAndAbout() {
        val ann = TestAccounts.create("ann", "secret1")
        TestAccounts.signIn(ann)
        val main = mainOnTab(R.id.nav_profile)
        // The profile loads asynchronously, and the name first shows as the email's local part.
        waitUntil { main.findViewById<TextView>(R.id.usernameTv).text.toString() == ann.substringBefore('@') }

        // Clicking a field opens an edit dialog; after the save, the wait checks that the same
        // TextView shows the new value.
        fun edit(field: Int, value: String) {
            main.findViewById<View>(field).performClick()
            val dialog = ShadowDialog.getLatestDialog()
            dialog.findViewById<EditText>(R.id.profile_edit_input).setText(value)
            dialog.findViewById<View>(R.id.profile_edit_save_btn).performClick()
            waitUntil { main.findViewById<TextView>(field).text.toString() == value }
        }
        edit(R.id.usernameTv, "annette")
        edit(R.id.aboutTv, "люблю погоду")

        // The new name is also written to the local session, and the backend profile must return
        // both new values.
        assertEquals("annette", ServerSessionStore.getUsername(app))
        var about: String? = null
        ServerChatsApi.getUserProfile(email = ann, onSuccess = { about = "${it.username}|${it.about}" }, onError = {})
        waitUntil { about != null }
        assertEquals("annette|люблю погоду", about)
    }

    @Test
    fun profileTabUploadsANewAvatarAndSetsIt() {
        val ann = TestAccounts.create("ann", "secret1")
        TestAccounts.signIn(ann)
        com.example.vibechat.groups.GroupTestAccounts.testWorkManager()
        val main = mainOnTab(R.id.nav_profile)
        // The button starts an activity for a result. A 4x4 PNG written to the cache directory is
        // handed back as that result's data through receiveResult, as a picker would.
        main.findViewById<View>(R.id.changePhotoBtn).performClick()
        val picture = java.io.File(app.cacheDir, "me.png").apply {
            outputStream().use { android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
        }
        shadowOf(main).receiveResult(
            shadowOf(main).nextStartedActivityForResult.intent, android.app.Activity.RESULT_OK,
            Intent().setData(android.net.Uri.fromFile(picture))
        )
        com.example.vibechat.groups.GroupTestAccounts.runUploads()

        waitUntil { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == app.getString(R.string.photo_upload_complete) }
        var image: String? = null
        ServerChatsApi.getUserProfile(email = ann, onSuccess = { image = it.profileImage }, onError = {})
        waitUntil { image != null }
        // The saved image URL must point at the backend's media path; the message argument shows
        // the actual URL if the check fails.
        assertTrue(image!!, image!!.startsWith(TestBackend.server.baseUrl + "/media/"))
    }

    @Test
    fun anotherUsersProfileShowsTheirNameAndPresence() {
        val ann = TestAccounts.create("ann", "secret1")
        val bob = TestAccounts.create("bob", "secret1")
        TestAccounts.signIn(bob)
        var online = false
        // The second account marks itself online before the first account opens its profile.
        ServerChatsApi.updatePresence(isOnline = true, onSuccess = { online = true }, onError = {})
        waitUntil { online }

        TestAccounts.signIn(ann)
        val profile = Robolectric.buildActivity(
            UserProfileActivity::class.java,
            Intent(app, UserProfileActivity::class.java).putExtra("userEmail", bob).putExtra("username", "bob")
        ).setup().get()
        // Both the status and the name arrive asynchronously.
        waitUntil {
            profile.findViewById<TextView>(R.id.status_tv).text.isNotEmpty() &&
                profile.findViewById<TextView>(R.id.username_tv).text.toString() == bob.substringBefore('@')
        }
        assertEquals(app.getString(R.string.status_online), profile.findViewById<TextView>(R.id.status_tv).text.toString())

        // back pressed before the profile request returns: its answer finds the screen destroyed
        val left = synchronized(TestBackend.server.store) {
            // Holding the store's lock while the screen is built and torn down holds back any
            // backend code that takes the same lock, so the profile answer can only come after
            // destroy.
            Robolectric.buildActivity(UserProfileActivity::class.java, profile.intent).setup()
                .also { it.get().findViewById<View>(R.id.back_btn).performClick() }.pause().stop().destroy()
        }
        // Once the dispatcher of the app's HTTP client has no call running, idling delivers the
        // late answer to the destroyed screen, which must take it without a crash.
        waitUntil { ChatHttpClients.newClient().dispatcher.runningCallsCount() == 0 }
        ShadowLooper.idleMainLooper()
        assertTrue(left.get().isDestroyed)
    }
}
