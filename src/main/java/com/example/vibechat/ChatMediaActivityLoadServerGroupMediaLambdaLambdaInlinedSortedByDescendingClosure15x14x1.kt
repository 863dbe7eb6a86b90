package com.example.vibechat

class ChatMediaActivityLoadServerGroupMediaLambdaLambdaInlinedSortedByDescendingClosure15x14x1 : Comparator<MediaItem> {

    override fun compare(a: MediaItem, b: MediaItem): Int {
        return b.timestamp.compareTo(a.timestamp)
    }
}
