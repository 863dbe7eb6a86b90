/*
 * Styles each screen by setting backgrounds, text colors, tints and, on compact screens, smaller
 * text, padding and margins on the views that a view-binding object exposes, with one public apply
 * method per screen. Every apply method first calls isModern, which rewrites the stored chat
 * style, then sets view properties directly. The private helpers dp, styleSettingRow and
 * applySwitchStyle are shared by several apply methods. isCompactScreen is public and reads only
 * the current configuration. The object holds no state of its own.
 */
package com.example.vibechat

import android.content.Context
import android.content.res.ColorStateList
import android.util.TypedValue
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.updatePadding
import androidx.core.widget.TextViewCompat
import com.example.vibechat.databinding.ActivityCallBinding
import com.example.vibechat.databinding.ActivityFullScreenImageBinding
import com.example.vibechat.databinding.ActivityMainBinding
import com.example.vibechat.databinding.ActivitySettingsBinding
import com.example.vibechat.databinding.ActivityUserProfileBinding
import com.example.vibechat.databinding.FragmentChatsBinding
import com.example.vibechat.databinding.FragmentNewChatBinding
import com.example.vibechat.databinding.FragmentProfileBinding
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationBarView
import com.google.android.material.navigationrail.NavigationRailView

/**
 * Applies the shared modern styles to the app's screens. The stored chat style
 * setting is always forced back to "modern".
 */
object AppStyleHelper {

    /**
     * Reads "chat_style" from the "vibe_settings" preferences, with "modern" as the default when
     * the key is absent, and writes "modern" back whenever any other value is found. The write
     * uses apply(), so it is asynchronous. The method returns true in every case, so callers use
     * it only for that reset.
     */
    @JvmStatic
    fun isModern(context: Context): Boolean {
        val prefs = context.getSharedPreferences("vibe_settings", Context.MODE_PRIVATE)
        val value = prefs.getString("chat_style", "modern")
        if (value != "modern") {
            prefs.edit().putString("chat_style", "modern").apply()
        }
        return true
    }

    @JvmStatic
    fun applyMainStyle(context: Context, binding: ActivityMainBinding) {
        // The result is ignored; the call is made only so that a stored non-modern value is reset
        // before this screen is styled.
        isModern(context)
        binding.main.setBackgroundResource(R.drawable.chat_root_bg_modern)
        binding.navigationBar.setBackgroundResource(R.drawable.bottom_nav_bg_modern)
        // Resolved once and shared by the icon tint and the text tint, so both follow the same
        // checked and unchecked colors.
        val modernNavItem = ContextCompat.getColorStateList(context, R.color.bottom_nav_cherry)

        // The bar's runtime type picks the branch. A bottom bar gets the full item styling and
        // padding, a rail only gets tints, and any other type is left with just the backgrounds
        // set above.
        when (val navigationBar = binding.navigationBar) {
            is BottomNavigationView -> {
                navigationBar.itemBackgroundResource = R.drawable.bottom_nav_item_bg_modern
                navigationBar.itemIconTintList = modernNavItem
                navigationBar.itemTextColor = modernNavItem
                // Labels are shown on every item, not only on the selected one.
                navigationBar.labelVisibilityMode = NavigationBarView.LABEL_VISIBILITY_LABELED
                navigationBar.itemPaddingTop = dp(context, 8)
                navigationBar.itemPaddingBottom = dp(context, 8)
                // Only the top and bottom padding change; left and right are passed back
                // unchanged.
                navigationBar.updatePadding(
                    left = navigationBar.paddingLeft,
                    top = dp(context, 4),
                    right = navigationBar.paddingRight,
                    bottom = dp(context, 2)
                )
            }
            is NavigationRailView -> {
                navigationBar.itemIconTintList = modernNavItem
                navigationBar.itemTextColor = modernNavItem
            }
        }
    }

