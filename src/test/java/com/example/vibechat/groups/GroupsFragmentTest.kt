package com.example.vibechat.groups

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class GroupsFragmentTest {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun openGroupsTab(): Pair<MainActivity, GroupsFragment> {
        TestBackend.server
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val fragment = GroupsFragment()
        activity.supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commitNow()
        return activity to fragment
    }

    private fun list(fragment: GroupsFragment) = fragment.requireView().findViewById<RecyclerView>(R.id.groups_rv)

    private fun names(fragment: GroupsFragment): List<String> {
        val rv = list(fragment)
        rv.measure(0, 0)
        rv.layout(0, 0, 1000, 5000)
        return (0 until rv.childCount).map { rv.getChildAt(it).findViewById<android.widget.TextView>(R.id.group_name).text.toString() }
    }

    private fun menuItem(fragment: GroupsFragment, id: Int): Dialog {
        fragment.requireView().findViewById<View>(R.id.groups_menu_btn).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
        return ShadowDialog.getLatestDialog()
    }

    @Test
    fun createsAGroupWithAnAvatarFromTheMenu() {
        val owner = newAccount("owner")
        signIn(owner)
        GroupTestAccounts.testWorkManager()
        val (activity, fragment) = openGroupsTab()

        val dialog = menuItem(fragment, R.id.groups_menu_create)
        dialog.findViewById<View>(R.id.create_group_avatar).performClick()
        val picture = File(app.cacheDir, "avatar.png").apply {
            outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        shadowOf(activity).receiveResult(
            shadowOf(activity).nextStartedActivityForResult.intent,
            Activity.RESULT_OK,
            Intent().setData(Uri.fromFile(picture))
        )
        dialog.findViewById<EditText>(R.id.create_group_name).setText("Hikers")
        dialog.findViewById<EditText>(R.id.create_group_desc).setText("Weekend trips")
        dialog.findViewById<View>(R.id.create_group_create_btn).performClick()
        GroupTestAccounts.runUploads()

        waitUntil { names(fragment) == listOf("Hikers") }
        assertEquals(app.getString(R.string.group_created), ShadowToast.getTextOfLatestToast())
        val created = await<List<ServerChatsApi.GroupListItem>> { ok, err -> ServerChatsApi.getGroupsList(ok, err) }.single()
        assertEquals("Weekend trips", created.description)
        assertTrue(created.avatarUrl, created.avatarUrl.startsWith(TestBackend.server.baseUrl + "/media/"))
    }
}
