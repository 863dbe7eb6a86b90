/*
 * Shows a group's members and, for owners and admins, the moderation and invitation actions,
 * working against either Firebase or ServerChatsApi as chosen by the "serverGroupChat" extra. In
 * Firebase mode, a live value listener on the group's members node feeds showMembers. In server
 * mode, members are fetched on every resume and again after each moderation call through
 * onModerated. Both paths set myRole from the current user's own entry, and showMembers reads it
 * to decide whether taps on members open the action menu and whether the invite-link button shows.
 * Invite links go through three chained dialogs: duration, use limit, then the finished link.
 */
package com.example.vibechat.groups

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.vibechat.R
import com.example.vibechat.ServerSessionStore
import com.example.vibechat.VibeDialogStyler
import com.example.vibechat.chats.ServerChatsApi
import com.example.vibechat.databinding.ActivityGroupMembersBinding
import com.example.vibechat.databinding.DialogGroupInviteBinding
import com.example.vibechat.databinding.DialogInviteLinkDurationBinding
import com.example.vibechat.databinding.DialogInviteLinkLimitBinding
import com.example.vibechat.databinding.DialogInviteLinkReadyBinding
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import java.time.Instant

class GroupMembersActivity : AppCompatActivity() {
    private lateinit var binding: ActivityGroupMembersBinding
    private var groupId = ""
    private var groupName = ""
    private var serverGroupMode = false
    /**
     * Raw role of the signed-in user; it stays "member" until the user's own entry is found in a
     * loaded list.
     */
    private var myRole = "member"
    /**
     * Raw server role per member email, needed because GroupMember.role holds a localized label in
     * server mode and cannot be compared with "admin".
     */
    private val serverRoles = mutableMapOf<String, String>()
    private var membersListener: ValueEventListener? = null

    private fun currentLegacyUid() = FirebaseAuth.getInstance().currentUser?.uid.orEmpty()
    private fun legacyDb() = FirebaseDatabase.getInstance().reference
    private fun legacyGroupRef() = legacyDb().child("Groups").child(groupId)
    private fun legacyMembersRef() = legacyGroupRef().child("members")
    private fun legacyUserGroupsRef(uid: String) = legacyDb().child("Users").child(uid).child("groups")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityGroupMembersBinding.inflate(layoutInflater)
        setContentView(binding.root)

        groupId = intent.getStringExtra("groupId").orEmpty()
        groupName = intent.getStringExtra("groupName").orEmpty()
        serverGroupMode = intent.getBooleanExtra("serverGroupChat", false)
        // Without a group id every database path and server call would lack its target, so the
        // screen closes at once.
        if (groupId.isBlank()) {
            finish()
            return
        }
        binding.membersTitle.text = groupName.ifBlank { getString(R.string.lbl_group_members_manage_btn) }
        binding.membersBackBtn.setOnClickListener { finish() }
        binding.membersRv.layoutManager = LinearLayoutManager(this)
        binding.membersInviteBtn.setOnClickListener { showInviteDialog() }
        binding.membersInviteLinkBtn.setOnClickListener { showInviteLinkDurationDialog() }

