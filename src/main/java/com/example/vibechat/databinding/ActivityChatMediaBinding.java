/*
 * Binds the views of the chat media screen layout to typed, non-null fields so that callers do not
 * look them up one by one. A caller gets an instance from inflate, which builds the layout, or
 * from bind, which takes a root view that was already inflated. Both paths end in bind. bind looks
 * up each of the fourteen child views and builds the object only if every lookup succeeds;
 * otherwise it throws an exception naming the first id it could not find. getRoot returns the top
 * of the hierarchy, which the caller places on screen.
 */
package com.example.vibechat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.vibechat.R;

public final class ActivityChatMediaBinding implements ViewBinding {
  /**
   * Root of the layout. It is private and reached only through getRoot, which returns it as a
   * ConstraintLayout because bind casts the root to that type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton mediaAllBtn;

  @NonNull
  public final ImageButton mediaBackBtn;

  @NonNull
  public final AppCompatButton mediaDocsBtn;

  @NonNull
  public final TextView mediaEmptyTv;

  @NonNull
  public final LinearLayout mediaFilters;

  @NonNull
  public final LinearLayout mediaFiltersRow2;

  @NonNull
  public final AppCompatButton mediaGifsBtn;

  @NonNull
  public final AppCompatButton mediaLinksBtn;

  @NonNull
  public final AppCompatButton mediaPhotosBtn;

  @NonNull
  public final RecyclerView mediaRv;

  @NonNull
  public final EditText mediaSearch;

  @NonNull
  public final TextView mediaTitleTv;

  @NonNull
  public final ConstraintLayout mediaToolbar;

  @NonNull
  public final AppCompatButton mediaVoiceBtn;

  private ActivityChatMediaBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton mediaAllBtn, @NonNull ImageButton mediaBackBtn,
      @NonNull AppCompatButton mediaDocsBtn, @NonNull TextView mediaEmptyTv,
      @NonNull LinearLayout mediaFilters, @NonNull LinearLayout mediaFiltersRow2,
      @NonNull AppCompatButton mediaGifsBtn, @NonNull AppCompatButton mediaLinksBtn,
      @NonNull AppCompatButton mediaPhotosBtn, @NonNull RecyclerView mediaRv,
      @NonNull EditText mediaSearch, @NonNull TextView mediaTitleTv,
      @NonNull ConstraintLayout mediaToolbar, @NonNull AppCompatButton mediaVoiceBtn) {
    this.rootView = rootView;
    this.mediaAllBtn = mediaAllBtn;
    this.mediaBackBtn = mediaBackBtn;
    this.mediaDocsBtn = mediaDocsBtn;
    this.mediaEmptyTv = mediaEmptyTv;
    this.mediaFilters = mediaFilters;
    this.mediaFiltersRow2 = mediaFiltersRow2;
    this.mediaGifsBtn = mediaGifsBtn;
    this.mediaLinksBtn = mediaLinksBtn;
    this.mediaPhotosBtn = mediaPhotosBtn;
    this.mediaRv = mediaRv;
    this.mediaSearch = mediaSearch;
    this.mediaTitleTv = mediaTitleTv;
    this.mediaToolbar = mediaToolbar;
    this.mediaVoiceBtn = mediaVoiceBtn;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChatMediaBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and false, the root gets no layout params from a parent and stays
    // detached, so the caller must add getRoot() to the screen itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChatMediaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with false so the inflater can use it for the root's layout params
    // without adding the root. If attachToParent is true the parent must be non-null, because
    // addView is called on it next.
    View root = inflater.inflate(R.layout.activity_chat_media, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after the optional addView, so the lookups see the same hierarchy either way.
    return bind(root);
  }

  @NonNull
  public static ActivityChatMediaBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // Any failed lookup breaks to the throw after this block. Only the path where all fourteen
    // lookups succeed reaches the return.
    missingId: {
      id = R.id.media_all_btn;
      // findChildViewById searches the descendants of rootView and returns null when the id is
      // absent. Its generic result is cast on assignment, so if the id belongs to a view of
      // another class, this fails with ClassCastException instead of null.
      AppCompatButton mediaAllBtn = ViewBindings.findChildViewById(rootView, id);
      if (mediaAllBtn == null) {
        break missingId;
      }

      id = R.id.media_back_btn;
      ImageButton mediaBackBtn = ViewBindings.findChildViewById(rootView, id);
      if (mediaBackBtn == null) {
        break missingId;
      }

      id = R.id.media_docs_btn;
      AppCompatButton mediaDocsBtn = ViewBindings.findChildViewById(rootView, id);
      if (mediaDocsBtn == null) {
        break missingId;
      }

      id = R.id.media_empty_tv;
      TextView mediaEmptyTv = ViewBindings.findChildViewById(rootView, id);
      if (mediaEmptyTv == null) {
        break missingId;
      }

      id = R.id.media_filters;
      LinearLayout mediaFilters = ViewBindings.findChildViewById(rootView, id);
      if (mediaFilters == null) {
        break missingId;
      }

      id = R.id.media_filters_row2;
      LinearLayout mediaFiltersRow2 = ViewBindings.findChildViewById(rootView, id);
      if (mediaFiltersRow2 == null) {
        break missingId;
      }

      id = R.id.media_gifs_btn;
      AppCompatButton mediaGifsBtn = ViewBindings.findChildViewById(rootView, id);
      if (mediaGifsBtn == null) {
        break missingId;
      }

      id = R.id.media_links_btn;
      AppCompatButton mediaLinksBtn = ViewBindings.findChildViewById(rootView, id);
      if (mediaLinksBtn == null) {
        break missingId;
      }

      id = R.id.media_photos_btn;
      AppCompatButton mediaPhotosBtn = ViewBindings.findChildViewById(rootView, id);
      if (mediaPhotosBtn == null) {
        break missingId;
      }

      id = R.id.media_rv;
      RecyclerView mediaRv = ViewBindings.findChildViewById(rootView, id);
      if (mediaRv == null) {
        break missingId;
      }

      id = R.id.media_search;
      EditText mediaSearch = ViewBindings.findChildViewById(rootView, id);
      if (mediaSearch == null) {
        break missingId;
      }

      id = R.id.media_title_tv;
      TextView mediaTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (mediaTitleTv == null) {
        break missingId;
      }

      id = R.id.media_toolbar;
      ConstraintLayout mediaToolbar = ViewBindings.findChildViewById(rootView, id);
      if (mediaToolbar == null) {
        break missingId;
      }

      id = R.id.media_voice_btn;
      AppCompatButton mediaVoiceBtn = ViewBindings.findChildViewById(rootView, id);
      if (mediaVoiceBtn == null) {
        break missingId;
      }

      // Lookups run in the order written above. If both media_docs_btn and media_rv are absent,
      // the break happens at media_docs_btn, so only that id is reported. The layout's root must
      // be a ConstraintLayout or this cast throws.
      return new ActivityChatMediaBinding((ConstraintLayout) rootView, mediaAllBtn, mediaBackBtn,
          mediaDocsBtn, mediaEmptyTv, mediaFilters, mediaFiltersRow2, mediaGifsBtn, mediaLinksBtn,
          mediaPhotosBtn, mediaRv, mediaSearch, mediaTitleTv, mediaToolbar, mediaVoiceBtn);
    }
    // getResourceName gives the package:type/entry form, so for media_rv the message ends with
    // "id/media_rv".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
