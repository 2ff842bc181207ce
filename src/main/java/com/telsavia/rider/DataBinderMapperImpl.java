/*
 * Resolves a layout id to its binding with one id check. activity_permission gets a new
 * ActivityPermissionBinding over the inflated root, and any other layout id gets null. The
 * view-array lookup, tags and BR ids always answer null or 0.
 */
package com.telsavia.rider;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.telsavia.rider.databinding.ActivityPermissionBinding;

/**
 * Maps the app's data binding layouts to their binding classes; activity_permission is the only
 * one.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    if (layoutId == R.layout.activity_permission) {
      // The view is already inflated; the binding only looks up its children.
      return new ActivityPermissionBinding(component, view);
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    return 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    return null;
  }
}
