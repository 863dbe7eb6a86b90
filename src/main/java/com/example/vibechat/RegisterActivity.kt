/*
 * A registration screen that checks email, username and password on the device, then sends a
 * registration request to the server. On success it notifies the primary admin about the requester
 * and opens ConfirmCodeActivity with all three values. On error it shows the server's message, or
 * a generic one when that message is blank. The button stays disabled while a request is in
 * flight, so repeated taps cannot send duplicates.
 */
package com.example.vibechat

import android.content.Intent
import android.os.Bundle
import android.util.Patterns
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.example.vibechat.chats.ServerChatsApi
import com.example.vibechat.databinding.ActivityRegisterBinding

class RegisterActivity : AppCompatActivity() {

    private lateinit var binding: ActivityRegisterBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRegisterBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.registerBtn.setOnClickListener {
            val email = binding.emailEt.text.toString().trim()
            val username = binding.usernameEt.text.toString().trim()
            // The password is trimmed like the other fields, so spaces at its ends are never sent
            // or passed on.
            val password = binding.passwordEt.text.toString().trim()

            // Checks run in a fixed order: empty fields, email format, username length, then
            // password length. The first failure stops the click, and only the format and length
            // failures mark and focus the offending field.
            if (email.isEmpty() || username.isEmpty() || password.isEmpty()) {
                Toast.makeText(applicationContext, getString(R.string.empty_fields_error), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                binding.emailEt.error = getString(R.string.invalid_email_error)
                binding.emailEt.requestFocus()
                return@setOnClickListener
            }
            // Lengths are measured after trimming: a username of "ab" or a five-character password
            // is rejected.
            if (username.length < 3) {
                binding.usernameEt.error = getString(R.string.username_too_short_error)
                binding.usernameEt.requestFocus()
                return@setOnClickListener
            }
            if (password.length < 6) {
                binding.passwordEt.error = getString(R.string.password_too_short_error)
                binding.passwordEt.requestFocus()
                return@setOnClickListener
            }

            // The button is re-enabled in both callbacks, so the request must always end in
            // success or error to free it.
            binding.registerBtn.isEnabled = false
            ServerChatsApi.requestRegistration(
                email = email,
                username = username,
                password = password,
                onSuccess = {
                    ChatPushNotifier.triggerAdminRegistrationRequestNotification(
                        context = applicationContext,
                        adminEmail = AdminAccess.primaryAdminEmail(),
                        requesterEmail = email
                    )
                    runOnUiThread {
                        // Re-enabled because this activity is not finished, so going back from the
                        // confirm screen returns here ready to retry.
                        binding.registerBtn.isEnabled = true
                        Toast.makeText(this, getString(R.string.registration_request_sent), Toast.LENGTH_LONG).show()
                        // ConfirmCodeActivity receives the same trimmed values that were sent to
                        // the server.
                        startActivity(
                            Intent(this, ConfirmCodeActivity::class.java)
                                .putExtra(ConfirmCodeActivity.EXTRA_EMAIL, email)
                                .putExtra(ConfirmCodeActivity.EXTRA_PASSWORD, password)
                                .putExtra(ConfirmCodeActivity.EXTRA_USERNAME, username)
                        )
                    }
                },
                onError = { message ->
                    runOnUiThread {
                        binding.registerBtn.isEnabled = true
                        // An empty or whitespace-only server message falls back to the generic
                        // error text.
                        Toast.makeText(this, message.ifBlank { getString(R.string.something_went_wrong) }, Toast.LENGTH_SHORT).show()
                    }
                }
            )
        }
    }
}
