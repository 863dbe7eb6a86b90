package com.example.vibechat

class ChatMediaActivityLoadServerDirectMediaLambdaLambdaInlinedSortedByDescendingClosure10x9x1 : Comparator<MediaItem> {

    override fun compare(a: MediaItem, b: MediaItem): Int {
        return b.timestamp.compareTo(a.timestamp)
    }
}
