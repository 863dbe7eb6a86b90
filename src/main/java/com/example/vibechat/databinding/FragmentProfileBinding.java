/*
 * Binds the fragment_profile layout's views into final fields for a profile screen. The layout has
 * an avatar image with its loading spinner and change-photo button, username, about and version
 * texts, and buttons for settings, the admin panel and logout. inflate builds the layout and
 * optionally adds it to a parent before calling bind. bind looks up all nine child IDs in turn and
 * throws a NullPointerException naming the first one absent, so a returned binding never holds a
 * null view.
 */
package com.example.vibechat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.hdodenhof.circleimageview.CircleImageView;

import com.example.vibechat.R;

public final class FragmentProfileBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView aboutTv;

  @NonNull
  public final Button adminPanelBtn;

  @NonNull
  public final ProgressBar avatarLoaderPb;

  @NonNull
  public final Button changePhotoBtn;

  @NonNull
  public final Button logoutBtn;

  /**
   * Typed as CircleImageView, so the layout must use that class under this ID or bind fails with
   * ClassCastException when it assigns the view.
   */
  @NonNull
  public final CircleImageView profileImageView;

  @NonNull
  public final ImageButton settingsBtn;

  @NonNull
  public final TextView usernameTv;

  @NonNull
  public final TextView versionTv;

  /**
   * Private: instances exist only after bind has found every child view.
   */
  private FragmentProfileBinding(@NonNull ConstraintLayout rootView, @NonNull TextView aboutTv, @NonNull Button adminPanelBtn, @NonNull ProgressBar avatarLoaderPb, @NonNull Button changePhotoBtn, @NonNull Button logoutBtn, @NonNull CircleImageView profileImageView, @NonNull ImageButton settingsBtn, @NonNull TextView usernameTv, @NonNull TextView versionTv) {
    this.rootView = rootView;
    this.aboutTv = aboutTv;
    this.adminPanelBtn = adminPanelBtn;
    this.avatarLoaderPb = avatarLoaderPb;
    this.changePhotoBtn = changePhotoBtn;
    this.logoutBtn = logoutBtn;
    this.profileImageView = profileImageView;
    this.settingsBtn = settingsBtn;
    this.usernameTv = usernameTv;
    this.versionTv = versionTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root's layout_ attributes are not applied until the caller adds the
    // view somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, because attaching would make it return the parent instead of
    // this layout's root; addView attaches afterwards when requested.
    View root = inflater.inflate(R.layout.fragment_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProfileBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each lookup so the message below names the view that failed. Lookups stop
    // at the first null, so if both logoutBtn and versionTv are missing, only logoutBtn is
    // reported.
    missingId: {
      id = R.id.aboutTv;
      TextView aboutTv = ViewBindings.findChildViewById(rootView, id);
      if (aboutTv == null) {
        break missingId;
      }

      id = R.id.adminPanelBtn;
      Button adminPanelBtn = ViewBindings.findChildViewById(rootView, id);
      if (adminPanelBtn == null) {
        break missingId;
      }

      id = R.id.avatarLoaderPb;
      ProgressBar avatarLoaderPb = ViewBindings.findChildViewById(rootView, id);
      if (avatarLoaderPb == null) {
        break missingId;
      }

      id = R.id.changePhotoBtn;
      Button changePhotoBtn = ViewBindings.findChildViewById(rootView, id);
      if (changePhotoBtn == null) {
        break missingId;
      }

      id = R.id.logoutBtn;
      Button logoutBtn = ViewBindings.findChildViewById(rootView, id);
      if (logoutBtn == null) {
        break missingId;
      }

      id = R.id.profileImageView;
      CircleImageView profileImageView = ViewBindings.findChildViewById(rootView, id);
      if (profileImageView == null) {
        break missingId;
      }

      id = R.id.settingsBtn;
      ImageButton settingsBtn = ViewBindings.findChildViewById(rootView, id);
      if (settingsBtn == null) {
        break missingId;
      }

      id = R.id.usernameTv;
      TextView usernameTv = ViewBindings.findChildViewById(rootView, id);
      if (usernameTv == null) {
        break missingId;
      }

      id = R.id.versionTv;
      TextView versionTv = ViewBindings.findChildViewById(rootView, id);
      if (versionTv == null) {
        break missingId;
      }

      // The root cast expects a ConstraintLayout and throws ClassCastException for any other top
      // element.
      return new FragmentProfileBinding((ConstraintLayout) rootView, aboutTv, adminPanelBtn, avatarLoaderPb, changePhotoBtn, logoutBtn, profileImageView, settingsBtn, usernameTv, versionTv);
    }
    // Reached only by a break; getResourceName converts the failing numeric id into its
    // package:type/name form for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
