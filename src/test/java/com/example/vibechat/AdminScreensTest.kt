/*
 * Robolectric tests that drive the admin screens end to end against the shared TestBackend server.
 * Most tests sign in as the primary admin through asAdmin and seed state, either by calling
 * ServerChatsApi through the blocking call helper or by writing straight into the backend store.
 * They then open a screen, wait for its asynchronous rows, click through its dialogs and check the
 * views, toasts or store. Rows are found by searching each container child's text recursively, and
 * names carry a nanoTime suffix so tests sharing the backend do not collide.
 */
package com.example.vibechat

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.example.vibechat.chats.ServerChatsApi
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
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
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubs.backend.Account

@RunWith(RobolectricTestRunner::class)
class AdminScreensTest {

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Re-read on each access. Every direct read or write of the store in these tests holds its
     * monitor.
     */
    private val store get() = TestBackend.server.store

    private fun asAdmin() {
        // TestBackend.server is touched before the session is saved so the backend is obtained
        // first. The primary admin email saved here is what the admin screens accept; the
        // non-admin test checks the opposite case.
        TestBackend.server
        ServerSessionStore.save(app, AdminAccess.primaryAdminEmail(), "Support")
    }

    /**
     * Appends System.nanoTime, e.g. "newbie" becomes "newbie123456789", so repeated runs against
     * one backend get distinct names and emails.
     */
    private fun unique(tag: String) = tag + System.nanoTime()

    /** An existing account on the stand-in (the sign-up itself belongs to the registration issue). */
    private fun account(username: String): String {
        // Writes the account into the store directly, under its lock, with password secret1,
        // bypassing sign-up. An existing entry for the same email is replaced.
        val email = "$username@vibe.example"
        synchronized(store) {
            store.accounts[email] = Account(email, username, store.now()).also { store.setPassword(it, "secret1") }
        }
        return email
    }

    /** Runs one of the app's asynchronous API calls to its end. */
    private fun <T> call(block: ((T) -> Unit, (String) -> Unit) -> Unit): T {
        val result = LinkedBlockingQueue<Result<T>>()
        // Success stores the value. Failure stores an AssertionError carrying the error text, so
        // getOrThrow rethrows it and the test fails with the server's message.
        block({ result.put(Result.success(it)) }, { result.put(Result.failure(AssertionError(it))) })
        // poll waits up to 10 seconds. If neither callback fires, it returns null and the !!
        // throws instead of hanging.
        return result.poll(10, TimeUnit.SECONDS)!!.getOrThrow()
    }

    /**
     * setup() drives the activity through its start-up lifecycle to resumed and visible.
     */
    private fun <A : Activity> open(screen: Class<A>, intent: Intent? = null): A =
        Robolectric.buildActivity(screen, intent).setup().get()

    /**
     * Depth-first search using contains, so a partial match counts, and buttons and edit fields
     * match too because they are TextView subclasses.
     */
    private fun hasText(view: View, text: String): Boolean = when (view) {
        is TextView -> view.text.contains(text)
        is ViewGroup -> (0 until view.childCount).any { hasText(view.getChildAt(it), text) }
        else -> false
    }

