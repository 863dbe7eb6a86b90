/*
 * Runs the call screen for both sides of a call. The caller's path goes through start, which opens
 * a session on the backend, pushes a notification to the callee and opens this activity as caller;
 * the callee opens it with isCaller false. The activity then polls the session every POLL_MS, and
 * it feeds each poll result and the replies to accept and end into render. render is the only
 * place that moves state from ringing to accepted to ended, starting the duration timer, writing
 * the caller's call-log lines and closing after CLOSE_DELAY_MS. ongoing publishes the live session
 * to other screens.
 */
package com.example.vibechat

import android.content.Context
import android.media.AudioManager
import android.media.Ringtone
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.example.vibechat.ServerCallApi.CallSessionItem
import com.example.vibechat.databinding.ActivityCallBinding
import java.util.Locale

/** A call's signalling, state and audio routing (the app has no media transport). */
class CallActivity : AppCompatActivity() {

    companion object {
        /**
         * Both the session poll and the delayed close use 1.5 seconds.
         */
        private const val POLL_MS = 1500L
        /**
         * Caller side only: if the call is still ringing after 45 seconds, it is ended with reason
         * "missed".
         */
        private const val RING_TIMEOUT_MS = 45_000L
        private const val CLOSE_DELAY_MS = 1500L

        /** The call on screen, for the chat screen's call bar. */
        var ongoing: CallSessionItem? = null
            /**
             * Only this class writes it: render sets it from each session, and onDestroy clears it
             * when it points at this screen's session.
             */
            private set

        /** The caller's side: opens the call session with the peer, tells the peer, and shows the call. */
        fun start(context: Context, chatId: String, calleeEmail: String, calleeName: String, calleeImage: String) {
            // The caller's email comes from the stored session; the caller image is looked up
            // before the call is opened.
            val me = ServerSessionStore.getEmail(context)
            // callerImage may be null. startCall receives it as an empty string, while the push
            // notification receives it unchanged.
            ChatPushNotifier.resolveSenderImage(context, me, null) { callerImage ->
                ServerCallApi.startCall(
                    chatId = chatId,
                    callerEmail = me,
                    calleeEmail = calleeEmail,
                    callerName = ServerSessionStore.getUsername(context),
                    callerImage = callerImage.orEmpty(),
                    onSuccess = { session ->
                        ChatPushNotifier.triggerServerDirectCallNotification(
                            context, calleeEmail, chatId, session.id, ServerSessionStore.getUsername(context), callerImage
                        )
                        Handler(Looper.getMainLooper()).post {
                            // Posted to the main looper before starting the activity. The screen
                            // opens only after the session exists and the callee's notification
                            // has been triggered.
                            ChatCallNavUtils.openCallActivity(context, chatId, session.id, calleeName, calleeImage, true)
                        }
                    },
                    onError = { error -> Handler(Looper.getMainLooper()).post { ChatToastUiUtils.showMessage(context, error) } }
                )
            }
        }
    }

    private lateinit var binding: ActivityCallBinding
    private val handler = Handler(Looper.getMainLooper())
    private lateinit var audioManager: AudioManager
    private var ringtone: Ringtone? = null
    private var chatId = ""
    private var sessionId = ""
    private var isCaller = false
    private var me = ""
    /**
     * Holds the server's state strings; both sides start at "ringing", and render compares against
     * "accepted" and "ended".
     */
    private var state = "ringing"
    /**
     * Stamped when render first sees "accepted"; it is the base for every duration shown or
     * logged.
     */
    private var acceptedAtMs = 0L
    /**
     * Once true, the poll and timer runnables return at once and render ignores any further
     * session.
     */
    private var finished = false

    private val pollRunnable = object : Runnable {
        override fun run() {
            if (finished) return
            // Poll errors are ignored. The next poll is scheduled either way, so a failed request
            // only costs one tick.
            ServerCallApi.getCallSession(sessionId, me, onSuccess = { runOnUiThread { render(it) } }, onError = { })
            // Reschedules itself until finished is set or render clears all handler callbacks on
            // "ended".
            handler.postDelayed(this, POLL_MS)
        }
    }

    private val timerRunnable = object : Runnable {
        override fun run() {
            // Stops rescheduling as soon as the state leaves "accepted" or the call is finished.
            if (finished || state != "accepted") return
            binding.callStatusTv.text = getString(R.string.call_status_in_call, callDuration())
            handler.postDelayed(this, 1000)
        }
    }

