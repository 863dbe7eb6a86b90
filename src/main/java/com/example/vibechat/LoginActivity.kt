/*
 * Runs the sign-in screen: it checks email and password locally, asks the server to log in, then
 * checks the device and then the account against ban lists before it saves a session and opens
 * MainActivity. A blocked state can come from launch extras or from BlockedAccessStore. onCreate
 * merges both into the blocked* fields, shows the contact-admin panel, and rechecks a stored ban
 * with the server, so a lifted ban hides the panel again. Callbacks that touch views or stores go
 * through runOnUiThread. After three rejected logins the password-reset link appears.
 */
package com.example.vibechat

import android.content.Intent
import android.os.Bundle
import android.util.Patterns
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.example.vibechat.chats.ServerChatsApi
import com.example.vibechat.databinding.ActivityLoginBinding
import com.google.firebase.messaging.FirebaseMessaging

class LoginActivity : AppCompatActivity() {

    private lateinit var binding: ActivityLoginBinding

    /**
     * Counts server-rejected logins in this activity. It reaches 3 to reveal the reset link and
     * returns to 0 only on a clean login.
     */
    private var failedAttempts = 0
    /**
     * Email used for the ban-appeal chat. It is filled from extras, stored state or a ban result,
     * and the contact-admin button prefers it over the typed email.
     */
    private var blockedEmailForAdminChat: String? = null
    /**
     * Reason and type shown in the blocked panel. A type of "device" picks the device title; any
     * other value picks the account title. hideBlockedContactAdmin resets both to null.
     */
    private var blockedReasonForUi: String? = null
    private var blockedTypeForUi: String? = null

