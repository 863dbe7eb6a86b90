/*
 * Test helpers that register a real TestBackend account (request, admin approval, code check),
 * store a session for it, and turn the app's callback-style API calls into blocking ones.
 * testWorkManager must run before an upload is enqueued, and runUploads after it. The test driver
 * that runUploads needs exists only once the test WorkManager is installed. The two top-level
 * functions click an item of the latest list dialog and force a RecyclerView to lay out its rows.
 */
package com.example.vibechat.groups

import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.example.vibechat.AdminAccess
import com.example.vibechat.ChatHttpClients
import com.example.vibechat.ServerSessionStore
import com.example.vibechat.TestBackend
import com.example.vibechat.waitUntil
import com.example.vibechat.chats.ServerChatsApi
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment

/** Accounts made as a user makes one: a registration request, the admin's approval, the confirmation code. */
object GroupTestAccounts {
    private const val PASSWORD = "secret-pass"
    private val json = "application/json".toMediaType()

    fun newAccount(name: String): String {
        TestBackend.server
        // Seven trailing digits of the nanosecond clock keep repeated names apart, e.g. "owner"
        // becomes "owner4821093".
        val tag = name + System.nanoTime().toString().takeLast(7)
        val email = "$tag@mail.example"
        await<Unit> { ok, err -> ServerChatsApi.requestRegistration(email, tag, PASSWORD, { ok(Unit) }, err) }
        val admin = AdminAccess.primaryAdminEmail()
        val requests = http("GET", "/api/admin/requests?adminEmail=$admin", null).getJSONArray("items")
        // first throws if no pending request carries this email.
        val id = (0 until requests.length()).map { requests.getJSONObject(it) }.first { it.getString("user_email") == email }.getString("id")
        // Approval returns the confirmation code that the next request verifies.
        val code = http("POST", "/api/admin/requests/$id/approve", JSONObject().put("adminEmail", admin))
            .getJSONObject("item").getString("code")
        http("POST", "/api/verify-code", JSONObject().put("email", email).put("code", code))
        return email
    }

    /** WorkManager for tests, where Cloudinary's upload jobs wait for the network. */
    fun testWorkManager() {
        WorkManagerTestInitHelper.initializeTestWorkManager(
            RuntimeEnvironment.getApplication(),
            Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
    }

    /** The network is there: Cloudinary's waiting upload jobs run. */
    fun runUploads() {
        val app = RuntimeEnvironment.getApplication()
        val driver = WorkManagerTestInitHelper.getTestDriver(app)!!
        // Only ENQUEUED jobs count: those still waiting for their network constraint.
        val uploads = { WorkManager.getInstance(app).getWorkInfosByTag("com.cloudinary.android.AndroidJobStrategy\$UploadJob").get().filter { it.state == WorkInfo.State.ENQUEUED } }
        waitUntil { uploads().isNotEmpty() }
        // With the synchronous executor, each job runs as soon as its constraints are met.
        uploads().forEach { driver.setAllConstraintsMet(it.id) }
    }

    /** The device is online (Robolectric's default network has no internet capability). */
    fun signIn(email: String) {
        // The stored name is the part of the email before '@'.
        ServerSessionStore.save(RuntimeEnvironment.getApplication(), email, email.substringBefore("@"))
    }

    /** Runs one of the app's asynchronous API calls and returns what it delivers. */
    fun <T> await(call: (onSuccess: (T) -> Unit, onError: (String) -> Unit) -> Unit): T {
        val latch = CountDownLatch(1)
        var result: Result<T>? = null
        // An error message becomes an AssertionError that getOrThrow rethrows in the caller.
        call({ result = Result.success(it); latch.countDown() }, { result = Result.failure(AssertionError(it)); latch.countDown() })
        // Fails with "no answer" when neither callback fires within 10 seconds.
        check(latch.await(10, TimeUnit.SECONDS)) { "no answer" }
        return result!!.getOrThrow()
    }

    /**
     * Makes a group with an empty description and no avatar, and returns the new group's id.
     */
    fun createGroup(name: String): String =
        await<ServerChatsApi.GroupListItem> { ok, err -> ServerChatsApi.createGroup(name, "", null, ok, err) }.id

    private fun http(method: String, path: String, body: JSONObject?): JSONObject {
        val request = Request.Builder().url("https://messenger-host.example$path")
            .method(method, body?.toString()?.toRequestBody(json))
            .build()
        ChatHttpClients.newClient().newCall(request).execute().use { response ->
            val text = response.body!!.string()
            // A non-2xx status fails with the response body as the message.
            check(response.isSuccessful) { text }
            return JSONObject(text)
        }
    }
}

/** Picks an item of the latest list dialog (AlertDialog.setItems). */
fun pickDialogItem(index: Int) {
    val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
    val list = dialog.listView
    // The row view comes from the adapter, and the click runs the dialog's item listener.
    list.performItemClick(list.adapter.getView(index, null, list), index, index.toLong())
}

/** The rows a RecyclerView shows, laid out. */
fun rows(list: androidx.recyclerview.widget.RecyclerView?): List<android.view.View> {
    val rv = list!!
    // Zero specs are UNSPECIFIED, and the 1000x5000 layout decides how many rows exist as
    // children.
    rv.measure(0, 0)
    rv.layout(0, 0, 1000, 5000)
    // Only laid-out children are returned, so rows beyond the 5000 px height are not in the list.
    return (0 until rv.childCount).map { rv.getChildAt(it) }
}
