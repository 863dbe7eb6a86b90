/*
 * Shows a group's moderation log in a list, loaded from one of two sources picked by the
 * "serverGroupChat" intent extra. In server mode it fetches group members through ServerChatsApi
 * to fill the name cache, then fetches the logs again on every resume. In legacy mode it first
 * checks in the Firebase Realtime Database that the signed-in user owns or administers the group.
 * It then keeps a live listener on the group's modLogs node until onDestroy. Both paths map
 * entries to GroupModLogItem and give GroupModLogsAdapter a callback that resolves names through
 * the shared userNameCache.
 */
package com.example.vibechat.groups

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.vibechat.R
import com.example.vibechat.chats.ServerChatsApi
import com.example.vibechat.databinding.ActivityGroupModLogsBinding
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import java.time.Instant
import java.util.Locale

class GroupModLogsActivity : AppCompatActivity() {
    private lateinit var binding: ActivityGroupModLogsBinding
    /**
     * Stays empty until onCreate reads the extra, and every legacy reference is built from it, so
     * those references only point at the group after that.
     */
    private var groupId = ""
    /**
     * Kept so onDestroy can detach the same listener instance; only legacy mode assigns it.
     */
    private var logsListener: ValueEventListener? = null
    /**
     * Set once in onCreate; it decides which loading path runs and whether onDestroy has a
     * listener to remove.
     */
    private var serverGroupMode = false
    /**
     * Keys are emails in server mode and uids in legacy mode; values are display names taken from
     * members, log actors, Firebase reads or the server-mode fallback.
     */
    private val userNameCache = mutableMapOf<String, String>()

    private fun legacyAuth() = FirebaseAuth.getInstance()
    private fun currentLegacyUser() = legacyAuth().currentUser
    private fun currentLegacyUid() = currentLegacyUser()?.uid.orEmpty()
    private fun legacyDb() = FirebaseDatabase.getInstance().reference
    private fun legacyGroupsRef() = legacyDb().child("Groups")
    private fun legacyUsersRef() = legacyDb().child("Users")
    private fun legacyGroupRef() = legacyGroupsRef().child(groupId)
    private fun legacyGroupLogsRef() = legacyGroupRef().child("modLogs")
    private fun legacyGroupLogRef(logId: String) = legacyGroupLogsRef().child(logId)
    private fun legacyUserRef(uid: String) = legacyUsersRef().child(uid)
    private fun legacyUserNameRef(uid: String) = legacyUserRef(uid).child("username")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityGroupModLogsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        groupId = intent.getStringExtra("groupId").orEmpty()
        val groupName = intent.getStringExtra("groupName").orEmpty()
        // A group name of "Team" gives "<title>: Team"; a blank name leaves the plain title.
        binding.modLogsTitle.text = if (groupName.isBlank()) {
            getString(R.string.group_mod_logs_title)
        } else {
            "${getString(R.string.group_mod_logs_title)}: $groupName"
        }

        binding.modLogsBackBtn.setOnClickListener { finish() }
        binding.modLogsRv.layoutManager = LinearLayoutManager(this)

        // The back button and layout manager are already set, but a blank id closes the screen
        // before anything is loaded.
        if (groupId.isBlank()) {
            finish()
            return
        }

        serverGroupMode = intent.getBooleanExtra("serverGroupChat", false)
        if (serverGroupMode) {
            loadServerLogs()
            return
        }

