/*
 * Shows a dialog with one tappable text view per emoji of the given array, added in array order to
 * a single row. Tapping one puts that emoji into the chat message field at the cursor or over the
 * selected text, then closes the dialog. The close button dismisses it without changing the field.
 */
package com.example.vibechat

import android.app.Activity
import android.app.Dialog
import android.widget.TextView
import com.example.vibechat.databinding.ActivityChatBinding
import kotlin.jvm.JvmStatic

/**
 * Helpers for chat emoji button (quick picker fallback).
 */
object ChatEmojiPickerUtils {

    @JvmStatic
    fun showQuickEmojiPicker(activity: Activity, binding: ActivityChatBinding, quickEmojis: Array<String>) {
        val dialogView = activity.layoutInflater.inflate(R.layout.dialog_emoji_panel, null)
        val emojiRow = dialogView.findViewById<android.widget.LinearLayout>(R.id.emoji_row)
        val closeBtn = dialogView.findViewById<android.widget.Button>(R.id.close_btn)

        val dialog = Dialog(activity).apply {
            setContentView(dialogView)
        }

        quickEmojis.forEach { emoji ->
            val tv = TextView(activity).apply {
                text = emoji
                textSize = 26f
                // 10dp converted to pixels, e.g. density 3.0 gives 30px left and right and 15px
                // top and bottom.
                val horizontalPad = (10 * activity.resources.displayMetrics.density).toInt()
                val verticalPad = horizontalPad / 2
                setPadding(horizontalPad, verticalPad, horizontalPad, verticalPad)
                setOnClickListener {
                    val editable = binding.messageEt.text ?: return@setOnClickListener
                    // Selection indices are -1 when the field has no selection, so both are
                    // clamped to 0 and the emoji goes at the start.
                    val start = binding.messageEt.selectionStart.coerceAtLeast(0)
                    val end = binding.messageEt.selectionEnd.coerceAtLeast(0)
                    // min and max order the bounds because a selection can run backwards; equal
                    // bounds mean a plain insert, e.g. cursor 4 inserts at index 4.
                    editable.replace(minOf(start, end), maxOf(start, end), emoji)
                    dialog.dismiss()
                }
            }
            emojiRow.addView(tv)
        }

        closeBtn.setOnClickListener { dialog.dismiss() }

        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window?.setLayout(
            android.view.WindowManager.LayoutParams.MATCH_PARENT,
            android.view.WindowManager.LayoutParams.WRAP_CONTENT
        )
        dialog.show()
    }
}
