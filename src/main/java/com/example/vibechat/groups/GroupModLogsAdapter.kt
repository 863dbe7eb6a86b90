/*
 * Shows a fixed list of group moderation log entries in a RecyclerView. The adapter inflates one
 * row binding per holder and passes each entry, with the name lookup, to the holder's bind. Each
 * row shows the actor and the translated action as its title, and the target, the time and an
 * optional reason as its subtitle.
 */
package com.example.vibechat.groups

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.example.vibechat.R
import com.example.vibechat.databinding.ItemGroupModLogBinding
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * items is only read by position here; nameResolver turns a user id into a display name.
 */
class GroupModLogsAdapter(
    private val items: List<GroupModLogItem>,
    private val nameResolver: (String) -> String
) : RecyclerView.Adapter<GroupModLogsAdapter.LogViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LogViewHolder {
        val binding = ItemGroupModLogBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return LogViewHolder(binding)
    }

    override fun onBindViewHolder(holder: LogViewHolder, position: Int) {
        holder.bind(items[position], nameResolver)
    }

    override fun getItemCount(): Int = items.size

    class LogViewHolder(
        private val binding: ItemGroupModLogBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: GroupModLogItem, nameResolver: (String) -> String) {
            val ctx = binding.root.context
            // A stored actor name wins, and the resolver is asked only when that name is blank,
            // while the target is always resolved by id.
            val actor = item.actorName.ifBlank { nameResolver(item.actorId) }
            val target = nameResolver(item.targetId)

            // Unknown action codes fall through and are shown as raw text.
            val actionText = when (item.action) {
                "ban" -> ctx.getString(R.string.group_mod_ban)
                "unmute" -> ctx.getString(R.string.group_mod_unmute)
                "kick" -> ctx.getString(R.string.group_mod_kick)
                "make_admin" -> ctx.getString(R.string.group_mod_make_admin)
                "remove_admin" -> ctx.getString(R.string.group_mod_remove_admin)
                "mute" -> ctx.getString(R.string.group_mod_mute)
                else -> item.action
            }

            // A timestamp of zero or less leaves the date empty, so the subtitle reads "target • "
            // followed by any reason part.
            val dateText = if (item.at > 0L) {
                SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault())
                    .format(Date(item.at))
            } else ""

            binding.modLogTitle.text = "$actor • $actionText"

            val reasonPart = buildReasonPart(ctx, item)

            binding.modLogSubtitle.text =
                "$target • $dateText$reasonPart"
        }

        /**
         * Returns either an empty string or text that starts with " • ", so it can be appended
         * straight after the date.
         */
        private fun buildReasonPart(
            ctx: Context,
            item: GroupModLogItem
        ): String {
            val rawReason = item.reason?.trim().orEmpty()
            if (rawReason.isBlank()) return ""

            if (item.action == "mute") {
                // Only mute reasons that parse as whole numbers count as minutes: 60 gives the
                // one-hour label and 90 goes through the minutes format, while a non-numeric mute
                // reason is shown raw.
                val minutes = rawReason.toIntOrNull()
                if (minutes != null) {
                    val readable = when (minutes) {
                        15 -> ctx.getString(R.string.group_mute_15m)
                        60 -> ctx.getString(R.string.group_mute_1h)
                        1440 -> ctx.getString(R.string.group_mute_24h)
                        10080 -> ctx.getString(R.string.group_mute_7d)
                        else -> ctx.getString(R.string.group_mute_minutes_format, minutes)
                    }
                    return " • $readable"
                }
            }

            return " • $rawReason"
        }
    }
}
