/*
 * Holds the log tag string shared by chat code, such as the media save helper.
 */
package com.example.vibechat

object ChatLogConstants {
    const val CHAT_ACTIVITY = "ChatActivity"
}
