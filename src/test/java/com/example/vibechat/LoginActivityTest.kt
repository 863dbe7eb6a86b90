/*
 * Tests LoginActivity against the test backend by typing into its email and password fields and
 * clicking the login button. A success is judged by the next started activity and by the email
 * that ServerSessionStore keeps. A failure is judged by the latest toast, the login state and the
 * views the screen reveals. The blocked-device test signs in as admin to block and later unban
 * this device's token and Android-id hash, clearing the session each time so that the login under
 * test starts logged out.
 */
package com.example.vibechat

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.example.vibechat.chats.ServerChatsApi
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    private fun login(email: String, password: String): LoginActivity {
        // Evaluated only for its side effect: it makes sure the test backend exists before the
        // activity sends any request.
        TestBackend.server
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.emailEt).setText(email)
        activity.findViewById<EditText>(R.id.passwordEt).setText(password)
        activity.findViewById<Button>(R.id.loginBtn).performClick()
        return activity
    }

    @Test
    fun rightPasswordSavesTheSessionAndOpensTheMainScreen() {
        val activity = login(AdminAccess.primaryAdminEmail(), TestBackend.ADMIN_PASSWORD)
        // Login finishes asynchronously; peek leaves the started intent in place for the assertion
        // that takes it.
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }

        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals(AdminAccess.primaryAdminEmail(), ServerSessionStore.getEmail(activity))
    }

    @Test
    fun wrongPasswordIsRefusedAndTheThirdFailureOffersRecovery() {
        val activity = login(AdminAccess.primaryAdminEmail(), "wrong-password")
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(activity.getString(R.string.login_invalid_credentials), ShadowToast.getTextOfLatestToast())
        assertEquals(false, ServerSessionStore.isLoggedIn(activity))

        // Two more failures make three in a row; each waits for its own toast after the previous
        // one is cleared.
        repeat(2) {
            ShadowToast.reset()
            activity.findViewById<Button>(R.id.loginBtn).performClick()
            waitUntil { ShadowToast.getTextOfLatestToast() != null }
        }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.forgotPasswordTv).visibility)
    }

    @Test
    fun blockedDeviceShowsTheDevicePanelUntilTheAdminUnblocksIt() {
        val email = TestAccounts.create("lostphone", "secret1")
        // The fingerprint is built from the same application the activity runs in, so its token
        // and hash describe the device the login will come from.
        val device = DeviceFingerprintPayload.create(RuntimeEnvironment.getApplication())
        val token = device.getString("deviceToken")
        val hash = device.getString("androidIdHash")
        TestAccounts.signInAsAdmin()
        TestAccounts.call<Unit> { ok, err -> ServerChatsApi.blockAdminDevice(token, hash, "lost phone", { ok(Unit) }, err) }
        // Drops the admin session, so the login under test starts logged out.
        ServerSessionStore.clear(RuntimeEnvironment.getApplication())

        val activity = login(email, "secret1")
        val hint = activity.findViewById<TextView>(R.id.blockedHintTv)
        // The hint fills in only after the server answers with the block reason.
        waitUntil { hint.text == activity.getString(R.string.blocked_reason_with_hint, "lost phone") }
        assertEquals(activity.getString(R.string.device_blocked_status_title), activity.findViewById<TextView>(R.id.blockedTitleTv).text)
        assertEquals(false, ServerSessionStore.isLoggedIn(activity))

        TestAccounts.signInAsAdmin()
        TestAccounts.call<Unit> { ok, err -> ServerChatsApi.unbanAdminDevice(token, hash, { ok(Unit) }, err) }
        // Drops the admin session again, then retries with the same fields still filled in.
        ServerSessionStore.clear(activity)
        activity.findViewById<Button>(R.id.loginBtn).performClick()
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals(email, ServerSessionStore.getEmail(activity))
    }

    @Test
    fun emptyFieldsAreRefusedBeforeAnyRequest() {
        // No wait is needed, because the empty-field check shows its toast before any request is
        // made.
        login("", "")
        assertEquals(org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.empty_fields_error), ShadowToast.getTextOfLatestToast())
    }
}
