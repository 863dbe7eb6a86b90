// Stand-in for Firebase Authentication (not Google's SDK): a local in-memory email/password sign-in for VibeChat.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseUser internal constructor(val uid: String, val email: String?, val displayName: String?) {
    override fun toString() = "FirebaseUser(uid=$uid, email=$email)"
}

class AuthResult internal constructor(val user: FirebaseUser?)

class FirebaseAuthException(val errorCode: String, message: String) : Exception(message)

class FirebaseAuth private constructor() {
    private class Account(val password: String, val user: FirebaseUser)

    private val accounts = HashMap<String, Account>()

    @Volatile
    var currentUser: FirebaseUser? = null
        private set

    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> = synchronized(this) {
        val id = email.trim().lowercase()
        when {
            // An empty email or password gives a failed task here, where Firebase throws
            // IllegalArgumentException at once. Any other password is accepted, while Firebase
            // rejects passwords under six characters as weak.
            id.isEmpty() || password.isEmpty() -> fail("ERROR_INVALID_CREDENTIAL", "Given String is empty or null")
            accounts.containsKey(id) ->
                fail("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account.")
            else -> {
                val user = FirebaseUser(UUID.randomUUID().toString().replace("-", "").take(28), email.trim(), null)
                accounts[id] = Account(password, user)
                signedIn(user)
            }
        }
    }

    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> = synchronized(this) {
        val account = accounts[email.trim().lowercase()]
        when {
            account == null -> fail("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier.")
            account.password != password -> fail("ERROR_WRONG_PASSWORD", "The password is invalid.")
            else -> signedIn(account.user)
        }
    }

    private fun signedIn(user: FirebaseUser): Task<AuthResult> {
        currentUser = user
        return Tasks.forResult(AuthResult(user))
    }

    private fun fail(code: String, message: String): Task<AuthResult> = Tasks.forException(FirebaseAuthException(code, message))

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}
