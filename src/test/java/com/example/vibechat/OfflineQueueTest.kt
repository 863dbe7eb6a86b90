/*
 * Tests the offline queue on a test WorkManager backed by a cached thread pool.
 * OfflineQueueManager writes rows to the Room table, and networkReturns releases the unique
 * pending_messages_send work along with any Cloudinary upload jobs so the rows get sent. Room
 * reads go through inBackground, and every check polls with waitUntil. The tests follow a text
 * from QUEUED to the backend, and an image with a missing file into INVALID_MEDIA and back to
 * QUEUED after the file is replaced. A third test has a row fail without a session, then retries
 * it from the bubble while deleting another.
 */
package com.example.vibechat

import android.net.Uri
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.example.vibechat.chats.ServerChatsApi
import com.example.vibechat.queue.OfflineQueueManager
import com.example.vibechat.queue.PendingMessageEntity
import com.example.vibechat.queue.PendingMessagesDb
import java.io.File
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import org.junit.After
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
    /**
     * Written as a getter, so each access asks PendingMessagesDb for the database again.
     */
    private val dao get() = PendingMessagesDb.get(app).pendingMessageDao()
    /**
     * A fresh peer for each test instance keeps each test's chat and queue rows apart.
     */
    private val peer = "queue-${System.nanoTime()}@vibe.example"
    private val cloudinaryUploadJob = "com.cloudinary.android.AndroidJobStrategy\$UploadJob"

    @Before
    fun setUp() {
        // The pool runs work on its own threads, so the worker can progress while the test thread
        // idles the main looper inside waitUntil.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(Executors.newCachedThreadPool()).build())
        // The peer account is put straight into the backend store, under the store's lock.
        synchronized(TestBackend.server.store) { TestBackend.server.store.accounts[peer] = Account(peer, "peer", 0L) }
        ServerSessionStore.save(app, ADMIN_EMAIL, "Support")
    }

    @After
    fun tearDown() = WorkManagerTestInitHelper.closeWorkDatabase()

    private fun directChat(): String {
        var chatId: String? = null
        ServerChatsApi.getOrCreateDirectChat(peer, onSuccess = { chatId = it.chatId }, onError = {})
        waitUntil { chatId != null }
        return chatId!!
    }

    /** Room refuses the main thread, and the worker waits for callbacks posted to it: both run here while it idles. */
    private fun <T> inBackground(block: () -> T): T {
        // Uses a new single-thread executor for each call; the Callable form returns the value of
        // the block.
        val result = Executors.newSingleThreadExecutor().submit(Callable(block))
        waitUntil { result.isDone }
        return result.get()
    }

    private fun pendingIn(chatId: String, count: Int): List<PendingMessageEntity> {
        // Polls until the row count matches, then reads the rows once more to return them.
        waitUntil { inBackground { dao.getPendingForChat(chatId) }.size == count }
        return inBackground { dao.getPendingForChat(chatId) }
    }

    /** The network returns: the queued sync work's constraints are met and it runs, and so do Cloudinary's upload jobs. */
    private fun networkReturns() {
        val workManager = WorkManager.getInstance(app)
        val driver = WorkManagerTestInitHelper.getTestDriver(app)!!
        // Enqueueing is asynchronous, so the test waits until an unfinished run of the unique sync
        // work exists.
        waitUntil { workManager.getWorkInfosForUniqueWork("pending_messages_send").get().any { !it.state.isFinished } }
        val sync = workManager.getWorkInfosForUniqueWork("pending_messages_send").get().first { !it.state.isFinished }.id
        // Marks both the initial delay and the constraints as met, which releases the work at
        // once.
        driver.setInitialDelayMet(sync)
        driver.setAllConstraintsMet(sync)
        waitUntil {
            // Upload jobs can be enqueued while the sync runs, so each poll releases any new ones.
            workManager.getWorkInfosByTag(cloudinaryUploadJob).get().filter { it.state == WorkInfo.State.ENQUEUED }.forEach { driver.setAllConstraintsMet(it.id) }
            // The wait ends once the sync has finished, or once it has run at least once and gone
            // back to ENQUEUED, as happens after a retry.
            workManager.getWorkInfoById(sync).get()!!.let { it.state.isFinished || it.state == WorkInfo.State.ENQUEUED && it.runAttemptCount > 0 }
        }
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
        // The row starts as QUEUED and is owned by the signed-in admin email; nothing reaches the
        // backend before the network returns.
        assertEquals(listOf("QUEUED", ADMIN_EMAIL), listOf(row.status, row.ownerId))
        assertEquals(emptyList<String>(), backendTexts(chatId))

        networkReturns()

        assertEquals(listOf("написано без сети"), backendTexts(chatId))
        assertEquals(0, pendingIn(chatId, 0).size)
    }

    @Test
    fun imageWhoseFileIsGoneEndsInvalidMediaAndReplacingItQueuesItAgain() {
        val chatId = directChat()
        // This file is never created, so the worker cannot read it.
        val missing = File(app.filesDir, "offline_queue_media/img_gone.jpg")
        OfflineQueueManager.enqueueImage(app, chatId, Uri.fromFile(missing).toString())
        pendingIn(chatId, 1)

        networkReturns()

        val row = pendingIn(chatId, 1).single()
        // The worker keeps the row instead of deleting it, marking it INVALID_MEDIA with error
        // code FILE_NOT_FOUND.
        assertEquals(listOf("INVALID_MEDIA", "FILE_NOT_FOUND"), listOf(row.status, row.errorCode))

        val picked = File(app.cacheDir, "picked.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // Pointing the row at a real three-byte file puts it back to QUEUED, which the wait below
        // checks.
        OfflineQueueManager.replacePendingMedia(app, row.localId, Uri.fromFile(picked).toString())
        waitUntil { pendingIn(chatId, 1).single().status == "QUEUED" }
        networkReturns()

        assertEquals(0, pendingIn(chatId, 0).size)
        // The image reaches the backend as a message carrying the photo placeholder text.
        assertEquals(listOf("[Фото]"), backendTexts(chatId))
    }

    @Test
    fun retryFromTheBubbleResendsAFailedRowAndDeleteDropsAnother() {
        val chatId = directChat()
        OfflineQueueManager.enqueueText(app, chatId, "повтор")
        pendingIn(chatId, 1)
        OfflineQueueManager.enqueueText(app, chatId, "передумал")
        // Destructuring takes the two rows in the order the DAO returns them: the first is retried
        // later, and the second is deleted.
        val (failed, dropped) = pendingIn(chatId, 2)
        // Without a session the send fails, which leaves the first row FAILED.
        ServerSessionStore.clear(app)
        networkReturns()
        // the failed row waits for its backoff (nextRetryAt); the bubble's retry sends it now
        assertEquals("FAILED", pendingIn(chatId, 2).first().status)

        ServerSessionStore.save(app, ADMIN_EMAIL, "Support")
        // Both actions touch Room, so they run off the main thread.
        inBackground {
            ChatPendingActions.retryPending(app, failed.localId)
            ChatPendingActions.deletePending(app, dropped.localId)
        }
        // Schedules the sync again, so networkReturns finds an unfinished run to release.
        OfflineQueueManager.scheduleSync(app)
        networkReturns()

        // Only the retried text arrives, and the queue ends empty because the deleted row was
        // never sent.
        assertEquals(listOf("повтор"), backendTexts(chatId))
        assertEquals(0, pendingIn(chatId, 0).size)
    }
}
