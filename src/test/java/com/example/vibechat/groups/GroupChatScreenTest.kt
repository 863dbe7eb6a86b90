/*
 * Tests ChatActivity when it is opened for a server group: quick actions, the read-only role,
 * @mentions with their push, and leaving. groupWith builds each scene through ServerChatsApi,
 * using GroupTestAccounts to create accounts, switch the signed-in account and block on callbacks.
 * Every API call acts as whoever signed in last, so the order of signIn calls decides who does
 * what. Tests then drive views, popup menus and dialogs and check the backend's store and recorded
 * pushes.
 */
package com.example.vibechat.groups

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.example.vibechat.ChatActivity
import com.example.vibechat.ChatIntentConstants
import com.example.vibechat.R
import com.example.vibechat.TestBackend
import com.example.vibechat.chats.ServerChatsApi
import com.example.vibechat.groups.GroupTestAccounts.await
import com.example.vibechat.groups.GroupTestAccounts.createGroup
import com.example.vibechat.groups.GroupTestAccounts.newAccount
import com.example.vibechat.groups.GroupTestAccounts.signIn
import com.example.vibechat.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu

/** The chat screen in a group: its quick actions, the member's role, @mentions and the group push. */
@RunWith(RobolectricTestRunner::class)
class GroupChatScreenTest {
    /**
     * Both are getters, so each use reads the current application and the backend's live store
     * rather than a value cached at construction.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val store get() = TestBackend.server.store

    /** The owner's group "Climbers" that [other] joined by link; the owner is signed in. */
    private fun groupWith(other: String): Triple<String, String, String> {
        val owner = newAccount("owner")
        signIn(owner)
        val groupId = createGroup("Climbers")
        // Created while the owner is signed in, with a lifetime of 3,600,000 ms, that is one hour;
        // `.token` is what the member passes to join.
        val token = await<ServerChatsApi.GroupInviteLinkItem> { ok, err -> ServerChatsApi.createGroupInviteLink(groupId, 3_600_000L, 0, ok, err) }.token
        val member = newAccount(other)
        signIn(member)
        await<Boolean> { ok, err -> ServerChatsApi.joinGroupByInviteLink(groupId, token, ok, err) }
        // Signs the owner back in so each test starts as the group's owner, unless it switches on
        // purpose.
        signIn(owner)
        return Triple(groupId, owner, member)
    }

    /** The chat screen as the groups tab opens it. */
    private fun openChat(groupId: String): ChatActivity {
        // Throws if the backend has no such group. Name and owner come from the store, while rules
        // and description are fixed texts that the quick-settings test expects to be passed on.
        val group = store.groups[groupId]!!
        val intent = Intent(app, ChatActivity::class.java)
            .putExtra(ChatIntentConstants.EXTRA_CHAT_ID, groupId)
            .putExtra(ChatIntentConstants.EXTRA_CHAT_NAME, group.name)
            .putExtra(ChatIntentConstants.EXTRA_IS_GROUP_CHAT, true)
            .putExtra(ChatIntentConstants.EXTRA_SERVER_GROUP_CHAT, true)
            .putExtra(ChatIntentConstants.EXTRA_GROUP_ID, groupId)
            .putExtra(ChatIntentConstants.EXTRA_GROUP_NAME, group.name)
            .putExtra(ChatIntentConstants.EXTRA_GROUP_RULES, "Be kind")
            .putExtra(ChatIntentConstants.EXTRA_GROUP_DESCRIPTION, "Weekend trips")
            .putExtra(ChatIntentConstants.EXTRA_GROUP_OWNER_EMAIL, group.ownerEmail)
        return Robolectric.buildActivity(ChatActivity::class.java, intent).setup().get()
    }

    @Test
    fun quickActionsOpenMembersAndSettingsOfTheGroup() {
        val (groupId, _, _) = groupWith("bob")
        val chat = openChat(groupId)
        // The first assertion checks that the group quick-action bar is visible. The two button
        // taps below are each checked through the next intent the activity started.
        assertEquals(View.VISIBLE, chat.findViewById<View>(R.id.group_quick_actions).visibility)

        chat.findViewById<View>(R.id.quick_members_btn).performClick()
        val members = shadowOf(chat).nextStartedActivity
        assertEquals(GroupMembersActivity::class.java.name, members.component!!.className)
        assertEquals(groupId, members.getStringExtra("groupId"))
        assertEquals("Climbers", members.getStringExtra("groupName"))
        assertTrue(members.getBooleanExtra("serverGroupChat", false))

        chat.findViewById<View>(R.id.quick_settings_btn).performClick()
        val settings = shadowOf(chat).nextStartedActivity
        assertEquals(GroupSettingsActivity::class.java.name, settings.component!!.className)
        assertEquals(groupId, settings.getStringExtra("groupId"))
        assertEquals("Be kind", settings.getStringExtra("groupRules"))
        assertEquals("Weekend trips", settings.getStringExtra("groupDescription"))
        assertTrue(settings.getBooleanExtra("serverGroupChat", false))
    }

