/*
 * Wraps the inflated activity_group_mod_logs layout, exposing an ImageView, two TextViews and a
 * RecyclerView as typed final fields under a ConstraintLayout root. inflate creates the view tree
 * and delegates to bind. bind resolves the four ids in turn and constructs the binding only if
 * every one is present.
 */
package com.example.vibechat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.vibechat.R;

public final class ActivityGroupModLogsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView modLogsBackBtn;

  @NonNull
  public final TextView modLogsEmpty;

  @NonNull
  public final RecyclerView modLogsRv;

  @NonNull
  public final TextView modLogsTitle;

  /**
   * Stores the views that bind already found; because this is private, no binding exists with a
   * missing view.
   */
  private ActivityGroupModLogsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView modLogsBackBtn, @NonNull TextView modLogsEmpty,
      @NonNull RecyclerView modLogsRv, @NonNull TextView modLogsTitle) {
    this.rootView = rootView;
    this.modLogsBackBtn = modLogsBackBtn;
    this.modLogsEmpty = modLogsEmpty;
    this.modLogsRv = modLogsRv;
    this.modLogsTitle = modLogsTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGroupModLogsBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with no parent and no attaching, so the caller must place the returned
    // root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGroupModLogsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_group_mod_logs, parent, false);
    // Attachment happens here rather than through the inflater so the value returned and bound is
    // the layout root, not the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGroupModLogsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in a fixed order; the first null leaves this block with id naming that view, and
    // later ids are never checked.
    missingId: {
      id = R.id.mod_logs_back_btn;
      ImageView modLogsBackBtn = ViewBindings.findChildViewById(rootView, id);
      if (modLogsBackBtn == null) {
        break missingId;
      }

      id = R.id.mod_logs_empty;
      TextView modLogsEmpty = ViewBindings.findChildViewById(rootView, id);
      if (modLogsEmpty == null) {
        break missingId;
      }

      id = R.id.mod_logs_rv;
      RecyclerView modLogsRv = ViewBindings.findChildViewById(rootView, id);
      if (modLogsRv == null) {
        break missingId;
      }

      id = R.id.mod_logs_title;
      TextView modLogsTitle = ViewBindings.findChildViewById(rootView, id);
      if (modLogsTitle == null) {
        break missingId;
      }

      return new ActivityGroupModLogsBinding((ConstraintLayout) rootView, modLogsBackBtn,
          modLogsEmpty, modLogsRv, modLogsTitle);
    }
    // getResourceName turns the integer id into its readable resource name, so a missing
    // mod_logs_rv, for instance, is reported by name rather than by number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
