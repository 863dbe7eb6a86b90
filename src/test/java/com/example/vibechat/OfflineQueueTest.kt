package com.example.vibechat

import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.example.vibechat.chats.ServerChatsApi
import com.example.vibechat.queue.OfflineQueueManager
import com.example.vibechat.queue.PendingMessageEntity
import com.example.vibechat.queue.PendingMessagesDb
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.backend.ADMIN_EMAIL
import stubs.backend.Account

/** Messages written without a network wait in the pending_messages table until PendingMessageWorker sends them. */
@RunWith(RobolectricTestRunner::class)
class OfflineQueueTest {
    private val app = RuntimeEnvironment.getApplication()
    private val dao get() = PendingMessagesDb.get(app).pendingMessageDao()
    private val peer = "queue-peer@vibe.example"

    @Before
    fun setUp() {
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        synchronized(TestBackend.server.store) { TestBackend.server.store.accounts[peer] = Account(peer, "peer", 0L) }
        ServerSessionStore.save(app, ADMIN_EMAIL, "Support")
    }

    private fun directChat(): String {
        var chatId: String? = null
        ServerChatsApi.getOrCreateDirectChat(peer, onSuccess = { chatId = it.chatId }, onError = {})
        waitUntil { chatId != null }
        return chatId!!
    }

    /** Room refuses the main thread, and the worker waits for callbacks posted to it: both run here while it idles. */
    private fun <T> inBackground(block: () -> T): T {
        val result = Executors.newSingleThreadExecutor().submit(Callable(block))
        waitUntil { result.isDone }
        return result.get()
    }

    private fun pendingIn(chatId: String, count: Int): List<PendingMessageEntity> {
        waitUntil { inBackground { dao.getPendingForChat(chatId) }.size == count }
        return inBackground { dao.getPendingForChat(chatId) }
    }

    /** The network returns: the queued sync work's constraints are met and it runs. */
    private fun networkReturns() {
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("pending_messages_send").get().last()
        inBackground { WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(work.id) }
    }

    private fun backendTexts(chatId: String): List<String> {
        var texts: List<String>? = null
        ServerChatsApi.getMessages(chatId, onSuccess = { list -> texts = list.map { it.text } }, onError = {})
        waitUntil { texts != null }
        return texts!!
    }

    @Test
    fun textQueuedOfflineIsSentToTheBackendWhenTheNetworkReturnsAndLeavesTheQueue() {
        val chatId = directChat()
        OfflineQueueManager.enqueueText(app, chatId, "написано без сети")

        val row = pendingIn(chatId, 1).single()
        assertEquals(listOf("QUEUED", ADMIN_EMAIL), listOf(row.status, row.ownerId))
        assertEquals(emptyList<String>(), backendTexts(chatId))

        networkReturns()

        assertEquals(listOf("написано без сети"), backendTexts(chatId))
        assertEquals(0, pendingIn(chatId, 0).size)
    }
}
