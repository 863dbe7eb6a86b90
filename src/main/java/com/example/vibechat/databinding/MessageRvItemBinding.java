/*
 * Wraps one inflated message row and holds direct references to its views, so callers can reach
 * the bubble, reply preview, image, poll and voice parts without repeated lookups. Callers get an
 * instance from inflate, which inflates R.layout.message_rv_item and hands the root to bind, or by
 * calling bind on a view that is already inflated. bind looks up every required child by id in a
 * fixed order. It builds the binding only when all of them are present, and otherwise throws with
 * the name of the first id it could not find. The instance keeps no state besides these final
 * references, which stay tied to the view tree it was bound to.
 */
package com.example.vibechat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.vibechat.R;
import com.example.vibechat.message.VoiceWaveformView;

/**
 * Binding for the message row, including the bubble and its tail.
 */
public final class MessageRvItemBinding implements ViewBinding {
  /**
   * rootView is private and reachable only through getRoot; it is the same view that bind was
   * given, cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public final field refers to a descendant of rootView found by bind, and none can be null
   * once construction succeeds, because bind throws before it calls the constructor if any lookup
   * fails.
   */
  @NonNull
  public final TextView authorTv;

  @NonNull
  public final LinearLayout bubbleLayout;

  /**
   * bubbleTail is typed as a plain View, so only View-level properties such as visibility and
   * background are available without a cast.
   */
  @NonNull
  public final View bubbleTail;

  @NonNull
  public final TextView dayHeaderTv;

  @NonNull
  public final TextView forwardedTv;

  @NonNull
  public final FrameLayout imageContainer;

  @NonNull
  public final TextView messageDateTv;

  @NonNull
  public final ImageView messageIv;

  @NonNull
  public final TextView messageTv;

  @NonNull
  public final ImageView playBtn;

  @NonNull
  public final LinearLayout pollContainer;

  @NonNull
  public final TextView pollMetaTv;

  @NonNull
  public final LinearLayout pollOptionsContainer;

  @NonNull
  public final TextView pollQuestionTv;

  @NonNull
  public final TextView reactionTv;

  @NonNull
  public final LinearLayout replyPreviewContainer;

  @NonNull
  public final ImageView replyPreviewIv;

  @NonNull
  public final TextView replyPreviewTv;

  @NonNull
  public final ImageView selectionIv;

  @NonNull
  public final TextView threadInfoTv;

  @NonNull
  public final ProgressBar uploadPb;

  @NonNull
  public final TextView voiceDurationTv;

  @NonNull
  public final LinearLayout voiceLayout;

  @NonNull
  public final TextView voiceSentTimeTv;

  @NonNull
  public final ProgressBar voiceUploadPb;

  /**
   * VoiceWaveformView is the app's own class, so the layout entry for voice_waveform_view must
   * inflate to that type or the typed assignment in bind throws ClassCastException.
   */
  @NonNull
  public final VoiceWaveformView voiceWaveformView;

