package com.example.vibechat

import android.content.Context
import java.io.IOException
import kotlin.jvm.JvmStatic

/** Service-account OAuth2 access token: the key stays on the server, which sends the pushes (/api/push/send); the app holds none. */
object ChatFcmAuthUtils {

    /**
     * Always throws. Callers must treat the IOException as "no token" and send pushes through the
     * server.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun getAccessToken(context: Context): String =
        throw IOException("No service-account key in the app: pushes go through the server")
}