    @JvmStatic
    fun applyChatsStyle(context: Context, binding: FragmentChatsBinding) {
        isModern(context)
        binding.root.setBackgroundResource(R.drawable.chat_root_bg_modern)

        binding.chatsSearchEt.setBackgroundResource(R.drawable.message_et_shape_modern)
        // The hex literal exceeds Int range, so Kotlin types it as Long; toInt keeps the same
        // 32-bit color value as a negative Int.
        binding.chatsSearchEt.setTextColor(0xFF1B222A.toInt())
        binding.chatsSearchEt.setHintTextColor(0xFF556270.toInt())

        // Compact sizing is applied only when isCompactScreen holds; otherwise the layout's own
        // sizes stay.
        if (isCompactScreen(context)) {
            // The height is set in pixels, so dp converts 42 for the device density first.
            binding.chatsSearchEt.layoutParams.height = dp(context, 42)
            binding.chatsSearchEt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            // Only the horizontal padding is replaced; the existing top and bottom padding are
            // passed back unchanged.
            binding.chatsSearchEt.setPadding(
                dp(context, 12),
                binding.chatsSearchEt.paddingTop,
                dp(context, 12),
                binding.chatsSearchEt.paddingBottom
            )
            (binding.chatsSearchEt.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                // This runs only when the field sits in a ConstraintLayout. With any other parent
                // the as? cast yields null, and the margins stay unchanged.
                marginStart = dp(context, 12)
                marginEnd = dp(context, 12)
                topMargin = dp(context, 8)
            }
        }

        binding.archivedToggleTv.setBackgroundResource(R.drawable.archived_chip_bg_modern)
        binding.archivedToggleTv.setTextColor(ContextCompat.getColor(context, R.color.black))
        binding.contactAdminTv.setBackgroundResource(R.drawable.archived_chip_bg_modern)
        binding.contactAdminTv.setTextColor(ContextCompat.getColor(context, R.color.black))

        // The compact check is made again here, so this block also depends only on the current
        // configuration.
        if (isCompactScreen(context)) {
            binding.archivedToggleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
            binding.archivedToggleTv.setPadding(dp(context, 10), dp(context, 5), dp(context, 10), dp(context, 5))
            (binding.archivedToggleTv.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                marginStart = dp(context, 12)
                topMargin = dp(context, 8)
            }

            binding.contactAdminTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
            binding.contactAdminTv.setPadding(dp(context, 10), dp(context, 5), dp(context, 10), dp(context, 5))
        }
        // The compound drawables are tinted black to match the black chip text set above.
        TextViewCompat.setCompoundDrawableTintList(
            binding.archivedToggleTv,
            ColorStateList.valueOf(ContextCompat.getColor(context, R.color.black))
        )
        TextViewCompat.setCompoundDrawableTintList(
            binding.contactAdminTv,
            ColorStateList.valueOf(ContextCompat.getColor(context, R.color.black))
        )
    }

    @JvmStatic
    fun applyNewChatStyle(context: Context, binding: FragmentNewChatBinding) {
        isModern(context)
        binding.root.setBackgroundResource(R.drawable.chat_root_bg_modern)
        binding.searchEt.setBackgroundResource(R.drawable.message_et_shape_modern)
        binding.searchEt.setTextColor(0xFF1B222A.toInt())
        binding.searchEt.setHintTextColor(0xFF556270.toInt())
        binding.searchHintTv.setTextColor(ContextCompat.getColor(context, R.color.light_grey))

        // Unlike the chats screen, only the text size and horizontal padding shrink here; the
        // field's height and margins are not touched.
        if (isCompactScreen(context)) {
            binding.searchEt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            binding.searchEt.setPadding(
                dp(context, 12),
                binding.searchEt.paddingTop,
                dp(context, 12),
                binding.searchEt.paddingBottom
            )
            binding.searchHintTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        }
    }

