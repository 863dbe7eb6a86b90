/*
 * Lists a group's permission roles and lets owners or admins create roles or change their
 * permissions. The roles come from one of two backends, chosen by the "serverGroupChat" intent
 * extra: a Realtime Database tree under Groups/<groupId>, or ServerChatsApi. Each load fills the
 * shared `roles` map and `canEdit`, then calls renderRoles. The create and edit dialogs each build
 * a GroupRole and pass it to saveRole. saveRole writes it and changes the map and list only after
 * the write succeeds. groupId must be set in onCreate before any legacy reference helper runs,
 * because each one builds its path from it.
 */
package com.example.vibechat.groups

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.example.vibechat.R
import com.example.vibechat.VibeDialogStyler
import com.example.vibechat.chats.ServerChatsApi
import com.example.vibechat.databinding.ActivityGroupRolesBinding
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import java.util.Locale

class GroupRolesActivity : AppCompatActivity() {

    private lateinit var binding: ActivityGroupRolesBinding
    /**
     * Read from the "groupId" extra in onCreate. If it is blank, the activity finishes before any
     * load starts.
     */
    private var groupId: String = ""
    /**
     * Stays false until a load completes. It hides each row's edit button and makes both dialogs
     * return at once. In legacy mode it is true for the owner or an admin; in server mode the
     * server decides.
     */
    private var canEdit = false
    /**
     * Keyed by role id. mutableMapOf keeps insertion order, so rows appear in load order and new
     * roles go to the end. An edited role keeps its place because reassigning an existing key does
     * not move it.
     */
    private val roles = mutableMapOf<String, GroupRole>()
    /**
     * Set from the intent in onCreate. It picks the backend for both loading and saving.
     */
    private var serverGroupMode = false

    private fun legacyAuth(): FirebaseAuth = FirebaseAuth.getInstance()

    private fun currentLegacyUser() = legacyAuth().currentUser

    private fun currentLegacyUid(): String = currentLegacyUser()?.uid.orEmpty()

    private fun legacyDb(): DatabaseReference = FirebaseDatabase.getInstance().reference

    private fun legacyGroupsRef(): DatabaseReference = legacyDb().child("Groups")
    /**
     * Resolves to Groups/<groupId>. The roles, ownerId and admins are all read from this one node.
     */
    private fun legacyGroupRef(): DatabaseReference = legacyGroupsRef().child(groupId)

    private fun legacyGroupDetailsRootRef(): DatabaseReference = legacyGroupRef()
    private fun legacyRolesRef(): DatabaseReference = legacyGroupDetailsRootRef().child("roles")
    private fun legacyRoleRef(roleId: String): DatabaseReference = legacyRolesRef().child(roleId)

    private fun legacyRoleNameRef(roleId: String): DatabaseReference = legacyRoleRef(roleId).child("name")

    /**
     * Returns the role node itself, not a child of it. saveRole's setValue therefore replaces the
     * whole role, name included.
     */
    private fun legacyRolePermissionsRef(roleId: String): DatabaseReference = legacyRoleRef(roleId)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityGroupRolesBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The title is set before the blank-id check. With no id the activity closes before any
        // listener or load is set up.
        groupId = intent.getStringExtra("groupId").orEmpty()
        val groupName = intent.getStringExtra("groupName").orEmpty()
        if (groupName.isNotBlank()) {
            // The title becomes the group_roles_title string, then ": ", then the group name.
            // Without a name the layout's own title stays.
            binding.groupRolesTitle.text = getString(R.string.group_roles_title) + ": $groupName"
        }
        if (groupId.isBlank()) {
            finish()
            return
        }

        binding.groupRolesBackBtn.setOnClickListener { finish() }
        binding.groupRoleAddBtn.setOnClickListener { showCreateRoleDialog() }

