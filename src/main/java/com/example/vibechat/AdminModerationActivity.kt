/*
 * Admin screen for the moderation word list, split into warn and ban entries, and for the
 * searchable log of moderation events. loadAll fetches words and events as two independent
 * requests, and each one clears and refills its own container. Deleting a word reloads only the
 * words, deleting an event reloads only the events, and adding a word through showAddWordDialog
 * reloads the words. Every server callback reaches the views through runOnUiThread, and showError
 * and deleted expect to be called on the UI thread.
 */
package com.example.vibechat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.example.vibechat.chats.ServerChatsApi
import com.example.vibechat.databinding.ActivityAdminModerationBinding
import com.example.vibechat.databinding.ItemAdminBannedWordBinding
import com.example.vibechat.databinding.ItemAdminModerationEventBinding

class AdminModerationActivity : AppCompatActivity() {

    private lateinit var binding: ActivityAdminModerationBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Non-admins are closed before binding is set, so the return is needed.
        if (!AdminAccess.isAdmin(this)) {
            finish()
            return
        }
        binding = ActivityAdminModerationBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.backBtn.setOnClickListener { finish() }
        binding.refreshBtn.setOnClickListener { loadAll() }
        // The action type sent to the server is the literal "warn" or "ban" chosen by the button.
        binding.addWarnWordBtn.setOnClickListener { showAddWordDialog("warn") }
        binding.addBanWordBtn.setOnClickListener { showAddWordDialog("ban") }
        binding.eventsSearchBtn.setOnClickListener { loadEvents() }
        binding.actionsHintTv.text = getString(R.string.admin_moderation_hint)
        loadAll()
    }

    private fun loadAll() {
        loadWords()
        loadEvents()
    }

    private fun loadWords() {
        binding.wordsStateTv.text = getString(R.string.admin_loading)
        ServerChatsApi.getAdminBannedWords(
            onSuccess = { words ->
                runOnUiThread {
                    binding.wordsContainer.removeAllViews()
                    // The summary counts "warn" entries case-insensitively and puts every other
                    // entry into the second number, so 5 words with 2 warns show 2 and 3.
                    val warnCount = words.count { it.actionType.equals("warn", true) }
                    binding.actionsSummaryTv.text =
                        getString(R.string.admin_moderation_summary, warnCount, words.size - warnCount)
                    binding.wordsStateTv.text = getString(R.string.admin_found_count, words.size)
                    // The hint shows only for an empty list, but its text is set either way.
                    binding.wordsHintTv.visibility = if (words.isEmpty()) View.VISIBLE else View.GONE
                    binding.wordsHintTv.text = getString(R.string.admin_moderation_words_empty)
                    words.forEach { binding.wordsContainer.addView(buildWordRow(it)) }
                }
            },
            onError = { error -> runOnUiThread { showError(error) } }
        )
    }

    private fun loadEvents() {
        binding.eventsStateTv.text = getString(R.string.admin_loading)
        // The event query is the trimmed search text, or empty when the text is null. An error
        // shows a toast and leaves the loading text and the old rows in place.
        ServerChatsApi.getAdminModerationEvents(
            query = binding.eventsSearchEt.text?.toString()?.trim().orEmpty(),
            onSuccess = { events ->
                runOnUiThread {
                    binding.eventsContainer.removeAllViews()
                    binding.eventsStateTv.text = getString(R.string.admin_found_count, events.size)
                    binding.eventsHintTv.visibility = if (events.isEmpty()) View.VISIBLE else View.GONE
                    binding.eventsHintTv.text = getString(R.string.admin_moderation_events_empty)
                    events.forEach { binding.eventsContainer.addView(buildEventRow(it)) }
                }
            },
            onError = { error -> runOnUiThread { showError(error) } }
        )
    }

    private fun buildWordRow(item: ServerChatsApi.AdminBannedWordItem): View {
        val row = ItemAdminBannedWordBinding.inflate(LayoutInflater.from(this), binding.wordsContainer, false)
        row.wordValueTv.text = item.word
        // The meta line pairs the action label with the formatted creation date.
        row.wordMetaTv.text = getString(
            R.string.admin_moderation_word_meta,
            actionLabel(item.actionType),
            ChatMessageUtils.formatAdminDate(item.createdAt)
        )
        // A null reason shows as an empty line.
        row.wordReasonTv.text = item.reason.orEmpty()
        row.wordDeleteBtn.setOnClickListener {
            // Deletion happens at once, with no confirmation. Success shows a toast and refreshes
            // only the word list.
            ServerChatsApi.deleteAdminBannedWord(
                id = item.id,
                onSuccess = { runOnUiThread { deleted(); loadWords() } },
                onError = { error -> runOnUiThread { showError(error) } }
            )
        }
        return row.root
    }

    private fun buildEventRow(item: ServerChatsApi.AdminModerationEventItem): View {
        val row = ItemAdminModerationEventBinding.inflate(LayoutInflater.from(this), binding.eventsContainer, false)
        // The title combines the user's email with the event's action label.
        row.eventTitleTv.text = getString(R.string.admin_moderation_event_title, item.userEmail, actionLabel(item.actionType))
        row.eventMessageTv.text = item.matchedMessage
        row.eventReasonTv.text = item.reasonSentToUser.orEmpty()
        row.eventMetaTv.text = getString(
            R.string.admin_moderation_event_meta,
            item.triggerWord,
            ChatMessageUtils.formatAdminDate(item.createdAt)
        )
        row.eventDeleteBtn.setOnClickListener {
            // Works like word deletion, but only the event list is reloaded.
            ServerChatsApi.deleteAdminModerationEvent(
                id = item.id,
                onSuccess = { runOnUiThread { deleted(); loadEvents() } },
                onError = { error -> runOnUiThread { showError(error) } }
            )
        }
        return row.root
    }

    /**
     * Builds the dialog from two plain EditTexts in a vertical LinearLayout. The title depends on
     * whether actionType is "ban".
     */
    private fun showAddWordDialog(actionType: String) {
        val wordEt = EditText(this).apply { hint = getString(R.string.admin_moderation_word_hint) }
        val reasonEt = EditText(this).apply { hint = getString(R.string.admin_reason_hint) }
        val content = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(wordEt)
            addView(reasonEt)
        }
        AlertDialog.Builder(this)
            .setTitle(if (actionType == "ban") R.string.admin_moderation_add_ban else R.string.admin_moderation_add_warn)
            .setView(content)
            .setPositiveButton(R.string.save) { _, _ ->
                val word = wordEt.text?.toString()?.trim().orEmpty()
                // A blank word sends nothing, and the dialog still closes because the positive
                // button dismisses it.
                if (word.isBlank()) return@setPositiveButton
                // The reason is trimmed and may be empty. On success a toast shows and the word
                // list reloads.
                ServerChatsApi.addAdminBannedWord(
                    word = word,
                    actionType = actionType,
                    reason = reasonEt.text?.toString()?.trim().orEmpty(),
                    onSuccess = {
                        runOnUiThread {
                            Toast.makeText(this, R.string.admin_moderation_word_added, Toast.LENGTH_SHORT).show()
                            loadWords()
                        }
                    },
                    onError = { error -> runOnUiThread { showError(error) } }
                )
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
            .also { dialog -> dialog.show(); VibeDialogStyler.style(dialog) }
    }

    /**
     * Only "ban", ignoring case, maps to the ban label; every other type, including unknown ones,
     * shows the warn label.
     */
    private fun actionLabel(actionType: String): String =
        getString(if (actionType.equals("ban", true)) R.string.admin_moderation_ban else R.string.admin_moderation_warn)

    private fun deleted() {
        Toast.makeText(this, R.string.admin_moderation_deleted, Toast.LENGTH_SHORT).show()
    }

    private fun showError(error: String) {
        Toast.makeText(this, error.ifBlank { getString(R.string.something_went_wrong) }, Toast.LENGTH_SHORT).show()
    }
}
