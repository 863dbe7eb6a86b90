/*
 * Checks that the settings screen keeps its choices in shared preferences and that other screens
 * act on them. One test toggles sound, turns on the quiet-hours preset, and picks a composer size
 * and a highlight colour through their dialogs. It then reopens the screen to read the choices
 * back and opens a server chat to see the taller composer and the colour on a selected message.
 * The other test uploads logs as a user, then, as the primary admin, waits for that user's report
 * in the admin log list.
 */
package com.example.vibechat

import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {

    private fun open(): SettingsActivity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    /**
     * Depth-first search, checking children in order, for the first GridLayout under view; returns
     * null when there is none. It finds the swatch grid inside the colour dialog.
     */
    private fun firstGrid(view: View): GridLayout? = when (view) {
        is GridLayout -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { firstGrid(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun choicesSurviveReopeningTheScreen() {
        val settings = open()
        // One click turns sound off, as the reopened screen asserts.
        settings.findViewById<View>(R.id.sound_switch).performClick()
        settings.findViewById<View>(R.id.global_quiet_preset_btn).performClick()

        settings.findViewById<View>(R.id.composer_size_row).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)

        settings.findViewById<View>(R.id.selection_highlight_row).performClick()
        val swatches = firstGrid(ShadowDialog.getLatestDialog().window!!.decorView)!!
        swatches.getChildAt(2).performClick() // the third bright colour, #FFEA00

        // A second activity built from scratch, so what it shows can only come from stored
        // preferences.
        val reopened = open()
        assertFalse(reopened.findViewById<SwitchCompat>(R.id.sound_switch).isChecked)
        assertTrue(reopened.findViewById<SwitchCompat>(R.id.global_quiet_switch).isChecked)
        assertEquals(reopened.getString(R.string.composer_size_medium), reopened.findViewById<TextView>(R.id.composer_size_value_tv).text)
        assertEquals(
            reopened.getString(R.string.selection_highlight_custom_label),
            reopened.findViewById<TextView>(R.id.selection_highlight_value_tv).text
        )
        // Mode 0 is MODE_PRIVATE; the stored values are checked directly, not only their labels.
        val prefs = reopened.getSharedPreferences(SettingsActivity.PREFS, 0)
        assertEquals("#FFEA00", prefs.getString(SettingsActivity.KEY_SELECTION_HIGHLIGHT_COLOR, null))
        assertEquals(SettingsActivity.COMPOSER_SIZE_MEDIUM, prefs.getString(SettingsActivity.KEY_COMPOSER_SIZE, null))

        // the chat screen applies both: a taller composer, and the chosen colour on a selected message
        deviceOnline()
        val ann = TestAccounts.create("ann", "secret1")
        val bob = TestAccounts.create("bob", "secret1")
        TestAccounts.signIn(ann)
        val chatId = TestAccounts.call<com.example.vibechat.chats.ServerChatsApi.DirectChatResult> { ok, err ->
            com.example.vibechat.chats.ServerChatsApi.getOrCreateDirectChat(bob, ok, err)
        }.chatId
        TestAccounts.call<Unit> { ok, err -> com.example.vibechat.chats.ServerChatsApi.sendTextMessage(chatId = chatId, text = "hi", onSuccess = { ok(Unit) }, onModerationFailure = {}, onError = err) }
        val chat = Robolectric.buildActivity(
            ChatActivity::class.java,
            android.content.Intent(reopened, ChatActivity::class.java)
                .putExtra(ChatIntentConstants.EXTRA_CHAT_ID, chatId)
                .putExtra(ChatIntentConstants.EXTRA_CHAT_EMAIL, bob)
                .putExtra(ChatIntentConstants.EXTRA_SERVER_DIRECT_CHAT, true)
        ).setup().get()
        // Six lines is what the test expects for the medium composer size.
        assertEquals(6, chat.findViewById<android.widget.EditText>(R.id.message_et).maxLines)
        val list = chat.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.messages_rv)
        waitUntil { list.childCount > 0 }
        // Idling the main looper after starting selection, and again after the click, lets the
        // rows rebind before the background is read.
        chat.messagesAdapter!!.startSelection()
        org.robolectric.shadows.ShadowLooper.idleMainLooper()
        list.getChildAt(list.childCount - 1).performClick()
        org.robolectric.shadows.ShadowLooper.idleMainLooper()
        val row = list.getChildAt(list.childCount - 1)
        // The selected row's background must be a ColorDrawable in the stored colour.
        assertEquals(android.graphics.Color.parseColor("#FFEA00"), (row.background as android.graphics.drawable.ColorDrawable).color)
    }

    @Test
    fun sentLogsAppearInTheAdminsLogList() {
        TestBackend.server
        val app = RuntimeEnvironment.getApplication()
        // nanoTime keeps the address unique, so a report from another test cannot satisfy the wait
        // below.
        val user = "logs-${System.nanoTime()}@vibe.example"
        ServerSessionStore.save(app, user, "logs")
        val settings = open()
        settings.findViewById<View>(R.id.send_logs_btn).performClick()
        // The upload must have finished before the session switches to the admin.
        waitUntil { ShadowToast.getTextOfLatestToast() == settings.getString(R.string.settings_send_logs_uploaded) }

        ServerSessionStore.save(app, AdminAccess.primaryAdminEmail(), "Support")
        val logs = Robolectric.buildActivity(AdminLogsActivity::class.java).setup().get()
        val reports = logs.findViewById<ViewGroup>(R.id.server_reports_container)
        // Waits until a report row in the container shows the uploading user's email.
        waitUntil { (0 until reports.childCount).any { reports.getChildAt(it).findViewById<TextView>(R.id.report_email_tv).text == user } }
    }
}