    private fun callDuration(): String {
        // Whole seconds since acceptance; 125 seconds shows "02:05". Minutes are not capped, so
        // 3700 seconds shows "61:40".
        val seconds = (System.currentTimeMillis() - acceptedAtMs) / 1000
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60)
    }

    /**
     * Does nothing if the call was already accepted or ended by the time it fires; render also
     * removes it on acceptance.
     */
    private val ringTimeoutRunnable = Runnable { if (state == "ringing") endCall("missed") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCallBinding.inflate(layoutInflater)
        setContentView(binding.root)
        AppStyleHelper.applyCallStyle(this, binding)
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager

        chatId = intent.getStringExtra("chatId").orEmpty()
        sessionId = intent.getStringExtra("sessionId").orEmpty()
        isCaller = intent.getBooleanExtra("isCaller", false)
        // Lowercased with Locale.ROOT so it matches the endedByEmail comparison in render.
        me = ServerSessionStore.getEmail(this).lowercase(Locale.ROOT)
        binding.callNameTv.text = intent.getStringExtra("callerName").orEmpty()
        // A blank image URL becomes null, so Glide shows the placeholder.
        Glide.with(this).load(intent.getStringExtra("callerImage")?.ifBlank { null })
            .placeholder(R.drawable.baseline_person_24).into(binding.callProfileIv)

        binding.callStatusTv.text = getString(if (isCaller) R.string.call_status_calling else R.string.incoming_call)
        binding.acceptCallBtn.visibility = if (isCaller) View.GONE else View.VISIBLE
        binding.acceptCallBtn.setOnClickListener { acceptCall() }
        binding.endCallBtn.setOnClickListener {
            // The end reason depends on the moment: "hangup" once the call is accepted,
            // "cancelled" while the caller is still ringing, and "declined" from the callee before
            // answering.
            endCall(if (state == "accepted") "hangup" else if (isCaller) "cancelled" else "declined")
        }
        binding.muteBtn.setOnClickListener {
            // Toggles the system microphone mute, and the button's selected state mirrors the new
            // value.
            audioManager.isMicrophoneMute = !audioManager.isMicrophoneMute
            binding.muteBtn.isSelected = audioManager.isMicrophoneMute
        }
        binding.speakerBtn.setOnClickListener {
            audioManager.isSpeakerphoneOn = !audioManager.isSpeakerphoneOn
            renderRoute()
        }
        binding.bluetoothBtn.setOnClickListener {
            // Stops or starts Bluetooth SCO and sets the flag to match; renderRoute then relabels
            // the route.
            if (audioManager.isBluetoothScoOn) {
                audioManager.stopBluetoothSco()
                audioManager.isBluetoothScoOn = false
            } else {
                audioManager.startBluetoothSco()
                audioManager.isBluetoothScoOn = true
            }
            renderRoute()
        }
        // Communication mode is set before the first renderRoute; onDestroy puts it back to
        // normal.
        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
        renderRoute()

        // Only the callee rings locally, and only the caller arms the missed-call timeout.
        if (!isCaller) startRingtone()
        if (isCaller) handler.postDelayed(ringTimeoutRunnable, RING_TIMEOUT_MS)
        // The first poll runs right away; after that, polls run every POLL_MS.
        handler.post(pollRunnable)
    }

    override fun onDestroy() {
        // Leaves ongoing alone if it already points at a different session.
        if (ongoing?.id == sessionId) ongoing = null
        // Drops the poll, timer, ring timeout and any pending close in one call.
        handler.removeCallbacksAndMessages(null)
        stopRingtone()
        // Mute and speaker are reset because the toggles above change the device-wide audio state.
        audioManager.isMicrophoneMute = false
        audioManager.isSpeakerphoneOn = false
        audioManager.mode = AudioManager.MODE_NORMAL
        super.onDestroy()
    }

    private fun acceptCall() {
        stopRingtone()
        binding.callStatusTv.text = getString(R.string.call_status_connecting)
        binding.acceptCallBtn.visibility = View.GONE
        // The accept reply goes through render like a poll result, so the call can switch to
        // accepted without waiting for the next poll.
        ServerCallApi.acceptCall(sessionId, me, onSuccess = { runOnUiThread { render(it) } },
            onError = { error -> runOnUiThread { ChatToastUiUtils.showMessage(this, error) } })
    }

    private fun endCall(reason: String) {
        // On success the caller also sends an ended push to the callee before rendering. On error
        // the screen just finishes without a final render.
        ServerCallApi.endCall(sessionId, me, reason, onSuccess = { session ->
            if (isCaller) {
                ChatPushNotifier.triggerServerDirectCallEndedNotification(this, session.calleeEmail, chatId, sessionId)
            }
            runOnUiThread { render(session) }
        }, onError = { runOnUiThread { finish() } })
    }

    private fun render(session: CallSessionItem) {
        // Skips finished calls and repeated states, except "accepted". A repeated "ringing" poll
        // does nothing, while a repeated "accepted" still refreshes ongoing; its branch below then
        // skips because previous is already "accepted".
        if (finished || session.state == state && state != "accepted") return
        val previous = state
        state = session.state
        // ongoing tracks every ringing or accepted session and becomes null once the session has
        // ended.
        ongoing = session.takeIf { it.state != "ended" }
        when (session.state) {
            "accepted" -> if (previous != "accepted") {
                // Runs only on the first accepted session: it stops the ringing and the timeout,
                // stamps the start time and starts the timer.
                stopRingtone()
                handler.removeCallbacks(ringTimeoutRunnable)
                binding.acceptCallBtn.visibility = View.GONE
                acceptedAtMs = System.currentTimeMillis()
                // Only the caller writes the start line, so the chat gets one entry per call.
                if (isCaller) ChatCallLogUtils.logCallEventMessage(chatId, getString(R.string.call_log_started), sessionId)
                handler.post(timerRunnable)
            }
            "ended" -> {
                // Set first so that polls still in flight are ignored once they return.
                finished = true
                stopRingtone()
                handler.removeCallbacksAndMessages(null)
                // Ending the call yourself with a hangup shows plain "ended". Any other end, such
                // as the peer hanging up, shows the reason text.
                val reason = if (session.endedReason == "hangup" && session.endedByEmail == me) null else reasonText(session.endedReason)
                binding.callStatusTv.text =
                    if (reason == null) getString(R.string.call_status_ended) else getString(R.string.call_status_ended_reason, reason)
                if (isCaller) {
                    // The caller logs the duration when the call had been accepted; declined,
                    // cancelled and missed calls are all logged as missed.
                    val log = if (previous == "accepted") getString(R.string.call_log_ended, callDuration())
                    else getString(R.string.call_log_missed)
                    ChatCallLogUtils.logCallEventMessage(chatId, log, sessionId)
                }
                // The final state stays visible for CLOSE_DELAY_MS before the screen closes.
                handler.postDelayed({ finish() }, CLOSE_DELAY_MS)
            }
        }
    }

    /**
     * Unknown reasons are shown as the raw string; null or blank gives null, which render shows as
     * plain "ended".
     */
    private fun reasonText(reason: String?): String? = when (reason) {
        "hangup" -> getString(R.string.call_reason_hangup)
        "declined" -> getString(R.string.call_reason_declined)
        "cancelled" -> getString(R.string.call_reason_cancelled)
        "missed" -> getString(R.string.call_reason_missed)
        else -> reason?.ifBlank { null }
    }

    private fun renderRoute() {
        binding.callRouteTv.text = getString(
            when {
                // Bluetooth wins over speaker, and speaker wins over earpiece, when several flags
                // are on.
                audioManager.isBluetoothScoOn -> R.string.call_route_bluetooth
                audioManager.isSpeakerphoneOn -> R.string.call_route_speaker
                else -> R.string.call_route_earpiece
            }
        )
        binding.speakerBtn.isSelected = audioManager.isSpeakerphoneOn
        binding.bluetoothBtn.isSelected = audioManager.isBluetoothScoOn
    }

    private fun startRingtone() {
        // A custom ringtone URI saved in the settings is used when present; otherwise the system
        // default ringtone plays.
        val raw = getSharedPreferences(SettingsActivity.PREFS, MODE_PRIVATE).getString(SettingsActivity.KEY_CALL_RINGTONE_URI, null)
        val uri = raw?.let { Uri.parse(it) } ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
        // getRingtone can return null, in which case nothing plays and stopRingtone has nothing to
        // stop.
        ringtone = RingtoneManager.getRingtone(this, uri)?.also { it.play() }
    }

    private fun stopRingtone() {
        ringtone?.stop()
        ringtone = null
    }
}
