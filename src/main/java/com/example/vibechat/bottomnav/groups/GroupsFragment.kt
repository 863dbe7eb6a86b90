/*
 * The groups tab: it loads the user's groups from the server into allGroups, then renders a
 * filtered and sorted list with a new adapter on every render. The filter picks the archived or
 * active side plus the search text. The sort order and the auto-archive day count live in
 * SharedPreferences, so they survive restarts. Pin, archive, leave, delete and join all go to the
 * server and then reload the whole list instead of patching allGroups, and each load runs
 * auto-archive, which may fire further archive calls and reloads. Every server callback rechecks
 * _binding and isAdded, because it may arrive after the view or fragment is gone.
 */
package com.example.vibechat.bottomnav.groups

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.cloudinary.android.MediaManager
import com.example.vibechat.ChatActivity
import com.example.vibechat.ChatInsetsUiUtils
import com.example.vibechat.ChatIntentConstants
import com.example.vibechat.R
import com.example.vibechat.ServerSessionStore
import com.example.vibechat.VibeDialogStyler
import com.example.vibechat.chats.ServerChatsApi
import com.example.vibechat.databinding.DialogGroupArchiveActionsBinding
import com.example.vibechat.databinding.DialogGroupAutoArchiveBinding
import com.example.vibechat.databinding.DialogGroupCreateBinding
import com.example.vibechat.databinding.DialogGroupJoinBinding
import com.example.vibechat.databinding.DialogGroupSortBinding
import com.example.vibechat.databinding.DialogGroupsMenuBinding
import com.example.vibechat.databinding.FragmentGroupsBinding
import com.example.vibechat.groups.Group
import com.example.vibechat.groups.GroupsAdapter
import java.time.Instant
import java.util.Locale

class GroupsFragment : Fragment() {
    companion object {
        private const val PREFS = "groups_prefs"
        private const val KEY_SORT = "groups_sort"
        private const val KEY_AUTO_ARCHIVE_DAYS = "groups_auto_archive_days"
        /**
         * A key prefix: the full key is this plus the group id, and it stores the group's
         * lastActivity at the moment the user unarchived it.
         */
        private const val KEY_UNARCHIVED_AT_ACTIVITY = "groups_unarchived_at_activity_"
        /**
         * The preset used for unsigned Cloudinary uploads of group avatars.
         */
        private const val CLOUDINARY_UPLOAD_PRESET = "vibechat_groups_unsigned"
        /**
         * These strings are what gets stored under KEY_SORT; any other stored value is treated as
         * SORT_ACTIVITY.
         */
        const val SORT_ACTIVITY = "activity"
        const val SORT_ALPHA = "alpha"
        const val SORT_TIME = "time"
        /**
         * 86,400,000 ms; used as a Long so days * DAY_MS cannot overflow Int.
         */
        private const val DAY_MS = 24L * 60 * 60 * 1000

        /** Pinned groups first, then the chosen order. */
        fun sortGroups(groups: List<Group>, sort: String): List<Group> {
            // Alpha sorts ascending by lowercased name; time puts the newest created first;
            // anything else puts the most recent activity first.
            val order = when (sort) {
                SORT_ALPHA -> compareBy<Group> { it.name.lowercase(Locale.getDefault()) }
                SORT_TIME -> compareByDescending<Group> { it.createdAt }
                else -> compareByDescending<Group> { it.lastActivity }
            }
            // Descending on a Boolean puts true first, so pinned groups lead. sortedWith is
            // stable, so full ties keep their incoming order.
            return groups.sortedWith(compareByDescending<Group> { it.isPinned }.then(order))
        }

        /** Groups that auto-archive moves to the archive: unpinned, nothing unread, quiet for [days] days. */
        fun groupsToAutoArchive(groups: List<Group>, days: Int, now: Long): List<Group> {
            // Zero or a negative day count means auto-archive is off.
            if (days <= 0) return emptyList()
            return groups.filter {
                // With days = 7, a group qualifies once 604,800,000 ms have passed since
                // lastActivity. A group whose time could not be parsed has lastActivity 0, so it
                // qualifies for any positive day count.
                !it.isArchived && !it.isPinned && it.unreadCount == 0 && now - it.lastActivity >= days * DAY_MS
            }
        }
    }

