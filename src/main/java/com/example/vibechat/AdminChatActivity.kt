/*
 * Shows one support conversation, either for the signed-in user or, in admin mode, for the admin
 * answering the user whose email came in the intent. While the screen is started, a self-reposting
 * runnable fetches the message list every 3 seconds and renderMessages rebuilds the bubble column
 * only when the response body differs from the last one drawn. Sending posts JSON, disables the
 * button until a reply, and on success clears the field and reloads at once. A non-2xx reply may
 * carry a warn or ban action: the input is cleared, a matching toast is shown, and a ban stores
 * the block and restarts at the login screen. Admin mode also lets a long-press on the header
 * delete the user's account.
 */
package com.example.vibechat

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.example.vibechat.chats.ServerChatsApi
import com.example.vibechat.databinding.ActivityAdminChatBinding
import java.net.URLEncoder
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import android.util.TypedValue

class AdminChatActivity : AppCompatActivity() {
    /**
     * Intent keys callers use to open this screen; only EXTRA_EMAIL is required for any loading or
     * sending to happen.
     */
    companion object {
        const val EXTRA_EMAIL = "extra_email"
        const val EXTRA_IS_ADMIN_MODE = "extra_is_admin_mode"
        const val EXTRA_TOPIC = "extra_topic"
        const val EXTRA_META_REASON = "extra_meta_reason"
    }

    private lateinit var binding: ActivityAdminChatBinding
    private val uiHandler = Handler(Looper.getMainLooper())
    /**
     * Non-null exactly while polling is scheduled; startPolling uses it to avoid posting a second
     * loop.
     */
    private var pollRunnable: Runnable? = null
    /**
     * Limits poll failures to one toast: set on the first failure and cleared by any response, so
     * repeated failures every 3 s stay quiet until the network answers again.
     */
    private var hasShownPollError = false
    private var currentEmail = ""
    private var currentTopic = "general"
    private var currentMetaReason: String? = null
    private var isAdminMode = false
    /**
     * Raw body of the last response drawn; an identical body skips the rebuild, and clearing it
     * forces the next one to render.
     */
    private var lastRenderedSignature = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAdminChatBinding.inflate(layoutInflater)
        setContentView(binding.root)

        currentEmail = intent.getStringExtra(EXTRA_EMAIL).orEmpty()
        // A missing or blank topic becomes "general", which also picks the generic hint and is
        // what gets sent.
        currentTopic = intent.getStringExtra(EXTRA_TOPIC)?.ifBlank { "general" } ?: "general"
        // Blank becomes null, and JSONObject.put with a null value leaves "metaReason" out of the
        // send body.
        currentMetaReason = intent.getStringExtra(EXTRA_META_REASON)?.ifBlank { null }
        // The extra alone does not grant admin mode; the signed-in email must also pass
        // AdminAccess.isAdmin.
        isAdminMode = intent.getBooleanExtra(EXTRA_IS_ADMIN_MODE, false) && AdminAccess.isAdmin(this)

        // Toolbar back
        binding.backBtn.setOnClickListener { finish() }

        // Send button
        binding.sendBtn.setOnClickListener {
            val text = binding.messageEt.text?.toString()?.trim().orEmpty()
            if (text.isEmpty()) return@setOnClickListener
            sendMessage(currentEmail, text)
        }

        // Sends on the IME send action or a hardware Enter press without Shift; Shift+Enter
        // returns false so the default handling runs, while a send key on empty text is still
        // consumed.
        binding.messageEt.setOnEditorActionListener { _, actionId, event ->
            val shouldSend = actionId == EditorInfo.IME_ACTION_SEND ||
                (event?.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN && !event.isShiftPressed)
            if (shouldSend) {
                val text = binding.messageEt.text?.toString()?.trim().orEmpty()
                if (text.isNotEmpty()) sendMessage(currentEmail, text)
                true
            } else {
                false
            }
        }

        binding.titleTv.text = if (isAdminMode) {
            getString(R.string.admin_support_chat_title)
        } else {
            getString(R.string.admin_chat)
        }
        binding.subtitleTv.text = if (isAdminMode) {
            // A blank email is shown as "unknown" rather than leaving the placeholder empty.
            getString(R.string.admin_support_chat_hint, currentEmail.ifBlank { "unknown" })
        } else {
            getString(resolveUserChatHintRes())
        }

