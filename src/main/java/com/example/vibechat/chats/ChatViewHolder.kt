/*
 * Row holder for the chat list that looks up each row view once, when the row is inflated.
 */
package com.example.vibechat.chats

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.vibechat.R
import de.hdodenhof.circleimageview.CircleImageView

class ChatViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Null until a chat is bound. Both fields are mutable because RecyclerView reuses a holder for
     * different chats.
     */
    var boundChatId: String? = null
    var boundServerBacked: Boolean = false

    val chat_iv: CircleImageView = itemView.findViewById(R.id.profile_iv)
    val chat_name_tv: TextView = itemView.findViewById(R.id.username_tv)
    val last_time_tv: TextView = itemView.findViewById(R.id.last_time_tv)
    val message_count_tv: TextView = itemView.findViewById(R.id.message_count_tv)
    val last_message_tv: TextView = itemView.findViewById(R.id.last_message_tv)
    val state_badge_tv: TextView = itemView.findViewById(R.id.state_badge_tv)
    val status_indicator: View = itemView.findViewById(R.id.status_indicator)
}
