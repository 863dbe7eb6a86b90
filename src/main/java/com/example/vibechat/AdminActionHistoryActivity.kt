/*
 * Shows the server's admin action history as a list of cards, and lets an admin narrow it with a
 * free-text search or with preset action-type chips. The search box and the chips both write into
 * currentQuery, and loadHistory sends that query to ServerChatsApi.getAdminActionHistory. Each
 * response is rendered on the UI thread. A generation counter makes sure that only the newest
 * request can change the screen. Chip labels carry per-category counts, which are computed locally
 * from unfiltered loads and reset to zero when a load fails.
 */
package com.example.vibechat

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.example.vibechat.chats.ServerChatsApi
import com.example.vibechat.databinding.ActivityAdminActionHistoryBinding

class AdminActionHistoryActivity : AppCompatActivity() {
    private lateinit var binding: ActivityAdminActionHistoryBinding

    /**
     * Query text sent to the server on every load; a blank value asks for unfiltered history, and
     * either the search box or a chip can set it.
     */
    private var currentQuery: String = ""
    private var activeFilterQuery: String = ""
    private var lastItems: List<ServerChatsApi.AdminActionHistoryItem> = emptyList()
    /**
     * Bumped by each loadHistory call and captured by its callbacks, so a slower older response is
     * dropped. For example, two quick refreshes produce generations 1 and 2; if response 1 arrives
     * after response 2, it sees 1 != 2 and does nothing.
     */
    private var loadGeneration = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Non-admins leave before the binding is inflated, and the return stops the rest of
        // onCreate from touching that uninitialized binding.
        if (!AdminAccess.isAdmin(this)) {
            finish()
            return
        }

        binding = ActivityAdminActionHistoryBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.backBtn.setOnClickListener { finish() }
        binding.refreshBtn.setOnClickListener { loadHistory() }
        binding.searchBtn.setOnClickListener { applySearch() }
        binding.resetFiltersBtn.setOnClickListener { resetFilters() }
        binding.searchEt.setOnEditorActionListener { _, actionId, event ->
            val isSearchAction = actionId == EditorInfo.IME_ACTION_SEARCH
            // Handles both the keyboard's search action and a hardware Enter key. Only ACTION_DOWN
            // counts, so one key press does not start two searches on its down and up events.
            val isEnterKey = event?.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN
            if (isSearchAction || isEnterKey) {
                applySearch()
                // Returning true consumes the event, so the editor does not also act on it.
                true
            } else {
                false
            }
        }

