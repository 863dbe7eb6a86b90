package com.example.vibechat

import java.net.URI
import java.util.concurrent.atomic.AtomicInteger
import stubs.backend.Account
import stubs.backend.StubBackend

/** The stand-in backend on the port that the server setting (surefire's vibechat.server.url) names; one per JVM. */
object TestBackend {
    const val ADMIN_PASSWORD = "admin-test-pass"
    const val PASSWORD = "secret-pass"
    private val counter = AtomicInteger()

    val server: StubBackend by lazy {
        val url = URI(ChatHttpClients.serverUrl()!!)
        StubBackend(adminPassword = ADMIN_PASSWORD).start(url.port)
    }

    /** A new approved account (as sign-up and the admin's approval leave it), with a unique email; returns the email. */
    fun account(name: String): String {
        val store = server.store
        val email = "$name-${counter.incrementAndGet()}@vibe.example"
        synchronized(store) {
            val account = Account(email, name, store.now())
            store.setPassword(account, PASSWORD)
            store.accounts[email] = account
        }
        return email
    }
}
