package com.example.vibechat.chats

object ServerChatsApi {
    private const val BASE_URL = "http://203.0.113.10:5000"

    data class DirectChatResult(
        val chatId: String,
        val created: Boolean
    )

    data class ChatListItem(
        val chatId: String,
        val peerName: String,
        val peerEmail: String,
        val peerProfileImage: String,
        val isArchived: Boolean,
        val isArchivedProvided: Boolean,
        val isPinned: Boolean,
        val isPinnedProvided: Boolean,
        val lastMessageText: String,
        val lastMessageType: String,
        val unreadCount: Int,
        val lastMessageDate: String
    )

    data class GroupInviteLinkItem(
        val token: String,
        val groupId: String,
        val link: String,
        val createdAt: String?,
        val expiresAt: String?,
        val maxUses: Int,
        val usedCount: Int
    )

    data class DirectPinnedItem(
        val id: String,
        val text: String,
        val ownerEmail: String,
        val ownerName: String,
        val pinnedAt: String?
    )

}
