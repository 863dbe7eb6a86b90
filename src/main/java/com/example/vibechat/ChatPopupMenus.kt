/*
 * Creates a PopupMenu anchored to the given view; no items are added and it is not yet shown.
 */
package com.example.vibechat

import android.content.Context
import android.view.View
import android.widget.PopupMenu
import kotlin.jvm.JvmStatic

object ChatPopupMenus {
    @JvmStatic
    fun create(context: Context, anchor: View): PopupMenu {
        return PopupMenu(context, anchor)
    }
}
