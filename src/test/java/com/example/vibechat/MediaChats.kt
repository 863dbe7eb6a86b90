package com.example.vibechat

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkQuery
import androidx.work.testing.WorkManagerTestInitHelper
import com.example.vibechat.chats.ServerChatsApi
import java.util.concurrent.Executors
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.backend.Account

/** The admin signed in, with a direct chat to [peer] (an account put into the stand-in), opened through the app's API. */
fun openMediaChat(peer: String): String {
    val store = TestBackend.server.store
    // getOrPut keeps an existing account, so calling this again with the same peer does not
    // replace it.
    synchronized(store) { store.accounts.getOrPut(peer) { Account(peer, peer.substringBefore('@'), store.now()) } }
    // With this session saved, the API calls below run as the admin.
    ServerSessionStore.save(RuntimeEnvironment.getApplication(), AdminAccess.primaryAdminEmail(), "Support")
    var chatId: String? = null
    ServerChatsApi.getOrCreateDirectChat(peer, { chatId = it.chatId }, { throw AssertionError(it) })
    waitUntil { chatId != null }
    return chatId!!
}

/** The chat's messages as the stand-in keeps them. */
internal fun storedMessages(chatId: String) = TestBackend.server.store.let { synchronized(it) { it.directChats[chatId]!!.messages.toList() } }

/** The device is online (Robolectric's default network has no internet capability). */
fun deviceOnline() {
    val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
    val caps = ShadowNetworkCapabilities.newInstance()
    shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    // Capabilities are set on the active network, since that is the network the app checks.
    shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
}

/** Cloudinary's uploads wait as WorkManager work for a network (test WorkManager): the network is there, so they run, off the main thread. */
fun runCloudinaryUploads() {
    val app = RuntimeEnvironment.getApplication()
    val workManager = WorkManager.getInstance(app)
    val query = WorkQuery.Builder.fromTags(listOf("com.cloudinary.android.AndroidJobStrategy\$UploadJob"))
        .addStates(listOf(WorkInfo.State.ENQUEUED)).build()
    // The upload is enqueued asynchronously, so the test first waits for it to appear.
    waitUntil { workManager.getWorkInfos(query).get().isNotEmpty() }
    // The constraints are released on another thread so that waitUntil can keep idling the main
    // thread while the uploads run.
    val run = Executors.newSingleThreadExecutor().submit {
        workManager.getWorkInfos(query).get().forEach { WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(it.id) }
    }
    waitUntil { run.isDone }
    // get() rethrows any exception raised inside the background task.
    run.get()
}
