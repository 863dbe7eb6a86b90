/*
 * Shows administrators a support inbox fetched from the server, sorted, sorted into four
 * categories and filtered to the category chosen with the buttons. loadInbox fills allItems once
 * per fetch. renderInbox rebuilds the cards, badges and filter styles from allItems and the
 * selected filter, so switching filters never refetches. Read and hide marks are kept locally in
 * AdminSupportInboxStateStore, keyed by ownerEmail and the peer email, and compared against each
 * thread's last message time. These marks override the server's unread count and drop hidden
 * threads. Tapping a card marks it read, both locally and on the server, then opens
 * AdminChatActivity.
 */
package com.example.vibechat

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.example.vibechat.chats.ServerChatsApi
import com.example.vibechat.databinding.ActivityAdminSupportInboxBinding

import de.hdodenhof.circleimageview.CircleImageView

import java.time.Instant

class AdminSupportInboxActivity : AppCompatActivity() {

    /**
     * Each item falls into exactly one of these categories, chosen by classifyItem.
     */
    private enum class SupportFilter { CODES, SUPPORT, PROBLEMS, BANS }

    private lateinit var binding: ActivityAdminSupportInboxBinding

    /**
     * Holds the full sorted server list, hidden threads included. Hiding is applied only when
     * rendering and counting.
     */
    private var allItems: List<ServerChatsApi.AdminSupportInboxItem> = emptyList()
    /**
     * SUPPORT is the category shown before any filter button is tapped.
     */
    private var selectedFilter = SupportFilter.SUPPORT

    /**
     * Trimmed and lowercased so that every store read and write for this admin uses the same key.
     * It is read from the session on first use.
     */
    private val ownerEmail: String by lazy {
        ServerSessionStore.getEmail(this).trim().lowercase()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Non-admins leave before the layout is inflated, so binding and the listeners are never
        // set up for them.
        if (!AdminAccess.isAdmin(this)) {
            finish()
            return
        }
        binding = ActivityAdminSupportInboxBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.backBtn.setOnClickListener { finish() }
        binding.refreshBtn.setOnClickListener { loadInbox() }
        setupFilters()
        loadInbox()
    }

