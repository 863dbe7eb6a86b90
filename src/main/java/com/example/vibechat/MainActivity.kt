package com.example.vibechat

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.example.vibechat.bottomnav.weather.WeatherFragment
import com.example.vibechat.chats.ServerChatsApi
import com.example.vibechat.databinding.ActivityMainBinding

class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding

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
            binding.navigationBar.selectedItemId = R.id.nav_weather
        }
    }

    override fun onResume() {
        super.onResume()
        ServerChatsApi.updatePresence(isOnline = true, onSuccess = {}, onError = {})
    }

    override fun onPause() {
        ServerChatsApi.updatePresence(isOnline = false, onSuccess = {}, onError = {})
        super.onPause()
    }

    private fun showTab(itemId: Int) {
        val tag = "tab_$itemId"
        // The chats, new chat, groups and profile tabs join as their fragments enter the build
        val fragment: Fragment = supportFragmentManager.findFragmentByTag(tag) ?: when (itemId) {
            R.id.nav_weather -> WeatherFragment()
            else -> return
        }
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, fragment, tag)
            .commit()
    }
}
