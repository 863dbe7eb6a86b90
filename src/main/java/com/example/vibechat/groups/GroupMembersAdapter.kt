/*
 * Binds group members into RecyclerView rows: name, role, an avatar loaded with Glide or a
 * placeholder, and an optional meta line. The meta line joins the uid, when the name adds nothing
 * beyond it, and a mute expiry, separated by " • ". It is hidden when neither applies. Tapping a
 * row passes that row's member to onClick.
 */
package com.example.vibechat.groups

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.example.vibechat.R
import com.example.vibechat.databinding.ItemGroupMemberBinding
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class GroupMembersAdapter(
    private val members: List<GroupMember>,
    private val onClick: (GroupMember) -> Unit
) : RecyclerView.Adapter<GroupMembersAdapter.MemberViewHolder>() {

    class MemberViewHolder(private val binding: ItemGroupMemberBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(member: GroupMember) {
            binding.memberName.text = member.name
            binding.memberRole.text = member.role

            val meta = mutableListOf<String>()
            // Show the uid when the name is missing or just mirrors the uid
            val showUid = (member.name.isBlank() ||
                member.name.equals(member.uid, ignoreCase = true) ||
                member.name.equals(member.uid.substringBefore("@"), ignoreCase = true)) &&
                member.uid.isNotBlank()
            if (showUid) {
                meta.add(member.uid)
            }

            // Only a deadline in the future counts; an expired or 0 muteUntil adds nothing. The
            // label uses the device locale and time zone and has no year.
            if (member.muteUntil > System.currentTimeMillis()) {
                val formatter = SimpleDateFormat("dd.MM HH:mm", Locale.getDefault())
                val label = formatter.format(Date(member.muteUntil))
                meta.add(binding.root.context.getString(R.string.group_notifications_muted_until, label))
            }

            if (meta.isEmpty()) {
                binding.memberMeta.visibility = android.view.View.GONE
                // Clearing the text as well as hiding it stops a recycled row from keeping stale
                // meta.
                binding.memberMeta.text = ""
            } else {
                binding.memberMeta.visibility = android.view.View.VISIBLE
                binding.memberMeta.text = meta.joinToString(" • ")
            }

            if (!member.avatarUrl.isNullOrBlank()) {
                Glide.with(binding.root.context)
                    .load(member.avatarUrl)
                    .into(binding.memberAvatar)
            } else {
                // The placeholder is set explicitly so that a recycled view does not keep the
                // previous member's avatar.
                binding.memberAvatar.setImageResource(R.drawable.outline_person_24)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MemberViewHolder {
        val binding = ItemGroupMemberBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return MemberViewHolder(binding)
    }

    override fun onBindViewHolder(holder: MemberViewHolder, position: Int) {
        val member = members[position]
        holder.bind(member)
        // The click listener captures this position's member and replaces any listener left on the
        // recycled view.
        holder.itemView.setOnClickListener { onClick(member) }
    }

    override fun getItemCount(): Int = members.size
}
