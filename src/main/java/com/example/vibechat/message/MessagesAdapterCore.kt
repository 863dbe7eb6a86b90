/*
 * Drives a chat message list. The adapter keeps its own copy of the messages and picks one of two
 * row layouts by whether the current user owns each message. Each bind fills the date header,
 * text, marks, media, voice, poll and selection state of a row. Long-pressing a row opens an
 * action dialog. Most actions choose one of three back ends from groupMode and serverBackedMode:
 * group endpoints on ServerChatsApi, direct endpoints on ServerChatsApi, or legacy writes through
 * MessagesAdapterOps. After that, they change the local Message and refresh only its row on the
 * main thread. Selection, highlight and the single voice MediaPlayer are state shared by all rows.
 */
package com.example.vibechat.message

import com.example.vibechat.SettingsActivity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.example.vibechat.ChatDialogs
import com.example.vibechat.ChatEmojiConstants
import com.example.vibechat.ChatMessageUtils
import com.example.vibechat.ChatRealtimeUtils
import com.example.vibechat.ChatToastUiUtils
import com.example.vibechat.FullScreenImageActivity
import com.example.vibechat.R
import com.example.vibechat.chats.ServerChatsApi
import com.example.vibechat.databinding.DialogMessageActionsBinding
import com.example.vibechat.databinding.DialogPollCreateBinding
import com.example.vibechat.databinding.DialogReactionPickerBinding
import com.example.vibechat.databinding.MessageFromCurrUserRvItemBinding
import com.example.vibechat.databinding.MessageRvItemBinding

