/*
 * Binds the four TextViews of the item_admin_action_history layout, under a LinearLayout root, to
 * final fields. Both inflate methods inflate without attaching, optionally add the root to parent,
 * and call bind. bind looks up history_meta_tv, history_reason_tv, history_summary_tv and
 * history_title_tv in that order and throws NullPointerException naming the first id it cannot
 * find.
 */
package com.example.vibechat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.vibechat.R;

public final class ItemAdminActionHistoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView historyMetaTv;

  @NonNull
  public final TextView historyReasonTv;

  @NonNull
  public final TextView historySummaryTv;

  @NonNull
  public final TextView historyTitleTv;

  /**
   * Private, so every instance comes from bind with all four views non-null. All four parameters
   * are TextViews, so their order is kept only by position.
   */
  private ItemAdminActionHistoryBinding(@NonNull LinearLayout rootView,
      @NonNull TextView historyMetaTv, @NonNull TextView historyReasonTv,
      @NonNull TextView historySummaryTv, @NonNull TextView historyTitleTv) {
    this.rootView = rootView;
    this.historyMetaTv = historyMetaTv;
    this.historyReasonTv = historyReasonTv;
    this.historySummaryTv = historySummaryTv;
    this.historyTitleTv = historyTitleTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAdminActionHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAdminActionHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns this layout's own root, which bind casts to
    // LinearLayout. A null parent with attachToParent true throws at addView.
    View root = inflater.inflate(R.layout.item_admin_action_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAdminActionHistoryBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.history_meta_tv;
      TextView historyMetaTv = ViewBindings.findChildViewById(rootView, id);
      if (historyMetaTv == null) {
        break missingId;
      }

      id = R.id.history_reason_tv;
      TextView historyReasonTv = ViewBindings.findChildViewById(rootView, id);
      if (historyReasonTv == null) {
        break missingId;
      }

      id = R.id.history_summary_tv;
      TextView historySummaryTv = ViewBindings.findChildViewById(rootView, id);
      if (historySummaryTv == null) {
        break missingId;
      }

      id = R.id.history_title_tv;
      TextView historyTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (historyTitleTv == null) {
        break missingId;
      }

      // The cast runs after the lookups, so a root that is not a LinearLayout but has all four ids
      // throws ClassCastException.
      return new ItemAdminActionHistoryBinding((LinearLayout) rootView, historyMetaTv,
          historyReasonTv, historySummaryTv, historyTitleTv);
    }
    // For example, if only history_summary_tv is absent, id holds R.id.history_summary_tv here and
    // its resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
