package com.example.vibechat

import java.net.URI
import stubs.backend.StubBackend

/** The stand-in backend on the port that the server setting (surefire's vibechat.server.url) names; one per JVM. */
object TestBackend {
    const val ADMIN_PASSWORD = "admin-test-pass"

    /**
     * Lazy: the first access starts it; the port comes from the app's server URL, so the app and
     * the backend agree on it.
     */
    val server: StubBackend by lazy {
        val url = URI(ChatHttpClients.serverUrl()!!)
        StubBackend(adminPassword = ADMIN_PASSWORD).start(url.port)
    }
}