  /**
   * The constructor is private, so the only way to get an instance is through bind, which has
   * already checked every argument for null; the constructor only stores the references.
   */
  private MessageRvItemBinding(@NonNull ConstraintLayout rootView, @NonNull TextView authorTv,
      @NonNull LinearLayout bubbleLayout, @NonNull View bubbleTail, @NonNull TextView dayHeaderTv,
      @NonNull TextView forwardedTv, @NonNull FrameLayout imageContainer,
      @NonNull TextView messageDateTv, @NonNull ImageView messageIv, @NonNull TextView messageTv,
      @NonNull ImageView playBtn, @NonNull LinearLayout pollContainer,
      @NonNull TextView pollMetaTv, @NonNull LinearLayout pollOptionsContainer,
      @NonNull TextView pollQuestionTv, @NonNull TextView reactionTv,
      @NonNull LinearLayout replyPreviewContainer, @NonNull ImageView replyPreviewIv,
      @NonNull TextView replyPreviewTv, @NonNull ImageView selectionIv,
      @NonNull TextView threadInfoTv, @NonNull ProgressBar uploadPb,
      @NonNull TextView voiceDurationTv, @NonNull LinearLayout voiceLayout,
      @NonNull TextView voiceSentTimeTv, @NonNull ProgressBar voiceUploadPb,
      @NonNull VoiceWaveformView voiceWaveformView) {
    this.rootView = rootView;
    this.authorTv = authorTv;
    this.bubbleLayout = bubbleLayout;
    this.bubbleTail = bubbleTail;
    this.dayHeaderTv = dayHeaderTv;
    this.forwardedTv = forwardedTv;
    this.imageContainer = imageContainer;
    this.messageDateTv = messageDateTv;
    this.messageIv = messageIv;
    this.messageTv = messageTv;
    this.playBtn = playBtn;
    this.pollContainer = pollContainer;
    this.pollMetaTv = pollMetaTv;
    this.pollOptionsContainer = pollOptionsContainer;
    this.pollQuestionTv = pollQuestionTv;
    this.reactionTv = reactionTv;
    this.replyPreviewContainer = replyPreviewContainer;
    this.replyPreviewIv = replyPreviewIv;
    this.replyPreviewTv = replyPreviewTv;
    this.selectionIv = selectionIv;
    this.threadInfoTv = threadInfoTv;
    this.uploadPb = uploadPb;
    this.voiceDurationTv = voiceDurationTv;
    this.voiceLayout = voiceLayout;
    this.voiceSentTimeTv = voiceSentTimeTv;
    this.voiceUploadPb = voiceUploadPb;
    this.voiceWaveformView = voiceWaveformView;
  }

  /**
   * getRoot narrows ViewBinding's View return type to ConstraintLayout, so callers can use
   * constraint-specific APIs on the row without a cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent and no attach, so the inflated root is built without layout parameters from
   * any parent.
   */
  @NonNull
  public static MessageRvItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with the parent but with attachToRoot false, so the root gets layout parameters from
   * the parent while the call still returns the row itself rather than the parent, which is what
   * bind needs. The row is added by hand only when attachToParent is true, and in that case parent
   * must be non-null.
   */
  @NonNull
  public static MessageRvItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.message_rv_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * bind runs its lookups inside the labeled block missingId. Any failed lookup breaks out of the
   * block, skips the constructor and reaches the throw below while id still holds the id being
   * searched for. Because the lookups run in a fixed order, only the first absent view in that
   * order is reported when several are missing.
   */
  @NonNull
  public static MessageRvItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is reassigned before every lookup, and that is what lets the single throw after the
      // block report the exact view that was absent.
      id = R.id.author_tv;
      TextView authorTv = ViewBindings.findChildViewById(rootView, id);
      if (authorTv == null) {
        break missingId;
      }

      id = R.id.bubble_layout;
      LinearLayout bubbleLayout = ViewBindings.findChildViewById(rootView, id);
      if (bubbleLayout == null) {
        break missingId;
      }

      id = R.id.bubble_tail;
      View bubbleTail = ViewBindings.findChildViewById(rootView, id);
      if (bubbleTail == null) {
        break missingId;
      }

      id = R.id.day_header_tv;
      TextView dayHeaderTv = ViewBindings.findChildViewById(rootView, id);
      if (dayHeaderTv == null) {
        break missingId;
      }

      id = R.id.forwarded_tv;
      TextView forwardedTv = ViewBindings.findChildViewById(rootView, id);
      if (forwardedTv == null) {
        break missingId;
      }

      id = R.id.image_container;
      FrameLayout imageContainer = ViewBindings.findChildViewById(rootView, id);
      if (imageContainer == null) {
        break missingId;
      }

      id = R.id.message_date_tv;
      TextView messageDateTv = ViewBindings.findChildViewById(rootView, id);
      if (messageDateTv == null) {
        break missingId;
      }

      id = R.id.message_iv;
      ImageView messageIv = ViewBindings.findChildViewById(rootView, id);
      if (messageIv == null) {
        break missingId;
      }

      id = R.id.message_tv;
      TextView messageTv = ViewBindings.findChildViewById(rootView, id);
      if (messageTv == null) {
        break missingId;
      }

      id = R.id.play_btn;
      ImageView playBtn = ViewBindings.findChildViewById(rootView, id);
      if (playBtn == null) {
        break missingId;
      }

