/*
 * Builds Firebase references for chats stored under Chats/{chatId}/messages and shows the
 * confirmation dialogs used to clear or delete a chat. Each reference helper calls the previous
 * one and adds at most one path step, starting at the database root. The clear-chat dialog picks
 * one of three back ends: the server group API, the server direct API, or deleting the legacy
 * messages node. On success each one removes the chat's saved hidden ids, runs the caller's
 * callback and shows a Toast. The generic danger dialog reuses the same layout with texts supplied
 * by the caller.
 */
package com.example.vibechat

import android.app.Dialog
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.example.vibechat.chats.ServerChatsApi
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import kotlin.jvm.JvmStatic

/**
 * Firebase database references for legacy chat paths ({@code Chats/{chatId}/messages}).
 */
object ChatDialogUtils {

    /**
     * Root of the default FirebaseDatabase instance; every other reference here is derived from
     * it.
     */
    @JvmStatic
    fun legacyDb(): DatabaseReference =
        FirebaseDatabase.getInstance().reference

    @JvmStatic
    fun legacyChatsRef(): DatabaseReference =
        legacyDb().child(ChatDbConstants.KEY_CHATS)

    @JvmStatic
    fun legacyChatRef(chatId: String): DatabaseReference =
        legacyChatsRef().child(chatId)

    /**
     * Returns the chat node itself, not a separate messages root, so legacyMessagesRef lands at
     * Chats/{chatId}/messages.
     */
    @JvmStatic
    fun legacyMessagesRootRef(chatId: String): DatabaseReference =
        legacyChatRef(chatId)

    @JvmStatic
    fun legacyMessagesRef(chatId: String): DatabaseReference =
        legacyMessagesRootRef(chatId)
            .child(ChatDbConstants.KEY_MESSAGES)

    /**
     * Same reference as legacyMessagesRef under a second name.
     */
    @JvmStatic
    fun legacyChatMessagesRef(chatId: String): DatabaseReference =
        legacyMessagesRef(chatId)

    /**
     * push() makes a child with a new Firebase-generated key under messages; nothing is stored
     * until the caller writes a value to it.
     */
    @JvmStatic
    fun legacyMessagePushRef(chatId: String): DatabaseReference =
        legacyChatMessagesRef(chatId).push()

