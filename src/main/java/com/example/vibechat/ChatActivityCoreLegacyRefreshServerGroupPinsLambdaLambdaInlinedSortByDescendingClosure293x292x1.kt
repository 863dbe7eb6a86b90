package com.example.vibechat

import java.util.Comparator

class ChatActivityCoreLegacyRefreshServerGroupPinsLambdaLambdaInlinedSortByDescendingClosure293x292x1<T> : Comparator<ChatActivityCoreLegacy.PinnedItem> {
    override fun compare(a: ChatActivityCoreLegacy.PinnedItem, b: ChatActivityCoreLegacy.PinnedItem): Int = compareValues(b.at, a.at)
}
