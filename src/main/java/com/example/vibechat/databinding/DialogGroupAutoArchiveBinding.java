/*
 * Wraps the auto-archive dialog layout. inflate builds R.layout.dialog_group_auto_archive and
 * hands its root to bind. bind resolves the title and the three option text views by id and builds
 * the instance around the LinearLayout root. Callers read the public fields to wire up each option
 * and use getRoot as the dialog body.
 */
package com.example.vibechat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.vibechat.R;

public final class DialogGroupAutoArchiveBinding implements ViewBinding {
  /**
   * The layout root; bind depends on it being a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The four view fields are declared in alphabetical order by name, and bind looks them up in
   * that same order.
   */
  @NonNull
  public final TextView groupAutoArchive30Btn;

  @NonNull
  public final TextView groupAutoArchive7Btn;

  @NonNull
  public final TextView groupAutoArchiveOffBtn;

  @NonNull
  public final TextView groupAutoArchiveTitle;

  private DialogGroupAutoArchiveBinding(@NonNull LinearLayout rootView,
      @NonNull TextView groupAutoArchive30Btn, @NonNull TextView groupAutoArchive7Btn,
      @NonNull TextView groupAutoArchiveOffBtn, @NonNull TextView groupAutoArchiveTitle) {
    this.rootView = rootView;
    this.groupAutoArchive30Btn = groupAutoArchive30Btn;
    this.groupAutoArchive7Btn = groupAutoArchive7Btn;
    this.groupAutoArchiveOffBtn = groupAutoArchiveOffBtn;
    this.groupAutoArchiveTitle = groupAutoArchiveTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogGroupAutoArchiveBinding inflate(@NonNull LayoutInflater inflater) {
    // This overload inflates with no parent, so the caller is responsible for adding the returned
    // root to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogGroupAutoArchiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag means inflate returns the inflated root, not parent, so the following bind
    // call always sees the layout root.
    View root = inflater.inflate(R.layout.dialog_group_auto_archive, parent, false);
    if (attachToParent) {
      // A true attachToParent combined with a null parent fails here with a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogGroupAutoArchiveBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then names it in the error.
    int id;
    // The 30 button is checked before the 7 button, so if both are absent the error reports
    // group_auto_archive_30_btn.
    missingId: {
      id = R.id.group_auto_archive_30_btn;
      TextView groupAutoArchive30Btn = ViewBindings.findChildViewById(rootView, id);
      if (groupAutoArchive30Btn == null) {
        break missingId;
      }

      id = R.id.group_auto_archive_7_btn;
      TextView groupAutoArchive7Btn = ViewBindings.findChildViewById(rootView, id);
      if (groupAutoArchive7Btn == null) {
        break missingId;
      }

      id = R.id.group_auto_archive_off_btn;
      TextView groupAutoArchiveOffBtn = ViewBindings.findChildViewById(rootView, id);
      if (groupAutoArchiveOffBtn == null) {
        break missingId;
      }

      id = R.id.group_auto_archive_title;
      TextView groupAutoArchiveTitle = ViewBindings.findChildViewById(rootView, id);
      if (groupAutoArchiveTitle == null) {
        break missingId;
      }

      // Reached only if all four lookups succeeded; a root that is not a LinearLayout throws
      // ClassCastException here.
      return new DialogGroupAutoArchiveBinding((LinearLayout) rootView, groupAutoArchive30Btn,
          groupAutoArchive7Btn, groupAutoArchiveOffBtn, groupAutoArchiveTitle);
    }
    // The id still holds the lookup that failed, and it is turned into a package:id/name string
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
