/*
 * Receives a GIF search outcome: either the matching items or an error message.
 */
package com.example.vibechat

interface GifSearchCallback {
    fun onResult(items: List<GifItem>)
    fun onError(error: String)
}
