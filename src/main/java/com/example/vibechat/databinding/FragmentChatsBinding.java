/*
 * Binds the fragment_chats layout, whose root is a ConstraintLayout. The views it holds are a
 * search EditText, a RecyclerView, a LinearLayout row, and two TextViews. inflate builds the tree
 * from the layout and passes the root to bind. bind looks up all five children and throws on the
 * first missing one, so a returned binding never holds a null field. The class attaches no
 * listeners and sets no adapter; it only exposes the views to whatever screen inflates it.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.vibechat.R;

public final class FragmentChatsBinding implements ViewBinding {
  /**
   * The root is typed ConstraintLayout, unlike the LinearLayout dialogs, and bind casts to match.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView archivedToggleTv;

  @NonNull
  public final RecyclerView chatsRv;

  @NonNull
  public final EditText chatsSearchEt;

  /**
   * A LinearLayout container found by ID; the binding exposes it but adds nothing to it.
   */
  @NonNull
  public final LinearLayout chatsTopActionsRow;

  @NonNull
  public final TextView contactAdminTv;

  private FragmentChatsBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView archivedToggleTv, @NonNull RecyclerView chatsRv,
      @NonNull EditText chatsSearchEt, @NonNull LinearLayout chatsTopActionsRow,
      @NonNull TextView contactAdminTv) {
    this.rootView = rootView;
    this.archivedToggleTv = archivedToggleTv;
    this.chatsRv = chatsRv;
    this.chatsSearchEt = chatsSearchEt;
    this.chatsTopActionsRow = chatsTopActionsRow;
    this.contactAdminTv = contactAdminTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChatsBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with no parent and no attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChatsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Using parent with attachToRoot false gives the root layout params sized for parent while
    // leaving it unattached; addView below attaches it only on request.
    View root = inflater.inflate(R.layout.fragment_chats, parent, false);
    // Precondition: parent is non-null whenever attachToParent is true, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChatsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The first null lookup exits the block with id still set to that view's ID; if
    // chats_search_et is absent, archived_toggle_tv and chats_rv resolve and the error reports
    // chats_search_et.
    missingId: {
      id = R.id.archived_toggle_tv;
      TextView archivedToggleTv = ViewBindings.findChildViewById(rootView, id);
      if (archivedToggleTv == null) {
        break missingId;
      }

      id = R.id.chats_rv;
      RecyclerView chatsRv = ViewBindings.findChildViewById(rootView, id);
      if (chatsRv == null) {
        break missingId;
      }

      id = R.id.chats_search_et;
      EditText chatsSearchEt = ViewBindings.findChildViewById(rootView, id);
      if (chatsSearchEt == null) {
        break missingId;
      }

      id = R.id.chats_top_actions_row;
      LinearLayout chatsTopActionsRow = ViewBindings.findChildViewById(rootView, id);
      if (chatsTopActionsRow == null) {
        break missingId;
      }

      id = R.id.contact_admin_tv;
      TextView contactAdminTv = ViewBindings.findChildViewById(rootView, id);
      if (contactAdminTv == null) {
        break missingId;
      }

      // ClassCastException is thrown if rootView is not a ConstraintLayout.
      return new FragmentChatsBinding((ConstraintLayout) rootView, archivedToggleTv, chatsRv,
          chatsSearchEt, chatsTopActionsRow, contactAdminTv);
    }
    // Maps the missing numeric ID to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