    @Test
    fun aReadOnlyMemberSeesTheComposerDisabledAndTheServerRefuses() {
        val (groupId, _, reader) = groupWith("reader")
        // The owner, signed in at this point, gives the reader the readonly role; only afterwards
        // does the reader sign in.
        await<Unit> { ok, err -> ServerChatsApi.assignGroupMemberRole(groupId, reader, "readonly", { ok(Unit) }, err) }
        signIn(reader)

        val chat = openChat(groupId)
        val composer = chat.findViewById<EditText>(R.id.message_et)
        // The composer is disabled only once the role is known, so the test waits for it instead
        // of checking right after setup.
        waitUntil { !composer.isEnabled }
        assertFalse(chat.findViewById<View>(R.id.send_message_btn).isEnabled)
        assertEquals(app.getString(R.string.group_write_not_allowed), composer.hint.toString())

        // Sending straight through the API, bypassing the disabled UI, must fail with a message
        // naming canWrite, and the group must keep no messages. This shows the refusal also
        // happens on the server.
        val error = runCatching { await<Unit> { ok, err -> ServerChatsApi.sendGroupTextMessage(groupId, "Hi", null, { ok(Unit) }, err) } }
        assertTrue(error.exceptionOrNull()!!.message!!.contains("canWrite"))
        assertTrue(store.groups[groupId]!!.messages.isEmpty())
    }

    @Test
    fun aMentionPicksTheMemberAndPushesAMentionToHim() {
        com.example.vibechat.deviceOnline()
        val (groupId, owner, bob) = groupWith("bob")
        // The mention uses the part of the email before "@".
        val bobName = bob.substringBefore("@")
        val chat = openChat(groupId)
        val composer = chat.findViewById<EditText>(R.id.message_et)
        // The text is re-set on every round, so a fresh change is seen each time until a mention
        // popup exists.
        waitUntil {
            composer.setText("@" + bobName.take(2))
            ShadowPopupMenu.getLatestPopupMenu() != null
        }
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // Choosing the first entry replaces the typed fragment with the full mention plus a space,
        // which the assertion after the append confirms.
        assertEquals("@$bobName", popup.menu.getItem(0).title.toString())
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.getItem(0))
        composer.append("the rope is yours")
        assertEquals("@$bobName the rope is yours", composer.text.toString())
        chat.findViewById<View>(R.id.composer_action_send_btn).performClick()

        // Exactly one push must reach the mentioned member for this chat, titled with the group
        // name and marked as a user mention. The sending owner must get none.
        waitUntil { TestBackend.server.pushes.any { it.optString("targetEmail") == bob && it.optString("chatId") == groupId } }
        val push = TestBackend.server.pushes.single { it.optString("targetEmail") == bob && it.optString("chatId") == groupId }
        assertEquals("Climbers", push.getString("title"))
        assertEquals("user", push.getJSONObject("extras").getString("mentionType"))
        assertTrue(TestBackend.server.pushes.none { it.optString("targetEmail") == owner && it.optString("chatId") == groupId })
    }

    @Test
    fun aMemberLeavesTheGroupFromTheChatMenu() {
        val (groupId, _, bob) = groupWith("bob")
        signIn(bob)
        val chat = openChat(groupId)
        chat.findViewById<View>(R.id.chat_overflow_btn).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        // The leave item is found by its title among all overflow items; `single` fails if it is
        // missing or appears twice.
        val leave = (0 until menu.menu.size()).map { menu.menu.getItem(it) }
            .single { it.title == app.getString(R.string.groups_action_leave) }
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(leave)
        // Leaving is confirmed in a custom dialog through its confirm button id, not an
        // AlertDialog button.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.clear_chat_dialog_confirm).performClick()

        waitUntil { chat.isFinishing }
        // The activity must finish and the backend must no longer list the member.
        assertFalse(store.groups[groupId]!!.members.containsKey(bob))
    }
}
