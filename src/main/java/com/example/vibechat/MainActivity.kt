package com.example.vibechat

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.example.vibechat.bottomnav.chats.ChatsFragment
import com.example.vibechat.bottomnav.groups.GroupsFragment
import com.example.vibechat.bottomnav.new_chat.NewChatFragment
import com.example.vibechat.bottomnav.profile.ProfileFragment
import com.example.vibechat.bottomnav.weather.WeatherFragment
import com.example.vibechat.chats.ServerChatsApi
import com.example.vibechat.databinding.ActivityMainBinding

class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding
    private val handler = Handler(Looper.getMainLooper())
    /**
     * The last call opened, so polls that keep returning the same call don't reopen it.
     */
    private var shownCallId: String? = null

    private val incomingCallRunnable = object : Runnable {
        override fun run() {
            ServerCallApi.getIncomingCall(
                userEmail = ServerSessionStore.getEmail(this@MainActivity),
                onSuccess = { call ->
                    if (call != null && call.id != shownCallId) {
                        runOnUiThread {
                            shownCallId = call.id
                            ChatCallNavUtils.openCallActivity(this@MainActivity, call.chatId, call.id, call.callerName, call.callerImage, false)
                        }
                    }
                },
                onError = { }
            )
            // Re-posts 3 s later whatever the outcome, until onPause removes it.
            handler.postDelayed(this, 3000)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        AppStyleHelper.applyMainStyle(this, binding)

        binding.navigationBar.setOnItemSelectedListener { item ->
            showTab(item.itemId)
            true
        }
        if (savedInstanceState == null) {
            // Only on a fresh start. Setting the id fires the listener, which shows the tab; after
            // recreation the fragment manager restores the fragment.
            binding.navigationBar.selectedItemId = R.id.nav_chats
        }
        DeviceBanChecker.checkCurrentDevice(
            context = this,
            onBlocked = { reason ->
                runOnUiThread {
                    // Saved before clear(), because getEmail reads the session that clear() wipes.
                    BlockedAccessStore.save(this, ServerSessionStore.getEmail(this), reason, "device")
                    ServerSessionStore.clear(this)
                    startActivity(Intent(this, LoginActivity::class.java))
                    finish()
                }
            },
            onAllowed = { },
            onError = { }
        )
    }

    override fun onResume() {
        super.onResume()
        ServerChatsApi.updatePresence(isOnline = true, onSuccess = {}, onError = {})
        // Polling for incoming calls runs only while this activity is in the foreground.
        handler.post(incomingCallRunnable)
    }

    override fun onPause() {
        // Stopped before going offline so no poll runs after pause. Presence errors are ignored in
        // both directions.
        handler.removeCallbacks(incomingCallRunnable)
        ServerChatsApi.updatePresence(isOnline = false, onSuccess = {}, onError = {})
        super.onPause()
    }

    private fun showTab(itemId: Int) {
        val tag = "tab_$itemId"
        // Only a fragment still attached under this tag is reused, i.e. on reselecting the current
        // tab. Others are created anew because replace removed them. Unknown ids fall back to
        // chats.
        val fragment: Fragment = supportFragmentManager.findFragmentByTag(tag) ?: when (itemId) {
            R.id.nav_new_chat -> NewChatFragment()
            R.id.nav_groups -> GroupsFragment()
            R.id.nav_weather -> WeatherFragment()
            R.id.nav_profile -> ProfileFragment()
            else -> ChatsFragment()
        }
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, fragment, tag)
            .commit()
    }
}
