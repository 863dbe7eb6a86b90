/*
 * Shows a list of users with name, avatar and an online dot. Tapping a row opens the profile, and
 * the quick-message button opens a direct chat. The dot's color comes from a short-lived presence
 * cache shared by every adapter instance, or from the user's own status string when the cache is
 * stale. A stale or missing entry also triggers a server presence request. A reply is applied only
 * if the holder still shows the same email, so a recycled row never shows another user's state.
 */
package com.example.vibechat.users

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.example.vibechat.AppStyleHelper
import com.example.vibechat.ChatActivity
import com.example.vibechat.ChatIntentConstants
import com.example.vibechat.R
import com.example.vibechat.ServerSessionStore
import com.example.vibechat.UserProfileActivity
import com.example.vibechat.chats.ServerChatsApi
import java.util.concurrent.ConcurrentHashMap

class UsersAdapter(
    users:ArrayList<User>
): RecyclerView.Adapter<UserViewHolder>() {

    /**
     * Copies the caller's list, so later changes to it have no effect until updateUsers is called.
     */
    private val users = ArrayList(users)

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): UserViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.person_item_rv, parent, false)
        return UserViewHolder(itemView)
    }

    override fun onBindViewHolder(
        holder: UserViewHolder,
        position: Int
    ) {
        val user = users[position]
        val context = holder.itemView.context
        val isModern = AppStyleHelper.isModern(context)
        holder.itemView.setBackgroundResource(if (isModern) R.drawable.chat_item_card_bg_modern else R.drawable.chat_item_card_bg)
        holder.quick_message_btn.setBackgroundResource(if (isModern) R.drawable.composer_button_modern else android.R.color.transparent)
        holder.quick_message_btn.imageTintList = ContextCompat.getColorStateList(context, if (isModern) R.color.black else R.color.vibrant_mint)

        holder.username_tv.text = user.username()

        if (user.profileImage().isNotEmpty()) {
            Glide.with(context).load(user.profileImage()).into(holder.profileImage_iv)
        } else {
            holder.profileImage_iv.setImageResource(R.drawable.baseline_person_24)
        }

        val normalizedEmail = user.email().trim()
        val now = System.currentTimeMillis()
        val lastFetchedAt = serverPresenceFetchedAt[normalizedEmail] ?: 0L
        // An entry is fresh when it was fetched within PRESENCE_CACHE_TTL_MS. For example, fetched
        // at 10_000 ms and bound at 13_500 ms gives 3_500 ≤ 4_000, so the cached value is used; at
        // 14_500 ms it is stale. A zero timestamp means the email was never fetched.
        val hasFreshServerStatus = lastFetchedAt > 0L && now - lastFetchedAt <= PRESENCE_CACHE_TTL_MS
        val isOnline = if (hasFreshServerStatus) {
            serverPresenceCache[normalizedEmail] == true
        } else {
            // Without a fresh server value, only the exact string "online" counts as online.
            user.status() == "online"
        }
        val indicatorColor = if (isOnline) R.color.vibrant_mint else R.color.grey

        holder.status_indicator.backgroundTintList = ContextCompat.getColorStateList(context, indicatorColor)

        // Blank emails never query the server, and rows with a fresh entry skip the request.
        if (normalizedEmail.isNotBlank() && !hasFreshServerStatus) {
            ServerChatsApi.getPresence(
                email = normalizedEmail,
                onSuccess = { presence ->
                    holder.itemView.post {
                        val currentPos = holder.bindingAdapterPosition
                        if (currentPos == RecyclerView.NO_POSITION) return@post
                        val currentUser = users.getOrNull(currentPos) ?: return@post
                        // The holder may have been rebound to another user while the request was
                        // in flight. If so, the reply is dropped without being cached. The
                        // comparison ignores case, but the cache key stays the trimmed,
                        // case-sensitive string.
                        if (!currentUser.email().equals(normalizedEmail, ignoreCase = true)) return@post

                        serverPresenceCache[normalizedEmail] = presence.isOnline
                        serverPresenceFetchedAt[normalizedEmail] = System.currentTimeMillis()
                        holder.status_indicator.backgroundTintList = ContextCompat.getColorStateList(
                            holder.itemView.context,
                            if (presence.isOnline) R.color.vibrant_mint else R.color.grey
                        )
                    }
                },
                onError = {
                    holder.itemView.post {
                        val currentPos = holder.bindingAdapterPosition
                        if (currentPos == RecyclerView.NO_POSITION) return@post
                        val currentUser = users.getOrNull(currentPos) ?: return@post
                        if (!currentUser.email().equals(normalizedEmail, ignoreCase = true)) return@post

                        // A failed lookup is cached as offline for the same TTL, so errors do not
                        // cause a new request on every bind.
                        serverPresenceCache[normalizedEmail] = false
                        serverPresenceFetchedAt[normalizedEmail] = System.currentTimeMillis()
                        holder.status_indicator.backgroundTintList = ContextCompat.getColorStateList(holder.itemView.context, R.color.grey)
                    }
                }
            )
        }

        // The listener captures the user from this bind; a later bind replaces it.
        holder.itemView.setOnClickListener {
            context.startActivity(Intent(context, UserProfileActivity::class.java).apply {
                putExtra("userId", user.uid())
                putExtra("userEmail", user.email())
                putExtra("username", user.username())
                putExtra("profileImage", user.profileImage())
                putExtra("profileImageUpdatedAt", 0L)
            })
        }

        holder.quick_message_btn.setOnClickListener {
            openChatDirect(context, user)
        }
    }

    override fun getItemCount(): Int = users.size

    /**
     * Replaces the contents and redraws every row, with no per-item diffing.
     */
    fun updateUsers(updatedUsers: List<User>) {
        if (updatedUsers === users) {
            notifyDataSetChanged()
            return
        }
        users.clear()
        users.addAll(updatedUsers)
        notifyDataSetChanged()
    }

    private fun openChatDirect(context: Context, user: User) {
        val me = ServerSessionStore.getEmail(context)
        // Returns silently when either email is blank or the target is the signed-in account, so
        // no chat with oneself is requested.
        if (me.isBlank() || user.email().isBlank() || me.equals(user.email(), ignoreCase = true)) return

        ServerChatsApi.getOrCreateDirectChat(
            otherUserEmail = user.email(),
            onSuccess = { result ->
                context.startActivity(Intent(context, ChatActivity::class.java).apply {
                    putExtra(ChatIntentConstants.EXTRA_CHAT_ID, result.chatId)
                    putExtra(ChatIntentConstants.EXTRA_CHAT_NAME, user.username())
                    putExtra(ChatIntentConstants.EXTRA_CHAT_EMAIL, user.email())
                    putExtra(ChatIntentConstants.EXTRA_CHAT_PROFILE_IMAGE, user.profileImage())
                    putExtra(ChatIntentConstants.EXTRA_SERVER_DIRECT_CHAT, true)
                })
            },
            onError = {
                (context as? Activity)?.runOnUiThread {
                    Toast.makeText(context, context.getString(R.string.network_error), Toast.LENGTH_SHORT).show()
                }
            }
        )
    }

    companion object {
        /**
         * Both maps are keyed by trimmed email and live in the companion, so cached presence
         * outlives any one adapter and is shared by all of them.
         */
        private val serverPresenceCache = ConcurrentHashMap<String, Boolean>()
        private val serverPresenceFetchedAt = ConcurrentHashMap<String, Long>()
        private const val PRESENCE_CACHE_TTL_MS = 4_000L
    }
}