    /**
     * serverGroup is checked before serverDirect, so if both are true only the group endpoint is
     * called; if both are false the legacy Firebase node is cleared.
     */
    @JvmStatic
    fun showClearChatDialog(
        activity: AppCompatActivity,
        chatId: String?,
        serverDirect: Boolean,
        serverGroup: Boolean,
        onAfterClear: Runnable
    ) {
        val inflater = LayoutInflater.from(activity)
        // Inflated with no parent, so the window size is set explicitly further down.
        val dialogView = inflater.inflate(R.layout.dialog_clear_chat_confirm, null)
        val dialog = Dialog(activity).apply {
            setContentView(dialogView)
        }
        dialogView.findViewById<TextView>(R.id.clear_chat_dialog_cancel).setOnClickListener {
            dialog.dismiss()
        }
        dialogView.findViewById<TextView>(R.id.clear_chat_dialog_confirm).setOnClickListener {
            dialog.dismiss()
            // A null id cannot address any chat, so confirm only closes the dialog.
            if (chatId == null) return@setOnClickListener

            if (serverGroup) {
                ServerChatsApi.clearGroupChat(
                    chatId,
                    {
                        // Success work is posted to the UI thread, so onAfterClear and the Toast
                        // run there whatever thread ServerChatsApi calls back on.
                        activity.runOnUiThread {
                            // Per-chat preference file, e.g. chat id abc gives
                            // vibe_chat_hidden_abc; its hidden_ids entry is dropped once the
                            // messages are cleared.
                            activity.getSharedPreferences("vibe_chat_hidden_$chatId", AppCompatActivity.MODE_PRIVATE)
                                .edit()
                                .remove("hidden_ids")
                                .apply()
                            onAfterClear.run()
                            Toast.makeText(activity, R.string.chat_cleared, Toast.LENGTH_SHORT).show()
                        }
                    },
                    { message ->
                        activity.runOnUiThread {
                            // A blank error message falls back to the generic update-failed
                            // string, so the Toast never shows empty text.
                            Toast.makeText(
                                activity,
                                message.ifBlank { activity.getString(R.string.message_update_failed) },
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                )
                // Returns so the legacy Firebase removal below is not run as well.
                return@setOnClickListener
            }

            if (serverDirect) {
                ServerChatsApi.clearDirectChat(
                    chatId,
                    {
                        activity.runOnUiThread {
                            activity.getSharedPreferences("vibe_chat_hidden_$chatId", AppCompatActivity.MODE_PRIVATE)
                                .edit()
                                .remove("hidden_ids")
                                .apply()
                            onAfterClear.run()
                            Toast.makeText(activity, R.string.chat_cleared, Toast.LENGTH_SHORT).show()
                        }
                    },
                    { message ->
                        activity.runOnUiThread {
                            Toast.makeText(
                                activity,
                                message.ifBlank { activity.getString(R.string.message_update_failed) },
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                )
                return@setOnClickListener
            }

            // Removing the messages child deletes every message of the chat in one write, while
            // the chat node and its other children stay; no runOnUiThread is used because Task
            // listeners added without an executor run on the main thread.
            legacyChatMessagesRef(chatId).removeValue().addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                    // Shows the exception text if there is one, else the generic failure string;
                    // preferences and onAfterClear are left untouched on failure.
                    Toast.makeText(
                        activity,
                        task.exception?.message ?: activity.getString(R.string.message_update_failed),
                        Toast.LENGTH_SHORT
                    ).show()
                    return@addOnCompleteListener
                }
                activity.getSharedPreferences("vibe_chat_hidden_$chatId", AppCompatActivity.MODE_PRIVATE)
                    .edit()
                    .remove("hidden_ids")
                    .apply()
                onAfterClear.run()
                Toast.makeText(activity, R.string.chat_cleared, Toast.LENGTH_SHORT).show()
            }
        }
        // A transparent window background lets the layout's own background show; the width fills
        // the screen and the height wraps the content.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window?.setLayout(
            android.view.WindowManager.LayoutParams.MATCH_PARENT,
            android.view.WindowManager.LayoutParams.WRAP_CONTENT
        )
        // Reads the window attributes, sets DialogAnim as the window animation and assigns them
        // back so the change takes effect.
        dialog.window?.attributes = dialog.window?.attributes?.apply { windowAnimations = R.style.DialogAnim }
        dialog.show()
    }

    /**
     * Same dialog as showDangerConfirmDialog with the confirm label fixed to the delete-chat
     * string; all deleting is left to onConfirm.
     */
    @JvmStatic
    fun showDeleteChatDialog(
        activity: AppCompatActivity,
        title: String,
        message: String,
        onConfirm: Runnable
    ) {
        showDangerConfirmDialog(
            activity = activity,
            title = title,
            message = message,
            confirmLabel = activity.getString(R.string.delete_chat_confirm),
            onConfirm = onConfirm
        )
    }

    @JvmStatic
    fun showDangerConfirmDialog(
        activity: AppCompatActivity,
        title: String,
        message: String,
        confirmLabel: String,
        onConfirm: Runnable
    ) {
        val inflater = LayoutInflater.from(activity)
        val dialogView = inflater.inflate(R.layout.dialog_clear_chat_confirm, null)
        // Reuses the clear-chat layout but overrides title, message and confirm label, so its
        // default texts are not shown here.
        dialogView.findViewById<TextView>(R.id.clear_chat_dialog_title).text = title
        dialogView.findViewById<TextView>(R.id.clear_chat_dialog_message).text = message
        dialogView.findViewById<TextView>(R.id.clear_chat_dialog_confirm).text = confirmLabel
        val dialog = Dialog(activity).apply { setContentView(dialogView) }
        dialogView.findViewById<TextView>(R.id.clear_chat_dialog_cancel).setOnClickListener { dialog.dismiss() }
        // onConfirm runs only from this button; cancel just dismisses.
        dialogView.findViewById<TextView>(R.id.clear_chat_dialog_confirm).setOnClickListener {
            dialog.dismiss()
            onConfirm.run()
        }
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window?.setLayout(
            android.view.WindowManager.LayoutParams.MATCH_PARENT,
            android.view.WindowManager.LayoutParams.WRAP_CONTENT
        )
        dialog.window?.attributes = dialog.window?.attributes?.apply { windowAnimations = R.style.DialogAnim }
        dialog.show()
    }
}
