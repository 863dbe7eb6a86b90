/*
 * Gathers typed references to a fixed set of views in the chat screen's layout, so callers reach
 * them through fields instead of repeated lookups. Both `inflate` overloads build the layout and
 * pass its root to `bind`. `bind` looks up each child by id in a fixed order and stops at the
 * first one that is absent, throwing an exception that names that id. When every lookup succeeds,
 * it hands all the views to the private constructor, which stores them in final fields. `getRoot`
 * and the field `main` both expose the root `ConstraintLayout` that was passed to `bind`.
 */
package com.example.vibechat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.vibechat.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Type-safe view binding for ActivityChat.
 */
public final class ActivityChatBinding implements ViewBinding {
    /**
     * Root of the bound hierarchy and the value `getRoot` returns. It is the same object as
     * `main`, because `bind` passes the one cast `rootView` for both constructor arguments.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageButton attachBtn;

    @NonNull
    public final ImageButton backBtn;

    @NonNull
    public final ImageButton callBarEndBtn;

    @NonNull
    public final ConstraintLayout callBarLayout;

    @NonNull
    public final ImageButton callBarMuteBtn;

    @NonNull
    public final ImageButton callBarSpeakerBtn;

    @NonNull
    public final TextView callBarTimeTv;

    @NonNull
    public final TextView callBarTitleTv;

    @NonNull
    public final ImageButton callBtn;

    @NonNull
    public final ImageButton cameraBtn;

    @NonNull
    public final ImageButton chatMenuBtn;

    @NonNull
    public final ImageButton chatOverflowBtn;

    @NonNull
    public final ImageButton composerActionMicBtn;

    /**
     * Declared as `AppCompatButton` rather than `ImageButton`, so text and button APIs are
     * available here without a cast. `gifBtn` and `sendMessageBtn` are declared the same way.
     */
    @NonNull
    public final AppCompatButton composerActionSendBtn;

    @NonNull
    public final ImageButton emojiBtn;

    @NonNull
    public final ImageButton favoritesBtn;

    @NonNull
    public final AppCompatButton gifBtn;

    @NonNull
    public final ImageButton groupMediaBtn;

    @NonNull
    public final ImageButton groupMembersBtn;

    @NonNull
    public final LinearLayout groupQuickActions;

    @NonNull
    public final ImageButton groupRulesBtn;

    /**
     * Not found by a lookup: `bind` takes the root view itself for this field. Reading `main` or
     * calling `getRoot()` therefore gives back one and the same instance.
     */
    @NonNull
    public final ConstraintLayout main;

    @NonNull
    public final EditText messageEt;

    @NonNull
    public final RecyclerView messagesRv;

    @NonNull
    public final ImageButton micBtn;

    @NonNull
    public final ImageButton pinnedClearBtn;

    @NonNull
    public final ConstraintLayout pinnedLayout;

    @NonNull
    public final TextView pinnedTextTv;

    @NonNull
    public final TextView pinnedTitleTv;

    /**
     * Typed as the circular image view from the `de.hdodenhof` library. The layout must declare
     * that class for this id, or the assignment in `bind` throws `ClassCastException`.
     */
    @NonNull
    public final CircleImageView profileIv;

    /**
     * Declared as a plain `TextView`, so only `TextView` and `View` methods can be used here,
     * including click listeners. The same holds for the other three `quick*` fields.
     */
    @NonNull
    public final TextView quickMediaBtn;

    @NonNull
    public final TextView quickMembersBtn;

    @NonNull
    public final TextView quickRulesBtn;

    @NonNull
    public final TextView quickSettingsBtn;

    @NonNull
    public final LinearLayout recordBarLayout;

    @NonNull
    public final TextView recordCancelHintTv;

    @NonNull
    public final TextView recordTimerTv;

    /**
     * Kept as a bare `View`, so code using it can only call `View` methods, such as visibility or
     * background changes, without casting first.
     */
    @NonNull
    public final View recordingDotView;

