/*
 * Small view helpers for the chat screen: dp-to-pixel conversion, square sizing, and checking for
 * and scrolling to the bottom of the message list.
 */
package com.example.vibechat

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

object ChatUiUtils {
    /**
     * Truncates toward zero; for example, 42 dp at density 2.75 gives 115.5 and returns 115.
     */
    @JvmStatic
    fun dp(context: Context, value: Int): Int =
        (value * context.resources.displayMetrics.density).toInt()

    @JvmStatic
    fun setSquareSize(view: View, px: Int) {
        val lp: ViewGroup.LayoutParams = view.layoutParams ?: return
        if (lp.width == px && lp.height == px) return
        lp.width = px
        lp.height = px
        view.layoutParams = lp
    }

    @JvmStatic
    fun isNearBottom(recyclerView: RecyclerView, totalItems: Int): Boolean {
        // Returns true when the last visible row is one of the final two. With 10 items, position
        // 8 gives true and 7 gives false.
        if (totalItems <= 1) return true
        val lm = recyclerView.layoutManager as? LinearLayoutManager ?: return true
        val lastVisible = lm.findLastVisibleItemPosition()
        if (lastVisible == RecyclerView.NO_POSITION) return true
        return lastVisible >= totalItems - 2
    }

    @JvmStatic
    fun scrollToBottom(recyclerView: RecyclerView, itemCount: Int) {
        if (itemCount <= 0) return
        // Posting delays the scroll until after any pending layout, and it uses the itemCount
        // captured at call time.
        recyclerView.post {
            if (itemCount > 0) {
                recyclerView.scrollToPosition(itemCount - 1)
            }
        }
    }
}