    /**
     * Collects fields in child order, which the moderation test relies on when it fills fields[0]
     * and fields[1].
     */
    private fun editTexts(view: View): List<EditText> = when (view) {
        is EditText -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { editTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun row(activity: Activity, containerId: Int, text: String): View? {
        val container = activity.findViewById<ViewGroup>(containerId)
        // Only the container's direct children count as rows. The whole row is returned so callers
        // can find its buttons.
        return (0 until container.childCount).map { container.getChildAt(it) }.firstOrNull { hasText(it, text) }
    }

    private fun awaitRow(activity: Activity, containerId: Int, text: String): View {
        waitUntil { row(activity, containerId, text) != null }
        return row(activity, containerId, text)!!
    }

    private fun dialogView(id: Int): View = ShadowDialog.getLatestDialog().findViewById(id)

    /** A user writes to the admin from the "contact admin" chat. */
    private fun userWritesToAdmin(email: String, text: String): AdminChatActivity {
        // Clearing the session makes the message go out as a signed-out user identified only by
        // extra_email. Resetting toasts lets later toast checks see only this send.
        ServerSessionStore.clear(app)
        ShadowToast.reset()
        val chat = open(AdminChatActivity::class.java, Intent().putExtra("extra_email", email).putExtra("extra_topic", "general"))
        chat.findViewById<EditText>(R.id.message_et).setText(text)
        chat.findViewById<View>(R.id.send_btn).performClick()
        return chat
    }

    @Test
    fun panelButtonsOpenEveryAdminScreen() {
        asAdmin()
        val panel = open(AdminPanelActivity::class.java)
        mapOf(
            R.id.admin_requests_btn to AdminRequestsActivity::class.java,
            R.id.admin_support_btn to AdminSupportInboxActivity::class.java,
            R.id.admin_logs_btn to AdminLogsActivity::class.java,
            R.id.admin_history_btn to AdminActionHistoryActivity::class.java,
            R.id.admin_devices_btn to AdminDevicesActivity::class.java,
            R.id.admin_moderation_btn to AdminModerationActivity::class.java,
            R.id.admin_users_btn to AdminUsersActivity::class.java,
            R.id.admin_password_recovery_btn to AdminPasswordRecoveryRequestsActivity::class.java,
            R.id.admin_server_status_btn to AdminServerStatusActivity::class.java
        ).forEach { (button, screen) ->
            panel.findViewById<View>(button).performClick()
            assertEquals(screen.name, shadowOf(panel).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun approvedRegistrationIsConfirmedWithTheGivenCode() {
        asAdmin()
        val username = unique("newbie")
        val email = "$username@vibe.example"
        call<Unit> { ok, err -> ServerChatsApi.requestRegistration(email, username, "secret1", { ok(Unit) }, err) }

        val requests = open(AdminRequestsActivity::class.java)
        // Approving opens a dialog. Submitting it leads to a code appearing in the code chip,
        // which the test waits for before reading it.
        awaitRow(requests, R.id.requests_container, email).findViewById<View>(R.id.request_approve_btn).performClick()
        dialogView(R.id.dialog_submit_btn).performClick()
        waitUntil { (ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialog_code_chip_tv)?.text ?: "").isNotBlank() }
        val code = (dialogView(R.id.dialog_code_chip_tv) as TextView).text.toString()

        val confirm = open(
            ConfirmCodeActivity::class.java,
            Intent().putExtra(ConfirmCodeActivity.EXTRA_EMAIL, email)
                .putExtra(ConfirmCodeActivity.EXTRA_PASSWORD, "secret1")
                .putExtra(ConfirmCodeActivity.EXTRA_USERNAME, username)
        )
        confirm.findViewById<EditText>(R.id.code_et).setText(code)
        // A correct code moves the user on to MainActivity and saves their email as the signed-in
        // session.
        confirm.findViewById<View>(R.id.confirm_btn).performClick()
        waitUntil { shadowOf(confirm).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(confirm).nextStartedActivity.component!!.className)
        assertEquals(email, ServerSessionStore.getEmail(confirm))
    }

    @Test
    fun supportMessageIsUnreadUntilTheAdminOpensIt() {
        TestBackend.server
        val user = unique("asker") + "@vibe.example"
        val chat = userWritesToAdmin(user, "Здравствуйте, как сменить тему?")
        // An emptied input field is taken to mean the send has completed. The backend must then
        // have queued an admin_support push naming this user.
        waitUntil { chat.findViewById<EditText>(R.id.message_et).text.isEmpty() }
        assertTrue(TestBackend.server.pushes.any { it.optString("type") == "admin_support" && it.getJSONObject("extras").optString("userEmail") == user })

        asAdmin()
        val inbox = open(AdminSupportInboxActivity::class.java)
        val unread = awaitRow(inbox, R.id.inbox_container, user).findViewById<TextView>(R.id.inbox_unread_tv)
        assertEquals(View.VISIBLE, unread.visibility)
        // One message from the user shows a visible unread count of 1.
        assertEquals("1", unread.text)

        row(inbox, R.id.inbox_container, user)!!.findViewById<View>(R.id.inbox_open_btn).performClick()
        assertEquals(AdminChatActivity::class.java.name, shadowOf(inbox).nextStartedActivity.component!!.className)
        // Checked without waiting: opening the chat hides the badge on the row at once.
        assertEquals(View.GONE, row(inbox, R.id.inbox_container, user)!!.findViewById<View>(R.id.inbox_unread_tv).visibility)

        // Waits for the backend to record the admin's read time, then reopens the inbox. This
        // shows the badge stays hidden when built from server data, not only after the earlier
        // local change.
        waitUntil { synchronized(store) { store.support[user]!!.adminReadAt > 0L } }
        val reopened = open(AdminSupportInboxActivity::class.java)
        assertEquals(View.GONE, awaitRow(reopened, R.id.inbox_container, user).findViewById<View>(R.id.inbox_unread_tv).visibility)
    }

    @Test
    fun logReportIsArchived() {
        asAdmin()
        val user = unique("crashy") + "@vibe.example"
        call<Unit> { ok, err -> ServerChatsApi.submitClientLogReport(user, "1.0", "Pixel", "Android 15", "E/Boom: it broke", { ok(Unit) }, err) }

        val logs = open(AdminLogsActivity::class.java)
        awaitRow(logs, R.id.server_reports_container, user).findViewById<View>(R.id.report_archive_btn).performClick()
        // Archiving is confirmed by a toast, then the row text changes to archived. The new filter
        // then hides the report and the archived filter shows it.
        waitUntil { ShadowToast.getTextOfLatestToast() == logs.getString(R.string.admin_logs_archived) }
        waitUntil { row(logs, R.id.server_reports_container, user)?.let { hasText(it, "archived") } == true }
        logs.findViewById<View>(R.id.filter_new_tv).performClick()
        assertNull(row(logs, R.id.server_reports_container, user))
        logs.findViewById<View>(R.id.filter_archived_tv).performClick()
        assertTrue(row(logs, R.id.server_reports_container, user) != null)
    }

    @Test
    fun historyListsAnApprovalUnderItsActionType() {
        asAdmin()
        val user = account(unique("forgetful"))
        // Seeds an approved password-recovery request: the user makes a request, the test looks up
        // its id in the admin list by email, then approves it with the note ok.
        call<Unit> { ok, err -> ServerChatsApi.requestPasswordRecovery(user, { ok(Unit) }, err) }
        val request = call<List<ServerChatsApi.AdminPasswordRecoveryRequestItem>> { ok, err ->
            ServerChatsApi.getAdminPasswordRecoveryRequests(ok, err)
        }.first { it.email == user }
        call<Unit> { ok, err -> ServerChatsApi.decideAdminPasswordRecoveryRequest(request.id, true, "ok", { ok(Unit) }, err) }

        // Only create() runs and refresh is clicked at once, so two loads of the history are in
        // flight together.
        val history = Robolectric.buildActivity(AdminActionHistoryActivity::class.java).create().get()
        history.findViewById<View>(R.id.refresh_btn).performClick() // before the first load's answer is handled
        awaitRow(history, R.id.history_container, user)
        // The pause and main-looper idle let any second response land before counting. Exactly one
        // row for the user shows that overlapping loads do not duplicate entries.
        Thread.sleep(500)
        ShadowLooper.idleMainLooper()
        val container = history.findViewById<ViewGroup>(R.id.history_container)
        assertEquals(1, (0 until container.childCount).count { hasText(container.getChildAt(it), user) })
        history.findViewById<View>(R.id.filter_password_tv).performClick()
        awaitRow(history, R.id.history_container, user)
        // Under the devices filter, the test waits for the loading text to be replaced before
        // checking that the row is absent, so an empty list mid-load cannot pass.
        history.findViewById<View>(R.id.filter_devices_tv).performClick()
        val state = history.findViewById<TextView>(R.id.state_tv)
        waitUntil { state.text != history.getString(R.string.admin_action_history_loading_state) }
        assertNull(row(history, R.id.history_container, user))
    }

    @Test
    fun blockedDeviceIsReportedBlockedUntilUnbanned() {
        asAdmin()
        // Registering a push token gives this device a record on the backend. The device token
        // shown on screen must match the one from the fingerprint payload.
        call<Unit> { ok, err -> ServerDeviceApi.registerPushToken(unique("fcm-"), { ok(Unit) }, err) }
        val token = DeviceFingerprintPayload.create(app).getString("deviceToken")

        val devices = open(AdminDevicesActivity::class.java)
        val state = devices.findViewById<TextView>(R.id.block_state_tv)
        waitUntil { state.text == devices.getString(R.string.admin_devices_self_allowed) }
        assertEquals(token, devices.findViewById<TextView>(R.id.device_token_value_tv).text)
        devices.findViewById<EditText>(R.id.server_search_et).setText(token)
        devices.findViewById<View>(R.id.server_search_btn).performClick()
        // The search by token finds the row listed under the admin's email, since the session is
        // the admin's.
        awaitRow(devices, R.id.server_devices_container, AdminAccess.primaryAdminEmail())
            .findViewById<View>(R.id.device_toggle_btn).performClick()
        (dialogView(R.id.dialog_input_et) as EditText).setText("stolen phone")
        // Blocking asks for a reason. After submit, the own-device state turns blocked and the
        // hint shows that reason.
        dialogView(R.id.dialog_submit_btn).performClick()
        waitUntil { state.text == devices.getString(R.string.admin_devices_self_blocked) }
        assertEquals("stolen phone", devices.findViewById<TextView>(R.id.block_hint_tv).text)

        // The row now carries the blocked status label. Toggling it again restores the allowed
        // state with no dialog submitted.
        awaitRow(devices, R.id.server_devices_container, devices.getString(R.string.admin_devices_status_blocked))
            .findViewById<View>(R.id.device_toggle_btn).performClick()
        waitUntil { state.text == devices.getString(R.string.admin_devices_self_allowed) }
    }

    @Test
    fun bannedWordRefusesAMessageAndIsListedAsAnEvent() {
        asAdmin()
        val word = unique("spamword")
        val moderation = open(AdminModerationActivity::class.java)
        moderation.findViewById<View>(R.id.add_warn_word_btn).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val fields = editTexts(dialog.window!!.decorView)
        // The dialog's first field takes the word and the second takes the text no spam, in layout
        // order.
        fields[0].setText(word)
        fields[1].setText("no spam")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        awaitRow(moderation, R.id.words_container, word)

        val user = unique("spammer") + "@vibe.example"
        val chat = userWritesToAdmin(user, "buy $word now")
        // A toast appears and the input is cleared, yet the store holds no support thread for the
        // user, so the message was refused rather than stored.
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertTrue(chat.findViewById<EditText>(R.id.message_et).text.isEmpty())
        assertNull(synchronized(store) { store.support[user] })

        // Signs back in as admin, since userWritesToAdmin cleared the session, before searching
        // moderation events for the word.
        asAdmin()
        moderation.findViewById<EditText>(R.id.events_search_et).setText(word)
        moderation.findViewById<View>(R.id.events_search_btn).performClick()
        // The refused text appears in the event row for the user.
        assertTrue(hasText(awaitRow(moderation, R.id.events_container, user), "buy $word now"))
    }

    @Test
    fun foundUserIsDeleted() {
        asAdmin()
        val username = unique("leaver")
        val email = account(username)
        val users = open(AdminUsersActivity::class.java)
        // Searches by username but finds the row by email. After deletion is confirmed, the screen
        // reports zero found and the account is gone from the store.
        users.findViewById<EditText>(R.id.search_et).setText(username)
        users.findViewById<View>(R.id.search_btn).performClick()
        awaitRow(users, R.id.users_container, email).findViewById<View>(R.id.user_delete_btn).performClick()
        dialogView(R.id.clear_chat_dialog_confirm).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == users.getString(R.string.admin_delete_account_success) }
        waitUntil { users.findViewById<TextView>(R.id.state_tv).text == users.getString(R.string.admin_found_count, 0) }
        assertNull(synchronized(store) { store.accounts[email] })
    }

    @Test
    fun passwordRecoveryRequestIsApproved() {
        asAdmin()
        val user = account(unique("locked"))
        call<Unit> { ok, err -> ServerChatsApi.requestPasswordRecovery(user, { ok(Unit) }, err) }

        val recovery = open(AdminPasswordRecoveryRequestsActivity::class.java)
        awaitRow(recovery, R.id.requests_container, user).findViewById<View>(R.id.request_approve_btn).performClick()
        (dialogView(R.id.dialog_input_et) as EditText).setText("Задайте новый пароль")
        // Approval is confirmed in three ways: by a toast, by the row showing approved, and by the
        // recovery status allowing a reset.
        dialogView(R.id.dialog_submit_btn).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == recovery.getString(R.string.admin_recovery_approved) }
        waitUntil { row(recovery, R.id.requests_container, user)?.let { hasText(it, "approved") } == true }
        val status = call<ServerChatsApi.PasswordRecoveryStatus> { ok, err -> ServerChatsApi.getPasswordRecoveryStatus(user, ok, err) }
        assertTrue(status.canReset)
    }

    @Test
    fun serverStatusShowsThePendingCounts() {
        asAdmin()
        val username = unique("waiting")
        call<Unit> { ok, err -> ServerChatsApi.requestRegistration("$username@vibe.example", username, "secret1", { ok(Unit) }, err) }
        // Counts all pending registrations in the shared store, including those left by other
        // tests, which is the total the screen should show.
        val pending = synchronized(store) { store.registrations.count { it.status == "pending" } }

        val status = open(AdminServerStatusActivity::class.java)
        val pendingTv = status.findViewById<TextView>(R.id.pending_value_tv)
        waitUntil { pendingTv.text.isNotEmpty() }
        assertEquals(pending.toString(), pendingTv.text)
        // The progress bar's value equals the pending count itself.
        assertEquals(pending, status.findViewById<ProgressBar>(R.id.pending_bar).progress)
        assertEquals(status.getString(R.string.admin_status_ok), status.findViewById<TextView>(R.id.api_value_tv).text)
    }

    @Test
    fun nonAdminIsSentAwayFromEveryAdminScreen() {
        TestBackend.server
        // Signs in as a non-admin user. Each admin screen must be finishing right after onCreate,
        // and the screen's simple name labels a failing assertion.
        ServerSessionStore.save(app, "someone@vibe.example", "someone")
        listOf(
            AdminPanelActivity::class.java, AdminRequestsActivity::class.java, AdminSupportInboxActivity::class.java,
            AdminLogsActivity::class.java, AdminActionHistoryActivity::class.java, AdminDevicesActivity::class.java,
            AdminDeviceAttemptsActivity::class.java, AdminModerationActivity::class.java, AdminUsersActivity::class.java,
            AdminPasswordRecoveryRequestsActivity::class.java, AdminServerStatusActivity::class.java
        ).forEach { screen ->
            assertTrue(screen.simpleName, Robolectric.buildActivity(screen).create().get().isFinishing)
        }
    }
}
