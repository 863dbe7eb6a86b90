/*
 * Runs the phone side of a browser login, plus management of the account's web sessions. A QR scan
 * fills scannedToken, loadAttempt turns it into scannedAttempt, and approve or reject then sends
 * both the attempt's id and that same token, so a scan and a successful load must come before
 * either action. The attempt card and the buttons' enabled states are recomputed by
 * updateAttemptCard and setBusy from those two fields. Server results arrive through callbacks,
 * and each callback that touches views wraps that work in runOnUiThread. The session list is
 * reloaded whenever setBusy(false) runs and after every revoke or history clear.
 */
package com.example.vibechat

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.example.vibechat.databinding.ActivityWebLoginApproveBinding
import com.google.zxing.client.android.Intents
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions
import java.util.concurrent.atomic.AtomicInteger

/**
 * App-side QR approval flow:
 * 1) Scan browser QR on screen
 * 2) Load attempt + request details
 * 3) Approve for that specific browser attempt
 */
class WebLoginApproveActivity : AppCompatActivity() {

    /**
     * Set in onCreate. Every other member reads it, so none of them may run before onCreate.
     */
    private lateinit var binding: ActivityWebLoginApproveBinding
    /**
     * Null until loadAttempt succeeds. It is reset to null when a load fails or when a bulk revoke
     * finishes on a success callback. Approve, reject and setBusy all check it.
     */
    private var scannedAttempt: ServerWebAuthApi.AttemptScanItem? = null
    /**
     * Holds the extracted QR value. Approve and reject send it as attemptToken. An empty value
     * means nothing has been scanned yet.
     */
    private var scannedToken: String = ""

    /**
     * Registered as a field initializer because AndroidX requires result launchers to be
     * registered before the activity is started. A cancelled scan gives null contents, which
     * becomes blank, so the earlier token and attempt are kept.
     */
    private val qrScanLauncher = registerForActivityResult(ScanContract()) { result ->
        val contents = result.contents?.trim().orEmpty()
        if (contents.isBlank()) return@registerForActivityResult

        // QR can be raw token/attemptToken, or a deep link like:
        // vibechat://web-login?token=<attemptToken>
        scannedToken = extractAttemptValue(contents)
        // Loads a fresh attempt on every successful scan. A failed load clears the old attempt, so
        // a later approve cannot pair a new token with a stale attempt.
        loadAttempt()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWebLoginApproveBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Each button only starts a flow. Enabling and disabling is handled by updateAttemptCard,
        // setBusy and loadSessions.
        binding.backBtn.setOnClickListener { finish() }
        binding.qrScanBtn.setOnClickListener { startQrScan() }
        binding.approveBtn.setOnClickListener { approveAttempt() }
        binding.rejectBtn.setOnClickListener { rejectAttempt() }
        binding.refreshSessionsBtn.setOnClickListener { loadSessions() }
        binding.revokeAllSessionsBtn.setOnClickListener { revokeAllSessions() }
        binding.clearHistoryBtn.setOnClickListener { clearSessionHistory() }

        // Puts the card in the idle state with approve and reject disabled before any scan.
        // loadSessions then fills the session list and sets the revoke and clear-history buttons.
        updateAttemptCard(null)
        loadSessions()
    }

    private fun startQrScan() {
        // Restricts the scanner to QR codes. It uses WebQrScannerActivity as the capture screen,
        // requests the mixed scan type and locks the orientation.
        val options = ScanOptions()
        options.setDesiredBarcodeFormats(ScanOptions.QR_CODE)
        options.setPrompt(getString(R.string.web_auth_scan_qr_prompt))
        options.setBeepEnabled(false)
        options.setOrientationLocked(true)
        options.setCaptureActivity(WebQrScannerActivity::class.java)
        options.addExtra(Intents.Scan.SCAN_TYPE, Intents.Scan.MIXED_SCAN)
        qrScanLauncher.launch(options)
    }

