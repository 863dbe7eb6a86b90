/*
 * Updates the status line as message selection changes. While selecting with at least one item, it
 * shows the selected count in teal. Otherwise it restores the saved status text and colour.
 */
package com.example.vibechat

import androidx.core.content.ContextCompat
import com.example.vibechat.message.MessagesAdapter

class ChatSelectionListener(
    private val activity: ChatActivityCoreLegacy
) : MessagesAdapter.OnSelectionChangedListener {
    override fun onSelectionChanged(count: Int, selectionMode: Boolean) {
        if (selectionMode && count > 0) {
            activity.binding!!.statusTv.text = activity.getString(R.string.bulk_selected_count, count)
            activity.binding!!.statusTv.setTextColor(ContextCompat.getColor(activity, R.color.chat_datetime_teal))
        } else {
            // An empty saved status leaves the current text, such as the last count, in place;
            // only the colour is restored.
            if (activity.currentStatusText.isNotEmpty()) {
                activity.binding!!.statusTv.text = activity.currentStatusText
            }
            activity.binding!!.statusTv.setTextColor(
                ContextCompat.getColor(activity, activity.currentStatusColor)
            )
        }
    }
}
