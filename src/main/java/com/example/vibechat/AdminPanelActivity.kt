/*
 * Admin hub that, after the admin check, shows the signed-in email and turns each of nine buttons
 * into a launcher for one admin screen. open binds a button to start its activity with a plain
 * Intent, so adding a screen takes one button and one open call.
 */
package com.example.vibechat

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.example.vibechat.databinding.ActivityAdminPanelBinding

class AdminPanelActivity : AppCompatActivity() {

    private lateinit var binding: ActivityAdminPanelBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Non-admins leave before the layout is inflated, and the return keeps binding unset and
        // unused.
        if (!AdminAccess.isAdmin(this)) {
            finish()
            return
        }
        binding = ActivityAdminPanelBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.backBtn.setOnClickListener { finish() }
        binding.adminEmailTv.text = ServerSessionStore.getEmail(this)

        open(binding.adminRequestsBtn, AdminRequestsActivity::class.java)
        open(binding.adminSupportBtn, AdminSupportInboxActivity::class.java)
        open(binding.adminLogsBtn, AdminLogsActivity::class.java)
        open(binding.adminHistoryBtn, AdminActionHistoryActivity::class.java)
        open(binding.adminDevicesBtn, AdminDevicesActivity::class.java)
        open(binding.adminModerationBtn, AdminModerationActivity::class.java)
        open(binding.adminUsersBtn, AdminUsersActivity::class.java)
        open(binding.adminPasswordRecoveryBtn, AdminPasswordRecoveryRequestsActivity::class.java)
        open(binding.adminServerStatusBtn, AdminServerStatusActivity::class.java)
    }

    /**
     * Each tap starts a new instance of the screen with no extras.
     */
    private fun open(button: View, screen: Class<out Activity>) {
        button.setOnClickListener { startActivity(Intent(this, screen)) }
    }
}
