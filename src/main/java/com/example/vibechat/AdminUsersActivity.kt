/*
 * An admin-only screen that searches users on the backend and shows each result as a card. From a
 * card the admin can open a profile dialog, open a chat in admin mode, or delete a non-admin
 * account. A search press stores the trimmed query in currentQuery and runs loadUsers, which
 * clears the list and rebuilds it from the result. Refresh and a successful delete rerun loadUsers
 * with that same stored query. Every ServerChatsApi callback switches to the UI thread with
 * runOnUiThread before it touches any view.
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
import com.example.vibechat.databinding.ActivityAdminUsersBinding
import com.example.vibechat.databinding.ItemAdminUserBinding

class AdminUsersActivity : AppCompatActivity() {

    private lateinit var binding: ActivityAdminUsersBinding
    /**
     * The query of the last search press. Refresh and the reload after a delete reuse it, so they
     * repeat the last search rather than whatever is typed in the field now.
     */
    private var currentQuery: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This check runs before anything is inflated. For a non-admin the activity finishes with
        // binding never set, and the return keeps every listener below from being registered.
        if (!AdminAccess.isAdmin(this)) {
            finish()
            return
        }
        binding = ActivityAdminUsersBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.backBtn.setOnClickListener { finish() }
        binding.hintTv.text = getString(R.string.admin_users_hint)
        binding.searchBtn.setOnClickListener {
            // Null text becomes an empty query and surrounding spaces are dropped, so "  bob " is
            // searched as "bob".
            currentQuery = binding.searchEt.text?.toString()?.trim().orEmpty()
            loadUsers()
        }
        binding.refreshBtn.setOnClickListener { loadUsers() }
    }

    private fun loadUsers() {
        // Old cards and the empty message are cleared and the spinner is shown before the request.
        // Each load therefore shows only its own result, and repeated loads never stack cards.
        binding.usersContainer.removeAllViews()
        binding.emptyTv.visibility = View.GONE
        binding.loadingPb.visibility = View.VISIBLE
        ServerChatsApi.searchUsers(
            query = currentQuery,
            onSuccess = { users ->
                runOnUiThread {
                    binding.loadingPb.visibility = View.GONE
                    // The count is shown for every result, zero included; the empty text appears
                    // only when that count is zero.
                    binding.stateTv.text = getString(R.string.admin_found_count, users.size)
                    if (users.isEmpty()) {
                        binding.emptyTv.visibility = View.VISIBLE
                        binding.emptyTv.text = getString(R.string.admin_users_empty)
                    }
                    // One card is added per user, in the order the server returned them; an empty
                    // list adds nothing.
                    users.forEach { binding.usersContainer.addView(buildUserCard(it)) }
                }
            },
            onError = { error ->
                runOnUiThread {
                    binding.loadingPb.visibility = View.GONE
                    // A blank error string falls back to the generic message. The previous cards
                    // were already removed before the request, so the list stays empty.
                    Toast.makeText(this, error.ifBlank { getString(R.string.something_went_wrong) }, Toast.LENGTH_SHORT).show()
                }
            }
        )
    }

    private fun buildUserCard(user: ServerChatsApi.UserSearchItem): View {
        val row = ItemAdminUserBinding.inflate(LayoutInflater.from(this), binding.usersContainer, false)
        // A blank username falls back to the part of the email before the first "@"; an email with
        // no "@" is shown whole.
        row.userNameTv.text = user.username.ifBlank { user.email.substringBefore("@") }
        row.userEmailTv.text = user.email
        row.userAboutTv.text = user.about
        row.userStatusTv.text = presenceText(user)
        // Only a non-blank image URL is loaded; otherwise the freshly inflated layout keeps its
        // own avatar image.
        if (user.profileImage.isNotBlank()) {
            Glide.with(this).load(user.profileImage).into(row.userAvatarIv)
        }
        row.userProfileBtn.setOnClickListener { openProfile(user.email) }
        row.userChatBtn.setOnClickListener {
            // Opens the chat screen for this user by email, with the admin-mode flag set to true.
            startActivity(
                Intent(this, AdminChatActivity::class.java)
                    .putExtra(AdminChatActivity.EXTRA_EMAIL, user.email)
                    .putExtra(AdminChatActivity.EXTRA_IS_ADMIN_MODE, true)
            )
        }
        // Accounts that AdminAccess.isAdminEmail reports as admin get no delete button. The
        // listener below is still attached, but a gone button cannot be tapped.
        row.userDeleteBtn.visibility = if (AdminAccess.isAdminEmail(user.email)) View.GONE else View.VISIBLE
        row.userDeleteBtn.setOnClickListener { confirmDelete(user.email) }
        return row.root
    }

    private fun presenceText(user: ServerChatsApi.UserSearchItem): String =
        if (user.isOnline) {
            getString(R.string.admin_users_online)
        } else {
            // Offline users show their last-seen time as formatted by
            // ChatMessageUtils.formatAdminDate. The card and the profile dialog both use this same
            // text.
            getString(R.string.admin_users_last_seen, ChatMessageUtils.formatAdminDate(user.lastSeen))
        }

    private fun openProfile(email: String) {
        // Fetches the profile again by email instead of reusing the card's data, so the dialog
        // shows what the server returns now.
        ServerChatsApi.getUserProfile(
            email = email,
            onSuccess = { user ->
                runOnUiThread {
                    // The title falls back to the email when the username is blank. The dialog is
                    // shown first and only then passed to VibeDialogStyler.style.
                    AlertDialog.Builder(this)
                        .setTitle(user.username.ifBlank { user.email })
                        .setMessage(getString(R.string.admin_users_profile_message, user.email, presenceText(user), user.about))
                        .setPositiveButton(android.R.string.ok, null)
                        .create()
                        .also { dialog -> dialog.show(); VibeDialogStyler.style(dialog) }
                }
            },
            onError = { error ->
                runOnUiThread {
                    Toast.makeText(this, error.ifBlank { getString(R.string.something_went_wrong) }, Toast.LENGTH_SHORT).show()
                }
            }
        )
    }

    private fun confirmDelete(email: String) {
        // Nothing is sent until the confirm callback runs. After a successful delete, the list
        // reloads with currentQuery so the removed account drops out.
        ChatDialogUtils.showDangerConfirmDialog(
            activity = this,
            title = getString(R.string.admin_delete_account_title),
            message = getString(R.string.admin_delete_account_message, email),
            confirmLabel = getString(R.string.delete),
            onConfirm = {
                ServerChatsApi.deleteAdminUser(
                    targetEmail = email,
                    onSuccess = {
                        runOnUiThread {
                            Toast.makeText(this, R.string.admin_delete_account_success, Toast.LENGTH_SHORT).show()
                            loadUsers()
                        }
                    },
                    onError = { error ->
                        runOnUiThread {
                            // Delete failures use a long toast, unlike the short toasts for search
                            // and profile errors.
                            Toast.makeText(this, error.ifBlank { getString(R.string.something_went_wrong) }, Toast.LENGTH_LONG).show()
                        }
                    }
                )
            }
        )
    }
}
