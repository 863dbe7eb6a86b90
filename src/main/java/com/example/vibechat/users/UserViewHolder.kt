/*
 * Caches the views of one user row for UsersAdapter, so each bind avoids repeated view lookups.
 */
package com.example.vibechat.users

import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.vibechat.R
import de.hdodenhof.circleimageview.CircleImageView

class UserViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
    val profileImage_iv: CircleImageView = itemView.findViewById(R.id.profile_iv)
    val username_tv: TextView = itemView.findViewById(R.id.username_tv)
    /**
     * A plain View whose background tint UsersAdapter sets to show online or offline.
     */
    val status_indicator: View = itemView.findViewById(R.id.status_indicator)
    val quick_message_btn: ImageButton = itemView.findViewById(R.id.quick_message_btn)
}
