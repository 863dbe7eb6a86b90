/*
 * Robolectric tests of the groups tab against the in-process TestBackend. The end-to-end tests
 * create fresh accounts, sign one in and host GroupsFragment in MainActivity. They then click
 * through its menus, dialogs and rows, and poll with waitUntil until the visible group names or
 * the backend store match. Two tests call GroupsFragment's sortGroups and groupsToAutoArchive
 * directly on hand-built Group values. signIn only rewrites the stored session, so a test can
 * switch users while the tab stays open and reload the list with loadGroupsFromServer.
 */
package com.example.vibechat.groups

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.vibechat.ChatActivity
import com.example.vibechat.MainActivity
import com.example.vibechat.R
import com.example.vibechat.TestBackend
import com.example.vibechat.bottomnav.groups.GroupsFragment
import com.example.vibechat.chats.ServerChatsApi
import com.example.vibechat.groups.GroupTestAccounts.await
import com.example.vibechat.groups.GroupTestAccounts.createGroup
import com.example.vibechat.groups.GroupTestAccounts.newAccount
import com.example.vibechat.groups.GroupTestAccounts.signIn
import com.example.vibechat.waitUntil
import java.io.File
import org.junit.Assert.assertEquals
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
class GroupsFragmentTest {
    /**
     * A getter, so each use reads the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    private fun openGroupsTab(): Pair<MainActivity, GroupsFragment> {
        TestBackend.server
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val fragment = GroupsFragment()
        // commitNow attaches the fragment and creates its view before the pair is returned.
        activity.supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commitNow()
        return activity to fragment
    }

    private fun list(fragment: GroupsFragment): RecyclerView? = fragment.requireView().findViewById(R.id.groups_rv)

    private fun names(fragment: GroupsFragment): List<String> =
        rows(list(fragment)).map { it.findViewById<TextView>(R.id.group_name).text.toString() }

    private fun menuItem(fragment: GroupsFragment, id: Int): Dialog {
        // Opens the tab's menu and clicks one of its items, then returns the dialog that item
        // opened, which is the latest one by then.
        fragment.requireView().findViewById<View>(R.id.groups_menu_btn).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
        return ShadowDialog.getLatestDialog()
    }

    @Test
    fun createsAGroupWithAnAvatarFromTheMenu() {
        val owner = newAccount("owner")
        signIn(owner)
        // Installed before the tab opens, so the avatar upload is queued on the test WorkManager.
        GroupTestAccounts.testWorkManager()
        val (activity, fragment) = openGroupsTab()

        val dialog = menuItem(fragment, R.id.groups_menu_create)
        dialog.findViewById<View>(R.id.create_group_avatar).performClick()
        // A 4x4 PNG in the cache serves as the picked picture.
        val picture = File(app.cacheDir, "avatar.png").apply {
            outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // Answers the picker that the avatar click started with RESULT_OK and the file's URI.
        shadowOf(activity).receiveResult(
            shadowOf(activity).nextStartedActivityForResult.intent,
            Activity.RESULT_OK,
            Intent().setData(Uri.fromFile(picture))
        )
        dialog.findViewById<EditText>(R.id.create_group_name).setText("Hikers")
        dialog.findViewById<EditText>(R.id.create_group_desc).setText("Weekend trips")
        dialog.findViewById<View>(R.id.create_group_create_btn).performClick()
        // The upload stays queued until this marks its network constraint met.
        GroupTestAccounts.runUploads()

        waitUntil { names(fragment) == listOf("Hikers") }
        assertEquals(app.getString(R.string.group_created), ShadowToast.getTextOfLatestToast())
        // The owner is new, so single() finds exactly the group just made.
        val created = await<List<ServerChatsApi.GroupListItem>> { ok, err -> ServerChatsApi.getGroupsList(ok, err) }.single()
        assertEquals("Weekend trips", created.description)
        assertTrue(created.avatarUrl, created.avatarUrl.startsWith(TestBackend.server.baseUrl + "/media/"))
    }

    private fun join(fragment: GroupsFragment, link: String) {
        // Cleared so the wait below stops at this join's toast, not an earlier one.
        ShadowToast.reset()
        val dialog = menuItem(fragment, R.id.groups_menu_join)
        dialog.findViewById<EditText>(R.id.group_join_input).setText(link)
        dialog.findViewById<View>(R.id.group_join_btn).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
    }

    @Test
    fun joinsByLinkAndRefusesAnExpiredOrUsedUpLink() {
        val owner = newAccount("owner")
        signIn(owner)
        val groupId = createGroup("Readers")
        // 3_600_000 ms is one hour, with at most one use.
        val link = await<ServerChatsApi.GroupInviteLinkItem> { ok, err -> ServerChatsApi.createGroupInviteLink(groupId, 3_600_000L, 1, ok, err) }.link
        // This link lives 1 ms; the sleep below lets it lapse before anyone joins.
        val expired = await<ServerChatsApi.GroupInviteLinkItem> { ok, err -> ServerChatsApi.createGroupInviteLink(groupId, 1L, 0, ok, err) }.link
        Thread.sleep(5)

        signIn(newAccount("reader"))
        val (_, fragment) = openGroupsTab()
        join(fragment, link)
        assertEquals(app.getString(R.string.group_joined), ShadowToast.getTextOfLatestToast())
        waitUntil { names(fragment) == listOf("Readers") }

        // A third account tries the link the reader used up; the fragment stays open and only the
        // stored session changes.
        signIn(newAccount("late"))
        join(fragment, link)
        // The toast shows the server's error text as is.
        assertEquals("invite link has no uses left", ShadowToast.getTextOfLatestToast())
        join(fragment, expired)
        assertEquals("invite link expired", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aMemberLeavesAndTheOwnerDeletes() {
        val owner = newAccount("owner")
        signIn(owner)
        val groupId = createGroup("Choir")
        // The join below succeeds with a maximum of 0, so 0 does not block joining here.
        val link = await<ServerChatsApi.GroupInviteLinkItem> { ok, err -> ServerChatsApi.createGroupInviteLink(groupId, 3_600_000L, 0, ok, err) }
        signIn(newAccount("singer"))
        // Joined through the API, so the list shows the group when the tab opens.
        await<Boolean> { ok, err -> ServerChatsApi.joinGroupByInviteLink(groupId, link.token, ok, err) }

        val (_, fragment) = openGroupsTab()
        waitUntil { names(fragment) == listOf("Choir") }
        rows(list(fragment))[0].performLongClick()
        pickDialogItem(2) // leave
        waitUntil { names(fragment).isEmpty() }
        // Only the owner is left in the backend's member list.
        assertEquals(1, TestBackend.server.store.groups[groupId]!!.members.size)

        signIn(owner)
        // Signing in does not refresh the tab, so the list is reloaded as the owner.
        fragment.loadGroupsFromServer()
        waitUntil { names(fragment) == listOf("Choir") }
        rows(list(fragment))[0].performLongClick()
        pickDialogItem(3) // delete, offered to the owner only
        waitUntil { names(fragment).isEmpty() }
        // Deleting removes the group from the backend store, not only from the list.
        assertTrue(TestBackend.server.store.groups[groupId] == null)
    }

    @Test
    fun pinnedGroupsComeFirstThenTheChosenOrder() {
        // One day in milliseconds: 86,400,000.
        val day = 24L * 60 * 60 * 1000
        val a = Group("a", "Alpha", 1, lastActivity = 1 * day, createdAt = 3 * day)
        val b = Group("b", "beta", 1, lastActivity = 3 * day, createdAt = 1 * day)
        val c = Group("c", "Gamma", 1, lastActivity = 2 * day, createdAt = 2 * day, isPinned = true)
        fun order(sort: String) = GroupsFragment.sortGroups(listOf(a, b, c), sort).map { it.id }
        // Pinned c leads; then comes last activity, newest first: b at 3 days before a at 1 day.
        assertEquals(listOf("c", "b", "a"), order(GroupsFragment.SORT_ACTIVITY))
        assertEquals(listOf("c", "a", "b"), order(GroupsFragment.SORT_ALPHA))
        // By creation time, a (3 days) comes before b (1 day), newest first.
        assertEquals(listOf("c", "a", "b"), order(GroupsFragment.SORT_TIME))
    }

    @Test
    fun autoArchiveTakesOnlyQuietUnpinnedReadGroups() {
        val day = 24L * 60 * 60 * 1000
        val now = 100 * day
        val quiet = Group("quiet", "Quiet", 1, lastActivity = now - 8 * day)
        val recent = Group("recent", "Recent", 1, lastActivity = now - 2 * day)
        val pinned = quiet.copy(id = "pinned", isPinned = true)
        val unread = quiet.copy(id = "unread", unreadCount = 3)
        val archived = quiet.copy(id = "archived", isArchived = true)
        val all = listOf(quiet, recent, pinned, unread, archived)
        // Only "quiet", idle 8 days past a 7-day limit, qualifies. "recent" is idle just 2 days,
        // and the pinned, unread and already archived copies are skipped.
        assertEquals(listOf("quiet"), GroupsFragment.groupsToAutoArchive(all, 7, now).map { it.id })
        // A 30-day limit catches none of them, 8 days being the longest idle time.
        assertEquals(emptyList<Group>(), GroupsFragment.groupsToAutoArchive(all, 30, now))
        // A limit of 0 archives nothing, though every group here is idle longer than 0 days.
        assertEquals(emptyList<Group>(), GroupsFragment.groupsToAutoArchive(all, 0, now))
    }

    @Test
    fun aQuietGroupTakenOutOfTheArchiveStaysOut() {
        val owner = newAccount("owner")
        signIn(owner)
        val group = TestBackend.server.store.groups[createGroup("Quiet")]!!
        // Backdates the group by 8 days in the store so the 7-day choice below takes it.
        group.lastActivityAt -= 8 * 24 * 60 * 60 * 1000L
        val (_, fragment) = openGroupsTab()
        waitUntil { names(fragment) == listOf("Quiet") }
        fragment.requireView().findViewById<View>(R.id.groups_auto_archive_btn).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.group_auto_archive_7_btn).performClick()
        waitUntil { names(fragment).isEmpty() }
        // Archiving is recorded per user, in the group's archivedBy.
        assertTrue(group.archivedBy.contains(owner))

        // Switches the list to archived groups, where the quiet group shows.
        fragment.requireView().findViewById<View>(R.id.groups_archived_toggle).performClick()
        waitUntil { names(fragment) == listOf("Quiet") }
        rows(list(fragment))[0].performLongClick()
        pickDialogItem(1) // unarchive
        waitUntil { names(fragment).isEmpty() }
        // Gives delayed work on the main thread time to run before checking that the group stayed
        // unarchived.
        Thread.sleep(500)
        ShadowLooper.idleMainLooper()
        assertTrue(group.archivedBy.isEmpty())
    }

    @Test
    fun aRowReboundToAGroupWithoutAvatarKeepsTheDefaultIcon() {
        // The address is never registered; only a stored session is made.
        signIn("viewer@mail.example")
        val (_, fragment) = openGroupsTab()
        val avatar = TestBackend.server.baseUrl + "/gifs/happy-cat.gif"
        val adapter = GroupsAdapter(listOf(Group("a", "Alpha", 1, avatarUrl = avatar), Group("b", "Beta", 1)), {}, {})
        // Two holders from the same adapter: one is rebound, the other only watches the avatar
        // load.
        val (row, witness) = List(2) { adapter.createViewHolder(list(fragment)!!, 0) }
        adapter.bindViewHolder(witness, 0)
        // Starts the same avatar load on the row that is then rebound.
        adapter.bindViewHolder(row, 0)
        adapter.bindViewHolder(row, 1) // the row is recycled for a group without an avatar
        fun icon(holder: RecyclerView.ViewHolder) = holder.itemView.findViewById<ImageView>(R.id.group_avatar).drawable
        waitUntil { icon(witness) != null } // the avatar has come, for both rows that asked for it
        // The late avatar for group a must not replace group b's default icon on the reused row.
        assertEquals(R.drawable.outline_person_24, shadowOf(icon(row)).createdFromResId)
    }

    /** Opens the group's row; the chat screen starts with what the tab hands on. */
    private fun openChat(activity: MainActivity, fragment: GroupsFragment): ChatActivity {
        waitUntil { names(fragment).isNotEmpty() }
        // Clicking the first row starts the chat through an intent that Robolectric records but
        // does not launch.
        rows(list(fragment))[0].performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, intent.component!!.className)
        // Builds the chat screen by hand from the recorded intent.
        return Robolectric.buildActivity(ChatActivity::class.java, intent).setup().get()
    }

    private fun ChatActivity.send(text: String) {
        findViewById<EditText>(R.id.message_et).setText(text)
        findViewById<View>(R.id.composer_action_send_btn).performClick()
    }

    @Test
    fun aMessageSentInTheGroupShowsInTheList() {
        com.example.vibechat.deviceOnline()
        val owner = newAccount("owner")
        signIn(owner)
        val groupId = createGroup("Runners")
        val (activity, fragment) = openGroupsTab()

        openChat(activity, fragment).send("Start at seven")
        // The message reaches the backend store before the list is reloaded.
        waitUntil { TestBackend.server.store.groups[groupId]!!.messages.isNotEmpty() }
        fragment.loadGroupsFromServer()
        waitUntil {
            // The row shows sender and text, the sender being the email's local part, e.g.
            // "owner4821093: Start at seven".
            rows(list(fragment)).singleOrNull()?.findViewById<TextView>(R.id.group_last_message)?.text.toString() ==
                "${owner.substringBefore("@")}: Start at seven"
        }
    }
}
