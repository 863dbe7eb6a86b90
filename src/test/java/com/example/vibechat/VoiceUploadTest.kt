package com.example.vibechat

import android.content.Intent
import android.net.Uri
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import java.io.File
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class VoiceUploadTest {

    @Test
    fun aRecordedVoiceFileIsUploadedAsVideoAndSentWithItsDuration() {
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication(),
            Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        deviceOnline()
        val chatId = openMediaChat("voice-peer@vibe.example")
        val intent = Intent(RuntimeEnvironment.getApplication(), ChatActivity::class.java)
            .putExtra(ChatIntentConstants.EXTRA_CHAT_ID, chatId).putExtra(ChatIntentConstants.EXTRA_SERVER_DIRECT_CHAT, true)
        val activity = Robolectric.buildActivity(ChatActivity::class.java, intent).setup().get()
        // What ChatMediaRecorder leaves behind: an AMR file in the cache
        val recording = File(activity.cacheDir, "voice_1.amr").apply { writeBytes("#!AMR\n".toByteArray() + ByteArray(32) { 0x3c }) }
        var cleanedUp = false

        ChatVoiceUploadFlow.upload(activity, Uri.fromFile(recording), 4200L, chatId, {}, {}, { cleanedUp = true }, activity::sendMessage)
        runCloudinaryUploads()
        waitUntil { storedMessages(chatId).isNotEmpty() && cleanedUp }

        val message = storedMessages(chatId).single()
        assertEquals(listOf("voice", "audio", 4200L), listOf(message.type, message.attachmentType, message.voiceDurationMs))
        val served = ChatHttpClients.newClient().newCall(Request.Builder().url(message.attachmentUrl).build()).execute()
            .use { it.header("Content-Type") to it.body!!.bytes() }
        assertEquals("audio/amr", served.first)
        assertTrue(served.second.contentEquals(recording.readBytes()))
    }
}