    /**
     * Extra keys that let the launching screen open this one in blocked mode, with the email,
     * reason and type to show.
     */
    companion object {
        const val EXTRA_SHOW_CONTACT_ADMIN = "extra_show_contact_admin"
        const val EXTRA_BLOCKED_EMAIL = "extra_blocked_email"

        const val EXTRA_BLOCKED_REASON = "extra_blocked_reason"
        const val EXTRA_BLOCKED_TYPE = "extra_blocked_type"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The panel is first drawn from what is known right now. The revalidation then asks the
        // server asynchronously and may hide or update it.
        handleBlockedStateFromIntent()
        revalidateStoredBlockedState()

        // A stored session skips straight to MainActivity, unless the launch asked for the
        // contact-admin panel. In that case the login screen stays.
        if (ServerSessionStore.isLoggedIn(this) && !intent.getBooleanExtra(EXTRA_SHOW_CONTACT_ADMIN, false)) {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
            return
        }

        // Hidden until failedAttempts reaches 3. The typed email is passed along even when it is
        // empty.
        binding.forgotPasswordTv.visibility = View.GONE
        binding.forgotPasswordTv.setOnClickListener {
            val email = binding.emailEt.text?.toString()?.trim().orEmpty()
            startActivity(
                Intent(this, PasswordResetActivity::class.java)
                    .putExtra(PasswordResetActivity.EXTRA_EMAIL, email)
            )
        }

        binding.contactAdminBtn.setOnClickListener {
            // A blank typed email becomes null through ifEmpty, so the toast below fires. The
            // topic is always "ban_appeal", and the reason extra may be null.
            val email = blockedEmailForAdminChat
                ?: binding.emailEt.text.toString().trim().ifEmpty { null }

            if (email.isNullOrBlank()) {
                Toast.makeText(this, getString(R.string.enter_blocked_email_first), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            startActivity(
                Intent(this, AdminChatActivity::class.java)
                    .putExtra(AdminChatActivity.EXTRA_EMAIL, email)
                    .putExtra(AdminChatActivity.EXTRA_TOPIC, "ban_appeal")
                    .putExtra(AdminChatActivity.EXTRA_META_REASON, blockedReasonForUi)
            )
        }

        // Checks run in order (empty fields, email pattern, password length of at least 6), and
        // the first failure stops the attempt. Both values are trimmed, so " abc12 " becomes
        // "abc12", which has 5 characters and is rejected as too short.
        binding.loginBtn.setOnClickListener {
            val email = binding.emailEt.text.toString().trim()
            val password = binding.passwordEt.text.toString().trim()

            if (email.isEmpty() || password.isEmpty()) {
                Toast.makeText(applicationContext, getString(R.string.empty_fields_error), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                binding.emailEt.error = getString(R.string.invalid_email_error)
                binding.emailEt.requestFocus()
                return@setOnClickListener
            }

            if (password.length < 6) {
                binding.passwordEt.error = getString(R.string.password_too_short_error)
                binding.passwordEt.requestFocus()
                return@setOnClickListener
            }

            attemptServerFirstLogin(email, password)
        }

        binding.goToRegisterActivityTv.setOnClickListener {
            startActivity(Intent(this, RegisterActivity::class.java))
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only on first creation.
        AppUpdateManager.maybeCheck(this)
    }

    /**
     * Intent values win over stored ones, and blank strings count as missing. For example, a blank
     * reason extra with a stored reason "spam" yields "spam".
     */
    private fun handleBlockedStateFromIntent() {
        val showContact = intent.getBooleanExtra(EXTRA_SHOW_CONTACT_ADMIN, false)
        val intentEmail = intent.getStringExtra(EXTRA_BLOCKED_EMAIL)?.trim().orEmpty()
        val intentReason = intent.getStringExtra(EXTRA_BLOCKED_REASON)?.trim().orEmpty().ifBlank { null }
        val intentType = intent.getStringExtra(EXTRA_BLOCKED_TYPE)?.trim().orEmpty().ifBlank { null }

        val storedState = BlockedAccessStore.read(this)

        if (intentEmail.isNotEmpty()) {
            blockedEmailForAdminChat = intentEmail
            binding.emailEt.setText(intentEmail)
        }

        blockedReasonForUi = intentReason ?: storedState?.reason?.ifBlank { null }
        blockedTypeForUi = intentType ?: storedState?.type?.ifBlank { null }

        // The stored email is used only when the intent gave none, and it also prefills the email
        // field.
        if (blockedEmailForAdminChat.isNullOrBlank() && !storedState?.email.isNullOrBlank()) {
            blockedEmailForAdminChat = storedState?.email
            binding.emailEt.setText(storedState?.email ?: "")
        }

        // Any stored state shows the panel, even without extras. Otherwise hiding also clears the
        // reason and type just merged.
        if (showContact || intentEmail.isNotEmpty() || storedState != null) {
            showBlockedContactAdmin(blockedEmailForAdminChat)
        } else {
            hideBlockedContactAdmin()
        }
    }

    /**
     * A blank email argument keeps the current blockedEmailForAdminChat. Callers set
     * blockedTypeForUi and blockedReasonForUi first, because the title and hint are read from them
     * here.
     */
    private fun showBlockedContactAdmin(email: String?) {
        blockedEmailForAdminChat = email?.ifBlank { null } ?: blockedEmailForAdminChat
        binding.contactAdminBtn.visibility = View.VISIBLE
        binding.blockedStatusPanel.visibility = View.VISIBLE
        binding.blockedTitleTv.text = if (blockedTypeForUi == "device") {
            getString(R.string.device_blocked_status_title)
        } else {
            getString(R.string.account_blocked_status_title)
        }
        binding.blockedHintTv.text = if (blockedReasonForUi.isNullOrBlank()) {
            getString(R.string.blocked_contact_admin_hint)
        } else {
            getString(R.string.blocked_reason_with_hint, blockedReasonForUi)
        }
    }

    /**
     * blockedEmailForAdminChat is left as it is.
     */
    private fun hideBlockedContactAdmin() {
        binding.contactAdminBtn.visibility = View.GONE
        binding.blockedStatusPanel.visibility = View.GONE
        blockedReasonForUi = null
        blockedTypeForUi = null
    }

    /**
     * Only "account" and "device" are rechecked. Any other stored type keeps the panel as
     * handleBlockedStateFromIntent drew it.
     */
    private fun revalidateStoredBlockedState() {
        val storedState = BlockedAccessStore.read(this) ?: return
        when (storedState.type) {
            "account" -> revalidateAccountBan(storedState)
            "device" -> revalidateDeviceBan(storedState)
        }
    }

    private fun revalidateAccountBan(storedState: BlockedAccessStore.BlockedState) {
        // Without a stored email there is nothing to check. Errors are ignored, so the panel stays
        // as drawn. A clear result removes the stored ban, and a ban keeps the server reason or
        // falls back to the stored one.
        val email = storedState.email?.ifBlank { null } ?: return
        ServerBanChecker.checkEmail(
            email = email,
            onClear = {
                runOnUiThread {
                    BlockedAccessStore.clear(this)
                    hideBlockedContactAdmin()
                }
            },
            onBanned = { reason ->
                runOnUiThread {
                    blockedEmailForAdminChat = email
                    blockedTypeForUi = "account"
                    blockedReasonForUi = reason ?: storedState.reason
                    showBlockedContactAdmin(email)
                }
            },
            onError = { }
        )
    }

    /**
     * The device check needs no email. The stored email is only passed on for the appeal chat.
     */
    private fun revalidateDeviceBan(storedState: BlockedAccessStore.BlockedState) {
        DeviceBanChecker.checkCurrentDevice(
            context = this,
            onBlocked = { reason ->
                runOnUiThread {
                    blockedTypeForUi = "device"
                    blockedReasonForUi = reason ?: storedState.reason
                    showBlockedContactAdmin(storedState.email)
                }
            },
            onAllowed = {
                runOnUiThread {
                    BlockedAccessStore.clear(this)
                    hideBlockedContactAdmin()
                }
            },
            onError = { }
        )
    }

    private fun attemptServerFirstLogin(email: String, password: String) {
        ServerChatsApi.login(
            email = email,
            password = password,
            onSuccess = { user ->
                handleSuccessfulLogin(user.email, user.username)
            },
            onError = { message ->
                runOnUiThread {
                    // Every server rejection counts, whatever the message. Ban and checker
                    // failures later in the flow do not.
                    failedAttempts++
                    if (failedAttempts >= 3) {
                        binding.forgotPasswordTv.visibility = View.VISIBLE
                    }

                    // Messages are matched by case-insensitive substring, and the first match
                    // wins. For example, "network: invalid credentials" maps to the
                    // invalid-credentials text.
                    val finalMessage = when {
                        message.contains("invalid credentials", true) -> getString(R.string.login_invalid_credentials)
                        message.contains("network", true) -> getString(R.string.network_error)
                        message.contains("account banned", true) -> getString(R.string.account_banned)
                        else -> getString(R.string.something_went_wrong)
                    }
                    Toast.makeText(this, finalMessage, Toast.LENGTH_SHORT).show()
                }
            }
        )
    }

    /**
     * Runs after the server accepts the credentials. A blocked device clears the session, persists
     * a "device" ban and stays here. Both allowed and error continue to the account check, so a
     * failing device check does not stop login.
     */
    private fun handleSuccessfulLogin(email: String, username: String) {
        DeviceBanChecker.checkCurrentDevice(
            context = this,
            onBlocked = { reason ->
                runOnUiThread {
                    ServerSessionStore.clear(this)
                    BlockedAccessStore.save(this, email, reason, "device")
                    blockedTypeForUi = "device"
                    blockedReasonForUi = reason
                    showBlockedContactAdmin(email)
                }
            },
            onAllowed = { checkAccountBanAndOpenMain(email, username) },
            onError = { checkAccountBanAndOpenMain(email, username) }
        )
    }

    /**
     * Only a clear result saves the session and navigates. It also drops any stored ban and resets
     * the counter and reset link before finish.
     */
    private fun checkAccountBanAndOpenMain(email: String, username: String) {
        ServerBanChecker.checkEmail(
            email = email,
            onClear = {
                runOnUiThread {
                    ServerSessionStore.save(this, email, username)
                    refreshServerPushRegistration()
                    BlockedAccessStore.clear(this)
                    failedAttempts = 0
                    binding.forgotPasswordTv.visibility = View.GONE
                    hideBlockedContactAdmin()
                    startActivity(Intent(this, MainActivity::class.java))
                    finish()
                }
            },
            onBanned = { reason ->
                runOnUiThread {
                    // The ban is persisted so the next launch shows the panel through
                    // handleBlockedStateFromIntent, even if the server is unreachable then.
                    ServerSessionStore.clear(this)
                    BlockedAccessStore.save(this, email, reason, "account")
                    blockedTypeForUi = "account"
                    blockedReasonForUi = reason
                    showBlockedContactAdmin(email)
                    Toast.makeText(
                        this,
                        if (reason.isNullOrBlank()) getString(R.string.account_banned)
                        else getString(R.string.account_banned_with_reason, reason),
                        Toast.LENGTH_LONG
                    ).show()
                }
            },
            onError = {
                runOnUiThread {
                    // A failed ban check clears the session and keeps the user on this screen.
                    ServerSessionStore.clear(this)
                    Toast.makeText(this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
                }
            }
        )
    }

    private fun refreshServerPushRegistration() {
        // The token is fetched asynchronously and registered only on success. A failure adds no
        // listener here and is dropped.
        FirebaseMessaging.getInstance().token
            .addOnSuccessListener { token ->
                ServerDeviceApi.registerPushToken(token)
            }
    }
}
