/*
 * Holds the string keys that name Firebase database nodes and fields for users, chats, calls,
 * typing and messages. ChatDialogUtils builds its Chats/{chatId}/messages references from
 * KEY_CHATS and KEY_MESSAGES.
 */
package com.example.vibechat

/**
 * Firebase paths and keys used by chat screens.
 */
object ChatDbConstants {

    const val KEY_USERS = "Users"

    /**
     * Node directly under the database root; legacyChatsRef appends chat ids below it.
     */
    const val KEY_CHATS = "Chats"

    const val KEY_CURRENT_CALL = "currentCall"

    /**
     * Child of a chat node that holds its messages; clearing a legacy chat removes this whole
     * child.
     */
    const val KEY_MESSAGES = "messages"

    const val KEY_CHAT_TYPE = "type"

    const val KEY_GROUP = "group"

    const val KEY_NAME = "name"

    const val KEY_MEMBERS = "members"

    const val KEY_MEMBER_COUNT = "memberCount"

    const val KEY_USERNAME = "username"

    const val KEY_STATUS = "status"

    const val KEY_PROFILE_IMAGE_UPDATED_AT = "profileImageUpdatedAt"

    const val KEY_LAST_SEEN = "lastSeen"

    const val KEY_PROFILE_IMAGE = "profileImage"

    const val KEY_TYPING = "typing"

    const val KEY_CALL_STATE = "state"

    const val KEY_CALL_SESSION = "callSession"

    const val KEY_STARTED_AT = "startedAt"

    const val KEY_READ = "read"
}