    private fun loadInbox() {
        binding.loadingPb.visibility = View.VISIBLE
        binding.emptyTv.visibility = View.GONE
        // Old cards are cleared before the request, so a failed fetch leaves the list blank even
        // though allItems still holds the previous data.
        binding.inboxContainer.removeAllViews()

        ServerChatsApi.getAdminSupportInbox(
            onSuccess = { items ->
                runOnUiThread {
                    binding.loadingPb.visibility = View.GONE
                    allItems = sortItems(items)
                    renderInbox()
                }
            },
            onError = { error ->
                runOnUiThread {
                    binding.loadingPb.visibility = View.GONE
                    // On failure allItems is left as it was, so tapping a filter afterwards shows
                    // the previously loaded threads again.
                    binding.emptyTv.visibility = View.VISIBLE
                    Toast.makeText(
                        this,
                        error.ifBlank { getString(R.string.something_went_wrong) },
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        )
    }

    private fun setupFilters() {
        binding.filterCodesBtn.setOnClickListener {
            selectedFilter = SupportFilter.CODES
            renderInbox()
        }
        binding.filterSupportBtn.setOnClickListener {
            selectedFilter = SupportFilter.SUPPORT
            renderInbox()
        }
        binding.filterProblemsBtn.setOnClickListener {
            selectedFilter = SupportFilter.PROBLEMS
            renderInbox()
        }
        binding.filterBansBtn.setOnClickListener {
            selectedFilter = SupportFilter.BANS
            renderInbox()
        }
        // Styles the buttons once so the default SUPPORT button looks active before any data
        // arrives.
        updateFilterVisuals()
    }

    private fun renderInbox() {
        binding.inboxContainer.removeAllViews()
        updateFilterVisuals()
        // Badges are computed over all categories from allItems, not just the visible one.
        updateFilterBadges()

        // classifyItem and isHidden are re-evaluated on every render, so local read or hide marks
        // take effect without a refetch.
        val filteredItems = allItems
            .filter { classifyItem(it) == selectedFilter && !isHidden(it) }

        if (filteredItems.isEmpty()) {
            binding.emptyTv.visibility = View.VISIBLE
            return
        }

        binding.emptyTv.visibility = View.GONE

        filteredItems.forEach { item ->
            binding.inboxContainer.addView(buildInboxCard(item))
        }
    }

    private fun buildInboxCard(item: ServerChatsApi.AdminSupportInboxItem): View {
        // The view is inflated with the container as parent but not attached, so its layout params
        // resolve; renderInbox adds it afterwards.
        val card = LayoutInflater.from(this).inflate(
            R.layout.item_admin_support_inbox,
            binding.inboxContainer,
            false
        )

        val avatarImage = card.findViewById<CircleImageView>(R.id.inbox_avatar_iv)
        val avatarText = card.findViewById<TextView>(R.id.inbox_avatar_tv)
        val nameText = card.findViewById<TextView>(R.id.inbox_name_tv)
        val emailText = card.findViewById<TextView>(R.id.inbox_email_tv)
        val topicText = card.findViewById<TextView>(R.id.inbox_subtitle_tv)
        val previewText = card.findViewById<TextView>(R.id.inbox_preview_tv)
        val metaText = card.findViewById<TextView>(R.id.inbox_meta_tv)
        val unreadText = card.findViewById<TextView>(R.id.inbox_unread_tv)
        val openButton = card.findViewById<TextView>(R.id.inbox_open_btn)
        val deleteButton = card.findViewById<TextView>(R.id.inbox_delete_btn)

        avatarText.text = buildAvatarLetter(item)

        nameText.text = buildDisplayName(item)
        emailText.text = item.email
        topicText.text = buildCategoryLabel(item)
        previewText.text = item.lastMessage.ifBlank { getString(R.string.admin_support_inbox_no_preview) }
        metaText.text = buildMetaLine(item)
        // Uses the locally adjusted count, not item.unreadCount, so a thread already opened shows
        // no badge even if the server still counts it.
        val unreadCount = effectiveUnreadCount(item)
        if (unreadCount > 0) {
            unreadText.visibility = View.VISIBLE
            unreadText.text = unreadCount.toString()
        } else {
            unreadText.visibility = View.GONE
        }

        if (item.profileImage.isNotBlank()) {
            avatarText.visibility = View.GONE
            avatarImage.visibility = View.VISIBLE
            // With a blank image URL, the letter from buildAvatarLetter is shown instead of the
            // image.
            Glide.with(this).load(item.profileImage).into(avatarImage)
        } else {
            avatarImage.visibility = View.GONE
            avatarText.visibility = View.VISIBLE
        }

        // The card and its open button share one listener. The item is the one captured when the
        // card was built.
        val clickListener = View.OnClickListener {
            markThreadRead(item)
            // The server mark is sent without waiting and its result is ignored. The local mark in
            // markThreadRead already clears the badge.
            ServerChatsApi.markAdminSupportRead(
                targetEmail = item.email,
                onSuccess = {},
                onError = {}
            )
            startActivity(
                Intent(this, AdminChatActivity::class.java)
                    .putExtra(AdminChatActivity.EXTRA_EMAIL, item.email)
                    .putExtra(AdminChatActivity.EXTRA_TOPIC, item.topic)
                    .putExtra(AdminChatActivity.EXTRA_META_REASON, item.metaReason)
                    .putExtra(AdminChatActivity.EXTRA_IS_ADMIN_MODE, true)
            )
        }

        card.setOnClickListener(clickListener)
        openButton.setOnClickListener(clickListener)
        deleteButton.setOnClickListener { confirmHideThread(item) }
        return card
    }

    private fun buildCategoryLabel(item: ServerChatsApi.AdminSupportInboxItem): String {
        return when (classifyItem(item)) {
            SupportFilter.CODES -> getString(R.string.admin_support_category_code)
            SupportFilter.SUPPORT -> getString(R.string.admin_support_category_support)
            SupportFilter.PROBLEMS -> getString(R.string.admin_support_category_problem)
            SupportFilter.BANS -> getString(R.string.admin_support_category_ban)
        }
    }

    private fun buildMetaLine(item: ServerChatsApi.AdminSupportInboxItem): String {
        val time = formatTime(item.lastCreatedAt.orEmpty())
        // The sender is trimmed and lowercased only for matching. For example, " Admin" maps to
        // the admin label, any other value is shown as sent, and a blank one becomes a dash.
        val sender = item.lastSender.trim().lowercase().let {
            when (it) {
                "admin" -> getString(R.string.admin_support_inbox_sender_admin)
                "user" -> getString(R.string.admin_support_inbox_sender_user)
                else -> item.lastSender.ifBlank { "—" }
            }
        }
        return getString(R.string.admin_support_inbox_meta_format, sender, time)
    }

    private fun formatTime(raw: String): String {
        return ChatMessageUtils.formatAdminDate(raw)
    }

    // Unread threads first, then newest first, then by email.
    private fun sortItems(
        items: List<ServerChatsApi.AdminSupportInboxItem>
    ): List<ServerChatsApi.AdminSupportInboxItem> {
        // Example: thread A has 2 unread and an older time, while B has 0 unread and is newer. A
        // comes first. Between two read threads with the same time, the lowercase email decides.
        return items.sortedWith(
            compareByDescending<ServerChatsApi.AdminSupportInboxItem> { effectiveUnreadCount(it) > 0 }
                .thenByDescending { parseTime(it.lastCreatedAt) }
                .thenBy { it.email.lowercase() }
        )
    }

    /**
     * Expects ISO-8601 instant text. Null, blank or unparseable input returns Long.MIN_VALUE,
     * which sorts last when newest-first and counts as "no time" in the checks below.
     */
    fun parseTime(raw: String?): Long {
        if (raw.isNullOrBlank()) return Long.MIN_VALUE
        return try {
            Instant.parse(raw).toEpochMilli()
        } catch (_: Exception) {
            Long.MIN_VALUE
        }
    }

    /**
     * Inputs are trimmed and lowercased, and the keywords are matched as substrings, so word stems
     * match any form of the word.
     */
    private fun classifyItem(item: ServerChatsApi.AdminSupportInboxItem): SupportFilter {
        val topic = item.topic.trim().lowercase()
        val reason = (item.metaReason ?: "").trim().lowercase()
        val lastMessage = item.lastMessage.trim().lowercase()

        // Branches are tried in order, so CODES wins over BANS and PROBLEMS. A ban_appeal thread
        // whose last message is "123456" is classed as CODES.
        return when {
            topic == "registration" ||
                reason.contains("регистра") ||
                looksLikeCode(lastMessage) ||
                lastMessage.contains("код") -> {
                SupportFilter.CODES
            }

            topic == "ban_appeal" ||
                reason.contains("бан") ||
                reason.contains("blocked") ||
                reason.contains("блок") ||
                reason.contains("device") ||
                reason.contains("устрой") -> {
                SupportFilter.BANS
            }

            topic == "password_recovery" ||
                lastMessage.contains("не могу") ||
                lastMessage.contains("ошиб") ||
                lastMessage.contains("проблем") ||
                lastMessage.contains("не работает") ||
                lastMessage.contains("доступ") ||
                lastMessage.contains("парол") -> {
                SupportFilter.PROBLEMS
            }

            else -> SupportFilter.SUPPORT
        }
    }

    private fun looksLikeCode(message: String): Boolean {
        val clean = message.trim()
        // The whole message must be 4 to 8 digits. "4821" matches, while "482" and "48 21" do not.
        return clean.matches(Regex("\\d{4,8}"))
    }

    /**
     * Falls back from username to the email's local part, then to the whole email.
     */
    private fun buildDisplayName(item: ServerChatsApi.AdminSupportInboxItem): String {
        val raw = item.username.trim().ifBlank {
            item.email.substringBefore("@").trim()
        }.ifBlank { item.email }

        // Dots and underscores become word breaks and each word's first letter is title-cased. For
        // example, a blank username with email "john.doe_x@host" gives "John Doe X". A blank email
        // yields an empty string.
        return raw
            .replace('.', ' ')
            .replace('_', ' ')
            .split(" ")
            .filter { it.isNotBlank() }
            .joinToString(" ") { part ->
                part.replaceFirstChar {
                    if (it.isLowerCase()) it.titlecase() else it.toString()
                }
            }
    }

    private fun buildAvatarLetter(item: ServerChatsApi.AdminSupportInboxItem): String {
        val source = buildDisplayName(item).trim()
        // An empty display name yields "?".
        return source.firstOrNull()?.uppercase() ?: "?"
    }

    private fun updateFilterVisuals() {
        applyFilterStyle(binding.filterCodesBtn, selectedFilter == SupportFilter.CODES)
        applyFilterStyle(binding.filterSupportBtn, selectedFilter == SupportFilter.SUPPORT)
        applyFilterStyle(binding.filterProblemsBtn, selectedFilter == SupportFilter.PROBLEMS)
        applyFilterStyle(binding.filterBansBtn, selectedFilter == SupportFilter.BANS)
    }

    private fun applyFilterStyle(view: TextView, selected: Boolean) {
        view.setBackgroundResource(
            if (selected) R.drawable.admin_support_filter_active_bg
            else R.drawable.admin_support_filter_idle_bg
        )
        view.setTextColor(getColor(if (selected) R.color.black else R.color.white))
    }

    private fun updateFilterBadges() {
        bindBadge(binding.filterCodesBadge, unreadCountFor(SupportFilter.CODES))
        bindBadge(binding.filterSupportBadge, unreadCountFor(SupportFilter.SUPPORT))
        bindBadge(binding.filterProblemsBadge, unreadCountFor(SupportFilter.PROBLEMS))
        bindBadge(binding.filterBansBadge, unreadCountFor(SupportFilter.BANS))
    }

    /**
     * Sums effective unread counts of non-hidden items in the category. A category whose unread
     * threads were all opened or hidden shows no badge.
     */
    private fun unreadCountFor(filter: SupportFilter): Int {
        return allItems
            .filter { classifyItem(it) == filter && !isHidden(it) }
            .sumOf { effectiveUnreadCount(it) }
    }

    private fun bindBadge(view: TextView, count: Int) {
        if (count > 0) {
            view.visibility = View.VISIBLE
            view.text = count.toString()
        } else {
            view.visibility = View.GONE
        }
    }

    /**
     * The mark is stored against the last message time at the moment of the tap, so a later
     * message makes the thread unread again.
     */
    private fun markThreadRead(item: ServerChatsApi.AdminSupportInboxItem) {
        AdminSupportInboxStateStore.markRead(
            context = this,
            ownerEmail = ownerEmail,
            peerEmail = item.email,
            messageCreatedAt = item.lastCreatedAt
        )
        // All entries from the same peer, compared without regard to case, are zeroed in memory so
        // the re-render clears the badge at once.
        allItems = allItems.map { current ->
            if (current.email.equals(item.email, ignoreCase = true)) {
                current.copy(unreadCount = 0)
            } else {
                current
            }
        }
        renderInbox()
    }

    // A locally stored read mark at or after the last message clears the server's unread count.
    private fun effectiveUnreadCount(item: ServerChatsApi.AdminSupportInboxItem): Int {
        if (item.unreadCount <= 0) return 0
        val messageTime = parseTime(item.lastCreatedAt)
        // Without a usable message time there is nothing to compare a read mark against, so the
        // server count stands.
        if (messageTime <= 0L) return item.unreadCount
        val readAt = AdminSupportInboxStateStore.getReadAt(this, ownerEmail, item.email)
        // Example: with unreadCount 3, the message at 1000 ms and readAt 1000 ms, the result is 0.
        // If readAt is 999 ms, it stays 3.
        return if (readAt >= messageTime) 0 else item.unreadCount
    }

    /**
     * A thread stays hidden only while the stored hide time is at or after its last message time.
     * A newer message makes it reappear. With no parseable time, any positive hide mark hides it.
     */
    private fun isHidden(item: ServerChatsApi.AdminSupportInboxItem): Boolean {
        val messageTime = parseTime(item.lastCreatedAt)
        if (messageTime <= 0L) return AdminSupportInboxStateStore.getHiddenAt(this, ownerEmail, item.email) > 0L
        val hiddenAt = AdminSupportInboxStateStore.getHiddenAt(this, ownerEmail, item.email)
        return hiddenAt >= messageTime
    }

    /**
     * Nothing is deleted on the server. Confirming only stores a local hide mark tied to the
     * current last message time.
     */
    private fun confirmHideThread(item: ServerChatsApi.AdminSupportInboxItem) {
        ChatDialogUtils.showDangerConfirmDialog(
            activity = this,
            title = getString(R.string.delete_chat_title),
            message = getString(
                R.string.delete_chat_message_with_name,
                buildDisplayName(item)
            ),
            confirmLabel = getString(R.string.delete_chat_confirm)
        ) {
            AdminSupportInboxStateStore.hideThread(
                context = this,
                ownerEmail = ownerEmail,
                peerEmail = item.email,
                messageCreatedAt = item.lastCreatedAt
            )
            // The re-render runs isHidden against the new mark, which removes the card and updates
            // the badges.
            renderInbox()
            Toast.makeText(this, R.string.chat_deleted, Toast.LENGTH_SHORT).show()
        }
    }
}
