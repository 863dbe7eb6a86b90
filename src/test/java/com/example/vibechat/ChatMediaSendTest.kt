/*
 * Robolectric tests that send media from ChatActivity into a fresh server chat. Before each test a
 * WorkManager with a synchronous executor is installed, the device is put online and the chat
 * screen is opened. Each test goes through the UI, then lets queued uploads run with
 * runCloudinaryUploads and reads the results with storedMessages. Attachments are fetched back
 * with served so their bytes and content type can be compared with what was picked. The photo test
 * also pinches and pans the full-screen viewer, and the voice tests check the recorded duration
 * and the failure toast.
 */
package com.example.vibechat

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.GridView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.example.vibechat.view.ZoomImageView
import java.io.File
import java.util.concurrent.TimeUnit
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
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast

/** The chat screen's media entry points: attach → photo, the GIF button, the mic; each ends in a message at the stand-in. */
@RunWith(RobolectricTestRunner::class)
class ChatMediaSendTest {
    /**
     * Both fields are set in openChat before every test.
     */
    private lateinit var chatId: String
    private lateinit var activity: ChatActivity

    @Before
    fun openChat() {
        // The synchronous executor runs enqueued work on the calling thread, and it is installed
        // before the activity is built.
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication(),
            Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        deviceOnline()
        chatId = openMediaChat("media-peer-${System.nanoTime()}@vibe.example")
        val intent = Intent(RuntimeEnvironment.getApplication(), ChatActivity::class.java)
            .putExtra(ChatIntentConstants.EXTRA_CHAT_ID, chatId).putExtra(ChatIntentConstants.EXTRA_SERVER_DIRECT_CHAT, true)
        activity = Robolectric.buildActivity(ChatActivity::class.java, intent).setup().get()
    }

    /**
     * Fetches the URL with the app's own HTTP client and returns the Content-Type header and the
     * body bytes; use closes the response.
     */
    private fun served(url: String) = ChatHttpClients.newClient().newCall(Request.Builder().url(url).build()).execute()
        .use { it.header("Content-Type") to it.body!!.bytes() }

    @Test
    fun aPhotoPickedInTheChatIsUploadedSentAndOpensFullScreen() {
        val picture = File(activity.cacheDir, "picked.png").apply {
            // A 4×4 PNG in the cache directory plays the picked photo.
            outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        activity.findViewById<View>(R.id.attach_btn).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        val photo = (0 until menu.menu.size()).map { menu.menu.getItem(it) }.first { it.title == activity.getString(R.string.media_photo) }
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(photo)
        // The picker intent the activity started is answered with RESULT_OK and the file's URI as
        // data.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().setData(Uri.fromFile(picture)))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.send_selected_images_btn).performClick()
        runCloudinaryUploads()
        waitUntil { storedMessages(chatId).isNotEmpty() }

        val message = storedMessages(chatId).single()
        assertEquals("image", message.type)
        val (type, bytes) = served(message.attachmentUrl)
        assertEquals("image/png", type)
        // The served bytes equal the file's, so the photo is stored unchanged.
        assertTrue(bytes.contentEquals(picture.readBytes()))

        val rv = activity.findViewById<RecyclerView>(R.id.messages_rv)
        // One row, with its image view actually shown.
        waitUntil { rv.childCount == 1 && rv.getChildAt(0).findViewById<View>(R.id.message_iv).isShown }
        rv.getChildAt(0).findViewById<View>(R.id.message_iv).performClick()
        val viewer = shadowOf(activity).nextStartedActivity
        assertEquals(FullScreenImageActivity::class.java.name, viewer.component!!.className)
        // The viewer receives a one-element imageUrls list holding the attachment URL.
        assertEquals(listOf(message.attachmentUrl), viewer.getStringArrayListExtra("imageUrls"))
        val shown = Robolectric.buildActivity(FullScreenImageActivity::class.java, viewer).setup().get()
        // The viewer's page image must be shown and laid out with a height before touches are
        // sent.
        waitUntil { shown.findViewById<View?>(R.id.page_image_iv)?.let { it.isShown && it.height > 0 } == true }

        // pinched open while the first finger moves too; the second lifts first, then the first pans on, at last slowly
        val image = shown.findViewById<ZoomImageView>(R.id.page_image_iv)
        waitUntil { image.drawable != null }
        ShadowLooper.idleMainLooper()
        val cx = image.width / 2f
        // Builds one MotionEvent with finger pointers whose ids run 0..n-1 at the given x values,
        // all on the image's vertical centre.
        fun fingers(action: Int, vararg xs: Float) {
            val props = Array(xs.size) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
            val coords = Array(xs.size) { MotionEvent.PointerCoords().apply { x = xs[it]; y = image.height / 2f; pressure = 1f; size = 1f } }
            val now = SystemClock.uptimeMillis()
            image.dispatchTouchEvent(MotionEvent.obtain(now, now, action, xs.size, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
        }
        // The horizontal translation of the image matrix, used to measure panning.
        fun panX() = FloatArray(9).also { image.imageMatrix.getValues(it) }[Matrix.MTRANS_X]
        // Pointer index 1, shifted into the action bits, marks the second finger.
        val second = 1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT
        fingers(MotionEvent.ACTION_DOWN, cx - 120)
        fingers(MotionEvent.ACTION_POINTER_DOWN or second, cx - 120, cx + 120)
        // The fingers spread by 10, 20 and 30 px on each side, ending at cx−150 and cx+150.
        for (d in 10..30 step 10) fingers(MotionEvent.ACTION_MOVE, cx - 120 - d, cx + 120 + d)
        // The second finger lifts at the spread positions, leaving only pointer 0.
        fingers(MotionEvent.ACTION_POINTER_UP or second, cx - 150, cx + 150)
        val slop = ViewConfiguration.get(image.context).scaledTouchSlop
        val pinched = panX()
        fingers(MotionEvent.ACTION_MOVE, cx - 150 - slop)
        // After the pinch, a one-finger move of exactly one slop pans by that full amount, within
        // 0.01 px. With a slop of 16, for example, the translation drops by 16.
        assertEquals(pinched - slop, panX(), 0.01f)
        for (d in 1..2 * slop) fingers(MotionEvent.ACTION_MOVE, cx - 150 - slop - d)
        // 2×slop further one-pixel steps keep panning left.
        assertTrue(panX() < pinched - slop)
    }

    @Test
    fun aPhotoTakenWithTheCameraButtonIsUploadedAndSent() {
        // Camera permission is granted, so the button goes straight to the camera intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        activity.findViewById<View>(R.id.camera_btn).performClick()
        val camera = shadowOf(activity).nextStartedActivityForResult.intent
        // The camera writes the shot into EXTRA_OUTPUT: the FileProvider's cache path, a camera_ file
        val shot = File(activity.cacheDir, camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.lastPathSegment!!)
        shot.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The result carries no data, so the shot can only be found through the EXTRA_OUTPUT URI.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null)
        runCloudinaryUploads()
        waitUntil { storedMessages(chatId).isNotEmpty() }

        val message = storedMessages(chatId).single()
        assertEquals("image", message.type)
        // The uploaded bytes equal the file written as the shot.
        assertTrue(served(message.attachmentUrl).second.contentEquals(shot.readBytes()))
    }

    @Test
    fun aGifPickedFromTheDialogIsSentAsAGif() {
        activity.findViewById<View>(R.id.gif_btn).performClick()
        val grid = ShadowDialog.getLatestDialog().findViewById<GridView>(R.id.gif_results_lv)
        // The condition requires 12 results in the grid.
        waitUntil { grid.adapter.count == 12 }
        val picked = grid.adapter.getItem(3) as GifItem
        // Position 3 is the item read just above.
        grid.performItemClick(null, 3, 3)
        waitUntil { storedMessages(chatId).isNotEmpty() }

        val message = storedMessages(chatId).single()
        // The message keeps the picked GIF's own URL as its attachment, and no upload runs in this
        // test.
        assertEquals(listOf("gif", picked.url), listOf(message.type, message.attachmentUrl))
        assertEquals("image/gif", served(message.attachmentUrl).first)
    }

    private fun touchMic(action: Int) {
        // Audio permission is granted on every touch, so the press starts a recording.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        ShadowChoreographer.setPaused(true) // no frames: the recording animations repeat forever, and each frame moves the clock on
        // The down time is 0, and the event is dispatched straight to the mic button.
        activity.findViewById<View>(R.id.composer_action_mic_btn).dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10f, 10f, 0))
    }

