/*
 * Shows a popup paste menu under the anchor view, with one entry for each kind of content the
 * clipboard currently holds. When the clipboard holds neither text nor an image, only a toast is
 * shown. Text is pasted into the message field. For an image, a content Uri goes to
 * onImageResolved; failing that, an image URL goes to onImageUrlResolved.
 */
package com.example.vibechat

import android.content.Context
import android.net.Uri
import android.view.MenuItem
import android.view.View
import android.widget.PopupMenu
import android.widget.Toast
import com.example.vibechat.databinding.ActivityChatBinding
import java.util.function.Consumer

object ChatClipboardMenuUtils {

    @JvmStatic
    fun showPasteMenu(
        context: Context,
        anchorView: View,
        binding: ActivityChatBinding,
        menuPasteTextId: Int,
        menuPasteImageId: Int,
        onImageResolved: Consumer<Uri>,
        onImageUrlResolved: Consumer<String>
    ) {
        val menu = PopupMenu(context, anchorView)
        val hasText = ChatClipboardUtils.clipboardHasText(context)
        val hasImage = ChatClipboardUtils.clipboardHasImage(context)
        if (!hasText && !hasImage) {
            Toast.makeText(context, R.string.clipboard_empty, Toast.LENGTH_SHORT).show()
            return
        }
        // Order values 0 and 1 keep the text entry above the image entry when both are shown.
        if (hasText) menu.menu.add(0, menuPasteTextId, 0, R.string.paste_text)
        if (hasImage) menu.menu.add(0, menuPasteImageId, 1, R.string.paste_image)

        // The listener returns true for the two caller-given IDs and false for any other item.
        menu.setOnMenuItemClickListener { item: MenuItem ->
            if (item.itemId == menuPasteTextId) {
                val pasted = ChatClipboardUtils.pasteFirstClipboardTextIntoEditor(context, binding.messageEt)
                // The clipboard is read again at click time, so a false result here still gets the
                // empty-clipboard toast.
                if (!pasted) Toast.makeText(context, R.string.clipboard_empty, Toast.LENGTH_SHORT).show()
                return@setOnMenuItemClickListener true
            } else if (item.itemId == menuPasteImageId) {
                // A Uri found in the clipboard takes precedence, and a URL is searched for only
                // when there is none.
                val imageUri = ChatClipboardUtils.findImageUriInClipboard(context)
                if (imageUri != null) {
                    onImageResolved.accept(imageUri)
                    return@setOnMenuItemClickListener true
                }
                val imageUrl = ChatClipboardUtils.findImageUrlInClipboard(context)
                // A null or empty URL means nothing usable was found, so neither callback runs.
                if (imageUrl.isNullOrEmpty()) {
                    Toast.makeText(context, R.string.clipboard_no_image, Toast.LENGTH_SHORT).show()
                } else {
                    onImageUrlResolved.accept(imageUrl)
                }
                return@setOnMenuItemClickListener true
            }
            return@setOnMenuItemClickListener false
        }
        menu.show()
    }
}
