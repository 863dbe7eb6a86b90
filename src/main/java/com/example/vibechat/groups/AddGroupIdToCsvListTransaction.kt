/*
 * Firebase transaction handler that adds one group id to a comma-separated string stored at a
 * database node. A missing node reads as an empty string, so the first id is written with no
 * leading comma. Firebase may rerun doTransaction with fresher data, and onComplete ignores the
 * outcome.
 */
package com.example.vibechat.groups

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.MutableData
import com.google.firebase.database.Transaction

// Appends the group id to a comma-separated id list unless it is already present.
class AddGroupIdToCsvListTransaction(private val groupId: String) : Transaction.Handler {
    override fun doTransaction(currentData: MutableData): Transaction.Result {
        val currentIds = currentData.value?.toString() ?: ""
        if (currentIds.isEmpty()) {
            currentData.value = groupId
        } else {
            // Entries are trimmed only for the check: with "a, b" and id "b", nothing changes, and
            // any append keeps the stored spacing as it is.
            val idList = currentIds.split(",").map { it.trim() }
            if (!idList.contains(groupId)) {
                val newIds = "$currentIds,$groupId"
                currentData.value = newIds
            }
        }
        return Transaction.success(currentData)
    }

    override fun onComplete(error: DatabaseError?, committed: Boolean, currentData: DataSnapshot?) {}
}
