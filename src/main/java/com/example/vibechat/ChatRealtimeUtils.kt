/*
 * Gives static access to the Firebase Auth instance and to Realtime Database paths under Chats and
 * Users, plus helpers for each chat's typing map. Typing flags are stored as booleans at
 * Chats/<chatId>/typing/<uid>, so one listener on the typing node sees every participant's flag.
 * The remove helpers detach a listener from a chat child path or a user node.
 */
package com.example.vibechat

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

object ChatRealtimeUtils {

    @JvmStatic
    fun legacyAuth(): FirebaseAuth = FirebaseAuth.getInstance()

    @JvmStatic
    fun currentLegacyUser(): FirebaseUser? = legacyAuth().currentUser

    @JvmStatic
    fun currentLegacyUid(): String? = currentLegacyUser()?.uid

    @JvmStatic
    fun legacyDb(): DatabaseReference = FirebaseDatabase.getInstance().reference

    @JvmStatic
    fun legacyChatsRef(): DatabaseReference = legacyDb().child("Chats")

    @JvmStatic
    fun legacyChatRef(chatId: String): DatabaseReference = legacyChatsRef().child(chatId)

    @JvmStatic
    fun legacyUsersRef(): DatabaseReference = legacyDb().child("Users")

    @JvmStatic
    fun legacyUserRef(userId: String): DatabaseReference = legacyUsersRef().child(userId)

    @JvmStatic
    fun setTypingStatus(chatId: String?, uid: String?, typing: Boolean) {
        // A null or blank chat id or uid makes this a silent no-op, so nothing is written at the
        // Chats root or under the chat itself.
        if (!chatId.isNullOrBlank() && !uid.isNullOrBlank()) {
            legacyChatRef(chatId).child("typing").child(uid).setValue(typing)
        }
    }

    @JvmStatic
    fun setTypingStatusForCurrentUser(chatId: String?, typing: Boolean) {
        // If no user is signed in, the uid is null and no typing flag is written.
        setTypingStatus(chatId, currentLegacyUid(), typing)
    }

    @JvmStatic
    fun addTypingListener(
        chatId: String,
        listener: ValueEventListener
    ): ValueEventListener {
        // The same listener is returned so that the caller can store it, which it needs for
        // removeChatListener.
        legacyChatRef(chatId).child("typing").addValueEventListener(listener)
        return listener
    }

    @JvmStatic
    fun removeChatListener(
        chatId: String?,
        childPath: String,
        listener: ValueEventListener?
    ): ValueEventListener? {
        // Firebase removes a listener only from the reference it was added to, so childPath must
        // match the registration; for typing listeners that is "typing".
        if (!chatId.isNullOrBlank() && listener != null) {
            legacyChatRef(chatId).child(childPath).removeEventListener(listener)
        }
        // Always returns null, which lets a caller assign the result to its listener field and
        // drop the reference in one step.
        return null
    }

    @JvmStatic
    fun removeUserListener(
        userId: String?,
        listener: ValueEventListener?
    ): ValueEventListener? {
        if (!userId.isNullOrBlank() && listener != null) {
            // This detaches only from Users/<userId> itself, not from any child of that node.
            legacyUserRef(userId).removeEventListener(listener)
        }
        return null
    }
}
