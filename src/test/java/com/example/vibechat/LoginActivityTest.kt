package com.example.vibechat

import android.view.View
import android.widget.Button
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    private fun login(email: String, password: String): LoginActivity {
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

        repeat(2) {
            ShadowToast.reset()
            activity.findViewById<Button>(R.id.loginBtn).performClick()
            waitUntil { ShadowToast.getTextOfLatestToast() != null }
        }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.forgotPasswordTv).visibility)
    }

    @Test
    fun emptyFieldsAreRefusedBeforeAnyRequest() {
        login("", "")
        assertEquals(org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.empty_fields_error), ShadowToast.getTextOfLatestToast())
    }
}
