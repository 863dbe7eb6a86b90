package com.example.vibechat

import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/** OkHttp Callback from two lambdas; the response is read and closed by the caller. */
object ChatHttpCallbacks {
    /**
     * Both lambdas run on OkHttp's dispatcher thread, not the main thread, so UI work must be
     * posted.
     */
    @JvmStatic
    fun create(onFailure: (Call, IOException) -> Unit, onResponse: (Call, Response) -> Unit): Callback =
        object : Callback {
            override fun onFailure(call: Call, e: IOException) = onFailure.invoke(call, e)
            override fun onResponse(call: Call, response: Response) = onResponse.invoke(call, response)
        }
}
