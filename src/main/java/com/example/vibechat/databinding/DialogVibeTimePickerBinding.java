/*
 * Binds the dialog_vibe_time_picker layout: title and subtitle TextViews, two NumberPickers for
 * hours and minutes, and confirm and cancel TextViews. inflate creates the views and passes the
 * root to bind. bind finds all six children by ID and throws if any is missing. The binding sets
 * no minimum, maximum or current value on either NumberPicker, so the caller must set their ranges
 * before reading values from them. One instance holds references into exactly one inflated tree.
 */
package com.example.vibechat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.vibechat.R;

public final class DialogVibeTimePickerBinding implements ViewBinding {
  /**
   * Root returned by getRoot; bind casts the given view to LinearLayout, so any other root type
   * fails there.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView vibeTimePickerCancel;

  @NonNull
  public final TextView vibeTimePickerConfirm;

  /**
   * NumberPicker for hours; any range or starting value is left for the caller to set.
   */
  @NonNull
  public final NumberPicker vibeTimePickerHours;

  /**
   * NumberPicker for minutes, configured by the caller in the same way as the hours picker.
   */
  @NonNull
  public final NumberPicker vibeTimePickerMinutes;

  @NonNull
  public final TextView vibeTimePickerSubtitle;

  @NonNull
  public final TextView vibeTimePickerTitle;

  private DialogVibeTimePickerBinding(@NonNull LinearLayout rootView,
      @NonNull TextView vibeTimePickerCancel, @NonNull TextView vibeTimePickerConfirm,
      @NonNull NumberPicker vibeTimePickerHours, @NonNull NumberPicker vibeTimePickerMinutes,
      @NonNull TextView vibeTimePickerSubtitle, @NonNull TextView vibeTimePickerTitle) {
    this.rootView = rootView;
    this.vibeTimePickerCancel = vibeTimePickerCancel;
    this.vibeTimePickerConfirm = vibeTimePickerConfirm;
    this.vibeTimePickerHours = vibeTimePickerHours;
    this.vibeTimePickerMinutes = vibeTimePickerMinutes;
    this.vibeTimePickerSubtitle = vibeTimePickerSubtitle;
    this.vibeTimePickerTitle = vibeTimePickerTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogVibeTimePickerBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root is detached and inflated without a container's layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogVibeTimePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with parent and attachToRoot false yields correctly typed layout params without
    // adding the view; the add happens below only if requested.
    View root = inflater.inflate(R.layout.dialog_vibe_time_picker, parent, false);
    // With attachToParent true, a null parent causes NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogVibeTimePickerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is set before each search, so when a lookup returns null the labelled break leaves id on
    // that view; for example, a missing vibe_time_picker_minutes means the cancel, confirm and
    // hours lookups succeeded, and the error names the minutes view.
    missingId: {
      id = R.id.vibe_time_picker_cancel;
      TextView vibeTimePickerCancel = ViewBindings.findChildViewById(rootView, id);
      if (vibeTimePickerCancel == null) {
        break missingId;
      }

      id = R.id.vibe_time_picker_confirm;
      TextView vibeTimePickerConfirm = ViewBindings.findChildViewById(rootView, id);
      if (vibeTimePickerConfirm == null) {
        break missingId;
      }

      id = R.id.vibe_time_picker_hours;
      NumberPicker vibeTimePickerHours = ViewBindings.findChildViewById(rootView, id);
      if (vibeTimePickerHours == null) {
        break missingId;
      }

      id = R.id.vibe_time_picker_minutes;
      NumberPicker vibeTimePickerMinutes = ViewBindings.findChildViewById(rootView, id);
      if (vibeTimePickerMinutes == null) {
        break missingId;
      }

      id = R.id.vibe_time_picker_subtitle;
      TextView vibeTimePickerSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (vibeTimePickerSubtitle == null) {
        break missingId;
      }

      id = R.id.vibe_time_picker_title;
      TextView vibeTimePickerTitle = ViewBindings.findChildViewById(rootView, id);
      if (vibeTimePickerTitle == null) {
        break missingId;
      }

      // Throws ClassCastException unless rootView is a LinearLayout.
      return new DialogVibeTimePickerBinding((LinearLayout) rootView, vibeTimePickerCancel,
          vibeTimePickerConfirm, vibeTimePickerHours, vibeTimePickerMinutes,
          vibeTimePickerSubtitle, vibeTimePickerTitle);
    }
    // The resource name, not the raw integer, goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
