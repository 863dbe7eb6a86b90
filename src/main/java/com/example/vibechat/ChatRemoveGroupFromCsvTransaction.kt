/*
 * Firebase transaction handler that removes one group id from a comma-separated string value,
 * trimming entries and dropping blanks and every copy of the id.
 */
package com.example.vibechat

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.MutableData
import com.google.firebase.database.Transaction

class ChatRemoveGroupFromCsvTransaction(private val groupId: String) : Transaction.Handler {
    override fun doTransaction(currentData: MutableData): Transaction.Result {
        val csv = currentData.value?.toString().orEmpty()
        if (csv.isEmpty()) return Transaction.success(currentData)
        // Example: " a, g1 ,,b" with groupId "g1" becomes "a,b".
        val remaining = csv.split(",").map { it.trim() }.filter { it.isNotEmpty() && it != groupId }
        currentData.value = remaining.joinToString(",")
        return Transaction.success(currentData)
    }

    override fun onComplete(error: DatabaseError?, committed: Boolean, currentData: DataSnapshot?) {}
}
