/*
 * Shows the signed-in user's chat list: it fetches chats from the server, applies per-user pin,
 * archive and deleted state kept in ChatStateStore, and renders a filtered, sorted list. Each
 * fetch maps server items to Chat rows, syncs the server-provided flags into ChatStateStore on the
 * main thread, and merges the result into allChats. renderChats then derives shownChats from
 * allChats, the archive toggle and the search text. While resumed, a handler loop refetches every
 * 4000 ms. Every callback checks isAdded and binding, because binding is nulled when the view is
 * destroyed.
 */
package com.example.vibechat.bottomnav.chats

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.vibechat.AdminChatActivity
import com.example.vibechat.AppStyleHelper
import com.example.vibechat.ChatInsetsUiUtils
import com.example.vibechat.R
import com.example.vibechat.ServerSessionStore
import com.example.vibechat.chats.Chat
import com.example.vibechat.chats.ChatStateStore
import com.example.vibechat.chats.ChatsAdapter
import com.example.vibechat.chats.ServerChatsApi
import com.example.vibechat.databinding.FragmentChatsBinding
import java.time.Instant
import java.util.Locale

class ChatsFragment : Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; asynchronous callbacks test it before
     * touching views.
     */
    private var binding: FragmentChatsBinding? = null
    /**
     * allChats is the merged source list, while shownChats is the same list instance the adapter
     * holds, so it is refilled in place rather than replaced.
     */
    private val allChats = mutableListOf<Chat>()
    private val shownChats = mutableListOf<Chat>()
    /**
     * When true, only archived chats are shown; when false, only non-archived ones, never both
     * together.
     */
    private var showArchived = false
    private var searchQuery = ""
    private val refreshHandler = Handler(Looper.getMainLooper())
    /**
     * A non-null value marks the refresh loop as scheduled and stops a second loop from starting.
     */
    private var refreshRunnable: Runnable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentChatsBinding.inflate(inflater, container, false)
        AppStyleHelper.applyChatsStyle(requireContext(), binding!!)
        ChatInsetsUiUtils.applyTopSystemInset(binding!!.root)

        binding!!.archivedToggleTv.setOnClickListener {
            showArchived = !showArchived
            renderChats()
        }

        binding!!.contactAdminTv.setOnClickListener { openSupportChat() }

        binding!!.chatsSearchEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The query is stored normalized, so "  Foo   Bar " becomes "foo bar" and is
                // matched against normalized chat names.
                searchQuery = (s?.toString() ?: "").normalize()
                renderChats()
            }
            override fun afterTextChanged(s: Editable?) = Unit
        })

        // onResume fetches again, so a fresh view triggers two requests.
        loadChats()
        return binding!!.root
    }

    override fun onResume() {
        super.onResume()
        if (binding != null && isAdded) {
            AppStyleHelper.applyChatsStyle(requireContext(), binding!!)
            loadChatsFromServerOrFallback()
            startChatsRefreshLoop()
        }
    }

    override fun onPause() {
        super.onPause()
        stopChatsRefreshLoop()
    }

    private fun loadChats() {
        loadChatsFromServerOrFallback()
    }

    private fun loadChatsFromServerOrFallback() {
        // Both callbacks post to the main thread before changing allChats or views.
        ServerChatsApi.getChatsList(
            onSuccess = { serverChats ->
                if (!isAdded || binding == null) return@getChatsList
                val mapped = serverChats.map { item ->
                    Chat(
                        chat_id = item.chatId,
                        chat_name = item.peerName,
                        chat_topic_en = "",
                        chat_topic_he = "",
                        email = item.peerEmail,
                        profile_image = item.peerProfileImage,
                        last_message_text = item.lastMessageText,
                        last_message_type = item.lastMessageType,
                        unread_count = item.unreadCount,
                        last_message_date = item.lastMessageDate,
                        is_server_backed = true
                    )
                }
                requireActivity().runOnUiThread {
                    // Checked again because the fragment may detach between the post and its
                    // execution.
                    if (!isAdded || binding == null) return@runOnUiThread
                    val ownerKey = currentStateOwnerKey()
                    // With no signed-in email, local state is not synced, and renderChats also
                    // returns early.
                    if (ownerKey.isNotBlank()) {
                        serverChats.forEach { serverChat ->
                            ChatStateStore.reconcileDeletedServerChat(
                                requireContext(),
                                ownerKey,
                                serverChat.chatId,
                                serverChat.lastMessageDate
                            )
                            // Server flags overwrite local pin and archive state only when the
                            // server actually supplied them; otherwise the local value is kept.
                            if (serverChat.isPinnedProvided) {
                                ChatStateStore.setPinned(requireContext(), ownerKey, serverChat.chatId, serverChat.isPinned)
                            }
                            if (serverChat.isArchivedProvided) {
                                ChatStateStore.setArchived(requireContext(), ownerKey, serverChat.chatId, serverChat.isArchived)
                            }
                        }
                    }

                    // The list is replaced only after reconciliation, so the archive checks in the
                    // merge already see the server's flags.
                    allChats.clear()
                    allChats.addAll(mergeServerChatsWithArchivedLocal(mapped, ownerKey))
                    renderChats()
                }
            },
            onError = {
                if (!isAdded || binding == null) return@getChatsList
                requireActivity().runOnUiThread {
                    // Keep the previous list on failure.
                    renderChats()
                }
            }
        )
    }

    /**
     * Server order comes first, followed by earlier server-backed chats missing from this response
     * that are archived locally. For example, server A,B with previous A,C (archived),D (not
     * archived) gives A,B,C.
     */
    private fun mergeServerChatsWithArchivedLocal(serverChats: List<Chat>, ownerKey: String): List<Chat> {
        if (ownerKey.isBlank()) return serverChats

        val merged = ArrayList<Chat>(serverChats.size + allChats.size)
        val ids = HashSet<String>(serverChats.size + allChats.size)
        serverChats.forEach {
            merged += it
            ids += it.chat_id
        }

        allChats.forEach { local ->
            val id = local.chat_id
            // Blank ids, ids already merged and chats not backed by the server are never carried
            // over.
            if (id.isBlank() || ids.contains(id) || !local.is_server_backed) return@forEach
            if (ChatStateStore.isArchived(requireContext(), ownerKey, id)) {
                merged += local
                ids += id
            }
        }
        return merged
    }

    private fun renderChats() {
        if (binding == null || !isAdded) return
        val ownerKey = currentStateOwnerKey()
        // Without an owner key, pin and archive state cannot be read, so the previous render stays
        // on screen.
        if (ownerKey.isBlank()) return

        val filtered = allChats.filter { chat ->
            if (chat.is_server_backed &&
                ChatStateStore.shouldHideDeletedServerChat(
                    requireContext(),
                    ownerKey,
                    chat.chat_id,
                    chat.last_message_date
                )
            ) {
                return@filter false
            }

            val archived = ChatStateStore.isArchived(requireContext(), ownerKey, chat.chat_id)
            // The archive toggle splits the list into two disjoint views.
            if ((!showArchived && archived) || (showArchived && !archived)) return@filter false
            // A substring match, so "ann" matches "Joanna".
            if (searchQuery.isNotEmpty() && !chat.chat_name.normalize().contains(searchQuery)) return@filter false
            true
        }.toMutableList()

        // Pinned chats come first, then newer last messages, then names compared
        // case-insensitively; pin state is looked up on every comparison.
        filtered.sortWith { a, b ->
            val aPinned = ChatStateStore.isPinned(requireContext(), ownerKey, a.chat_id)
            val bPinned = ChatStateStore.isPinned(requireContext(), ownerKey, b.chat_id)
            if (aPinned != bPinned) {
                if (aPinned) -1 else 1
            } else {
                // Chats with unparseable dates sort after all dated chats.
                val byDate = compareChatDatesDesc(a.last_message_date, b.last_message_date)
                if (byDate != 0) byDate else a.chat_name.compareTo(b.chat_name, ignoreCase = true)
            }
        }

        // Counts archived chats that are not hidden as deleted, ignoring the search query and the
        // current toggle.
        val archivedCount = allChats.count { chat ->
            !(chat.is_server_backed &&
                ChatStateStore.shouldHideDeletedServerChat(
                    requireContext(),
                    ownerKey,
                    chat.chat_id,
                    chat.last_message_date
                )) &&
                ChatStateStore.isArchived(requireContext(), ownerKey, chat.chat_id)
        }

        binding!!.archivedToggleTv.text = if (showArchived) {
            getString(R.string.hide_archived, archivedCount)
        } else {
            getString(R.string.show_archived, archivedCount)
        }

        // The layout manager and adapter are attached once; later renders only notify the adapter.
        if (binding!!.chatsRv.layoutManager == null) {
            binding!!.chatsRv.layoutManager = LinearLayoutManager(context)
        }
        shownChats.clear()
        shownChats.addAll(filtered)
        if (binding!!.chatsRv.adapter == null) {
            // The adapter's callback re-renders so that pin or archive changes made from a row
            // take effect.
            binding!!.chatsRv.adapter = ChatsAdapter(shownChats) { renderChats() }
        } else {
            binding!!.chatsRv.adapter!!.notifyDataSetChanged()
        }
    }

    private fun String.normalize() = trim().lowercase(Locale.getDefault()).replace("\\s+".toRegex(), " ")

    /**
     * Returns -1 when first is later, giving newest-first ordering.
     */
    private fun compareChatDatesDesc(first: String, second: String): Int {
        val firstTs = parseChatDate(first)
        val secondTs = parseChatDate(second)
        if (firstTs == secondTs) return 0
        return if (firstTs > secondTs) -1 else 1
    }

    private fun parseChatDate(raw: String): Long {
        // Blank or invalid dates map to the smallest Long, so two such chats compare equal and
        // fall through to the name tiebreak.
        if (raw.isBlank()) return Long.MIN_VALUE
        return try {
            Instant.parse(raw).toEpochMilli()
        } catch (_: Exception) {
            Long.MIN_VALUE
        }
    }

    /**
     * The trimmed session email keys all per-user chat state.
     */
    private fun currentStateOwnerKey(): String = ServerSessionStore.getEmail(requireContext()).trim()

    private fun openSupportChat() {
        val email = ServerSessionStore.getEmail(requireContext()).trim()
        // With no email, no support chat can be opened, so only a toast is shown.
        if (email.isBlank()) {
            Toast.makeText(requireContext(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show()
            return
        }

        startActivity(
            Intent(requireContext(), AdminChatActivity::class.java)
                .putExtra(AdminChatActivity.EXTRA_EMAIL, email)
                .putExtra(AdminChatActivity.EXTRA_TOPIC, "general")
        )
    }

    /**
     * The first fetch runs 4000 ms after start, and each run reposts itself until it is removed or
     * finds the fragment detached.
     */
    private fun startChatsRefreshLoop() {
        if (refreshRunnable != null) return
        refreshRunnable = object : Runnable {
            override fun run() {
                if (!isAdded || binding == null) return
                loadChatsFromServerOrFallback()
                refreshHandler.postDelayed(this, 4000)
            }
        }
        refreshHandler.postDelayed(refreshRunnable!!, 4000)
    }

    private fun stopChatsRefreshLoop() {
        val runnable = refreshRunnable ?: return
        // Clearing the field lets startChatsRefreshLoop schedule a new loop on the next resume.
        refreshHandler.removeCallbacks(runnable)
        refreshRunnable = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The loop is stopped before binding is nulled, so no queued run fetches into a destroyed
        // view.
        stopChatsRefreshLoop()
        binding = null
    }
}
