/*
 * Robolectric tests of voice calls between accounts on the test backend. They cover a call started
 * from a profile or chat, the callee finding it through MainActivity, accepting and hanging up, an
 * unanswered call, and calling someone already in a call. All accounts live in one process, so
 * TestAccounts.signIn switches which user the app acts as, and tests switch before each side's
 * step. Outcomes are checked through the call status text, CallActivity.ongoing, audio settings
 * and the chat's log messages.
 */
package com.example.vibechat

import android.content.Intent
import android.media.AudioManager
import android.widget.TextView
import com.example.vibechat.chats.ServerChatsApi
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CallActivityTest {
    private val app = RuntimeEnvironment.getApplication()


    /** [caller] taps "call" on [callee]'s profile. */
    private fun tapCallOnProfile(caller: String, callee: String): UserProfileActivity {
        TestAccounts.signIn(caller)
        // The username extra is always bob whatever the callee is; only the email picks the peer.
        val profile = Robolectric.buildActivity(
            UserProfileActivity::class.java,
            Intent(app, UserProfileActivity::class.java).putExtra("userEmail", callee).putExtra("username", "bob")
        ).setup().get()
        profile.findViewById<android.view.View>(R.id.call_btn).performClick()
        return profile
    }

    /** The caller taps "call" on the peer's profile; returns the caller's CallActivity. */
    private fun callFromProfile(caller: String, callee: String): CallActivity {
        val profile = tapCallOnProfile(caller, callee)
        waitUntil { shadowOf(profile).peekNextStartedActivity() != null }
        // Built from the profile's own started intent, so the call screen gets exactly the extras
        // the profile set.
        return Robolectric.buildActivity(CallActivity::class.java, shadowOf(profile).nextStartedActivity).setup().get()
    }

    private fun status(activity: CallActivity) = activity.findViewById<TextView>(R.id.call_status_tv).text.toString()

    private fun chatLog(owner: String, chatId: String): List<String> {
        // Signs in as owner as a side effect, so later steps that act as someone else must sign in
        // again.
        TestAccounts.signIn(owner)
        var texts: List<String>? = null
        // Errors are ignored, so a failed fetch leaves texts null and shows up only as the wait
        // never being met.
        ServerChatsApi.getMessages(chatId = chatId, onSuccess = { items -> texts = items.map { it.text } }, onError = {})
        waitUntil { texts != null }
        return texts!!
    }

    @Test
    fun calleeFindsTheIncomingCallWithTheCallersPhotoAcceptsAndHangsUp() {
        val ann = TestAccounts.create("ann", "secret1")
        val bob = TestAccounts.create("bob", "secret1")
        val photo = "https://res.cloudinary.com/vibechat/image/upload/ann.png"
        // The caller's photo is set in the store, under its lock, so the test can check it reaches
        // the callee's screen as the callerImage extra.
        TestBackend.server.store.let { synchronized(it) { it.accounts[ann]!!.profileImage = photo } }
        val annCall = callFromProfile(ann, bob)

        TestAccounts.signIn(bob)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Bob's MainActivity starts the call screen by itself; the test waits for that intent
        // rather than opening the screen directly.
        waitUntil { shadowOf(main).peekNextStartedActivity()?.component?.className == CallActivity::class.java.name }
        val bobScreen = Robolectric.buildActivity(CallActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        val bobCall = bobScreen.get()
        assertEquals(app.getString(R.string.incoming_call), status(bobCall))
        assertEquals(photo, bobCall.intent.getStringExtra("callerImage"))

        bobCall.findViewById<android.view.View>(R.id.accept_call_btn).performClick()
        TestAccounts.signIn(ann)
        waitUntil { status(annCall).startsWith("В разговоре") && status(bobCall).startsWith("В разговоре") }
        // While the call is live, the shared ongoing record has no end time or end reason.
        assertEquals(listOf(null, null), CallActivity.ongoing!!.let { listOf(it.endedAt, it.endedReason) })
        val annChat = Robolectric.buildActivity(ChatActivity::class.java, chatIntent(annCall.intent.getStringExtra("chatId")!!, bob)).setup().get()
        // The chat with the same peer shows the call bar during the call.
        waitUntil { annChat.findViewById<android.view.View>(R.id.call_bar_layout).visibility == android.view.View.VISIBLE }

        TestAccounts.signIn(bob)
        bobCall.findViewById<android.view.View>(R.id.mute_btn).performClick()
        bobCall.findViewById<android.view.View>(R.id.speaker_btn).performClick()
        // Mute and speaker are switched on before hanging up; after the screen is destroyed, both
        // must be off again.
        bobCall.findViewById<android.view.View>(R.id.end_call_btn).performClick()
        TestAccounts.signIn(ann)
        waitUntil { status(annCall) == app.getString(R.string.call_status_ended_reason, app.getString(R.string.call_reason_hangup)) }
        val audio = bobCall.getSystemService(AudioManager::class.java)
        bobScreen.pause().stop().destroy()
        assertEquals(listOf(false, false), listOf(audio.isMicrophoneMute, audio.isSpeakerphoneOn))

        val chatId = annCall.intent.getStringExtra("chatId")!!
        // The chat log gains an entry starting with the call-ended text and keeps the call-started
        // entry.
        waitUntil { chatLog(ann, chatId).any { it.startsWith("📞 Звонок завершён") } }
        assertTrue(chatLog(ann, chatId).contains(app.getString(R.string.call_log_started)))
    }

    private fun chatIntent(chatId: String, peer: String) = Intent(app, ChatActivity::class.java)
        .putExtra(ChatIntentConstants.EXTRA_CHAT_ID, chatId)
        .putExtra(ChatIntentConstants.EXTRA_CHAT_EMAIL, peer)
        .putExtra(ChatIntentConstants.EXTRA_CHAT_NAME, "bob")
        .putExtra(ChatIntentConstants.EXTRA_SERVER_DIRECT_CHAT, true)

    @Test
    fun aCallFromTheChatScreenThatIsNeverAnsweredEndsAsMissed() {
        val ann = TestAccounts.create("ann", "secret1")
        val bob = TestAccounts.create("bob", "secret1")
        TestAccounts.signIn(ann)
        var chatId: String? = null
        ServerChatsApi.getOrCreateDirectChat(otherUserEmail = bob, onSuccess = { chatId = it.chatId }, onError = {})
        waitUntil { chatId != null }
        val chat = Robolectric.buildActivity(ChatActivity::class.java, chatIntent(chatId!!, bob)).setup().get()
        chat.findViewById<android.view.View>(R.id.call_btn).performClick()
        waitUntil { shadowOf(chat).peekNextStartedActivity()?.component?.className == CallActivity::class.java.name }
        val annCall = Robolectric.buildActivity(CallActivity::class.java, shadowOf(chat).nextStartedActivity).setup().get()

        // Advances the main looper 46 seconds of clock time with nobody answering, after which the
        // call must end as missed and be logged.
        ShadowLooper.idleMainLooper(46, TimeUnit.SECONDS)
        waitUntil { status(annCall) == app.getString(R.string.call_status_ended_reason, app.getString(R.string.call_reason_missed)) }
        waitUntil { chatLog(ann, chatId!!).contains(app.getString(R.string.call_log_missed)) }
    }

    @Test
    fun callingAUserWhoIsInAnotherCallSaysSoAndOpensNothing() {
        val ann = TestAccounts.create("ann", "secret1")
        val bob = TestAccounts.create("bob", "secret1")
        // Cat's call to bob stays open, so bob is in a call when ann tries.
        callFromProfile(TestAccounts.create("cat", "secret1"), bob)

        val profile = tapCallOnProfile(ann, bob)
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        // The busy error is shown as a toast and no call screen is started.
        assertEquals("user is busy", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(profile).peekNextStartedActivity())
    }
}
