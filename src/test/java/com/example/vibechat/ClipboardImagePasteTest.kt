/*
 * Drives the pasting of an image link into the chat composer from start to finish. setUp opens a
 * ChatActivity on a fresh direct chat, with a synchronous test WorkManager and the device marked
 * online. pasteImage puts a clip on the system clipboard, opens the composer's paste popup and
 * clicks its item with id 2. The link found in the clip then reaches onUrl, which by default
 * downloads and uploads it through ChatClipboardImageFlow and sends the result with the activity's
 * sendMessage. The tests then check what the backend stored, the toast that refuses a non-image,
 * or the raw link taken from HTML.
 */
package com.example.vibechat

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.widget.PopupMenu
import com.example.vibechat.databinding.ActivityChatBinding
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import stubs.backend.StoredMedia

@RunWith(RobolectricTestRunner::class)
class ClipboardImagePasteTest {
    private lateinit var chatId: String
    private lateinit var activity: ChatActivity

    @Before
    fun setUp() {
        ShadowBitmapFactory.setAllowInvalidImageData(false) // decode like a device: bytes that are no image give no bounds
        // With SynchronousExecutor, work runs on whichever thread meets its constraints;
        // runCloudinaryUploads does that from a background thread.
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication(),
            Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        deviceOnline()
        // The nanoTime suffix gives each run its own peer, so the chat starts empty and the
        // storedMessages counts begin at zero.
        chatId = openMediaChat("paste-peer-${System.nanoTime()}@vibe.example")
        val intent = Intent(RuntimeEnvironment.getApplication(), ChatActivity::class.java)
            .putExtra(ChatIntentConstants.EXTRA_CHAT_ID, chatId).putExtra(ChatIntentConstants.EXTRA_SERVER_DIRECT_CHAT, true)
        activity = Robolectric.buildActivity(ChatActivity::class.java, intent).setup().get()
    }

    /** Copies [text] (or [clip]), opens the composer's paste menu and picks "paste image", which hands a link to [onUrl]. */
    private fun pasteImage(text: String, clip: ClipData = ClipData.newPlainText("link", text),
                           onUrl: (String) -> Unit = { ChatClipboardImageFlow.downloadAndUpload(activity, it, chatId, {}, {}, activity::sendMessage) }) {
        (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(clip)
        val binding: ActivityChatBinding = activity.binding!!
        // Item id 2 is the one clicked below. The uri callback fails the test, because a
        // plain-text or HTML clip must yield a link here, not a content uri.
        ChatClipboardMenuUtils.showPasteMenu(activity, binding.messageEt, binding, 1, 2, { throw AssertionError("no uri expected") }) { onUrl(it) }
        val menu: PopupMenu = ShadowPopupMenu.getLatestPopupMenu()
        // Robolectric keeps the last popup shown; calling its click listener with item 2 does what
        // a tap on that item would.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(2))
    }

    @Test
    fun aPastedImageLinkIsDownloadedUploadedAndSentAsAPhoto() {
        // The link follows other words in the clip, so the flow has to find it inside the text.
        pasteImage("смотри https://images.example/gifs/happy-cat.gif")
        // The upload waits as Cloudinary work until its constraints are met, and only after it
        // finishes can the photo message be stored.
        runCloudinaryUploads()
        waitUntil { storedMessages(chatId).isNotEmpty() }

        val message = storedMessages(chatId).single()
        assertEquals("image", message.type)
        // Fetches a URL with the app's own HTTP client and returns the Content-Type header
        // together with the body bytes; use closes the response.
        fun fetch(url: String) = ChatHttpClients.newClient().newCall(Request.Builder().url(url).build()).execute()
            .use { it.header("Content-Type") to it.body!!.bytes() }
        val (servedType, servedBytes) = fetch(message.attachmentUrl)
        assertEquals("image/gif", servedType)
        // The stored attachment must serve the same bytes as the original link and keep the GIF
        // content type.
        assertTrue(servedBytes.contentEquals(fetch("https://images.example/gifs/happy-cat.gif").second))
    }

    @Test
    fun aLinkToSomethingThatIsNoImageIsRefused() {
        val store = TestBackend.server.store
        // Under the store's lock, puts in a media entry with a png extension whose bytes are plain
        // text; because setUp disallows invalid image data, decoding it yields no bounds.
        synchronized(store) { store.media["notapicture"] = StoredMedia("notapicture", "png", "image", "just text".toByteArray(), "fake.png", store.now()) }
        val refused = activity.getString(R.string.clipboard_no_image)

        pasteImage("https://images.example/media/notapicture.png")
        waitUntil { ShadowToast.getTextOfLatestToast() == refused }
        // Clears the toast, so the next wait sees the second refusal and not the first.
        ShadowToast.reset()
        // A link to a search page must be refused as well.
        pasteImage("https://images.example/gifs/search?q=cat")
        waitUntil { ShadowToast.getTextOfLatestToast() == refused }

        // Neither refused paste may have stored a message.
        assertEquals(0, storedMessages(chatId).size)
    }

    @Test
    fun copiedHtmlHandsOnItsImageLinkWithTheEscapedAmpersandsDecoded() {
        var resolved: String? = null
        // The HTML clip holds an img tag whose src uses escaped ampersands; this onUrl only
        // records the link instead of downloading it.
        pasteImage("фото", ClipData.newHtmlText("page", "фото", """<p><img src="https://images.example/media/pic.png?w=64&amp;h=64"></p>""")) { resolved = it }
        // The link passed on has its entities decoded to plain ampersands, so both query
        // parameters survive.
        assertEquals("https://images.example/media/pic.png?w=64&h=64", resolved)
    }
}