        // setupFilters highlights the All chip before the first load, and the pending texts stay
        // on screen only until loadHistory replaces them with the loading state.
        setupFilters()
        renderPendingState()
        loadHistory()
    }

    private fun applySearch() {
        // Null editor text becomes an empty query. A non-blank search clears the chip highlight,
        // because the results no longer match any chip.
        currentQuery = binding.searchEt.text?.toString()?.trim().orEmpty()
        if (currentQuery.isNotBlank()) {
            activeFilterQuery = ""
            setActiveFilter(null)
        }
        loadHistory()
    }

    private fun renderPendingState() {
        binding.historyContainer.removeAllViews()
        binding.stateTv.text = getString(R.string.admin_action_history_pending_state)
        binding.hintTv.text =
            if (currentQuery.isBlank()) getString(R.string.admin_action_history_pending_hint)
            else getString(R.string.admin_action_history_pending_hint_query, currentQuery)
        binding.emptyTv.text =
            if (currentQuery.isBlank()) getString(R.string.admin_action_history_empty)
            else getString(R.string.admin_action_history_empty_query, currentQuery)
        binding.emptyTv.visibility = View.VISIBLE
    }

    private fun loadHistory() {
        // Old cards and the empty message are cleared at once, so stale results never sit under
        // the loading text.
        binding.historyContainer.removeAllViews()
        binding.emptyTv.visibility = View.GONE
        binding.stateTv.text = getString(R.string.admin_action_history_loading_state)
        binding.hintTv.text =
            if (currentQuery.isBlank()) getString(R.string.admin_action_history_loading_hint)
            else getString(R.string.admin_action_history_loading_hint_query, currentQuery)

        // Pre-increment means this request owns the newest generation value from the moment it is
        // sent.
        val generation = ++loadGeneration
        ServerChatsApi.getAdminActionHistory(
            query = currentQuery,
            onSuccess = { items ->
                runOnUiThread {
                    // Skips stale responses, so they cannot overwrite newer results or filter
                    // counts.
                    if (generation != loadGeneration) return@runOnUiThread
                    lastItems = items
                    binding.stateTv.text = getString(R.string.admin_action_history_ready, items.size)
                    binding.hintTv.text = if (currentQuery.isBlank()) {
                        getString(R.string.admin_action_history_ready_hint)
                    } else {
                        getString(R.string.admin_action_history_ready_hint_query, currentQuery)
                    }

                    if (items.isEmpty()) {
                        binding.emptyTv.text =
                            if (currentQuery.isBlank()) getString(R.string.admin_action_history_empty)
                            else getString(R.string.admin_action_history_empty_query, currentQuery)
                        binding.emptyTv.visibility = View.VISIBLE
                    } else {
                        items.forEach { item -> binding.historyContainer.addView(buildHistoryCard(item)) }
                    }

                    // Counts come only from unfiltered loads, because a filtered result would
                    // undercount every other category; after a filtered load the chips keep their
                    // earlier counts.
                    if (currentQuery.isBlank()) updateFilterCounts(items)
                }
            },
            onError = { error ->
                runOnUiThread {
                    if (generation != loadGeneration) return@runOnUiThread
                    binding.stateTv.text = getString(R.string.admin_action_history_failed_state)
                    // The server's message is shown when it is non-blank, otherwise a generic
                    // error string.
                    binding.hintTv.text = error.ifBlank { getString(R.string.something_went_wrong) }
                    binding.emptyTv.text = getString(R.string.admin_action_history_failed_hint)
                    binding.emptyTv.visibility = View.VISIBLE
                    // A failure resets every chip count to zero rather than leaving counts from an
                    // earlier load.
                    updateFilterCounts(emptyList())
                }
            }
        )
    }

    private fun buildHistoryCard(item: ServerChatsApi.AdminActionHistoryItem): View {
        val card = LayoutInflater.from(this)
            .inflate(R.layout.item_admin_action_history, binding.historyContainer, false)

        val titleTv = card.findViewById<TextView>(R.id.history_title_tv)
        val metaTv = card.findViewById<TextView>(R.id.history_meta_tv)
        val reasonTv = card.findViewById<TextView>(R.id.history_reason_tv)
        val summaryTv = card.findViewById<TextView>(R.id.history_summary_tv)

        // Blank fields show a dash, and the action type is upper-cased for the title, so
        // "user_ban" is shown as "USER_BAN".
        val actionType = item.actionType.ifBlank { "—" }.uppercase()
        val targetEmail = item.targetEmail.ifBlank { "—" }
        val actorEmail = item.actorEmail.ifBlank { "—" }
        titleTv.text = getString(R.string.admin_action_history_item_title, actionType, targetEmail)
        metaTv.text = getString(
            R.string.admin_action_history_item_meta,
            actorEmail,
            ChatMessageUtils.formatAdminDate(item.createdAt)
        )
        // The reason may be null; null and blank both fall back to the empty-reason placeholder.
        reasonTv.text = getString(R.string.admin_action_history_item_reason, item.reason.orEmpty().ifBlank { getString(R.string.admin_action_history_reason_empty) })
        summaryTv.text = getString(
            R.string.admin_action_history_item_summary,
            item.summary.ifBlank { getString(R.string.admin_action_history_summary_empty) }
        )

        return card
    }

    /**
     * Each chip's query is an action-type prefix, and updateFilterCounts must use the same
     * prefixes for the counts to match. The All chip's empty query loads everything.
     */
    private fun setupFilters() {
        bindFilter(binding.filterAllTv, "")
        bindFilter(binding.filterRequestsTv, "request_")
        bindFilter(binding.filterUsersTv, "user_")
        bindFilter(binding.filterDevicesTv, "device_")
        bindFilter(binding.filterLogsTv, "log_report")
        bindFilter(binding.filterModerationTv, "moderation_")
        bindFilter(binding.filterPasswordTv, "password_recovery")
        setActiveFilter(binding.filterAllTv)
    }

    /**
     * A chip tap replaces any typed search. It clears the box, highlights itself and reloads with
     * its prefix as the query.
     */
    private fun bindFilter(view: TextView, query: String) {
        view.setOnClickListener {
            activeFilterQuery = query
            currentQuery = query
            binding.searchEt.setText("")
            setActiveFilter(view)
            loadHistory()
        }
    }

    /**
     * Every chip is set to idle except the one matching active, so passing null leaves all of them
     * idle.
     */
    private fun setActiveFilter(active: TextView?) {
        val items = listOf(
            binding.filterAllTv,
            binding.filterRequestsTv,
            binding.filterUsersTv,
            binding.filterDevicesTv,
            binding.filterLogsTv,
            binding.filterModerationTv,
            binding.filterPasswordTv
        )
        items.forEach { item ->
            item.setBackgroundResource(
                if (item == active) R.drawable.admin_support_filter_active_bg
                else R.drawable.admin_support_filter_idle_bg
            )
        }
    }

    /**
     * Returns to the same state as the first load: empty query, blank search box and the All chip
     * highlighted.
     */
    private fun resetFilters() {
        currentQuery = ""
        activeFilterQuery = ""
        binding.searchEt.setText("")
        setActiveFilter(binding.filterAllTv)
        loadHistory()
    }

    /**
     * Each count is taken separately with startsWith. For action types "user_ban", "user_unban"
     * and "device_reset", All shows 3, Users 2, Devices 1 and the rest 0.
     */
    private fun updateFilterCounts(items: List<ServerChatsApi.AdminActionHistoryItem>) {
        val allCount = items.size
        val requestsCount = items.count { it.actionType.startsWith("request_") }
        val usersCount = items.count { it.actionType.startsWith("user_") }
        val devicesCount = items.count { it.actionType.startsWith("device_") }
        val logsCount = items.count { it.actionType.startsWith("log_report") }
        val moderationCount = items.count { it.actionType.startsWith("moderation_") }
        val passwordCount = items.count { it.actionType.startsWith("password_recovery") }

        binding.filterAllTv.text = getString(R.string.admin_action_history_filter_all_count, allCount)
        binding.filterRequestsTv.text = getString(R.string.admin_action_history_filter_requests_count, requestsCount)
        binding.filterUsersTv.text = getString(R.string.admin_action_history_filter_users_count, usersCount)
        binding.filterDevicesTv.text = getString(R.string.admin_action_history_filter_devices_count, devicesCount)
        binding.filterLogsTv.text = getString(R.string.admin_action_history_filter_logs_count, logsCount)
        binding.filterModerationTv.text = getString(R.string.admin_action_history_filter_moderation_count, moderationCount)
        binding.filterPasswordTv.text = getString(R.string.admin_action_history_filter_password_count, passwordCount)
    }

}