    private fun extractAttemptValue(raw: String): String {
        val value = raw.trim()
        val deepLinkPrefixes = listOf(
            "vibechat://web-login?token=",
            "vibechat://web-auth?token="
        )
        deepLinkPrefixes.forEach { prefix ->
            if (value.startsWith(prefix, ignoreCase = true)) {
                // The text after the prefix is cut at the first & so that extra query parameters
                // are dropped.
                return value.removePrefix(prefix).substringBefore('&').trim()
            }
        }
        // Group 1 captures the parameter value up to the next &. If it is blank or there is no
        // match, the whole input is used instead.
        val tokenQuery = Regex("[?&](?:token|attemptToken)=([^&]+)", RegexOption.IGNORE_CASE)
            .find(value)
            ?.groupValues
            ?.getOrNull(1)
            ?.trim()
        if (!tokenQuery.isNullOrBlank()) return tokenQuery
        return value
    }

    private fun loadAttempt() {
        val qrToken = scannedToken.trim()
        if (qrToken.isBlank()) {
            Toast.makeText(this, R.string.web_auth_scan_qr_first, Toast.LENGTH_SHORT).show()
            return
        }
        // Disables scanning, approve, reject, revoke-all and clear-history until one of the
        // callbacks calls setBusy(false).
        setBusy(true)
        // Up to eight digits is treated as a short code, so 482913 is sent as shortCode with an
        // empty attemptToken. Nine digits, or any non-digit character, is sent as attemptToken.
        // Blank input has already returned above, so the match on an empty string never matters
        // here.
        val qrLooksLikeDigits = qrToken.all { it.isDigit() } && qrToken.length <= 8

        ServerWebAuthApi.scanAttempt(
            context = this,
            attemptToken = if (qrLooksLikeDigits) "" else qrToken,
            shortCode = if (qrLooksLikeDigits) qrToken else "",
            onSuccess = { item ->
                runOnUiThread {
                    // setBusy(false) runs before scannedAttempt changes, so it enables buttons
                    // based on the previous attempt. updateAttemptCard runs last, so the new
                    // attempt's status decides the final enabled state.
                    setBusy(false)
                    scannedAttempt = item
                    updateAttemptCard(item)
                    Toast.makeText(this, R.string.web_auth_attempt_loaded, Toast.LENGTH_SHORT).show()
                }
            },
            onError = { message ->
                runOnUiThread {
                    setBusy(false)
                    scannedAttempt = null
                    updateAttemptCard(null)
                    Toast.makeText(this, mapError(message), Toast.LENGTH_SHORT).show()
                }
            }
        )
    }

    /**
     * Needs both a loaded attempt and a non-blank token. When a short code was scanned, those
     * digits are what gets sent as attemptToken.
     */
    private fun approveAttempt() {
        val attempt = scannedAttempt
        if (attempt == null) {
            Toast.makeText(this, R.string.web_auth_scan_qr_first, Toast.LENGTH_SHORT).show()
            return
        }
        val qrToken = scannedToken.trim()
        if (qrToken.isBlank()) {
            Toast.makeText(this, R.string.web_auth_scan_qr_first, Toast.LENGTH_SHORT).show()
            return
        }
        setBusy(true)

        ServerWebAuthApi.approveAttempt(
            context = this,
            attemptId = attempt.attemptId,
            attemptToken = qrToken,
            onSuccess = {
                runOnUiThread {
                    setBusy(false)
                    Toast.makeText(this, R.string.web_auth_approved, Toast.LENGTH_SHORT).show()
                    loadSessions()
                    // Closes the screen once the approval is confirmed. The toast outlives the
                    // activity.
                    finish()
                }
            },
            onError = { message ->
                runOnUiThread {
                    setBusy(false)
                    Toast.makeText(this, mapError(message), Toast.LENGTH_SHORT).show()
                }
            }
        )
    }

