/*
 * Runs a GIF search on the shared OkHttp client and hands either the parsed list or an error
 * message to the caller's callback on the main thread. The query is URL-encoded and always asks
 * for offset 0. The body is read inside use, so the response is closed on success, on HTTP errors
 * and on parse failures.
 */
package com.example.vibechat

import android.content.Context
import androidx.core.content.ContextCompat
import java.io.IOException
import java.net.URLEncoder
import okhttp3.Request
import org.json.JSONObject

/** GIF search service (GET /gifs/search?q=&limit=&offset=); answers on the main thread. */
object ChatGifSearch {
    private const val SEARCH_URL = "https://gifs.messenger.example/gifs/search"

    @JvmStatic
    fun search(context: Context, query: String, limit: Int, callback: GifSearchCallback) {
        val mainExecutor = ContextCompat.getMainExecutor(context)
        val url = "$SEARCH_URL?q=${URLEncoder.encode(query, "UTF-8")}&limit=$limit&offset=0"
        ChatHttpClients.newClient().newCall(Request.Builder().url(url).get().build()).enqueue(
            ChatHttpCallbacks.create(
                { _, e -> mainExecutor.execute { callback.onError(e.message ?: "network error") } },
                { _, response ->
                    response.use {
                        try {
                            // A non-2xx status becomes an error message such as "HTTP 500" through
                            // the catch below.
                            if (!it.isSuccessful) throw IOException("HTTP ${it.code}")
                            val results = JSONObject(it.body?.string().orEmpty()).optJSONArray("results")
                            val items = ArrayList<GifItem>()
                            // A missing "results" array gives zero iterations and an empty list,
                            // delivered as a result, not an error.
                            for (i in 0 until (results?.length() ?: 0)) {
                                val gif = results!!.getJSONObject(i)
                                val gifUrl = gif.optString("url")
                                // Entries with a blank url are skipped. A missing title becomes an
                                // empty string.
                                if (gifUrl.isNotBlank()) items.add(GifItem(gifUrl, gif.optString("title")))
                            }
                            mainExecutor.execute { callback.onResult(items) }
                        } catch (e: Exception) {
                            mainExecutor.execute { callback.onError(e.message ?: "bad response") }
                        }
                    }
                }
            )
        )
    }
}
