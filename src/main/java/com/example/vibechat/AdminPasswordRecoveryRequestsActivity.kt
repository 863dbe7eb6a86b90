/*
 * Shows password recovery requests to an admin as cards. Pending cards get approve and reject
 * buttons, and every card has a button that opens an admin chat with the requester. loadRequests
 * fetches all requests and rebuilds the cards. Approve or reject first asks for a reply through
 * showReplyDialog, then decide sends the decision and reloads the list. Server callbacks update
 * views only inside runOnUiThread.
 */
package com.example.vibechat

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.example.vibechat.chats.ServerChatsApi
import com.example.vibechat.databinding.ActivityAdminPasswordRecoveryRequestsBinding
import com.example.vibechat.databinding.DialogAdminRequestReplyBinding
import com.example.vibechat.databinding.ItemAdminPasswordRecoveryRequestBinding

class AdminPasswordRecoveryRequestsActivity : AppCompatActivity() {

    private lateinit var binding: ActivityAdminPasswordRecoveryRequestsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Non-admins close before binding is set, and the early return keeps later code from
        // touching it.
        if (!AdminAccess.isAdmin(this)) {
            finish()
            return
        }
        binding = ActivityAdminPasswordRecoveryRequestsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.backBtn.setOnClickListener { finish() }
        binding.refreshBtn.setOnClickListener { loadRequests() }
        loadRequests()
    }

    private fun loadRequests() {
        binding.loadingPb.visibility = View.VISIBLE
        // Before each request the spinner shows and the empty text is hidden. On error a toast
        // appears and the earlier cards stay.
        binding.emptyTv.visibility = View.GONE
        ServerChatsApi.getAdminPasswordRecoveryRequests(
            onSuccess = { items ->
                runOnUiThread {
                    binding.loadingPb.visibility = View.GONE
                    binding.requestsContainer.removeAllViews()
                    // The empty text shows only for an empty list, but its string is set either
                    // way.
                    binding.emptyTv.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
                    binding.emptyTv.text = getString(R.string.admin_recovery_empty)
                    items.forEach { binding.requestsContainer.addView(buildRequestCard(it)) }
                }
            },
            onError = { error ->
                runOnUiThread {
                    binding.loadingPb.visibility = View.GONE
                    Toast.makeText(this, error.ifBlank { getString(R.string.something_went_wrong) }, Toast.LENGTH_SHORT).show()
                }
            }
        )
    }

    private fun buildRequestCard(item: ServerChatsApi.AdminPasswordRecoveryRequestItem): View {
        val row = ItemAdminPasswordRecoveryRequestBinding.inflate(LayoutInflater.from(this), binding.requestsContainer, false)
        // The display name falls back to the part of the email before "@": a blank username with
        // "sam@host" gives "sam", and an email with no "@" is used whole.
        val name = item.username.ifBlank { item.email.substringBefore("@") }
        row.requestNameTv.text = name
        row.requestEmailTv.text = item.email
        row.requestStatusTv.text = getString(R.string.admin_request_status_format, item.status)
        row.requestCreatedTv.text = getString(R.string.admin_recovery_created, ChatMessageUtils.formatAdminDate(item.createdAt))
        // The reply line is hidden when adminReply is null or blank.
        row.requestReplyTv.visibility = if (item.adminReply.isNullOrBlank()) View.GONE else View.VISIBLE
        row.requestReplyTv.text = getString(R.string.admin_recovery_reply, item.adminReply.orEmpty())
        // The avatar letter is the first character of the name in upper case, or "?" when the name
        // is empty.
        row.requestAvatarTv.text = name.firstOrNull()?.uppercase() ?: "?"
        // Each card is freshly inflated, so only one avatar view needs hiding. With an image URL
        // the letter is hidden and Glide loads the image into the image view; without one the
        // image view is hidden.
        if (item.profileImage.isNotBlank()) {
            row.requestAvatarTv.visibility = View.GONE
            Glide.with(this).load(item.profileImage).into(row.requestAvatarIv)
        } else {
            row.requestAvatarIv.visibility = View.GONE
        }
        // Only requests whose status is "pending", ignoring case, show the approve and reject
        // buttons.
        row.requestActionsRow.visibility =
            if (item.status.equals("pending", ignoreCase = true)) View.VISIBLE else View.GONE
        row.requestApproveBtn.setOnClickListener {
            showReplyDialog(getString(R.string.admin_recovery_approve_title)) { reply -> decide(item.id, true, reply) }
        }
        row.requestRejectBtn.setOnClickListener {
            showReplyDialog(getString(R.string.admin_recovery_reject_title)) { reply -> decide(item.id, false, reply) }
        }
        row.requestOpenChatBtn.setOnClickListener {
            // Opens the admin chat with the requester's email, the password_recovery topic and
            // admin mode turned on.
            startActivity(
                Intent(this, AdminChatActivity::class.java)
                    .putExtra(AdminChatActivity.EXTRA_EMAIL, item.email)
                    .putExtra(AdminChatActivity.EXTRA_TOPIC, "password_recovery")
                    .putExtra(AdminChatActivity.EXTRA_IS_ADMIN_MODE, true)
            )
        }
        return row.root
    }

    /**
     * Submit passes the trimmed input, which may be empty, and then dismisses; cancel dismisses
     * without a decision. The dialog is styled after it is shown.
     */
    private fun showReplyDialog(title: String, onSubmit: (String) -> Unit) {
        val dialogBinding = DialogAdminRequestReplyBinding.inflate(LayoutInflater.from(this))
        dialogBinding.dialogTitleTv.text = title
        dialogBinding.dialogInputEt.hint = getString(R.string.admin_request_reply_hint)
        val dialog = AlertDialog.Builder(this).setView(dialogBinding.root).create()
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialogBinding.dialogCancelBtn.setOnClickListener { dialog.dismiss() }
        dialogBinding.dialogSubmitBtn.setOnClickListener {
            onSubmit(dialogBinding.dialogInputEt.text?.toString()?.trim().orEmpty())
            dialog.dismiss()
        }
        dialog.show()
        VibeDialogStyler.style(dialog)
    }

    /**
     * Sends approve or reject together with the reply. Success shows the matching toast and
     * reloads, so the cards show the server's new status; errors use a long toast.
     */
    private fun decide(requestId: String, approve: Boolean, reply: String) {
        ServerChatsApi.decideAdminPasswordRecoveryRequest(
            requestId = requestId,
            approve = approve,
            reply = reply,
            onSuccess = {
                runOnUiThread {
                    Toast.makeText(
                        this,
                        if (approve) R.string.admin_recovery_approved else R.string.admin_recovery_rejected,
                        Toast.LENGTH_SHORT
                    ).show()
                    loadRequests()
                }
            },
            onError = { error ->
                runOnUiThread {
                    Toast.makeText(this, error.ifBlank { getString(R.string.something_went_wrong) }, Toast.LENGTH_LONG).show()
                }
            }
        )
    }
}
