/*
 * Orders media items by timestamp in descending order, so the newest come first.
 */
package com.example.vibechat

class ChatMediaNewestFirstComparator : Comparator<MediaItem> {

    override fun compare(a: MediaItem, b: MediaItem): Int {
        return b.timestamp.compareTo(a.timestamp)
    }
}
