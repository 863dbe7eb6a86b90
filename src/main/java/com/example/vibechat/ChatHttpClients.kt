package com.example.vibechat

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient

/** The app's one OkHttp client. The server setting, when set, sends every request to that server. */
object ChatHttpClients {
    /** Scheme, host and port of the backend, e.g. http://127.0.0.1:8080 (system property, else environment variable). */
    const val SERVER_URL_PROPERTY = "vibechat.server.url"
    /**
     * The system property wins over this variable. A blank or whitespace-only value counts as
     * unset.
     */
    private const val SERVER_URL_ENV = "VIBECHAT_SERVER_URL"

    @JvmStatic
    fun serverUrl(): String? =
        (System.getProperty(SERVER_URL_PROPERTY) ?: System.getenv(SERVER_URL_ENV))?.trim()?.takeIf { it.isNotEmpty() }

    /**
     * The client is built once, but the interceptor reads serverUrl() on every request, so
     * changing the setting takes effect without rebuilding.
     */
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .addInterceptor { chain ->
                val request = chain.request()
                // An unset or unparsable setting leaves the request untouched.
                val server = serverUrl()?.toHttpUrlOrNull()
                if (server == null) {
                    chain.proceed(request)
                } else {
                    val url = request.url.newBuilder().scheme(server.scheme).host(server.host).port(server.port).build()
                    chain.proceed(request.newBuilder().url(url).build())
                }
            }
            .build()
    }

    @JvmStatic
    fun newClient(): OkHttpClient = client
}
