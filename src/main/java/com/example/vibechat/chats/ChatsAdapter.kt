/*
 * Renders each Chat of a fixed list into a chat_item_rv row and wires its row actions.
 * onBindViewHolder fills in the name, the last-message preview and date, the unread count, a pin
 * or archive badge and the avatar. The pin and archive flags come from ChatStateStore, scoped to
 * the account email that ServerSessionStore returns. A tap opens ChatActivity with the chat's
 * fields as extras. A long press shows a menu that toggles pin or archive locally and on the
 * server, or stores a deletion time once a dialog is confirmed. The adapter never changes chats
 * itself, so any change reaches the screen only through the onChanged callback.
 */
package com.example.vibechat.chats

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.example.vibechat.ChatActivity
import com.example.vibechat.ChatDialogUtils
import com.example.vibechat.ChatIntentConstants
import com.example.vibechat.ChatMessageUtils
import com.example.vibechat.R
import com.example.vibechat.ServerSessionStore

/**
 * The chats list is only read here. After onChanged, a row looks different only once the owner
 * supplies new data and rebinds it.
 */
class ChatsAdapter(
    private val chats: List<Chat>,
    private val onChanged: () -> Unit
) : RecyclerView.Adapter<ChatViewHolder>() {

    /**
     * attachToRoot is false because RecyclerView adds the row itself. The parent is passed only so
     * the row's layout_ attributes resolve into layout params.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatViewHolder =
        ChatViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.chat_item_rv, parent, false))

    override fun getItemCount(): Int = chats.size

    override fun onBindViewHolder(holder: ChatViewHolder, position: Int) {
        val chat = chats[position]
        val context = holder.itemView.context
        // Pin, archive and deletion state is keyed by this account email as well as by the chat
        // id.
        val owner = ServerSessionStore.getEmail(context)
        // Stored on the holder because rows are recycled; these fields always describe the chat
        // bound most recently.
        holder.boundChatId = chat.chat_id
        holder.boundServerBacked = chat.is_server_backed

        holder.chat_name_tv.text = chat.chat_name
        // Media messages show a localized label instead of their text. Both "photo" and "image"
        // map to the photo label, and any other type, including plain text, shows
        // last_message_text.
        holder.last_message_tv.text = when (chat.last_message_type) {
            "photo", "image" -> context.getString(R.string.preview_photo)
            "gif" -> context.getString(R.string.preview_gif)
            "voice" -> context.getString(R.string.preview_voice)
            else -> chat.last_message_text
        }
        holder.last_time_tv.text = ChatMessageUtils.formatChatListDate(chat.last_message_date)
        holder.message_count_tv.text = chat.unread_count.toString()
        // For example, unread_count 0 hides the bubble and 3 shows "3". Visibility is set on every
        // bind because a recycled row may still be visible from another chat.
        holder.message_count_tv.visibility = if (chat.unread_count > 0) View.VISIBLE else View.GONE

        val pinned = ChatStateStore.isPinned(context, owner, chat.chat_id)
        val archived = ChatStateStore.isArchived(context, owner, chat.chat_id)
        // Archived wins: a chat that is both pinned and archived shows only the archived label,
        // though the badge stays visible.
        holder.state_badge_tv.text = when {
            archived -> context.getString(R.string.chat_state_archived)
            pinned -> context.getString(R.string.chat_state_pinned)
            else -> ""
        }
        holder.state_badge_tv.visibility = if (pinned || archived) View.VISIBLE else View.GONE
        // A blank profile_image becomes null, so Glide loads nothing and the person placeholder
        // replaces any avatar left from a recycled row.
        Glide.with(holder.chat_iv)
            .load(chat.profile_image.ifBlank { null })
            .placeholder(R.drawable.baseline_person_24)
            .into(holder.chat_iv)

        holder.itemView.setOnClickListener {
            context.startActivity(Intent(context, ChatActivity::class.java).apply {
                putExtra(ChatIntentConstants.EXTRA_CHAT_ID, chat.chat_id)
                putExtra(ChatIntentConstants.EXTRA_CHAT_NAME, chat.chat_name)
                putExtra(ChatIntentConstants.EXTRA_CHAT_EMAIL, chat.email)
                putExtra(ChatIntentConstants.EXTRA_CHAT_PROFILE_IMAGE, chat.profile_image)
                putExtra(ChatIntentConstants.EXTRA_SERVER_DIRECT_CHAT, chat.is_server_backed)
            })
        }

        // pinned and archived were captured at bind time, so each toggle flips the state this row
        // showed. It stays correct only if the row is rebound after onChanged.
        holder.itemView.setOnLongClickListener { view ->
            PopupMenu(context, view).apply {
                // Item ids 1, 2 and 3 are matched in the listener below, and the order argument
                // keeps the sequence pin, archive, delete.
                menu.add(0, 1, 0, if (pinned) R.string.chat_action_unpin else R.string.chat_action_pin)
                menu.add(0, 2, 1, if (archived) R.string.chat_action_unarchive else R.string.chat_action_archive)
                menu.add(0, 3, 2, R.string.chat_action_delete)
                setOnMenuItemClickListener { item ->
                    when (item.itemId) {
                        1 -> {
                            // The local store is written and the list refreshed without waiting
                            // for the server. The server call's callbacks are empty, so its
                            // outcome does not change what is shown.
                            ChatStateStore.setPinned(context, owner, chat.chat_id, !pinned)
                            ServerChatsApi.setDirectPinned(chat.chat_id, !pinned, onSuccess = {}, onError = {})
                            onChanged()
                        }
                        2 -> {
                            ChatStateStore.setArchived(context, owner, chat.chat_id, !archived)
                            ServerChatsApi.setDirectArchived(chat.chat_id, !archived, onSuccess = {}, onError = {})
                            onChanged()
                        }
                        // The dialog needs an AppCompatActivity; from any other context the delete
                        // item does nothing.
                        3 -> (context as? AppCompatActivity)?.let { activity ->
                            ChatDialogUtils.showDeleteChatDialog(
                                activity,
                                context.getString(R.string.delete_chat_title),
                                context.getString(R.string.delete_chat_message_with_name, chat.chat_name)
                            ) {
                                // Runs only after confirmation and records the deletion as a
                                // millisecond timestamp for this owner and chat.
                                ChatStateStore.markDeletedAt(context, owner, chat.chat_id, System.currentTimeMillis())
                                onChanged()
                            }
                        }
                    }
                    true
                }
                show()
            }
            // Returning true consumes the long press, so the tap handler does not also fire when
            // the finger lifts.
            true
        }
    }
}
