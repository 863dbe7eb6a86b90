/*
 * Turns the GIF search dialog layout into typed view references. Both inflate overloads build the
 * view tree from R.layout.dialog_gif_search and pass its root to bind. bind looks up the five
 * child views by id and gives them to the private constructor. Callers show getRoot as the dialog
 * content and reach the query box, search button, progress bar, results grid and close control
 * through the public fields, which are set once and never reassigned.
 */
package com.example.vibechat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.vibechat.R;

public final class DialogGifSearchBinding implements ViewBinding {
  /**
   * Top view of the layout; bind casts whatever it receives to LinearLayout, so the layout's
   * outermost element has to be one.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView gifCloseBtn;

  @NonNull
  public final EditText gifQueryEt;

  @NonNull
  public final GridView gifResultsLv;

  @NonNull
  public final Button gifSearchBtn;

  @NonNull
  public final ProgressBar gifSearchPb;

  private DialogGifSearchBinding(@NonNull LinearLayout rootView, @NonNull TextView gifCloseBtn,
      @NonNull EditText gifQueryEt, @NonNull GridView gifResultsLv, @NonNull Button gifSearchBtn,
      @NonNull ProgressBar gifSearchPb) {
    this.rootView = rootView;
    this.gifCloseBtn = gifCloseBtn;
    this.gifQueryEt = gifQueryEt;
    this.gifResultsLv = gifResultsLv;
    this.gifSearchBtn = gifSearchBtn;
    this.gifSearchPb = gifSearchPb;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogGifSearchBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and false, the returned root is detached, and the caller must place it in a
    // dialog or window.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogGifSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here makes inflate return the layout's own root rather than parent, which is
    // the view bind expects; a non-null parent still supplies fitting layout params.
    View root = inflater.inflate(R.layout.dialog_gif_search, parent, false);
    if (attachToParent) {
      // If attachToParent is true while parent is null, this call throws a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogGifSearchBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then names it in the error.
    int id;
    missingId: {
      id = R.id.gif_close_btn;
      TextView gifCloseBtn = ViewBindings.findChildViewById(rootView, id);
      if (gifCloseBtn == null) {
        break missingId;
      }

      id = R.id.gif_query_et;
      EditText gifQueryEt = ViewBindings.findChildViewById(rootView, id);
      if (gifQueryEt == null) {
        break missingId;
      }

      id = R.id.gif_results_lv;
      GridView gifResultsLv = ViewBindings.findChildViewById(rootView, id);
      if (gifResultsLv == null) {
        break missingId;
      }

      id = R.id.gif_search_btn;
      Button gifSearchBtn = ViewBindings.findChildViewById(rootView, id);
      if (gifSearchBtn == null) {
        break missingId;
      }

      id = R.id.gif_search_pb;
      ProgressBar gifSearchPb = ViewBindings.findChildViewById(rootView, id);
      if (gifSearchPb == null) {
        break missingId;
      }

      // Reached only when all five lookups found a view; the cast throws ClassCastException if the
      // root is not a LinearLayout.
      return new DialogGifSearchBinding((LinearLayout) rootView, gifCloseBtn, gifQueryEt,
          gifResultsLv, gifSearchBtn, gifSearchPb);
    }
    // getResourceName gives the full name, so a missing query field is reported as something like
    // com.example.vibechat:id/gif_query_et.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
