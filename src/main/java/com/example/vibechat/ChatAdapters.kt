/*
 * Static factory methods, callable from Java through @JvmStatic, that build the chat screen's
 * adapters by passing their arguments straight to each adapter's constructor.
 */
package com.example.vibechat

import android.content.Context
import android.net.Uri
import com.example.vibechat.message.Message
import com.example.vibechat.message.MessagesAdapter

object ChatAdapters {
    @JvmStatic
    fun gifResults(context: Context, items: ArrayList<GifItem>, label: String): GifResultsAdapter {
        return GifResultsAdapter(context, items, label)
    }

    @JvmStatic
    fun selectedImages(context: Context, items: ArrayList<Uri>, onChanged: Runnable): SelectedImagesAdapter {
        // The Java Runnable is wrapped in a Kotlin lambda, so the adapter gets a function whose
        // call runs onChanged.
        return SelectedImagesAdapter(context, items, { onChanged.run() })
    }

    @JvmStatic
    fun messages(
        items: ArrayList<Message>,
        chatId: String,
        context: Context,
        listener: MessagesAdapter.OnPendingActionListener
    ): MessagesAdapter {
        return MessagesAdapter(items, chatId, context, listener)
    }
}
