/*
 * Lists device attempts recorded on the server for an admin, optionally filtered by search text,
 * and lets the admin clear the attempts tied to one device. onCreate wires the buttons and calls
 * loadAttempts, which fetches the items and rebuilds the list when the request succeeds. Each row
 * comes from buildAttemptRow, whose clear button calls the server and then reloads the whole list.
 * Server callbacks change views only inside runOnUiThread.
 */
package com.example.vibechat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.example.vibechat.chats.ServerChatsApi
import com.example.vibechat.databinding.ActivityAdminDeviceAttemptsBinding
import com.example.vibechat.databinding.ItemAdminDeviceAttemptBinding

class AdminDeviceAttemptsActivity : AppCompatActivity() {

    private lateinit var binding: ActivityAdminDeviceAttemptsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Non-admins leave before inflation, and the early return matters because binding is
        // lateinit and would otherwise be read while unset.
        if (!AdminAccess.isAdmin(this)) {
            finish()
            return
        }
        binding = ActivityAdminDeviceAttemptsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.backBtn.setOnClickListener { finish() }
        binding.refreshBtn.setOnClickListener { loadAttempts() }
        binding.searchBtn.setOnClickListener { loadAttempts() }
        binding.hintTv.text = getString(R.string.admin_attempts_hint)
        loadAttempts()
    }

    private fun loadAttempts() {
        // Before each request the spinner shows and the empty text is hidden. Rows from the last
        // successful load stay on screen until a new answer replaces them, and they remain after
        // an error.
        binding.loadingPb.visibility = View.VISIBLE
        binding.emptyTv.visibility = View.GONE
        // The query is the trimmed search text, or empty when the field's text is null; the second
        // argument is fixed at 100.
        ServerChatsApi.getAdminDeviceAttempts(
            binding.searchEt.text?.toString()?.trim().orEmpty(),
            100,
            onSuccess = { attempts ->
                runOnUiThread {
                    binding.loadingPb.visibility = View.GONE
                    // Old rows are removed before new ones are added, so repeated loads do not
                    // stack duplicates.
                    binding.attemptsContainer.removeAllViews()
                    binding.stateTv.text = getString(R.string.admin_found_count, attempts.size)
                    if (attempts.isEmpty()) {
                        binding.emptyTv.visibility = View.VISIBLE
                        binding.emptyTv.text = getString(R.string.admin_attempts_empty)
                    }
                    attempts.forEach { binding.attemptsContainer.addView(buildAttemptRow(it)) }
                }
            },
            onError = { error ->
                runOnUiThread {
                    binding.loadingPb.visibility = View.GONE
                    Toast.makeText(this, error.ifBlank { getString(R.string.something_went_wrong) }, Toast.LENGTH_SHORT).show()
                }
            }
        )
    }

    private fun buildAttemptRow(item: ServerChatsApi.AdminDeviceAttemptItem): View {
        val row = ItemAdminDeviceAttemptBinding.inflate(LayoutInflater.from(this), binding.attemptsContainer, false)
        // The title joins the non-blank email and username with a bullet: email "e" with a blank
        // username gives "e", both set gives "e • u", and both blank falls back to "—".
        row.attemptTitleTv.text = listOf(item.attemptedEmail, item.attemptedUsername)
            .filter { it.isNotBlank() }
            .joinToString(" • ")
            .ifBlank { "—" }
        row.attemptReasonTv.text = item.reason
        row.attemptMetaTv.text = getString(
            R.string.admin_devices_meta_attempt,
            item.manufacturer,
            item.model,
            item.androidVersion,
            ChatMessageUtils.formatAdminDate(item.createdAt)
        )
        row.attemptTokenTv.text = getString(
            R.string.admin_attempts_token,
            item.deviceToken.ifBlank { "—" },
            item.androidIdHash.ifBlank { "—" }
        )
        // Clearing sends the device token and Android ID hash as they are, even when blank. On
        // success it reloads the list so the cleared attempts disappear.
        row.attemptClearBtn.setOnClickListener {
            ServerChatsApi.clearAdminDeviceAttempts(
                deviceToken = item.deviceToken,
                androidIdHash = item.androidIdHash,
                onSuccess = {
                    runOnUiThread {
                        Toast.makeText(this, R.string.admin_attempts_cleared, Toast.LENGTH_SHORT).show()
                        loadAttempts()
                    }
                },
                onError = { error ->
                    runOnUiThread {
                        Toast.makeText(this, error.ifBlank { getString(R.string.something_went_wrong) }, Toast.LENGTH_SHORT).show()
                    }
                }
            )
        }
        return row.root
    }
}
