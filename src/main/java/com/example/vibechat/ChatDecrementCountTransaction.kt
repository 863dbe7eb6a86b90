/*
 * A Firebase Realtime Database transaction handler that lowers a stored integer by one inside an
 * atomic transaction.
 */
package com.example.vibechat

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.MutableData
import com.google.firebase.database.Transaction

// Decrements the stored counter, never going below zero.
class ChatDecrementCountTransaction : Transaction.Handler {
    override fun doTransaction(currentData: MutableData): Transaction.Result {
        // A missing node reads as null, so it counts as 0. The result is 3 becomes 2, while 0 and
        // missing both store 0.
        val v = currentData.getValue(Int::class.java) ?: 0
        currentData.value = if (v > 0) v - 1 else 0
        return Transaction.success(currentData)
    }

    /**
     * The completion result is ignored, so a failed or uncommitted transaction is not reported
     * anywhere.
     */
    override fun onComplete(error: DatabaseError?, committed: Boolean, currentData: DataSnapshot?) {}
}
