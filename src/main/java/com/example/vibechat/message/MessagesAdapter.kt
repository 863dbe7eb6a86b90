/*
 * Exposes MessagesAdapterCore under this class's name. Both constructors forward their arguments
 * unchanged, and each nested listener interface simply extends its core counterpart. The setters
 * accept only these subtypes and hand them to the core setters, so callers can implement
 * MessagesAdapter.OnMessageReplyListener and the like without naming the core type.
 */
package com.example.vibechat.message

import android.content.Context

class MessagesAdapter : MessagesAdapterCore {
    constructor(
        messages: List<Message>,
        chatId: String,
        context: Context
    ) : super(messages, chatId, context)

    /**
     * The pending-action listener has no setter here, so it can only be supplied through this
     * constructor.
     */
    constructor(
        messages: List<Message>,
        chatId: String,
        context: Context,
        pendingActionListener: OnPendingActionListener?
    ) : super(messages, chatId, context, pendingActionListener)

    interface OnMessageReplyListener : MessagesAdapterCore.OnMessageReplyListener
    interface OnMessageForwardListener : MessagesAdapterCore.OnMessageForwardListener
    interface OnReplyPreviewClickListener : MessagesAdapterCore.OnReplyPreviewClickListener
    interface OnSelectionChangedListener : MessagesAdapterCore.OnSelectionChangedListener
    interface OnFavoriteChangedListener : MessagesAdapterCore.OnFavoriteChangedListener
    interface OnPendingActionListener : MessagesAdapterCore.OnPendingActionListener

    /**
     * Delegates to the core setter. Null is accepted as the argument.
     */
    fun setOnMessageReplyListener(listener: OnMessageReplyListener?) {
        super.setOnMessageReplyListener(listener)
    }

    fun setOnMessageForwardListener(listener: OnMessageForwardListener?) {
        super.setOnMessageForwardListener(listener)
    }

    fun setOnReplyPreviewClickListener(listener: OnReplyPreviewClickListener?) {
        super.setOnReplyPreviewClickListener(listener)
    }

    fun setOnSelectionChangedListener(listener: OnSelectionChangedListener?) {
        super.setOnSelectionChangedListener(listener)
    }

    fun setOnFavoriteChangedListener(listener: OnFavoriteChangedListener?) {
        super.setOnFavoriteChangedListener(listener)
    }
}