    @JvmStatic
    fun applyProfileStyle(context: Context, binding: FragmentProfileBinding) {
        isModern(context)
        binding.root.setBackgroundResource(R.drawable.chat_root_bg_modern)
        binding.profileImageView.setBorderColor(ContextCompat.getColor(context, R.color.light_grey))
        // The border width is in pixels: 3 dp at density 2.625 gives 7.875, which is truncated to
        // 7.
        binding.profileImageView.setBorderWidth(dp(context, 3))
        binding.settingsBtn.setBackgroundResource(R.drawable.composer_button_modern)
        binding.settingsBtn.imageTintList = ColorStateList.valueOf(0xFF7F8A97.toInt())

        binding.changePhotoBtn.setBackgroundResource(R.drawable.profile_action_blue_bg)
        // The tint is cleared so the drawable just set is drawn with its own colors rather than
        // recolored by a background tint.
        binding.changePhotoBtn.backgroundTintList = null
        binding.changePhotoBtn.setTextColor(ContextCompat.getColor(context, R.color.white))

        binding.adminPanelBtn.setBackgroundResource(R.drawable.admin_panel_button_gradient_bg)
        binding.adminPanelBtn.backgroundTintList = null
        binding.adminPanelBtn.setTextColor(ContextCompat.getColor(context, R.color.black))

        binding.logoutBtn.setBackgroundResource(R.drawable.profile_action_danger_bg)
        binding.logoutBtn.backgroundTintList = null
        binding.logoutBtn.setTextColor(ContextCompat.getColor(context, R.color.white))

        binding.aboutTv.setBackgroundResource(R.drawable.profile_friend_about_metallic_bg)
        binding.aboutTv.setTextColor(ContextCompat.getColor(context, R.color.dark_blue_bg))
    }

