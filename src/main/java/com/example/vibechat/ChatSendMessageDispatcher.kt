/*
 * Writes a new chat message to the Realtime Database. When the chat id also names a group, it
 * stamps that group's last activity with the server time. The path helpers resolve
 * Chats/<chatId>/messages and Groups/<groupId>/lastActivity. pushMessage builds the fields through
 * ChatSendUtils, adds mentions, writes them under a fresh push key and returns that key without
 * waiting for either write.
 */
package com.example.vibechat

import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue

object ChatSendMessageDispatcher {

    @JvmStatic
    fun legacyDb(): DatabaseReference = FirebaseDatabase.getInstance().reference

    @JvmStatic
    fun legacyChatsRef(): DatabaseReference = legacyDb().child("Chats")

    @JvmStatic
    fun legacyGroupsRef(): DatabaseReference = legacyDb().child("Groups")

    @JvmStatic
    fun legacyChatRef(chatId: String): DatabaseReference = legacyChatsRef().child(chatId)

    /**
     * A chat's message root is the chat node itself, so messages sit at Chats/<chatId>/messages.
     */
    @JvmStatic
    fun legacyMessagesRootRef(chatId: String): DatabaseReference = legacyChatRef(chatId)

    @JvmStatic
    fun legacyMessagesRef(chatId: String): DatabaseReference = legacyMessagesRootRef(chatId).child("messages")

    @JvmStatic
    fun legacyChatMessagesRef(chatId: String): DatabaseReference = legacyMessagesRef(chatId)

    /**
     * push() creates a unique, time-ordered child key on the client, so the key is known before
     * any write reaches the server.
     */
    @JvmStatic
    fun legacyMessagePushRef(chatId: String): DatabaseReference = legacyChatMessagesRef(chatId).push()

    @JvmStatic
    fun legacyGroupRef(groupId: String): DatabaseReference = legacyGroupsRef().child(groupId)

    @JvmStatic
    fun legacyGroupActivityRootRef(groupId: String): DatabaseReference = legacyGroupRef(groupId)

    @JvmStatic
    fun legacyGroupActivityRef(groupId: String): DatabaseReference = legacyGroupActivityRootRef(groupId).child("lastActivity")

    @JvmStatic
    fun pushMessage(
        ownerId: String,
        chatId: String?,
        message: String,
        date: String,
        imageUrl: String?,
        voiceUrl: String?,
        voiceDuration: Long,
        gifUrl: String?,
        replyToMessageId: String?,
        replyToOwnerId: String?,
        replyToText: String?,
        replyToMediaUrl: String?,
        mentions: Map<String, Boolean>?
    ): String? {
        // Returns null and writes nothing when the owner is blank or the chat id is null or empty.
        if (ownerId.isBlank() || chatId.isNullOrEmpty()) return null
        // The HashMap constructor copies the built map into a local one that can take the extra
        // mentions entry.
        val messagePayload = HashMap<String, Any>(
            ChatSendUtils.buildMessagePayload(
            ownerId = ownerId,
            text = message,
            date = date,
            imageUrl = imageUrl,
            voiceUrl = voiceUrl,
            voiceDuration = voiceDuration,
            gifUrl = gifUrl,
            replyToMessageId = replyToMessageId,
            replyToOwnerId = replyToOwnerId,
            replyToText = replyToText,
            replyToMediaUrl = replyToMediaUrl
            )
        )
        // Mentions are stored only when at least one entry exists, so an empty map leaves no key.
        if (!mentions.isNullOrEmpty()) {
            messagePayload["mentions"] = mentions
        }
        val messageRef = legacyMessagePushRef(chatId)
        // The write's completion is not observed, so the returned key does not confirm that the
        // message was saved.
        messageRef.setValue(messagePayload)

        // The group lookup under the same id starts in parallel with the message write. A failed
        // read or a missing Groups/<chatId>/id leaves lastActivity untouched, so plain chats never
        // get one.
        legacyGroupRef(chatId).child("id").get().addOnCompleteListener { groupTask ->
            if (groupTask.isSuccessful && groupTask.result.exists()) {
                legacyGroupActivityRef(chatId).setValue(ServerValue.TIMESTAMP)
            }
        }
        // A push reference always has a key, so a non-null return means a write was issued.
        return messageRef.key
    }
}
