/*
 * Holds one chat message as a plain mutable record for the Firebase Realtime Database mapper.
 * Every property has a default, and @JvmOverloads turns the constructor into, among others, a
 * no-argument one, so the mapper can build an instance and then fill fields by name.
 */
package com.example.vibechat.message

import com.google.firebase.database.IgnoreExtraProperties

/**
 * Keys in stored data that match no property are skipped instead of making deserialization fail.
 */
@IgnoreExtraProperties
class Message @JvmOverloads constructor(
    var id: String? = null,
    var ownerId: String? = null,
    var text: String? = null,
    var date: String? = null,
    var read: Boolean = false,
    var imageUrl: String? = null,
    var voiceUrl: String? = null,
    var voiceDuration: Long = 0L,
    var reaction: String? = null
) {
    var edited: Boolean = false
    var editedAt: Long = 0L
    var replyToMessageId: String? = null
    var replyToOwnerId: String? = null
    var replyToOwnerName: String? = null
    var replyToText: String? = null
    var replyToMediaUrl: String? = null
    var forwarded: Boolean = false
    var forwardFromName: String? = null
    var forwardFromChatId: String? = null
    var favorites: Map<String, Boolean>? = null
    var gifUrl: String? = null
    var pollQuestion: String? = null
    var pollOptions: List<String>? = null
    var pollVotes: Map<String, Map<String, Boolean>>? = null
    var pollClosed: Boolean = false
    var clientLocalId: String? = null
    var localStatus: String? = null
    var localUri: String? = null
    var localOnly: Boolean = false
}
