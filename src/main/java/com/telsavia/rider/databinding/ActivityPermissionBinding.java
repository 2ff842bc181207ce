/*
 * Holds one final reference per view id in activity_permission, each found once in the constructor
 * with findViewById on the root. The layout declares no variables or observables, so the binding
 * hooks do nothing and report nothing to do.
 */
package com.telsavia.rider.databinding;

import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.telsavia.rider.R;

/**
 * Typed references to the views of activity_permission, made by DataBindingUtil.setContentView;
 * the layout binds no variables, so there is nothing to execute.
 */
public class ActivityPermissionBinding extends ViewDataBinding {
  @NonNull
  public final SwitchMaterial bluetooth;

  @NonNull
  public final SwitchMaterial camera;

  @NonNull
  public final SwitchMaterial location;

  @NonNull
  public final SwitchMaterial microphone;

  @NonNull
  public final SwitchMaterial phoneNo;

  @NonNull
  public final SwitchMaterial storage;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final CheckBox userConsent;

  @NonNull
  public final WebView webView;

  public ActivityPermissionBinding(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // The third argument is the number of observed local fields; 0 matches onFieldChange always
    // answering false.
    super(bindingComponent, root, 0);
    this.bluetooth = root.findViewById(R.id.bluetooth);
    this.camera = root.findViewById(R.id.camera);
    this.location = root.findViewById(R.id.location);
    this.microphone = root.findViewById(R.id.microphone);
    this.phoneNo = root.findViewById(R.id.phoneNo);
    this.storage = root.findViewById(R.id.storage);
    this.toolbar = root.findViewById(R.id.toolbar);
    this.userConsent = root.findViewById(R.id.userConsent);
    this.webView = root.findViewById(R.id.webView);
    // Stores this binding on the root view so the data binding library can look it up from the
    // view later.
    setRootTag(root);
  }

  @Override
  protected void executeBindings() {
  }

  @Override
  public void invalidateAll() {
  }

  @Override
  public boolean hasPendingBindings() {
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  /**
   * Rejects every variable id, since the layout defines none.
   */
  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    return false;
  }
}
