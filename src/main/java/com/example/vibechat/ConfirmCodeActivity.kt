/*
 * Confirms a registration by sending the emailed code to the server and then finishing signup.
 * Email, password and username arrive as intent extras and are passed through each step. The
 * confirm button stays disabled until the code field has non-blank text, and a paste button can
 * fill that field from the clipboard. Confirming posts the email and code to the verify endpoint.
 * A 200 leads to completeRegistration, which syncs the user to the server, saves the session,
 * refreshes the push token, mirrors the account into Firebase Auth and opens MainActivity; any
 * other status shows a toast chosen from the response text.
 */
package com.example.vibechat

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.example.vibechat.chats.ServerChatsApi
import com.example.vibechat.databinding.ActivityConfirmCodeBinding
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.messaging.FirebaseMessaging
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class ConfirmCodeActivity : AppCompatActivity() {

    /**
     * Intent extra keys that callers set; a missing extra becomes an empty string in onCreate, not
     * null.
     */
    companion object {
        const val EXTRA_EMAIL = "extra_email"
        const val EXTRA_PASSWORD = "extra_password"
        const val EXTRA_USERNAME = "extra_username"
    }

    private lateinit var binding: ActivityConfirmCodeBinding

    /**
     * FirebaseAuth is looked up on each call rather than kept in a field.
     */
    private fun legacyAuth(): FirebaseAuth = FirebaseAuth.getInstance()
    private fun currentLegacyUser(): FirebaseUser? = legacyAuth().currentUser

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityConfirmCodeBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // orEmpty turns absent extras into "", so later steps never receive null for these three
        // values.
        val email = intent.getStringExtra(EXTRA_EMAIL).orEmpty()
        val password = intent.getStringExtra(EXTRA_PASSWORD).orEmpty()
        val username = intent.getStringExtra(EXTRA_USERNAME).orEmpty()

        binding.backBtn.setOnClickListener { finish() }
        binding.backBtnRow.setOnClickListener { finish() }

        // Opens the admin chat with this email and the fixed topic "registration" as extras.
        binding.adminChatBtn.setOnClickListener {
            startActivity(
                Intent(this, AdminChatActivity::class.java)
                    .putExtra(AdminChatActivity.EXTRA_EMAIL, email)
                    .putExtra(AdminChatActivity.EXTRA_TOPIC, "registration")
            )
        }

        // The button starts disabled at 0.6 alpha; the watcher below and the network callbacks
        // toggle this same pair of properties together.
        binding.confirmBtn.isEnabled = false
        binding.confirmBtn.alpha = 0.6f

        binding.codeEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                // Whitespace-only text counts as blank, so typing only spaces keeps the button
                // disabled.
                binding.confirmBtn.isEnabled = !s.isNullOrBlank()
                binding.confirmBtn.alpha = if (!s.isNullOrBlank()) 1.0f else 0.6f
            }
        })

        binding.pasteCodeBtn.setOnClickListener {
            val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = cm.primaryClip
            // Only the first clip item is read. A null clip or empty clipboard yields "", which
            // extractCode also returns as "", so the prompt toast is shown. Pasting "Your code is
            // 482913." puts "482913" in the field.
            val text = clip?.getItemAt(0)?.coerceToText(this)?.toString().orEmpty()
            val code = extractCode(text)
            if (code.isEmpty()) {
                Toast.makeText(this, R.string.enter_code, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            binding.codeEt.setText(code)
            // Moves the cursor to the end of the inserted code.
            binding.codeEt.setSelection(code.length)
        }

        binding.confirmBtn.setOnClickListener {
            // The text is trimmed before sending, so " 1234 " is sent as "1234".
            val code = binding.codeEt.text?.toString()?.trim().orEmpty()
            if (code.isEmpty()) {
                Toast.makeText(this, R.string.enter_code, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            verifyCodeAndContinue(email, password, username, code)
        }
    }

    // Picks the first standalone 4-8 digit number out of the pasted text.
    private fun extractCode(text: String): String {
        // The \b word boundaries keep digits that sit inside a longer run from matching. In "ref
        // 123456789" nothing matches, while "code:4821" yields "4821".
        val regex = Regex("\\b\\d{4,8}\\b")
        return regex.find(text)?.value?.trim().orEmpty()
    }

    private fun verifyCodeAndContinue(email: String, password: String, username: String, code: String) {
        // The button is disabled while the request is in flight so repeated taps cannot send more
        // verifications; both callbacks enable it again.
        binding.confirmBtn.isEnabled = false
        binding.confirmBtn.alpha = 0.6f

        val client = ChatHttpClients.newClient()
        val json = JSONObject()
            .put("email", email)
            .put("code", code)

        val body = json.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
        val req = Request.Builder()
            .url("https://app-backend.example/api/verify-code")
            .post(body)
            .build()

        client.newCall(req).enqueue(
            ChatHttpCallbacks.create(
                onFailure = { _, _ ->
                    runOnUiThread {
                        // On a network failure the button is enabled again so the user can retry.
                        binding.confirmBtn.isEnabled = true
                        binding.confirmBtn.alpha = 1.0f
                        Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show()
                    }
                },
                onResponse = { _, resp ->
                    val statusCode = resp.code
                    val text = resp.body?.string().orEmpty()
                    resp.close()
                    runOnUiThread {
                        // The button is enabled for every status, including 200, before the
                        // activity moves on.
                        binding.confirmBtn.isEnabled = true
                        binding.confirmBtn.alpha = 1.0f

                        when (statusCode) {
                            200 -> completeRegistration(email, password, username)
                            else -> {
                                // The body is matched by case-insensitive substring, so "Code NOT
                                // APPROVED" selects code_not_approved. If the body contains both
                                // phrases, the not-approved message wins.
                                val msg = when {
                                    text.contains("not approved", true) -> getString(R.string.code_not_approved)
                                    text.contains("invalid code", true) -> getString(R.string.code_invalid)
                                    else -> getString(R.string.something_went_wrong)
                                }
                                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                }
            )
        )
    }

    /**
     * Runs only after the server accepts the code. On success it saves the session first, then
     * starts the push-token and Firebase steps without waiting for them, opens MainActivity and
     * finishes, so back navigation does not return here. An error that mentions both "already" and
     * "email" shows the duplicate-email message. The confirm button state is not changed here.
     */
    private fun completeRegistration(email: String, password: String, username: String) {
        ServerChatsApi.syncRegisteredUser(
            email = email,
            username = username,
            password = password,
            onSuccess = {
                runOnUiThread {
                    ServerSessionStore.save(this, email, username)
                    refreshServerPushRegistration()
                    syncLegacyFirebaseShadowUserSilently(email, password)
                    startActivity(Intent(this, MainActivity::class.java))
                    finish()
                }
            },
            onError = { error ->
                runOnUiThread {
                    val msg =
                        if (error.contains("already", true) && error.contains("email", true)) {
                            getString(R.string.email_already_exists)
                        } else {
                            getString(R.string.something_went_wrong)
                        }
                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
                }
            }
        )
    }

    // Mirrors the account into Firebase Auth; if creating fails, tries signing in, and only logs further failures.
    private fun syncLegacyFirebaseShadowUserSilently(email: String, password: String) {
        // A failed create for any reason, including an existing account, leads to a sign-in with
        // the same credentials. A successful create or sign-in triggers nothing further.
        legacyAuth()
            .createUserWithEmailAndPassword(email, password)
            .addOnFailureListener {
                legacyAuth()
                    .signInWithEmailAndPassword(email, password)
                    .addOnFailureListener { error ->
                        Log.d("ConfirmCodeActivity", "Silent Firebase registration/sign-in skipped: ${error.message}")
                    }
            }
    }

    private fun refreshServerPushRegistration() {
        // Fetches the current messaging token asynchronously and sends it to the server only on
        // success; a failed fetch is ignored.
        FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->
            ServerDeviceApi.registerPushToken(token)
        }
    }
}