    @Test
    fun aVoiceMessageRecordedWithTheMicIsUploadedAndSentWithItsDuration() {
        // Taken before the press, so pressedAt to releasedAt bounds the recording's real length.
        val pressedAt = System.currentTimeMillis()
        touchMic(MotionEvent.ACTION_DOWN)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.record_bar_layout).visibility)
        // The recorder's shadow writes nothing: put an M4A's bytes where the recording goes
        val recording = activity.cacheDir.listFiles { f -> f.name.startsWith("voice_") }!!.single()
        recording.writeBytes(byteArrayOf(0, 0, 0, 0x18) + "ftypM4A ".toByteArray() + ByteArray(32) { 0x11 })
        Thread.sleep(1100) // the recording's length is wall-clock time
        // Advancing the main looper one second lets the timer label update.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals("0:01", activity.findViewById<TextView>(R.id.recordTimer_tv).text.toString())
        touchMic(MotionEvent.ACTION_UP)
        val releasedAt = System.currentTimeMillis()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.record_bar_layout).visibility)
        runCloudinaryUploads()
        waitUntil { storedMessages(chatId).isNotEmpty() }

        val message = storedMessages(chatId).single()
        assertEquals(listOf("voice", "audio"), listOf(message.type, message.attachmentType))
        // The duration must be at least the 1100 ms slept and at most the wall time between press
        // and release.
        assertTrue("duration ${message.voiceDurationMs}", message.voiceDurationMs in 1100L..releasedAt - pressedAt)
        val (type, bytes) = served(message.attachmentUrl)
        // The stored voice file is served as audio/mp4 with the bytes written above.
        assertEquals("audio/mp4", type)
        assertTrue(bytes.contentEquals(recording.readBytes()))
    }

    @Test
    fun aVoiceMessageWhoseUploadFailsWhileOnlineIsReported() {
        touchMic(MotionEvent.ACTION_DOWN)
        // Pressing and releasing at once still leaves one voice_ file queued for upload.
        touchMic(MotionEvent.ACTION_UP)
        // the recording is gone when its upload runs, so the upload fails although the network is there
        activity.cacheDir.listFiles { f -> f.name.startsWith("voice_") }!!.single().delete()
        runCloudinaryUploads()

        waitUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.voice_upload_failed) }
        // The failed upload creates no message.
        assertEquals(0, storedMessages(chatId).size)
    }
}
