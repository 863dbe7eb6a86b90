/*
 * Robolectric tests of ChatMediaActivity's media list. Messages are first posted to a server chat
 * with ServerChatsApi.sendMediaMessage, then the activity is opened for that chat. Its
 * RecyclerView is laid out by hand so the attached rows can be read. One test checks the order and
 * the filter buttons; the other checks that a row recycled while its photo is still loading keeps
 * the voice row's icon.
 */
package com.example.vibechat

import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.vibechat.chats.ServerChatsApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ChatMediaActivityTest {

    /**
     * On success the callback sets sent. A moderation refusal or an error throws AssertionError
     * from its callback, with the reason or the error.
     */
    private fun send(chatId: String, type: String, url: String, attachmentType: String) {
        var sent = false
        ServerChatsApi.sendMediaMessage(chatId, type, url, attachmentType, onSuccess = { sent = true },
            onModerationFailure = { throw AssertionError(it.reason) }, onError = { throw AssertionError(it) })
        waitUntil { sent }
    }

    private fun layOut(rv: RecyclerView, height: Int) {
        // The width is exactly 1080 and the height is the one given, so only the rows that fit
        // that height become children.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, height)
    }

    private fun rowTypes(rv: RecyclerView): List<String> {
        layOut(rv, 1920)
        // Each attached row is read through its media_type_tv label, from top to bottom.
        return (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.media_type_tv).text.toString() }
    }

    @Test
    fun galleryListsNewestFirstAndFiltersPhotosAndVoice() {
        val chatId = openMediaChat("gallery-peer@vibe.example")
        send(chatId, "image", "https://media.example/media/photo1.png", "image")
        send(chatId, "voice", "https://media.example/media/voice1.m4a", "audio")
        val intent = Intent(RuntimeEnvironment.getApplication(), ChatMediaActivity::class.java)
            .putExtra("chatId", chatId).putExtra("serverDirectChat", true)
        val activity = Robolectric.buildActivity(ChatMediaActivity::class.java, intent).setup().get()
        val rv = activity.findViewById<RecyclerView>(R.id.media_rv)
        val photo = activity.getString(R.string.media_photo)
        val voice = activity.getString(R.string.media_voice_item)

        // Two items: one photo and one voice message.
        waitUntil { rv.adapter!!.itemCount == 2 }
        // The voice message was sent second but is listed first, so the list runs newest first.
        assertEquals(listOf(voice, photo), rowTypes(rv))

        activity.findViewById<View>(R.id.media_photos_btn).performClick()
        assertEquals(listOf(photo), rowTypes(rv))
        activity.findViewById<View>(R.id.media_voice_btn).performClick()
        assertEquals(listOf(voice), rowTypes(rv))
        // The voice filter has one row, so the empty label stays hidden.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.media_empty_tv).visibility)

        activity.findViewById<View>(R.id.media_links_btn).performClick()
        // Nothing sent here is a link, so the links filter shows the empty label.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.media_empty_tv).visibility)
    }

    @Test
    fun aPhotoRowReusedForVoiceOnScrollingKeepsThePlayIcon() {
        val chatId = openMediaChat("gallery-scroll-peer@vibe.example")
        // The same picture URL is used for the oldest and the newest message.
        val picture = ChatHttpClients.serverUrl() + "/gifs/happy-cat.gif"
        send(chatId, "image", picture, "image")
        repeat(4) { send(chatId, "voice", "https://media.example/media/voice$it.m4a", "audio") }
        send(chatId, "image", picture, "image")
        val intent = Intent(RuntimeEnvironment.getApplication(), ChatMediaActivity::class.java)
            .putExtra("chatId", chatId).putExtra("serverDirectChat", true)
        val activity = Robolectric.buildActivity(ChatMediaActivity::class.java, intent).setup().get()
        val rv = activity.findViewById<RecyclerView>(R.id.media_rv)
        // Six items: the photo, four voice messages and the photo again. Newest first, position 0
        // and position 5 are photos and positions 1 to 4 are voice.
        waitUntil { rv.adapter!!.itemCount == 6 }
        fun thumb() = rv.getChildAt(0).findViewById<ImageView>(R.id.media_thumb)

        // one row on screen, moved a row on at a time before the photo has loaded: its row is reused further down for voice
        layOut(rv, 1)
        // The ImageView of the newest photo's row, held so its reuse can be detected by identity.
        val photoThumb = thumb()
        var playIcon: Drawable? = null
        for (position in 1..5) {
            rv.scrollToPosition(position)
            layOut(rv, 1)
            // Positions 1 to 4 are voice rows. When one of them reuses the photo row's ImageView,
            // that view's drawable at that moment is taken as the play icon.
            if (position < 5 && thumb() === photoThumb) playIcon = thumb().drawable
        }
        waitUntil { thumb().drawable != null } // the last row's same photo comes with the first row's load
        // Pending main-thread work is drained so any late delivery to the reused view has already
        // happened.
        ShadowLooper.idleMainLooper()
        // Non-null only if the photo row really was reused for a voice row.
        assertNotNull(playIcon)
        // After the photo load finished, the reused view still shows the same play icon object.
        assertSame(playIcon, photoThumb.drawable)
    }
}
