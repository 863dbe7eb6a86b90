/*
 * Holds a popup menu, an index, the activity and the item id of each menu entry. On a click it
 * passes all of them, with the clicked item's id, to ChatActivityCoreLegacy.handlePopupMenuItem.
 */
package com.example.vibechat

import android.view.MenuItem
import android.widget.PopupMenu

// Captures the popup menu state and forwards the selected item to the activity's handler.
class ChatMenuItemHandler(
    val menu: PopupMenu,
    val index: Int,
    val activity: ChatActivityCoreLegacy,
    val menuMedia: Int,
    val menuFavorites: Int,
    val menuClearChat: Int,
    val menuProfile: Int,
    val menuCall: Int,
    val menuDeleteChat: Int,
    val menuSelect: Int,
    val menuPoll: Int,
    val menuUnpinAll: Int,
    val menuBulkCopy: Int,
    val menuBulkForward: Int,
    val menuBulkDelete: Int,
    val menuBulkCancel: Int,
    val menuEmoji: Int,
    val menuPaste: Int,
    val menuGif: Int,
    val menuPhoto: Int
) : PopupMenu.OnMenuItemClickListener {
    /**
     * Any comparison of the clicked id against the stored ids happens in the static handler, and
     * its boolean is returned as the click's handled flag.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        return ChatActivityCoreLegacy.handlePopupMenuItem(menu, index, activity, menuMedia, menuFavorites, menuClearChat, menuProfile, menuCall, menuDeleteChat, menuSelect, menuPoll, menuUnpinAll, menuBulkCopy, menuBulkForward, menuBulkDelete, menuBulkCancel, menuEmoji, menuPaste, menuGif, menuPhoto, item.itemId)
    }
}
