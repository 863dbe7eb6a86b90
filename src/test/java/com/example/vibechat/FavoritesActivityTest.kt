/*
 * Checks that FavoritesActivity lists only the messages this account starred. The test sends two
 * texts into a new direct chat through ServerChatsApi, stars one of them, then opens the screen
 * and reads what its MessagesAdapter holds. Every server call is asynchronous, so each step waits
 * on a flag set by its success callback before the next one starts.
 */
package com.example.vibechat

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.example.vibechat.chats.ServerChatsApi
import com.example.vibechat.message.MessagesAdapter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FavoritesActivityTest {

    @Test
    fun favouritesListOnlyTheMessageThisAccountStarred() {
        val chatId = openMediaChat("favourites-peer@vibe.example")
        for (text in listOf("обычное", "избранное")) {
            var sent = false
            ServerChatsApi.sendTextMessage(chatId, text, onSuccess = { sent = true }, onModerationFailure = {}, onError = { throw AssertionError(it) })
            waitUntil { sent }
        }
        // The starred message is found in the backend store by its text, which gives the id the
        // server assigned to it.
        val starred = storedMessages(chatId).single { it.text == "избранное" }
        var starredDone = false
        ServerChatsApi.setMessageFavorite(chatId, starred.id, true, onSuccess = { starredDone = true }, onError = { throw AssertionError(it) })
        waitUntil { starredDone }

        val intent = Intent(RuntimeEnvironment.getApplication(), FavoritesActivity::class.java)
            .putExtra(ChatIntentConstants.EXTRA_CHAT_ID, chatId).putExtra(ChatIntentConstants.EXTRA_SERVER_DIRECT_CHAT, true)
        val activity = Robolectric.buildActivity(FavoritesActivity::class.java, intent).setup().get()
        val adapter = activity.findViewById<RecyclerView>(R.id.favorites_rv).adapter as MessagesAdapter

        waitUntil { adapter.itemCount > 0 }
        // The list must hold exactly one row, with the starred message's id and text; the
        // unstarred message must not appear.
        assertEquals(listOf(starred.id to "избранное"), adapter.currentMessages().map { it.id to it.text })
    }
}
