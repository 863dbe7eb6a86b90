/*
 * Drives one chat screen in one of three modes chosen by intent flags: a backend direct chat, a
 * backend group, or the legacy Firebase chat when neither backend flag is set. The backend modes
 * poll every SERVER_POLL_MS while resumed, while legacy mode uses realtime listeners. Both paths
 * only replace remoteMessages and call refreshMergedMessages, which merges them with this chat's
 * offline-queue rows on a single thread and hands the result to the adapter. Sending, media,
 * forwarding, polls, pins and deletes each branch on the same flags, and a group role limits what
 * the composer and menus allow.
 */
package com.example.vibechat

import android.app.Dialog
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.example.vibechat.chats.ChatStateStore
import com.example.vibechat.chats.ServerChatsApi
import com.example.vibechat.databinding.ActivityChatBinding
import com.example.vibechat.databinding.DialogForwardPickerBinding
import com.example.vibechat.databinding.DialogPollCreateBinding
import com.example.vibechat.databinding.ItemForwardTargetBinding
import com.example.vibechat.message.Message
import com.example.vibechat.message.MessagesAdapter
import com.example.vibechat.queue.OfflineQueueManager
import com.example.vibechat.queue.PendingMessagesDb
import com.google.firebase.database.ValueEventListener
import java.time.Instant
import java.util.concurrent.ExecutorService

// The chat screen: direct chats through the backend (serverDirectChat), groups (serverGroupChat)
// and the legacy Firebase "Chats/{chatId}" path when neither is set.
open class ChatActivityCoreLegacy : AppCompatActivity() {

    /**
     * at is in epoch milliseconds, 0 when missing or unparsable; the lists built here are sorted
     * newest first, so the first item is the one shown.
     */
    class PinnedItem(val messageId: String, val text: String, val at: Long)

    /**
     * Set in onCreate and nulled in onDestroy; late callbacks check it with `?: return` instead of
     * touching a destroyed view.
     */
    var binding: ActivityChatBinding? = null
    var messagesAdapter: MessagesAdapter? = null
    /**
     * One thread, so queue reads, media replacement and queue clearing run in submission order. It
     * is shut down in onDestroy.
     */
    val pendingExecutor: ExecutorService = ChatExecutors.singleThread()
    lateinit var pendingReplacePickerLauncher: ActivityResultLauncher<String>
    /**
     * The queued message whose media is being swapped; the picker callback reads it once and
     * clears it.
     */
    var replacePendingLocalId: String? = null
    /**
     * Reply target fields, filled by the reply listener and reset by clearReply after each send.
     */
    var replyToMessageId: String? = null
    var replyToOwnerId: String? = null
    var replyToText: String? = null
    var replyToMediaUrl: String? = null
    var otherUserName: String? = null
    /**
     * The header text and colour to put back when the typing indicator ends.
     */
    var currentStatusText: String = ""
    var currentStatusColor: Int = R.color.grey

    private var chatId: String = ""
    private var otherUserEmail: String? = null
    private var otherUserProfileImage: String? = null
    private var serverDirectChat = false
    private var serverGroupChat = false
    /**
     * The legacy group flag; the group UI appears when either this or serverGroupChat is set.
     */
    private var groupChat = false
    /**
     * Volatile because it is written on the main thread and read on pendingExecutor inside
     * refreshMergedMessages.
     */
    @Volatile private var remoteMessages: List<Message> = emptyList()
    private var pinnedItems: List<PinnedItem> = emptyList()
    /**
     * Set by sends so that the next list change scrolls to the bottom even when the user had
     * scrolled up; showMessages resets it after scrolling.
     */
    private var forceScrollToBottom = false
    private var initialAutoScrollDone = false
    /**
     * True between the first keystroke and the reset, so typing=true is sent once per burst rather
     * than on every key.
     */
    private var typingSent = false
    private val handler = Handler(Looper.getMainLooper())
    private var pendingUiRunnable: Runnable? = null
    private var legacyMessagesListener: ValueEventListener? = null
    private var legacyTypingListener: ValueEventListener? = null
    private var legacyPinnedListener: ValueEventListener? = null

    private val typingResetRunnable = Runnable { sendTyping(false) }
    private val serverPollRunnable = object : Runnable {
        override fun run() {
            loadServerState()
            showCallBar()
            // Reschedules itself; onResume posts it and onPause removes it, so polling runs only
            // while the screen is in front.
            handler.postDelayed(this, SERVER_POLL_MS)
        }
    }

    /**
     * Both backend modes use the lowercased session email. Legacy uses the Firebase uid and falls
     * back to the email when no legacy user is signed in. Message owners and group members are
     * compared against this value.
     */
    fun currentAccountOwnerId(): String =
        if (isServerDirectChat() || isServerGroupChat()) ServerSessionStore.getEmail(this).lowercase()
        else ChatRealtimeUtils.currentLegacyUid() ?: ServerSessionStore.getEmail(this).lowercase()

    fun isServerGroupChat(): Boolean = serverGroupChat

    fun isServerDirectChat(): Boolean = serverDirectChat

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val b = ActivityChatBinding.inflate(layoutInflater)
        binding = b
        setContentView(b.root)

        groupChat = intent.getBooleanExtra(ChatIntentConstants.EXTRA_IS_GROUP_CHAT, false)
        serverGroupChat = intent.getBooleanExtra(ChatIntentConstants.EXTRA_SERVER_GROUP_CHAT, false)
        serverDirectChat = intent.getBooleanExtra(ChatIntentConstants.EXTRA_SERVER_DIRECT_CHAT, false)
        // Uses the chat id extra, else the group id extra, else an empty id.
        chatId = intent.getStringExtra(ChatIntentConstants.EXTRA_CHAT_ID)
            ?: intent.getStringExtra(ChatIntentConstants.EXTRA_GROUP_ID).orEmpty()
        otherUserName = intent.getStringExtra(ChatIntentConstants.EXTRA_CHAT_NAME)
            ?: intent.getStringExtra(ChatIntentConstants.EXTRA_GROUP_NAME)
        otherUserEmail = intent.getStringExtra(ChatIntentConstants.EXTRA_CHAT_EMAIL)
        otherUserProfileImage = intent.getStringExtra(ChatIntentConstants.EXTRA_CHAT_PROFILE_IMAGE)

        ChatToolbarUiUtils.applyAdaptiveToolbarSizing(this, b)
        b.usernameTv.text = otherUserName.orEmpty()
        if (!otherUserProfileImage.isNullOrBlank()) Glide.with(this).load(otherUserProfileImage).into(b.profileIv)
        b.groupQuickActions.visibility = if (groupChat || serverGroupChat) View.VISIBLE else View.GONE
        b.pinnedLayout.visibility = View.GONE
        b.rulesLayout.visibility = View.GONE
        b.callBarLayout.visibility = View.GONE
        b.recordBarLayout.visibility = View.GONE
        ChatReplyUiUtils.clearReplyPreview(b)
        // Clears this chat's notifications as soon as the chat opens.
        ChatNotificationUtils.clearChatNotifications(this, chatId)

        val adapter = ChatAdapters.messages(ArrayList(), chatId, this, ChatPendingActionListener(this))
        adapter.setServerBackedMode(serverDirectChat || serverGroupChat)
        adapter.setGroupMode(groupChat || serverGroupChat)
        adapter.setOnMessageReplyListener(ChatReplyListener(this))
        adapter.setOnMessageForwardListener(ChatForwardListener(this))
        adapter.setOnReplyPreviewClickListener(ChatReplyPreviewClickListener(this))
        adapter.setOnSelectionChangedListener(ChatSelectionListener(this))
        messagesAdapter = adapter
        // stackFromEnd keeps a short list anchored at the bottom, like a chat.
        b.messagesRv.layoutManager = ChatLayoutManagers.linear(this).apply { stackFromEnd = true }
        b.messagesRv.adapter = adapter

