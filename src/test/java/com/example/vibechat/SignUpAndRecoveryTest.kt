/*
 * Drives sign-up, account bans and password recovery through the real screens, with TestBackend as
 * the server and TestAccounts for admin steps and awaited API calls. The helpers type into fields,
 * click and wait. nextScreen takes the next activity start Robolectric recorded, and
 * toastAfterClick clears old toasts first so that only the click's toast is returned. Admin
 * actions switch the saved session to the primary admin. The ban and recovery tests clear the
 * session before logging in, so the login screen starts signed out.
 */
package com.example.vibechat

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.example.vibechat.chats.ServerChatsApi
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SignUpAndRecoveryTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * nextStartedActivity removes the intent it returns, so each call yields the next start in
     * order.
     */
    private fun Activity.nextScreen(): Intent {
        waitUntil { shadowOf(this).peekNextStartedActivity() != null }
        return shadowOf(this).nextStartedActivity
    }

    /**
     * Resetting first keeps an earlier toast from ending the wait early.
     */
    private fun Activity.toastAfterClick(id: Int): String {
        ShadowToast.reset()
        click(id)
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast().toString()
    }

    private fun login(email: String, password: String): LoginActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.type(R.id.emailEt, email)
        login.type(R.id.passwordEt, password)
        login.click(R.id.loginBtn)
        return login
    }

    /**
     * Counts the backend's recorded pushes of the given type whose extras name the requester;
     * getString and getJSONObject throw if a push lacks those fields.
     */
    private fun pushesTo(type: String, requester: String) =
        TestBackend.server.pushes.count { it.getString("type") == type && it.getJSONObject("extras").optString("requestEmail") == requester }

    @Test
    fun signUpThenTheApprovedCodeOpensTheMainScreen() {
        TestBackend.server
        val email = TestAccounts.freshEmail("newbie")
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.click(R.id.goToRegisterActivityTv)
        // The register screen is built from the intent that the login screen's link started.
        val register = Robolectric.buildActivity(RegisterActivity::class.java, login.nextScreen()).setup().get()
        register.type(R.id.emailEt, email)
        register.type(R.id.usernameEt, email.substringBefore('@'))
        register.type(R.id.passwordEt, "secret1")
        register.click(R.id.registerBtn)
        val confirmIntent = register.nextScreen()
        assertEquals(ConfirmCodeActivity::class.java.name, confirmIntent.component!!.className)
        // Exactly one admin-request push for the new address must arrive before any code is tried.
        waitUntil { pushesTo("admin_request", email) == 1 }

        val confirm = Robolectric.buildActivity(ConfirmCodeActivity::class.java, confirmIntent).setup().get()
        confirm.type(R.id.code_et, "123456")
        // Before approval, any code is refused with the not-approved message.
        assertEquals(confirm.getString(R.string.code_not_approved), confirm.toastAfterClick(R.id.confirm_btn))
        val code = TestAccounts.approveRegistration(email)
        // Types a code certain to differ from the approved one: 654321 if the approved code
        // happens to be 123456, otherwise 123456.
        confirm.type(R.id.code_et, if (code == "123456") "654321" else "123456")
        assertEquals(confirm.getString(R.string.code_invalid), confirm.toastAfterClick(R.id.confirm_btn))
        confirm.type(R.id.code_et, code)
        confirm.click(R.id.confirm_btn)

        assertEquals(MainActivity::class.java.name, confirm.nextScreen().component!!.className)
        // A confirmed sign-up leaves both the server session and the Firebase user on the new
        // address, and registers the device's push token.
        assertEquals(email, ServerSessionStore.getEmail(app))
        assertEquals(email, FirebaseAuth.getInstance().currentUser?.email)
        val store = TestBackend.server.store
        waitUntil { synchronized(store) { store.devices.any { it.currentEmail == email && it.fcmToken.isNotBlank() } } }
    }

    @Test
    fun anAccountBannedForAWordSeesTheBlockedPanelAtLogin() {
        val email = TestAccounts.create("spammer", "secret1")
        // The nanoTime suffix keeps the word distinct from words added earlier in the same JVM.
        val word = "scamword${System.nanoTime() % 100000}"
        TestAccounts.signInAsAdmin()
        TestAccounts.call<Unit> { ok, err -> ServerChatsApi.addAdminBannedWord(word, "ban", "спам", { ok(Unit) }, err) }
        TestAccounts.signIn(email)
        val chat = TestAccounts.call { ok, err -> ServerChatsApi.getOrCreateDirectChat(AdminAccess.primaryAdminEmail(), ok, err) }
        // The send must be refused by moderation. Success is routed to err so that it fails the
        // call, and the failure must carry the action and reason the word was added with.
        val refused = TestAccounts.call<ServerChatsApi.ModerationFailure> { ok, err ->
            ServerChatsApi.sendTextMessage(chat.chatId, "buy $word now", onSuccess = { err("sent") }, onModerationFailure = ok, onError = err)
        }
        assertEquals(ServerChatsApi.ModerationFailure("ban", "спам"), refused)
        TestAccounts.signInAsAdmin()
        // The admin's moderation events for the account must list exactly this word.
        val events = TestAccounts.call { ok, err -> ServerChatsApi.getAdminModerationEvents(email, 10, ok, err) }
        assertEquals(listOf(word), events.map { it.triggerWord })
        ServerSessionStore.clear(app)

        val login = login(email, "secret1")
        // For the banned account, login shows the blocked panel and the contact button, saves no
        // session and stores the blocked address.
        waitUntil { login.findViewById<View>(R.id.blockedStatusPanel).visibility == View.VISIBLE }
        assertEquals(login.getString(R.string.account_blocked_status_title), login.findViewById<TextView>(R.id.blockedTitleTv).text.toString())
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.contactAdminBtn).visibility)
        assertFalse(ServerSessionStore.isLoggedIn(app))
        assertEquals(email, BlockedAccessStore.read(app)?.email)
    }

    @Test
    fun recoveryRequestApprovalResetThenLoginWithTheNewPassword() {
        val email = TestAccounts.create("forgetful", "oldpass1")
        val reset = Robolectric.buildActivity(PasswordResetActivity::class.java).setup().get()
        reset.type(R.id.emailEt, email)
        reset.click(R.id.requestRecoveryBtn)
        // The request shows a pending status and hides the reset form until an admin decides.
        waitUntil { reset.findViewById<View>(R.id.statusCard).visibility == View.VISIBLE }
        assertEquals(reset.getString(R.string.password_recovery_status_pending), reset.findViewById<TextView>(R.id.statusValueTv).text.toString())
        assertEquals(View.GONE, reset.findViewById<View>(R.id.resetFormCard).visibility)
        waitUntil { pushesTo("admin_password_recovery", email) == 1 }
        // Completing the reset must fail while the request is still pending.
        TestAccounts.failure { ok, err -> ServerChatsApi.completePasswordRecovery(email, "newpass1", { ok(Unit) }, err) }

        TestAccounts.signInAsAdmin()
        val requests = TestAccounts.call { ok, err -> ServerChatsApi.getAdminPasswordRecoveryRequests(ok, err) }
        // Approves, as the admin, the request that matches the address.
        TestAccounts.call<Unit> { ok, err ->
            ServerChatsApi.decideAdminPasswordRecoveryRequest(requests.first { it.email == email }.id, true, "", { ok(Unit) }, err)
        }
        ServerSessionStore.clear(app)

        // Checking the status after approval reveals the reset form.
        reset.click(R.id.checkStatusBtn)
        waitUntil { reset.findViewById<View>(R.id.resetFormCard).visibility == View.VISIBLE }
        reset.type(R.id.newPasswordEt, "newpass1")
        reset.type(R.id.repeatPasswordEt, "newpass1")
        reset.click(R.id.completeResetBtn)
        assertEquals(LoginActivity::class.java.name, reset.nextScreen().component!!.className)

        // The new password logs in and opens the main screen with a saved session.
        val login = login(email, "newpass1")
        assertEquals(MainActivity::class.java.name, login.nextScreen().component!!.className)
        assertTrue(ServerSessionStore.isLoggedIn(app))
    }
}
