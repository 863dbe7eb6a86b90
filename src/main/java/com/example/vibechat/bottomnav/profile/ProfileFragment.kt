/*
 * Shows the signed-in user's profile and lets them edit it. On view creation it asks
 * ServerChatsApi for the profile, fills the username, about text and avatar, and wires buttons for
 * settings, the admin panel, logout and two edit dialogs. A new photo goes from the system picker
 * to Cloudinary as an unsigned upload, and its returned URL is saved with
 * ServerChatsApi.updateMyProfile. Every network callback reaches the views through runUi and then
 * re-reads the nullable binding, because replies can arrive after the view is destroyed. The
 * avatar URL and update time are kept as fields so Glide's cache key and the fullscreen viewer use
 * the values the server last returned.
 */
package com.example.vibechat.bottomnav.profile

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.pm.PackageInfoCompat
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.signature.ObjectKey
import com.cloudinary.android.MediaManager
import com.cloudinary.android.callback.ErrorInfo
import com.cloudinary.android.callback.UploadCallback
import com.example.vibechat.AdminAccess
import com.example.vibechat.AdminPanelActivity
import com.example.vibechat.AppStyleHelper
import com.example.vibechat.ChatInsetsUiUtils
import com.example.vibechat.FullScreenImageActivity
import com.example.vibechat.LoginActivity
import com.example.vibechat.R
import com.example.vibechat.ServerSessionStore
import com.example.vibechat.SettingsActivity
import com.example.vibechat.VibeDialogStyler
import com.example.vibechat.chats.ServerChatsApi
import com.example.vibechat.databinding.FragmentProfileBinding

class ProfileFragment : Fragment() {
    companion object {
        private const val TAG = "ProfileFragment"
        /**
         * Unsigned upload preset name passed to Cloudinary, so the upload needs no signing step in
         * the app.
         */
        private const val CLOUDINARY_UPLOAD_PRESET = "vibechat_profiles_unsigned"
    }

    /**
     * Set in onCreateView and cleared in onDestroyView; async callbacks must null-check it rather
     * than use binding!!.
     */
    private var binding: FragmentProfileBinding? = null
    /**
     * Content URI from the last picker result; uploadImage reads it and does nothing while it is
     * null.
     */
    private var filePath: Uri? = null
    /**
     * Server-side avatar timestamp used as Glide's cache signature; 0 means none was given, so the
     * URL is used instead.
     */
    private var profileImageUpdatedAt: Long = 0L
    /**
     * Last avatar URL from the server; empty means there is no avatar, and the fullscreen viewer
     * will not open.
     */
    private var currentProfileImageUrl: String = ""

