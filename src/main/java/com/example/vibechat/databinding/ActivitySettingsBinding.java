/*
 * Wraps the view tree of R.layout.activity_settings in an object whose public final fields point
 * straight at its child views, so callers skip repeated lookups and casts. A caller either calls
 * inflate, which builds the tree from the layout and hands it to bind, or calls bind directly on a
 * tree that already exists. bind resolves every field before it builds the object, so an instance
 * exists only once all views were found. If a view is absent, bind fails at once with a
 * NullPointerException naming the first absent id. The root ConstraintLayout stays private and is
 * reached through getRoot.
 */
package com.example.vibechat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.vibechat.R;

/**
 * Implements ViewBinding so generic code can get the root through getRoot; every field is final
 * and is set once in the constructor.
 */
public final class ActivitySettingsBinding implements ViewBinding {
  /**
   * Kept private so the root is read only through getRoot, which narrows the ViewBinding return
   * type to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field is typed as the view class it receives in bind; if the layout declares an
   * incompatible class under the same id, bind throws a ClassCastException instead of returning a
   * binding.
   */
  @NonNull
  public final ImageButton backBtn;

  @NonNull
  public final Button clearGifCacheBtn;

  @NonNull
  public final LinearLayout composerSizeRow;

  @NonNull
  public final TextView composerSizeValueTv;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final TextView globalQuietEndBtn;

  @NonNull
  public final Button globalQuietPresetBtn;

  @NonNull
  public final LinearLayout globalQuietRow;

  @NonNull
  public final TextView globalQuietStartBtn;

  @NonNull
  public final SwitchCompat globalQuietSwitch;

  @NonNull
  public final TextView globalQuietTitleTv;

  @NonNull
  public final SwitchCompat mediaSwitch;

  @NonNull
  public final LinearLayout ringtoneRow;

  @NonNull
  public final TextView ringtoneValueTv;

  @NonNull
  public final LinearLayout selectionHighlightRow;

  @NonNull
  public final TextView selectionHighlightValueTv;

  @NonNull
  public final Button sendLogsBtn;

  @NonNull
  public final ScrollView settingsScroll;

  @NonNull
  public final SwitchCompat soundSwitch;

  @NonNull
  public final TextView subtitleTv;

  @NonNull
  public final TextView titleTv;

  @NonNull
  public final SwitchCompat vibrationSwitch;

  @NonNull
  public final Button webLoginApprovalsBtn;

