/*
 * Shows short toasts for chat events, mostly by looking up a string resource and skipping the
 * toast when the resolved text is blank. Every public method goes through showRes, showMessage or
 * an inline copy of the same blank check, so an empty toast never appears. Toast.makeText needs a
 * thread with a Looper, so callers should invoke these from the main thread.
 */
package com.example.vibechat

import android.content.Context
import android.widget.Toast

object ChatToastUiUtils {
    @JvmStatic
    fun showForwardNoChats(context: Context) = showRes(context, R.string.forward_no_chats)
    @JvmStatic
    fun showBulkNothingSelected(context: Context) = showRes(context, R.string.bulk_nothing_selected)
    @JvmStatic
    fun showRetryQueued(context: Context) = showRes(context, R.string.retry_queued)
    @JvmStatic
    fun showRemovedFromQueue(context: Context) = showRes(context, R.string.removed_from_queue)
    @JvmStatic
    fun showBulkDeleted(context: Context) = showRes(context, R.string.bulk_deleted)
    @JvmStatic
    fun showBulkSelectMode(context: Context) = showRes(context, R.string.bulk_select_mode)
    @JvmStatic
    fun showEmptyMessageError(context: Context) = showRes(context, R.string.empty_message_error)
    @JvmStatic
    fun showReplySourceNotFound(context: Context) = showRes(context, R.string.reply_source_not_found)
    @JvmStatic
    fun showClipboardImageLoading(context: Context) = showRes(context, R.string.clipboard_image_loading)
    @JvmStatic
    fun showPermissionsRequiredCall(context: Context) = showRes(context, R.string.permissions_required_call)
    @JvmStatic
    fun showMicBusy(context: Context) = showRes(context, R.string.mic_busy)
    @JvmStatic
    fun showForwardSent(context: Context) = showRes(context, R.string.forward_sent)
    @JvmStatic
    fun showMessageUpdateFailed(context: Context) = showRes(context, R.string.message_update_failed)

    /**
     * The resource is a format string whose placeholder is filled by count; for example, count 3
     * gives the resource text with 3 substituted. A blank result is skipped, as in showRes.
     */
    @JvmStatic
    fun showPickedImagesCount(context: Context, count: Int) {
        val message = context.getString(R.string.picked_images_count, count)
        if (message.isNotBlank()) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Takes text that is already built; a null, empty or whitespace-only message produces no
     * toast.
     */
    @JvmStatic
    fun showMessage(context: Context, message: String?) {
        if (!message.isNullOrBlank()) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }
    }

    @JvmStatic
    fun showPhotoUploadFailed(context: Context) = showRes(context, R.string.photo_upload_failed)
    @JvmStatic
    fun showPhotoUploading(context: Context) = showRes(context, R.string.photo_uploading)
    @JvmStatic
    fun showRecording(context: Context) = showRes(context, R.string.recording)
    @JvmStatic
    fun showRecordCancelled(context: Context) = showRes(context, R.string.record_cancelled)
    @JvmStatic
    fun showSendingVoice(context: Context) = showRes(context, R.string.sending_voice)
    @JvmStatic
    fun showVoiceUploadFailed(context: Context) = showRes(context, R.string.voice_upload_failed)
    @JvmStatic
    fun showGifRequiresNetwork(context: Context) = showRes(context, R.string.gif_requires_network)
    @JvmStatic
    fun showClipboardNoImage(context: Context) = showRes(context, R.string.clipboard_no_image)
    /**
     * Uses a fixed literal instead of a resource, so this text is not localized with the others.
     */
    @JvmStatic
    fun showUserDataLoading(context: Context) = showMessage(context, USER_DATA_LOADING_TEXT)
    private const val USER_DATA_LOADING_TEXT = "Подождите, данные пользователя загружаются..."

    /**
     * Resolves resId through the context, so the current locale's translation is used. A blank
     * translation suppresses the toast instead of showing an empty bubble.
     */
    private fun showRes(context: Context, resId: Int) {
        val message = context.getString(resId)
        if (message.isNotBlank()) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }
    }
}