        // Only admins get the delete gesture, on either header line.
        if (isAdminMode) {
            val deleteListener = View.OnLongClickListener {
                confirmDeleteCurrentUser()
                true
            }
            binding.titleTv.setOnLongClickListener(deleteListener)
            binding.subtitleTv.setOnLongClickListener(deleteListener)
        }

        // onStart runs right after and posts another immediate load; if both bodies match, the
        // signature check draws it only once.
        if (currentEmail.isNotEmpty()) {
            loadMessages(currentEmail)
        }
    }

    /**
     * Case- and space-insensitive match, e.g. " Ban_Appeal " picks the ban hint; any unrecognised
     * topic gets the generic hint.
     */
    private fun resolveUserChatHintRes(): Int {
        return when (currentTopic.trim().lowercase()) {
            "registration" -> R.string.admin_chat_hint_registration
            "password_recovery" -> R.string.admin_chat_hint_password
            "ban_appeal" -> R.string.admin_chat_hint_ban
            else -> R.string.admin_chat_hint
        }
    }

    /**
     * Polling is tied to visibility: started here, stopped in onStop.
     */
    override fun onStart() {
        super.onStart()
        startPolling()
    }

    override fun onStop() {
        super.onStop()
        stopPolling()
    }

    // ─── Polling ────────────────────────────────────────────────────────────

    private fun startPolling() {
        // No email means nothing to fetch, and an existing runnable means a loop is already
        // running.
        if (currentEmail.isEmpty() || pollRunnable != null) return
        // The first run is immediate via post; each run then reschedules itself 3000 ms later
        // without waiting for its request, so responses can arrive after the next poll has
        // started.
        pollRunnable = object : Runnable {
            override fun run() {
                loadMessages(currentEmail)
                uiHandler.postDelayed(this, 3_000)
            }
        }
        uiHandler.post(pollRunnable!!)
    }

    private fun stopPolling() {
        // Only the pending repost is removed; a request already in flight still completes and
        // renders.
        val r = pollRunnable ?: return
        uiHandler.removeCallbacks(r)
        pollRunnable = null
    }

    // ─── Load messages ───────────────────────────────────────────────────────

    private fun loadMessages(email: String) {
        // The email is URL-encoded so characters such as '+' and '@' survive in the query string.
        val req = Request.Builder()
            .url("https://app-backend.example/api/support/chat/list?email=" + URLEncoder.encode(email, "UTF-8"))
            .get()
            .build()

        // Both callbacks switch to runOnUiThread before touching views or the flags. Any HTTP
        // status reaches onResponse, so error bodies are passed to renderMessages too.
        ChatHttpClients.newClient().newCall(req).enqueue(
            ChatHttpCallbacks.create(
                onFailure = { _, _ ->
                    runOnUiThread {
                        if (!hasShownPollError) {
                            hasShownPollError = true
                            Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show()
                        }
                    }
                },
                onResponse = { _, response ->
                    val body = response.body?.string().orEmpty()
                    response.close()
                    runOnUiThread {
                        // A response of any kind re-arms the failure toast.
                        hasShownPollError = false
                        renderMessages(body)
                    }
                },
            ),
        )
    }

    private fun renderMessages(json: String) {
        // The signature is stored before parsing, so a body that repeats with ok=false or bad JSON
        // shows its error toast once, not every poll.
        if (json == lastRenderedSignature) return
        lastRenderedSignature = json
        binding.chatMessagesContainer.removeAllViews()
        try {
            val obj = JSONObject(json)
            // The container is already cleared here, so a failed list leaves the chat empty.
            if (!obj.optBoolean("ok", false)) {
                Toast.makeText(this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show()
                return
            }
            // A missing "items" array renders as an empty chat without a toast.
            val messages = obj.optJSONArray("items") ?: return
            for (i in 0 until messages.length()) {
                val item = messages.getJSONObject(i)
                val sender = item.optString("sender", "user")
                val text = item.optString("message", "")
                // Admin sees themselves on the right; user sees themselves on the right
                val outgoing = if (isAdminMode) sender == "admin" else sender == "user"
                binding.chatMessagesContainer.addView(buildBubble(text, outgoing))
            }
            // Scroll to bottom only if the message field is not in focus
            if (!binding.messageEt.hasFocus()) {
                binding.chatScroll.post {
                    binding.chatScroll.fullScroll(View.FOCUS_DOWN)
                }
            }
        } catch (e: Exception) {
            Toast.makeText(this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show()
        }
    }

    // ─── Bubble builder ─────────────────────────────────────────────────────

    private fun buildBubble(text: String, isSelf: Boolean): TextView {
        val tv = TextView(this)
        tv.text = text
        // Own messages get black text on message_from_curr_user; the other side gets white text on
        // message_shape.
        tv.setTextColor(getColor(if (isSelf) R.color.black else R.color.white))
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        tv.setLineSpacing(dp(2).toFloat(), 1f)
        tv.setPadding(dp(16), dp(12), dp(16), dp(12))
        tv.background = getDrawable(if (isSelf) R.drawable.message_from_curr_user else R.drawable.message_shape)

        val lp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT,
        )
        // This margin is in raw pixels, unlike the dp-converted margins below.
        lp.topMargin = 10
        lp.width = LinearLayout.LayoutParams.WRAP_CONTENT
        lp.gravity = if (isSelf) Gravity.END else Gravity.START
        // A 48 dp gap on the side away from the bubble's edge, plus maxWidth at 72% of the screen,
        // e.g. 1080 px wide gives 777 px.
        lp.marginStart = if (isSelf) dp(48) else 0
        lp.marginEnd = if (!isSelf) dp(48) else 0
        tv.layoutParams = lp
        tv.maxWidth = (resources.displayMetrics.widthPixels * 0.72f).toInt()
        tv.setTextIsSelectable(true)
        // Long-press copies the whole message, on top of normal text selection.
        tv.setOnLongClickListener {
            copyToClipboard(text)
            true
        }
        return tv
    }

    // ─── Send ────────────────────────────────────────────────────────────────

    private fun sendMessage(email: String, text: String) {
        if (email.isEmpty()) {
            Toast.makeText(this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show()
            return
        }

        // Blocks duplicate sends until the request finishes; both callbacks re-enable the button.
        binding.sendBtn.isEnabled = false

        val sender = if (isAdminMode) "admin" else "user"

        val body = JSONObject()
            .put("email", email)
            .put("sender", sender)
            .put("message", text)
            .put("topic", currentTopic)
            .put("metaReason", currentMetaReason)
            .toString()
            .toRequestBody("application/json; charset=utf-8".toMediaType())

        val req = Request.Builder()
            .url("https://app-backend.example/api/support/chat/send")
            .post(body)
            .build()

        ChatHttpClients.newClient().newCall(req).enqueue(
            ChatHttpCallbacks.create(
                onFailure = { _, _ ->
                    runOnUiThread {
                        binding.sendBtn.isEnabled = true
                        Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show()
                    }
                },
                onResponse = { _, response ->
                    val ok = response.isSuccessful
                    val bodyText = response.body?.string().orEmpty()
                    response.close()
                    runOnUiThread {
                        binding.sendBtn.isEnabled = true
                        if (!ok) {
                            // Only warn and ban clear the typed text; any other failure keeps it
                            // so the user can retry.
                            when (parseModerationAction(bodyText)) {
                                "warn", "ban" -> binding.messageEt.setText("")
                            }
                            Toast.makeText(this, buildModerationMessage(bodyText), Toast.LENGTH_LONG).show()
                            // A ban also ends the session here, after the toast is queued.
                            if (parseModerationAction(bodyText) == "ban") {
                                navigateToLoginWithAdminContact(email, bodyText)
                            }
                            return@runOnUiThread
                        }
                        binding.messageEt.setText("")
                        // Dropping focus lets the reload below auto-scroll, since renderMessages
                        // skips scrolling while the field is focused.
                        binding.messageEt.clearFocus()
                        // Only messages sent from user mode notify the primary admin; admin
                        // replies trigger nothing here.
                        if (!isAdminMode) {
                            ChatPushNotifier.triggerAdminSupportMessageNotification(
                                this,
                                AdminAccess.primaryAdminEmail(),
                                email,
                                currentTopic,
                                text,
                            )
                        }
                        // Forces the reload to redraw even if its body matches the last one drawn.
                        lastRenderedSignature = ""
                        loadMessages(email)
                    }
                },
            ),
        )
    }

    /**
     * E.g. {"actionType":"ban","reason":"spam"} gives account_banned_with_reason with "spam", a
     * blank reason gives the plain ban text, and an unknown action or non-JSON body gives the
     * generic error.
     */
    private fun buildModerationMessage(bodyText: String): String {
        return try {
            val obj = JSONObject(bodyText)
            val actionType = obj.optString("actionType")
            val reason = obj.optString("reason").takeIf { it.isNotBlank() }
            when (actionType) {
                "warn" -> reason?.let { getString(R.string.chat_warn_with_reason, it) }
                    ?: getString(R.string.chat_warn_default)
                "ban" -> reason?.let { getString(R.string.account_banned_with_reason, it) }
                    ?: getString(R.string.account_banned)
                else -> getString(R.string.something_went_wrong)
            }
        } catch (e: Exception) {
            getString(R.string.something_went_wrong)
        }
    }

    private fun parseModerationAction(bodyText: String): String? {
        return try {
            val obj = JSONObject(bodyText)
            // optString returns "" for a missing key, which takeIf turns into null.
            obj.optString("actionType").takeIf { it.isNotBlank() }
        } catch (e: Exception) {
            null
        }
    }

    private fun navigateToLoginWithAdminContact(email: String, bodyText: String) {
        val reason = parseModerationReason(bodyText)
        // The block is saved before navigating, so it is stored even though this activity finishes
        // right after.
        BlockedAccessStore.save(this, email, reason, "account")
        val intent = Intent(this, LoginActivity::class.java).apply {
            putExtra(LoginActivity.EXTRA_SHOW_CONTACT_ADMIN, true)
            putExtra(LoginActivity.EXTRA_BLOCKED_EMAIL, email)
            putExtra(LoginActivity.EXTRA_BLOCKED_REASON, reason)
            // CLEAR_TASK with NEW_TASK empties the current task, so back cannot return to this
            // chat from the login screen.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }
        startActivity(intent)
        finish()
    }

    private fun parseModerationReason(bodyText: String): String? {
        return try {
            val obj = JSONObject(bodyText)
            obj.optString("reason").takeIf { it.isNotBlank() }
        } catch (e: Exception) {
            null
        }
    }

    private fun confirmDeleteCurrentUser() {
        // Trimmed so the dialog and the delete request use the same value.
        val email = currentEmail.trim()
        if (email.isBlank()) {
            Toast.makeText(this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show()
            return
        }
        ChatDialogUtils.showDangerConfirmDialog(
            activity = this,
            title = getString(R.string.admin_delete_account_title),
            message = getString(R.string.admin_delete_account_message_with_chat, email),
            confirmLabel = getString(R.string.delete),
            onConfirm = { deleteCurrentUserAccount(email) },
        )
    }

    /**
     * Success closes the chat, since that user no longer exists; a blank error message falls back
     * to the generic text.
     */
    private fun deleteCurrentUserAccount(email: String) {
        ServerChatsApi.deleteAdminUser(
            targetEmail = email,
            onSuccess = {
                runOnUiThread {
                    Toast.makeText(this, R.string.admin_delete_account_success, Toast.LENGTH_SHORT).show()
                    finish()
                }
            },
            onError = { message ->
                runOnUiThread {
                    val text = message.ifBlank { getString(R.string.something_went_wrong) }
                    Toast.makeText(this, text, Toast.LENGTH_LONG).show()
                }
            },
        )
    }

    private fun copyToClipboard(text: String) {
        // No clipboard service means nothing is copied and no toast is shown.
        val cb = getSystemService(CLIPBOARD_SERVICE) as? ClipboardManager ?: return
        cb.setPrimaryClip(ClipData.newPlainText("admin_chat_text", text))
        Toast.makeText(this, R.string.id_copied, Toast.LENGTH_SHORT).show()
    }

    /**
     * Converts dp to pixels for the current density and truncates, e.g. dp(16) at density 2.75
     * gives 44.
     */
    private fun dp(value: Int): Int =
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            value.toFloat(),
            resources.displayMetrics,
        ).toInt()
}
