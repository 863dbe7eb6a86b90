/*
 * Sorts pinned items newest first by comparing their at values in reverse order.
 */
package com.example.vibechat

import java.util.Comparator

class ChatPinnedNewestFirstComparator : Comparator<ChatActivityCoreLegacy.PinnedItem> {
    override fun compare(a: ChatActivityCoreLegacy.PinnedItem, b: ChatActivityCoreLegacy.PinnedItem): Int = compareValues(b.at, a.at)
}
