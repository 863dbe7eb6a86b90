package com.example.vibechat.chats

object ServerChatsApi {

    data class GroupMemberPayload(
        val email: String,
        val senderEmail: String? = null
    )

    data class GroupMemberRolePayload(
        val email: String,
        val roleName: String,
        val senderEmail: String? = null
    )

    data class GroupRulesPayload(
        val rules: String = "",
        val senderEmail: String? = null
    )

    data class GroupAvatarPayload(
        val avatarUrl: String? = null,
        val senderEmail: String? = null
    )

    data class GroupMuteMemberPayload(
        val email: String,
        val until: String? = null,
        val senderEmail: String? = null
    )

    data class GroupPermissionsPayload(
        val permissions: Map<String, Any?>,
        val senderEmail: String? = null
    )

    data class GroupPinPayload(
        val messageId: String? = null,
        val senderEmail: String? = null
    )

    data class GroupListItem(
        val id: String,
        val name: String,
        val description: String,
        val rules: String,
        val avatarUrl: String,
        val ownerEmail: String,
        val memberCount: Int,
        val isArchived: Boolean,
        val isPinned: Boolean,
        val createdAt: String?,
        val updatedAt: String?,
        val lastActivityAt: String?,
        val lastMessageText: String,
        val lastMessageType: String,
        val lastAttachmentUrl: String,
        val lastMessageCreatedAt: String?,
        val lastMessageSenderEmail: String,
        val lastMessageSenderUsername: String,
        val unreadCount: Int
    )

    data class GroupMemberItem(
        val email: String,
        val username: String,
        val profileImage: String,
        val role: String,
        val roleId: String?,
        val joinedAt: String?,
        val muteUntil: String?,
        val isOnline: Boolean,
        val lastSeen: String?
    )

}