    @JvmStatic
    fun applySettingsStyle(context: Context, binding: ActivitySettingsBinding) {
        isModern(context)
        binding.root.setBackgroundResource(R.drawable.chat_root_bg_modern)
        binding.content.setBackgroundResource(R.drawable.chat_messages_bg_modern)

        // Each row gets the same background and padding through styleSettingRow.
        styleSettingRow(context, binding.composerSizeRow)
        styleSettingRow(context, binding.selectionHighlightRow)
        styleSettingRow(context, binding.ringtoneRow)

        // All four switches share one checked and unchecked color scheme from applySwitchStyle.
        applySwitchStyle(context, binding.soundSwitch)
        applySwitchStyle(context, binding.vibrationSwitch)
        applySwitchStyle(context, binding.globalQuietSwitch)
        applySwitchStyle(context, binding.mediaSwitch)

        binding.backBtn.setBackgroundResource(R.drawable.auth_secondary_button_bg)
        binding.backBtn.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.black))

        binding.titleTv.setTextColor(ContextCompat.getColor(context, R.color.white))
        binding.subtitleTv.setTextColor(ContextCompat.getColor(context, R.color.light_grey))
        binding.globalQuietTitleTv.setTextColor(ContextCompat.getColor(context, R.color.white))

        binding.globalQuietPresetBtn.setBackgroundResource(R.drawable.settings_button_modern)
        binding.globalQuietPresetBtn.setTextColor(ContextCompat.getColor(context, R.color.black))
        binding.globalQuietStartBtn.setBackgroundResource(R.drawable.group_metallic_button_bg)
        binding.globalQuietEndBtn.setBackgroundResource(R.drawable.group_metallic_button_bg)
        binding.globalQuietStartBtn.setTextColor(ContextCompat.getColor(context, R.color.black))
        binding.globalQuietEndBtn.setTextColor(ContextCompat.getColor(context, R.color.black))

        binding.clearGifCacheBtn.setBackgroundResource(R.drawable.auth_primary_button_bg)
        binding.clearGifCacheBtn.backgroundTintList = null
        binding.clearGifCacheBtn.setTextColor(ContextCompat.getColor(context, R.color.black))

        binding.sendLogsBtn.setBackgroundResource(R.drawable.auth_primary_button_bg)
        binding.sendLogsBtn.backgroundTintList = null
        binding.sendLogsBtn.setTextColor(ContextCompat.getColor(context, R.color.black))
        binding.webLoginApprovalsBtn.setBackgroundResource(R.drawable.auth_primary_button_bg)
        binding.webLoginApprovalsBtn.backgroundTintList = null
        binding.webLoginApprovalsBtn.setTextColor(ContextCompat.getColor(context, R.color.black))
    }

    @JvmStatic
    fun applyUserProfileStyle(context: Context, binding: ActivityUserProfileBinding) {
        isModern(context)
        binding.root.setBackgroundResource(R.drawable.chat_root_bg_modern)
        binding.profileImageView.setBorderColor(ContextCompat.getColor(context, R.color.light_grey))
        binding.profileImageView.setBorderWidth(dp(context, 3))

        binding.messageBtn.setBackgroundResource(R.drawable.group_metallic_button_bg)
        binding.callBtn.setBackgroundResource(R.drawable.group_metallic_button_bg)
        binding.messageBtn.setTextColor(ContextCompat.getColor(context, R.color.black))
        binding.callBtn.setTextColor(ContextCompat.getColor(context, R.color.black))

        binding.infoCard.setBackgroundResource(R.drawable.profile_friend_about_metallic_bg)
        binding.aboutTv.setTextColor(ContextCompat.getColor(context, R.color.dark_blue_bg))
        binding.statusTv.setBackgroundResource(R.drawable.profile_friend_status_metallic_bg)
        binding.statusTv.setTextColor(ContextCompat.getColor(context, R.color.black))
    }

    /**
     * This screen passes in its individual views instead of a binding object, so any screen with
     * this view set can reuse it.
     */
    @JvmStatic
    fun applyFavoritesStyle(
        context: Context,
        root: View,
        toolbar: View,
        title: TextView,
        backBtn: ImageButton
    ) {
        isModern(context)
        root.setBackgroundResource(R.drawable.chat_root_bg_modern)
        toolbar.setBackgroundResource(R.drawable.chat_toolbar_bg_modern)
        title.setTextColor(ContextCompat.getColor(context, R.color.white))
        backBtn.setBackgroundResource(R.drawable.composer_button_modern)
        backBtn.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.black))
    }

    @JvmStatic
    fun applyCallStyle(context: Context, binding: ActivityCallBinding) {
        isModern(context)
        binding.root.setBackgroundResource(R.drawable.chat_root_bg_modern)
        binding.callStatusTv.setBackgroundResource(R.drawable.message_et_shape_modern)
        binding.callStatusTv.setTextColor(ContextCompat.getColor(context, R.color.black))
        binding.callNameTv.setTextColor(ContextCompat.getColor(context, R.color.white))
        binding.callRouteTv.setTextColor(ContextCompat.getColor(context, R.color.light_grey))
    }

    @JvmStatic
    fun applyFullScreenImageStyle(context: Context, binding: ActivityFullScreenImageBinding) {
        isModern(context)
        binding.closeBtn.setBackgroundResource(R.drawable.composer_button_modern)
        binding.closeBtn.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.black))
    }

    /**
     * Replaces the padding on all four sides, so any padding set in the layout is lost: 10 dp
     * horizontally and 8 dp vertically.
     */
    private fun styleSettingRow(context: Context, row: View) {
        row.setBackgroundResource(R.drawable.settings_row_bg_modern)
        val horizontal = dp(context, 10)
        val vertical = dp(context, 8)
        row.setPadding(horizontal, vertical, horizontal, vertical)
    }

    private fun applySwitchStyle(context: Context, sw: SwitchCompat) {
        // The state arrays pair with the color arrays by index: checked takes the first color and
        // unchecked the second. A ColorStateList uses the first state that matches, so a checked
        // switch gets a white thumb and the first track color.
        val states = arrayOf(
            intArrayOf(android.R.attr.state_checked),
            intArrayOf(-android.R.attr.state_checked)
        )
        val thumbColors = intArrayOf(
            ContextCompat.getColor(context, R.color.white),
            ContextCompat.getColor(context, R.color.light_grey)
        )
        val trackColors = intArrayOf(0xFF8DA5BE.toInt(), 0xFF4D647C.toInt())
        sw.setTextColor(ContextCompat.getColor(context, R.color.white))
        sw.thumbTintList = ColorStateList(states, thumbColors)
        sw.trackTintList = ColorStateList(states, trackColors)
    }

    /**
     * Multiplies by the display density and truncates toward zero. For example, 8 at density 2.75
     * gives 22, and 3 at density 2.625 gives 7.
     */
    private fun dp(context: Context, value: Int): Int =
        (value * context.resources.displayMetrics.density).toInt()

    /**
     * Either dimension is enough. A 360×800 dp screen is compact, and so is 480×820 because its
     * height is at the limit. A 480×900 dp screen is not compact.
     */
    @JvmStatic
    fun isCompactScreen(context: Context): Boolean {
        val configuration = context.resources.configuration
        return configuration.screenWidthDp <= 412 || configuration.screenHeightDp <= 820
    }
}
