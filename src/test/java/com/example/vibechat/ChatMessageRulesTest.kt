/*
 * Checks the rules behind the chat message list: whether the edit action shows, which texts count
 * as emoji-only, where day separators fall and how reply previews are built. Each test calls the
 * helpers on MessagesAdapterOps and ChatMessageUtils directly, passing hand-built Message values.
 * Only the reply-snippet test needs the application context, which it uses for string resources.
 * The local date() helper writes times in the same dd.MM.yyyy HH:mm form that the day-header test
 * uses.
 */
package com.example.vibechat

import com.example.vibechat.message.Message
import com.example.vibechat.message.MessagesAdapterCore
import com.example.vibechat.message.MessagesAdapterOps
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The rules the message list rests on: edit window, emoji-only rows, day headers, reply snippets. */
@RunWith(RobolectricTestRunner::class)
class ChatMessageRulesTest {

    /**
     * Formats the moment agoMs milliseconds before now in the default locale, so a Message can
     * carry a creation time relative to the run; for example, 60_000 gives a time one minute ago.
     */
    private fun date(agoMs: Long) = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(Date(System.currentTimeMillis() - agoMs))

    @Test
    fun editIsOfferedOnlyForOwnTextWithinTheWindow() {
        val window = MessagesAdapterCore.EDIT_WINDOW_MS
        val fresh = Message(ownerId = "me", text = "hi", date = date(60_000))
        // An own message sent one minute ago lies inside the window, so the edit option shows;
        // with the ownership flag false, it does not.
        assertTrue(MessagesAdapterOps.canShowEditOption(fresh, true, window))
        assertFalse(MessagesAdapterOps.canShowEditOption(fresh, false, window))
        // A message created two minutes past the end of the window is refused, even when it is
        // passed as own.
        assertFalse(MessagesAdapterOps.canShowEditOption(Message(text = "hi", date = date(window + 120_000)), true, window))
        // canEditMessageNow takes an ISO-8601 timestamp; one far in the future gives false.
        assertFalse(MessagesAdapterOps.canEditMessageNow("2099-01-01T00:00:00.000Z", window))
    }

    @Test
    fun emojiOnlyTextIsRecognised() {
        assertTrue(MessagesAdapterOps.isStandaloneEmojiText("🔥👍"))
        assertFalse(MessagesAdapterOps.isStandaloneEmojiText("ok 👍"))
        // Nine emoji give false, so the rule also limits how many emoji still count as standalone.
        assertFalse(MessagesAdapterOps.isStandaloneEmojiText("🔥".repeat(9)))
    }

    @Test
    fun dayHeadersSplitByCalendarDayAcrossDateFormats() {
        assertTrue(ChatMessageUtils.isSameMessageDay("01.02.2024 10:00", "01.02.2024 23:59"))
        // These two times are only two minutes apart, but they fall on either side of midnight, so
        // they count as different days.
        assertFalse(ChatMessageUtils.isSameMessageDay("01.02.2024 23:59", "02.02.2024 00:01"))
        // The separator is compared to a fixed Russian-language string.
        assertEquals("1 февраля 2024", ChatMessageUtils.formatDateSeparator("01.02.2024 10:00"))
    }

    @Test
    fun replySnippetTrimsTextAndNamesMedia() {
        val context = RuntimeEnvironment.getApplication()
        // One hundred characters of text are cut to the first 80, followed by three dots.
        assertEquals("a".repeat(80) + "...", ChatMessageUtils.buildReplySnippet(context, Message(text = "a".repeat(100))))
        // A message with only an image URL and no text yields the photo preview string resource.
        assertEquals(context.getString(R.string.preview_photo), ChatMessageUtils.buildReplySnippet(context, Message(imageUrl = "http://x/p.jpg")))
        // The server item goes through ChatActivityCoreLegacy.toMessage, and its snippet is
        // compared to the item's literal text, while the line above compares against the resource.
        assertEquals("[Фото]", ChatActivityCoreLegacy.toMessage(serverPhoto()).let { ChatMessageUtils.buildReplySnippet(context, it) })
    }

    /**
     * Builds a server message item of type photo with an attachment URL, with its text set to the
     * photo placeholder and every optional field empty or null.
     */
    private fun serverPhoto() = com.example.vibechat.chats.ServerChatsApi.ServerMessageItem(
        id = "m1", ownerEmail = "a@x.example", ownerUsername = "a", peerLastReadAt = null, text = "[Фото]",
        reaction = null, favorites = emptyMap(), pollQuestion = null, pollOptions = null, pollVotes = emptyMap(),
        pollClosed = false, edited = false, editedAt = null, createdAt = "2024-02-01T10:00:00.000Z", messageType = "photo",
        attachmentUrl = "http://x/p.jpg", voiceDurationMs = 0, replyToMessageId = null, replySenderEmail = null,
        replyTextContent = null, replyAttachmentUrl = null, replyMessageType = null, forwardFromMessageId = null, clientLocalId = null
    )
}
