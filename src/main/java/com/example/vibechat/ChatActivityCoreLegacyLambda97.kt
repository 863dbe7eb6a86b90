package com.example.vibechat

import android.widget.PopupMenu

// Captures the popup menu state and forwards the selected item to the activity's handler.
class ChatActivityCoreLegacyLambda97(
    val menu: PopupMenu,
    val index: Int,
    val legacy: ChatActivityCoreLegacy,
    val arg1: Int,
    val arg2: Int,
    val arg3: Int,
    val arg4: Int,
    val arg5: Int,
    val arg6: Int,
    val arg7: Int,
    val arg8: Int,
    val arg9: Int,
    val arg10: Int,
    val arg11: Int,
    val arg12: Int,
    val arg13: Int,
    val arg14: Int,
    val arg15: Int,
    val arg16: Int,
    val arg17: Int
) : (Int) -> Boolean {
    override fun invoke(itemId: Int): Boolean {
        return ChatActivityCoreLegacy.handlePopupMenuItem(menu, index, legacy, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9, arg10, arg11, arg12, arg13, arg14, arg15, arg16, arg17, itemId)
    }
}
