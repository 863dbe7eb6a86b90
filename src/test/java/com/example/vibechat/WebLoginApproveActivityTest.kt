/*
 * Tests web-login approval on WebLoginApproveActivity end to end against TestBackend. Each test
 * plays the web client by POSTing an attempt and taking its QR text, then injects that text as the
 * scanner's result. It then drives the screen's buttons and dialogs, waiting on the looper for
 * each server answer. Outcomes are checked through toasts, view texts and, for the rejection
 * reason, the backend's own store. Before every test, @Before starts the per-JVM backend and saves
 * an admin session.
 */
package com.example.vibechat

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.zxing.client.android.Intents
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WebLoginApproveActivityTest {

    @Before
    fun loginAsAdmin() {
        // Reading the lazy property starts the backend on the configured port before any activity
        // sends a request.
        TestBackend.server
        ServerSessionStore.save(RuntimeEnvironment.getApplication(), AdminAccess.primaryAdminEmail(), "Support")
    }

    /** What the web client does to show its QR code (POST /api/web-auth/attempts); returns the QR text. */
    private fun webClientShowsQr(deviceLabel: String): String {
        // The ip sent here is what the first test later expects to see in the attempt's IP view.
        val body = JSONObject().put("deviceLabel", deviceLabel).put("ip", "198.51.100.7").put("city", "Riga")
        val request = Request.Builder()
            .url("https://app-server.example/api/web-auth/attempts")
            .post(body.toString().toRequestBody("application/json".toMediaType()))
            .build()
        // The `return` inside `use` still closes the response. `getString` throws if the reply has
        // no qrText, which fails the test.
        ChatHttpClients.newClient().newCall(request).execute().use {
            return JSONObject(it.body!!.string()).getString("qrText")
        }
    }

    /** Taps "scan" and hands [qrText] back as the scanner's result, as WebQrScannerActivity does on a device. */
    private fun scan(activity: WebLoginApproveActivity, qrText: String) {
        activity.findViewById<TextView>(R.id.qr_scan_btn).performClick()
        // Pops the intent the tap started for a result and checks that it targets the scanner.
        // receiveResult then delivers RESULT_OK with the text under the zxing scan-result extra
        // key.
        val scanner = shadowOf(activity).nextStartedActivityForResult
        assertEquals(WebQrScannerActivity::class.java.name, scanner.intent.component!!.className)
        shadowOf(activity).receiveResult(scanner.intent, Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, qrText))
    }

    /**
     * Each call builds a fresh activity through create, start and resume, so one test can hold
     * several independent instances.
     */
    private fun open() = Robolectric.buildActivity(WebLoginApproveActivity::class.java).setup().get()

    @Test
    fun scannedAttemptIsApprovedListedAndRevoked() {
        // The backend lives for the whole JVM, so a nanoTime suffix keeps this label distinct from
        // attempts and sessions left by other tests.
        val label = "Firefox ${System.nanoTime()}"
        val approve = open()
        scan(approve, webClientShowsQr(label))
        // The approve button is used as the sign that the scanned attempt has loaded; the device
        // and IP checks follow only after that.
        waitUntil { approve.findViewById<TextView>(R.id.approve_btn).isEnabled }
        assertTrue(approve.findViewById<TextView>(R.id.attempt_device_value_tv).text.contains(label))
        assertTrue(approve.findViewById<TextView>(R.id.attempt_ip_value_tv).text.contains("198.51.100.7"))

        approve.findViewById<TextView>(R.id.approve_btn).performClick()
        waitUntil { approve.isFinishing }
        assertEquals(approve.getString(R.string.web_auth_approved), ShadowToast.getTextOfLatestToast())

        // A second instance of the same screen lists the sessions, where the newly approved login
        // must appear under its label.
        val sessions = open()
        val sessionsTv = sessions.findViewById<TextView>(R.id.sessions_value_tv)
        waitUntil { sessionsTv.text.contains(label) }
        sessions.findViewById<TextView>(R.id.revoke_all_sessions_btn).performClick()
        // The confirmation dialog may only appear after a looper turn, hence the wait before
        // pressing its positive button.
        waitUntil { ShadowDialog.getLatestDialog() is AlertDialog }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { sessionsTv.text == sessions.getString(R.string.web_auth_sessions_empty) }
    }

    @Test
    fun rejectedAttemptKeepsTheReasonAndCannotBeScannedAgain() {
        val qr = webClientShowsQr("Chrome ${System.nanoTime()}")
        val activity = open()
        scan(activity, qr)
        waitUntil { activity.findViewById<TextView>(R.id.reject_btn).isEnabled }
        activity.findViewById<TextView>(R.id.reject_btn).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        waitUntil { activity.isFinishing }
        assertEquals(activity.getString(R.string.web_auth_rejected), ShadowToast.getTextOfLatestToast())
        // The attempt is found through the token embedded after "token=" in the QR text, read
        // while holding the store's monitor.
        val token = qr.substringAfter("token=")
        val attempt = synchronized(TestBackend.server.store) { TestBackend.server.store.webAttempts.values.first { it.token == token } }
        assertEquals(activity.getString(R.string.web_auth_reject_reason_not_me), attempt.reason)

        // A consumed attempt must be refused on a second scan with its own toast, not treated as
        // unknown.
        val again = open()
        scan(again, qr)
        waitUntil { ShadowToast.getTextOfLatestToast() == again.getString(R.string.web_auth_attempt_consumed) }
    }

    @Test
    fun unknownQrTextShowsNotFound() {
        val activity = open()
        // A text that is no attempt at all gives the not-found toast, and the status view keeps
        // its not-loaded text.
        scan(activity, "https://example.org/not-a-vibechat-qr")
        waitUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.web_auth_attempt_not_found) }
        assertEquals(activity.getString(R.string.web_auth_attempt_not_loaded), activity.findViewById<TextView>(R.id.attempt_status_value_tv).text)
    }
}
