/*
 * Binds the call screen's layout to typed fields, one per required child view, plus the layout
 * root. Either inflate overload builds the view tree and hands it to bind. bind looks up each
 * child by id in a fixed order and only builds an instance once all eleven are found; otherwise it
 * throws, naming the first id that is missing. Every instance is immutable once built.
 */
package com.example.vibechat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.vibechat.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class ActivityCallBinding implements ViewBinding {
  /**
   * Held privately and reached only through getRoot, so callers get the root as the
   * ConstraintLayout that bind cast it to.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton acceptCallBtn;

  @NonNull
  public final ImageButton bluetoothBtn;

  @NonNull
  public final TextView callNameTv;

  @NonNull
  public final CircleImageView callProfileIv;

  @NonNull
  public final TextView callRouteTv;

  @NonNull
  public final TextView callStatusTv;

  @NonNull
  public final LinearLayout controlsLayout;

  /**
   * Typed as plain View, so callers only get View methods here without a cast.
   */
  @NonNull
  public final View decorTop;

  @NonNull
  public final ImageButton endCallBtn;

  @NonNull
  public final ImageButton muteBtn;

  @NonNull
  public final ImageButton speakerBtn;

  private ActivityCallBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton acceptCallBtn, @NonNull ImageButton bluetoothBtn,
      @NonNull TextView callNameTv, @NonNull CircleImageView callProfileIv,
      @NonNull TextView callRouteTv, @NonNull TextView callStatusTv,
      @NonNull LinearLayout controlsLayout, @NonNull View decorTop,
      @NonNull ImageButton endCallBtn, @NonNull ImageButton muteBtn,
      @NonNull ImageButton speakerBtn) {
    this.rootView = rootView;
    this.acceptCallBtn = acceptCallBtn;
    this.bluetoothBtn = bluetoothBtn;
    this.callNameTv = callNameTv;
    this.callProfileIv = callProfileIv;
    this.callRouteTv = callRouteTv;
    this.callStatusTv = callStatusTv;
    this.controlsLayout = controlsLayout;
    this.decorTop = decorTop;
    this.endCallBtn = endCallBtn;
    this.muteBtn = muteBtn;
    this.speakerBtn = speakerBtn;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCallBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has nothing to build layout params from, so the XML root's own
    // layout attributes are not applied until something attaches it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is always passed with attach set to false, so it still supplies layout params
    // while attaching stays under this method's control.
    View root = inflater.inflate(R.layout.activity_call, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent, since the parent is dereferenced here.
      parent.addView(root);
    }
    // Attaching happens before binding, so a missing child throws after the root has already been
    // added to the parent.
    return bind(root);
  }

  @NonNull
  public static ActivityCallBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so the error below can name the missing view.
    int id;
    // Any failed lookup breaks out of this labeled block, past the return, to the throw below.
    // Reaching the return means every lookup succeeded.
    missingId: {
      id = R.id.accept_call_btn;
      // Lookups run in this fixed order, and the first miss stops the search. If both mute_btn and
      // speaker_btn were absent, only mute_btn would be reported.
      ImageButton acceptCallBtn = ViewBindings.findChildViewById(rootView, id);
      if (acceptCallBtn == null) {
        break missingId;
      }

      id = R.id.bluetooth_btn;
      ImageButton bluetoothBtn = ViewBindings.findChildViewById(rootView, id);
      if (bluetoothBtn == null) {
        break missingId;
      }

      id = R.id.call_name_tv;
      TextView callNameTv = ViewBindings.findChildViewById(rootView, id);
      if (callNameTv == null) {
        break missingId;
      }

      id = R.id.call_profile_iv;
      CircleImageView callProfileIv = ViewBindings.findChildViewById(rootView, id);
      if (callProfileIv == null) {
        break missingId;
      }

      id = R.id.call_route_tv;
      TextView callRouteTv = ViewBindings.findChildViewById(rootView, id);
      if (callRouteTv == null) {
        break missingId;
      }

      id = R.id.call_status_tv;
      TextView callStatusTv = ViewBindings.findChildViewById(rootView, id);
      if (callStatusTv == null) {
        break missingId;
      }

      id = R.id.controls_layout;
      LinearLayout controlsLayout = ViewBindings.findChildViewById(rootView, id);
      if (controlsLayout == null) {
        break missingId;
      }

      id = R.id.decor_top;
      View decorTop = ViewBindings.findChildViewById(rootView, id);
      if (decorTop == null) {
        break missingId;
      }

      id = R.id.end_call_btn;
      ImageButton endCallBtn = ViewBindings.findChildViewById(rootView, id);
      if (endCallBtn == null) {
        break missingId;
      }

      id = R.id.mute_btn;
      ImageButton muteBtn = ViewBindings.findChildViewById(rootView, id);
      if (muteBtn == null) {
        break missingId;
      }

      id = R.id.speaker_btn;
      ImageButton speakerBtn = ViewBindings.findChildViewById(rootView, id);
      if (speakerBtn == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout. Binding any other root type
      // fails with a ClassCastException rather than the missing-view error.
      return new ActivityCallBinding((ConstraintLayout) rootView, acceptCallBtn, bluetoothBtn,
          callNameTv, callProfileIv, callRouteTv, callStatusTv, controlsLayout, decorTop, endCallBtn,
          muteBtn, speakerBtn);
    }
    // The id is turned into its resource name, so the message shows a name such as call_name_tv
    // instead of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
