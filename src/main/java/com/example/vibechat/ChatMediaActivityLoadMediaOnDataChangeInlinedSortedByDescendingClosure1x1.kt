package com.example.vibechat

class ChatMediaActivityLoadMediaOnDataChangeInlinedSortedByDescendingClosure1x1 : Comparator<MediaItem> {

    override fun compare(a: MediaItem, b: MediaItem): Int {
        return b.timestamp.compareTo(a.timestamp)
    }
}
