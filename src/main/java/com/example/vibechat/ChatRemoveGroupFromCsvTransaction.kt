package com.example.vibechat

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.MutableData
import com.google.firebase.database.Transaction

class ChatRemoveGroupFromCsvTransaction(private val groupId: String) : Transaction.Handler {
    override fun doTransaction(currentData: MutableData): Transaction.Result {
        val str = currentData.value?.toString().orEmpty()
        if (str.isEmpty()) return Transaction.success(currentData)
        val rem = str.split(",").map { it.trim() }.filter { it.isNotEmpty() && it != groupId }
        currentData.value = rem.joinToString(",")
        return Transaction.success(currentData)
    }

    override fun onComplete(error: DatabaseError?, committed: Boolean, currentData: DataSnapshot?) {}
}
