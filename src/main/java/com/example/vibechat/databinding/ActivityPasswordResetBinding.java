/*
 * Binds the views of activity_password_reset into final fields for an activity to drive. The
 * layout groups an email input with recovery and status buttons, a status card with three text
 * views, a reset form card with new and repeated password inputs and a complete button, plus back
 * and contact-admin buttons and a progress bar. inflate creates the view tree and passes it to
 * bind. bind resolves every ID in turn and throws a NullPointerException naming the first one it
 * cannot find, so no field in a returned binding is null.
 */
package com.example.vibechat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.vibechat.R;

public final class ActivityPasswordResetBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton backBtn;

  @NonNull
  public final Button checkStatusBtn;

  @NonNull
  public final Button completeResetBtn;

  @NonNull
  public final Button contactAdminBtn;

  @NonNull
  public final EditText emailEt;

  @NonNull
  public final EditText newPasswordEt;

  /**
   * Declared as ProgressBar; a different widget under this ID would throw ClassCastException when
   * bind assigns it.
   */
  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final EditText repeatPasswordEt;

  @NonNull
  public final Button requestRecoveryBtn;

  /**
   * resetFormCard and statusCard are bound as LinearLayout containers, so changing their element
   * type in the layout file requires the same change here.
   */
  @NonNull
  public final LinearLayout resetFormCard;

  @NonNull
  public final LinearLayout statusCard;

  @NonNull
  public final TextView statusHintTv;

  @NonNull
  public final TextView statusReplyTv;

  @NonNull
  public final TextView statusValueTv;

  /**
   * Private: instances come only from bind, after all fourteen child views have been found. The
   * root is the fifteenth argument.
   */
  private ActivityPasswordResetBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton backBtn, @NonNull Button checkStatusBtn, @NonNull Button completeResetBtn, @NonNull Button contactAdminBtn, @NonNull EditText emailEt, @NonNull EditText newPasswordEt, @NonNull ProgressBar progressBar, @NonNull EditText repeatPasswordEt, @NonNull Button requestRecoveryBtn, @NonNull LinearLayout resetFormCard, @NonNull LinearLayout statusCard, @NonNull TextView statusHintTv, @NonNull TextView statusReplyTv, @NonNull TextView statusValueTv) {
    this.rootView = rootView;
    this.backBtn = backBtn;
    this.checkStatusBtn = checkStatusBtn;
    this.completeResetBtn = completeResetBtn;
    this.contactAdminBtn = contactAdminBtn;
    this.emailEt = emailEt;
    this.newPasswordEt = newPasswordEt;
    this.progressBar = progressBar;
    this.repeatPasswordEt = repeatPasswordEt;
    this.requestRecoveryBtn = requestRecoveryBtn;
    this.resetFormCard = resetFormCard;
    this.statusCard = statusCard;
    this.statusHintTv = statusHintTv;
    this.statusReplyTv = statusReplyTv;
    this.statusValueTv = statusValueTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPasswordResetBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, leaving the caller to place the root, for example
    // through setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPasswordResetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the layout root rather than the parent; the
    // optional attach happens through addView.
    View root = inflater.inflate(R.layout.activity_password_reset, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPasswordResetBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The lookup order decides which ID is reported when several are missing. For example, if both
    // backBtn and statusCard are absent, only backBtn is named, because the block stops at the
    // first null.
    missingId: {
      id = R.id.backBtn;
      ImageButton backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.checkStatusBtn;
      Button checkStatusBtn = ViewBindings.findChildViewById(rootView, id);
      if (checkStatusBtn == null) {
        break missingId;
      }

      id = R.id.completeResetBtn;
      Button completeResetBtn = ViewBindings.findChildViewById(rootView, id);
      if (completeResetBtn == null) {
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

      id = R.id.newPasswordEt;
      EditText newPasswordEt = ViewBindings.findChildViewById(rootView, id);
      if (newPasswordEt == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.repeatPasswordEt;
      EditText repeatPasswordEt = ViewBindings.findChildViewById(rootView, id);
      if (repeatPasswordEt == null) {
        break missingId;
      }

      id = R.id.requestRecoveryBtn;
      Button requestRecoveryBtn = ViewBindings.findChildViewById(rootView, id);
      if (requestRecoveryBtn == null) {
        break missingId;
      }

      id = R.id.resetFormCard;
      LinearLayout resetFormCard = ViewBindings.findChildViewById(rootView, id);
      if (resetFormCard == null) {
        break missingId;
      }

      id = R.id.statusCard;
      LinearLayout statusCard = ViewBindings.findChildViewById(rootView, id);
      if (statusCard == null) {
        break missingId;
      }

      id = R.id.statusHintTv;
      TextView statusHintTv = ViewBindings.findChildViewById(rootView, id);
      if (statusHintTv == null) {
        break missingId;
      }

      id = R.id.statusReplyTv;
      TextView statusReplyTv = ViewBindings.findChildViewById(rootView, id);
      if (statusReplyTv == null) {
        break missingId;
      }

      id = R.id.statusValueTv;
      TextView statusValueTv = ViewBindings.findChildViewById(rootView, id);
      if (statusValueTv == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout at the top of the layout; otherwise a
      // ClassCastException is thrown instead of a binding.
      return new ActivityPasswordResetBinding((ConstraintLayout) rootView, backBtn, checkStatusBtn, completeResetBtn, contactAdminBtn, emailEt, newPasswordEt, progressBar, repeatPasswordEt, requestRecoveryBtn, resetFormCard, statusCard, statusHintTv, statusReplyTv, statusValueTv);
    }
    // id still holds the ID whose lookup returned null, and its resource name goes into the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
