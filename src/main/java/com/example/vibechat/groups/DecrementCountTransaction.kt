/*
 * Firebase transaction handler that lowers an integer counter node by one, and its completion
 * callback does nothing.
 */
package com.example.vibechat.groups

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.MutableData
import com.google.firebase.database.Transaction

class DecrementCountTransaction : Transaction.Handler {
    override fun doTransaction(currentData: MutableData): Transaction.Result {
        // A missing or null node reads as 0, so decrementing it writes 0.
        val count = currentData.getValue(Int::class.java) ?: 0
        // Never goes below zero
        currentData.value = if (count > 0) count - 1 else 0
        return Transaction.success(currentData)
    }

    override fun onComplete(error: DatabaseError?, committed: Boolean, currentData: DataSnapshot?) {}
}
