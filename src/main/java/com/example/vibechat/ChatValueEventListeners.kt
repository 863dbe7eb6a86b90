/*
 * Wraps a Firebase ValueEventListener around a data lambda and an optional cancel lambda.
 * @JvmOverloads gives Java callers a one-argument overload that leaves out cancellation.
 */
package com.example.vibechat

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

object ChatValueEventListeners {
    @JvmStatic
    @JvmOverloads
    fun create(
        onData: DataHandler,
        onCancel: CancelHandler? = null
    ): ValueEventListener {
        return object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                onData.onData(snapshot)
            }

            override fun onCancelled(error: DatabaseError) {
                // With no cancel handler, a cancelled listener, such as one denied by permission,
                // is silently ignored.
                onCancel?.onCancel(error)
            }
        }
    }

    fun interface DataHandler {
        fun onData(snapshot: DataSnapshot)
    }

    fun interface CancelHandler {
        fun onCancel(error: DatabaseError)
    }
}
