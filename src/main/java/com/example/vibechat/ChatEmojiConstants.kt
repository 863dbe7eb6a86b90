/*
 * Holds twenty emoji strings as a Java-visible static array in a fixed order.
 */
package com.example.vibechat

object ChatEmojiConstants {

    @JvmField
    val QUICK_EMOJIS = arrayOf(
        "😀", "😂", "😍", "😎", "😭",
        "👍", "🙏", "🔥", "🎉", "❤️",
        "🤔", "😡", "🥳", "😴", "😇",
        "🤝", "👏", "💯", "✨", "🙌"
    )
}