open class MessagesAdapterCore @JvmOverloads constructor(
    messages: List<Message>,
    private val chatId: String,
    private val context: Context,
    private val pendingActionListener: OnPendingActionListener? = null
) : RecyclerView.Adapter<MessageViewHolder>() {

    interface OnMessageReplyListener { fun onReply(message: Message) }
    interface OnMessageForwardListener { fun onForward(message: Message) }
    interface OnReplyPreviewClickListener { fun onReplyPreviewClick(replyToMessageId: String) }
    /**
     * Called with the number of selected messages and whether selection mode is still on. A call
     * with 0 and false means selection has ended.
     */
    interface OnSelectionChangedListener { fun onSelectionChanged(count: Int, selectionMode: Boolean) }
    interface OnFavoriteChangedListener { fun onFavoriteChanged(message: Message, favorite: Boolean) }
    /**
     * These callbacks are only passed on to MessagesAdapterBinders.bindPendingActions; this class
     * never calls them itself.
     */
    interface OnPendingActionListener {
        fun onRetryPending(message: Message)
        fun onDeletePending(message: Message)
        fun onReplacePending(message: Message)
    }

    /**
     * The constructor list is copied into an ArrayList owned by the adapter. Later changes reach
     * the rows only through updateMessages.
     */
    private val messages = ArrayList(messages)
    private var replyListener: OnMessageReplyListener? = null
    private var forwardListener: OnMessageForwardListener? = null
    private var replyPreviewClickListener: OnReplyPreviewClickListener? = null
    private var selectionChangedListener: OnSelectionChangedListener? = null
    private var favoriteChangedListener: OnFavoriteChangedListener? = null
    /**
     * Decides how currentUserId is resolved and which back end every action writes to. When false,
     * the legacy path is used.
     */
    private var serverBackedMode = false
    /**
     * Shows author names on other people's messages. For actions, it picks the group endpoints,
     * but only when serverBackedMode is also on.
     */
    private var groupMode = false
    private var selectionMode = false
    /**
     * Selection is tracked by MessagesAdapterUi.messageKey rather than by position, so it survives
     * inserts and removals. The set ignores a key that is already present.
     */
    private val selectedKeys = LinkedHashSet<String>()
    /**
     * Key of the one row flashed by highlightMessageById, or null when no row is flashed.
     */
    private var highlightedKey: String? = null
    /**
     * The single player for voice messages and the URL it was created for. releasePlayer sets both
     * back to null together.
     */
    private var player: MediaPlayer? = null
    private var playingUrl: String? = null

    fun setOnMessageReplyListener(listener: OnMessageReplyListener?) { replyListener = listener }
    fun setOnMessageForwardListener(listener: OnMessageForwardListener?) { forwardListener = listener }
    fun setOnReplyPreviewClickListener(listener: OnReplyPreviewClickListener?) { replyPreviewClickListener = listener }
    fun setOnSelectionChangedListener(listener: OnSelectionChangedListener?) { selectionChangedListener = listener }
    fun setOnFavoriteChangedListener(listener: OnFavoriteChangedListener?) { favoriteChangedListener = listener }

    fun setServerBackedMode(enabled: Boolean) { serverBackedMode = enabled }
    fun setGroupMode(enabled: Boolean) { groupMode = enabled }

    // What the member's group role allows (the chat screen sets them from the role's flags).
    var canPin = true
    var canReact = true

    /**
     * Returns a copy, so callers cannot change the list the adapter diffs against.
     */
    fun currentMessages(): List<Message> = ArrayList(messages)

    /**
     * The diff is computed against the old contents before they are replaced and is then
     * dispatched. This gives RecyclerView item-level inserts, moves and changes instead of a full
     * rebind. calculateDiff runs on the calling thread.
     */
    fun updateMessages(newMessages: List<Message>) {
        val diff = DiffUtil.calculateDiff(MessageDiffCallback(messages, newMessages))
        messages.clear()
        messages.addAll(newMessages)
        diff.dispatchUpdatesTo(this)
    }

    /**
     * Returns -1 when no message has that id.
     */
    fun findPositionByMessageId(messageId: String): Int = messages.indexOfFirst { it.id == messageId }

    fun highlightMessageById(messageId: String) {
        val position = findPositionByMessageId(messageId)
        if (position < 0) return
        highlightedKey = messageId
        notifyItemChanged(position)
        // The highlight fades after a moment
        android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
            // The delayed clear checks that the key is still this message, so a newer highlight
            // set within the 1500 ms is not cut short. The position is looked up again because the
            // list may have changed in the meantime.
            if (highlightedKey == messageId) {
                highlightedKey = null
                val current = findPositionByMessageId(messageId)
                if (current >= 0) notifyItemChanged(current)
            }
        }, 1500L)
    }

    /**
     * The result follows list order, not the order in which messages were selected.
     */
    fun selectedMessages(): List<Message> = messages.filter { selectedKeys.contains(MessagesAdapterUi.messageKey(it)) }

    /**
     * A full refresh is used because every visible row must hide its selection marker.
     */
    fun clearSelection() {
        selectionMode = false
        selectedKeys.clear()
        notifyDataSetChanged()
        selectionChangedListener?.onSelectionChanged(0, false)
    }

    /**
     * Shows the markers without selecting anything. The listener gets the current key count, which
     * is 0 unless keys remain from earlier.
     */
    fun startSelection() {
        selectionMode = true
        notifyDataSetChanged()
        selectionChangedListener?.onSelectionChanged(selectedKeys.size, true)
    }

    /**
     * Server mode uses only currentUserIdOrEmpty. Otherwise the legacy uid is tried first, and
     * currentUserIdOrEmpty is used when the legacy uid is null.
     */
    private fun currentUserId(): String =
        if (serverBackedMode) MessagesAdapterOps.currentUserIdOrEmpty()
        else ChatRealtimeUtils.currentLegacyUid() ?: MessagesAdapterOps.currentUserIdOrEmpty()

    override fun getItemCount(): Int = messages.size

    /**
     * The view type depends on the current user id, so rows keep their old layout until they are
     * rebound after a user or mode change.
     */
    override fun getItemViewType(position: Int): Int =
        if (MessagesAdapterOps.isMyMessage(messages[position], currentUserId())) VIEW_TYPE_MINE else VIEW_TYPE_OTHER

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Both layouts are wrapped in the same MessageViewHolder type. Views read with ?. below
        // may be missing from a layout.
        val root = if (viewType == VIEW_TYPE_MINE) MessageFromCurrUserRvItemBinding.inflate(inflater, parent, false).root
        else MessageRvItemBinding.inflate(inflater, parent, false).root
        return MessageViewHolder(root)
    }

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        val message = messages[position]
        val me = currentUserId()
        val isMine = MessagesAdapterOps.isMyMessage(message, me)
        val key = MessagesAdapterUi.messageKey(message)

        val previous = MessagesAdapterOps.messageAt(messages, position - 1)
        // A day header is shown when there is no previous message, or when
        // ChatMessageUtils.isSameMessageDay says the previous message falls on a different day.
        if (previous == null || !ChatMessageUtils.isSameMessageDay(previous.date, message.date)) {
            holder.dayHeaderTv.visibility = View.VISIBLE
            holder.dayHeaderTv.text = ChatMessageUtils.formatDateSeparator(message.date)
        } else {
            holder.dayHeaderTv.visibility = View.GONE
        }

        // The author is shown only in group mode and only on other people's messages.
        holder.authorTv?.visibility = if (groupMode && !isMine) View.VISIBLE else View.GONE
        // The text is the part of ownerId before the first '@', the whole id when it has no '@',
        // or empty when ownerId is null.
        holder.authorTv?.text = message.ownerId.orEmpty().substringBefore("@")

        val text = MessagesAdapterOps.textOrEmpty(message)
        // Poll rows hide the text view even when there is text, because bindPoll shows the
        // question instead.
        val isPoll = !message.pollQuestion.isNullOrBlank()
        holder.messageTv.visibility = if (text.isBlank() || isPoll) View.GONE else View.VISIBLE
        holder.messageTv.text = text
        // Text accepted by isStandaloneEmojiText is drawn at 40sp; all other text is drawn at
        // 16sp.
        holder.messageTv.setTextSize(
            TypedValue.COMPLEX_UNIT_SP,
            if (MessagesAdapterOps.isStandaloneEmojiText(text)) EMOJI_TEXT_SP else TEXT_SP
        )

        val dateText = ChatMessageUtils.formatMessageDate(message.date)
        val editedMark = if (message.edited) " · " + context.getString(R.string.message_edited_mark) else ""
        // Marks appear only on the user's own messages that are not localOnly: one check, or two
        // once read. For example, an edited message that has been read shows "12:30 · <edited
        // mark> ✓✓".
        val readMark = if (isMine && !message.localOnly) (if (message.read) " ✓✓" else " ✓") else ""
        holder.dateTv.text = dateText + editedMark + readMark
        // The voice row shows only the bare time, with no edited or read marks.
        holder.voiceSentTimeTv.text = dateText

        holder.reactionTv.visibility = if (MessagesAdapterOps.hasReaction(message)) View.VISIBLE else View.GONE
        holder.reactionTv.text = message.reaction.orEmpty()
        // Thread info is hidden on every bind.
        holder.threadInfoTv.visibility = View.GONE

        MessagesAdapterBinders.bindReplyPreview(context, holder, message, me, replyPreviewClickListener)
        MessagesAdapterBinders.bindForwardedInfo(context, holder, message)
        MessagesAdapterBinders.bindPendingActions(holder, context, message, pendingActionListener)
        bindMedia(holder, message)
        bindVoice(holder, message)
        bindPoll(holder, message, isMine)

        // Each progress bar shows only while the message is pending and has the matching
        // attachment: an image or GIF URL for uploadPb, a voice URL for voiceUploadPb.
        val pending = MessagesAdapterOps.isPendingLocalMessage(message)
        holder.uploadPb.visibility = if (pending && MessagesAdapterOps.resolveImageOrGifUrl(message) != null) View.VISIBLE else View.GONE
        holder.voiceUploadPb.visibility = if (pending && MessagesAdapterOps.hasVoiceUrl(message)) View.VISIBLE else View.GONE

        val selected = selectedKeys.contains(key)
        holder.selectionIv.visibility = if (selectionMode) View.VISIBLE else View.GONE
        holder.selectionIv.isSelected = selected
        // Selected and highlighted rows share the color from settings. Every other row is set to
        // transparent, which also resets recycled rows.
        holder.itemView.setBackgroundColor(if (selected || highlightedKey == key) selectionColor() else Color.TRANSPARENT)

        // A plain tap does nothing outside selection mode. The listener is still set on every bind
        // so the row's old listener is replaced.
        holder.itemView.setOnClickListener {
            if (selectionMode) toggleSelection(key)
        }
        holder.itemView.setOnLongClickListener {
            if (selectionMode) toggleSelection(key) else showMessageActions(message, isMine)
            true
        }
        // Long presses on the bubble and the text view are sent on to the row, so they run the
        // same toggle or action dialog.
        holder.bubbleLayout.setOnLongClickListener { holder.itemView.performLongClick() }
        holder.messageTv.setOnLongClickListener { holder.itemView.performLongClick() }
    }

    private fun bindMedia(holder: MessageViewHolder, message: Message) {
        val url = MessagesAdapterOps.resolveImageOrGifUrl(message)
        if (url == null) {
            holder.imageContainer.visibility = View.GONE
            // Clearing the drawable stops a recycled row from keeping an image from its earlier
            // message.
            holder.messageIv.setImageDrawable(null)
            return
        }
        holder.imageContainer.visibility = View.VISIBLE
        holder.messageIv.visibility = View.VISIBLE
        // Auto-download defaults to on. When it is off, only localOnly messages load their image;
        // the others show the gallery placeholder.
        val autoDownload = context.getSharedPreferences(SettingsActivity.PREFS, Context.MODE_PRIVATE)
            .getBoolean(SettingsActivity.KEY_AUTO_DOWNLOAD_MEDIA, true)
        if (autoDownload || message.localOnly) {
            Glide.with(context).load(url).into(holder.messageIv)
        } else {
            holder.messageIv.setImageResource(android.R.drawable.ic_menu_gallery)
        }
        holder.messageIv.setOnClickListener {
            if (selectionMode) return@setOnClickListener toggleSelection(MessagesAdapterUi.messageKey(message))
            // The full-screen viewer gets every image or GIF URL in the current list, in list
            // order. startIndex is the first match of this URL, or 0 when none is found, so
            // duplicate URLs open at the first copy.
            val urls = messages.mapNotNull { MessagesAdapterOps.resolveImageOrGifUrl(it) }
            val intent = Intent(context, FullScreenImageActivity::class.java)
                .putExtra("imageUrl", url)
                .putStringArrayListExtra("imageUrls", ArrayList(urls))
                .putExtra("startIndex", urls.indexOf(url).coerceAtLeast(0))
            // Starting an activity from a context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK.
            if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
        holder.messageIv.setOnLongClickListener { holder.itemView.performLongClick() }
    }

    private fun bindVoice(holder: MessageViewHolder, message: Message) {
        val voiceUrl = message.voiceUrl
        if (voiceUrl.isNullOrEmpty()) {
            holder.voiceLayout.visibility = View.GONE
            holder.boundVoiceUrl = null
            return
        }
        holder.voiceLayout.visibility = View.VISIBLE
        // boundVoiceUrl is written on every bind, either set or cleared, so it always matches the
        // message now in the holder.
        holder.boundVoiceUrl = voiceUrl
        holder.voiceDurationTv.text = MessagesAdapterOps.resolveVoiceLabel(context, message)
        // The waveform is seeded from the URL, and its progress is reset to 0 on every bind.
        holder.voiceWaveformView?.setSeed(voiceUrl)
        holder.voiceWaveformView?.progress = 0f
        // The pause icon appears only when this row's URL is the player's URL and the player
        // reports isPlaying. A paused player, or one still preparing, shows play.
        val playing = MessagesAdapterOps.sameUrl(playingUrl, voiceUrl) && player?.isPlaying == true
        holder.playBtn.setImageResource(if (playing) android.R.drawable.ic_media_pause else R.drawable.baseline_play_arrow_24)
        holder.playBtn.setOnClickListener { toggleVoice(voiceUrl) }
    }

    // Play/pause of a voice message: one MediaPlayer on the attachment URL at a time.
    private fun toggleVoice(url: String) {
        val current = player
        // When the same URL already has a player, a tap only pauses or resumes it, without
        // preparing again. Any other URL frees the old player first.
        if (current != null && MessagesAdapterOps.sameUrl(playingUrl, url)) {
            if (current.isPlaying) current.pause() else current.start()
            notifyVoiceRow(url)
            return
        }
        releasePlayer()
        // player and playingUrl are set before preparing, so a second tap while prepareAsync runs
        // finds this same player.
        val mediaPlayer = MediaPlayer()
        player = mediaPlayer
        playingUrl = url
        try {
            mediaPlayer.setDataSource(context, android.net.Uri.parse(url))
            // Playback starts only once asynchronous preparation finishes. The row is then
            // refreshed so its icon switches to pause.
            mediaPlayer.setOnPreparedListener {
                it.start()
                notifyVoiceRow(url)
            }
            // On completion the player is freed, so the next tap prepares the file again from the
            // start.
            mediaPlayer.setOnCompletionListener {
                releasePlayer()
                notifyVoiceRow(url)
            }
            mediaPlayer.prepareAsync()
        } catch (e: Exception) {
            releasePlayer()
        }
    }

    private fun notifyVoiceRow(url: String) {
        // A result of -1 means the URL is no longer in the list, and nothing is refreshed.
        val position = MessagesAdapterOps.findPositionByVoiceUrl(messages, url)
        if (position >= 0) notifyItemChanged(position)
    }

    fun releasePlayer() {
        // Can be called when there is no player. playingUrl is also cleared, so no row shows pause
        // at its next bind.
        player?.release()
        player = null
        playingUrl = null
    }

    private fun bindPoll(holder: MessageViewHolder, message: Message, isMine: Boolean) {
        // If this layout has no poll container, the method returns before touching any view.
        val container = holder.pollContainer ?: return
        val question = message.pollQuestion
        if (question.isNullOrBlank()) {
            container.visibility = View.GONE
            holder.pollQuestionTv?.visibility = View.GONE
            holder.pollMetaTv?.visibility = View.GONE
            holder.pollOptionsContainer?.visibility = View.GONE
            return
        }
        container.visibility = View.VISIBLE
        holder.pollQuestionTv?.visibility = View.VISIBLE
        holder.pollMetaTv?.visibility = View.VISIBLE
        holder.pollOptionsContainer?.visibility = View.VISIBLE
        holder.pollQuestionTv?.text = question
        val votes = message.pollVotes.orEmpty()
        val me = currentUserId()
        // votes maps an option index, written as a string, to voter id → flag, and only true flags
        // count. For example, {"0": {a: true, b: false}, "1": {c: true}} gives a total of 2.
        val total = votes.values.sumOf { voters -> voters.count { it.value } }
        holder.pollMetaTv?.text = context.getString(R.string.poll_votes_format, total) +
            if (message.pollClosed) " · " + context.getString(R.string.poll_closed) else ""
        val optionsContainer = holder.pollOptionsContainer ?: return
        // Option rows are rebuilt on every bind, so the rows of the holder's earlier message are
        // removed first.
        optionsContainer.removeAllViews()
        message.pollOptions.orEmpty().forEachIndexed { index, option ->
            val voters = votes[index.toString()].orEmpty().filterValues { it }
            // The current user's vote is matched against voter ids without regard to case.
            val mine = voters.keys.any { it.equals(me, ignoreCase = true) }
            optionsContainer.addView(TextView(context).apply {
                // For example, option "Yes" with two true voters, one of them the current user,
                // shows "● Yes — 2".
                text = (if (mine) "● " else "○ ") + option + " — " + voters.size
                setPadding(0, 8, 0, 8)
                // Rows of a closed poll stay visible, but tapping them does nothing.
                setOnClickListener { if (!message.pollClosed) votePoll(message, index) }
            })
        }
    }

    private fun votePoll(message: Message, index: Int) {
        val messageId = message.id ?: return
        // Server callbacks post their effects to the main thread and replace pollVotes with the
        // map the server returns.
        val onVotes: (Map<String, Map<String, Boolean>>) -> Unit = { votes ->
            runOnMain {
                message.pollVotes = votes
                notifyMessageChanged(messageId)
            }
        }
        when {
            groupMode && serverBackedMode -> ServerChatsApi.voteGroupPoll(chatId, messageId, index, onVotes, ::showError)
            serverBackedMode -> ServerChatsApi.voteDirectPoll(chatId, messageId, index, onVotes, ::showError)
            else -> {
                val uid = currentUserId()
                val ref = MessagesAdapterOps.legacyMessageRef(chatId, messageId).child("pollVotes")
                // The user is removed from every option index before the chosen one is set, so a
                // new vote replaces any earlier one. The legacy path does not change the local
                // message.
                message.pollOptions.orEmpty().indices.forEach { ref.child(it.toString()).child(uid).removeValue() }
                ref.child(index.toString()).child(uid).setValue(true)
            }
        }
    }

    private fun toggleSelection(key: String) {
        MessagesAdapterOps.toggleSelectedKey(selectedKeys, key)
        // Removing the last selected key ends selection mode, and the listener then gets 0 and
        // false.
        if (selectedKeys.isEmpty()) selectionMode = false
        notifyDataSetChanged()
        selectionChangedListener?.onSelectionChanged(selectedKeys.size, selectionMode)
    }

    private fun showMessageActions(message: Message, isMine: Boolean) {
        val binding = DialogMessageActionsBinding.inflate(LayoutInflater.from(context))
        val dialog = Dialog(context).apply { setContentView(binding.root) }
        binding.messageActionsTitle.text = ChatMessageUtils.buildReplySnippet(context, message)
        // Each action adds a TextView to the dialog in the order it is called, so the calls below
        // set the menu order. A tap closes the dialog before the action runs.
        fun action(labelRes: Int, run: () -> Unit) {
            binding.messageActionsContainer.addView(TextView(context).apply {
                setText(labelRes)
                setPadding(24, 20, 24, 20)
                setOnClickListener {
                    dialog.dismiss()
                    run()
                }
            })
        }
        // Reply, forward, react, favorite, pin and delete are offered only for messages that are
        // not localOnly and have a non-blank id.
        val serverOrLegacyId = !message.localOnly && MessagesAdapterOps.hasNonBlank(message.id)
        if (serverOrLegacyId) action(R.string.action_reply) { replyListener?.onReply(message) }
        if (MessagesAdapterOps.hasNonBlankText(message)) action(R.string.action_copy) {
            MessagesAdapterOps.copyToClipboard(context, "message", message.text)
            Toast.makeText(context, R.string.text_copied, Toast.LENGTH_SHORT).show()
        }
        if (MessagesAdapterOps.canCopyLink(message)) action(R.string.action_copy_link) {
            MessagesAdapterOps.copyToClipboard(context, "link", MessagesAdapterOps.resolveCopyLink(message))
            Toast.makeText(context, R.string.link_copied, Toast.LENGTH_SHORT).show()
        }
        if (serverOrLegacyId) action(R.string.action_forward) { forwardListener?.onForward(message) }
        // Edit is never offered for polls. Otherwise canShowEditOption decides, using the 48-hour
        // window.
        if (MessagesAdapterOps.canShowEditOption(message, isMine, EDIT_WINDOW_MS) && message.pollQuestion.isNullOrBlank()) {
            action(R.string.action_edit) { showEditDialog(message) }
        }
        if (serverOrLegacyId) {
            if (canReact) action(R.string.action_react) { showReactionPicker(message) }
            val favorite = MessagesAdapterOps.isFavoriteForUser(message, currentUserId())
            // The label, and the value passed to setFavorite, both depend on the current user's
            // favorite state, so the same entry either adds or removes.
            action(if (favorite) R.string.action_favorite_remove else R.string.action_favorite_add) { setFavorite(message, !favorite) }
            if (canPin) action(R.string.action_pin) { pinMessage(message) }
        }
        if (!message.pollQuestion.isNullOrBlank() && isMine && !message.pollClosed) {
            action(R.string.action_poll_edit) { showPollEditDialog(message) }
            action(R.string.action_poll_close) { closePoll(message) }
        }
        action(R.string.action_select) {
            // Selection mode is turned on before the toggle, so this message becomes the first
            // selected key.
            selectionMode = true
            toggleSelection(MessagesAdapterUi.messageKey(message))
        }
        if (serverOrLegacyId) action(R.string.delete) { showDeleteDialog(message, isMine) }
        binding.messageActionsCancel.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    private fun showEditDialog(message: Message) {
        val messageId = message.id ?: return
        val input = EditText(context).apply { setText(message.text) }
        ChatDialogs.builder(context)
            .setTitle(R.string.edit_message_title)
            .setView(input)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.save) { _, _ ->
                val newText = input.text.toString().trim()
                // The text is trimmed first. An empty result shows an error and sends nothing.
                if (newText.isEmpty()) {
                    ChatToastUiUtils.showEmptyMessageError(context)
                    return@setPositiveButton
                }
                // The local copy gets the new text, the edited flag, and the device's current time
                // as editedAt.
                val onDone: () -> Unit = {
                    runOnMain {
                        message.text = newText
                        message.edited = true
                        message.editedAt = System.currentTimeMillis()
                        notifyMessageChanged(messageId)
                    }
                }
                when {
                    groupMode && serverBackedMode -> ServerChatsApi.updateGroupMessage(chatId, messageId, newText, onDone, ::showError)
                    serverBackedMode -> ServerChatsApi.updateMessage(chatId, messageId, newText, onDone, ::showError)
                    else -> {
                        // The legacy write is not awaited: the row is updated as soon as the
                        // request has been issued.
                        MessagesAdapterOps.legacyMessageEditRef(chatId, messageId).updateChildren(
                            mapOf("text" to newText, "edited" to true, "editedAt" to System.currentTimeMillis())
                        )
                        onDone()
                    }
                }
            }
            .show()
    }

    private fun showDeleteDialog(message: Message, isMine: Boolean) {
        val messageId = message.id ?: return
        val options = MessagesAdapterOps.buildDeleteOptions(context, isMine)
        ChatDialogs.builder(context)
            .setItems(MessagesAdapterOps.toItems(options.toList())) { _, which ->
                if (which == 0) {
                    // Index 0 only hides the message on this device. Any other index deletes it
                    // for everyone on the chosen back end.
                    hideForMe(messageId)
                    return@setItems
                }
                // On success the row is removed locally, whichever back end handled the delete.
                val onDone: () -> Unit = { runOnMain { removeLocally(messageId) } }
                when {
                    groupMode && serverBackedMode -> ServerChatsApi.deleteGroupMessageForEveryone(chatId, messageId, onDone, ::showError)
                    serverBackedMode -> ServerChatsApi.deleteMessageForEveryone(chatId, messageId, onDone, ::showError)
                    else -> {
                        MessagesAdapterOps.deleteForEveryone(chatId, messageId)
                        onDone()
                    }
                }
            }
            .show()
    }

    // "Delete for me": the id joins this chat's hidden list (ChatDialogUtils clears it with the chat).
    private fun hideForMe(messageId: String) {
        // Hidden ids are kept per chat in a preferences file whose name contains chatId.
        val prefs = context.getSharedPreferences("vibe_chat_hidden_$chatId", Context.MODE_PRIVATE)
        // A new HashSet is built because the set returned by getStringSet must not be changed in
        // place.
        val hidden = HashSet(prefs.getStringSet("hidden_ids", emptySet()).orEmpty())
        hidden.add(messageId)
        prefs.edit().putStringSet("hidden_ids", hidden).apply()
        removeLocally(messageId)
    }

    private fun removeLocally(messageId: String) {
        val position = findPositionByMessageId(messageId)
        if (position < 0) return
        messages.removeAt(position)
        notifyItemRemoved(position)
        // The row that moves into the removed position is rebound, because its previous neighbour
        // changed and its day header may need to appear.
        if (position < messages.size) notifyItemChanged(position)
    }

    private fun showReactionPicker(message: Message) {
        val messageId = message.id ?: return
        val binding = DialogReactionPickerBinding.inflate(LayoutInflater.from(context))
        val dialog = Dialog(context).apply { setContentView(binding.root) }
        binding.reactionTitle.setText(R.string.action_react)
        ChatEmojiConstants.QUICK_EMOJIS.forEach { emoji ->
            binding.reactionRow.addView(TextView(context).apply {
                text = emoji
                textSize = 24f
                setPadding(12, 8, 12, 8)
                setOnClickListener {
                    dialog.dismiss()
                    // Tapping the emoji the message already has clears the reaction, and tapping
                    // any other emoji replaces it. For example, a current reaction equal to the
                    // tapped emoji gives a clear, and the reaction becomes null.
                    val clear = emoji == message.reaction
                    val onDone: () -> Unit = {
                        runOnMain {
                            message.reaction = if (clear) null else emoji
                            notifyMessageChanged(messageId)
                        }
                    }
                    when {
                        // The branches pair each back end (group server, direct server, legacy)
                        // with clear or set. Legacy calls onDone right after writing, without
                        // waiting.
                        groupMode && serverBackedMode && clear -> ServerChatsApi.clearGroupMessageReaction(chatId, messageId, onDone, ::showError)
                        groupMode && serverBackedMode -> ServerChatsApi.setGroupMessageReaction(chatId, messageId, emoji, onDone, ::showError)
                        serverBackedMode && clear -> ServerChatsApi.clearMessageReaction(chatId, messageId, onDone, ::showError)
                        serverBackedMode -> ServerChatsApi.setMessageReaction(chatId, messageId, emoji, onDone, ::showError)
                        clear -> { MessagesAdapterOps.clearReaction(chatId, messageId); onDone() }
                        else -> { MessagesAdapterOps.setReaction(chatId, messageId, emoji); onDone() }
                    }
                }
            })
        }
        binding.reactionCancel.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    private fun setFavorite(message: Message, value: Boolean) {
        val messageId = message.id ?: return
        val uid = currentUserId()
        val onDone: () -> Unit = {
            runOnMain {
                // A new map is built and assigned, adding or removing only the current user's
                // entry. The listener is told after the row is refreshed.
                val favorites = HashMap(message.favorites.orEmpty())
                if (value) favorites[uid] = true else favorites.remove(uid)
                message.favorites = favorites
                notifyMessageChanged(messageId)
                favoriteChangedListener?.onFavoriteChanged(message, value)
            }
        }
        when {
            groupMode && serverBackedMode -> ServerChatsApi.setGroupMessageFavorite(chatId, messageId, value, onDone, ::showError)
            serverBackedMode -> ServerChatsApi.setMessageFavorite(chatId, messageId, value, onDone, ::showError)
            else -> { MessagesAdapterOps.setFavorite(chatId, messageId, uid, value); onDone() }
        }
    }

    private fun pinMessage(message: Message) {
        val messageId = message.id ?: return
        when {
            // Server pins pass an empty success callback, so nothing local changes. The legacy
            // path writes a snippet and the current time under the chat's pinned entry for this
            // message id.
            groupMode && serverBackedMode -> ServerChatsApi.pinGroupMessage(chatId, messageId, {}, ::showError)
            serverBackedMode -> ServerChatsApi.pinDirectMessage(chatId, messageId, {}, ::showError)
            else -> MessagesAdapterOps.legacyChatRef(chatId).child("pinned").child(messageId).setValue(
                mapOf("text" to ChatMessageUtils.buildReplySnippet(context, message), "at" to System.currentTimeMillis())
            )
        }
    }

    private fun closePoll(message: Message) {
        val messageId = message.id ?: return
        // On the server paths the state written back is the closed value the server returns. The
        // legacy path sets true and applies it at once.
        val onDone: (Boolean) -> Unit = { closed ->
            runOnMain {
                message.pollClosed = closed
                notifyMessageChanged(messageId)
            }
        }
        when {
            groupMode && serverBackedMode -> ServerChatsApi.closeGroupPoll(chatId, messageId, onDone, ::showError)
            serverBackedMode -> ServerChatsApi.closeDirectPoll(chatId, messageId, onDone, ::showError)
            else -> {
                MessagesAdapterOps.legacyMessageRef(chatId, messageId).child("pollClosed").setValue(true)
                onDone(true)
            }
        }
    }

    private fun showPollEditDialog(message: Message) {
        val messageId = message.id ?: return
        val binding = DialogPollCreateBinding.inflate(LayoutInflater.from(context))
        val dialog = Dialog(context).apply { setContentView(binding.root) }
        binding.pollDialogTitle.setText(R.string.action_poll_edit)
        binding.pollCreateBtn.setText(R.string.save)
        binding.pollCancelBtn.setText(R.string.cancel)
        binding.pollQuestionInput.setText(message.pollQuestion)
        binding.pollOptionsInput.setText(message.pollOptions.orEmpty().joinToString("\n"))
        binding.pollCancelBtn.setOnClickListener { dialog.dismiss() }
        binding.pollCreateBtn.setOnClickListener {
            val question = binding.pollQuestionInput.text.toString().trim()
            // Options are entered one per line; each line is trimmed and empty lines are dropped.
            // For example, "Yes\n\n No " gives [Yes, No].
            val options = binding.pollOptionsInput.text.toString().lines().map { it.trim() }.filter { it.isNotEmpty() }
            dialog.dismiss()
            // The fifth value from the server is ignored.
            val onDone: (String, List<String>, Map<String, Map<String, Boolean>>, Boolean, Boolean) -> Unit =
                { q, opts, votes, closed, _ ->
                    runOnMain {
                        message.pollQuestion = q
                        message.pollOptions = opts
                        message.pollVotes = votes
                        message.pollClosed = closed
                        notifyMessageChanged(messageId)
                    }
                }
            when {
                groupMode && serverBackedMode -> ServerChatsApi.editGroupPoll(chatId, messageId, question, options, onDone, ::showError)
                serverBackedMode -> ServerChatsApi.editDirectPoll(chatId, messageId, question, options, onDone, ::showError)
                else -> MessagesAdapterOps.legacyMessageRef(chatId, messageId)
                    .updateChildren(mapOf("pollQuestion" to question, "pollOptions" to options))
            }
        }
        dialog.show()
    }

    private fun notifyMessageChanged(messageId: String) {
        // Messages that have already left the list, for example ones removed while a request was
        // running, are skipped.
        val position = findPositionByMessageId(messageId)
        if (position >= 0) notifyItemChanged(position)
    }

    private fun showError(error: String) {
        // A blank error text falls back to the generic update-failed message.
        runOnMain { ChatToastUiUtils.showMessage(context, error.ifBlank { context.getString(R.string.message_update_failed) }) }
    }

    private fun runOnMain(action: () -> Unit) {
        // post always queues the action, even when called on the main thread, so it runs after the
        // current call returns.
        android.os.Handler(android.os.Looper.getMainLooper()).post(action)
    }

    private fun selectionColor(): Int {
        // Read only when a row is selected or highlighted, so a change in settings shows at the
        // next bind.
        val prefs = context.getSharedPreferences(SettingsActivity.PREFS, Context.MODE_PRIVATE)
        return when (prefs.getString(SettingsActivity.KEY_SELECTION_HIGHLIGHT, SettingsActivity.SELECTION_HIGHLIGHT_BLUE)) {
            // A missing or unparseable custom color falls back to the default color used by the
            // else branch.
            SettingsActivity.SELECTION_HIGHLIGHT_CUSTOM -> runCatching { Color.parseColor(prefs.getString(SettingsActivity.KEY_SELECTION_HIGHLIGHT_COLOR, "#9FE8FF")) }
                .getOrDefault(Color.parseColor("#9FE8FF"))
            SettingsActivity.SELECTION_HIGHLIGHT_YELLOW -> Color.parseColor("#FFF59D")
            SettingsActivity.SELECTION_HIGHLIGHT_GREEN -> Color.parseColor("#8EF5A8")
            else -> Color.parseColor("#9FE8FF")
        }
    }

    companion object {
        /**
         * These values only need to differ from each other.
         */
        private const val VIEW_TYPE_MINE = 1
        private const val VIEW_TYPE_OTHER = 2
        private const val TEXT_SP = 16f
        private const val EMOJI_TEXT_SP = 40f
        /**
         * 48 × 60 × 60 × 1000 = 172,800,000 ms.
         */
        const val EDIT_WINDOW_MS = 48L * 60 * 60 * 1000

    }
}