        // Registered during onCreate, which is required for activity-result launchers.
        pendingReplacePickerLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
            val localId = replacePendingLocalId
            replacePendingLocalId = null
            // A cancelled picker or a missing target leaves the queue unchanged.
            if (uri == null || localId == null) return@registerForActivityResult
            // The replacement runs on the pending executor, and the refresh is queued behind it so
            // the new media shows up.
            pendingExecutor.execute {
                OfflineQueueManager.replacePendingMedia(applicationContext, localId, uri.toString())
                refreshMergedMessages()
            }
        }
        setupMediaEntryPoints(b)

        applyComposerSize()
        ChatComposerUtils.updateComposerActionState(b)
        b.messageEt.addTextChangedListener(ChatTextWatchers.onTextChanged { s, _, _, _ ->
            ChatComposerUtils.updateComposerActionState(b)
            // Typing debounce: the first non-empty change sends typing=true, and each later change
            // pushes the reset back by TYPING_RESET_DELAY_MS. Once typing pauses that long,
            // typingResetRunnable sends false. A change that leaves the field empty reschedules
            // nothing.
            if (s.isNotEmpty()) {
                if (!typingSent) sendTyping(true)
                handler.removeCallbacks(typingResetRunnable)
                handler.postDelayed(typingResetRunnable, ChatTimingConstants.TYPING_RESET_DELAY_MS)
            }
        })
        b.composerActionSendBtn.setOnClickListener { sendTextFromComposer() }
        b.sendMessageBtn.setOnClickListener { sendTextFromComposer() }
        b.emojiBtn.setOnClickListener { ChatEmojiPickerUtils.showQuickEmojiPicker(this, b, ChatEmojiConstants.QUICK_EMOJIS) }
        b.replyCloseBtn.setOnClickListener { clearReply() }
        b.backBtn.setOnClickListener { finish() }
        b.chatOverflowBtn.setOnClickListener { showOverflowMenu(it) }
        b.chatMenuBtn.setOnClickListener { showOverflowMenu(it) }
        // The call button exists only in backend direct chats.
        b.callBtn.visibility = if (serverDirectChat) View.VISIBLE else View.GONE
        b.callBtn.setOnClickListener { startCall() }
        // The call bar toggles the same device audio flags that CallActivity toggles.
        b.callBarMuteBtn.setOnClickListener { audio().isMicrophoneMute = !audio().isMicrophoneMute }
        b.callBarSpeakerBtn.setOnClickListener { audio().isSpeakerphoneOn = !audio().isSpeakerphoneOn }
        b.callBarEndBtn.setOnClickListener {
            // Ends the live call as "hangup" and ignores the reply; CallActivity sees the ended
            // session on its own next poll.
            CallActivity.ongoing?.let { ServerCallApi.endCall(it.id, currentAccountOwnerId(), "hangup", {}, {}) }
        }
        b.favoritesBtn.setOnClickListener { startActivity(ChatIntents.to(this, FavoritesActivity::class.java).putExtras(intent)) }
        b.pinnedLayout.setOnClickListener {
            // Tapping the pinned bar jumps to the newest pinned message through the reply-preview
            // jump.
            pinnedItems.firstOrNull()?.let { ChatReplyPreviewClickListener(this).onReplyPreviewClick(it.messageId) }
        }
        // The clear button unpins only the pin shown, which is the newest one.
        b.pinnedClearBtn.setOnClickListener { pinnedItems.firstOrNull()?.let { unpin(it.messageId) } }
        if (groupChat || serverGroupChat) setUpGroupChat(b)

        // Realtime listeners are attached only in legacy mode; the backend modes rely on
        // serverPollRunnable.
        if (!serverDirectChat && !serverGroupChat) attachLegacyListeners()
        // Created here and only posted from onResume.
        pendingUiRunnable = ChatPendingUiRunnable.create(this, handler) { refreshMergedMessages() }
    }

    override fun onResume() {
        super.onResume()
        // The first poll runs immediately on resume, then every SERVER_POLL_MS.
        if (serverDirectChat || serverGroupChat) handler.post(serverPollRunnable)
        pendingUiRunnable?.let { handler.postDelayed(it, ChatTimingConstants.PENDING_UI_REFRESH_MS) }
        if (serverDirectChat || serverGroupChat) ServerChatsApi.updatePresence(true, {}, {})
    }

    override fun onPause() {
        super.onPause()
        // An unfinished recording is discarded rather than sent when the screen pauses.
        if (mediaRecorder != null) stopRecording(false)
        handler.removeCallbacks(serverPollRunnable)
        pendingUiRunnable?.let { handler.removeCallbacks(it) }
        // If typing=true went out, typing=false is sent so the peer's indicator clears.
        if (typingSent) sendTyping(false)
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
        messagesAdapter?.releasePlayer()
        legacyMessagesListener = ChatRealtimeUtils.removeChatListener(chatId, ChatDbConstants.KEY_MESSAGES, legacyMessagesListener)
        legacyTypingListener = ChatRealtimeUtils.removeChatListener(chatId, ChatDbConstants.KEY_TYPING, legacyTypingListener)
        legacyPinnedListener = ChatRealtimeUtils.removeChatListener(chatId, "pinned", legacyPinnedListener)
        // Tasks already on the executor may still finish; showMessages then finds binding null and
        // returns.
        pendingExecutor.shutdown()
        binding = null
    }

    // The composer size chosen in the settings (SettingsActivity's "composer_size").
    private fun applyComposerSize() {
        val size = getSharedPreferences(SettingsActivity.PREFS, MODE_PRIVATE).getString(SettingsActivity.KEY_COMPOSER_SIZE, SettingsActivity.COMPOSER_SIZE_NARROW)
        // MEDIUM gives 6 lines; the narrow default and any other value give 4.
        binding!!.messageEt.maxLines = if (size == SettingsActivity.COMPOSER_SIZE_MEDIUM) 6 else 4
    }

    // ---------------------------------------------------------------- loading

    private fun loadServerState() {
        // Group mode uses the group endpoints and returns early; presence below is fetched only
        // for direct chats.
        if (serverGroupChat) {
            ServerChatsApi.getGroupMessages(chatId, onSuccess = { items -> onServerMessages(items) }, onError = ::logError)
            // Read marks are sent on every poll while the screen is in front.
            ServerChatsApi.markGroupRead(chatId)
            refreshServerGroupPins()
            ServerChatsApi.getGroupTyping(chatId, { list ->
                val typing = list.filter { it.isTyping && !it.userEmail.equals(currentAccountOwnerId(), true) }
                runOnUiThread { showTyping(typing.isNotEmpty()) }
            }, ::logError)
            return
        }
        ServerChatsApi.getMessages(chatId, onSuccess = { items -> onServerMessages(items) }, onError = ::logError)
        ServerChatsApi.markRead(chatId)
        refreshServerDirectPins()
        ServerChatsApi.getTyping(chatId, { status -> runOnUiThread { showTyping(status.isTyping) } }, ::logError)
        val email = otherUserEmail
        // Presence is requested only when the peer's email is known.
        if (!email.isNullOrBlank()) {
            ServerChatsApi.getPresence(email, { presence ->
                runOnUiThread {
                    currentStatusText = if (presence.isOnline) getString(R.string.status_online)
                    else getString(R.string.status_last_seen_format, ChatMessageUtils.formatLastSeen(presence.lastSeen))
                    currentStatusColor = if (presence.isOnline) R.color.chat_datetime_teal else R.color.grey
                    // While "typing" is shown, only the stored status is updated; it appears once
                    // typing ends.
                    if (binding?.statusTv?.text != getString(R.string.status_typing)) restoreCurrentStatusUi()
                }
            }, ::logError)
        }
    }

    private fun onServerMessages(items: List<ServerChatsApi.ServerMessageItem>) {
        // Messages hidden on this device are kept in the "vibe_chat_hidden_<chatId>" preferences
        // and filtered out of every fetch, so they stay hidden across polls.
        val hidden = hiddenIds()
        remoteMessages = items.map { toMessage(it) }.filter { !hidden.contains(it.id) }
        refreshMergedMessages()
    }

    private fun hiddenIds(): Set<String> =
        getSharedPreferences("vibe_chat_hidden_$chatId", MODE_PRIVATE).getStringSet("hidden_ids", emptySet()).orEmpty()

    // Remote messages plus this chat's queued ones (the offline queue), then onto the list.
    fun refreshMergedMessages() {
        // After onDestroy the executor is shut down and this does nothing.
        if (pendingExecutor.isShutdown) return
        pendingExecutor.execute {
            // Queue rows are read off the main thread; only the merged list is posted back.
            val pending = PendingMessagesDb.get(applicationContext).pendingMessageDao().getPendingForChat(chatId)
            val merged = ChatPendingMapper.mergeMessages(remoteMessages, pending)
            runOnUiThread { showMessages(merged) }
        }
    }

    private fun showMessages(merged: List<Message>) {
        val b = binding ?: return
        val adapter = messagesAdapter ?: return
        // Whether the user is near the bottom is measured before the update, against the old item
        // count.
        val nearBottom = ChatUiUtils.isNearBottom(b.messagesRv, adapter.itemCount)
        // Any size change, a shrink included, counts here; same-size edits never auto-scroll.
        val grew = merged.size != adapter.itemCount
        adapter.updateMessages(merged)
        if (grew && ChatMergeUiUtils.shouldAutoScroll(forceScrollToBottom, initialAutoScrollDone, nearBottom)) {
            ChatUiUtils.scrollToBottom(b.messagesRv, merged.size)
            initialAutoScrollDone = true
            forceScrollToBottom = false
        }
    }

    private fun attachLegacyListeners() {
        legacyMessagesListener = ChatValueEventListeners.create({ snapshot ->
            val hidden = hiddenIds()
            // Each child's key becomes the message id; children that do not map to Message are
            // skipped.
            remoteMessages = snapshot.children.mapNotNull { child ->
                child.getValue(Message::class.java)?.apply { id = child.key }
            }.filter { !hidden.contains(it.id) }
            refreshMergedMessages()
        })
        ChatDialogUtils.legacyMessagesRef(chatId).addValueEventListener(legacyMessagesListener!!)
        legacyTypingListener = ChatRealtimeUtils.addTypingListener(chatId, ChatValueEventListeners.create({ snapshot ->
            val me = ChatRealtimeUtils.currentLegacyUid()
            // Shows typing when any child other than the current uid is true.
            showTyping(snapshot.children.any { it.key != me && it.value == true })
        }))
        legacyPinnedListener = ChatValueEventListeners.create({ snapshot ->
            val items = snapshot.children.map { child ->
                PinnedItem(child.key.orEmpty(), child.child("text").value?.toString().orEmpty(),
                    (child.child("at").value as? Number)?.toLong() ?: 0L)
            }.sortedWith(ChatPinnedNewestFirstComparator())
            showPinned(items)
        })
        ChatRealtimeUtils.legacyChatRef(chatId).child("pinned").addValueEventListener(legacyPinnedListener!!)
    }

    private fun refreshServerDirectPins() {
        ServerChatsApi.getDirectPins(chatId, { pins ->
            val items = pins.map { PinnedItem(it.id, it.text, isoMillis(it.pinnedAt)) }
                .sortedWith(ChatPinnedNewestFirstComparator())
            runOnUiThread { showPinned(items) }
        }, ::logError)
    }

    private fun refreshServerGroupPins() {
        ServerChatsApi.getGroupPins(chatId, { pins ->
            val items = pins.map { PinnedItem(it.id, it.text, isoMillis(it.pinnedAt)) }
                .sortedWith(ChatPinnedNewestFirstComparator())
            runOnUiThread { showPinned(items) }
        }, ::logError)
    }

    private fun showPinned(items: List<PinnedItem>) {
        // Stored before the binding check, so the menu and unpin still see the list after the view
        // is gone.
        pinnedItems = items
        val b = binding ?: return
        val top = items.firstOrNull()
        b.pinnedLayout.visibility = if (top == null) View.GONE else View.VISIBLE
        b.pinnedTitleTv.text = getString(R.string.pinned_title)
        b.pinnedTextTv.text = top?.text.orEmpty()
    }

    private fun unpin(messageId: String) {
        // After a backend unpin the whole state reloads; the legacy listener picks up its own
        // removal.
        val refresh: () -> Unit = { runOnUiThread { loadServerState() } }
        when {
            serverGroupChat -> ServerChatsApi.unpinGroupMessage(chatId, messageId, refresh, ::logError)
            serverDirectChat -> ServerChatsApi.unpinDirectMessage(chatId, messageId, refresh, ::logError)
            else -> ChatRealtimeUtils.legacyChatRef(chatId).child("pinned").child(messageId).removeValue()
        }
    }

    private fun clearPins() {
        // The role check runs first; a null role passes without a toast.
        if (!groupAllows(getString(R.string.group_role_can_pin)) { it.canPin }) return
        when {
            // On success the pinned bar is emptied locally rather than waiting for the next poll.
            serverGroupChat -> ServerChatsApi.clearGroupPins(chatId, { runOnUiThread { showPinned(emptyList()) } }, ::logError)
            serverDirectChat -> ServerChatsApi.clearDirectPins(chatId, { runOnUiThread { showPinned(emptyList()) } }, ::logError)
            else -> ChatRealtimeUtils.legacyChatRef(chatId).child("pinned").removeValue()
        }
    }

    // ---------------------------------------------------------------- group

    private var groupRules = ""
    private var groupDescription = ""
    private var groupOwnerEmail = ""
    private var groupMemberCount = 0
    // The member's role in a server group; null: no limits (owner, admin, or not loaded yet).
    private var groupRole: com.example.vibechat.groups.GroupRole? = null
    /**
     * Usernames of the other members, sorted ignoring case, used for mention suggestions and for
     * deciding mention pushes.
     */
    private var groupMentionNames: List<String> = emptyList()
    private var mentionPopup: PopupMenu? = null
    private val mentionRegex = Regex("@([\\p{L}\\p{N}_.\\-]+)")
    /**
     * The special mention name; the matching in groupMentionType and in the suggestions ignores
     * case.
     */
    private val mentionAll = "all"

    private fun setUpGroupChat(b: ActivityChatBinding) {
        groupRules = intent.getStringExtra(ChatIntentConstants.EXTRA_GROUP_RULES).orEmpty()
        groupDescription = intent.getStringExtra(ChatIntentConstants.EXTRA_GROUP_DESCRIPTION).orEmpty()
        groupOwnerEmail = intent.getStringExtra(ChatIntentConstants.EXTRA_GROUP_OWNER_EMAIL).orEmpty()
        groupMemberCount = intent.getIntExtra(ChatIntentConstants.EXTRA_GROUP_MEMBER_COUNT, 0)
        b.quickMembersBtn.setOnClickListener { openGroupScreen(com.example.vibechat.groups.GroupMembersActivity::class.java) }
        b.groupMembersBtn.setOnClickListener { openGroupScreen(com.example.vibechat.groups.GroupMembersActivity::class.java) }
        b.quickSettingsBtn.setOnClickListener { openGroupScreen(com.example.vibechat.groups.GroupSettingsActivity::class.java) }
        b.quickRulesBtn.setOnClickListener { showGroupRules() }
        b.groupRulesBtn.setOnClickListener { showGroupRules() }
        b.rulesLayout.setOnClickListener { showGroupRules() }
        b.quickMediaBtn.setOnClickListener { openGroupMedia() }
        b.groupMediaBtn.setOnClickListener { openGroupMedia() }
        b.usernameTv.setOnClickListener { showGroupInfo() }
        b.profileIv.setOnClickListener { showGroupInfo() }
        b.rulesTitleTv.text = getString(R.string.group_settings_rules)
        b.rulesTextTv.text = groupRules
        b.rulesLayout.visibility = if (groupRules.isBlank()) View.GONE else View.VISIBLE
        // The member-count status is shown only for a positive count from the intent.
        if (groupMemberCount > 0) currentStatusText = getString(R.string.group_members_count, groupMemberCount)
        restoreCurrentStatusUi()
        // Roles and mention suggestions load only for backend groups.
        if (serverGroupChat) {
            loadServerGroupRolesAndPermissions()
            attachGroupMentionsListener()
        }
    }

    private fun openGroupScreen(screen: Class<*>) {
        startActivity(ChatIntents.to(this, screen)
            .putExtra(ChatIntentConstants.EXTRA_GROUP_ID, chatId)
            .putExtra(ChatIntentConstants.EXTRA_GROUP_NAME, otherUserName.orEmpty())
            .putExtra(ChatIntentConstants.EXTRA_SERVER_GROUP_CHAT, serverGroupChat)
            .putExtra(ChatIntentConstants.EXTRA_GROUP_DESCRIPTION, groupDescription)
            .putExtra(ChatIntentConstants.EXTRA_GROUP_RULES, groupRules))
    }

    private fun openGroupMedia() {
        startActivity(ChatIntents.to(this, ChatMediaActivity::class.java)
            .putExtra(ChatIntentConstants.EXTRA_CHAT_ID, chatId)
            .putExtra(ChatIntentConstants.EXTRA_SERVER_GROUP_CHAT, serverGroupChat))
    }

    private fun showGroupRules() {
        val dialogBinding = com.example.vibechat.databinding.DialogGroupRulesBinding.inflate(LayoutInflater.from(this))
        val dialog = Dialog(this).apply { setContentView(dialogBinding.root) }
        dialogBinding.groupRulesDialogTitle.text = getString(R.string.group_settings_rules)
        dialogBinding.groupRulesDialogBody.text = groupRules.ifBlank { getString(R.string.group_rules_empty) }
        dialogBinding.groupRulesDialogClose.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    private fun showGroupInfo() {
        val dialogBinding = com.example.vibechat.databinding.DialogGroupInfoBinding.inflate(LayoutInflater.from(this))
        val dialog = Dialog(this).apply { setContentView(dialogBinding.root) }
        dialogBinding.groupInfoDialogTitle.text = otherUserName.orEmpty()
        // Blank lines are dropped: a group with no description and no owner shows only the
        // member-count line.
        dialogBinding.groupInfoDialogBody.text = listOf(
            groupDescription,
            getString(R.string.group_members_count, groupMemberCount),
            if (groupOwnerEmail.isBlank()) "" else getString(R.string.group_owner_format, groupOwnerEmail)
        ).filter { it.isNotBlank() }.joinToString("\n")
        dialogBinding.groupInfoDialogClose.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    // The member's role (roleId from the members list) decides what the chat screen offers; the server checks again.
    private fun loadServerGroupRolesAndPermissions() {
        // Members are fetched inside the roles callback, so nothing changes unless both requests
        // succeed.
        ServerChatsApi.getGroupRoles(chatId, { result ->
            ServerChatsApi.getGroupMembers(chatId, { members ->
                runOnUiThread {
                    val me = currentAccountOwnerId()
                    val mine = members.firstOrNull { it.email.equals(me, ignoreCase = true) }
                    // Owners and admins are not limited by a role, so groupRole stays null for
                    // them.
                    val manager = mine?.role == "owner" || mine?.role == "admin"
                    // A non-member, or a roleId that matches no role, also leaves groupRole null
                    // and therefore unrestricted.
                    groupRole = if (mine == null || manager) null else result.roles.firstOrNull { it.id == mine.roleId }
                    groupMemberCount = members.size
                    members.firstOrNull { it.role == "owner" }?.let { groupOwnerEmail = it.email }
                    // The current account is excluded from mention names, and the names are sorted
                    // ignoring case.
                    groupMentionNames = members.filter { !it.email.equals(me, ignoreCase = true) }.map { it.username }
                        .sortedWith(ChatCaseInsensitiveComparator())
                    applyGroupPermissions()
                }
            }, ::logError)
        }, ::logError)
    }

    private fun applyGroupPermissions() {
        val b = binding ?: return
        // With no role, writing and media are allowed.
        val canWrite = groupRole?.canWrite ?: true
        val canMedia = groupRole?.canMedia ?: true
        b.messageEt.isEnabled = canWrite
        b.messageEt.hint = getString(if (canWrite) R.string.hint_message_et else R.string.group_write_not_allowed)
        b.sendMessageBtn.isEnabled = canWrite
        b.composerActionSendBtn.isEnabled = canWrite
        b.emojiBtn.isEnabled = canWrite
        for (button in listOf(b.attachBtn, b.cameraBtn, b.gifBtn, b.micBtn, b.composerActionMicBtn)) button.isEnabled = canMedia
        // The clear-pin button hides only when canPin is explicitly false.
        b.pinnedClearBtn.visibility = if (groupRole?.canPin != false) View.VISIBLE else View.GONE
        messagesAdapter?.canPin = groupRole?.canPin ?: true
        messagesAdapter?.canReact = groupRole?.canReact ?: true
    }

    /** False (with a toast naming the right) when the member's group role lacks it. */
    private fun groupAllows(right: String, flag: (com.example.vibechat.groups.GroupRole) -> Boolean): Boolean {
        // No role means no limits and no toast.
        val role = groupRole ?: return true
        if (flag(role)) return true
        ChatToastUiUtils.showMessage(this, getString(R.string.group_right_missing, right))
        return false
    }

    /**
     * Writing is always checked; the link right is checked only when WEB_URL finds a link. A text
     * containing "example.org" needs both rights, while plain text needs only the first.
     */
    private fun groupMayWrite(text: String): Boolean =
        groupAllows(getString(R.string.group_role_can_write)) { it.canWrite } &&
            (!android.util.Patterns.WEB_URL.matcher(text).find() || groupAllows(getString(R.string.group_role_can_links)) { it.canLinks })

    // "@all" (when the role may mention everyone) or "@username" of a member.
    private fun groupMentionType(text: String): String? {
        // Every "@name" in the text, lowercased into a set.
        val mentioned = mentionRegex.findAll(text).map { it.groupValues[1].lowercase() }.toSet()
        return when {
            // "@all" wins over member mentions when allowed. A member mention gives "user",
            // anything else gives null, and the result is passed to the group push.
            mentioned.contains(mentionAll) && groupRole?.canMentionAll != false -> mentionAll
            groupRole?.canMentions != false && groupMentionNames.any { mentioned.contains(it.lowercase()) } -> "user"
            else -> null
        }
    }

    // Typing "@" and the start of a name offers the matching members.
    private fun attachGroupMentionsListener() {
        val b = binding ?: return
        // A second text watcher added beside the one set up in onCreate; it replaces any open
        // suggestion popup on every change.
        b.messageEt.addTextChangedListener(ChatTextWatchers.onTextChanged { s, start, _, count ->
            mentionPopup?.dismiss()
            // The cursor sits right after the text just inserted.
            val cursor = start + count
            // The nearest "@" before the cursor.
            val at = s.lastIndexOf('@', cursor - 1)
            // The "@" must start the text or follow whitespace, so "mail@x" offers nothing.
            if (at < 0 || (at > 0 && !s[at - 1].isWhitespace())) return@onTextChanged
            val query = s.substring(at + 1, cursor)
            // A space ends the suggestion: "@an" suggests names and "@an b" does not. Members
            // without mention rights get none.
            if (query.any { it.isWhitespace() } || groupRole?.canMentions == false) return@onTextChanged
            val names = if (groupRole?.canMentionAll != false) groupMentionNames + mentionAll else groupMentionNames
            // Prefix match ignoring case, with "all" offered only when the role may mention
            // everyone.
            val matches = names.filter { it.startsWith(query, ignoreCase = true) }
                .sortedWith(ChatCaseInsensitiveComparator())
            if (matches.isEmpty()) return@onTextChanged
            val popup = ChatPopupMenus.create(this, b.messageEt)
            matches.forEachIndexed { index, name -> popup.menu.add(0, index, index, "@$name") }
            popup.setOnMenuItemClickListener { item ->
                b.messageEt.text.replace(at, cursor.coerceAtMost(b.messageEt.text.length), "@${matches[item.itemId]} ")
                true
            }
            mentionPopup = popup
            popup.show()
        })
    }

    private fun isGroupOwner(): Boolean =
        if (serverGroupChat) groupOwnerEmail.equals(currentAccountOwnerId(), ignoreCase = true)
        else groupOwnerEmail.isNotBlank() && groupOwnerEmail == ChatRealtimeUtils.currentLegacyUid()

    private fun leaveOrDeleteGroup() {
        val owner = isGroupOwner()
        ChatDialogUtils.showDangerConfirmDialog(
            this,
            getString(if (owner) R.string.groups_action_delete else R.string.groups_action_leave),
            getString(if (owner) R.string.group_delete_confirm else R.string.group_leave_confirm, otherUserName.orEmpty()),
            getString(if (owner) R.string.delete else R.string.group_leave_btn)
        ) {
            // The screen closes only after the server or Firebase step completes.
            val onDone: () -> Unit = { runOnUiThread { finish() } }
            when {
                serverGroupChat && owner -> ServerChatsApi.deleteGroup(chatId, onDone, ::showSendError)
                serverGroupChat -> ServerChatsApi.leaveGroup(chatId, onDone, ::showSendError)
                else -> leaveLegacyGroup(onDone)
            }
        }
    }

    // A legacy Firebase group: out of its members, its id out of the user's list, one member fewer.
    private fun leaveLegacyGroup(onDone: () -> Unit) {
        // Without a signed-in legacy user nothing happens and onDone never runs.
        val uid = ChatRealtimeUtils.currentLegacyUid() ?: return
        val group = ChatSendMessageDispatcher.legacyGroupRef(chatId)
        // The follow-up steps run when the removal completes, whether it succeeded or not. onDone
        // does not wait for the two transactions.
        group.child("members").child(uid).removeValue().addOnCompleteListener {
            ChatRealtimeUtils.legacyUserRef(uid).child("groups").runTransaction(ChatRemoveGroupFromCsvTransaction(chatId))
            group.child("memberCount").runTransaction(ChatDecrementCountTransaction())
            onDone()
        }
    }

    // ---------------------------------------------------------------- header

    private fun showTyping(typing: Boolean) {
        val b = binding ?: return
        if (typing) {
            b.statusTv.text = getString(R.string.status_typing)
            b.statusTv.setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.chat_datetime_teal))
        } else {
            ChatRestoreStatusUiReference(this).invoke()
        }
    }

    fun restoreCurrentStatusUi() {
        val b = binding ?: return
        b.statusTv.text = currentStatusText
        b.statusTv.setTextColor(androidx.core.content.ContextCompat.getColor(this, currentStatusColor))
    }

    private fun sendTyping(typing: Boolean) {
        // The flag is updated before the request, so the text watcher and onPause see the new
        // value at once.
        typingSent = typing
        when {
            serverGroupChat -> ServerChatsApi.updateGroupTyping(chatId, typing)
            serverDirectChat -> ServerChatsApi.updateTyping(chatId, typing)
            else -> ChatRealtimeUtils.setTypingStatusForCurrentUser(chatId, typing)
        }
    }

    // ---------------------------------------------------------------- sending

    private fun sendTextFromComposer() {
        val b = binding ?: return
        val text = b.messageEt.text.toString().trim()
        if (text.isEmpty()) {
            ChatToastUiUtils.showEmptyMessageError(this)
            return
        }
        // Role and link checks apply only to backend groups.
        if (serverGroupChat && !groupMayWrite(text)) return
        // Offline, the text is queued instead of sent and shown through the merged list; nothing
        // below runs.
        if (!ChatNetworkUtils.isNetworkAvailable(this)) {
            OfflineQueueManager.enqueueText(this, chatId, text)
            b.messageEt.setText("")
            ChatQueueUiUtils.notifyQueuedAndRefresh(this, { forceScrollToBottom = true }, { refreshMergedMessages() })
            return
        }
        // The reply id is captured before clearReply resets it at the end.
        val replyId = replyToMessageId
        b.messageEt.setText("")
        handler.removeCallbacks(typingResetRunnable)
        typingSent = false
        forceScrollToBottom = true
        // After a successful send the state reloads and the peer or group gets a push.
        val onSent: () -> Unit = {
            runOnUiThread {
                loadServerState()
                notifyPeer(text, "text")
            }
        }
        when {
            serverGroupChat -> ServerChatsApi.sendGroupTextMessage(chatId, text, replyId, onSent, ::showSendError)
            serverDirectChat -> ServerChatsApi.sendTextMessage(
                chatId, text, replyId, null,
                onSuccess = onSent,
                onModerationFailure = { failure -> runOnUiThread { showModerationFailure(failure) } },
                onError = ::showSendError
            )
            else -> {
                // The legacy path goes through sendMessage with the reply fields, then triggers
                // its own message notification.
                sendMessage(chatId, text, ChatDateTimeUtils.nowMessageDate(), null, null, 0L, null)
                ChatPushNotifier.triggerMessageNotification(this, chatId, text)
            }
        }
        // The reply preview is cleared right after dispatch, without waiting for the result.
        clearReply()
    }

    // The legacy payload (also what ChatVoiceUploadFlow/ChatClipboardImageFlow hand a finished upload to).
    fun sendMessage(
        chatId: String,
        message: String?,
        date: String,
        imageUrl: String?,
        voiceUrl: String?,
        voiceDuration: Long,
        gifUrl: String?
    ): String {
        val replyId = replyToMessageId
        // The URL prefers image, then gif, then voice, while the type below prefers gif, then
        // voice. A call with only voiceUrl gives type "voice" and attachment type "audio".
        val mediaUrl = imageUrl ?: gifUrl ?: voiceUrl
        // In backend modes, media goes to the server here. Every other call falls through to
        // ChatSendMessageDispatcher.pushMessage.
        if ((serverDirectChat || serverGroupChat) && mediaUrl != null) {
            val type = when {
                gifUrl != null -> "gif"
                voiceUrl != null -> "voice"
                else -> "image"
            }
            val attachmentType = if (type == "voice") "audio" else "image"
            val onSent: () -> Unit = { runOnUiThread { loadServerState(); notifyPeer(message.orEmpty(), type) } }
            if (serverGroupChat) {
                ServerChatsApi.sendGroupMediaMessage(chatId, type, mediaUrl, attachmentType, message.orEmpty(), voiceDuration, replyId, onSent, ::showSendError)
            } else {
                ServerChatsApi.sendMediaMessage(chatId, type, mediaUrl, attachmentType, message.orEmpty(), voiceDuration, replyId,
                    onSent, { failure -> runOnUiThread { showModerationFailure(failure) } }, ::showSendError)
            }
            runOnUiThread { clearReply() }
            // The server path returns "" because no message id is known here; uploadImage then
            // skips saving a local copy.
            return ""
        }
        val key = ChatSendMessageDispatcher.pushMessage(
            currentAccountOwnerId(), chatId, message.orEmpty(), date, imageUrl, voiceUrl, voiceDuration, gifUrl,
            replyId, replyToOwnerId, replyToText, replyToMediaUrl, null
        )
        runOnUiThread { clearReply() }
        // The pushed key, or "" when pushMessage gave none.
        return key.orEmpty()
    }

    // After a send: the peer (or the group) gets a push through the backend's /api/push/send.
    private fun notifyPeer(text: String, contentType: String) {
        // Media messages use a fixed preview text; text messages use their own text.
        val preview = when (contentType) {
            "image" -> getString(R.string.preview_photo)
            "gif" -> getString(R.string.preview_gif)
            "voice" -> getString(R.string.preview_voice)
            else -> text
        }
        // Legacy chats get no push from here; their senders trigger notifications themselves.
        if (serverGroupChat) {
            ChatPushNotifier.triggerServerGroupNotification(this, chatId, otherUserName, otherUserProfileImage, preview, contentType, groupMentionType(text))
        } else if (serverDirectChat) {
            ChatPushNotifier.triggerServerDirectNotification(
                this, otherUserEmail.orEmpty(), ServerSessionStore.getUsername(this), null, chatId, preview, contentType
            )
        }
    }

    private fun showModerationFailure(failure: ServerChatsApi.ModerationFailure) {
        // A blank reason is treated as no reason.
        val reason = failure.reason?.takeIf { it.isNotBlank() }
        // "ban" shows the banned text; any other action type is shown as a warning.
        val message = when (failure.actionType) {
            "ban" -> reason?.let { getString(R.string.account_banned_with_reason, it) } ?: getString(R.string.account_banned)
            else -> reason?.let { getString(R.string.chat_warn_with_reason, it) } ?: getString(R.string.chat_warn_default)
        }
        ChatToastUiUtils.showMessage(this, message)
    }

    private fun showSendError(error: String) {
        // Safe to call from any thread: it switches to the UI thread itself, and a blank error
        // becomes the network-error text.
        runOnUiThread { ChatToastUiUtils.showMessage(this, error.ifBlank { getString(R.string.network_error) }) }
    }

    private fun logError(error: String) {
        Log.w(ChatLogConstants.CHAT_ACTIVITY, "chatId=$chatId: $error")
    }

    private fun clearReply() {
        replyToMessageId = null
        replyToOwnerId = null
        replyToText = null
        replyToMediaUrl = null
        ChatReplyUiUtils.clearReplyPreview(binding)
    }

    // ---------------------------------------------------------------- media

    private lateinit var imagesPickerLauncher: ActivityResultLauncher<String>
    private lateinit var cameraLauncher: ActivityResultLauncher<Uri>
    /**
     * The file the camera app writes into; the launcher callback reads it.
     */
    private var cameraFile: java.io.File? = null
    private var mediaRecorder: android.media.MediaRecorder? = null
    private var recordFile: java.io.File? = null
    /**
     * Start time in milliseconds, used for the timer text and the sent duration.
     */
    private var recordStartedAt = 0L
    /**
     * Raw x position at touch-down; the cancel slide is measured from here.
     */
    private var recordDownX = 0f
    private var recordCanceling = false

    // The composer's media entry points: the attach menu, the GIF button, the mic (hold to record) and long-press paste.
    private fun setupMediaEntryPoints(b: ActivityChatBinding) {
        imagesPickerLauncher = registerForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris: List<Uri> ->
            if (uris.isNotEmpty()) showSelectedImagesDialog(ArrayList(uris))
        }
        cameraLauncher = registerForActivityResult(ActivityResultContracts.TakePicture()) { taken ->
            val file = cameraFile
            if (taken && file != null) uploadImage(Uri.fromFile(file))
        }
        b.attachBtn.setOnClickListener { showAttachMenu(it) }
        b.cameraBtn.setOnClickListener { openCamera() }
        b.gifBtn.setOnClickListener { showGifPicker() }
        // Returning true consumes every touch on both mic buttons.
        val micTouch = View.OnTouchListener { _, event -> onMicTouch(event); true }
        b.composerActionMicBtn.setOnTouchListener(micTouch)
        b.micBtn.setOnTouchListener(micTouch)
        b.messageEt.setOnLongClickListener { showPasteMenu(); true }
    }

    // The camera button: the camera app writes the shot into a camera_… file in the cache (through the FileProvider);
    // the file is sent as a picked photo.
    private fun openCamera() {
        // Without camera permission it only asks; onRequestPermissionsResult calls openCamera
        // again once permission is granted.
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
            != android.content.pm.PackageManager.PERMISSION_GRANTED
        ) {
            androidx.core.app.ActivityCompat.requestPermissions(this, ChatPermissionConstants.CAMERA_PERMISSIONS, ChatPermissionConstants.CAMERA_PERMISSION_REQ_ID)
            return
        }
        val file = ChatFileFactory.inCacheDir(cacheDir,
            ChatFileConstants.CAMERA_FILE_PREFIX + System.currentTimeMillis() + ChatFileConstants.DEFAULT_IMAGE_EXTENSION)
        cameraFile = file
        // The authority must match the FileProvider declared for this package, or getUriForFile
        // throws.
        cameraLauncher.launch(androidx.core.content.FileProvider.getUriForFile(this, "$packageName.fileprovider", file))
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first grant result is checked.
        if (requestCode == ChatPermissionConstants.CAMERA_PERMISSION_REQ_ID &&
            grantResults.firstOrNull() == android.content.pm.PackageManager.PERMISSION_GRANTED
        ) openCamera()
    }

    private fun showAttachMenu(anchor: View) {
        val menu = ChatPopupMenus.create(this, anchor)
        menu.menu.add(0, MENU_PHOTO, 0, R.string.media_photo)
        menu.menu.add(0, MENU_GIF, 1, R.string.media_gif)
        menu.menu.add(0, MENU_EMOJI, 2, R.string.menu_emoji)
        menu.menu.add(0, MENU_PASTE, 3, R.string.menu_paste)
        // Uses the same ChatMenuItemHandler and full id list as the overflow menu.
        menu.setOnMenuItemClickListener(ChatMenuItemHandler(menu, 0, this, MENU_MEDIA, MENU_FAVORITES, MENU_CLEAR_CHAT, MENU_PROFILE,
            MENU_CALL, MENU_DELETE_CHAT, MENU_SELECT, MENU_POLL, MENU_UNPIN_ALL, MENU_BULK_COPY, MENU_BULK_FORWARD,
            MENU_BULK_DELETE, MENU_BULK_CANCEL, MENU_EMOJI, MENU_PASTE, MENU_GIF, MENU_PHOTO))
        menu.show()
    }

    // The picked images before sending: each can be removed; "send" uploads the rest.
    private fun showSelectedImagesDialog(uris: ArrayList<Uri>) {
        ChatToastUiUtils.showPickedImagesCount(this, uris.size)
        val dialogBinding = com.example.vibechat.databinding.DialogSelectedImagesBinding.inflate(LayoutInflater.from(this))
        val dialog = Dialog(this).apply { setContentView(dialogBinding.root) }
        // Recomputed after each removal, since the adapter edits uris in place.
        val showCount = { dialogBinding.selectedImagesCountTv.text = getString(R.string.picked_images_count, uris.size) }
        showCount()
        dialogBinding.selectedImagesRv.layoutManager = ChatLayoutManagers.grid(this, 3)
        // Removing the last image closes the dialog.
        dialogBinding.selectedImagesRv.adapter = ChatAdapters.selectedImages(this, uris) {
            showCount()
            if (uris.isEmpty()) dialog.dismiss()
        }
        dialogBinding.cancelSelectedImagesBtn.setOnClickListener { dialog.dismiss() }
        dialogBinding.sendSelectedImagesBtn.setOnClickListener {
            dialog.dismiss()
            // Each image is uploaded on its own, so three images become three messages.
            for (uri in uris) uploadImage(uri)
        }
        dialog.show()
    }

    // A picked or pasted image: uploaded to Cloudinary, then sent as a photo (queued while offline).
    private fun uploadImage(uri: Uri) {
        // Offline, the image URI is queued and shown as pending instead of being uploaded.
        if (!ChatNetworkUtils.isNetworkAvailable(this)) {
            ChatQueueUiUtils.enqueueImageAndRefresh(this, chatId, uri.toString(), { forceScrollToBottom = true }, { refreshMergedMessages() })
            return
        }
        com.cloudinary.android.MediaManager.get().upload(uri)
            .callback(ChatUploadCallbacks.create(
                { _ -> runOnUiThread { ChatToastUiUtils.showPhotoUploading(this) } },
                { _, resultData ->
                    val secureUrl = resultData?.get("secure_url")?.toString()
                    // Without a secure_url nothing is sent and no error is shown.
                    if (secureUrl != null) runOnUiThread {
                        forceScrollToBottom = true
                        val messageId = sendMessage(chatId, "", ChatDateTimeUtils.nowMessageDate(), secureUrl, null, 0L, null)
                        // A local copy is saved only when a legacy message id came back.
                        if (messageId.isNotEmpty()) ChatMediaSaveUtils.saveSentImageLocally(this, uri, messageId)
                        ChatPushNotifier.triggerImageNotification(this, chatId)
                    }
                },
                { _, _ ->
                    runOnUiThread {
                        // If the upload failed because the network dropped, the image is queued;
                        // otherwise a failure toast is shown.
                        if (!ChatNetworkUtils.isNetworkAvailable(this)) {
                            ChatQueueUiUtils.enqueueImageAndRefresh(this, chatId, uri.toString(), { forceScrollToBottom = true }, { refreshMergedMessages() })
                        } else ChatToastUiUtils.showPhotoUploadFailed(this)
                    }
                }
            )).dispatch()
    }

    // GIF search dialog: the catalogue's first page, a query, more on scrolling (ChatGifNextPageScrollListener); a pick sends it.
    private fun showGifPicker() {
        if (!ChatNetworkUtils.isNetworkAvailable(this)) {
            ChatToastUiUtils.showGifRequiresNetwork(this)
            return
        }
        val dialogBinding = com.example.vibechat.databinding.DialogGifSearchBinding.inflate(LayoutInflater.from(this))
        val dialog = Dialog(this).apply { setContentView(dialogBinding.root) }
        val items = ChatCollections.newArrayList<GifItem>()
        val adapter = ChatAdapters.gifResults(this, items, getString(R.string.media_gif))
        // Single-element arrays act as mutable state shared by the search lambda and
        // ChatGifNextPageScrollListener.
        val currentLimit = intArrayOf(GIF_PAGE_SIZE)
        val lastResultCount = intArrayOf(0)
        val isLoading = booleanArrayOf(false)
        val currentQuery = arrayOf("")
        val progress = dialogBinding.gifSearchPb
        dialogBinding.gifCloseBtn.text = getString(R.string.lbl_close_btn)
        dialogBinding.gifResultsLv.adapter = adapter
        dialogBinding.gifResultsLv.setOnScrollListener(
            ChatGifNextPageScrollListener(currentLimit, lastResultCount, isLoading, progress, this, currentQuery, items, adapter)
        )
        dialogBinding.gifResultsLv.setOnItemClickListener { _, _, position, _ ->
            dialog.dismiss()
            sendGif(items[position].url)
        }
        // Each search resets the limit to one page and replaces the items rather than appending.
        val search = {
            currentQuery[0] = dialogBinding.gifQueryEt.text.toString().trim()
            currentLimit[0] = GIF_PAGE_SIZE
            isLoading[0] = true
            progress.visibility = View.VISIBLE
            ChatGifSearch.search(this, currentQuery[0], currentLimit[0], ChatGifCallbacks.create({ found ->
                items.clear()
                items.addAll(found)
                adapter.notifyDataSetChanged()
                lastResultCount[0] = found.size
                isLoading[0] = false
                progress.visibility = View.GONE
            }, { error ->
                isLoading[0] = false
                progress.visibility = View.GONE
                logError(error)
            }))
        }
        dialogBinding.gifSearchBtn.setOnClickListener { search() }
        dialogBinding.gifCloseBtn.setOnClickListener { dialog.dismiss() }
        dialog.show()
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Searches once with the empty query, so the dialog opens on the catalogue's first page.
        search()
    }

    private fun sendGif(url: String) {
        forceScrollToBottom = true
        // The GIF URL goes through sendMessage, so the mode decides whether it reaches the server
        // or the legacy push.
        sendMessage(chatId, "", ChatDateTimeUtils.nowMessageDate(), null, null, 0L, url)
        ChatPushNotifier.triggerGifNotification(this, chatId)
    }

    // Paste text into the composer, or an image (a clipboard image, or one that a copied link points to) as a photo.
    private fun showPasteMenu() {
        val b = binding ?: return
        ChatClipboardMenuUtils.showPasteMenu(this, b.messageEt, b, ChatMenuConstants.MENU_PASTE_TEXT, ChatMenuConstants.MENU_PASTE_IMAGE,
            { uri -> uploadImage(uri) },
            { url -> ChatClipboardImageFlow.downloadAndUpload(this, url, chatId, { forceScrollToBottom = true }, { refreshMergedMessages() }, ::sendMessage) })
    }

    // Hold the mic to record; slide left to cancel, release to send.
    private fun onMicTouch(event: android.view.MotionEvent) {
        // The touch sequence drives the recording: down starts it, move toggles cancel, up sends
        // or discards, and cancel discards.
        when (event.actionMasked) {
            android.view.MotionEvent.ACTION_DOWN -> {
                recordDownX = event.rawX
                startRecording()
            }
            android.view.MotionEvent.ACTION_MOVE -> if (mediaRecorder != null) {
                // Cancelling when dragged more than 80 dp left of the start point; moving back
                // right clears the cancel state.
                recordCanceling = recordDownX - event.rawX > ChatUiUtils.dp(this, RECORD_CANCEL_DISTANCE_DP)
                com.example.vibechat.utils.ChatRecordingUiUtils.showRecordingCancelState(binding, recordCanceling)
            }
            // The up and cancel events are ignored when no recording started.
            android.view.MotionEvent.ACTION_UP -> if (mediaRecorder != null) stopRecording(!recordCanceling)
            android.view.MotionEvent.ACTION_CANCEL -> if (mediaRecorder != null) stopRecording(false)
        }
    }

    private fun startRecording() {
        // The first press without permission only asks for it. No recorder exists, so the matching
        // release is ignored.
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO)
            != android.content.pm.PackageManager.PERMISSION_GRANTED
        ) {
            androidx.core.app.ActivityCompat.requestPermissions(this, ChatPermissionConstants.MIC_PERMISSIONS, ChatPermissionConstants.MIC_PERMISSION_REQ_ID)
            return
        }
        // A temporary file in the cache; it is deleted if the recorder fails to start.
        val file = java.io.File.createTempFile("voice_", ".m4a", cacheDir)
        val recorder = ChatMediaRecorder.create()
        try {
            recorder.setAudioSource(ChatRecorderConstants.AUDIO_SOURCE)
            recorder.setOutputFormat(ChatRecorderConstants.OUTPUT_FORMAT)
            recorder.setAudioEncoder(ChatRecorderConstants.AUDIO_ENCODER)
            recorder.setAudioSamplingRate(ChatRecorderConstants.AUDIO_SAMPLING_RATE)
            recorder.setAudioEncodingBitRate(ChatRecorderConstants.AUDIO_ENCODING_BIT_RATE)
            recorder.setOutputFile(file.absolutePath)
            recorder.prepare()
            recorder.start()
        } catch (e: Exception) {
            Log.w(ChatLogConstants.CHAT_ACTIVITY, "recorder start failed", e)
            recorder.release()
            file.delete()
            ChatToastUiUtils.showMicBusy(this)
            return
        }
        // Set only after start succeeds, so a non-null mediaRecorder always means a recording is
        // running.
        mediaRecorder = recorder
        recordFile = file
        recordStartedAt = System.currentTimeMillis()
        recordCanceling = false
        com.example.vibechat.utils.ChatRecordingUiUtils.applyRecordingUiState(binding, true)
        ChatToastUiUtils.showRecording(this)
        // The timer keeps running while mediaRecorder is non-null and stops once stopRecording
        // clears it.
        ChatRecordTimerRunnable.start(handler, { mediaRecorder != null }, { recordStartedAt }, { binding?.recordTimerTv })
    }

    // Stops the recorder; [send] hands the file to ChatVoiceUploadFlow with its duration, otherwise it is dropped.
    private fun stopRecording(send: Boolean) {
        val recorder = mediaRecorder ?: return
        val file = recordFile ?: return
        // Cleared first, so a second stop, such as pause followed by a release, returns at once.
        mediaRecorder = null
        recordFile = null
        // The duration is wall-clock time from start to stop, in milliseconds.
        val duration = System.currentTimeMillis() - recordStartedAt
        val stopped = runCatching { recorder.stop() }.isSuccess // stop() throws when nothing was recorded
        recorder.release()
        com.example.vibechat.utils.ChatRecordingUiUtils.applyStopRecordingUi(binding)
        // A cancelled or failed stop deletes the file and shows the cancelled toast.
        if (!send || !stopped) {
            file.delete()
            ChatToastUiUtils.showRecordCancelled(this)
            return
        }
        // The file stays afterwards: offline, the queue uploads it later.
        ChatVoiceUploadFlow.upload(this, Uri.fromFile(file), duration, chatId, { forceScrollToBottom = true }, { refreshMergedMessages() }, {}, ::sendMessage)
    }

    // ---------------------------------------------------------------- forward

    fun showForwardChatPickerForList(messages: MutableList<Message>) {
        // The role check runs before the empty check.
        if (!groupAllows(getString(R.string.group_role_can_forward)) { it.canForward }) return
        if (messages.isEmpty()) {
            ChatToastUiUtils.showBulkNothingSelected(this)
            return
        }
        // Forward targets come from ServerChatsApi.getChatsList in every mode; forwardTo then
        // branches on this chat's mode.
        ServerChatsApi.getChatsList({ chats ->
            runOnUiThread {
                if (chats.isEmpty()) ChatToastUiUtils.showForwardNoChats(this) else showForwardDialog(chats, messages)
            }
        }, { error -> showSendError(error) })
    }

    private fun showForwardDialog(chats: List<ServerChatsApi.ChatListItem>, messages: List<Message>) {
        val dialogBinding = DialogForwardPickerBinding.inflate(LayoutInflater.from(this))
        val dialog = Dialog(this).apply { setContentView(dialogBinding.root) }
        // Chat ids in tap order; tapping a row toggles it.
        val chosen = LinkedHashSet<String>()
        dialogBinding.forwardDialogTitle.text = getString(R.string.forward_dialog_title)
        dialogBinding.forwardSendBtn.text = getString(R.string.lbl_send_message_btn)
        dialogBinding.forwardCancelBtn.text = getString(R.string.cancel)
        dialogBinding.forwardTargetsRv.layoutManager = LinearLayoutManager(this)
        dialogBinding.forwardTargetsRv.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = chats.size
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
                ItemForwardTargetBinding.inflate(LayoutInflater.from(parent.context), parent, false).root
            ) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val chat = chats[position]
                val row = ItemForwardTargetBinding.bind(holder.itemView)
                row.forwardNameTv.text = chat.peerName.ifBlank { chat.peerEmail }
                row.forwardStatusTv.text = chat.lastMessageText
                if (chat.peerProfileImage.isNotBlank()) Glide.with(row.forwardAvatarIv).load(chat.peerProfileImage).into(row.forwardAvatarIv)
                row.forwardCheckIv.visibility = if (chosen.contains(chat.chatId)) View.VISIBLE else View.INVISIBLE
                row.root.setOnClickListener {
                    // add returns false for an id already present, which is then removed.
                    if (!chosen.add(chat.chatId)) chosen.remove(chat.chatId)
                    notifyItemChanged(position)
                }
            }
        }
        dialogBinding.forwardCancelBtn.setOnClickListener { dialog.dismiss() }
        dialogBinding.forwardSendBtn.setOnClickListener {
            dialog.dismiss()
            // Every message is sent to every target without waiting, so 2 targets and 3 messages
            // make 6 sends.
            for (target in chosen) for (message in messages) forwardTo(target, message)
            // The sent toast shows only when something was chosen; the selection is cleared either
            // way.
            if (chosen.isNotEmpty()) ChatToastUiUtils.showForwardSent(this)
            messagesAdapter?.clearSelection()
        }
        dialog.show()
    }

    private fun forwardTo(targetChatId: String, message: Message) {
        // GIF first, then image, then voice.
        val mediaUrl = message.gifUrl ?: message.imageUrl ?: message.voiceUrl
        // Legacy mode writes a forward payload under the target chat, naming the original sender
        // where ChatForwardUtils finds one.
        if (!serverDirectChat && !serverGroupChat) {
            val name = ChatForwardUtils.resolveForwardFromName(message, ChatForwardUtils.displayNameOf(ChatRealtimeUtils.currentLegacyUser()))
            ChatDialogUtils.legacyMessagePushRef(targetChatId)
                .setValue(ChatForwardUtils.buildForwardMessagePayload(message, currentAccountOwnerId(), chatId, name))
            return
        }
        if (mediaUrl.isNullOrBlank()) {
            // Text is forwarded as its preview text, with no reply id.
            ServerChatsApi.sendTextMessage(targetChatId, ChatMessageUtils.forwardPreviewText(this, message), null, message.id,
                onSuccess = {}, onModerationFailure = { runOnUiThread { showModerationFailure(it) } }, onError = ::showSendError)
        } else {
            // Media is forwarded with an empty caption and no reply.
            val type = if (message.gifUrl != null) "gif" else if (message.voiceUrl != null) "voice" else "image"
            ServerChatsApi.sendMediaMessage(targetChatId, type, mediaUrl, if (type == "voice") "audio" else "image",
                "", message.voiceDuration, null, {}, { runOnUiThread { showModerationFailure(it) } }, ::showSendError)
        }
    }

    // ---------------------------------------------------------------- polls

    private fun showPollCreateDialog() {
        // The poll right is checked before the dialog opens.
        if (!groupAllows(getString(R.string.group_role_can_polls)) { it.canPolls }) return
        val dialogBinding = DialogPollCreateBinding.inflate(LayoutInflater.from(this))
        val dialog = Dialog(this).apply { setContentView(dialogBinding.root) }
        dialogBinding.pollDialogTitle.text = getString(R.string.poll_create_title)
        dialogBinding.pollCreateBtn.text = getString(R.string.create)
        dialogBinding.pollCancelBtn.text = getString(R.string.cancel)
        dialogBinding.pollCancelBtn.setOnClickListener { dialog.dismiss() }
        dialogBinding.pollCreateBtn.setOnClickListener {
            val question = dialogBinding.pollQuestionInput.text.toString().trim()
            // One option per non-blank line, trimmed: "Yes", "", " No " gives ["Yes", "No"].
            // Nothing here checks the option count or the question.
            val options = dialogBinding.pollOptionsInput.text.toString().lines().map { it.trim() }.filter { it.isNotEmpty() }
            dialog.dismiss()
            val onSent: () -> Unit = { runOnUiThread { forceScrollToBottom = true; loadServerState() } }
            when {
                serverGroupChat -> ServerChatsApi.sendGroupPollMessage(chatId, question, options, replyToMessageId, onSent, ::showSendError)
                serverDirectChat -> ServerChatsApi.sendDirectPollMessage(chatId, question, options, replyToMessageId, onSent, ::showSendError)
                else -> {
                    val ref = ChatDialogUtils.legacyMessagePushRef(chatId)
                    // A legacy poll is an ordinary message payload with pollQuestion and
                    // pollOptions added.
                    ref.setValue(ChatSendUtils.buildMessagePayload(currentAccountOwnerId(), question, ChatDateTimeUtils.nowMessageDate(),
                        null, null, 0L, null, null, null, null, null).apply {
                        put("pollQuestion", question)
                        put("pollOptions", options)
                    })
                }
            }
            // The reply target is cleared once the dialog closes, in every mode.
            clearReply()
        }
        dialog.show()
    }

    // ---------------------------------------------------------------- overflow menu

    private fun showOverflowMenu(anchor: View) {
        val menu = ChatPopupMenus.create(this, anchor)
        // With any message selected, only the bulk actions are offered.
        val selecting = (messagesAdapter?.selectedMessages()?.size ?: 0) > 0
        if (selecting) {
            menu.menu.add(0, MENU_BULK_COPY, 0, R.string.menu_bulk_copy)
            menu.menu.add(0, MENU_BULK_FORWARD, 1, R.string.menu_bulk_forward)
            menu.menu.add(0, MENU_BULK_DELETE, 2, R.string.menu_bulk_delete)
            menu.menu.add(0, MENU_BULK_CANCEL, 3, R.string.menu_bulk_cancel)
        } else {
            menu.menu.add(0, MENU_FAVORITES, 0, R.string.menu_favorites)
            menu.menu.add(0, MENU_MEDIA, 0, R.string.menu_media)
            menu.menu.add(0, MENU_SELECT, 1, R.string.menu_select)
            menu.menu.add(0, MENU_POLL, 2, R.string.menu_poll)
            if (pinnedItems.isNotEmpty()) menu.menu.add(0, MENU_UNPIN_ALL, 3, R.string.menu_unpin_all)
            menu.menu.add(0, MENU_CLEAR_CHAT, 4, R.string.menu_clear_chat)
            // Direct chats offer deletion. Groups offer delete to the owner and leave to everyone
            // else.
            if (!groupChat && !serverGroupChat) menu.menu.add(0, MENU_DELETE_CHAT, 5, R.string.menu_delete_chat)
            else menu.menu.add(0, MENU_DELETE_CHAT, 5, if (isGroupOwner()) R.string.groups_action_delete else R.string.groups_action_leave)
            // Profile and call appear only in backend direct chats.
            if (serverDirectChat) {
                menu.menu.add(0, MENU_PROFILE, 6, R.string.menu_profile)
                menu.menu.add(0, MENU_CALL, 7, R.string.menu_call)
            }
        }
        menu.setOnMenuItemClickListener(ChatMenuItemHandler(menu, 0, this, MENU_MEDIA, MENU_FAVORITES, MENU_CLEAR_CHAT, MENU_PROFILE,
            MENU_CALL, MENU_DELETE_CHAT, MENU_SELECT, MENU_POLL, MENU_UNPIN_ALL, MENU_BULK_COPY, MENU_BULK_FORWARD,
            MENU_BULK_DELETE, MENU_BULK_CANCEL, MENU_EMOJI, MENU_PASTE, MENU_GIF, MENU_PHOTO))
        menu.show()
    }

    private fun audio() = getSystemService(AUDIO_SERVICE) as android.media.AudioManager

    private fun startCall() {
        // Without a peer email, as in a group, no call starts.
        val email = otherUserEmail ?: return
        CallActivity.start(this, chatId, email, otherUserName.orEmpty(), otherUserProfileImage.orEmpty())
    }

    /** The call bar: a call of this chat that is on screen in CallActivity. */
    private fun showCallBar() {
        val b = binding ?: return
        // Only a call that belongs to this chat shows the bar.
        val call = CallActivity.ongoing?.takeIf { it.chatId == chatId }
        b.callBarLayout.visibility = if (call == null) View.GONE else View.VISIBLE
        if (call == null) return
        b.callBarTitleTv.text = otherUserName.orEmpty()
        val since = isoMillis(call.acceptedAt)
        // No acceptance time shows "calling". Otherwise the elapsed time is shown, 95 seconds as
        // "01:35", floored at zero.
        b.callBarTimeTv.text = if (since <= 0L) getString(R.string.call_status_calling) else {
            val seconds = (System.currentTimeMillis() - since).coerceAtLeast(0L) / 1000
            String.format(java.util.Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60)
        }
    }

    private fun clearChat() {
        ChatDialogUtils.showClearChatDialog(this, chatId, serverDirectChat, serverGroupChat) {
            // On confirm, the local list, this chat's queued items and the pinned bar are emptied.
            remoteMessages = emptyList()
            pendingExecutor.execute { ChatPendingActions.clearPendingForChat(applicationContext, chatId) }
            refreshMergedMessages()
            showPinned(emptyList())
        }
    }

    private fun deleteChat() {
        // Groups are routed to leave or delete instead.
        if (groupChat || serverGroupChat) return leaveOrDeleteGroup()
        ChatDialogUtils.showDeleteChatDialog(
            this,
            getString(R.string.delete_chat_title),
            getString(R.string.delete_chat_message_with_name, otherUserName.orEmpty()),
        ) {
            val onCleared: () -> Unit = {
                runOnUiThread {
                    // The deletion time is recorded for this account only after the server or
                    // Firebase step succeeds.
                    ChatStateStore.markDeletedAt(this, currentAccountOwnerId(), chatId, System.currentTimeMillis())
                    ChatToastUiUtils.showMessage(this, getString(R.string.chat_deleted))
                    finish()
                }
            }
            if (serverDirectChat) ServerChatsApi.clearDirectChat(chatId, onCleared, ::showSendError)
            else ChatDialogUtils.legacyChatRef(chatId).removeValue().addOnCompleteListener { if (it.isSuccessful) onCleared() else showSendError(it.exception?.message.orEmpty()) }
        }
    }

    private fun deleteSelected() {
        val adapter = messagesAdapter ?: return
        val selected = adapter.selectedMessages()
        if (selected.isEmpty()) {
            ChatToastUiUtils.showBulkNothingSelected(this)
            return
        }
        // Messages owned by others are hidden only on this device. This account's own messages are
        // deleted for everyone, on the server or in Firebase.
        val me = currentAccountOwnerId()
        val prefs = getSharedPreferences("vibe_chat_hidden_$chatId", MODE_PRIVATE)
        // Copied into a new set, because the set returned by SharedPreferences must not be
        // modified.
        val hidden = HashSet(prefs.getStringSet("hidden_ids", emptySet()).orEmpty())
        for (message in selected) {
            val id = message.id ?: continue
            val mine = message.ownerId.equals(me, ignoreCase = true)
            when {
                !mine -> hidden.add(id)
                serverGroupChat -> ServerChatsApi.deleteGroupMessageForEveryone(chatId, id)
                serverDirectChat -> ServerChatsApi.deleteMessageForEveryone(chatId, id)
                else -> ChatDialogUtils.legacyMessagesRef(chatId).child(id).removeValue()
            }
        }
        prefs.edit().putStringSet("hidden_ids", hidden).apply()
        val removed = selected.mapNotNull { it.id }.toSet()
        // Selected messages leave the list at once, without waiting for any server reply.
        remoteMessages = remoteMessages.filter { !removed.contains(it.id) }
        adapter.clearSelection()
        refreshMergedMessages()
        ChatToastUiUtils.showBulkDeleted(this)
    }

    companion object {
        /**
         * Interval between backend polls while the screen is resumed.
         */
        private const val SERVER_POLL_MS = 2_000L

        private const val MENU_MEDIA = 1
        private const val MENU_FAVORITES = 2
        private const val MENU_CLEAR_CHAT = 3
        private const val MENU_PROFILE = 4
        private const val MENU_CALL = 5
        private const val MENU_DELETE_CHAT = 6
        private const val MENU_SELECT = 7
        private const val MENU_POLL = 8
        private const val MENU_UNPIN_ALL = 9
        private const val MENU_BULK_COPY = 10
        private const val MENU_BULK_FORWARD = 11
        private const val MENU_BULK_DELETE = 12
        private const val MENU_BULK_CANCEL = 13
        private const val MENU_EMOJI = 14
        /**
         * Takes its value from ChatMenuConstants instead of the local numbering.
         */
        private const val MENU_PASTE = ChatMenuConstants.MENU_PASTE_TEXT
        private const val MENU_GIF = 15
        private const val MENU_PHOTO = 16
        /**
         * The first GIF request size and the value each new search resets to.
         */
        const val GIF_PAGE_SIZE = 20
        private const val RECORD_CANCEL_DISTANCE_DP = 80

        // ServerMessageItem (backend) onto the list's Message.
        @JvmStatic
        fun toMessage(item: ServerChatsApi.ServerMessageItem): Message {
            val type = item.messageType
            val media = item.attachmentUrl?.takeIf { it.isNotBlank() }
            // A media message whose text is one of the four fixed placeholder labels shows only
            // its media; poll texts are emptied too.
            val placeholder = type in setOf("photo", "image", "gif", "voice", "file") && media != null &&
                item.text in setOf("[Фото]", "[GIF]", "[Голосовое]", "[Файл]")
            return Message(
                id = item.id,
                ownerId = item.ownerEmail.trim().lowercase(),
                text = if (placeholder || type == "poll") "" else item.text,
                date = item.createdAt,
                read = isoMillis(item.peerLastReadAt) >= isoMillis(item.createdAt) && item.peerLastReadAt != null,
                imageUrl = if (type == "photo" || type == "image") media else null,
                voiceUrl = if (type == "voice") media else null,
                voiceDuration = item.voiceDurationMs,
                reaction = item.reaction
            ).apply {
                edited = item.edited
                editedAt = isoMillis(item.editedAt)
                replyToMessageId = item.replyToMessageId
                replyToOwnerId = item.replySenderEmail?.trim()?.lowercase()
                // The reply sender's name is the part of the email before "@".
                replyToOwnerName = item.replySenderEmail?.substringBefore("@")
                replyToText = item.replyTextContent
                replyToMediaUrl = item.replyAttachmentUrl
                // Forwarded when a source message id is present.
                forwarded = !item.forwardFromMessageId.isNullOrBlank()
                favorites = item.favorites
                gifUrl = if (type == "gif") media else null
                pollQuestion = item.pollQuestion
                pollOptions = item.pollOptions
                pollVotes = item.pollVotes
                pollClosed = item.pollClosed
                clientLocalId = item.clientLocalId
            }
        }

        /**
         * Null, blank or text that Instant.parse rejects gives 0.
         */
        private fun isoMillis(raw: String?): Long =
            if (raw.isNullOrBlank()) 0L else runCatching { Instant.parse(raw).toEpochMilli() }.getOrDefault(0L)

        @JvmStatic
        fun handlePopupMenuItem(
            menu: PopupMenu, index: Int, activity: ChatActivityCoreLegacy,
            menuMedia: Int, menuFavorites: Int, menuClearChat: Int, menuProfile: Int, menuCall: Int,
            menuDeleteChat: Int, menuSelect: Int, menuPoll: Int, menuUnpinAll: Int, menuBulkCopy: Int,
            menuBulkForward: Int, menuBulkDelete: Int, menuBulkCancel: Int, menuEmoji: Int, menuPaste: Int,
            menuGif: Int, menuPhoto: Int, itemId: Int
        ): Boolean {
            val adapter = activity.messagesAdapter
            // Any id not listed returns false, leaving the click unconsumed.
            when (itemId) {
                menuFavorites -> activity.startActivity(ChatIntents.to(activity, FavoritesActivity::class.java).putExtras(activity.intent))
                menuClearChat -> activity.clearChat()
                menuDeleteChat -> activity.deleteChat()
                menuSelect -> {
                    adapter?.startSelection()
                    ChatToastUiUtils.showBulkSelectMode(activity)
                }
                menuPoll -> activity.showPollCreateDialog()
                menuProfile -> ChatProfileNavUtils.openFriendProfile(
                    activity, activity.otherUserEmail, activity.otherUserEmail, activity.otherUserName,
                    activity.otherUserProfileImage, 0L
                )
                menuCall -> activity.startCall()
                menuUnpinAll -> activity.clearPins()
                menuBulkCopy -> {
                    // Copies non-blank texts joined by newlines; media-only messages add nothing.
                    val text = adapter?.selectedMessages().orEmpty().mapNotNull { it.text?.takeIf { t -> t.isNotBlank() } }.joinToString("\n")
                    com.example.vibechat.message.MessagesAdapterOps.copyToClipboard(activity, "messages", text)
                    adapter?.clearSelection()
                }
                menuBulkForward -> activity.showForwardChatPickerForList(adapter?.selectedMessages().orEmpty().toMutableList())
                menuBulkDelete -> activity.deleteSelected()
                menuBulkCancel -> adapter?.clearSelection()
                menuEmoji -> ChatEmojiPickerUtils.showQuickEmojiPicker(activity, activity.binding!!, ChatEmojiConstants.QUICK_EMOJIS)
                menuMedia -> activity.startActivity(ChatIntents.to(activity, ChatMediaActivity::class.java).putExtras(activity.intent)
                    .putExtra(ChatIntentConstants.EXTRA_CHAT_ID, activity.chatId))
                // Opens the multi-image picker; the picked images go to showSelectedImagesDialog.
                menuPhoto -> activity.imagesPickerLauncher.launch("image/*")
                menuGif -> activity.showGifPicker()
                menuPaste -> activity.showPasteMenu()
                else -> return false
            }
            return true
        }
    }
}
