/*
 * Holds typed references to the views of the activity_login layout, so an activity can use them
 * without repeated lookups. inflate builds the layout and hands its root to bind. bind looks up
 * each required child ID and throws as soon as one is absent, so a returned binding always has
 * every field set. The views cover the credential inputs and login button, links to password
 * recovery and registration, and a blocked-account panel with its own title, hint and
 * contact-admin button.
 */
package com.example.vibechat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.vibechat.R;

public final class ActivityLoginBinding implements ViewBinding {
  /**
   * Private and exposed through getRoot, which fulfils the ViewBinding contract with the concrete
   * ConstraintLayout type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView blockedHintTv;

  @NonNull
  public final LinearLayout blockedStatusPanel;

  @NonNull
  public final TextView blockedTitleTv;

  @NonNull
  public final Button contactAdminBtn;

  @NonNull
  public final EditText emailEt;

  @NonNull
  public final TextView forgotPasswordTv;

  @NonNull
  public final TextView goToRegisterActivityTv;

  @NonNull
  public final Button loginBtn;

  @NonNull
  public final EditText passwordEt;

  private ActivityLoginBinding(@NonNull ConstraintLayout rootView, @NonNull TextView blockedHintTv, @NonNull LinearLayout blockedStatusPanel, @NonNull TextView blockedTitleTv, @NonNull Button contactAdminBtn, @NonNull EditText emailEt, @NonNull TextView forgotPasswordTv, @NonNull TextView goToRegisterActivityTv, @NonNull Button loginBtn, @NonNull EditText passwordEt) {
    this.rootView = rootView;
    this.blockedHintTv = blockedHintTv;
    this.blockedStatusPanel = blockedStatusPanel;
    this.blockedTitleTv = blockedTitleTv;
    this.contactAdminBtn = contactAdminBtn;
    this.emailEt = emailEt;
    this.forgotPasswordTv = forgotPasswordTv;
    this.goToRegisterActivityTv = goToRegisterActivityTv;
    this.loginBtn = loginBtn;
    this.passwordEt = passwordEt;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root element's layout_ attributes are not turned into layout params; the
    // view gets params only when something adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, because attaching makes it return the parent instead
    // of the inflated view, and bind needs the layout root. Attaching is done by addView below
    // when requested.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id always holds the last ID tried, so a break out of this labeled block leaves the failing
    // ID for the message below. Lookups stop at the first miss, so only one missing view is ever
    // reported.
    missingId: {
      id = R.id.blockedHintTv;
      TextView blockedHintTv = ViewBindings.findChildViewById(rootView, id);
      if (blockedHintTv == null) {
        break missingId;
      }

      id = R.id.blockedStatusPanel;
      LinearLayout blockedStatusPanel = ViewBindings.findChildViewById(rootView, id);
      if (blockedStatusPanel == null) {
        break missingId;
      }

      id = R.id.blockedTitleTv;
      TextView blockedTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (blockedTitleTv == null) {
        break missingId;
      }

      id = R.id.contactAdminBtn;
      Button contactAdminBtn = ViewBindings.findChildViewById(rootView, id);
      if (contactAdminBtn == null) {
        break missingId;
      }

      id = R.id.emailEt;
      EditText emailEt = ViewBindings.findChildViewById(rootView, id);
      if (emailEt == null) {
        break missingId;
      }

      id = R.id.forgotPasswordTv;
      TextView forgotPasswordTv = ViewBindings.findChildViewById(rootView, id);
      if (forgotPasswordTv == null) {
        break missingId;
      }

      id = R.id.goToRegisterActivityTv;
      TextView goToRegisterActivityTv = ViewBindings.findChildViewById(rootView, id);
      if (goToRegisterActivityTv == null) {
        break missingId;
      }

      id = R.id.loginBtn;
      Button loginBtn = ViewBindings.findChildViewById(rootView, id);
      if (loginBtn == null) {
        break missingId;
      }

      id = R.id.passwordEt;
      EditText passwordEt = ViewBindings.findChildViewById(rootView, id);
      if (passwordEt == null) {
        break missingId;
      }

      // The cast assumes the layout's top element is a ConstraintLayout; any other root type
      // throws ClassCastException here.
      return new ActivityLoginBinding((ConstraintLayout) rootView, blockedHintTv, blockedStatusPanel, blockedTitleTv, contactAdminBtn, emailEt, forgotPasswordTv, goToRegisterActivityTv, loginBtn, passwordEt);
    }
    // Reached only through a break. getResourceName turns the numeric id into a package:type/name
    // string, such as one ending in id/loginBtn.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