  /**
   * Private so instances come only from bind, which guarantees every argument is non-null; several
   * parameters share a type, so the order here and in bind's call must match or views get wired to
   * the wrong fields without a compile error.
   */
  private ActivitySettingsBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton backBtn,
      @NonNull Button clearGifCacheBtn, @NonNull LinearLayout composerSizeRow,
      @NonNull TextView composerSizeValueTv, @NonNull LinearLayout content,
      @NonNull TextView globalQuietEndBtn, @NonNull Button globalQuietPresetBtn,
      @NonNull LinearLayout globalQuietRow, @NonNull TextView globalQuietStartBtn,
      @NonNull SwitchCompat globalQuietSwitch, @NonNull TextView globalQuietTitleTv,
      @NonNull SwitchCompat mediaSwitch, @NonNull LinearLayout ringtoneRow,
      @NonNull TextView ringtoneValueTv, @NonNull LinearLayout selectionHighlightRow,
      @NonNull TextView selectionHighlightValueTv, @NonNull Button sendLogsBtn,
      @NonNull ScrollView settingsScroll, @NonNull SwitchCompat soundSwitch,
      @NonNull TextView subtitleTv, @NonNull TextView titleTv, @NonNull SwitchCompat vibrationSwitch,
      @NonNull Button webLoginApprovalsBtn) {
    this.rootView = rootView;
    this.backBtn = backBtn;
    this.clearGifCacheBtn = clearGifCacheBtn;
    this.composerSizeRow = composerSizeRow;
    this.composerSizeValueTv = composerSizeValueTv;
    this.content = content;
    this.globalQuietEndBtn = globalQuietEndBtn;
    this.globalQuietPresetBtn = globalQuietPresetBtn;
    this.globalQuietRow = globalQuietRow;
    this.globalQuietStartBtn = globalQuietStartBtn;
    this.globalQuietSwitch = globalQuietSwitch;
    this.globalQuietTitleTv = globalQuietTitleTv;
    this.mediaSwitch = mediaSwitch;
    this.ringtoneRow = ringtoneRow;
    this.ringtoneValueTv = ringtoneValueTv;
    this.selectionHighlightRow = selectionHighlightRow;
    this.selectionHighlightValueTv = selectionHighlightValueTv;
    this.sendLogsBtn = sendLogsBtn;
    this.settingsScroll = settingsScroll;
    this.soundSwitch = soundSwitch;
    this.subtitleTv = subtitleTv;
    this.titleTv = titleTv;
    this.vibrationSwitch = vibrationSwitch;
    this.webLoginApprovalsBtn = webLoginApprovalsBtn;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attachment, so the root gets no layout parameters from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachment off so that inflate returns the layout's own root, which
    // bind needs, rather than the parent; the parent is still used to build layout parameters, and
    // any attaching happens separately below.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    // With attachToParent true, the parent must be non-null, or addView ends in a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be this layout's root ConstraintLayout, or the cast in the constructor call
   * throws a ClassCastException even after every lookup succeeds.
   */
  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A null lookup leaves this labelled block by break; because the success path ends in a return
    // inside it, the code after the block runs only for a missing view, and id still holds that
    // view's resource id.
    missingId: {
      // Lookups run in the alphabetical order of the ids, and only the first missing one is
      // reported: if sound_switch and title_tv were both absent, the message would name
      // sound_switch.
      id = R.id.back_btn;
      // findChildViewById searches only the descendants of rootView, never rootView itself, so an
      // id placed on the root would not match.
      ImageButton backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.clear_gif_cache_btn;
      Button clearGifCacheBtn = ViewBindings.findChildViewById(rootView, id);
      if (clearGifCacheBtn == null) {
        break missingId;
      }

      id = R.id.composer_size_row;
      LinearLayout composerSizeRow = ViewBindings.findChildViewById(rootView, id);
      if (composerSizeRow == null) {
        break missingId;
      }

      id = R.id.composer_size_value_tv;
      TextView composerSizeValueTv = ViewBindings.findChildViewById(rootView, id);
      if (composerSizeValueTv == null) {
        break missingId;
      }

      id = R.id.content;
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.global_quiet_end_btn;
      TextView globalQuietEndBtn = ViewBindings.findChildViewById(rootView, id);
      if (globalQuietEndBtn == null) {
        break missingId;
      }

      id = R.id.global_quiet_preset_btn;
      Button globalQuietPresetBtn = ViewBindings.findChildViewById(rootView, id);
      if (globalQuietPresetBtn == null) {
        break missingId;
      }

      id = R.id.global_quiet_row;
      LinearLayout globalQuietRow = ViewBindings.findChildViewById(rootView, id);
      if (globalQuietRow == null) {
        break missingId;
      }

      id = R.id.global_quiet_start_btn;
      TextView globalQuietStartBtn = ViewBindings.findChildViewById(rootView, id);
      if (globalQuietStartBtn == null) {
        break missingId;
      }

      id = R.id.global_quiet_switch;
      SwitchCompat globalQuietSwitch = ViewBindings.findChildViewById(rootView, id);
      if (globalQuietSwitch == null) {
        break missingId;
      }

      id = R.id.global_quiet_title_tv;
      TextView globalQuietTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (globalQuietTitleTv == null) {
        break missingId;
      }

      id = R.id.media_switch;
      SwitchCompat mediaSwitch = ViewBindings.findChildViewById(rootView, id);
      if (mediaSwitch == null) {
        break missingId;
      }

      id = R.id.ringtone_row;
      LinearLayout ringtoneRow = ViewBindings.findChildViewById(rootView, id);
      if (ringtoneRow == null) {
        break missingId;
      }

      id = R.id.ringtone_value_tv;
      TextView ringtoneValueTv = ViewBindings.findChildViewById(rootView, id);
      if (ringtoneValueTv == null) {
        break missingId;
      }

      id = R.id.selection_highlight_row;
      LinearLayout selectionHighlightRow = ViewBindings.findChildViewById(rootView, id);
      if (selectionHighlightRow == null) {
        break missingId;
      }

      id = R.id.selection_highlight_value_tv;
      TextView selectionHighlightValueTv = ViewBindings.findChildViewById(rootView, id);
      if (selectionHighlightValueTv == null) {
        break missingId;
      }

      id = R.id.send_logs_btn;
      Button sendLogsBtn = ViewBindings.findChildViewById(rootView, id);
      if (sendLogsBtn == null) {
        break missingId;
      }

      id = R.id.settings_scroll;
      ScrollView settingsScroll = ViewBindings.findChildViewById(rootView, id);
      if (settingsScroll == null) {
        break missingId;
      }

      id = R.id.sound_switch;
      SwitchCompat soundSwitch = ViewBindings.findChildViewById(rootView, id);
      if (soundSwitch == null) {
        break missingId;
      }

      id = R.id.subtitle_tv;
      TextView subtitleTv = ViewBindings.findChildViewById(rootView, id);
      if (subtitleTv == null) {
        break missingId;
      }

      id = R.id.title_tv;
      TextView titleTv = ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      id = R.id.vibration_switch;
      SwitchCompat vibrationSwitch = ViewBindings.findChildViewById(rootView, id);
      if (vibrationSwitch == null) {
        break missingId;
      }

      id = R.id.web_login_approvals_btn;
      Button webLoginApprovalsBtn = ViewBindings.findChildViewById(rootView, id);
      if (webLoginApprovalsBtn == null) {
        break missingId;
      }

      return new ActivitySettingsBinding((ConstraintLayout) rootView, backBtn, clearGifCacheBtn,
          composerSizeRow, composerSizeValueTv, content, globalQuietEndBtn, globalQuietPresetBtn,
          globalQuietRow, globalQuietStartBtn, globalQuietSwitch, globalQuietTitleTv, mediaSwitch,
          ringtoneRow, ringtoneValueTv, selectionHighlightRow, selectionHighlightValueTv,
          sendLogsBtn, settingsScroll, soundSwitch, subtitleTv, titleTv, vibrationSwitch,
          webLoginApprovalsBtn);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, so the message
    // names the view instead of printing a number.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers of bind and inflate never need to
    // null-check the result.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
