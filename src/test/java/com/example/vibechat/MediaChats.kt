package com.example.vibechat

import com.example.vibechat.chats.ServerChatsApi
import org.robolectric.RuntimeEnvironment
import stubs.backend.Account

/** The admin signed in, with a direct chat to [peer] (an account put into the stand-in), opened through the app's API. */
fun openMediaChat(peer: String): String {
    val store = TestBackend.server.store
    synchronized(store) { store.accounts.getOrPut(peer) { Account(peer, peer.substringBefore('@'), store.now()) } }
    ServerSessionStore.save(RuntimeEnvironment.getApplication(), AdminAccess.primaryAdminEmail(), "Support")
    var chatId: String? = null
    ServerChatsApi.getOrCreateDirectChat(peer, { chatId = it.chatId }, { throw AssertionError(it) })
    waitUntil { chatId != null }
    return chatId!!
}

/** The chat's messages as the stand-in keeps them. */
internal fun storedMessages(chatId: String) = TestBackend.server.store.let { synchronized(it) { it.directChats[chatId]!!.messages.toList() } }