    /**
     * Registered as a property initializer, so it exists before the fragment is started, as the
     * Activity Result API requires.
     */
    private val pickImageActivityResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK && result.data != null && result.data?.data != null) {
            // Keeps the picked URI in a field because uploadImage takes no arguments and reads it
            // from there.
            filePath = result.data?.data
            val localBinding = binding
            if (localBinding != null && filePath != null) {
                // Shows the local file at once as a preview; the server URL replaces it only after
                // the upload and profile update succeed.
                Glide.with(this).load(filePath).into(localBinding.profileImageView)
            }
            uploadImage()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentProfileBinding.inflate(inflater, container, false)
        // Styling runs before the listeners are set; onResume applies it again.
        AppStyleHelper.applyProfileStyle(requireContext(), binding!!)
        ChatInsetsUiUtils.applyTopSystemInset(binding!!.root)

        // Starts an async request; the views keep their layout defaults until the reply arrives.
        loadUserInfo()
        binding!!.versionTv.text = getVersionLabel()
        binding!!.profileImageView.setOnClickListener { openProfileImageFullscreen() }
        binding!!.changePhotoBtn.setOnClickListener { selectImage() }
        binding!!.aboutTv.setOnClickListener { showEditAboutDialog() }
        binding!!.usernameTv.setOnClickListener { showEditUsernameDialog() }
        binding!!.settingsBtn.setOnClickListener { openSettings() }
        // Admin visibility is decided once per view creation, not on resume.
        binding!!.adminPanelBtn.visibility = if (AdminAccess.isAdmin(requireContext())) View.VISIBLE else View.GONE
        binding!!.adminPanelBtn.setOnClickListener { startActivity(Intent(requireContext(), AdminPanelActivity::class.java)) }
        binding!!.logoutBtn.setOnClickListener {
            // Clears the stored session before opening LoginActivity, and finishes the host
            // activity so Back cannot return to this screen.
            ServerSessionStore.clear(requireContext())
            startActivity(Intent(requireContext(), LoginActivity::class.java))
            activity?.finish()
        }
        return binding!!.root
    }

    override fun onResume() {
        super.onResume()
        // Returns early if the view has been destroyed or the fragment detached, since
        // requireContext would throw when detached.
        val localBinding = binding ?: return
        if (!isAdded) return
        AppStyleHelper.applyProfileStyle(requireContext(), localBinding)
    }

    private fun loadUserInfo(){
        val localBinding = binding ?: return
        // The loader is hidden again on Glide failure, on Glide success, for an empty URL, and on
        // request error.
        localBinding.avatarLoaderPb.visibility = View.VISIBLE
        ServerChatsApi.getMyProfile(
            onSuccess = { profile ->
                runUi {
                    // The reply may come after onDestroyView, so the binding is read again here
                    // instead of using localBinding.
                    val uiBinding = binding ?: return@runUi
                    if (!isAdded) return@runUi
                    val username = profile.username
                    // A blank about text from the server shows the default string instead of an
                    // empty line.
                    val about = profile.about.ifBlank { getString(R.string.profile_about_default) }
                    val imageUrl = profile.profileImage
                    profileImageUpdatedAt = profile.avatarUpdatedAt
                    currentProfileImageUrl = imageUrl
                    uiBinding.usernameTv.text = username
                    uiBinding.aboutTv.text = about
                    if (imageUrl.isNotEmpty()) {
                        // With avatarUpdatedAt 5000, the cache key is 5000, so a new upload with a
                        // new timestamp forces a reload even if the URL matches; with 0 the URL
                        // itself is the key.
                        val signatureValue = if (profileImageUpdatedAt > 0L) {
                            profileImageUpdatedAt
                        } else {
                            imageUrl
                        }
                        Glide.with(this)
                            .load(imageUrl)
                            .signature(ObjectKey(signatureValue))
                            .error(R.drawable.baseline_person_24)
                            .listener(object : RequestListener<Drawable> {
                                // Hide the avatar loader once loading finishes either way
                                override fun onLoadFailed(
                                    e: GlideException?,
                                    model: Any?,
                                    target: Target<Drawable>,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    // Returning false lets Glide go on and draw the error drawable
                                    // into the view.
                                    binding?.avatarLoaderPb?.visibility = View.GONE
                                    return false
                                }

                                override fun onResourceReady(
                                    resource: Drawable,
                                    model: Any,
                                    target: Target<Drawable>?,
                                    dataSource: DataSource,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    // Returning false lets Glide set the drawable into the target
                                    // as usual.
                                    binding?.avatarLoaderPb?.visibility = View.GONE
                                    return false
                                }
                            })
                            .into(uiBinding.profileImageView)
                    } else {
                        // No URL means nothing to load, so the loader is hidden here and the
                        // placeholder icon is set directly.
                        uiBinding.avatarLoaderPb.visibility = View.GONE
                        uiBinding.profileImageView.setImageResource(R.drawable.baseline_person_24)
                    }
                }
            },
            onError = { error ->
                Log.e(TAG, "Profile load failed: $error")
                runUi {
                    // The loader is hidden even when the fragment is detached; only the toast
                    // needs an attached context.
                    binding?.avatarLoaderPb?.visibility = View.GONE
                    if (isAdded) {
                        Toast.makeText(requireContext(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
                    }
                }
            }
        )
    }

    private fun selectImage(){
        // ACTION_GET_CONTENT with an image MIME filter; the chosen content URI comes back in the
        // result intent's data.
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT
        pickImageActivityResultLauncher.launch(intent)
    }

    private fun uploadImage(){
        // With no picked file or no stored email the upload is skipped and the local preview stays
        // on screen.
        val localFilePath = filePath ?: return
        val userEmail = ServerSessionStore.getEmail(requireContext()).trim()
        if (userEmail.isBlank()) return
        binding?.avatarLoaderPb?.visibility = View.VISIBLE

        val safeEmail = userEmail.replace(Regex("[^a-zA-Z0-9._-]"), "_")
        // The public_id adds the current millis to the cleaned email, as in "a.b_c_x.io_5000", so
        // each upload gets its own id in the profiles folder.
        MediaManager.get()
            .upload(localFilePath)
            .option("folder", "vibechat/profiles")
            .option("public_id", "${safeEmail}_${System.currentTimeMillis()}")
            .unsigned(CLOUDINARY_UPLOAD_PRESET)
            .callback(object : UploadCallback {
                override fun onStart(requestId: String?) {
                }

                override fun onProgress(requestId: String?, bytes: Long, totalBytes: Long) {
                }

                override fun onSuccess(requestId: String?, resultData: MutableMap<Any?, Any?>?) {
                    // If Cloudinary's result has no secure_url, only the loader is hidden; no
                    // toast is shown and the profile is not updated.
                    val secureUrl = resultData?.get("secure_url")?.toString()
                    if (secureUrl == null) {
                        runUi {
                            binding?.avatarLoaderPb?.visibility = View.GONE
                        }
                        return
                    }
                    // This time is sent as avatarUpdatedAt and then becomes the Glide signature,
                    // so the new image is not served from an old cache entry.
                    val updatedAt = System.currentTimeMillis()
                    ServerChatsApi.updateMyProfile(
                        profileImage = secureUrl,
                        avatarUpdatedAt = updatedAt,
                        onSuccess = { profile ->
                            runUi {
                                binding?.avatarLoaderPb?.visibility = View.GONE
                                // Takes the URL and timestamp from the server's reply rather than
                                // the local values, so the fields match what loadUserInfo would
                                // fetch.
                                currentProfileImageUrl = profile.profileImage
                                profileImageUpdatedAt = profile.avatarUpdatedAt
                                binding?.let { uiBinding ->
                                    if (isAdded) {
                                        // The fragment instance is passed explicitly, because this
                                        // code sits inside the anonymous UploadCallback.
                                        Glide.with(this@ProfileFragment)
                                            .load(currentProfileImageUrl)
                                            .signature(
                                                ObjectKey(
                                                    if (profileImageUpdatedAt > 0L) {
                                                        profileImageUpdatedAt
                                                    } else {
                                                        currentProfileImageUrl
                                                    }
                                                )
                                            )
                                            .into(uiBinding.profileImageView)
                                    }
                                }
                                // The success toast is shown only after the profile record is
                                // updated, not when the upload alone finishes.
                                if (isAdded) {
                                    Toast.makeText(requireContext(), getString(R.string.photo_upload_complete), Toast.LENGTH_SHORT).show()
                                }
                            }
                        },
                        onError = { error ->
                            Log.e(TAG, "Profile image update failed: $error")
                            runUi {
                                binding?.avatarLoaderPb?.visibility = View.GONE
                                if (isAdded) {
                                    Toast.makeText(requireContext(), getString(R.string.photo_upload_failed), Toast.LENGTH_SHORT).show()
                                }
                            }
                        }
                    )
                }

                override fun onError(requestId: String?, error: ErrorInfo?) {
                    // A null ErrorInfo is logged as "unknown".
                    Log.e(TAG, "Upload failed: ${error?.description ?: "unknown"}")
                    runUi {
                        binding?.avatarLoaderPb?.visibility = View.GONE
                        if (isAdded) {
                            Toast.makeText(requireContext(), getString(R.string.photo_upload_failed), Toast.LENGTH_SHORT).show()
                        }
                    }
                }

                override fun onReschedule(requestId: String?, error: ErrorInfo?) {
                }
            })
            .dispatch()
    }

    /**
     * Posts the action to the main thread, or drops it if the fragment is no longer added, so late
     * callbacks never touch a detached fragment.
     */
    private fun runUi(action: Runnable) {
        if (!isAdded) return
        activity?.runOnUiThread(action)
    }

    private fun openProfileImageFullscreen() {
        // Does nothing until a profile with an avatar URL has loaded or an upload has been saved.
        if (!isAdded || currentProfileImageUrl.isEmpty()) return
        val intent = Intent(requireContext(), FullScreenImageActivity::class.java)
        // FullScreenImageActivity is given the URL under the "imageUrl" extra.
        intent.putExtra("imageUrl", currentProfileImageUrl)
        startActivity(intent)
    }

    private fun showEditAboutDialog() {
        // Opens only when a session is stored and the view exists.
        if (!isAdded || !ServerSessionStore.isLoggedIn(requireContext())) return
        val localBinding = binding ?: return
        val view = layoutInflater.inflate(R.layout.dialog_profile_edit, null)
        val titleTv = view.findViewById<TextView>(R.id.profile_edit_title)
        val inputEt = view.findViewById<EditText>(R.id.profile_edit_input)
        val cancelBtn = view.findViewById<TextView>(R.id.profile_edit_cancel_btn)
        val saveBtn = view.findViewById<TextView>(R.id.profile_edit_save_btn)

        titleTv.text = getString(R.string.edit_about_title)
        // Starts from the text on screen, which may be the default string, and puts the cursor at
        // its end.
        inputEt.setText(localBinding.aboutTv.text)
        inputEt.setSelection(inputEt.text.length)

        val dialog = Dialog(requireContext())
        dialog.setContentView(view)
        cancelBtn.setOnClickListener { dialog.dismiss() }
        saveBtn.setOnClickListener {
            val value = inputEt.text?.toString()?.trim().orEmpty()
            // An empty input saves the default string as the about text.
            val nextAbout = if (value.isEmpty()) getString(R.string.profile_about_default) else value
            ServerChatsApi.updateMyProfile(
                about = nextAbout,
                onSuccess = { profile ->
                    runUi {
                        // The label is set from the server's reply, not from the typed value.
                        binding?.aboutTv?.text = profile.about.ifBlank { getString(R.string.profile_about_default) }
                    }
                },
                onError = { error ->
                    Log.e(TAG, "About update failed: $error")
                    runUi {
                        if (isAdded) {
                            Toast.makeText(requireContext(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            )
            // The dialog closes as soon as the request is sent; errors appear later as a toast.
            dialog.dismiss()
        }
        dialog.show()
        // Styling is applied after show().
        VibeDialogStyler.style(dialog)
    }

    private fun openSettings() {
        if (!isAdded) return
        startActivity(Intent(requireContext(), SettingsActivity::class.java))
    }

    private fun getVersionLabel(): String {
        // Called from onCreateView, where the fragment is added; it returns an empty label if
        // detached or if the package lookup throws.
        if (!isAdded) return ""
        return try {
            val packageInfo = requireContext().packageManager
                .getPackageInfo(requireContext().packageName, 0)
            val versionName = packageInfo.versionName ?: ""
            // PackageInfoCompat returns the long version code on every API level; both values fill
            // the version_format string.
            val versionCode = PackageInfoCompat.getLongVersionCode(packageInfo)
            getString(R.string.version_format, versionName, versionCode)
        } catch (e: Exception) {
            ""
        }
    }

    private fun showEditUsernameDialog() {
        if (!isAdded || !ServerSessionStore.isLoggedIn(requireContext())) return
        val localBinding = binding ?: return
        val view = layoutInflater.inflate(R.layout.dialog_profile_edit, null)
        val titleTv = view.findViewById<TextView>(R.id.profile_edit_title)
        val inputEt = view.findViewById<EditText>(R.id.profile_edit_input)
        val cancelBtn = view.findViewById<TextView>(R.id.profile_edit_cancel_btn)
        val saveBtn = view.findViewById<TextView>(R.id.profile_edit_save_btn)

        titleTv.text = getString(R.string.edit_username_title)
        inputEt.setText(localBinding.usernameTv.text)
        inputEt.setSelection(inputEt.text.length)

        val dialog = Dialog(requireContext())
        dialog.setContentView(view)
        cancelBtn.setOnClickListener { dialog.dismiss() }
        saveBtn.setOnClickListener {
            val newUsername = inputEt.text?.toString()?.trim().orEmpty()
            // After trimming, names shorter than 3 characters are rejected and the dialog stays
            // open so the user can edit the name.
            if (newUsername.length < 3) {
                Toast.makeText(requireContext(), getString(R.string.username_too_short_error), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            ServerChatsApi.updateMyProfile(
                username = newUsername,
                onSuccess = { profile ->
                    runUi {
                        binding?.usernameTv?.text = profile.username
                        // Saves the updated username with the returned email in the session store,
                        // so later reads of the session see the new name.
                        context?.let { ServerSessionStore.save(it, profile.email, profile.username) }
                    }
                },
                onError = { error ->
                    Log.e(TAG, "Username update failed: $error")
                    runUi {
                        if (isAdded) {
                            Toast.makeText(requireContext(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            )
            dialog.dismiss()
        }
        dialog.show()
        VibeDialogStyler.style(dialog)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view binding so the fragment does not hold destroyed views; callbacks then
        // find it null and skip view updates.
        binding = null
    }
}
