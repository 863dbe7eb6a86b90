/*
 * Shows server-side account requests to an admin and lets the admin approve or reject pending
 * ones, open a support chat with the requester, or delete a decided requester's account. onCreate
 * checks admin access, then loadRequests fetches the list and hands the raw body to
 * renderRequests, which builds one card per item through buildRequestCard. A card's buttons lead
 * to showReplyDialog, then performDecision posts the decision; on success it shows a toast or the
 * generated-code dialog and reloads the list. The HTTP and delete results arrive through callbacks
 * and switch to the UI thread with runOnUiThread before touching any view.
 */
package com.example.vibechat

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.example.vibechat.chats.ServerChatsApi
import com.example.vibechat.databinding.ActivityAdminRequestsBinding
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * Keeps no list state of its own; every refresh rebuilds all cards from the latest server
 * response.
 */
class AdminRequestsActivity : AppCompatActivity() {
    companion object {
        private const val TAG = "AdminRequestsActivity"
    }

    /**
     * Assigned only after the admin check passes; every method that reads it is reached from
     * onCreate or from listeners set up after this assignment.
     */
    private lateinit var binding: ActivityAdminRequestsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Non-admins leave at once; the early return skips inflating the layout and the first
        // load, so binding stays unassigned.
        if (!AdminAccess.isAdmin(this)) {
            finish()
            return
        }
        binding = ActivityAdminRequestsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.backBtn.setOnClickListener { finish() }
        binding.refreshBtn.setOnClickListener { loadRequests() }
        // First load; the refresh button reruns the same request and replaces the whole list.
        loadRequests()
    }

    /**
     * Shows the spinner, hides the empty label and sends an asynchronous GET whose body is passed
     * to renderRequests only for a 2xx response.
     */
    private fun loadRequests() {
        Log.d(TAG, "loadRequests: started")
        binding.loadingPb.visibility = View.VISIBLE
        binding.emptyTv.visibility = View.GONE
        val adminEmail = ServerSessionStore.getEmail(this).trim().lowercase()
        val request = Request.Builder()
            .url("https://app-server.example/api/admin/requests?adminEmail=${Uri.encode(adminEmail)}")
            .get()
            .build()
        Log.d(TAG, "loadRequests: url=${request.url}")

        // enqueue returns at once; the results come back on a callback thread, so each branch
        // posts its view changes through runOnUiThread.
        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                onFailure = { _, _ ->
                    Log.e(TAG, "loadRequests: network failure")
                    runOnUiThread {
                        // The spinner is hidden on both failure and response paths, so it never
                        // stays visible after a finished call.
                        binding.loadingPb.visibility = View.GONE
                        Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show()
                    }
                },
                onResponse = { _, response ->
                    val bodyText = response.body?.string().orEmpty()
                    Log.d(
                        TAG,
                        "loadRequests: http=${response.code} ok=${response.isSuccessful} body=${bodyText.take(300)}"
                    )
                    response.close()
                    runOnUiThread {
                        binding.loadingPb.visibility = View.GONE
                        // A non-2xx code shows a generic toast and leaves the existing cards in
                        // place, because the container is cleared only inside renderRequests.
                        if (!response.isSuccessful) {
                            Toast.makeText(this, R.string.something_went_wrong, Toast.LENGTH_SHORT)
                                .show()
                            return@runOnUiThread
                        }
                        renderRequests(bodyText)
                    }
                }
            )
        )
    }

    /**
     * Parses the body as an object with an "items" array and adds one card per object entry, or
     * shows the empty label when none.
     */
    private fun renderRequests(body: String) {
        // Cleared first so a refresh never duplicates cards; after a parse failure the list
        // therefore ends up empty.
        binding.requestsContainer.removeAllViews()
        try {
            // A missing "items" key gives an empty array and the empty state; a body that is not a
            // JSON object throws and lands in the catch block.
            val items = JSONObject(body).optJSONArray("items") ?: JSONArray()
            Log.d(TAG, "renderRequests: items=${items.length()}")
            if (items.length() == 0) {
                binding.emptyTv.visibility = View.VISIBLE
                return
            }
            binding.emptyTv.visibility = View.GONE
            for (i in 0 until items.length()) {
                // Entries that are not objects are skipped without a message, so the card count
                // can be lower than items.length().
                val item = items.optJSONObject(i) ?: continue
                Log.d(
                    TAG,
                    "renderRequests: item[$i] status=${item.optString("status")} email=${item.optString("user_email")}"
                )
                binding.requestsContainer.addView(buildRequestCard(item))
            }
        } catch (e: Exception) {
            Log.e(TAG, "renderRequests: parse failed body=${body.take(300)}")
            binding.emptyTv.visibility = View.VISIBLE
            Toast.makeText(this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Inflates one card without attaching it, fills its texts from the item and wires its buttons
     * to the dialogs and actions below.
     */
    private fun buildRequestCard(item: JSONObject): View {
        val view = LayoutInflater.from(this).inflate(
            R.layout.item_admin_request,
            binding.requestsContainer,
            false
        )

        val emailTv = view.findViewById<TextView>(R.id.request_email_tv)
        val statusTv = view.findViewById<TextView>(R.id.request_status_tv)
        val reasonTv = view.findViewById<TextView>(R.id.request_reason_tv)
        val createdTv = view.findViewById<TextView>(R.id.request_created_tv)
        val codeTv = view.findViewById<TextView>(R.id.request_code_tv)
        val openChatBtn = view.findViewById<TextView>(R.id.request_open_chat_btn)
        val deleteAccountBtn = view.findViewById<TextView>(R.id.request_delete_account_btn)
        val approveBtn = view.findViewById<TextView>(R.id.request_approve_btn)
        val rejectBtn = view.findViewById<TextView>(R.id.request_reject_btn)
        val actionsRow = view.findViewById<LinearLayout>(R.id.request_actions_row)

        val requestId = item.optString("id")
        val email = item.optString("user_email")
        // A blank status counts as pending, so such a card shows the approve and reject buttons.
        val status = item.optString("status").ifBlank { "pending" }
        // A reason sent as the text "null" is treated as empty and shows the empty-reason
        // placeholder instead.
        val reason = item.optString("reason").nullIfNullLiteral().orEmpty()
        val createdAt = item.optString("created_at")
        val generatedCode = item.optString("code").nullIfNullLiteral().orEmpty()

        emailTv.text = email
        statusTv.text = getString(R.string.admin_request_status_format, status)
        reasonTv.text = if (reason.isBlank()) {
            getString(R.string.admin_request_reason_empty)
        } else {
            getString(R.string.admin_request_reason_format, reason)
        }
        createdTv.text = getString(
            R.string.admin_request_created_format,
            ChatMessageUtils.formatAdminDate(createdAt)
        )
        openChatBtn.setOnClickListener { openSupportChat(email) }
        deleteAccountBtn.setOnClickListener { confirmDeleteAccount(email, fromChat = false) }

        // The code line appears only when the item carries a non-blank code that is not the "null"
        // text.
        if (generatedCode.isBlank()) {
            codeTv.visibility = View.GONE
        } else {
            codeTv.visibility = View.VISIBLE
            codeTv.text = getString(R.string.admin_request_code_format, generatedCode)
        }

        // Compared without case, so "Pending" and "PENDING" both show the action row.
        val isPending = status.equals("pending", ignoreCase = true)
        actionsRow.visibility = if (isPending) View.VISIBLE else View.GONE
        // Delete is offered only for decided requests from non-admin emails; for example status
        // "approved" from a regular user shows delete and hides the action row, while any pending
        // card hides delete.
        deleteAccountBtn.visibility = if (!isPending && !AdminAccess.isAdminEmail(email)) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // Both buttons capture this card's requestId; the reply entered in the dialog may be an
        // empty string.
        approveBtn.setOnClickListener {
            showReplyDialog(
                title = getString(R.string.admin_request_approve_title),
                hint = getString(R.string.admin_request_reply_hint)
            ) { reply ->
                performDecision(requestId = requestId, approve = true, reply = reply)
            }
        }
        rejectBtn.setOnClickListener {
            showReplyDialog(
                title = getString(R.string.admin_request_reject_title),
                hint = getString(R.string.admin_request_reply_hint)
            ) { reply ->
                performDecision(requestId = requestId, approve = false, reply = reply)
            }
        }

        return view
    }

    /**
     * Shows a custom reply dialog and calls onSubmit with the trimmed input when submit is tapped;
     * cancel just closes it.
     */
    private fun showReplyDialog(
        title: String,
        hint: String,
        onSubmit: (String) -> Unit
    ) {
        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_admin_request_reply, null)
        val titleTv = dialogView.findViewById<TextView>(R.id.dialog_title_tv)
        val replyInput = dialogView.findViewById<EditText>(R.id.dialog_input_et)
        val cancelBtn = dialogView.findViewById<TextView>(R.id.dialog_cancel_btn)
        val submitBtn = dialogView.findViewById<TextView>(R.id.dialog_submit_btn)

        titleTv.text = title
        replyInput.hint = hint

        val dialog = AlertDialog.Builder(this).setView(dialogView).create()
        // The transparent window background lets the inflated layout draw its own shape instead of
        // the default dialog frame.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        cancelBtn.setOnClickListener { dialog.dismiss() }
        submitBtn.setOnClickListener {
            // A null input becomes "", and submit always calls onSubmit before dismissing, even
            // with no text.
            onSubmit(replyInput.text?.toString()?.trim().orEmpty())
            dialog.dismiss()
        }
        dialog.show()
        VibeDialogStyler.style(dialog)
    }

    /**
     * Posts an approve or reject decision with the admin's reply, then shows the outcome and
     * reloads the list on success.
     */
    private fun performDecision(requestId: String, approve: Boolean, reply: String) {
        // A blank id would produce the path "/api/admin/requests//approve", so it is stopped here
        // with a generic toast.
        if (requestId.isBlank()) {
            Toast.makeText(this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show()
            return
        }

        // The route is the last path segment, either ".../approve" or ".../reject".
        val route = if (approve) "approve" else "reject"
        Log.d(TAG, "performDecision: route=$route id=$requestId reply=${reply.take(80)}")

        val adminEmail = ServerSessionStore.getEmail(this).trim().lowercase()
        val payload = JSONObject()
            .put("reply", reply)
            .put("adminEmail", adminEmail)

        val body = payload.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
        val request = Request.Builder()
            .url("https://app-server.example/api/admin/requests/${Uri.encode(requestId)}/$route")
            .post(body)
            .build()
        Log.d(TAG, "performDecision: url=${request.url}")

        ChatHttpClients.newClient().newCall(request).enqueue(
            ChatHttpCallbacks.create(
                onFailure = { _, _ ->
                    Log.e(TAG, "performDecision: network failure route=$route id=$requestId")
                    runOnUiThread {
                        Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show()
                    }
                },
                onResponse = { _, response ->
                    val success = response.isSuccessful
                    val code = response.code
                    val bodyText = response.body?.string().orEmpty()
                    Log.d(
                        TAG,
                        "performDecision: http=$code success=$success body=${bodyText.take(300)}"
                    )
                    response.close()
                    runOnUiThread {
                        if (!success) {
                            // Builds a message such as "HTTP 403: forbidden" for a 403 whose body
                            // is {"error":"forbidden"}; the part after the colon comes from
                            // extractServerError.
                            val errorText = buildString {
                                append("HTTP ")
                                append(code)
                                val serverError = extractServerError(bodyText)
                                if (serverError.isNotBlank()) {
                                    append(": ")
                                    append(serverError)
                                }
                            }
                            Toast.makeText(this, errorText, Toast.LENGTH_LONG).show()
                            return@runOnUiThread
                        }

                        if (approve) {
                            // A missing or blank email ends up as "", which the result dialog's
                            // chat button later rejects with a toast.
                            val approvedEmail = extractItemEmail(bodyText).nullIfEmpty().orEmpty()
                            showApprovedResult(email = approvedEmail, bodyText = bodyText)
                        } else {
                            Toast.makeText(this, R.string.admin_request_rejected, Toast.LENGTH_SHORT).show()
                        }
                        // The list is reloaded only after a successful decision, so the card's new
                        // status replaces the pending one.
                        loadRequests()
                    }
                }
            )
        )
    }

    /**
     * Reads item.code from the approve response; with no code it only toasts, otherwise it shows a
     * dialog with the code, a copy button and a chat shortcut.
     */
    private fun showApprovedResult(email: String, bodyText: String) {
        // takeUnless drops a JSON null so it is not turned into text, and any parse failure also
        // yields an empty code.
        val code = try {
            JSONObject(bodyText)
                .optJSONObject("item")
                ?.takeUnless { it.isNull("code") }
                ?.optString("code")
                .orEmpty()
        } catch (e: Exception) {
            ""
        }
        if (code.isBlank()) {
            Toast.makeText(this, R.string.admin_request_approved, Toast.LENGTH_SHORT).show()
            return
        }

        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_admin_request_result, null)
        val titleTv = dialogView.findViewById<TextView>(R.id.dialog_title_tv)
        val messageTv = dialogView.findViewById<TextView>(R.id.dialog_message_tv)
        val codeChipTv = dialogView.findViewById<TextView>(R.id.dialog_code_chip_tv)
        val copyBtn = dialogView.findViewById<TextView>(R.id.dialog_copy_btn)
        val openChatBtn = dialogView.findViewById<TextView>(R.id.dialog_open_chat_btn)
        val closeBtn = dialogView.findViewById<TextView>(R.id.dialog_close_btn)

        titleTv.text = getString(R.string.admin_request_approved)
        messageTv.text = getString(R.string.admin_request_generated_code_message, code)
        codeChipTv.text = code

        val dialog = AlertDialog.Builder(this).setView(dialogView).create()
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        // Copying leaves the dialog open; only the chat and close buttons dismiss it.
        copyBtn.setOnClickListener { copyToClipboard(code) }
        // The dialog is dismissed before the chat opens, so going back from the chat returns to
        // the list.
        openChatBtn.setOnClickListener {
            dialog.dismiss()
            openSupportChat(email)
        }
        closeBtn.setOnClickListener { dialog.dismiss() }
        dialog.show()
        VibeDialogStyler.style(dialog)
    }

    private fun copyToClipboard(text: String) {
        // If the clipboard service is missing, the method returns silently with no toast.
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
        clipboard.setPrimaryClip(ClipData.newPlainText("admin_code", text))
        Toast.makeText(this, R.string.id_copied, Toast.LENGTH_SHORT).show()
    }

    /**
     * Prefers the JSON "error" field; otherwise falls back to the first 160 characters of the raw
     * body, or to the generic message when the body is blank. For example, "{}" yields "{}" and an
     * HTML page yields its first 160 characters.
     */
    private fun extractServerError(bodyText: String): String {
        return try {
            JSONObject(bodyText).optString("error").trim().ifEmpty {
                bodyText.takeIf { it.isNotBlank() }?.take(160)
                    ?: getString(R.string.something_went_wrong)
            }
        } catch (e: Exception) {
            bodyText.takeIf { it.isNotBlank() }?.take(160)
                ?: getString(R.string.something_went_wrong)
        }
    }

    /**
     * Returns item.user_email from the response, or "" when the body is not JSON or the item is
     * missing.
     */
    private fun extractItemEmail(bodyText: String): String {
        return try {
            JSONObject(bodyText).optJSONObject("item")?.optString("user_email").orEmpty()
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Opens the chat screen in admin mode for the trimmed email; a blank email only shows a toast.
     */
    private fun openSupportChat(email: String) {
        val targetEmail = email.trim()
        if (targetEmail.isBlank()) {
            Toast.makeText(this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show()
            return
        }
        startActivity(
            Intent(this, AdminChatActivity::class.java)
                .putExtra(AdminChatActivity.EXTRA_EMAIL, targetEmail)
                .putExtra(AdminChatActivity.EXTRA_IS_ADMIN_MODE, true)
        )
    }

    /**
     * Asks for confirmation with a danger dialog; only on confirm is deleteAccount called with the
     * trimmed email.
     */
    private fun confirmDeleteAccount(email: String, fromChat: Boolean) {
        val targetEmail = email.trim()
        if (targetEmail.isBlank()) {
            Toast.makeText(this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show()
            return
        }
        val messageRes = if (fromChat) {
            R.string.admin_delete_account_message_with_chat
        } else {
            R.string.admin_delete_account_message
        }
        ChatDialogUtils.showDangerConfirmDialog(
            activity = this,
            title = getString(R.string.admin_delete_account_title),
            message = getString(messageRes, targetEmail),
            confirmLabel = getString(R.string.delete),
            onConfirm = { deleteAccount(targetEmail) }
        )
    }

    /**
     * Asks the server to delete the user; on success it toasts and reloads the list so the deleted
     * requester's cards are refreshed.
     */
    private fun deleteAccount(email: String) {
        ServerChatsApi.deleteAdminUser(
            targetEmail = email,
            onSuccess = {
                runOnUiThread {
                    Toast.makeText(this, R.string.admin_delete_account_success, Toast.LENGTH_SHORT).show()
                    loadRequests()
                }
            },
            onError = { error ->
                runOnUiThread {
                    // A blank error from the API is replaced with the generic message, so the
                    // toast never shows empty text.
                    val message = error.ifBlank { getString(R.string.something_went_wrong) }
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show()
                }
            }
        )
    }

    /**
     * Returns null for blank as well as empty text, so whitespace-only values are treated as
     * missing.
     */
    private fun String.nullIfEmpty(): String? = takeIf { it.isNotBlank() }

    // The server may send a JSON null as the literal text "null".
    private fun String.nullIfNullLiteral(): String? = takeUnless { it.equals("null", ignoreCase = true) }
}
