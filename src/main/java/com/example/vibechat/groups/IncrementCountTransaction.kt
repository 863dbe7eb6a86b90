/*
 * Firebase transaction handler that raises an integer counter node by one. A missing node counts
 * as 0, so the first increment writes 1, and completion is ignored.
 */
package com.example.vibechat.groups

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.MutableData
import com.google.firebase.database.Transaction

class IncrementCountTransaction : Transaction.Handler {
    override fun doTransaction(currentData: MutableData): Transaction.Result {
        val count = currentData.getValue(Int::class.java) ?: 0
        currentData.value = count + 1
        return Transaction.success(currentData)
    }

    override fun onComplete(error: DatabaseError?, committed: Boolean, currentData: DataSnapshot?) {}
}
