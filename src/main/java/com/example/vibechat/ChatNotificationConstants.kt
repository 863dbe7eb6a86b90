/*
 * Holds the string values that name the two notification kinds, message and call.
 */
package com.example.vibechat

object ChatNotificationConstants {
    const val NOTIF_TYPE_MESSAGE = "message"
    const val NOTIF_TYPE_CALL = "call"
}
