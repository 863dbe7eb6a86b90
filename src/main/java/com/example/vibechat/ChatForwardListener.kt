/*
 * An adapter callback that forwards one message by wrapping it in a single-item mutable list and
 * handing it to the activity's multi-message forward picker.
 */
package com.example.vibechat

import com.example.vibechat.message.Message
import com.example.vibechat.message.MessagesAdapter

class ChatForwardListener(
    private val activity: ChatActivityCoreLegacy
) : MessagesAdapter.OnMessageForwardListener {
    override fun onForward(message: Message) {
        val list: MutableList<Message> = ChatCollections.newArrayList()
        list.add(message)
        activity.showForwardChatPickerForList(list)
    }
}
