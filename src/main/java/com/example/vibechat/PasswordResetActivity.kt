/*
 * An Android screen that runs password recovery for one email address. The user files a recovery
 * request, checks its status with the server, and sets a new password once the server allows it.
 * Each ServerChatsApi call is wrapped by setLoading(true) and setLoading(false), and its callbacks
 * switch to runOnUiThread before they touch any view. renderStatus alone decides which cards are
 * shown, based on the status string and canReset. An email passed in through EXTRA_EMAIL fills the
 * field and starts a quiet status check right away.
 */
package com.example.vibechat

import android.content.Intent
import android.os.Bundle
import android.util.Patterns
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.example.vibechat.chats.ServerChatsApi
import com.example.vibechat.databinding.ActivityPasswordResetBinding

class PasswordResetActivity : AppCompatActivity() {

    private lateinit var binding: ActivityPasswordResetBinding
    /**
     * Holds the status string from the last renderStatus call, and falls back to "none" when no
     * request exists.
     */
    private var lastKnownStatus: String = "none"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPasswordResetBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A missing or blank extra leaves the field empty and skips the automatic status check
        // further down.
        val prefillEmail = intent.getStringExtra(EXTRA_EMAIL)?.trim().orEmpty()
        if (prefillEmail.isNotBlank()) {
            binding.emailEt.setText(prefillEmail)
        }
        // Text and hint colors for all three inputs are set in code, so any colors from the layout
        // are overridden.
        binding.emailEt.setTextColor(ContextCompat.getColor(this, R.color.black))
        binding.emailEt.setHintTextColor(0xFF586779.toInt())
        binding.newPasswordEt.setTextColor(ContextCompat.getColor(this, R.color.black))
        binding.newPasswordEt.setHintTextColor(0xFF586779.toInt())
        binding.repeatPasswordEt.setTextColor(ContextCompat.getColor(this, R.color.black))
        binding.repeatPasswordEt.setHintTextColor(0xFF586779.toInt())

        binding.backBtn.setOnClickListener { finish() }
        binding.requestRecoveryBtn.setOnClickListener { submitRecoveryRequest() }
        binding.checkStatusBtn.setOnClickListener { loadStatus(showToastWhenEmpty = true) }
        binding.contactAdminBtn.setOnClickListener { openAdminChat() }
        binding.completeResetBtn.setOnClickListener { completeReset() }

