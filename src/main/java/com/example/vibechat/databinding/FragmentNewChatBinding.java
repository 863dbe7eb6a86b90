/*
 * Binds fragment_new_chat, whose LinearLayout root holds a search input, a hint text and a
 * RecyclerView for users. bind throws a NullPointerException naming the first of the three IDs it
 * cannot find. inflate builds the view tree and can add it to a parent before binding.
 */
package com.example.vibechat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.vibechat.R;

public final class FragmentNewChatBinding implements ViewBinding {
  /**
   * The root here is a LinearLayout, so getRoot returns that type rather than ConstraintLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText searchEt;

  @NonNull
  public final TextView searchHintTv;

  @NonNull
  public final RecyclerView usersRv;

  private FragmentNewChatBinding(@NonNull LinearLayout rootView, @NonNull EditText searchEt, @NonNull TextView searchHintTv, @NonNull RecyclerView usersRv) {
    this.rootView = rootView;
    this.searchEt = searchEt;
    this.searchHintTv = searchHintTv;
    this.usersRv = usersRv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNewChatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When a parent is given with attachToParent false, the root takes layout params from the parent
   * but is not added to it.
   */
  @NonNull
  public static FragmentNewChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_new_chat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNewChatBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run searchEt, searchHintTv, usersRv; id keeps the current one, so the exception
    // names the first that is missing.
    missingId: {
      id = R.id.searchEt;
      EditText searchEt = ViewBindings.findChildViewById(rootView, id);
      if (searchEt == null) {
        break missingId;
      }

      id = R.id.searchHintTv;
      TextView searchHintTv = ViewBindings.findChildViewById(rootView, id);
      if (searchHintTv == null) {
        break missingId;
      }

      id = R.id.usersRv;
      RecyclerView usersRv = ViewBindings.findChildViewById(rootView, id);
      if (usersRv == null) {
        break missingId;
      }

      // The cast fails with ClassCastException unless the layout's top element is a LinearLayout.
      return new FragmentNewChatBinding((LinearLayout) rootView, searchEt, searchHintTv, usersRv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
