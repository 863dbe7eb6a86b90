package com.example.vibechat.chats

// The nested UserSearchItem data class describes a single user returned by a search.
class ServerChatsApi {

    data class UserSearchItem(
        val email: String,
        val username: String,
        val profileImage: String,
        val about: String,
        val isOnline: Boolean,
        val lastSeen: String?,
        val avatarUpdatedAt: Long = 0L
    )
}
