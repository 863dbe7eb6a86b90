/*
 * Checks how ServerChatsApi reads chat-list and message-list answers that mix camelCase and
 * snake_case field names. Each test runs against a local HttpServer whose two routes return fixed
 * JSON. setUp points the app's server URL at that server and saves a session, so calls are made as
 * a user. tearDown stops the server and restores the URL. The tests pass callbacks and wait until
 * the success callback fills a local variable.
 */
package com.example.vibechat

import com.example.vibechat.chats.ServerChatsApi
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The field-name fallbacks that the chat lists rest on: an older server's snake_case answer still reads right. */
@RunWith(RobolectricTestRunner::class)
class ServerChatsApiParsingTest {
    /**
     * Port 0 lets the system pick a free port, which is read back when the URL is set.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    /**
     * Read before setUp changes the property, so tearDown can put it back.
     */
    private val setting = System.getProperty(ChatHttpClients.SERVER_URL_PROPERTY)

    @Before
    fun setUp() {
        // The second row has no chatId and must be dropped, leaving a single chat.
        server.createContext("/api/chats/list") { reply(it, """{"ok":true,"chats":[{"chatId":"c1","otherUsername":"Bob",
            "otherUserEmail":"bob@vibe.example","is_pinned":true,"unread":3,"lastMessage":"hi","last_message_type":"image",
            "last_message_created_at":"2026-12-01T10:00:00Z"},{"name":"no id"}]}""") }
        server.createContext("/api/chats/c1/messages") { reply(it, """{"ok":true,"items":[{"message_id":"m1",
            "owner_email":"bob@vibe.example","message_type":"voice","attachmentUrl":"http://x/v.m4a","created_at":"2026-12-01T10:00:00Z",
            "poll_votes":{"0":{"ann@vibe.example":true}},"peer_last_read_at":"2026-12-01T10:01:00Z"}]}""") }
        server.start()
        System.setProperty(ChatHttpClients.SERVER_URL_PROPERTY, "http://127.0.0.1:${server.address.port}")
        ServerSessionStore.save(RuntimeEnvironment.getApplication(), "ann@vibe.example", "ann")
    }

    @After
    fun tearDown() {
        server.stop(0)
        System.setProperty(ChatHttpClients.SERVER_URL_PROPERTY, setting)
    }

    /**
     * Sends a 200 with the exact byte length, then writes and closes the body, which completes the
     * exchange.
     */
    private fun reply(ex: com.sun.net.httpserver.HttpExchange, body: String) {
        val bytes = body.toByteArray()
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    @Test
    fun chatListReadsTheOlderFieldNamesAndSkipsRowsWithoutId() {
        var chats: List<ServerChatsApi.ChatListItem>? = null
        ServerChatsApi.getChatsList(onSuccess = { chats = it }, onError = { throw AssertionError(it) })
        waitUntil { chats != null }

        val chat = chats!!.single()
        assertEquals(listOf("c1", "Bob", "bob@vibe.example", "hi"), listOf(chat.chatId, chat.peerName, chat.peerEmail, chat.lastMessageText))
        // isPinned comes from is_pinned. The archive fields are absent from the answer, so both
        // the value and its provided flag are false.
        assertEquals(listOf(true, true, false, false), listOf(chat.isPinned, chat.isPinnedProvided, chat.isArchived, chat.isArchivedProvided))
        assertEquals(3, chat.unreadCount)
        assertEquals("2026-12-01T10:00:00Z", chat.lastMessageDate)
    }

    @Test
    fun messageListReadsSnakeCaseAndGivesTextlessMessagesAPlaceholder() {
        var messages: List<ServerChatsApi.ServerMessageItem>? = null
        ServerChatsApi.getMessages(chatId = "c1", onSuccess = { messages = it }, onError = { throw AssertionError(it) })
        waitUntil { messages != null }

        val message = messages!!.single()
        // The item has no text field, so the voice message must come back with the placeholder
        // text.
        assertEquals(listOf("m1", "bob@vibe.example", "voice", "[Голосовое]"), listOf(message.id, message.ownerEmail, message.messageType, message.text))
        assertEquals(mapOf("0" to mapOf("ann@vibe.example" to true)), message.pollVotes)
        assertEquals("2026-12-01T10:01:00Z", message.peerLastReadAt)
    }
}