        // Firebase members load once through a live listener; server members load in onResume
        // instead.
        if (!serverGroupMode) loadMembers()
        // The settings hub opens this screen straight into its invite dialogs
        when (intent.getStringExtra("openDialog")) {
            "invite" -> showInviteDialog()
            "inviteLink" -> showInviteLinkDurationDialog()
        }
    }

    override fun onResume() {
        super.onResume()
        if (serverGroupMode && groupId.isNotBlank()) fetchServerMembers()
    }

    override fun onDestroy() {
        super.onDestroy()
        membersListener?.let { legacyMembersRef().removeEventListener(it) }
        membersListener = null
    }

    private fun fetchServerMembers() {
        ServerChatsApi.getGroupMembers(
            groupId = groupId,
            onSuccess = { items ->
                val me = ServerSessionStore.getEmail(this).trim()
                val members = items.map { item ->
                    if (item.email.equals(me, ignoreCase = true)) myRole = item.role
                    // Filled as a side effect of the mapping; showMemberActions reads it to choose
                    // the label and direction of the admin toggle.
                    serverRoles[item.email] = item.role
                    GroupMember(
                        uid = item.email,
                        name = item.username,
                        role = getString(
                            when (item.role) {
                                "owner" -> R.string.group_role_owner
                                "admin" -> R.string.group_role_admin
                                else -> R.string.group_role_member
                            }
                        ),
                        avatarUrl = item.profileImage.ifBlank { null },
                        roleId = item.roleId,
                        muteUntil = parseServerTime(item.muteUntil)
                    )
                }.sortedWith(GroupMemberNameComparator())
                runOnUiThread { showMembers(members) }
            },
            onError = ::toast
        )
    }

    private fun loadMembers() {
        membersListener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val members = snapshot.children.mapNotNull { child ->
                    val uid = child.key ?: return@mapNotNull null
                    GroupMember(
                        uid = uid,
                        name = child.child("name").value?.toString().orEmpty(),
                        role = child.child("role").value?.toString() ?: "member",
                        avatarUrl = child.child("profileImage").value?.toString(),
                        roleId = child.child("roleId").value?.toString()
                    )
                }.toMutableList()
                members.sortWith(GroupMemberNameComparator())
                // Firebase members are keyed by uid, so the own row is matched on the auth uid
                // rather than on email.
                members.firstOrNull { it.uid == currentLegacyUid() }?.let { myRole = it.role }
                showMembers(members)
            }

            // A cancelled listener leaves the last list on screen with no message.
            override fun onCancelled(error: DatabaseError) = Unit
        }
        legacyMembersRef().addValueEventListener(membersListener!!)
    }

    private fun showMembers(members: List<GroupMember>) {
        binding.membersCount.text = getString(R.string.group_members_count, members.size)
        binding.membersEmpty.visibility = if (members.isEmpty()) View.VISIBLE else View.GONE
        // Computed once per list; for anyone below admin, taps on members do nothing and the link
        // button is hidden.
        val canManage = myRole == "owner" || myRole == "admin"
        binding.membersInviteLinkBtn.visibility = if (canManage) View.VISIBLE else View.GONE
        binding.membersRv.adapter = GroupMembersAdapter(members) { member ->
            if (canManage) showMemberActions(member)
        }
    }

    private fun showMemberActions(member: GroupMember) {
        // Firebase mode offers only a confirmed kick; the mute, ban, admin and role actions exist
        // only on the server.
        if (!serverGroupMode) {
            confirm(getString(R.string.group_member_kick)) { kickLegacyMember(member) }
            return
        }
        // Labels and actions are kept as pairs in one list, so the index the dialog reports picks
        // the matching action.
        val actions = mutableListOf<Pair<String, () -> Unit>>()
        // For example, a muteUntil one hour ahead offers Unmute, while 0 or any past time offers
        // Mute.
        if (member.muteUntil > System.currentTimeMillis()) {
            actions.add(getString(R.string.group_member_unmute) to {
                ServerChatsApi.unmuteGroupMember(groupId, member.uid, ::onModerated, ::toast)
            })
        } else {
            actions.add(getString(R.string.group_member_mute) to { showMuteDurations(member) })
        }
        actions.add(getString(R.string.group_member_kick) to {
            confirm(getString(R.string.group_member_kick)) {
                // Kick and ban both send an empty reason string.
                ServerChatsApi.kickGroupMember(groupId, member.uid, "", ::onModerated, ::toast)
            }
        })
        actions.add(getString(R.string.group_member_ban) to {
            confirm(getString(R.string.group_member_ban)) {
                ServerChatsApi.banGroupMember(groupId, member.uid, "", ::onModerated, ::toast)
            }
        })
        // Only the owner sees the admin toggle; it sends the opposite of the member's current
        // server role, so an admin is demoted and anyone else is promoted.
        if (myRole == "owner") {
            val isAdmin = serverRoles[member.uid] == "admin"
            actions.add(getString(if (isAdmin) R.string.group_member_remove_admin else R.string.group_member_make_admin) to {
                ServerChatsApi.setGroupAdmin(groupId, member.uid, !isAdmin, ::onModerated, ::toast)
            })
        }
        actions.add(getString(R.string.group_member_assign_role) to { showRolePicker(member) })
        val dialog = AlertDialog.Builder(this)
            .setTitle(member.name)
            .setItems(actions.map { it.first }.toTypedArray()) { _, which -> actions[which].second() }
            .create()
        dialog.show()
        VibeDialogStyler.style(dialog)
    }

    private fun showMuteDurations(member: GroupMember) {
        // Minute counts sit at the same indexes as the labels below: 1440 is 24 × 60 and 10080 is
        // 7 × 1440.
        val minutes = intArrayOf(15, 60, 1440, 10080)
        val labels = arrayOf(
            getString(R.string.group_mute_15m),
            getString(R.string.group_mute_1h),
            getString(R.string.group_mute_24h),
            getString(R.string.group_mute_7d)
        )
        val dialog = AlertDialog.Builder(this)
            .setTitle(R.string.group_member_mute)
            .setItems(labels) { _, which ->
                ServerChatsApi.muteGroupMember(groupId, member.uid, minutes[which], ::onModerated, ::toast)
            }
            .create()
        dialog.show()
        VibeDialogStyler.style(dialog)
    }

    private fun showRolePicker(member: GroupMember) {
        // Roles are fetched fresh each time the picker opens, and the chosen role's id, not its
        // name, is sent.
        ServerChatsApi.getGroupRoles(
            groupId,
            { result ->
                runOnUiThread {
                    val roles = result.roles
                    val dialog = AlertDialog.Builder(this)
                        .setTitle(R.string.group_member_assign_role)
                        .setItems(roles.map { it.name }.toTypedArray()) { _, which ->
                            ServerChatsApi.assignGroupMemberRole(groupId, member.uid, roles[which].id, ::onModerated, ::toast)
                        }
                        .create()
                    dialog.show()
                    VibeDialogStyler.style(dialog)
                }
            },
            ::toast
        )
    }

    private fun kickLegacyMember(member: GroupMember) {
        // The user's group list and the member count change only after the membership entry is
        // removed, so a failed removal changes neither; the live listener then redraws the list.
        legacyMembersRef().child(member.uid).removeValue().addOnSuccessListener {
            legacyUserGroupsRef(member.uid).runTransaction(RemoveGroupIdFromCsvListTransaction(groupId))
            legacyGroupRef().child("memberCount").runTransaction(DecrementCountTransaction())
        }
    }

    private fun confirm(title: String, action: () -> Unit) {
        val dialog = AlertDialog.Builder(this)
            .setTitle(title)
            .setPositiveButton(android.R.string.ok) { _, _ -> action() }
            .setNegativeButton(R.string.cancel, null)
            .create()
        dialog.show()
        VibeDialogStyler.style(dialog)
    }

    private fun onModerated() {
        runOnUiThread {
            Toast.makeText(this, R.string.group_member_updated, Toast.LENGTH_SHORT).show()
            // Each successful moderation call fetches the list again, so the roles and mute states
            // shown stay current.
            fetchServerMembers()
        }
    }

    private fun toast(message: String) {
        runOnUiThread {
            Toast.makeText(this, message.ifBlank { getString(R.string.error_generic) }, Toast.LENGTH_SHORT).show()
        }
    }

    private fun newDialog(root: View): Dialog = Dialog(this).apply { setContentView(root) }

    private fun showInviteDialog() {
        val invite = DialogGroupInviteBinding.inflate(layoutInflater)
        val dialog = newDialog(invite.root)
        invite.groupInviteCancelBtn.setOnClickListener { dialog.dismiss() }
        invite.groupInviteSendBtn.setOnClickListener {
            val target = invite.groupInviteInput.text?.toString()?.trim().orEmpty()
            // Blank input sends nothing and leaves the dialog open.
            if (target.isBlank()) return@setOnClickListener
            dialog.dismiss()
            ServerChatsApi.inviteUserToGroup(
                groupId,
                target,
                { runOnUiThread { Toast.makeText(this, R.string.group_invite_sent, Toast.LENGTH_SHORT).show() } },
                ::toast
            )
        }
        dialog.show()
        VibeDialogStyler.style(dialog)
    }

    private fun showInviteLinkDurationDialog() {
        val duration = DialogInviteLinkDurationBinding.inflate(layoutInflater)
        val dialog = newDialog(duration.root)
        // One hour in milliseconds is 3,600,000. It is a Long because 30 days is 30 × 24 ×
        // 3,600,000 = 2,592,000,000, which is above Int.MAX_VALUE.
        val hour = 60L * 60 * 1000
        // Each duration button closes this dialog and opens the use-limit dialog with its value.
        val choose = { ms: Long ->
            dialog.dismiss()
            showInviteLinkLimitDialog(ms)
        }
        duration.inviteLink1hBtn.setOnClickListener { choose(hour) }
        duration.inviteLink1dBtn.setOnClickListener { choose(24 * hour) }
        duration.inviteLink7dBtn.setOnClickListener { choose(7 * 24 * hour) }
        duration.inviteLink30dBtn.setOnClickListener { choose(30 * 24 * hour) }
        dialog.show()
        VibeDialogStyler.style(dialog)
    }

    private fun showInviteLinkLimitDialog(durationMs: Long) {
        val limit = DialogInviteLinkLimitBinding.inflate(layoutInflater)
        val dialog = newDialog(limit.root)
        limit.inviteLinkLimitCancelBtn.setOnClickListener { dialog.dismiss() }
        limit.inviteLinkLimitCreateBtn.setOnClickListener {
            // An empty or zero limit means unlimited uses
            val maxUses = limit.inviteLinkLimitInput.text?.toString()?.trim()?.toIntOrNull() ?: 0
            dialog.dismiss()
            ServerChatsApi.createGroupInviteLink(
                groupId,
                durationMs,
                maxUses,
                { item -> runOnUiThread { showInviteLinkReadyDialog(item.link) } },
                ::toast
            )
        }
        dialog.show()
        VibeDialogStyler.style(dialog)
    }

    private fun showInviteLinkReadyDialog(link: String) {
        val ready = DialogInviteLinkReadyBinding.inflate(layoutInflater)
        val dialog = newDialog(ready.root)
        ready.inviteLinkReadyValue.text = link
        ready.inviteLinkCloseBtn.setOnClickListener { dialog.dismiss() }
        ready.inviteLinkCopyBtn.setOnClickListener {
            val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.setPrimaryClip(ClipData.newPlainText("invite", link))
            Toast.makeText(this, getString(R.string.link_copied), Toast.LENGTH_SHORT).show()
        }
        ready.inviteLinkQrBtn.setOnClickListener {
            dialog.dismiss()
            // The QR screen receives the link text through the "inviteLink" extra.
            startActivity(Intent(this, GroupInviteQrActivity::class.java).putExtra("inviteLink", link))
        }
        dialog.show()
        VibeDialogStyler.style(dialog)
    }

    private fun parseServerTime(value: String?): Long {
        // Expects ISO-8601 instant text, as Instant.parse requires; null, blank or unparsable
        // input returns 0, which means not muted.
        val raw = value?.trim().orEmpty()
        if (raw.isBlank()) return 0L
        return try {
            Instant.parse(raw).toEpochMilli()
        } catch (_: Exception) {
            0L
        }
    }
}