        // The automatic check passes false, so a missing request shows no toast. With no email,
        // renderStatus(null) hides both cards.
        if (prefillEmail.isNotBlank()) {
            loadStatus(showToastWhenEmpty = false)
        } else {
            renderStatus(null)
        }
    }

    private fun submitRecoveryRequest() {
        val email = requireValidEmail() ?: return
        setLoading(true)
        // The admin notification runs in the success callback before the switch to the UI thread,
        // and uses applicationContext rather than the activity.
        ServerChatsApi.requestPasswordRecovery(
            email = email,
            onSuccess = {
                ChatPushNotifier.triggerAdminPasswordRecoveryNotification(
                    context = applicationContext,
                    adminEmail = AdminAccess.primaryAdminEmail(),
                    requesterEmail = email
                )
                runOnUiThread {
                    setLoading(false)
                    Toast.makeText(this, R.string.password_recovery_request_sent, Toast.LENGTH_SHORT).show()
                    // Reloads the status so the status card shows the request that was just filed.
                    loadStatus(showToastWhenEmpty = false)
                }
            },
            onError = { message ->
                runOnUiThread {
                    setLoading(false)
                    // A blank server message falls back to the generic error string.
                    Toast.makeText(this, message.ifBlank { getString(R.string.something_went_wrong) }, Toast.LENGTH_LONG).show()
                }
            }
        )
    }

    private fun loadStatus(showToastWhenEmpty: Boolean) {
        val email = requireValidEmail() ?: return
        setLoading(true)
        ServerChatsApi.getPasswordRecoveryStatus(
            email = email,
            onSuccess = { status ->
                runOnUiThread {
                    setLoading(false)
                    renderStatus(status)
                    // Only the Check Status button passes true, so only an explicit check reports
                    // that no request exists.
                    if (showToastWhenEmpty && status.status == "none") {
                        Toast.makeText(this, R.string.password_recovery_no_request, Toast.LENGTH_SHORT).show()
                    }
                }
            },
            onError = { message ->
                runOnUiThread {
                    setLoading(false)
                    Toast.makeText(this, message.ifBlank { getString(R.string.something_went_wrong) }, Toast.LENGTH_LONG).show()
                }
            }
        )
    }

    /**
     * Checks run in order (email, then length, then match), and the first failure stops the
     * method. Passwords are trimmed first, so " abc12 " becomes "abc12", which has 5 characters
     * and is rejected as too short.
     */
    private fun completeReset() {
        val email = requireValidEmail() ?: return
        val newPassword = binding.newPasswordEt.text?.toString()?.trim().orEmpty()
        val repeatPassword = binding.repeatPasswordEt.text?.toString()?.trim().orEmpty()

        if (newPassword.length < 6) {
            binding.newPasswordEt.error = getString(R.string.password_too_short_error)
            binding.newPasswordEt.requestFocus()
            return
        }
        if (newPassword != repeatPassword) {
            binding.repeatPasswordEt.error = getString(R.string.password_recovery_password_mismatch)
            binding.repeatPasswordEt.requestFocus()
            return
        }

        setLoading(true)
        ServerChatsApi.completePasswordRecovery(
            email = email,
            newPassword = newPassword,
            onSuccess = {
                runOnUiThread {
                    setLoading(false)
                    Toast.makeText(this, R.string.password_recovery_completed, Toast.LENGTH_LONG).show()
                    // Opens the login screen and finishes this one, so Back does not return to the
                    // reset form.
                    startActivity(Intent(this, LoginActivity::class.java))
                    finish()
                }
            },
            onError = { message ->
                runOnUiThread {
                    setLoading(false)
                    Toast.makeText(this, message.ifBlank { getString(R.string.something_went_wrong) }, Toast.LENGTH_LONG).show()
                }
            }
        )
    }

    private fun renderStatus(status: ServerChatsApi.PasswordRecoveryStatus?) {
        // A null status and a status of "none" are treated the same way: both cards are hidden.
        if (status == null || status.status == "none") {
            lastKnownStatus = "none"
            binding.statusCard.visibility = View.GONE
            binding.resetFormCard.visibility = View.GONE
            return
        }

        lastKnownStatus = status.status
        binding.statusCard.visibility = View.VISIBLE
        // A status value the app does not know is shown as raw text, while its hint uses the
        // default string.
        binding.statusValueTv.text = when (status.status) {
            "pending" -> getString(R.string.password_recovery_status_pending)
            "approved" -> getString(R.string.password_recovery_status_approved)
            "rejected" -> getString(R.string.password_recovery_status_rejected)
            "completed" -> getString(R.string.password_recovery_status_completed)
            else -> status.status
        }
        binding.statusHintTv.text = when (status.status) {
            "pending" -> getString(R.string.password_recovery_status_hint_pending)
            "approved" -> getString(R.string.password_recovery_status_hint_approved)
            "rejected" -> getString(R.string.password_recovery_status_hint_rejected)
            "completed" -> getString(R.string.password_recovery_status_hint_completed)
            else -> getString(R.string.password_recovery_status_hint_default)
        }

        // A reply made only of whitespace is trimmed to empty, so the reply line stays hidden.
        val adminReply = status.adminReply.orEmpty().trim()
        if (adminReply.isNotBlank()) {
            binding.statusReplyTv.visibility = View.VISIBLE
            binding.statusReplyTv.text = getString(R.string.password_recovery_admin_reply_format, adminReply)
        } else {
            binding.statusReplyTv.visibility = View.GONE
        }

        // Whether the reset form shows depends only on canReset, not on the status string.
        binding.resetFormCard.visibility = if (status.canReset) View.VISIBLE else View.GONE
    }

    /**
     * This check only shows a toast and does not lowercase the address, unlike requireValidEmail.
     * The chat opens with the "password_recovery" topic.
     */
    private fun openAdminChat() {
        val email = binding.emailEt.text?.toString()?.trim().orEmpty()
        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Toast.makeText(this, R.string.invalid_email_error, Toast.LENGTH_SHORT).show()
            return
        }
        startActivity(
            Intent(this, AdminChatActivity::class.java)
                .putExtra(AdminChatActivity.EXTRA_EMAIL, email)
                .putExtra(AdminChatActivity.EXTRA_TOPIC, "password_recovery")
        )
    }

    private fun requireValidEmail(): String? {
        val email = binding.emailEt.text?.toString()?.trim().orEmpty().lowercase()
        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            // On failure it marks the field and moves focus there, and callers return without
            // making any server call.
            binding.emailEt.error = getString(R.string.invalid_email_error)
            binding.emailEt.requestFocus()
            return null
        }
        return email
    }

    /**
     * The back button stays enabled during loading, so the user can still leave while a request is
     * in flight.
     */
    private fun setLoading(loading: Boolean) {
        binding.progressBar.visibility = if (loading) View.VISIBLE else View.GONE
        binding.requestRecoveryBtn.isEnabled = !loading
        binding.checkStatusBtn.isEnabled = !loading
        binding.contactAdminBtn.isEnabled = !loading
        binding.completeResetBtn.isEnabled = !loading
    }

    companion object {
        /**
         * The key onCreate reads to prefill the email and start the quiet status check.
         */
        const val EXTRA_EMAIL = "extra_email"
    }
}
