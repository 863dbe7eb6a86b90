/*
 * Binds a list of Group objects to RecyclerView rows, using one ItemGroupBinding per holder.
 * onBindViewHolder passes each row's Group to GroupViewHolder.bind, which fills in the name,
 * member count, last-message preview, time, badges and avatar. It then attaches click and
 * long-click callbacks that hand that same Group back to the caller. The list is kept as given,
 * and the adapter has no method to replace it.
 */
package com.example.vibechat.groups

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.example.vibechat.R
import com.example.vibechat.databinding.ItemGroupBinding
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class GroupsAdapter(
    private val groups: List<Group>,
    private val onClick: (Group) -> Unit,
    private val onLongClick: (Group) -> Unit
) : RecyclerView.Adapter<GroupsAdapter.GroupViewHolder>() {

    class GroupViewHolder(private val binding: ItemGroupBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(group: Group) {
            val context = binding.root.context
            binding.groupName.text = group.name
            binding.groupMembers.text = context.getString(R.string.groups_member_count, group.memberCount)
            // The types "image" and "photo" show the localized photo label instead of stored text.
            // Any other type uses lastMessageText as it is.
            val preview = when {
                group.lastMessageType == "image" || group.lastMessageType == "photo" -> context.getString(R.string.preview_photo)
                else -> group.lastMessageText
            }
            // The sender prefix is added only when both the preview and the sender name have
            // visible characters; for example, sender "user1" and text "hi" give "user1: hi".
            // Otherwise a blank preview falls back to the group description.
            binding.groupLastMessage.text = if (preview.isNotBlank() && group.lastMessageSenderUsername.isNotBlank()) {
                "${group.lastMessageSenderUsername}: $preview"
            } else {
                preview.ifBlank { group.description }
            }
            // Zero or a negative value clears the field. Other values are read as epoch
            // milliseconds and formatted in the device locale, for example "05.03 14:07".
            binding.groupLastTime.text = if (group.lastMessageCreatedAt > 0L) {
                SimpleDateFormat("dd.MM HH:mm", Locale.getDefault()).format(Date(group.lastMessageCreatedAt))
            } else {
                ""
            }
            binding.groupPinnedBadge.visibility = if (group.isPinned) View.VISIBLE else View.GONE
            binding.groupArchivedBadge.visibility = if (group.isArchived) View.VISIBLE else View.GONE
            // The count text is written even when the badge is hidden, so a count of 0 leaves "0"
            // in an invisible view.
            binding.groupUnreadBadge.visibility = if (group.unreadCount > 0) View.VISIBLE else View.GONE
            binding.groupUnreadBadge.text = group.unreadCount.toString()
            if (!group.avatarUrl.isNullOrBlank()) {
                Glide.with(context).load(group.avatarUrl).into(binding.groupAvatar)
            } else {
                // Clearing Glide first stops a pending load from the row's earlier group from
                // replacing the placeholder after it is set.
                Glide.with(context).clear(binding.groupAvatar)
                binding.groupAvatar.setImageResource(R.drawable.outline_person_24)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupViewHolder {
        val binding = ItemGroupBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return GroupViewHolder(binding)
    }

    override fun onBindViewHolder(holder: GroupViewHolder, position: Int) {
        val group = groups[position]
        holder.bind(group)
        // Listeners are set again on every bind so that a recycled holder reports the Group now at
        // its position, not the one it showed before.
        holder.itemView.setOnClickListener { onClick(group) }
        // Returning true consumes the long press, so no normal click is delivered after it.
        holder.itemView.setOnLongClickListener {
            onLongClick(group)
            true
        }
    }

    override fun getItemCount(): Int = groups.size
}