        // Must be read before loadRoles, which branches on it.
        serverGroupMode = intent.getBooleanExtra("serverGroupChat", false)
        loadRoles()
    }

    override fun onResume() {
        super.onResume()
        // onResume also runs right after onCreate, so in server mode the first open loads twice.
        // Each response clears and refills the map, so the last one to arrive wins. Legacy mode
        // never reloads here.
        if (groupId.isNotBlank() && serverGroupMode) {
            loadServerRoles()
        }
    }

    private fun loadRoles() {
        if (serverGroupMode) {
            loadServerRoles()
            return
        }
        // With no signed-in user nothing loads, and canEdit stays false.
        val myUid = currentLegacyUid()
        if (myUid.isBlank()) return
        // A one-time read of the whole group node, not a live listener, so later changes by others
        // show only after reopening.
        legacyGroupRef().get().addOnCompleteListener { task ->
            if (!task.isSuccessful || task.result == null) {
                Toast.makeText(this, R.string.error_generic, Toast.LENGTH_SHORT).show()
                return@addOnCompleteListener
            }
            val snap = task.result!!
            val ownerId = snap.child("ownerId").value?.toString().orEmpty()
            // Only the keys under admins count; their values are ignored.
            val admins = snap.child("admins").children.mapNotNull { it.key }.toSet()
            canEdit = ownerId == myUid || myUid in admins
            roles.clear()
            val rolesSnap = snap.child("roles")
            // A group with no roles node gets the three defaults written. That path renders
            // through seedDefaultRoles's success callback instead of here.
            if (rolesSnap.childrenCount == 0L) {
                seedDefaultRoles()
                return@addOnCompleteListener
            }
            for (roleSnap in rolesSnap.children) {
                val id = roleSnap.key ?: continue
                val name = roleSnap.child("name").value?.toString().orEmpty()
                // Missing fields fall back to defaults. Pin and mention-all default to false;
                // every other permission defaults to true.
                val canWrite = roleSnap.child("canWrite").getValue(Boolean::class.java) ?: true
                val canMedia = roleSnap.child("canMedia").getValue(Boolean::class.java) ?: true
                val canPin = roleSnap.child("canPin").getValue(Boolean::class.java) ?: false
                val canMentionAll = roleSnap.child("canMentionAll").getValue(Boolean::class.java) ?: false
                val canForward = roleSnap.child("canForward").getValue(Boolean::class.java) ?: true
                val canReact = roleSnap.child("canReact").getValue(Boolean::class.java) ?: true
                val canLinks = roleSnap.child("canLinks").getValue(Boolean::class.java) ?: true
                val canPolls = roleSnap.child("canPolls").getValue(Boolean::class.java) ?: true
                val canMentions = roleSnap.child("canMentions").getValue(Boolean::class.java) ?: true
                // Roles with a missing or blank name are dropped. If every stored role is
                // nameless, the list is empty and no seeding happens, because childrenCount was
                // not zero.
                if (name.isNotBlank()) {
                    roles[id] = GroupRole(
                        id,
                        name,
                        canWrite,
                        canMedia,
                        canPin,
                        canMentionAll,
                        canForward,
                        canReact,
                        canLinks,
                        canPolls,
                        canMentions
                    )
                }
            }
            renderRoles()
        }
    }

    /**
     * Server-mode load. Each callback posts its UI work with runOnUiThread. Only this path shows
     * or hides the add button based on canEdit.
     */
    private fun loadServerRoles() {
        ServerChatsApi.getGroupRoles(
            groupId,
            { result ->
                runOnUiThread {
                    canEdit = result.canEdit
                    roles.clear()
                    result.roles.forEach { role -> roles[role.id] = role }
                    binding.groupRoleAddBtn.visibility = if (canEdit) View.VISIBLE else View.GONE
                    renderRoles()
                }
            },
            { err ->
                runOnUiThread {
                    // A blank error message is replaced by the generic error string.
                    Toast.makeText(this, err.ifBlank { getString(R.string.error_generic) }, Toast.LENGTH_SHORT).show()
                }
            }
        )
    }

    /**
     * Writes three fixed ids: member, moderator and readonly. Their names come from string
     * resources, so the stored names are in the current device language. member can do everything
     * except pin and mention-all, moderator can do everything, and readonly can do nothing.
     */
    private fun seedDefaultRoles() {
        val defaults = listOf(
            GroupRole(
                "member",
                getString(R.string.group_role_member),
                canWrite = true,
                canMedia = true,
                canPin = false,
                canMentionAll = false,
                canForward = true,
                canReact = true,
                canLinks = true,
                canPolls = true,
                canMentions = true
            ),
            GroupRole(
                "moderator",
                getString(R.string.group_role_moderator),
                canWrite = true,
                canMedia = true,
                canPin = true,
                canMentionAll = true,
                canForward = true,
                canReact = true,
                canLinks = true,
                canPolls = true,
                canMentions = true
            ),
            GroupRole(
                "readonly",
                getString(R.string.group_role_readonly),
                canWrite = false,
                canMedia = false,
                canPin = false,
                canMentionAll = false,
                canForward = false,
                canReact = false,
                canLinks = false,
                canPolls = false,
                canMentions = false
            )
        )
        // updateChildren merges one entry per role id under roles and replaces each of those
        // children whole. There is no failure listener, so if the write fails the list stays
        // empty.
        legacyRolesRef().updateChildren(
            defaults.associate { role ->
                role.id to mapOf(
                    "name" to role.name,
                    "canWrite" to role.canWrite,
                    "canMedia" to role.canMedia,
                    "canPin" to role.canPin,
                    "canMentionAll" to role.canMentionAll,
                    "canForward" to role.canForward,
                    "canReact" to role.canReact,
                    "canLinks" to role.canLinks,
                    "canPolls" to role.canPolls,
                    "canMentions" to role.canMentions
                )
            }
        ).addOnSuccessListener {
            // The map is filled only after the write succeeds. The loop in loadRoles already
            // cleared it.
            defaults.forEach { roles[it.id] = it }
            renderRoles()
        }
    }

    private fun renderRoles() {
        // Rebuilds every row from the map on each call, so the same role is never shown twice.
        binding.groupRolesContainer.removeAllViews()
        val inflater = layoutInflater
        roles.values.forEach { role ->
            val row = inflater.inflate(R.layout.item_group_role_row, binding.groupRolesContainer, false)
            val nameTv = row.findViewById<TextView>(R.id.role_name_tv)
            val permsTv = row.findViewById<TextView>(R.id.role_perms_tv)
            val editBtn = row.findViewById<ImageButton>(R.id.role_edit_btn)
            nameTv.text = role.name
            permsTv.text = buildPermsLabel(role)
            editBtn.visibility = if (canEdit) View.VISIBLE else View.GONE
            // The listener captures the role as it was at this render. A save re-renders, so the
            // next click sees the updated values.
            editBtn.setOnClickListener { showEditRoleDialog(role) }
            binding.groupRolesContainer.addView(row)
        }
    }

    /**
     * The order is fixed whatever the role. For example, a role with only canWrite and canPin
     * gives "<write label>, <pin label>". A role with nothing set, like readonly, gives the
     * no-permissions string.
     */
    private fun buildPermsLabel(role: GroupRole): String {
        val parts = buildList {
            if (role.canWrite) add(getString(R.string.group_role_can_write))
            if (role.canMedia) add(getString(R.string.group_role_can_media))
            if (role.canPin) add(getString(R.string.group_role_can_pin))
            if (role.canMentionAll) add(getString(R.string.group_role_can_mention_all))
            if (role.canForward) add(getString(R.string.group_role_can_forward))
            if (role.canReact) add(getString(R.string.group_role_can_react))
            if (role.canLinks) add(getString(R.string.group_role_can_links))
            if (role.canPolls) add(getString(R.string.group_role_can_polls))
            if (role.canMentions) add(getString(R.string.group_role_can_mentions))
        }
        return if (parts.isEmpty()) getString(R.string.group_role_no_perms) else parts.joinToString(", ")
    }

    private fun showCreateRoleDialog() {
        // Also guards the add button, which legacy mode never hides.
        if (!canEdit) return
        val input = EditText(this).apply { hint = getString(R.string.group_role_name_hint) }
        val container = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            // Padding values are raw pixels, not dp.
            setPadding(24, 16, 24, 8)
            addView(input)
        }
        // In this dialog every box starts unchecked. A new role therefore has no permissions
        // unless some are ticked, unlike the mostly-true defaults used when loading.
        val canWrite = CheckBox(this).apply { text = getString(R.string.group_role_can_write) }
        val canMedia = CheckBox(this).apply { text = getString(R.string.group_role_can_media) }
        val canPin = CheckBox(this).apply { text = getString(R.string.group_role_can_pin) }
        val canMentionAll = CheckBox(this).apply { text = getString(R.string.group_role_can_mention_all) }
        val canForward = CheckBox(this).apply { text = getString(R.string.group_role_can_forward) }
        val canReact = CheckBox(this).apply { text = getString(R.string.group_role_can_react) }
        val canLinks = CheckBox(this).apply { text = getString(R.string.group_role_can_links) }
        val canPolls = CheckBox(this).apply { text = getString(R.string.group_role_can_polls) }
        val canMentions = CheckBox(this).apply { text = getString(R.string.group_role_can_mentions) }
        arrayOf(
            canWrite,
            canMedia,
            canPin,
            canMentionAll,
            canForward,
            canReact,
            canLinks,
            canPolls,
            canMentions
        ).forEach { container.addView(it) }
        val dialog = AlertDialog.Builder(this)
            .setTitle(R.string.group_role_create)
            .setView(container)
            .setPositiveButton(R.string.create) { _, _ ->
                val name = input.text?.toString()?.trim().orEmpty()
                // A blank name closes the dialog without saving anything and without any message.
                if (name.isBlank()) return@setPositiveButton
                // Role id is the lowercased name with anything outside [a-z0-9_] replaced by '_',
                // numbered while an existing role has that id
                val baseId = name.lowercase(Locale.ROOT).replace(Regex("[^a-z0-9_]"), "_")
                var id = baseId
                var number = 2
                // Collisions are checked only against roles currently in the map. The first retry
                // is baseId_2, then _3, and so on, because number is incremented after use.
                while (id in roles) id = baseId + "_" + number++
                saveRole(
                    GroupRole(
                        id,
                        name,
                        canWrite.isChecked,
                        canMedia.isChecked,
                        canPin.isChecked,
                        canMentionAll.isChecked,
                        canForward.isChecked,
                        canReact.isChecked,
                        canLinks.isChecked,
                        canPolls.isChecked,
                        canMentions.isChecked
                    )
                )
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
        dialog.show()
        VibeDialogStyler.style(dialog)
    }

    /**
     * The name cannot be changed here. copy keeps the role's id and name and replaces only the
     * nine flags.
     */
    private fun showEditRoleDialog(role: GroupRole) {
        if (!canEdit) return
        val canWrite = CheckBox(this).apply { text = getString(R.string.group_role_can_write); isChecked = role.canWrite }
        val canMedia = CheckBox(this).apply { text = getString(R.string.group_role_can_media); isChecked = role.canMedia }
        val canPin = CheckBox(this).apply { text = getString(R.string.group_role_can_pin); isChecked = role.canPin }
        val canMentionAll = CheckBox(this).apply { text = getString(R.string.group_role_can_mention_all); isChecked = role.canMentionAll }
        val canForward = CheckBox(this).apply { text = getString(R.string.group_role_can_forward); isChecked = role.canForward }
        val canReact = CheckBox(this).apply { text = getString(R.string.group_role_can_react); isChecked = role.canReact }
        val canLinks = CheckBox(this).apply { text = getString(R.string.group_role_can_links); isChecked = role.canLinks }
        val canPolls = CheckBox(this).apply { text = getString(R.string.group_role_can_polls); isChecked = role.canPolls }
        val canMentions = CheckBox(this).apply { text = getString(R.string.group_role_can_mentions); isChecked = role.canMentions }
        val container = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(24, 16, 24, 8)
            listOf(
                canWrite,
                canMedia,
                canPin,
                canMentionAll,
                canForward,
                canReact,
                canLinks,
                canPolls,
                canMentions
            ).forEach { addView(it) }
        }
        val dialog = AlertDialog.Builder(this)
            .setTitle(role.name)
            .setView(container)
            .setPositiveButton(R.string.save) { _, _ ->
                saveRole(
                    role.copy(
                        canWrite = canWrite.isChecked,
                        canMedia = canMedia.isChecked,
                        canPin = canPin.isChecked,
                        canMentionAll = canMentionAll.isChecked,
                        canForward = canForward.isChecked,
                        canReact = canReact.isChecked,
                        canLinks = canLinks.isChecked,
                        canPolls = canPolls.isChecked,
                        canMentions = canMentions.isChecked
                    )
                )
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
        dialog.show()
        VibeDialogStyler.style(dialog)
    }

    /**
     * Both dialogs save through here. The map and list change only after the backend confirms the
     * write. On failure a toast is shown and the previous state stays on screen.
     */
    private fun saveRole(role: GroupRole) {
        if (serverGroupMode) {
            ServerChatsApi.saveGroupRole(
                groupId,
                role,
                {
                    runOnUiThread {
                        // An existing id is overwritten in place; a new id is added at the end of
                        // the list.
                        roles[role.id] = role
                        renderRoles()
                        Toast.makeText(this, R.string.group_role_saved, Toast.LENGTH_SHORT).show()
                    }
                },
                { err ->
                    runOnUiThread {
                        Toast.makeText(this, err.ifBlank { getString(R.string.error_generic) }, Toast.LENGTH_SHORT).show()
                    }
                }
            )
            return
        }
        // setValue replaces the entire role node, so any stored field not in this map is removed.
        legacyRolePermissionsRef(role.id).setValue(
            mapOf(
                "name" to role.name,
                "canWrite" to role.canWrite,
                "canMedia" to role.canMedia,
                "canPin" to role.canPin,
                "canMentionAll" to role.canMentionAll,
                "canForward" to role.canForward,
                "canReact" to role.canReact,
                "canLinks" to role.canLinks,
                "canPolls" to role.canPolls,
                "canMentions" to role.canMentions
            )
        ).addOnSuccessListener {
            roles[role.id] = role
            renderRoles()
            Toast.makeText(this, R.string.group_role_saved, Toast.LENGTH_SHORT).show()
        }.addOnFailureListener {
            Toast.makeText(this, R.string.error_generic, Toast.LENGTH_SHORT).show()
        }
    }
}
