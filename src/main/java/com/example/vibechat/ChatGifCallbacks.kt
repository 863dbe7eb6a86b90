/*
 * Adapts a result handler and an error lambda into one GifSearchCallback, forwarding each call
 * unchanged to the matching function.
 */
package com.example.vibechat

/** GifSearchCallback from a result handler and an error lambda. */
object ChatGifCallbacks {
    fun interface Handler {
        fun onResult(items: List<GifItem>)
    }

    @JvmStatic
    fun create(onResult: Handler, onError: (String) -> Unit): GifSearchCallback =
        object : GifSearchCallback {
            override fun onResult(items: List<GifItem>) = onResult.onResult(items)
            override fun onError(error: String) = onError.invoke(error)
        }
}
