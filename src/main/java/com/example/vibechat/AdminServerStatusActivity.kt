/*
 * Admin screen that fetches one server status snapshot and shows it as text values plus two queue
 * bars. loadStatus resets the state and error views, and then either render fills every field or
 * the error view shows the message. Refresh simply runs loadStatus again.
 */
package com.example.vibechat

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.example.vibechat.chats.ServerChatsApi
import com.example.vibechat.databinding.ActivityAdminServerStatusBinding

class AdminServerStatusActivity : AppCompatActivity() {

    private lateinit var binding: ActivityAdminServerStatusBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The early exit for non-admins keeps binding unset and untouched.
        if (!AdminAccess.isAdmin(this)) {
            finish()
            return
        }
        binding = ActivityAdminServerStatusBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.backBtn.setOnClickListener { finish() }
        binding.refreshBtn.setOnClickListener { loadStatus() }
        loadStatus()
    }

    private fun loadStatus() {
        binding.stateTv.text = getString(R.string.admin_loading)
        // An error message stays visible only until the next refresh hides it.
        binding.errorTv.visibility = View.GONE
        ServerChatsApi.getAdminServerStatus(
            onSuccess = { status ->
                runOnUiThread { render(status) }
            },
            onError = { error ->
                runOnUiThread {
                    binding.stateTv.text = getString(R.string.admin_status_failed)
                    binding.errorTv.visibility = View.VISIBLE
                    binding.errorTv.text = error.ifBlank { getString(R.string.something_went_wrong) }
                }
            }
        )
    }

    private fun render(status: ServerChatsApi.AdminServerStatus) {
        binding.stateTv.text = getString(R.string.admin_status_ready)
        binding.hintTv.text = getString(R.string.admin_status_hint)
        binding.apiValueTv.text = okText(status.apiOk)
        binding.pushValueTv.text = okText(status.pushOk)
        // The pg and redis flags are nullable, and null shows "—" instead of an ok or fail text.
        binding.pgValueTv.text = status.pgOk?.let { okText(it) } ?: "—"
        binding.redisValueTv.text = status.redisOk?.let { okText(it) } ?: "—"
        // Uptime seconds are split into hours and minutes: 7384 gives 2 hours and 3 minutes,
        // because 184 seconds remain after the hours. Null shows "—".
        binding.uptimeValueTv.text = status.uptimeSeconds?.let {
            getString(R.string.admin_status_uptime, (it / 3600).toInt(), ((it % 3600) / 60).toInt())
        } ?: "—"
        binding.lastRequestValueTv.text = ChatMessageUtils.formatAdminDate(status.lastRequestAt)
        binding.healthValueTv.text = status.healthSummary.ifBlank { "—" }
        binding.pendingValueTv.text = status.pendingRequests.toString()
        binding.supportValueTv.text = status.supportUnread.toString()
        // Both bars share one scale: the larger of the two queues fills its bar.
        val scale = maxOf(status.pendingRequests, status.supportUnread, 1)
        // The floor of 1 keeps max above zero when both counts are 0. With 3 pending and 12
        // unread, max is 12 and the pending bar is a quarter full.
        binding.pendingBar.max = scale
        binding.pendingBar.progress = status.pendingRequests
        binding.supportBar.max = scale
        binding.supportBar.progress = status.supportUnread
    }

    private fun okText(ok: Boolean): String =
        getString(if (ok) R.string.admin_status_ok else R.string.admin_status_fail)
}
