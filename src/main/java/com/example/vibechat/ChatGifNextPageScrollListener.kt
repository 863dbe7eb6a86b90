/*
 * Loads more GIF results as a list nears its end by re-running the search with a larger limit and
 * merging the results into the shown list. The caller shares limit, last result count, loading
 * flag and query through one-element arrays, so both sides see the same values. isLoading stops a
 * second request while one runs; both callbacks clear it and hide the progress bar.
 */
package com.example.vibechat

import android.view.View
import android.widget.AbsListView
import android.widget.ProgressBar

class ChatGifNextPageScrollListener(
    private val currentLimit: IntArray,
    private val lastResultCount: IntArray,
    private val isLoading: BooleanArray,
    private val progressBar: ProgressBar,
    private val chatActivity: ChatActivityCoreLegacy,
    private val currentQuery: Array<String>,
    private val itemsForUi: ArrayList<GifItem>,
    private val adapter: GifResultsAdapter
) : AbsListView.OnScrollListener {

    override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) = Unit

    override fun onScroll(
        view: AbsListView?,
        firstVisibleItem: Int,
        visibleItemCount: Int,
        totalItemCount: Int
    ) {
        if (totalItemCount == 0 || visibleItemCount == 0) return
        // Example: 20 items, 12 visible from index 4 gives 16 >= 16, so paging starts within four
        // rows of the end.
        val nearBottom = firstVisibleItem + visibleItemCount >= totalItemCount - 4
        val serverMaybeHasMore = currentLimit[0] < 100 && lastResultCount[0] >= currentLimit[0]
        if (!nearBottom || isLoading[0] || !serverMaybeHasMore) return

        // Load the next page by raising the limit (capped at 100)
        isLoading[0] = true
        currentLimit[0] = Math.min(currentLimit[0] + ChatActivityCoreLegacy.GIF_PAGE_SIZE, 100)
        progressBar.visibility = View.VISIBLE
        ChatGifSearch.search(
            chatActivity,
            currentQuery[0],
            currentLimit[0],
            ChatGifCallbacks.create(
                ChatGifCallbacks.Handler { items ->
                    val merged = ChatCollectionUtils.mergeUniqueByKey(itemsForUi, items, 200) { gifItem -> gifItem.url }
                    itemsForUi.clear()
                    itemsForUi.addAll(merged)
                    adapter.notifyDataSetChanged()
                    lastResultCount[0] = items.size
                    isLoading[0] = false
                    progressBar.visibility = View.GONE
                },
                { _ ->
                    isLoading[0] = false
                    progressBar.visibility = View.GONE
                }
            )
        )
    }
}
