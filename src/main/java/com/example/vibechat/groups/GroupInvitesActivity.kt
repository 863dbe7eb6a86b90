/*
 * Lists the group invites sent to the signed-in user and lets them accept or decline each one,
 * using one of two sources picked by the "serverGroupChat" extra. In Firebase mode, a value
 * listener on the user's groupInvites node keeps the list live, and accept or decline edit the
 * database so the listener redraws it. In server mode, ServerChatsApi is queried on every resume
 * and again after each accept or decline. Both sources are mapped into GroupInviteItem and drawn
 * by showInvites, whose adapter calls back into accept and decline.
 */
package com.example.vibechat.groups

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.vibechat.R
import com.example.vibechat.chats.ServerChatsApi
import com.example.vibechat.databinding.ActivityGroupInvitesBinding
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

class GroupInvitesActivity : AppCompatActivity() {
    private lateinit var binding: ActivityGroupInvitesBinding
    /**
     * Set in onCreate from the intent; loading, accept and decline all read it to choose between
     * Firebase and server calls.
     */
    private var serverGroupMode = false
    /**
     * Kept so onDestroy can detach the same listener instance; it stays null in server mode, where
     * no listener is registered.
     */
    private var invitesListener: ValueEventListener? = null

    private fun currentLegacyUid() = FirebaseAuth.getInstance().currentUser?.uid.orEmpty()
    private fun legacyDb() = FirebaseDatabase.getInstance().reference
    private fun legacyUserRef(uid: String) = legacyDb().child("Users").child(uid)
    private fun legacyInvitesRef() = legacyUserRef(currentLegacyUid()).child("groupInvites")
    private fun legacyGroupRef(groupId: String) = legacyDb().child("Groups").child(groupId)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityGroupInvitesBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.invitesBackBtn.setOnClickListener { finish() }
        binding.invitesRv.layoutManager = LinearLayoutManager(this)

        serverGroupMode = intent.getBooleanExtra("serverGroupChat", false)
        // The Firebase listener is registered once here and stays live until onDestroy; it is only
        // started when a signed-in uid exists.
        if (!serverGroupMode && currentLegacyUid().isNotBlank()) loadLegacyInvites()
    }

    override fun onResume() {
        super.onResume()
        // Server invites are fetched again on every resume, so the list is current after returning
        // from another screen.
        if (serverGroupMode) loadServerInvites()
    }

    override fun onDestroy() {
        super.onDestroy()
        invitesListener?.let { legacyInvitesRef().removeEventListener(it) }
        invitesListener = null
    }

    private fun loadServerInvites() {
        ServerChatsApi.getIncomingGroupInvites(
            onSuccess = { items ->
                val invites = items.map {
                    GroupInviteItem(
                        groupId = it.groupId,
                        groupName = it.groupName,
                        inviteId = it.id,
                        inviterId = it.inviterEmail,
                        inviterName = it.inviterName
                    )
                }
                runOnUiThread { showInvites(invites) }
            },
            onError = ::toast
        )
    }

    private fun loadLegacyInvites() {
        invitesListener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val invites = snapshot.children.mapNotNull { child ->
                    val inviteId = child.key ?: return@mapNotNull null
                    val groupId = child.child("groupId").value?.toString().orEmpty()
                    // Children with no groupId are dropped, because accept needs it to build the
                    // group path.
                    if (groupId.isBlank()) return@mapNotNull null
                    GroupInviteItem(
                        groupId = groupId,
                        groupName = child.child("groupName").value?.toString().orEmpty(),
                        inviteId = inviteId,
                        inviterId = child.child("inviterId").value?.toString().orEmpty(),
                        inviterName = child.child("inviterName").value?.toString().orEmpty()
                    )
                }
                showInvites(invites)
            }

            override fun onCancelled(error: DatabaseError) = toast(error.message)
        }
        legacyInvitesRef().addValueEventListener(invitesListener!!)
    }

    private fun showInvites(invites: List<GroupInviteItem>) {
        // An empty list shows the placeholder; a new adapter is built each time, so rows from the
        // previous list disappear.
        binding.invitesEmpty.visibility = if (invites.isEmpty()) View.VISIBLE else View.GONE
        binding.invitesRv.adapter = GroupInvitesAdapter(invites, ::accept, ::decline)
    }

    private fun accept(invite: GroupInviteItem) {
        if (!serverGroupMode) {
            val uid = currentLegacyUid()
            // The membership entry is written first, and the user's group list, the member count
            // and the invite are changed only after that write succeeds, so a failed join leaves
            // the invite in place.
            legacyGroupRef(invite.groupId).child("members").child(uid).child("role").setValue("member")
                .addOnSuccessListener {
                    // Both counters change through transactions, so concurrent updates to the same
                    // node are retried instead of overwritten.
                    legacyUserRef(uid).child("groups").runTransaction(AddGroupIdToCsvListTransaction(invite.groupId))
                    legacyGroupRef(invite.groupId).child("memberCount").runTransaction(IncrementCountTransaction())
                    // Deleting the invite node fires the live listener, which redraws the list
                    // without it.
                    legacyInvitesRef().child(invite.inviteId).removeValue()
                    Toast.makeText(this, R.string.group_joined, Toast.LENGTH_SHORT).show()
                }
            // Firebase mode ends here, so the server call below runs only in server mode.
            return
        }
        ServerChatsApi.acceptIncomingGroupInvite(
            invite.inviteId,
            {
                runOnUiThread {
                    Toast.makeText(this, R.string.group_joined, Toast.LENGTH_SHORT).show()
                    // Server mode has no live listener, so the list is fetched again to drop the
                    // accepted invite.
                    loadServerInvites()
                }
            },
            ::toast
        )
    }

    private fun decline(invite: GroupInviteItem) {
        if (!serverGroupMode) {
            // Removing the node lets the live listener redraw the list without this invite.
            legacyInvitesRef().child(invite.inviteId).removeValue()
            return
        }
        ServerChatsApi.declineIncomingGroupInvite(invite.inviteId, { runOnUiThread { loadServerInvites() } }, ::toast)
    }

    private fun toast(message: String) {
        runOnUiThread {
            // Blank error text falls back to the generic error string; runOnUiThread lets server
            // callbacks call this from any thread.
            Toast.makeText(this, message.ifBlank { getString(R.string.error_generic) }, Toast.LENGTH_SHORT).show()
        }
    }
}