    private fun rejectAttempt() {
        val attempt = scannedAttempt
        if (attempt == null) {
            Toast.makeText(this, R.string.web_auth_scan_qr_first, Toast.LENGTH_SHORT).show()
            return
        }
        val qrToken = scannedToken.trim()
        if (qrToken.isBlank()) {
            Toast.makeText(this, R.string.web_auth_scan_qr_first, Toast.LENGTH_SHORT).show()
            return
        }

        // The index the user picks selects the localized text in this array, and that text is sent
        // as the rejection reason.
        val reasons = arrayOf(
            getString(R.string.web_auth_reject_reason_unknown_device),
            getString(R.string.web_auth_reject_reason_not_me),
            getString(R.string.web_auth_reject_reason_retry)
        )

        // Nothing is sent and the screen does not become busy until a reason is tapped. Cancel
        // only dismisses the dialog.
        AlertDialog.Builder(this)
            .setTitle(R.string.web_auth_reject_title)
            .setItems(reasons) { _, which ->
                setBusy(true)
                ServerWebAuthApi.rejectAttempt(
                    context = this,
                    attemptId = attempt.attemptId,
                    attemptToken = qrToken,
                    reason = reasons[which],
                    onSuccess = {
                        runOnUiThread {
                            setBusy(false)
                            Toast.makeText(this, R.string.web_auth_rejected, Toast.LENGTH_SHORT).show()
                            finish()
                        }
                    },
                    onError = { message ->
                        runOnUiThread {
                            setBusy(false)
                            Toast.makeText(this, mapError(message), Toast.LENGTH_SHORT).show()
                        }
                    }
                )
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
            .also { dialog -> dialog.show(); VibeDialogStyler.style(dialog) }
    }

    /**
     * Revoked sessions are left out of the list and counted as hidden history. For example, 5
     * sessions with 2 revoked show 3 entries, enable revoke-all and enable clear-history with a
     * count of 2.
     */
    private fun loadSessions() {
        ServerWebAuthApi.getSessions(
            context = this,
            onSuccess = { sessions ->
                runOnUiThread {
                    val active = sessions.filter { !it.isRevoked }
                    val hiddenHistoryCount = sessions.size - active.size
                    binding.revokeAllSessionsBtn.isEnabled = active.isNotEmpty()
                    binding.clearHistoryBtn.isEnabled = hiddenHistoryCount > 0
                    binding.sessionsValueTv.text = if (active.isEmpty()) {
                        getString(R.string.web_auth_sessions_empty)
                    } else {
                        // Each session becomes a block: its label, then optional platform, browser
                        // and IP lines. Blocks are separated by a blank line. The hidden-history
                        // note is appended only when at least one active session exists, because
                        // the empty case shows just the empty text.
                        active.joinToString("\n\n") { session ->
                            buildString {
                                append(session.deviceLabel.ifBlank { getString(R.string.web_auth_unknown_device) })
                                if (session.platform.isNotBlank()) append("\n${session.platform}")
                                if (session.browserFamily.isNotBlank()) append("\n${session.browserFamily}")
                                if (session.ip.isNotBlank()) append("\nIP: ${session.ip}")
                            }
                        } + if (hiddenHistoryCount > 0) {
                            "\n\n" + getString(R.string.web_auth_sessions_history_hidden, hiddenHistoryCount)
                        } else ""
                    }
                }
            },
            onError = { message ->
                runOnUiThread {
                    // On error both buttons are disabled and the error text replaces the session
                    // list.
                    binding.revokeAllSessionsBtn.isEnabled = false
                    binding.clearHistoryBtn.isEnabled = false
                    binding.sessionsValueTv.text = mapError(message)
                }
            }
        )
    }

    /**
     * Fetches sessions again instead of reading the shown list, so the count in the confirmation
     * dialog matches the server at the time of the tap.
     */
    private fun revokeAllSessions() {
        ServerWebAuthApi.getSessions(
            context = this,
            onSuccess = { sessions ->
                val active = sessions.filter { !it.isRevoked }
                runOnUiThread {
                    if (active.isEmpty()) {
                        Toast.makeText(this, R.string.web_auth_sessions_nothing_to_revoke, Toast.LENGTH_SHORT).show()
                        binding.revokeAllSessionsBtn.isEnabled = false
                        return@runOnUiThread
                    }
                    AlertDialog.Builder(this)
                        .setTitle(R.string.web_auth_revoke_all_title)
                        .setMessage(getString(R.string.web_auth_revoke_all_message, active.size))
                        .setPositiveButton(R.string.web_auth_revoke_all_confirm) { _, _ ->
                            performBulkRevoke(active.map { it.sessionId })
                        }
                        .setNegativeButton(R.string.cancel, null)
                        .create()
                        .also { dialog -> dialog.show(); VibeDialogStyler.style(dialog) }
                }
            },
            onError = { message ->
                runOnUiThread {
                    Toast.makeText(this, mapError(message), Toast.LENGTH_SHORT).show()
                }
            }
        )
    }

    /**
     * Sends one revokeSession per id without waiting between them. remaining counts completed
     * callbacks, and whichever callback brings it to 0 shows the summary. In onError, failures is
     * incremented before the decrement, so the final read already includes every failure. For
     * example, 3 ids with 1 failure give a partial message with 1. Only the success branch also
     * clears the scanned attempt and the card.
     */
    private fun performBulkRevoke(sessionIds: List<String>) {
        if (sessionIds.isEmpty()) return
        // The later loadSessions re-enables this button if any active sessions remain.
        binding.revokeAllSessionsBtn.isEnabled = false
        val remaining = AtomicInteger(sessionIds.size)
        val failures = AtomicInteger(0)

        sessionIds.forEach { sessionId ->
            ServerWebAuthApi.revokeSession(
                context = this,
                sessionId = sessionId,
                reason = "revoked from phone",
                onSuccess = {
                    val left = remaining.decrementAndGet()
                    if (left == 0) {
                        runOnUiThread {
                            loadSessions()
                            scannedAttempt = null
                            scannedToken = ""
                            updateAttemptCard(null)
                            val message = if (failures.get() == 0) {
                                getString(R.string.web_auth_sessions_revoked_all)
                            } else {
                                getString(R.string.web_auth_sessions_revoked_partial, failures.get())
                            }
                            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
                        }
                    }
                },
                onError = {
                    failures.incrementAndGet()
                    val left = remaining.decrementAndGet()
                    if (left == 0) {
                        runOnUiThread {
                            loadSessions()
                            Toast.makeText(this, getString(R.string.web_auth_sessions_revoked_partial, failures.get()), Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            )
        }
    }

    /**
     * The button is disabled until the server answers. On success, loadSessions re-derives its
     * state from the hidden count. On error it is turned back on.
     */
    private fun clearSessionHistory() {
        AlertDialog.Builder(this)
            .setTitle(R.string.web_auth_clear_history_title)
            .setMessage(R.string.web_auth_clear_history_message)
            .setPositiveButton(R.string.web_auth_clear_history_confirm) { _, _ ->
                binding.clearHistoryBtn.isEnabled = false
                ServerWebAuthApi.clearSessionHistory(
                    context = this,
                    onSuccess = { sessionsCleared, historyCleared ->
                        runOnUiThread {
                            loadSessions()
                            Toast.makeText(
                                this,
                                getString(R.string.web_auth_clear_history_done, sessionsCleared, historyCleared),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    },
                    onError = { message ->
                        runOnUiThread {
                            binding.clearHistoryBtn.isEnabled = true
                            Toast.makeText(this, mapError(message), Toast.LENGTH_SHORT).show()
                        }
                    }
                )
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
            .also { dialog -> dialog.show(); VibeDialogStyler.style(dialog) }
    }

    /**
     * A null item resets the card to its idle text and locks both actions.
     */
    private fun updateAttemptCard(item: ServerWebAuthApi.AttemptScanItem?) {
        if (item == null) {
            binding.attemptStatusValueTv.text = getString(R.string.web_auth_attempt_not_loaded)
            binding.attemptDeviceValueTv.text = "—"
            binding.attemptIpValueTv.text = "—"
            binding.qrHintValueTv.text = getString(R.string.web_auth_scan_qr_hint_idle)
            binding.approveBtn.isEnabled = false
            binding.rejectBtn.isEnabled = false
            applyApproveVisual(enabled = false, busy = false)
            return
        }

        binding.qrHintValueTv.text = getString(R.string.web_auth_scan_qr_hint_loaded)
        binding.attemptStatusValueTv.text = item.status.ifBlank { getString(R.string.web_auth_unknown_status) }
        binding.attemptDeviceValueTv.text = buildString {
            append(item.deviceLabel.ifBlank { getString(R.string.web_auth_unknown_device) })
            if (item.platform.isNotBlank()) {
                append("\n")
                append(item.platform)
            }
        }
        binding.attemptIpValueTv.text = buildString {
            append(item.ip.ifBlank { "—" })
            // Joins only the non-blank parts. For example, city Paris with a blank country gives
            // Paris, and both together give Paris, France.
            val location = listOf(item.city, item.country).filter { it.isNotBlank() }.joinToString(", ")
            if (location.isNotBlank()) {
                append("\n")
                append(location)
            }
        }
        // Only pending or approved, in any letter case, allow review. Any other status, including
        // blank, still fills the card but disables both buttons and uses the locked visuals.
        val canReview = item.status.equals("pending", ignoreCase = true) || item.status.equals("approved", ignoreCase = true)
        binding.approveBtn.isEnabled = canReview
        binding.rejectBtn.isEnabled = canReview
        applyApproveVisual(enabled = canReview, busy = false)
    }

    /**
     * Enables approve and reject whenever the screen is idle and an attempt is loaded, without
     * looking at its status. Paths that need the status check run updateAttemptCard after this.
     * Every non-busy call reloads sessions, which re-derives the revoke and clear-history buttons.
     */
    private fun setBusy(busy: Boolean) {
        binding.progressBar.alpha = if (busy) 1f else 0f
        binding.qrScanBtn.isEnabled = !busy
        binding.approveBtn.isEnabled = !busy && scannedAttempt != null
        binding.rejectBtn.isEnabled = !busy && scannedAttempt != null
        applyApproveVisual(enabled = scannedAttempt != null, busy = busy)
        if (busy) {
            binding.revokeAllSessionsBtn.isEnabled = false
            binding.clearHistoryBtn.isEnabled = false
        } else {
            loadSessions()
        }
    }

    /**
     * enabled chooses the ready or locked background, and the mint or warning colour for the hint
     * and status text. busy only dims the approve button to 0.78 alpha.
     */
    private fun applyApproveVisual(enabled: Boolean, busy: Boolean) {
        binding.approveBtn.setBackgroundResource(
            if (enabled) R.drawable.web_auth_approve_ready_bg else R.drawable.web_auth_approve_locked_bg
        )
        binding.approveBtn.alpha = if (busy) 0.78f else 1f
        binding.approveBtn.setTextColor(ContextCompat.getColor(this, R.color.white))
        binding.qrHintValueTv.setTextColor(
            ContextCompat.getColor(this, if (enabled) R.color.vibrant_mint else R.color.weather_warning_text)
        )
        binding.attemptStatusValueTv.setTextColor(
            ContextCompat.getColor(this, if (enabled) R.color.vibrant_mint else R.color.weather_warning_text)
        )
    }

    /**
     * Checks are case-insensitive and the first match wins. For example, "attempt expired or not
     * found" maps to the expired message because expired is checked first. Unmatched non-blank
     * text is shown as it is, and blank text gets the generic message.
     */
    private fun mapError(value: String): String {
        return when {
            value.contains("expired", true) -> getString(R.string.web_auth_attempt_expired)
            value.contains("consumed", true) -> getString(R.string.web_auth_attempt_consumed)
            value.contains("not found", true) -> getString(R.string.web_auth_attempt_not_found)
            value.contains("required", true) -> getString(R.string.web_auth_enter_token_or_code)
            value.contains("network", true) -> getString(R.string.network_error)
            value.isNotBlank() -> value
            else -> getString(R.string.something_went_wrong)
        }
    }
}