      id = R.id.poll_container;
      LinearLayout pollContainer = ViewBindings.findChildViewById(rootView, id);
      if (pollContainer == null) {
        break missingId;
      }

      id = R.id.poll_meta_tv;
      TextView pollMetaTv = ViewBindings.findChildViewById(rootView, id);
      if (pollMetaTv == null) {
        break missingId;
      }

      id = R.id.poll_options_container;
      LinearLayout pollOptionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (pollOptionsContainer == null) {
        break missingId;
      }

      id = R.id.poll_question_tv;
      TextView pollQuestionTv = ViewBindings.findChildViewById(rootView, id);
      if (pollQuestionTv == null) {
        break missingId;
      }

      id = R.id.reaction_tv;
      TextView reactionTv = ViewBindings.findChildViewById(rootView, id);
      if (reactionTv == null) {
        break missingId;
      }

      id = R.id.reply_preview_container;
      LinearLayout replyPreviewContainer = ViewBindings.findChildViewById(rootView, id);
      if (replyPreviewContainer == null) {
        break missingId;
      }

      id = R.id.reply_preview_iv;
      ImageView replyPreviewIv = ViewBindings.findChildViewById(rootView, id);
      if (replyPreviewIv == null) {
        break missingId;
      }

      id = R.id.reply_preview_tv;
      TextView replyPreviewTv = ViewBindings.findChildViewById(rootView, id);
      if (replyPreviewTv == null) {
        break missingId;
      }

      id = R.id.selection_iv;
      ImageView selectionIv = ViewBindings.findChildViewById(rootView, id);
      if (selectionIv == null) {
        break missingId;
      }

      id = R.id.thread_info_tv;
      TextView threadInfoTv = ViewBindings.findChildViewById(rootView, id);
      if (threadInfoTv == null) {
        break missingId;
      }

      id = R.id.upload_pb;
      ProgressBar uploadPb = ViewBindings.findChildViewById(rootView, id);
      if (uploadPb == null) {
        break missingId;
      }

      id = R.id.voice_duration_tv;
      TextView voiceDurationTv = ViewBindings.findChildViewById(rootView, id);
      if (voiceDurationTv == null) {
        break missingId;
      }

      id = R.id.voice_layout;
      LinearLayout voiceLayout = ViewBindings.findChildViewById(rootView, id);
      if (voiceLayout == null) {
        break missingId;
      }

      id = R.id.voice_sent_time_tv;
      TextView voiceSentTimeTv = ViewBindings.findChildViewById(rootView, id);
      if (voiceSentTimeTv == null) {
        break missingId;
      }

      id = R.id.voice_upload_pb;
      ProgressBar voiceUploadPb = ViewBindings.findChildViewById(rootView, id);
      if (voiceUploadPb == null) {
        break missingId;
      }

      id = R.id.voice_waveform_view;
      VoiceWaveformView voiceWaveformView = ViewBindings.findChildViewById(rootView, id);
      if (voiceWaveformView == null) {
        break missingId;
      }

      // The cast runs only after all 26 child lookups succeed, so a layout whose root is not a
      // ConstraintLayout fails here with ClassCastException rather than with the missing-view
      // message.
      return new MessageRvItemBinding((ConstraintLayout) rootView, authorTv, bubbleLayout,
          bubbleTail, dayHeaderTv, forwardedTv, imageContainer, messageDateTv, messageIv,
          messageTv, playBtn, pollContainer, pollMetaTv, pollOptionsContainer, pollQuestionTv,
          reactionTv, replyPreviewContainer, replyPreviewIv, replyPreviewTv, selectionIv,
          threadInfoTv, uploadPb, voiceDurationTv, voiceLayout, voiceSentTimeTv, voiceUploadPb,
          voiceWaveformView);
    }
    // This line is reached only through a break. getResourceName turns the numeric id into its
    // package:type/entry form, so a missing bubble_tail yields
    // com.example.vibechat:id/bubble_tail, which keeps the exception message readable.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null upholds the @NonNull contract of bind and of both inflate
    // overloads that return its result.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
