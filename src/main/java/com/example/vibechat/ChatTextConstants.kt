/*
 * Shared string constants for the chat screen: button labels, a typing reset token, an empty
 * string, a GIF search query and wildcard image and audio MIME types.
 */
package com.example.vibechat

object ChatTextConstants {
    const val SEND_LABEL = "SEND"
    const val TYPING_RESET_TOKEN = "typing_reset"
    const val EMPTY_STRING = ""
    const val GIF_LABEL = "GIF"
    const val GIF_TRENDING_QUERY = "trending"
    const val MIME_IMAGE_ANY = "image/*"
    const val MIME_AUDIO_ANY = "audio/*"
}
