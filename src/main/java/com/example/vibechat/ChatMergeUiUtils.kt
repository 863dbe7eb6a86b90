/*
 * Returns true to auto-scroll when forced, before the first automatic scroll is done, or when
 * already near the bottom.
 */
package com.example.vibechat

import kotlin.jvm.JvmStatic

object ChatMergeUiUtils {
    @JvmStatic
    fun shouldAutoScroll(
        forceScrollToBottom: Boolean,
        initialAutoScrollDone: Boolean,
        isNearBottom: Boolean
    ): Boolean = forceScrollToBottom || !initialAutoScrollDone || isNearBottom
}
