/*
 * An immutable value pairing a GIF's url with its display title.
 */
package com.example.vibechat

data class GifItem(val url: String, val title: String)