        checkLegacyAccessAndLoad()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The listener must be removed from the same path it was added to, which is rebuilt here
        // from groupId.
        if (!serverGroupMode) {
            logsListener?.let { legacyGroupLogsRef().removeEventListener(it) }
        }
        logsListener = null
    }

    override fun onResume() {
        super.onResume()
        // Server mode has no live listener, so the list is fetched again each time the screen
        // returns to the foreground.
        if (groupId.isNotBlank() && serverGroupMode) {
            loadServerLogs()
        }
    }

    private fun loadServerLogs() {
        // Members are fetched only to seed the name cache; the logs are fetched on success or
        // error, so a failed member call does not block the list.
        ServerChatsApi.getGroupMembers(
            groupId = groupId,
            onSuccess = { members ->
                members.forEach { member ->
                    if (member.email.trim().isNotBlank() && member.username.trim().isNotBlank()) {
                        userNameCache[member.email.trim()] = member.username.trim()
                    }
                }
                fetchServerLogs()
            },
            onError = {
                fetchServerLogs()
            }
        )
    }

    private fun fetchServerLogs() {
        ServerChatsApi.getGroupModLogs(
            groupId = groupId,
            onSuccess = { logs ->
                runOnUiThread {
                    // The actor's email becomes actorId, so the adapter's name lookup uses the
                    // same key the member list cached under.
                    val mapped = logs.map { item ->
                        if (item.actorEmail.isNotBlank() && item.actorUsername.isNotBlank()) {
                            userNameCache[item.actorEmail] = item.actorUsername
                        }

                        GroupModLogItem(
                            id = item.id,
                            actorId = item.actorEmail,
                            actorName = item.actorUsername,
                            targetId = item.targetEmail,
                            action = item.action,
                            reason = item.reason,
                            at = parseServerTime(item.createdAt)
                        )
                    }

                    binding.modLogsEmpty.visibility = if (mapped.isEmpty()) View.VISIBLE else View.GONE
                    // Each fetch builds a new adapter, replacing the previous list and keeping the
                    // order the server returned.
                    binding.modLogsRv.adapter = GroupModLogsAdapter(mapped) { actorId ->
                        resolveServerUserName(actorId)
                    }
                }
            },
            onError = { error ->
                runOnUiThread {
                    // A blank error message falls back to the generic string; the current adapter,
                    // if any, is left in place.
                    Toast.makeText(this, error.ifBlank { getString(R.string.error_generic) }, Toast.LENGTH_SHORT).show()
                    binding.modLogsEmpty.visibility = View.VISIBLE
                }
            }
        )
    }

    private fun checkLegacyAccessAndLoad() {
        val meId = currentLegacyUid()
        // With no signed-in user it returns without loading anything and without closing the
        // screen.
        if (meId.isBlank()) return
        legacyGroupRef().get().addOnCompleteListener { task ->
            if (!task.isSuccessful || isDestroyed) return@addOnCompleteListener
            val snap = task.result ?: return@addOnCompleteListener
            val ownerId = snap.child("ownerId").value?.toString().orEmpty()
            // Admin uids are the child keys under "admins"; their values are not read.
            val admins = snap.child("admins").children.mapNotNull { it.key }.toSet()
            val isOwner = ownerId == meId
            val isAdmin = admins.contains(meId)
            // Only the owner or an admin may view the log; anyone else gets a toast and the screen
            // closes.
            if (!isOwner && !isAdmin) {
                Toast.makeText(this, R.string.group_only_admins_settings, Toast.LENGTH_SHORT).show()
                finish()
                return@addOnCompleteListener
            }
            loadLegacyLogs()
        }
    }

    private fun loadLegacyLogs() {
        // Fires with the whole modLogs node on every change, so the list is rebuilt from scratch
        // each time.
        logsListener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val items = mutableListOf<GroupModLogItem>()
                for (child in snapshot.children) {
                    // Children without a key are skipped; missing fields become empty strings,
                    // reason stays null and a missing time becomes 0.
                    val id = child.key ?: continue
                    items.add(
                        GroupModLogItem(
                            id = id,
                            actorId = child.child("actorId").value?.toString().orEmpty(),
                            actorName = child.child("actorName").value?.toString().orEmpty(),
                            targetId = child.child("targetId").value?.toString().orEmpty(),
                            action = child.child("action").value?.toString().orEmpty(),
                            reason = child.child("reason").value?.toString(),
                            at = child.child("at").getValue(Long::class.java) ?: 0L
                        )
                    )
                }
                // Newest first, so entries with no time (0) end up at the bottom.
                items.sortByDescending { it.at }
                binding.modLogsEmpty.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
                binding.modLogsRv.adapter = GroupModLogsAdapter(items) { uid ->
                    resolveLegacyUserName(uid)
                }
            }

            // Cancellation is ignored and the list keeps whatever it last showed.
            override fun onCancelled(error: DatabaseError) = Unit
        }
        legacyGroupLogsRef().addValueEventListener(logsListener!!)
    }

    /**
     * Returns at once with the cached name, or the uid itself while Users/<uid>/username is read
     * in the background. A successful non-null read is cached, and the whole adapter is refreshed
     * so rows bind again and pick up the name. A null read is not cached, so the next bind starts
     * another read.
     */
    private fun resolveLegacyUserName(uid: String): String {
        if (uid.isBlank()) return getString(R.string.unknown_user)
        val cached = userNameCache[uid]
        if (!cached.isNullOrBlank()) return cached
        legacyUserNameRef(uid).get().addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val value = task.result?.value
                if (value != null) {
                    userNameCache[uid] = value.toString()
                    binding.modLogsRv.adapter?.notifyDataSetChanged()
                }
            }
        }
        return uid
    }

    private fun resolveServerUserName(userIdOrEmail: String): String {
        if (userIdOrEmail.isBlank()) return getString(R.string.unknown_user)
        val cached = userNameCache[userIdOrEmail]
        if (!cached.isNullOrBlank()) return cached

        val resolved = userIdOrEmail.substringBefore("@").trim().replaceFirstChar { ch ->
            if (ch.isLowerCase()) ch.titlecase(Locale.getDefault()) else ch.toString()
        }

        val finalName = resolved.ifBlank { userIdOrEmail }
        userNameCache[userIdOrEmail] = finalName
        return finalName
    }

    /**
     * Expects an ISO-8601 instant with a zone, as Instant.parse requires; null, blank or
     * unparsable input gives 0, which the list treats as "no time".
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
