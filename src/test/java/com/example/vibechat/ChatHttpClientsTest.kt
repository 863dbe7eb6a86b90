package com.example.vibechat

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

class ChatHttpClientsTest {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val setting = System.getProperty(ChatHttpClients.SERVER_URL_PROPERTY)

    @After
    fun tearDown() {
        server.stop(0)
        System.setProperty(ChatHttpClients.SERVER_URL_PROPERTY, setting)
    }

    @Test
    fun serverSettingSendsAppRequestsToThatServer() {
        server.createContext("/") { ex ->
            val body = "${ex.requestMethod} ${ex.requestURI}".toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        System.setProperty(ChatHttpClients.SERVER_URL_PROPERTY, "http://127.0.0.1:${server.address.port}")

        val request = Request.Builder().url("https://messenger-host.example/api/chats/list?userEmail=a%40b.example").build()
        val body = ChatHttpClients.newClient().newCall(request).execute().use { it.body!!.string() }

        assertEquals("GET /api/chats/list?userEmail=a%40b.example", body)
    }
}
