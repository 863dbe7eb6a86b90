/*
 * Binds the create-group dialog, which has an avatar image, name and description inputs, a title,
 * and cancel and create text views. inflate builds R.layout.dialog_group_create and calls bind on
 * the root. bind finds all six children by id in alphabetical order and passes them to the
 * constructor along with the LinearLayout root. Callers read the typed fields, for example the
 * text of createGroupName and createGroupDesc, and handle clicks on the two action views.
 */
package com.example.vibechat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.vibechat.R;

public final class DialogGroupCreateBinding implements ViewBinding {
  /**
   * bind casts the root to LinearLayout, so the layout's outermost element must be one.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Unlike the other children, this one is an ImageView, so bind looks it up with that type.
   */
  @NonNull
  public final ImageView createGroupAvatar;

  @NonNull
  public final TextView createGroupCancelBtn;

  @NonNull
  public final TextView createGroupCreateBtn;

  @NonNull
  public final EditText createGroupDesc;

  @NonNull
  public final EditText createGroupName;

  @NonNull
  public final TextView createGroupTitle;

  private DialogGroupCreateBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView createGroupAvatar, @NonNull TextView createGroupCancelBtn,
      @NonNull TextView createGroupCreateBtn, @NonNull EditText createGroupDesc,
      @NonNull EditText createGroupName, @NonNull TextView createGroupTitle) {
    this.rootView = rootView;
    this.createGroupAvatar = createGroupAvatar;
    this.createGroupCancelBtn = createGroupCancelBtn;
    this.createGroupCreateBtn = createGroupCreateBtn;
    this.createGroupDesc = createGroupDesc;
    this.createGroupName = createGroupName;
    this.createGroupTitle = createGroupTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogGroupCreateBinding inflate(@NonNull LayoutInflater inflater) {
    // The root comes back detached, and the caller adds it wherever the dialog needs it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogGroupCreateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false returns the layout's own root, which bind expects; parent, if given,
    // only shapes the layout params.
    View root = inflater.inflate(R.layout.dialog_group_create, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must not be null, or this line throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogGroupCreateBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then names it in the error.
    int id;
    // The avatar is checked first and the title last, so a layout with no ImageView under
    // create_group_avatar fails before any text field is checked.
    missingId: {
      id = R.id.create_group_avatar;
      ImageView createGroupAvatar = ViewBindings.findChildViewById(rootView, id);
      if (createGroupAvatar == null) {
        break missingId;
      }

      id = R.id.create_group_cancel_btn;
      TextView createGroupCancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (createGroupCancelBtn == null) {
        break missingId;
      }

      id = R.id.create_group_create_btn;
      TextView createGroupCreateBtn = ViewBindings.findChildViewById(rootView, id);
      if (createGroupCreateBtn == null) {
        break missingId;
      }

      id = R.id.create_group_desc;
      EditText createGroupDesc = ViewBindings.findChildViewById(rootView, id);
      if (createGroupDesc == null) {
        break missingId;
      }

      id = R.id.create_group_name;
      EditText createGroupName = ViewBindings.findChildViewById(rootView, id);
      if (createGroupName == null) {
        break missingId;
      }

      id = R.id.create_group_title;
      TextView createGroupTitle = ViewBindings.findChildViewById(rootView, id);
      if (createGroupTitle == null) {
        break missingId;
      }

      // Reached only once all six views exist; the LinearLayout cast can still throw
      // ClassCastException for a different root type.
      return new DialogGroupCreateBinding((LinearLayout) rootView, createGroupAvatar,
          createGroupCancelBtn, createGroupCreateBtn, createGroupDesc, createGroupName,
          createGroupTitle);
    }
    // The message carries the full resource name of the first missing id, such as
    // com.example.vibechat:id/create_group_name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
