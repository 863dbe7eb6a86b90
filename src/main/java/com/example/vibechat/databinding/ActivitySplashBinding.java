/*
 * Binds R.layout.activity_splash to final view fields along the same path as the other bindings:
 * inflate builds the tree and passes it to bind. bind must find every listed view before it builds
 * the object. A missing view aborts with a NullPointerException naming its id, and the root
 * ConstraintLayout is reachable only through getRoot.
 */
package com.example.vibechat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.vibechat.R;

public final class ActivitySplashBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView splashBrandTv;

  /**
   * Typed as plain View, so bind accepts any view class under this id, while every other field
   * also enforces a specific class.
   */
  @NonNull
  public final View splashGlowView;

  @NonNull
  public final TextView splashLoadingTv;

  @NonNull
  public final LinearLayout splashLogoWrap;

  @NonNull
  public final TextView splashSubtitleTv;

  @NonNull
  public final TextView splashTitleTv;

  private ActivitySplashBinding(@NonNull ConstraintLayout rootView, @NonNull TextView splashBrandTv,
      @NonNull View splashGlowView, @NonNull TextView splashLoadingTv,
      @NonNull LinearLayout splashLogoWrap, @NonNull TextView splashSubtitleTv,
      @NonNull TextView splashTitleTv) {
    this.rootView = rootView;
    this.splashBrandTv = splashBrandTv;
    this.splashGlowView = splashGlowView;
    this.splashLoadingTv = splashLoadingTv;
    this.splashLogoWrap = splashLogoWrap;
    this.splashSubtitleTv = splashSubtitleTv;
    this.splashTitleTv = splashTitleTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the returned view is the layout root; attaching, when asked
    // for, is done explicitly and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // These ids use camelCase names that the fields match directly. Lookups still run in
      // alphabetical order, so splashBrandTv is the one reported when several views are missing.
      id = R.id.splashBrandTv;
      TextView splashBrandTv = ViewBindings.findChildViewById(rootView, id);
      if (splashBrandTv == null) {
        break missingId;
      }

      id = R.id.splashGlowView;
      View splashGlowView = ViewBindings.findChildViewById(rootView, id);
      if (splashGlowView == null) {
        break missingId;
      }

      id = R.id.splashLoadingTv;
      TextView splashLoadingTv = ViewBindings.findChildViewById(rootView, id);
      if (splashLoadingTv == null) {
        break missingId;
      }

      id = R.id.splashLogoWrap;
      LinearLayout splashLogoWrap = ViewBindings.findChildViewById(rootView, id);
      if (splashLogoWrap == null) {
        break missingId;
      }

      id = R.id.splashSubtitleTv;
      TextView splashSubtitleTv = ViewBindings.findChildViewById(rootView, id);
      if (splashSubtitleTv == null) {
        break missingId;
      }

      id = R.id.splashTitleTv;
      TextView splashTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (splashTitleTv == null) {
        break missingId;
      }

      // The cast throws a ClassCastException if rootView is not a ConstraintLayout, even when
      // every child lookup succeeded.
      return new ActivitySplashBinding((ConstraintLayout) rootView, splashBrandTv, splashGlowView,
          splashLoadingTv, splashLogoWrap, splashSubtitleTv, splashTitleTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
