/*
 * Tests the group management screens against TestBackend: members (mute, admin, kick, invite link,
 * direct invite), the invites list, roles, the moderation log, a log on the Firebase path, and
 * settings. groupWith builds a group through ServerChatsApi, with every named account joining by
 * one invite link. It leaves the owner signed in, so screens open with owner rights unless a test
 * signs in someone else. Small helpers find member rows, flatten a dialog's view tree to reach
 * unnamed widgets, and press a dialog's positive button. Each step waits on the looper for the
 * server's answer before checking the UI or the backend store.
 */
package com.example.vibechat.groups

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.example.vibechat.R
import com.example.vibechat.TestBackend
import com.example.vibechat.chats.ServerChatsApi
import com.example.vibechat.groups.GroupTestAccounts.await
import com.example.vibechat.groups.GroupTestAccounts.createGroup
import com.example.vibechat.groups.GroupTestAccounts.newAccount
import com.example.vibechat.groups.GroupTestAccounts.signIn
import com.example.vibechat.waitUntil
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class GroupScreensTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val store get() = TestBackend.server.store

    /** An owner's group that the named others joined by link; the owner is signed in. */
    private fun groupWith(vararg others: String): Pair<String, List<String>> {
        val owner = newAccount("owner")
        signIn(owner)
        val groupId = createGroup("Climbers")
        val token = await<ServerChatsApi.GroupInviteLinkItem> { ok, err -> ServerChatsApi.createGroupInviteLink(groupId, 3_600_000L, 0, ok, err) }.token
        val emails = others.map { name ->
            newAccount(name).also { email ->
                signIn(email)
                await<Boolean> { ok, err -> ServerChatsApi.joinGroupByInviteLink(groupId, token, ok, err) }
            }
        }
        signIn(owner)
        return groupId to listOf(owner) + emails
    }

    /**
     * Every screen here gets the same three extras; `setup()` takes it through create, start and
     * resume.
     */
    private fun <T : Activity> open(type: Class<T>, groupId: String): T =
        Robolectric.buildActivity(
            type,
            Intent(app, type).putExtra("groupId", groupId).putExtra("groupName", "Climbers").putExtra("serverGroupChat", true)
        ).setup().get()

    /**
     * Rows show the email's part before "@", so that is what is matched. waitUntil fails the test
     * on timeout, so `row` is set whenever this returns.
     */
    private fun memberRow(activity: Activity, email: String): View {
        val name = email.substringBefore("@")
        var row: View? = null
        waitUntil {
            row = rows(activity.findViewById<RecyclerView>(R.id.members_rv)).firstOrNull {
                it.findViewById<TextView>(R.id.member_name).text == name
            }
            row != null
        }
        return row!!
    }

    /**
     * Pre-order walk of the view and all its descendants, used to reach checkboxes and text fields
     * inside dialogs that have no ids.
     */
    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    private fun confirmLatest() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun ownerMutesMakesAdminAndKicksMembers() {
        val (groupId, emails) = groupWith("bob", "cat")
        val (_, bob, cat) = emails
        val group = store.groups[groupId]!!
        val activity = open(GroupMembersActivity::class.java, groupId)

        memberRow(activity, bob).performClick()
        pickDialogItem(0) // mute
        pickDialogItem(0) // 15 minutes
        val mutedLabel = app.getString(R.string.group_notifications_muted_until, "")
        // Formatting with an empty argument leaves only the fixed part of the muted label, so
        // `contains` matches whatever end time is shown.
        waitUntil { memberRow(activity, bob).findViewById<TextView>(R.id.member_meta).text.contains(mutedLabel) }
        assertTrue(group.members[bob]!!.muteUntil > System.currentTimeMillis())

        memberRow(activity, cat).performClick()
        pickDialogItem(3) // make admin
        // Only the backend's role is checked for the promotion, not the row's text.
        waitUntil { group.members[cat]!!.role == "admin" }

        memberRow(activity, bob).performClick()
        pickDialogItem(1) // kick
        confirmLatest()
        waitUntil { !group.members.containsKey(bob) }
        // After the kick, only the owner and cat remain, so the list must shrink to two rows.
        waitUntil { rows(activity.findViewById(R.id.members_rv)).size == 2 }
    }

    @Test
    fun inviteLinkIsMadeThroughItsThreeDialogsAndOpensTheQrScreen() {
        val (groupId, _) = groupWith()
        val activity = open(GroupMembersActivity::class.java, groupId)
        // The link button becomes visible only after the screen learns the owner's rights, so the
        // test waits for it.
        waitUntil { activity.findViewById<View>(R.id.members_invite_link_btn).visibility == View.VISIBLE }

        activity.findViewById<View>(R.id.members_invite_link_btn).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.invite_link_1d_btn).performClick()
        val limit = ShadowDialog.getLatestDialog()
        limit.findViewById<EditText>(R.id.invite_link_limit_input).setText("3")
        limit.findViewById<View>(R.id.invite_link_limit_create_btn).performClick()
        waitUntil { ShadowDialog.getLatestDialog().findViewById<View>(R.id.invite_link_ready_value) != null }

        val ready = ShadowDialog.getLatestDialog()
        val link = ready.findViewById<TextView>(R.id.invite_link_ready_value).text.toString()
        assertTrue(link, link.startsWith("vibechat://group-invite?groupId=$groupId&token="))
        // `values.last()` takes the link most recently added in the map's iteration order; the
        // limit typed as "3" must reach the server as maxUses.
        assertEquals(3, store.groups[groupId]!!.inviteLinks.values.last().maxUses)
        ready.findViewById<View>(R.id.invite_link_qr_btn).performClick()
        val qr = shadowOf(activity).nextStartedActivity
        assertEquals(GroupInviteQrActivity::class.java.name, qr.component!!.className)
        assertEquals(link, qr.getStringExtra("inviteLink"))
    }

    @Test
    fun invitedUserAcceptsTheInvite() {
        val (groupId, _) = groupWith()
        val guest = newAccount("guest")
        val members = open(GroupMembersActivity::class.java, groupId)
        members.findViewById<View>(R.id.members_invite_btn).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // The invite is addressed by the part of the email before "@", sent while the owner is
        // signed in.
        dialog.findViewById<EditText>(R.id.group_invite_input).setText(guest.substringBefore("@"))
        dialog.findViewById<View>(R.id.group_invite_send_btn).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.group_invite_sent) }

        // Only after switching to the guest does the invites screen list the pending invite;
        // accepting it must add the guest and leave the empty view shown.
        signIn(guest)
        val invites = Robolectric.buildActivity(
            GroupInvitesActivity::class.java,
            Intent(app, GroupInvitesActivity::class.java).putExtra("serverGroupChat", true)
        ).setup().get()
        var row: View? = null
        waitUntil { row = rows(invites.findViewById(R.id.invites_rv)).firstOrNull(); row != null }
        assertEquals("Climbers", row!!.findViewById<TextView>(R.id.invite_group_name).text)
        row!!.findViewById<View>(R.id.invite_accept_btn).performClick()
        waitUntil { store.groups[groupId]!!.members.containsKey(guest) }
        waitUntil { invites.findViewById<View>(R.id.invites_empty).visibility == View.VISIBLE }
    }

    @Test
    fun roleEditedAndSaved() {
        val (groupId, _) = groupWith()
        val activity = open(GroupRolesActivity::class.java, groupId)
        val container = activity.findViewById<LinearLayout>(R.id.group_roles_container)
        // A new group is expected to come with exactly three roles, hence the wait for three rows.
        waitUntil { container.childCount == 3 }
        val readOnly = (0 until container.childCount).map { container.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.role_name_tv).text == "Read only" }

        readOnly.findViewById<View>(R.id.role_edit_btn).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val boxes = views(dialog.window!!.decorView).filterIsInstance<CheckBox>()
        // The dialog's checkboxes have no ids, so the one to tick is picked by its label text.
        boxes.first { it.text == app.getString(R.string.group_role_can_react) }.isChecked = true
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        waitUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.group_role_saved) }
        val flags = store.groups[groupId]!!.roles["readonly"]!!.flags
        assertEquals(true, flags["canReact"])
        assertEquals(false, flags["canWrite"])

        // A new role whose name differs from an existing one only by case is a role of its own
        ShadowToast.reset()
        activity.findViewById<View>(R.id.group_role_add_btn).performClick()
        val create = ShadowDialog.getLatestDialog() as AlertDialog
        views(create.window!!.decorView).filterIsInstance<EditText>().single().setText("READONLY")
        create.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.group_role_saved) }
        val roles = store.groups[groupId]!!.roles
        // A fourth role exists and the original key still holds "Read only" with canReact set, so
        // the upper-case name did not overwrite it.
        assertEquals(4, roles.size)
        assertEquals("Read only", roles["readonly"]!!.name)
        assertEquals(true, roles["readonly"]!!.flags["canReact"])
    }

    @Test
    fun modLogListsAKick() {
        val (groupId, emails) = groupWith("rowdy")
        // Kicks the second list entry (the joiner) as the owner, with a reason, before the log
        // screen opens.
        await<Unit> { ok, err -> ServerChatsApi.kickGroupMember(groupId, emails[1], "spam", { ok(Unit) }, err) }

        val activity = open(GroupModLogsActivity::class.java, groupId)
        var titles = emptyList<String>()
        waitUntil {
            titles = rows(activity.findViewById(R.id.mod_logs_rv)).map { it.findViewById<TextView>(R.id.mod_log_title).text.toString() }
            titles.isNotEmpty()
        }
        // Only the newest title is checked, and it must end with the kick label.
        assertTrue(titles.toString(), titles.first().endsWith(app.getString(R.string.group_mod_kick)))
    }

    @Test
    fun legacyModLogLeftBeforeTheAccessCheckAnswersListensNoMore() {
        // This test uses the Firebase path: it creates a user and writes that user's uid as
        // ownerId under Groups/<id>, with no server-group extra on the intent.
        val uid = FirebaseAuth.getInstance().createUserWithEmailAndPassword("mod${System.nanoTime()}@legacy.example", "secret1").result.user!!.uid
        val groupId = "legacy-${System.nanoTime()}"
        FirebaseDatabase.getInstance().reference.child("Groups").child(groupId).child("ownerId").setValue(uid)
        // Only `create()` runs, not setup, so the screen is destroyed before the group lookup can
        // answer.
        val screen = Robolectric.buildActivity(GroupModLogsActivity::class.java, Intent(app, GroupModLogsActivity::class.java).putExtra("groupId", groupId)).create()
        screen.destroy() // the user leaves before the group lookup answers
        ShadowLooper.idleMainLooper()
        // Idling the looper lets any late answer run. The list then has no adapter, meaning
        // nothing attached to the destroyed screen.
        assertNull(screen.get().findViewById<RecyclerView>(R.id.mod_logs_rv).adapter)
    }

    @Test
    fun settingsRenameRulesAndWhoMayWrite() {
        val (groupId, _) = groupWith()
        val activity = open(GroupSettingsActivity::class.java, groupId)
        val writeGroup = activity.findViewById<android.widget.RadioGroup>(R.id.group_write_rg)
        // The radio group starting on "everyone may write" is taken as the sign that the settings
        // have loaded.
        waitUntil { writeGroup.checkedRadioButtonId == R.id.group_write_all_rb }

        activity.findViewById<View>(R.id.group_rename_btn).performClick()
        val rename = ShadowDialog.getLatestDialog()
        rename.findViewById<EditText>(R.id.group_rename_input).setText("Boulderers")
        rename.findViewById<View>(R.id.group_rename_save_btn).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.group_settings_saved) }
        assertEquals("Boulderers", store.groups[groupId]!!.name)

        ShadowToast.reset()
        activity.findViewById<EditText>(R.id.group_rules_et).setText("No spam")
        // Switching to admins-only and saving must turn off canWrite on the member role, along
        // with storing the new rules.
        writeGroup.check(R.id.group_write_admins_rb)
        activity.findViewById<View>(R.id.group_settings_save_btn).performClick()
        waitUntil { store.groups[groupId]!!.roles["member"]!!.flags["canWrite"] == false }
        waitUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.group_settings_saved) }
        assertEquals("No spam", store.groups[groupId]!!.rules)

        // The manage button opens the members screen for the same server group.
        activity.findViewById<View>(R.id.group_members_manage_btn).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(GroupMembersActivity::class.java.name, next.component!!.className)
        assertEquals(groupId, next.getStringExtra("groupId"))
        assertTrue(next.getBooleanExtra("serverGroupChat", false))
    }
}
