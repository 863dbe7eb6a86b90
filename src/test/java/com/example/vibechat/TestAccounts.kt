package com.example.vibechat

import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import stubs.backend.Account

/** Test set-up: accounts in the stand-in, the app's session switched between them, and the app's async calls awaited. */
object TestAccounts {
    /**
     * The counter keeps addresses unique within one run; the nanoTime suffix makes them differ
     * between runs on the same backend.
     */
    private val counter = AtomicInteger()

    /** A fresh address (the stand-in lives for the whole JVM). */
    fun freshEmail(prefix: String) = "$prefix${counter.incrementAndGet()}.${System.nanoTime() % 100000}@vibe.example"

    /** An account that already went through sign-up. */
    fun create(prefix: String, password: String): String {
        val email = freshEmail(prefix)
        val store = TestBackend.server.store
        // The backend's threads read the store, so the account is only added under its lock and
        // after its password is set.
        synchronized(store) {
            val account = Account(email, email.substringBefore('@'), store.now())
            store.setPassword(account, password)
            store.accounts[email] = account
        }
        return email
    }

    /** The app's session is [email]'s (ServerChatsApi calls as that user). */
    fun signIn(email: String) = ServerSessionStore.save(RuntimeEnvironment.getApplication(), email, email.substringBefore('@'))

    fun signInAsAdmin() = signIn(AdminAccess.primaryAdminEmail())

    /** Runs an async app call and waits for its onSuccess value; its onError fails the test. */
    fun <T> call(start: (onSuccess: (T) -> Unit, onError: (String) -> Unit) -> Unit): T {
        // Callbacks may arrive on another thread; holding a Result lets the failure be thrown on
        // the test thread.
        val result = AtomicReference<Result<T>?>()
        start({ result.set(Result.success(it)) }, { result.set(Result.failure(AssertionError(it))) })
        waitUntil { result.get() != null }
        // getOrThrow rethrows the AssertionError built from onError.
        return result.get()!!.getOrThrow()
    }

    /** Runs an async app call that must fail; returns its error. */
    fun failure(start: (onSuccess: (Any?) -> Unit, onError: (String) -> Unit) -> Unit): String {
        val error = AtomicReference<String?>()
        // Reaching onSuccess is itself the failure.
        start({ throw AssertionError("expected an error, got $it") }, { error.set(it) })
        waitUntil { error.get() != null }
        return error.get()!!
    }

    /** The admin approves [email]'s registration request as AdminRequestsActivity does; returns the code. */
    fun approveRegistration(email: String): String {
        val admin = AdminAccess.primaryAdminEmail()
        val client = ChatHttpClients.newClient()
        val list = client.newCall(Request.Builder().url("https://app-server.example/api/admin/requests?adminEmail=$admin").build())
            .execute().use { JSONObject(it.body!!.string()).getJSONArray("items") }
        // last: the newest request for this email, in case earlier ones exist.
        val id = (0 until list.length()).map { list.getJSONObject(it) }.last { it.getString("user_email") == email }.getString("id")
        val body = JSONObject().put("reply", "").put("adminEmail", admin).toString()
            .toRequestBody("application/json; charset=utf-8".toMediaType())
        return client.newCall(Request.Builder().url("https://app-server.example/api/admin/requests/$id/approve").post(body).build())
            .execute().use { JSONObject(it.body!!.string()).getJSONObject("item").getString("code") }
    }
}
