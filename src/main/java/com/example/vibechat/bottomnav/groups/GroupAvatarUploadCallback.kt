/*
 * Receives the result of an avatar image upload and, on success, asks the server to create a group
 * with the stored name, description and uploaded image URL, then refreshes the fragment's group
 * list and shows a confirmation toast. Upload or creation failures only show a toast. Every UI
 * step first checks that the fragment still has its binding and is added, then checks again inside
 * runOnUiThread, since the fragment can be detached between posting the block and running it.
 */
package com.example.vibechat.bottomnav.groups

import android.widget.Toast
import com.cloudinary.android.callback.ErrorInfo
import com.cloudinary.android.callback.UploadCallback
import com.example.vibechat.R
import com.example.vibechat.chats.ServerChatsApi

class GroupAvatarUploadCallback internal constructor(
    private val name: String,
    private val description: String,
    private val fragment: GroupsFragment
) : UploadCallback {

    override fun onProgress(requestId: String?, bytes: Long, totalBytes: Long) {}

    override fun onStart(requestId: String?) {}

    override fun onSuccess(requestId: String?, resultData: Map<*, *>?) {
        // A blank upload URL creates the group without an avatar
        val imageUrl = (resultData?.get("secure_url")?.toString() ?: "").ifBlank { null }
        ServerChatsApi.createGroup(
            name = name,
            description = description,
            avatarUrl = imageUrl,
            onSuccess = { _ ->
                if (fragment._binding == null || !fragment.isAdded) return@createGroup
                fragment.requireActivity().runOnUiThread {
                    if (fragment._binding == null || !fragment.isAdded) return@runOnUiThread
                    // Reloads the list from the server so the new group appears.
                    fragment.loadGroupsFromServer()
                    Toast.makeText(fragment.requireContext(), fragment.getString(R.string.group_created), Toast.LENGTH_SHORT).show()
                }
            },
            onError = { message ->
                if (fragment._binding == null || !fragment.isAdded) return@createGroup
                fragment.requireActivity().runOnUiThread {
                    if (fragment._binding == null || !fragment.isAdded) return@runOnUiThread
                    Toast.makeText(fragment.requireContext(), message, Toast.LENGTH_SHORT).show()
                }
            }
        )
    }

    /**
     * An upload failure stops the flow here, so no group is created, not even one without an
     * avatar.
     */
    override fun onError(requestId: String?, error: ErrorInfo?) {
        if (fragment._binding == null || !fragment.isAdded) return
        fragment.requireActivity().runOnUiThread {
            if (fragment._binding == null || !fragment.isAdded) return@runOnUiThread
            Toast.makeText(fragment.requireContext(), fragment.getString(R.string.photo_upload_failed), Toast.LENGTH_SHORT).show()
        }
    }

    override fun onReschedule(requestId: String?, error: ErrorInfo?) {}
}
