package com.example.vibechat.chats

object ServerChatsApi {

    data class ServerMessageItem(
        val id: String,
        val ownerEmail: String,
        val ownerUsername: String,
        val peerLastReadAt: String?,
        val text: String,
        val reaction: String?,
        val favorites: Map<String, Boolean>,
        val pollQuestion: String?,
        val pollOptions: List<String>?,
        val pollVotes: Map<String, Map<String, Boolean>>,
        val pollClosed: Boolean,
        val edited: Boolean,
        val editedAt: String?,
        val createdAt: String,
        val messageType: String,
        val attachmentUrl: String?,
        val voiceDurationMs: Long,
        val replyToMessageId: String?,
        val replySenderEmail: String?,
        val replyTextContent: String?,
        val replyAttachmentUrl: String?,
        val replyMessageType: String?,
        val forwardFromMessageId: String?,
        val clientLocalId: String?
    )

    data class TypingStatus(
        val userEmail: String?,
        val isTyping: Boolean,
        val updatedAt: String?
    )

}
