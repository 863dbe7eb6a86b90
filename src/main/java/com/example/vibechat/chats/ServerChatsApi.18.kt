package com.example.vibechat.chats

object ServerChatsApi {

    data class AdminModerationEventItem(
        val id: String,
        val userEmail: String,
        val actionType: String,
        val triggerWord: String,
        val matchedMessage: String,
        val reasonSentToUser: String?,
        val createdAt: String?
    )

    data class AdminServerStatus(
        val apiOk: Boolean,
        val pushOk: Boolean,
        val pendingRequests: Int,
        val supportUnread: Int,
        val healthSummary: String,
        val pgOk: Boolean? = null,
        val redisOk: Boolean? = null,
        val uptimeSeconds: Long? = null,
        val lastRequestAt: String? = null
    )

    data class AdminSupportInboxItem(
        val email: String,
        val username: String,
        val profileImage: String,
        val topic: String,
        val metaReason: String?,
        val lastMessage: String,
        val lastSender: String,
        val lastCreatedAt: String?,
        val unreadCount: Int
    )

    data class AdminPasswordRecoveryRequestItem(
        val id: String,
        val email: String,
        val username: String,
        val profileImage: String,
        val status: String,
        val adminReply: String?,
        val createdAt: String?,
        val completedAt: String?
    )

}
