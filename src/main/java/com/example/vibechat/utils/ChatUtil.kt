/*
 * createChat only logs a warning with the user's uid; generateChatId builds a chat id that is the
 * same whichever order the two uids come in.
 */
package com.example.vibechat.utils

import android.util.Log
import com.example.vibechat.users.User

object ChatUtil {
    @JvmStatic
    fun createChat(user: User?) {
        if (user == null) return
        Log.w(
            "ChatUtil",
            "Skipping legacy Firebase chat creation for user=${user.uid()} because chat creation is server-backed now"
        )
    }

    @JvmStatic
    fun generateChatId(uid1: String, uid2: String): String {
        // Sorting makes the id order-independent: ("bob", "alice") and ("alice", "bob") both give
        // "alice_bob".
        val users = listOf(uid1, uid2).sorted()
        return users[0] + "_" + users[1]
    }
}
