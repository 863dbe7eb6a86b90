/*
 * Shows another user's profile at once from the intent extras, then refreshes it and the presence
 * line from the server. username and profileImage are shared state: the server response overwrites
 * them only with non-blank values, and the photo viewer, chat and call actions read whatever they
 * hold when tapped. Message and call buttons both first get or create the direct chat on the
 * server. Its returned chatId then either opens ChatActivity or starts CallActivity.
 */
package com.example.vibechat

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.example.vibechat.chats.ServerChatsApi
import com.example.vibechat.databinding.ActivityUserProfileBinding

class UserProfileActivity : AppCompatActivity() {

    private lateinit var binding: ActivityUserProfileBinding
    /**
     * Missing extras leave these empty, and the server requests are still sent with an empty
     * email.
     */
    private var userEmail = ""
    private var username = ""
    private var profileImage = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityUserProfileBinding.inflate(layoutInflater)
        setContentView(binding.root)
        AppStyleHelper.applyUserProfileStyle(this, binding)

        userEmail = intent.getStringExtra("userEmail").orEmpty()
        username = intent.getStringExtra("username").orEmpty()
        profileImage = intent.getStringExtra("profileImage").orEmpty()
        showProfile()

        binding.backBtn.setOnClickListener { finish() }
        binding.profileImageView.setOnClickListener {
            // Uses the current value, which may have been replaced by the server profile.
            ChatProfileNavUtils.openFriendPhotoFullscreen(this, profileImage)
        }
        binding.messageBtn.setOnClickListener { openDirectChat(startCall = false) }
        binding.callBtn.setOnClickListener { openDirectChat(startCall = true) }

        // Failures are ignored, so the values from the intent simply stay on screen.
        ServerChatsApi.getUserProfile(
            email = userEmail,
            onSuccess = { profile ->
                runOnUiThread {
                    // The response can arrive after the screen is closed, so it is dropped once
                    // the activity is destroyed.
                    if (isDestroyed) return@runOnUiThread
                    username = profile.username.ifBlank { username }
                    profileImage = profile.profileImage.ifBlank { profileImage }
                    // A blank about text shows the empty-profile placeholder string instead.
                    binding.aboutTv.text = profile.about.ifBlank { getString(R.string.profile_about_empty) }
                    showProfile()
                }
            },
            onError = { }
        )
        ServerChatsApi.getPresence(
            email = userEmail,
            onSuccess = { presence ->
                runOnUiThread {
                    val lastSeen = ChatMessageUtils.formatLastSeen(presence.lastSeen)
                    // Online wins over everything; otherwise the formatted last-seen time is shown
                    // if it is non-blank, else the plain offline label.
                    binding.statusTv.text = when {
                        presence.isOnline -> getString(R.string.status_online)
                        lastSeen.isNotBlank() -> getString(R.string.status_last_seen_format, lastSeen)
                        else -> getString(R.string.presence_offline)
                    }
                }
            },
            onError = { }
        )
    }

    private fun showProfile() {
        binding.usernameTv.text = username
        Glide.with(this)
            .load(profileImage.ifBlank { null })
            .placeholder(R.drawable.baseline_person_24)
            .into(binding.profileImageView)
    }

    private fun openDirectChat(startCall: Boolean) {
        // Each tap sends a new request; the chat id is never cached here.
        ServerChatsApi.getOrCreateDirectChat(
            otherUserEmail = userEmail,
            onSuccess = { result ->
                runOnUiThread {
                    if (startCall) {
                        // The call uses the username and image as they stand when the server
                        // replies.
                        CallActivity.start(this, result.chatId, userEmail, username, profileImage)
                    } else {
                        startActivity(Intent(this, ChatActivity::class.java).apply {
                            putExtra(ChatIntentConstants.EXTRA_CHAT_ID, result.chatId)
                            putExtra(ChatIntentConstants.EXTRA_CHAT_NAME, username)
                            putExtra(ChatIntentConstants.EXTRA_CHAT_EMAIL, userEmail)
                            putExtra(ChatIntentConstants.EXTRA_CHAT_PROFILE_IMAGE, profileImage)
                            // Marks the chat as server-backed, matching how the chats list opens
                            // direct chats.
                            putExtra(ChatIntentConstants.EXTRA_SERVER_DIRECT_CHAT, true)
                        })
                    }
                }
            },
            onError = {
                runOnUiThread { Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT).show() }
            }
        )
    }
}
