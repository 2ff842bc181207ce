/*
 * Holds typed references to the ten views of the video-camera layout: buttons, a preview surface,
 * two LinearLayouts and a message TextView. inflate inflates the layout, optionally attaches it to
 * a parent and passes the root to bind. bind looks up every child by id and builds the binding
 * only when all ten are present. Any missing view throws a NullPointerException naming its id, so
 * a layout edit that drops or renames a view fails at bind time rather than later.
 */
package com.telsavia.rider.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telsavia.rider.R;

public final class VideocameralayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton blink;

  @NonNull
  public final ImageButton btnVideoRecord;

  @NonNull
  public final ImageButton direChanger;

  @NonNull
  public final ImageButton ibtnVideoCancel;

  @NonNull
  public final ImageButton ibtnVideoOk;

  @NonNull
  public final LinearLayout llRecorderBarContent;

  @NonNull
  public final SurfaceView svRecorderPreview;

  @NonNull
  public final LinearLayout timer;

  @NonNull
  public final ImageButton toggler;

  @NonNull
  public final TextView tvRecorderMessage;

  private VideocameralayoutBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton blink,
      @NonNull ImageButton btnVideoRecord, @NonNull ImageButton direChanger,
      @NonNull ImageButton ibtnVideoCancel, @NonNull ImageButton ibtnVideoOk,
      @NonNull LinearLayout llRecorderBarContent, @NonNull SurfaceView svRecorderPreview,
      @NonNull LinearLayout timer, @NonNull ImageButton toggler,
      @NonNull TextView tvRecorderMessage) {
    this.rootView = rootView;
    this.blink = blink;
    this.btnVideoRecord = btnVideoRecord;
    this.direChanger = direChanger;
    this.ibtnVideoCancel = ibtnVideoCancel;
    this.ibtnVideoOk = ibtnVideoOk;
    this.llRecorderBarContent = llRecorderBarContent;
    this.svRecorderPreview = svRecorderPreview;
    this.timer = timer;
    this.toggler = toggler;
    this.tvRecorderMessage = tvRecorderMessage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideocameralayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VideocameralayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the layout's root; attaching is
    // done by hand so bind always receives that root, not the parent.
    View root = inflater.inflate(R.layout.videocameralayout, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, since addView is called on it with
      // no check.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideocameralayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The labeled block gives a single exit for all ten checks. A failed lookup breaks out with id
    // set to the view being sought, and the code after the block reports that id. For example, if
    // tv_recorder_message is the only missing view, the nine lookups before it succeed, id ends as
    // R.id.tv_recorder_message and the exception names it. When several views are missing, only
    // the first in this order is reported.
    missingId: {
      id = R.id.blink;
      ImageButton blink = ViewBindings.findChildViewById(rootView, id);
      if (blink == null) {
        break missingId;
      }

      id = R.id.btn_video_record;
      ImageButton btnVideoRecord = ViewBindings.findChildViewById(rootView, id);
      if (btnVideoRecord == null) {
        break missingId;
      }

      id = R.id.direChanger;
      ImageButton direChanger = ViewBindings.findChildViewById(rootView, id);
      if (direChanger == null) {
        break missingId;
      }

      id = R.id.ibtn_video_cancel;
      ImageButton ibtnVideoCancel = ViewBindings.findChildViewById(rootView, id);
      if (ibtnVideoCancel == null) {
        break missingId;
      }

      id = R.id.ibtn_video_ok;
      ImageButton ibtnVideoOk = ViewBindings.findChildViewById(rootView, id);
      if (ibtnVideoOk == null) {
        break missingId;
      }

      id = R.id.ll_recorder_bar_content;
      LinearLayout llRecorderBarContent = ViewBindings.findChildViewById(rootView, id);
      if (llRecorderBarContent == null) {
        break missingId;
      }

      id = R.id.sv_recorder_preview;
      SurfaceView svRecorderPreview = ViewBindings.findChildViewById(rootView, id);
      if (svRecorderPreview == null) {
        break missingId;
      }

      id = R.id.timer;
      LinearLayout timer = ViewBindings.findChildViewById(rootView, id);
      if (timer == null) {
        break missingId;
      }

      id = R.id.toggler;
      ImageButton toggler = ViewBindings.findChildViewById(rootView, id);
      if (toggler == null) {
        break missingId;
      }

      id = R.id.tv_recorder_message;
      TextView tvRecorderMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvRecorderMessage == null) {
        break missingId;
      }

      // Reached only when all ten lookups returned non-null. The cast requires the layout root to
      // be a RelativeLayout, or a ClassCastException is thrown.
      return new VideocameralayoutBinding((RelativeLayout) rootView, blink, btnVideoRecord,
          direChanger, ibtnVideoCancel, ibtnVideoOk, llRecorderBarContent, svRecorderPreview, timer,
          toggler, tvRecorderMessage);
    }
    // getResourceName turns the numeric id into its package:type/name string, so the message shows
    // a readable name such as id/timer rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
