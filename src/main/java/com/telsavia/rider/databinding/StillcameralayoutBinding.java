/*
 * Holds typed references to the six views of the still-camera layout, so callers reach them
 * without repeated lookups. Callers start with inflate, which inflates the layout, optionally
 * attaches it to a parent and passes the root to bind. bind looks up each child by id and builds
 * an instance only when all six are found; otherwise it throws. getRoot returns the root that bind
 * cast to RelativeLayout.
 */
package com.telsavia.rider.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telsavia.rider.R;

public final class StillcameralayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton cancel;

  @NonNull
  public final Button clickButton;

  @NonNull
  public final LinearLayout llRecorderBarContent;

  @NonNull
  public final ImageButton ok;

  @NonNull
  public final SurfaceView surfaceView;

  @NonNull
  public final ImageButton toggler;

  private StillcameralayoutBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton cancel,
      @NonNull Button clickButton, @NonNull LinearLayout llRecorderBarContent,
      @NonNull ImageButton ok, @NonNull SurfaceView surfaceView, @NonNull ImageButton toggler) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.clickButton = clickButton;
    this.llRecorderBarContent = llRecorderBarContent;
    this.ok = ok;
    this.surfaceView = surfaceView;
    this.toggler = toggler;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StillcameralayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StillcameralayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the layout's own root rather than
    // the parent; attaching is done separately below.
    View root = inflater.inflate(R.layout.stillcameralayout, parent, false);
    if (attachToParent) {
      // attachToParent set to true needs a non-null parent, because addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StillcameralayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each failed lookup breaks out of this block with id still holding the missing view's id, so
    // the code after the block can name it. Lookups run in a fixed order, so when several views
    // are missing, the first one checked is the one reported.
    missingId: {
      id = R.id.cancel;
      ImageButton cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.clickButton;
      Button clickButton = ViewBindings.findChildViewById(rootView, id);
      if (clickButton == null) {
        break missingId;
      }

      id = R.id.ll_recorder_bar_content;
      LinearLayout llRecorderBarContent = ViewBindings.findChildViewById(rootView, id);
      if (llRecorderBarContent == null) {
        break missingId;
      }

      id = R.id.ok;
      ImageButton ok = ViewBindings.findChildViewById(rootView, id);
      if (ok == null) {
        break missingId;
      }

      id = R.id.surfaceView;
      SurfaceView surfaceView = ViewBindings.findChildViewById(rootView, id);
      if (surfaceView == null) {
        break missingId;
      }

      id = R.id.toggler;
      ImageButton toggler = ViewBindings.findChildViewById(rootView, id);
      if (toggler == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a RelativeLayout; any other root type
      // throws ClassCastException here.
      return new StillcameralayoutBinding((RelativeLayout) rootView, cancel, clickButton,
          llRecorderBarContent, ok, surfaceView, toggler);
    }
    // getResourceName turns the numeric id into its package:type/name form, so a missing ok view
    // yields a message ending in id/ok.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