    /**
     * Non-null only between onCreateView and onDestroyView; every callback relies on this to tell
     * whether the view still exists.
     */
    internal var _binding: FragmentGroupsBinding? = null
    /**
     * The full result of the last load, both archived and active; rendering filters it and never
     * changes it.
     */
    private val allGroups = mutableListOf<Group>()
    private var showArchived = false
    private var searchQuery = ""
    /**
     * Both fields belong to the currently open create dialog: the URI is reset when the dialog
     * opens and the binding is cleared when it closes.
     */
    private var pickedAvatarUri: Uri? = null
    private var createDialogBinding: DialogGroupCreateBinding? = null

    /**
     * Registered as a property initializer, so registration happens before the fragment starts, as
     * the result API requires.
     */
    private val pickAvatarLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri == null) return@registerForActivityResult
        pickedAvatarUri = uri
        // The preview updates only while the create dialog is still open; the chosen URI is kept
        // either way.
        createDialogBinding?.let { Glide.with(this).load(uri).into(it.createGroupAvatar) }
    }

    /**
     * Needs an attached context, which is why callbacks check isAdded before reaching code that
     * calls this.
     */
    private fun prefs() = requireContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentGroupsBinding.inflate(inflater, container, false)
        val binding = _binding!!
        ChatInsetsUiUtils.applyTopSystemInset(binding.root)
        binding.groupsRv.layoutManager = LinearLayoutManager(context)

        binding.groupsMenuBtn.setOnClickListener { showMenuDialog() }
        binding.groupsSortBtn.setOnClickListener { showSortDialog() }
        binding.groupsAutoArchiveBtn.setOnClickListener { showAutoArchiveDialog() }
        binding.groupsArchivedActionsBtn.setOnClickListener { showArchiveActionsDialog() }
        // Switching sides re-renders from allGroups without contacting the server.
        binding.groupsArchivedToggle.setOnClickListener {
            showArchived = !showArchived
            renderGroups()
        }
        binding.groupsSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The query is trimmed and lowercased once here, and names are lowercased the same
                // way when matched with contains.
                searchQuery = s?.toString()?.trim()?.lowercase(Locale.getDefault()).orEmpty()
                renderGroups()
            }
            override fun afterTextChanged(s: Editable?) = Unit
        })
        // The first render happens before any data arrives, so the list starts empty with the
        // empty-state text.
        renderGroups()
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so changes made elsewhere appear when the user returns to this
        // tab.
        if (_binding != null) loadGroupsFromServer()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Later callbacks see null and skip their UI work.
        _binding = null
    }

    /**
     * Maps each server item to a Group. lastActivity prefers the last message time and falls back
     * to lastActivityAt, and every group is marked server-backed.
     */
    fun loadGroupsFromServer() {
        ServerChatsApi.getGroupsList(
            onSuccess = { items ->
                if (_binding == null || !isAdded) return@getGroupsList
                val mapped = items.map { item ->
                    Group(
                        id = item.id,
                        name = item.name,
                        memberCount = item.memberCount,
                        avatarUrl = item.avatarUrl.ifBlank { null },
                        lastActivity = parseServerTime(item.lastMessageCreatedAt ?: item.lastActivityAt),
                        createdAt = parseServerTime(item.createdAt),
                        description = item.description,
                        rules = item.rules,
                        ownerEmail = item.ownerEmail,
                        isArchived = item.isArchived,
                        isPinned = item.isPinned,
                        isServerBacked = true,
                        lastMessageText = item.lastMessageText,
                        lastMessageType = item.lastMessageType,
                        lastAttachmentUrl = item.lastAttachmentUrl,
                        lastMessageCreatedAt = parseServerTime(item.lastMessageCreatedAt),
                        lastMessageSenderEmail = item.lastMessageSenderEmail,
                        lastMessageSenderUsername = item.lastMessageSenderUsername,
                        unreadCount = item.unreadCount
                    )
                }
                requireActivity().runOnUiThread {
                    // Checked again inside the posted block, because the view can be destroyed
                    // between posting and running.
                    if (_binding == null || !isAdded) return@runOnUiThread
                    // The list is replaced as a whole, so nothing local survives a reload.
                    allGroups.clear()
                    allGroups.addAll(mapped)
                    // Auto-archive runs before rendering. The archive calls it fires trigger their
                    // own reloads; those groups come back archived and no longer qualify, so the
                    // cycle ends.
                    applyAutoArchive()
                    renderGroups()
                }
            },
            onError = { message ->
                if (_binding == null || !isAdded) return@getGroupsList
                requireActivity().runOnUiThread {
                    if (_binding == null || !isAdded) return@runOnUiThread
                    // After an error, the last good list is re-rendered unchanged.
                    Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
                    renderGroups()
                }
            }
        )
    }

    private fun applyAutoArchive() {
        // Auto-archive stays off until the user picks a day count.
        val days = prefs().getInt(KEY_AUTO_ARCHIVE_DAYS, 0)
        // A group the user unarchived is skipped while its lastActivity still equals the stored
        // value. For example, unarchived at activity 1000 and still at 1000, it is left alone;
        // after a new message moves it to 2000, it can be archived again.
        groupsToAutoArchive(allGroups, days, System.currentTimeMillis()).forEach { group ->
            if (prefs().getLong(KEY_UNARCHIVED_AT_ACTIVITY + group.id, -1L) == group.lastActivity) return@forEach
            // Each qualifying group costs one server call plus one reload.
            setArchived(group, true)
        }
    }

    private fun renderGroups() {
        val binding = _binding ?: return
        // A missing or null stored sort falls back to activity.
        val sort = prefs().getString(KEY_SORT, SORT_ACTIVITY) ?: SORT_ACTIVITY
        // The archived count ignores the search text, so the toggle shows the total across all
        // archived groups.
        val archivedCount = allGroups.count { it.isArchived }
        val visible = allGroups.filter { group ->
            group.isArchived == showArchived &&
                (searchQuery.isEmpty() || group.name.lowercase(Locale.getDefault()).contains(searchQuery))
        }
        binding.groupsArchivedToggle.text = if (showArchived) {
            getString(R.string.hide_archived, archivedCount)
        } else {
            getString(R.string.show_archived, archivedCount)
        }
        binding.groupsSortBtn.text = getString(R.string.groups_sort_label, getString(sortLabel(sort)))
        binding.groupsAutoArchiveBtn.text = getString(R.string.groups_auto_archive_label, autoArchiveLabel())
        binding.groupsEmptyTv.visibility = if (visible.isEmpty()) View.VISIBLE else View.GONE
        // A new adapter is built on each render, with the sorted visible groups and the open and
        // long-action callbacks.
        binding.groupsRv.adapter = GroupsAdapter(sortGroups(visible, sort), ::openGroup, ::showGroupActions)
    }

    private fun sortLabel(sort: String): Int = when (sort) {
        SORT_ALPHA -> R.string.groups_sort_alpha
        SORT_TIME -> R.string.groups_sort_time
        else -> R.string.groups_sort_activity
    }

    /**
     * 0 shows the off label; any other value is shown as a day count.
     */
    private fun autoArchiveLabel(): String = when (val days = prefs().getInt(KEY_AUTO_ARCHIVE_DAYS, 0)) {
        0 -> getString(R.string.groups_auto_archive_off)
        else -> getString(R.string.groups_auto_archive_days, days)
    }

    /**
     * Passes the group's details so the chat screen can show them without fetching; a missing
     * avatar is sent as an empty string.
     */
    private fun openGroup(group: Group) {
        startActivity(
            Intent(requireContext(), ChatActivity::class.java)
                .putExtra(ChatIntentConstants.EXTRA_CHAT_ID, group.id)
                .putExtra(ChatIntentConstants.EXTRA_CHAT_NAME, group.name)
                .putExtra(ChatIntentConstants.EXTRA_CHAT_PROFILE_IMAGE, group.avatarUrl.orEmpty())
                .putExtra(ChatIntentConstants.EXTRA_IS_GROUP_CHAT, true)
                .putExtra(ChatIntentConstants.EXTRA_SERVER_GROUP_CHAT, true)
                .putExtra(ChatIntentConstants.EXTRA_GROUP_ID, group.id)
                .putExtra(ChatIntentConstants.EXTRA_GROUP_NAME, group.name)
                .putExtra(ChatIntentConstants.EXTRA_GROUP_RULES, group.rules)
                .putExtra(ChatIntentConstants.EXTRA_GROUP_DESCRIPTION, group.description)
                .putExtra(ChatIntentConstants.EXTRA_GROUP_OWNER_EMAIL, group.ownerEmail)
                .putExtra(ChatIntentConstants.EXTRA_GROUP_MEMBER_COUNT, group.memberCount)
        )
    }

    private fun showGroupActions(group: Group) {
        // Ownership is a case-insensitive match against the trimmed session email.
        val isOwner = group.ownerEmail.equals(ServerSessionStore.getEmail(requireContext()).trim(), ignoreCase = true)
        val actions = mutableListOf(
            getString(if (group.isPinned) R.string.groups_action_unpin else R.string.groups_action_pin),
            getString(if (group.isArchived) R.string.groups_action_unarchive else R.string.groups_action_archive),
            getString(R.string.groups_action_leave)
        )
        // Delete is appended fourth, so index 3 below can only be chosen by the owner.
        if (isOwner) actions.add(getString(R.string.groups_action_delete))
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(group.name)
            .setItems(actions.toTypedArray()) { _, which ->
                when (which) {
                    0 -> ServerChatsApi.setGroupPinned(group.id, !group.isPinned, { reloadOnUi() }, ::toastOnUi)
                    1 -> setArchived(group, !group.isArchived)
                    2 -> ServerChatsApi.leaveGroup(group.id, { reloadOnUi() }, ::toastOnUi)
                    3 -> ServerChatsApi.deleteGroup(group.id, { reloadOnUi() }, ::toastOnUi)
                }
            }
            .create()
        dialog.show()
        // Styling is applied after show, once the dialog's views exist.
        VibeDialogStyler.style(dialog)
    }

    private fun setArchived(group: Group, archived: Boolean) {
        // A group taken out of the archive stays out of auto-archive until it has new activity
        if (!archived) prefs().edit().putLong(KEY_UNARCHIVED_AT_ACTIVITY + group.id, group.lastActivity).apply()
        // The result is not applied locally; success reloads the list and failure shows the server
        // message.
        ServerChatsApi.setGroupArchived(group.id, archived, { reloadOnUi() }, ::toastOnUi)
    }

    private fun reloadOnUi() {
        // Checked before posting and again inside the posted block, since the fragment may detach
        // in between.
        if (_binding == null || !isAdded) return
        requireActivity().runOnUiThread { if (_binding != null && isAdded) loadGroupsFromServer() }
    }

    private fun toastOnUi(message: String) {
        if (_binding == null || !isAdded) return
        requireActivity().runOnUiThread {
            if (_binding != null && isAdded) Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * A plain Dialog whose whole content is the inflated layout.
     */
    private fun newDialog(root: View): Dialog = Dialog(requireContext()).apply { setContentView(root) }

    /**
     * Shows the dialog first, then styles it, in the same order as the AlertDialog path.
     */
    private fun Dialog.showStyled() {
        show()
        VibeDialogStyler.style(this)
    }

    private fun showMenuDialog() {
        val menu = DialogGroupsMenuBinding.inflate(layoutInflater)
        val dialog = newDialog(menu.root)
        // Each menu entry closes the menu before opening its own dialog, so only one is visible at
        // a time.
        menu.groupsMenuCreate.setOnClickListener { dialog.dismiss(); showCreateDialog() }
        menu.groupsMenuJoin.setOnClickListener { dialog.dismiss(); showJoinDialog() }
        menu.groupsMenuSort.setOnClickListener { dialog.dismiss(); showSortDialog() }
        menu.groupsMenuAutoArchive.setOnClickListener { dialog.dismiss(); showAutoArchiveDialog() }
        menu.groupsMenuArchivedActions.setOnClickListener { dialog.dismiss(); showArchiveActionsDialog() }
        dialog.showStyled()
    }

    private fun showCreateDialog() {
        val create = DialogGroupCreateBinding.inflate(layoutInflater)
        // Stored so the image picker's callback can update this dialog's avatar preview.
        createDialogBinding = create
        // Cleared so an avatar picked for an earlier, abandoned group is not reused.
        pickedAvatarUri = null
        val dialog = newDialog(create.root)
        // Clearing the binding on dismiss stops the picker from touching a closed dialog.
        dialog.setOnDismissListener { createDialogBinding = null }
        create.createGroupAvatar.setImageResource(R.drawable.outline_person_24)
        create.createGroupAvatar.setOnClickListener { pickAvatarLauncher.launch("image/*") }
        create.createGroupCancelBtn.setOnClickListener { dialog.dismiss() }
        create.createGroupCreateBtn.setOnClickListener {
            val name = create.createGroupName.text?.toString()?.trim().orEmpty()
            val description = create.createGroupDesc.text?.toString()?.trim().orEmpty()
            // The name must have at least two characters after trimming.
            if (name.length < 2) {
                create.createGroupName.error = getString(R.string.groups_name_too_short)
                return@setOnClickListener
            }
            // Without an avatar the callback's onSuccess is called directly with nulls, the same
            // entry point a finished upload uses. With an avatar, the Cloudinary upload runs and
            // reports to the same callback.
            val callback = GroupAvatarUploadCallback(name, description, this)
            val avatar = pickedAvatarUri
            if (avatar == null) {
                callback.onSuccess(null, null)
            } else {
                MediaManager.get()
                    .upload(avatar)
                    .option("folder", "vibechat/groups")
                    .unsigned(CLOUDINARY_UPLOAD_PRESET)
                    .callback(callback)
                    .dispatch(requireContext())
            }
            // The dialog closes at once while any upload continues in the background.
            dialog.dismiss()
        }
        dialog.showStyled()
    }

    private fun showJoinDialog() {
        val join = DialogGroupJoinBinding.inflate(layoutInflater)
        val dialog = newDialog(join.root)
        join.groupJoinCancelBtn.setOnClickListener { dialog.dismiss() }
        join.groupJoinBtn.setOnClickListener {
            // Both groupId and token must be query parameters of a hierarchical URI; anything
            // else, including plain text without them, counts as an invalid link.
            val link = Uri.parse(join.groupJoinInput.text?.toString()?.trim().orEmpty())
            val groupId = link.takeIf { it.isHierarchical }?.getQueryParameter("groupId").orEmpty()
            val token = link.takeIf { it.isHierarchical }?.getQueryParameter("token").orEmpty()
            if (groupId.isBlank() || token.isBlank()) {
                join.groupJoinInput.error = getString(R.string.groups_join_invalid_link)
                return@setOnClickListener
            }
            dialog.dismiss()
            // alreadyMember picks the toast text; both outcomes reload the list.
            ServerChatsApi.joinGroupByInviteLink(
                groupId,
                token,
                onSuccess = { alreadyMember ->
                    if (_binding == null || !isAdded) return@joinGroupByInviteLink
                    requireActivity().runOnUiThread {
                        if (_binding == null || !isAdded) return@runOnUiThread
                        loadGroupsFromServer()
                        Toast.makeText(
                            requireContext(),
                            if (alreadyMember) R.string.groups_already_member else R.string.group_joined,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                },
                onError = ::toastOnUi
            )
        }
        dialog.showStyled()
    }

    private fun showSortDialog() {
        val sortBinding = DialogGroupSortBinding.inflate(layoutInflater)
        val dialog = newDialog(sortBinding.root)
        // Saves the choice, closes the dialog and re-renders locally; no server call is made.
        val choose = { sort: String ->
            prefs().edit().putString(KEY_SORT, sort).apply()
            dialog.dismiss()
            renderGroups()
        }
        sortBinding.groupSortActivityBtn.setOnClickListener { choose(SORT_ACTIVITY) }
        sortBinding.groupSortAlphaBtn.setOnClickListener { choose(SORT_ALPHA) }
        sortBinding.groupSortTimeBtn.setOnClickListener { choose(SORT_TIME) }
        dialog.showStyled()
    }

    private fun showAutoArchiveDialog() {
        val autoBinding = DialogGroupAutoArchiveBinding.inflate(layoutInflater)
        val dialog = newDialog(autoBinding.root)
        // The new day count is applied to the current list right away, not only after the next
        // load.
        val choose = { days: Int ->
            prefs().edit().putInt(KEY_AUTO_ARCHIVE_DAYS, days).apply()
            dialog.dismiss()
            applyAutoArchive()
            renderGroups()
        }
        autoBinding.groupAutoArchive7Btn.setOnClickListener { choose(7) }
        autoBinding.groupAutoArchive30Btn.setOnClickListener { choose(30) }
        autoBinding.groupAutoArchiveOffBtn.setOnClickListener { choose(0) }
        dialog.showStyled()
    }

    private fun showArchiveActionsDialog() {
        val actions = DialogGroupArchiveActionsBinding.inflate(layoutInflater)
        val dialog = newDialog(actions.root)
        actions.groupArchiveAllBtn.setOnClickListener {
            dialog.dismiss()
            // Each group gets its own archive call, each followed by a full reload.
            allGroups.filter { !it.isArchived }.forEach { setArchived(it, true) }
        }
        actions.groupUnarchiveAllBtn.setOnClickListener {
            dialog.dismiss()
            // Going through setArchived records each group's unarchive marker, so auto-archive
            // leaves them alone until new activity.
            allGroups.filter { it.isArchived }.forEach { setArchived(it, false) }
        }
        dialog.showStyled()
    }

    /**
     * Expects an ISO-8601 instant; blank or unparsable values become 0, which sorts last under
     * activity and time and counts as long inactive for auto-archive.
     */
    private fun parseServerTime(value: String?): Long {
        val raw = value?.trim().orEmpty()
        if (raw.isBlank()) return 0L
        return try {
            Instant.parse(raw).toEpochMilli()
        } catch (_: Exception) {
            0L
        }
    }
}
