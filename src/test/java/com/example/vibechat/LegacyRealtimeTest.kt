/*
 * Exercises the legacy Firebase Realtime Database paths that the chat helpers write. In one test,
 * a typing flag written for one user reaches a listener on the same chat. In the other, a
 * transaction removes one group id from a comma-separated list. Each test idles the main looper so
 * that queued callbacks run before the assertions.
 */
package com.example.vibechat

import com.example.vibechat.groups.RemoveGroupIdFromCsvListTransaction
import com.google.firebase.database.DataSnapshot
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** The legacy Firebase paths that the chat helpers write, on the Firebase stand-in. */
@RunWith(RobolectricTestRunner::class)
class LegacyRealtimeTest {

    @Test
    fun typingWrittenByOneSideFiresThePeersListener() {
        val seen = mutableListOf<Map<*, *>?>()
        ChatRealtimeUtils.addTypingListener(
            "chat-typing",
            ChatValueEventListeners.create({ snapshot: DataSnapshot -> seen.add(snapshot.value as Map<*, *>?) })
        )
        ChatRealtimeUtils.setTypingStatus("chat-typing", "uid-peer", true)
        ShadowLooper.idleMainLooper()

        // The listener's latest snapshot is the chat's typing map, keyed by user id.
        assertEquals(mapOf("uid-peer" to true), seen.last())
    }

    @Test
    fun leavingAGroupRemovesItsIdFromTheCsvList() {
        val ref = ChatRealtimeUtils.legacyUserRef("uid-member").child("groups")
        ref.setValue("g1,g2,,g3")
        ref.runTransaction(RemoveGroupIdFromCsvListTransaction("g2"))
        ShadowLooper.idleMainLooper()

        // Removing g2 also drops the empty entry between the two adjacent commas.
        assertEquals("g1,g3", ref.get().result.value)
    }
}
