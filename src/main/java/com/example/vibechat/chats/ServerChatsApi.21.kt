package com.example.vibechat.chats

import com.example.vibechat.groups.GroupRole

// Nested data classes that model moderation logs, pinned items, invites, roles,
// and presence or password recovery status.
class ServerChatsApi {

    data class ModerationFailure(
        val actionType: String?,
        val reason: String?
    )

    data class IncomingGroupInviteItem(
        val id: String,
        val groupId: String,
        val groupName: String,
        val inviterEmail: String,
        val inviterName: String,
        val createdAt: String?
    )

    data class GroupModLogEntry(
        val id: String,
        val actorEmail: String,
        val actorUsername: String,
        val targetEmail: String,
        val action: String,
        val reason: String?,
        val createdAt: String?
    )

    data class GroupPinnedItem(
        val id: String,
        val text: String,
        val ownerEmail: String,
        val ownerName: String,
        val pinnedAt: String?
    )

    data class GroupRolesResult(
        val canEdit: Boolean,
        val roles: List<GroupRole>
    )

    data class PresenceStatus(
        val isOnline: Boolean,
        val lastSeen: String?,
        val statusText: String?
    )

    data class PasswordRecoveryStatus(
        val status: String,
        val adminReply: String?,
        val canReset: Boolean,
        val requestedAt: String?,
        val completedAt: String?
    )

}