    @NonNull
    public final ImageButton replyCloseBtn;

    @NonNull
    public final ImageView replyPreviewIv;

    @NonNull
    public final LinearLayout replyPreviewLayout;

    @NonNull
    public final TextView replyPreviewTv;

    @NonNull
    public final ConstraintLayout rulesLayout;

    @NonNull
    public final TextView rulesTextTv;

    @NonNull
    public final TextView rulesTitleTv;

    @NonNull
    public final AppCompatButton sendMessageBtn;

    @NonNull
    public final TextView statusTv;

    @NonNull
    public final ConstraintLayout toolbar;

    @NonNull
    public final TextView usernameTv;

    /**
     * Only `bind` calls this constructor, passing arguments in the same positional order as the
     * fields. Many neighbouring parameters share a type (`ImageButton`, `TextView`), so swapping
     * two of them would still compile but silently wire the wrong view to a field.
     */
    private ActivityChatBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton attachBtn,
            @NonNull ImageButton backBtn, @NonNull ImageButton callBarEndBtn,
            @NonNull ConstraintLayout callBarLayout, @NonNull ImageButton callBarMuteBtn,
            @NonNull ImageButton callBarSpeakerBtn, @NonNull TextView callBarTimeTv,
            @NonNull TextView callBarTitleTv, @NonNull ImageButton callBtn,
            @NonNull ImageButton cameraBtn, @NonNull ImageButton chatMenuBtn,
            @NonNull ImageButton chatOverflowBtn, @NonNull ImageButton composerActionMicBtn,
            @NonNull AppCompatButton composerActionSendBtn, @NonNull ImageButton emojiBtn,
            @NonNull ImageButton favoritesBtn, @NonNull AppCompatButton gifBtn,
            @NonNull ImageButton groupMediaBtn, @NonNull ImageButton groupMembersBtn,
            @NonNull LinearLayout groupQuickActions, @NonNull ImageButton groupRulesBtn,
            @NonNull ConstraintLayout main, @NonNull EditText messageEt,
            @NonNull RecyclerView messagesRv, @NonNull ImageButton micBtn,
            @NonNull ImageButton pinnedClearBtn, @NonNull ConstraintLayout pinnedLayout,
            @NonNull TextView pinnedTextTv, @NonNull TextView pinnedTitleTv,
            @NonNull CircleImageView profileIv, @NonNull TextView quickMediaBtn,
            @NonNull TextView quickMembersBtn, @NonNull TextView quickRulesBtn,
            @NonNull TextView quickSettingsBtn, @NonNull LinearLayout recordBarLayout,
            @NonNull TextView recordCancelHintTv, @NonNull TextView recordTimerTv,
            @NonNull View recordingDotView, @NonNull ImageButton replyCloseBtn,
            @NonNull ImageView replyPreviewIv, @NonNull LinearLayout replyPreviewLayout,
            @NonNull TextView replyPreviewTv, @NonNull ConstraintLayout rulesLayout,
            @NonNull TextView rulesTextTv, @NonNull TextView rulesTitleTv,
            @NonNull AppCompatButton sendMessageBtn, @NonNull TextView statusTv,
            @NonNull ConstraintLayout toolbar, @NonNull TextView usernameTv) {
        this.rootView = rootView;
        this.attachBtn = attachBtn;
        this.backBtn = backBtn;
        this.callBarEndBtn = callBarEndBtn;
        this.callBarLayout = callBarLayout;
        this.callBarMuteBtn = callBarMuteBtn;
        this.callBarSpeakerBtn = callBarSpeakerBtn;
        this.callBarTimeTv = callBarTimeTv;
        this.callBarTitleTv = callBarTitleTv;
        this.callBtn = callBtn;
        this.cameraBtn = cameraBtn;
        this.chatMenuBtn = chatMenuBtn;
        this.chatOverflowBtn = chatOverflowBtn;
        this.composerActionMicBtn = composerActionMicBtn;
        this.composerActionSendBtn = composerActionSendBtn;
        this.emojiBtn = emojiBtn;
        this.favoritesBtn = favoritesBtn;
        this.gifBtn = gifBtn;
        this.groupMediaBtn = groupMediaBtn;
        this.groupMembersBtn = groupMembersBtn;
        this.groupQuickActions = groupQuickActions;
        this.groupRulesBtn = groupRulesBtn;
        this.main = main;
        this.messageEt = messageEt;
        this.messagesRv = messagesRv;
        this.micBtn = micBtn;
        this.pinnedClearBtn = pinnedClearBtn;
        this.pinnedLayout = pinnedLayout;
        this.pinnedTextTv = pinnedTextTv;
        this.pinnedTitleTv = pinnedTitleTv;
        this.profileIv = profileIv;
        this.quickMediaBtn = quickMediaBtn;
        this.quickMembersBtn = quickMembersBtn;
        this.quickRulesBtn = quickRulesBtn;
        this.quickSettingsBtn = quickSettingsBtn;
        this.recordBarLayout = recordBarLayout;
        this.recordCancelHintTv = recordCancelHintTv;
        this.recordTimerTv = recordTimerTv;
        this.recordingDotView = recordingDotView;
        this.replyCloseBtn = replyCloseBtn;
        this.replyPreviewIv = replyPreviewIv;
        this.replyPreviewLayout = replyPreviewLayout;
        this.replyPreviewTv = replyPreviewTv;
        this.rulesLayout = rulesLayout;
        this.rulesTextTv = rulesTextTv;
        this.rulesTitleTv = rulesTitleTv;
        this.sendMessageBtn = sendMessageBtn;
        this.statusTv = statusTv;
        this.toolbar = toolbar;
        this.usernameTv = usernameTv;
    }

    /**
     * Covariant override of `ViewBinding.getRoot`, so callers get a `ConstraintLayout` without
     * casting.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and no attaching. The root's layout parameters are therefore not
     * resolved against any container.
     */
    @NonNull
    public static ActivityChatBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityChatBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // `attachToRoot` is always false here, so `LayoutInflater` returns the layout's own root
        // and not `parent`. A non-null `parent` is still used to create suitable layout params for
        // that root.
        View root = inflater.inflate(R.layout.activity_chat, parent, false);
        // Attaching is done by hand after inflating, so `root` stays the inflated layout. If
        // `attachToParent` is true but `parent` is null, `parent.addView` throws
        // `NullPointerException`.
        if (attachToParent) {
            parent.addView(root);
        }
        // Binding happens on the inflated root whether or not it was attached. Any missing-view
        // exception from `bind` is passed on to the caller, and by then the root may already have
        // been added to `parent`.
        return bind(root);
    }

    /**
     * Precondition: `rootView` must be a `ConstraintLayout` whose descendants include every
     * looked-up id with a matching type. If the first twenty lookups succeed but the root is some
     * other `ViewGroup`, the cast for `main` throws `ClassCastException`. If a lookup fails first,
     * the missing-view exception is thrown instead.
     */
    @NonNull
    public static ActivityChatBinding bind(@NonNull View rootView) {
        // Each lookup records its id first, so the first missing view can be named in the exception.
        int id;
        // The labelled block lets any failed lookup leave with `break`, skipping the `return` and
        // landing on the exception code below. At that point `id` still holds the id whose lookup
        // returned null.
        missingId: {
            // Lookups run in this fixed order, and only the first failure is reported. For
            // example, if both `back_btn` and `toolbar` are absent, the message names `back_btn`,
            // because it is checked second and `toolbar` is never reached.
            id = R.id.attach_btn;
            // `findChildViewById` searches the children of `rootView` and their subtrees, not
            // `rootView` itself. Its generic return is cast to the declared type at this
            // assignment, so a view of the wrong class here throws `ClassCastException` instead of
            // the missing-view exception.
            ImageButton attachBtn = ViewBindings.findChildViewById(rootView, id);
            if (attachBtn == null) {
                break missingId;
            }

            id = R.id.back_btn;
            ImageButton backBtn = ViewBindings.findChildViewById(rootView, id);
            if (backBtn == null) {
                break missingId;
            }

            id = R.id.call_bar_end_btn;
            ImageButton callBarEndBtn = ViewBindings.findChildViewById(rootView, id);
            if (callBarEndBtn == null) {
                break missingId;
            }

            id = R.id.call_bar_layout;
            // Container views such as this bar are bound like any other field. The buttons and
            // texts inside them are still found by searching from the root, not from this layout.
            ConstraintLayout callBarLayout = ViewBindings.findChildViewById(rootView, id);
            if (callBarLayout == null) {
                break missingId;
            }

            id = R.id.call_bar_mute_btn;
            ImageButton callBarMuteBtn = ViewBindings.findChildViewById(rootView, id);
            if (callBarMuteBtn == null) {
                break missingId;
            }

            id = R.id.call_bar_speaker_btn;
            ImageButton callBarSpeakerBtn = ViewBindings.findChildViewById(rootView, id);
            if (callBarSpeakerBtn == null) {
                break missingId;
            }

            id = R.id.call_bar_time_tv;
            TextView callBarTimeTv = ViewBindings.findChildViewById(rootView, id);
            if (callBarTimeTv == null) {
                break missingId;
            }

            id = R.id.call_bar_title_tv;
            TextView callBarTitleTv = ViewBindings.findChildViewById(rootView, id);
            if (callBarTitleTv == null) {
                break missingId;
            }

            id = R.id.call_btn;
            ImageButton callBtn = ViewBindings.findChildViewById(rootView, id);
            if (callBtn == null) {
                break missingId;
            }

            id = R.id.camera_btn;
            ImageButton cameraBtn = ViewBindings.findChildViewById(rootView, id);
            if (cameraBtn == null) {
                break missingId;
            }

            id = R.id.chat_menu_btn;
            ImageButton chatMenuBtn = ViewBindings.findChildViewById(rootView, id);
            if (chatMenuBtn == null) {
                break missingId;
            }

            id = R.id.chat_overflow_btn;
            ImageButton chatOverflowBtn = ViewBindings.findChildViewById(rootView, id);
            if (chatOverflowBtn == null) {
                break missingId;
            }

            id = R.id.composer_action_mic_btn;
            ImageButton composerActionMicBtn = ViewBindings.findChildViewById(rootView, id);
            if (composerActionMicBtn == null) {
                break missingId;
            }

            id = R.id.composer_action_send_btn;
            AppCompatButton composerActionSendBtn = ViewBindings.findChildViewById(rootView, id);
            if (composerActionSendBtn == null) {
                break missingId;
            }

            id = R.id.emoji_btn;
            ImageButton emojiBtn = ViewBindings.findChildViewById(rootView, id);
            if (emojiBtn == null) {
                break missingId;
            }

            id = R.id.favorites_btn;
            ImageButton favoritesBtn = ViewBindings.findChildViewById(rootView, id);
            if (favoritesBtn == null) {
                break missingId;
            }

            id = R.id.gif_btn;
            AppCompatButton gifBtn = ViewBindings.findChildViewById(rootView, id);
            if (gifBtn == null) {
                break missingId;
            }

            id = R.id.group_media_btn;
            ImageButton groupMediaBtn = ViewBindings.findChildViewById(rootView, id);
            if (groupMediaBtn == null) {
                break missingId;
            }

            id = R.id.group_members_btn;
            ImageButton groupMembersBtn = ViewBindings.findChildViewById(rootView, id);
            if (groupMembersBtn == null) {
                break missingId;
            }

            id = R.id.group_quick_actions;
            // `LinearLayout` here, unlike the `ConstraintLayout` containers. Code changing its
            // children or their params must use `LinearLayout` rules.
            LinearLayout groupQuickActions = ViewBindings.findChildViewById(rootView, id);
            if (groupQuickActions == null) {
                break missingId;
            }

            id = R.id.group_rules_btn;
            ImageButton groupRulesBtn = ViewBindings.findChildViewById(rootView, id);
            if (groupRulesBtn == null) {
                break missingId;
            }

            // No null check is needed, since the root is passed in. The cast runs only after every
            // lookup above has succeeded, so a non-`ConstraintLayout` root is detected late.
            ConstraintLayout main = (ConstraintLayout) rootView;

            id = R.id.message_et;
            EditText messageEt = ViewBindings.findChildViewById(rootView, id);
            if (messageEt == null) {
                break missingId;
            }

            id = R.id.messages_rv;
            // Bound only as a `RecyclerView`. Adapter and layout manager setup are left to the
            // code that uses this binding.
            RecyclerView messagesRv = ViewBindings.findChildViewById(rootView, id);
            if (messagesRv == null) {
                break missingId;
            }

            id = R.id.mic_btn;
            ImageButton micBtn = ViewBindings.findChildViewById(rootView, id);
            if (micBtn == null) {
                break missingId;
            }

            id = R.id.pinned_clear_btn;
            ImageButton pinnedClearBtn = ViewBindings.findChildViewById(rootView, id);
            if (pinnedClearBtn == null) {
                break missingId;
            }

            id = R.id.pinned_layout;
            ConstraintLayout pinnedLayout = ViewBindings.findChildViewById(rootView, id);
            if (pinnedLayout == null) {
                break missingId;
            }

            id = R.id.pinned_text_tv;
            TextView pinnedTextTv = ViewBindings.findChildViewById(rootView, id);
            if (pinnedTextTv == null) {
                break missingId;
            }

            id = R.id.pinned_title_tv;
            TextView pinnedTitleTv = ViewBindings.findChildViewById(rootView, id);
            if (pinnedTitleTv == null) {
                break missingId;
            }

            id = R.id.profile_iv;
            // A mismatch between the class declared in the layout and `CircleImageView` surfaces
            // here as a `ClassCastException`, not as the missing-view exception.
            CircleImageView profileIv = ViewBindings.findChildViewById(rootView, id);
            if (profileIv == null) {
                break missingId;
            }

            id = R.id.quick_media_btn;
            TextView quickMediaBtn = ViewBindings.findChildViewById(rootView, id);
            if (quickMediaBtn == null) {
                break missingId;
            }

            id = R.id.quick_members_btn;
            TextView quickMembersBtn = ViewBindings.findChildViewById(rootView, id);
            if (quickMembersBtn == null) {
                break missingId;
            }

            id = R.id.quick_rules_btn;
            TextView quickRulesBtn = ViewBindings.findChildViewById(rootView, id);
            if (quickRulesBtn == null) {
                break missingId;
            }

            id = R.id.quick_settings_btn;
            TextView quickSettingsBtn = ViewBindings.findChildViewById(rootView, id);
            if (quickSettingsBtn == null) {
                break missingId;
            }

            id = R.id.record_bar_layout;
            LinearLayout recordBarLayout = ViewBindings.findChildViewById(rootView, id);
            if (recordBarLayout == null) {
                break missingId;
            }

            id = R.id.record_cancel_hint_tv;
            TextView recordCancelHintTv = ViewBindings.findChildViewById(rootView, id);
            if (recordCancelHintTv == null) {
                break missingId;
            }

            id = R.id.recordTimer_tv;
            TextView recordTimerTv = ViewBindings.findChildViewById(rootView, id);
            if (recordTimerTv == null) {
                break missingId;
            }

            id = R.id.recording_dot_view;
            // Looked up as a plain `View`, so any view class declared in the layout for this id
            // passes the type check.
            View recordingDotView = ViewBindings.findChildViewById(rootView, id);
            if (recordingDotView == null) {
                break missingId;
            }

            id = R.id.reply_close_btn;
            ImageButton replyCloseBtn = ViewBindings.findChildViewById(rootView, id);
            if (replyCloseBtn == null) {
                break missingId;
            }

            id = R.id.reply_preview_iv;
            ImageView replyPreviewIv = ViewBindings.findChildViewById(rootView, id);
            if (replyPreviewIv == null) {
                break missingId;
            }

            id = R.id.reply_preview_layout;
            LinearLayout replyPreviewLayout = ViewBindings.findChildViewById(rootView, id);
            if (replyPreviewLayout == null) {
                break missingId;
            }

            id = R.id.reply_preview_tv;
            TextView replyPreviewTv = ViewBindings.findChildViewById(rootView, id);
            if (replyPreviewTv == null) {
                break missingId;
            }

            id = R.id.rules_layout;
            // Every view from the first lookup down to this one already exists by now. A null here
            // still discards all of them, since the exception is thrown without building a
            // binding.
            ConstraintLayout rulesLayout = ViewBindings.findChildViewById(rootView, id);
            if (rulesLayout == null) {
                break missingId;
            }

            id = R.id.rules_text_tv;
            TextView rulesTextTv = ViewBindings.findChildViewById(rootView, id);
            if (rulesTextTv == null) {
                break missingId;
            }

            id = R.id.rules_title_tv;
            TextView rulesTitleTv = ViewBindings.findChildViewById(rootView, id);
            if (rulesTitleTv == null) {
                break missingId;
            }

            id = R.id.send_message_btn;
            AppCompatButton sendMessageBtn = ViewBindings.findChildViewById(rootView, id);
            if (sendMessageBtn == null) {
                break missingId;
            }

            id = R.id.status_tv;
            TextView statusTv = ViewBindings.findChildViewById(rootView, id);
            if (statusTv == null) {
                break missingId;
            }

            id = R.id.toolbar;
            // Same name as the field: this is a `ConstraintLayout` found by id, not a toolbar
            // widget, so toolbar-specific APIs are not available on it.
            ConstraintLayout toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.username_tv;
            // Last lookup. Reaching the `return` means all of the checked ids were found with
            // their declared types.
            TextView usernameTv = ViewBindings.findChildViewById(rootView, id);
            if (usernameTv == null) {
                break missingId;
            }

            // Both `rootView` and `main` are passed here, so the binding's root and its `main`
            // field are one object. The argument order must match the constructor's parameter list
            // exactly.
            return new ActivityChatBinding((ConstraintLayout) rootView, attachBtn, backBtn, callBarEndBtn,
                    callBarLayout, callBarMuteBtn, callBarSpeakerBtn, callBarTimeTv, callBarTitleTv, callBtn,
                    cameraBtn, chatMenuBtn, chatOverflowBtn, composerActionMicBtn, composerActionSendBtn,
                    emojiBtn, favoritesBtn, gifBtn, groupMediaBtn, groupMembersBtn, groupQuickActions,
                    groupRulesBtn, main, messageEt, messagesRv, micBtn, pinnedClearBtn,
                    pinnedLayout, pinnedTextTv, pinnedTitleTv, profileIv, quickMediaBtn,
                    quickMembersBtn, quickRulesBtn, quickSettingsBtn, recordBarLayout, recordCancelHintTv,
                    recordTimerTv, recordingDotView, replyCloseBtn, replyPreviewIv, replyPreviewLayout,
                    replyPreviewTv, rulesLayout, rulesTextTv, rulesTitleTv, sendMessageBtn,
                    statusTv, toolbar, usernameTv);
        }
        // Reached only through a `break`. `getResourceName` turns the integer id into its
        // `package:type/entry` form for a readable message. If the resources do not know the id,
        // this call throws `Resources.NotFoundException` instead.
        String missingId = rootView.getResources().getResourceName(id);
        // Failure is reported as `NullPointerException`, not a checked exception. Callers of
        // `bind` or `inflate` get no compile-time warning, and a layout missing any one id fails
        // at runtime while binding, before any field can be used.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
