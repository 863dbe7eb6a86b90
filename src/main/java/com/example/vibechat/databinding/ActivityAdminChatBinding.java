/*
 * Holds typed references to the views of the activity_admin_chat layout: a scroll view, a message
 * container, an input row with its text field, and several text views and buttons. inflate
 * inflates the layout and passes its root to bind, which looks up each of the eight required
 * children by id, in the order written, and stops at the first one not found with a
 * NullPointerException naming it. The root must be a ConstraintLayout because bind casts it.
 */
package com.example.vibechat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.vibechat.R;

public final class ActivityAdminChatBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton backBtn;

  @NonNull
  public final LinearLayout chatMessagesContainer;

  /**
   * Looked up independently of chatMessagesContainer; bind does not check how the two are nested,
   * only that both ids exist under the root.
   */
  @NonNull
  public final ScrollView chatScroll;

  @NonNull
  public final LinearLayout inputRow;

  @NonNull
  public final EditText messageEt;

  @NonNull
  public final TextView sendBtn;

  @NonNull
  public final TextView subtitleTv;

  @NonNull
  public final TextView titleTv;

  /**
   * Private, so instances come only from bind once every view has been found; the constructor only
   * stores its arguments.
   */
  private ActivityAdminChatBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton backBtn, @NonNull LinearLayout chatMessagesContainer,
      @NonNull ScrollView chatScroll, @NonNull LinearLayout inputRow, @NonNull EditText messageEt,
      @NonNull TextView sendBtn, @NonNull TextView subtitleTv, @NonNull TextView titleTv) {
    this.rootView = rootView;
    this.backBtn = backBtn;
    this.chatMessagesContainer = chatMessagesContainer;
    this.chatScroll = chatScroll;
    this.inputRow = inputRow;
    this.messageEt = messageEt;
    this.sendBtn = sendBtn;
    this.subtitleTv = subtitleTv;
    this.titleTv = titleTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAdminChatBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, so the caller gets a detached root to install itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAdminChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed even when attaching is wanted, so inflate returns the layout root itself;
    // the parent only supplies layout params here.
    View root = inflater.inflate(R.layout.activity_admin_chat, parent, false);
    // The view is added by hand instead, and a null parent with attachToParent true throws a
    // NullPointerException at this call.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAdminChatBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed lookup breaks out of this block, leaving id set to the missing view's id for the
    // error message below.
    missingId: {
      id = R.id.back_btn;
      ImageButton backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.chat_messages_container;
      LinearLayout chatMessagesContainer = ViewBindings.findChildViewById(rootView, id);
      if (chatMessagesContainer == null) {
        break missingId;
      }

      id = R.id.chat_scroll;
      ScrollView chatScroll = ViewBindings.findChildViewById(rootView, id);
      if (chatScroll == null) {
        break missingId;
      }

      id = R.id.input_row;
      LinearLayout inputRow = ViewBindings.findChildViewById(rootView, id);
      if (inputRow == null) {
        break missingId;
      }

      id = R.id.message_et;
      EditText messageEt = ViewBindings.findChildViewById(rootView, id);
      if (messageEt == null) {
        break missingId;
      }

      id = R.id.send_btn;
      TextView sendBtn = ViewBindings.findChildViewById(rootView, id);
      if (sendBtn == null) {
        break missingId;
      }

      id = R.id.subtitle_tv;
      TextView subtitleTv = ViewBindings.findChildViewById(rootView, id);
      if (subtitleTv == null) {
        break missingId;
      }

      id = R.id.title_tv;
      TextView titleTv = ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      // Reached only after all eight lookups succeed; a root that is not a ConstraintLayout fails
      // here with ClassCastException.
      return new ActivityAdminChatBinding((ConstraintLayout) rootView, backBtn,
          chatMessagesContainer, chatScroll, inputRow, messageEt, sendBtn, subtitleTv, titleTv);
    }
    // getResourceName maps the numeric id back to its package:id/entry name, so the message shows
    // which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
