/*
 * Binds the views of the full-screen image layout to typed, non-null fields. inflate builds the
 * layout and passes its root to bind, which finds the three child views in order. bind throws with
 * the first missing id's name when any one is absent. getRoot returns the ConstraintLayout root.
 */
package com.example.vibechat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.example.vibechat.R;

public final class ActivityFullScreenImageBinding implements ViewBinding {
  /**
   * Private root, typed ConstraintLayout to match the cast in bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton closeBtn;

  @NonNull
  public final ViewPager2 fullScreenPager;

  @NonNull
  public final TextView pagerCounterTv;

  private ActivityFullScreenImageBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton closeBtn, @NonNull ViewPager2 fullScreenPager,
      @NonNull TextView pagerCounterTv) {
    this.rootView = rootView;
    this.closeBtn = closeBtn;
    this.fullScreenPager = fullScreenPager;
    this.pagerCounterTv = pagerCounterTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFullScreenImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFullScreenImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent provides layout params without attaching. Attaching happens next and needs a
    // non-null parent when requested.
    View root = inflater.inflate(R.layout.activity_full_screen_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFullScreenImageBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // Any null lookup breaks to the throw. Only a root holding all three ids reaches the return.
    missingId: {
      id = R.id.close_btn;
      ImageButton closeBtn = ViewBindings.findChildViewById(rootView, id);
      if (closeBtn == null) {
        break missingId;
      }

      id = R.id.full_screen_pager;
      ViewPager2 fullScreenPager = ViewBindings.findChildViewById(rootView, id);
      if (fullScreenPager == null) {
        break missingId;
      }

      id = R.id.pager_counter_tv;
      TextView pagerCounterTv = ViewBindings.findChildViewById(rootView, id);
      if (pagerCounterTv == null) {
        break missingId;
      }

      // If both full_screen_pager and pager_counter_tv are absent, the break happens at
      // full_screen_pager, so only that one is reported.
      return new ActivityFullScreenImageBinding((ConstraintLayout) rootView, closeBtn,
          fullScreenPager, pagerCounterTv);
    }
    // id keeps the value of the failed lookup, so the message names exactly that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
