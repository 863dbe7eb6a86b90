/*
 * Checks that GIF search paging appends results without repeats. The test fetches a first page of
 * ten, then drives ChatGifNextPageScrollListener by hand with a scroll event that reaches the end
 * of the list.
 */
package com.example.vibechat

import android.content.Intent
import android.widget.ListView
import android.widget.ProgressBar
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GifSearchTest {

    @Test
    fun scrollingToTheEndLoadsTheRestWithoutDuplicates() {
        val chatId = openMediaChat("gif-peer@vibe.example")
        val intent = Intent(RuntimeEnvironment.getApplication(), ChatActivity::class.java)
            .putExtra(ChatIntentConstants.EXTRA_CHAT_ID, chatId).putExtra(ChatIntentConstants.EXTRA_SERVER_DIRECT_CHAT, true)
        val activity = Robolectric.buildActivity(ChatActivity::class.java, intent).setup().get()

        // The picker's first page (limit 10) of all GIFs, then the scroll listener raises the limit to 30
        val items = ArrayList<GifItem>()
        // An empty query searches all GIFs, and the error callback fails the test.
        ChatGifSearch.search(activity, "", 10, ChatGifCallbacks.create({ items.addAll(it) }, { throw AssertionError(it) }))
        waitUntil { items.size == 10 }
        val adapter = ChatAdapters.gifResults(activity, items, "GIF")
        val progress = ProgressBar(activity)
        val loading = booleanArrayOf(false)
        val limit = intArrayOf(10)
        // One-element arrays carry the limit, the loading flag and the query between the listener
        // and the test. The first visible item is 4 and 6 items are visible, which reaches the
        // total of 10, so the scroll counts as reaching the end.
        ChatGifNextPageScrollListener(limit, intArrayOf(10), loading, progress, activity, arrayOf(""), items, adapter)
            .onScroll(ListView(activity), 4, 6, 10)
        waitUntil { !loading[0] }
        // The limit rises from 10 to 30. With 12 items after the second request, the distinct URL
        // count shows that none of the first ten was added again, and the adapter shows all
        // twelve.
        assertEquals(30, limit[0])
        assertEquals(12, items.size)
        assertEquals(12, items.map { it.url }.distinct().size)
        assertEquals(12, adapter.count)
    }
}
