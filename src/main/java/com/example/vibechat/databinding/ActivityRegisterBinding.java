/*
 * Binds the activity_register layout, whose username, email and password inputs and register
 * button become final fields. bind looks up the four IDs in order and throws a
 * NullPointerException naming the first absent one. inflate creates the layout, optionally adds it
 * to a parent, then binds it.
 */
package com.example.vibechat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.vibechat.R;

public final class ActivityRegisterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText emailEt;

  @NonNull
  public final EditText passwordEt;

  @NonNull
  public final Button registerBtn;

  @NonNull
  public final EditText usernameEt;

  /**
   * Only bind calls this, after all four views were found, which is why every field can be marked
   * NonNull.
   */
  private ActivityRegisterBinding(@NonNull ConstraintLayout rootView, @NonNull EditText emailEt, @NonNull EditText passwordEt, @NonNull Button registerBtn, @NonNull EditText usernameEt) {
    this.rootView = rootView;
    this.emailEt = emailEt;
    this.passwordEt = passwordEt;
    this.registerBtn = registerBtn;
    this.usernameEt = usernameEt;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRegisterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the layout root; attaching to parent happens
    // afterwards through addView.
    View root = inflater.inflate(R.layout.activity_register, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRegisterBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is updated before each lookup, so after a break it still holds the failing ID, for
    // example R.id.registerBtn if the button is missing. The code after the block turns that ID
    // into a resource name.
    missingId: {
      id = R.id.emailEt;
      EditText emailEt = ViewBindings.findChildViewById(rootView, id);
      if (emailEt == null) {
        break missingId;
      }

      id = R.id.passwordEt;
      EditText passwordEt = ViewBindings.findChildViewById(rootView, id);
      if (passwordEt == null) {
        break missingId;
      }

      id = R.id.registerBtn;
      Button registerBtn = ViewBindings.findChildViewById(rootView, id);
      if (registerBtn == null) {
        break missingId;
      }

      id = R.id.usernameEt;
      EditText usernameEt = ViewBindings.findChildViewById(rootView, id);
      if (usernameEt == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so a layout with another top element type throws
      // ClassCastException here.
      return new ActivityRegisterBinding((ConstraintLayout) rootView, emailEt, passwordEt, registerBtn, usernameEt);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
