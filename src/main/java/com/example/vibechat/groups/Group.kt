/*
 * Immutable value for one group's profile, owner, archive and pin flags, unread count and a
 * summary of its latest message.
 */
package com.example.vibechat.groups

/**
 * Only id, name and memberCount are required; every other field defaults to null, an empty string,
 * zero or false, so callers can build a Group from partial data.
 */
data class Group(
    val id: String,
    val name: String,
    val memberCount: Int,
    val avatarUrl: String? = null,
    val lastActivity: Long = 0L,
    val createdAt: Long = 0L,
    val description: String = "",
    val rules: String = "",
    val ownerEmail: String = "",
    val isArchived: Boolean = false,
    val isPinned: Boolean = false,
    val isServerBacked: Boolean = false,
    val lastMessageText: String = "",
    val lastMessageType: String = "",
    val lastAttachmentUrl: String = "",
    val lastMessageCreatedAt: Long = 0L,
    val lastMessageSenderEmail: String = "",
    val lastMessageSenderUsername: String = "",
    val unreadCount: Int = 0
)
