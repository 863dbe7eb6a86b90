/*
 * Shows pending group invites in a RecyclerView. Each row displays the group name and, when known,
 * who sent the invite, and passes Accept and Decline taps to the callbacks given to the
 * constructor. The adapter reads rows straight from the list it was given.
 */
package com.example.vibechat.groups

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.example.vibechat.R
import com.example.vibechat.databinding.ItemGroupInviteBinding

class GroupInvitesAdapter(
    private val invites: List<GroupInviteItem>,
    private val onAccept: (GroupInviteItem) -> Unit,
    private val onDecline: (GroupInviteItem) -> Unit
) : RecyclerView.Adapter<GroupInvitesAdapter.InviteViewHolder>() {

    class InviteViewHolder(private val binding: ItemGroupInviteBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(item: GroupInviteItem, onAccept: (GroupInviteItem) -> Unit, onDecline: (GroupInviteItem) -> Unit) {
            binding.inviteGroupName.text = item.groupName
            // The label falls back from inviter name to inviter id; when both are blank, the line
            // is hidden.
            val inviterLabel = when {
                item.inviterName.isNotBlank() -> item.inviterName
                item.inviterId.isNotBlank() -> item.inviterId
                else -> ""
            }
            if (inviterLabel.isNotBlank()) {
                binding.inviteFromTv.visibility = android.view.View.VISIBLE
                binding.inviteFromTv.text = binding.root.context.getString(R.string.group_invited_by, inviterLabel)
            } else {
                // The text is cleared as well as hidden so that a recycled holder cannot show the
                // previous row's inviter if it later becomes visible.
                binding.inviteFromTv.visibility = android.view.View.GONE
                binding.inviteFromTv.text = ""
            }
            // The listeners are replaced on every bind, so a recycled row always reports the item
            // it currently shows.
            binding.inviteAcceptBtn.setOnClickListener { onAccept(item) }
            binding.inviteDeclineBtn.setOnClickListener { onDecline(item) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InviteViewHolder {
        val binding = ItemGroupInviteBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return InviteViewHolder(binding)
    }

    override fun onBindViewHolder(holder: InviteViewHolder, position: Int) {
        holder.bind(invites[position], onAccept, onDecline)
    }

    override fun getItemCount(): Int = invites.size
}
