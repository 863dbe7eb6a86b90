/*
 * Binds the views of the code confirmation screen layout to typed, non-null fields. inflate builds
 * the layout and passes it to bind, and callers holding an already inflated root call bind
 * directly. bind checks nine child views in a fixed order and creates the object only when all are
 * present. If one is absent, it throws with the resource name of the first one missing. getRoot
 * hands back the ScrollView at the top for display.
 */
package com.example.vibechat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.vibechat.R;

public final class ActivityConfirmCodeBinding implements ViewBinding {
  /**
   * Top of the layout, typed ScrollView because bind casts the root to it. Callers reach it only
   * through getRoot.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button adminChatBtn;

  @NonNull
  public final LinearLayout authCard;

  @NonNull
  public final ImageButton backBtn;

  @NonNull
  public final Button backBtnRow;

  @NonNull
  public final EditText codeEt;

  @NonNull
  public final Button confirmBtn;

  @NonNull
  public final TextView confirmTitle;

  @NonNull
  public final LinearLayout heroCard;

  @NonNull
  public final Button pasteCodeBtn;

  /**
   * Reached only from bind, after every argument has been checked for null.
   */
  private ActivityConfirmCodeBinding(@NonNull ScrollView rootView, @NonNull Button adminChatBtn,
      @NonNull LinearLayout authCard, @NonNull ImageButton backBtn, @NonNull Button backBtnRow,
      @NonNull EditText codeEt, @NonNull Button confirmBtn, @NonNull TextView confirmTitle,
      @NonNull LinearLayout heroCard, @NonNull Button pasteCodeBtn) {
    this.rootView = rootView;
    this.adminChatBtn = adminChatBtn;
    this.authCard = authCard;
    this.backBtn = backBtn;
    this.backBtnRow = backBtnRow;
    this.codeEt = codeEt;
    this.confirmBtn = confirmBtn;
    this.confirmTitle = confirmTitle;
    this.heroCard = heroCard;
    this.pasteCodeBtn = pasteCodeBtn;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityConfirmCodeBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root is neither attached nor given parent layout params. The caller
    // adds getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityConfirmCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. Attaching happens separately below, and requires a
    // non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_confirm_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityConfirmCodeBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // Each failed lookup breaks here to the throw that follows. Reaching the return means all nine
    // views were found under the root.
    missingId: {
      id = R.id.admin_chat_btn;
      Button adminChatBtn = ViewBindings.findChildViewById(rootView, id);
      if (adminChatBtn == null) {
        break missingId;
      }

      id = R.id.auth_card;
      LinearLayout authCard = ViewBindings.findChildViewById(rootView, id);
      if (authCard == null) {
        break missingId;
      }

      // back_btn and back_btn_row are distinct ids with different classes, ImageButton and Button.
      // Each must exist for binding to succeed.
      id = R.id.back_btn;
      ImageButton backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.back_btn_row;
      Button backBtnRow = ViewBindings.findChildViewById(rootView, id);
      if (backBtnRow == null) {
        break missingId;
      }

      id = R.id.code_et;
      EditText codeEt = ViewBindings.findChildViewById(rootView, id);
      if (codeEt == null) {
        break missingId;
      }

      id = R.id.confirm_btn;
      Button confirmBtn = ViewBindings.findChildViewById(rootView, id);
      if (confirmBtn == null) {
        break missingId;
      }

      id = R.id.confirmTitle;
      TextView confirmTitle = ViewBindings.findChildViewById(rootView, id);
      if (confirmTitle == null) {
        break missingId;
      }

      id = R.id.hero_card;
      LinearLayout heroCard = ViewBindings.findChildViewById(rootView, id);
      if (heroCard == null) {
        break missingId;
      }

      id = R.id.paste_code_btn;
      Button pasteCodeBtn = ViewBindings.findChildViewById(rootView, id);
      if (pasteCodeBtn == null) {
        break missingId;
      }

      // The root must be a ScrollView or this cast throws ClassCastException. For example, if
      // code_et and hero_card are both missing, the block breaks at code_et first.
      return new ActivityConfirmCodeBinding((ScrollView) rootView, adminChatBtn, authCard, backBtn,
          backBtnRow, codeEt, confirmBtn, confirmTitle, heroCard, pasteCodeBtn);
    }
    // id still holds the constant whose lookup failed, so the message names that view in
    // package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
