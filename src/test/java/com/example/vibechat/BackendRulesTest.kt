package com.example.vibechat

import com.example.vibechat.TestAccounts.call
import com.example.vibechat.TestAccounts.failure
import com.example.vibechat.TestAccounts.signIn
import com.example.vibechat.TestAccounts.signInAsAdmin
import com.example.vibechat.chats.ServerChatsApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The stand-in's rules that the app's screens rest on, each met through the app's own client function. */
@RunWith(RobolectricTestRunner::class)
class BackendRulesTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun backend() {
        TestBackend.server
    }

    private fun newGroup(owner: String): String {
        signIn(owner)
        return call { ok, err -> ServerChatsApi.createGroup("Клуб", onSuccess = ok, onError = err) }.id
    }

    private fun deviceState(): String? = call { ok, err ->
        DeviceBanChecker.checkCurrentDevice(app, onBlocked = { ok(it ?: "blocked") }, onAllowed = { ok(null) }, onError = { err("error") })
    }

    @Test
    fun aBlockedDeviceIsToldSoUntilUnbanned() {
        val device = DeviceFingerprintPayload.create(app)
        val token = device.optString("deviceToken")
        val hash = device.optString("androidIdHash")
        assertEquals(null, deviceState())

        signInAsAdmin()
        call<Unit> { ok, err -> ServerChatsApi.blockAdminDevice(token, hash, "мошенничество", { ok(Unit) }, err) }
        assertEquals("мошенничество", deviceState())

        call<Unit> { ok, err -> ServerChatsApi.unbanAdminDevice(token, hash, { ok(Unit) }, err) }
        assertEquals(null, deviceState())
    }

    @Test
    fun onlyMembersReadAGroup() {
        val owner = TestAccounts.create("owner", "secret1")
        val outsider = TestAccounts.create("outsider", "secret1")
        val group = newGroup(owner)
        val link = call { ok, err -> ServerChatsApi.createGroupInviteLink(group, 3_600_000L, 0, ok, err) }

        signIn(outsider)
        assertTrue(failure { ok, err -> ServerChatsApi.getGroupMessages(group, onSuccess = ok, onError = err) }.contains("not a member"))
        call { ok, err -> ServerChatsApi.joinGroupByInviteLink(group, link.token, ok, err) }
        call { ok, err -> ServerChatsApi.getGroupMessages(group, onSuccess = ok, onError = err) }
    }

    @Test
    fun expiredAndUsedUpInviteLinksAreRefused() {
        val owner = TestAccounts.create("host", "secret1")
        val group = newGroup(owner)
        val expired = call { ok, err -> ServerChatsApi.createGroupInviteLink(group, 1L, 0, ok, err) }
        val single = call { ok, err -> ServerChatsApi.createGroupInviteLink(group, 3_600_000L, 1, ok, err) }
        Thread.sleep(20)

        signIn(TestAccounts.create("late", "secret1"))
        assertTrue(failure { ok, err -> ServerChatsApi.joinGroupByInviteLink(group, expired.token, ok, err) }.contains("expired"))
        assertEquals(false, call { ok, err -> ServerChatsApi.joinGroupByInviteLink(group, single.token, ok, err) })
        signIn(TestAccounts.create("second", "secret1"))
        assertTrue(failure { ok, err -> ServerChatsApi.joinGroupByInviteLink(group, single.token, ok, err) }.contains("no uses left"))
    }

    @Test
    fun adminRoutesServeOnlyTheAdminAccount() {
        val user = TestAccounts.create("curious", "secret1")
        val target = TestAccounts.create("target", "secret1")
        signIn(user)
        assertTrue(failure { ok, err -> ServerChatsApi.getAdminServerStatus(ok, err) }.contains("admin access required"))
        assertTrue(failure { ok, err -> ServerChatsApi.deleteAdminUser(target, { ok(Unit) }, err) }.contains("admin access required"))
        call { ok, err -> ServerChatsApi.getUserProfile(target, ok, err) }

        signInAsAdmin()
        call { ok, err -> ServerChatsApi.getAdminServerStatus(ok, err) }
        call<Unit> { ok, err -> ServerChatsApi.deleteAdminUser(target, { ok(Unit) }, err) }
    }
}
