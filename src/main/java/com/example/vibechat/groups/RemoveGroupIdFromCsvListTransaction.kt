/*
 * Firebase transaction handler that removes every matching occurrence of one id from a
 * comma-separated string node. An empty or absent value is committed unchanged, and onComplete
 * does nothing.
 */
package com.example.vibechat.groups

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.MutableData
import com.google.firebase.database.Transaction

// Removes a value from a comma-separated list, dropping empty entries.
class RemoveGroupIdFromCsvListTransaction(private val valueToRemove: String) : Transaction.Handler {
    override fun doTransaction(currentData: MutableData): Transaction.Result {
        val currentValue = currentData.value?.toString() ?: ""
        if (currentValue.isEmpty()) {
            return Transaction.success(currentData)
        }
        
        // For example, " a,,b , a" minus "a" becomes "b". Removing the only entry writes an empty
        // string rather than deleting the node.
        val parts = currentValue.split(",")
            .map { it.trim() }
            .filter { it.isNotEmpty() && it != valueToRemove }
            
        currentData.value = parts.joinToString(",")
        return Transaction.success(currentData)
    }

    override fun onComplete(error: DatabaseError?, committed: Boolean, currentData: DataSnapshot?) {}
}
