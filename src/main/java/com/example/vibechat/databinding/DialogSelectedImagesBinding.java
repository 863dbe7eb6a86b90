/*
 * Binds the dialog_selected_images layout: a count TextView, a RecyclerView, and send and cancel
 * Buttons. inflate creates the tree from the layout, and bind collects the four children by ID,
 * throwing on the first one it cannot find. The binding sets no adapter or layout manager on the
 * RecyclerView and no text on the count view; the code that uses the binding must supply them.
 * Each instance refers to exactly one inflated tree, because the fields are final and are assigned
 * only in the private constructor.
 */
package com.example.vibechat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.vibechat.R;

public final class DialogSelectedImagesBinding implements ViewBinding {
  /**
   * Root view; bind casts to LinearLayout, so the layout must have one at its top.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button cancelSelectedImagesBtn;

  @NonNull
  public final TextView selectedImagesCountTv;

  @NonNull
  public final RecyclerView selectedImagesRv;

  @NonNull
  public final Button sendSelectedImagesBtn;

  private DialogSelectedImagesBinding(@NonNull LinearLayout rootView,
      @NonNull Button cancelSelectedImagesBtn, @NonNull TextView selectedImagesCountTv,
      @NonNull RecyclerView selectedImagesRv, @NonNull Button sendSelectedImagesBtn) {
    this.rootView = rootView;
    this.cancelSelectedImagesBtn = cancelSelectedImagesBtn;
    this.selectedImagesCountTv = selectedImagesCountTv;
    this.selectedImagesRv = selectedImagesRv;
    this.sendSelectedImagesBtn = sendSelectedImagesBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSelectedImagesBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach, which leaves the root without a parent's layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSelectedImagesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is kept false so that parent only shapes the layout params; addView below
    // attaches it when asked.
    View root = inflater.inflate(R.layout.dialog_selected_images, parent, false);
    // attachToParent true needs a non-null parent, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSelectedImagesBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Lookups run in a fixed order and stop at the first null; id then names that view. For
    // example, if selected_images_rv is missing, the two earlier lookups succeed and the error
    // names selected_images_rv.
    missingId: {
      id = R.id.cancel_selected_images_btn;
      Button cancelSelectedImagesBtn = ViewBindings.findChildViewById(rootView, id);
      if (cancelSelectedImagesBtn == null) {
        break missingId;
      }

      id = R.id.selected_images_count_tv;
      TextView selectedImagesCountTv = ViewBindings.findChildViewById(rootView, id);
      if (selectedImagesCountTv == null) {
        break missingId;
      }

      id = R.id.selected_images_rv;
      RecyclerView selectedImagesRv = ViewBindings.findChildViewById(rootView, id);
      if (selectedImagesRv == null) {
        break missingId;
      }

      id = R.id.send_selected_images_btn;
      Button sendSelectedImagesBtn = ViewBindings.findChildViewById(rootView, id);
      if (sendSelectedImagesBtn == null) {
        break missingId;
      }

      // ClassCastException results if the root is not a LinearLayout.
      return new DialogSelectedImagesBinding((LinearLayout) rootView, cancelSelectedImagesBtn,
          selectedImagesCountTv, selectedImagesRv, sendSelectedImagesBtn);
    }
    // Turns the ID into a resource name so that the error identifies which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
