/*
 * Wraps the fragment_remote_auth layout. inflate builds the view tree and hands its root to bind,
 * which looks up the single button by id. bind then returns a binding holding the root and that
 * button, or throws naming the missing id. Callers reach the root through getRoot and use the
 * public button field directly.
 */
package com.galvanix.accesscontrol.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvanix.accesscontrol.R;
import com.google.android.material.button.MaterialButton;

/**
 * Holds the views of fragment_remote_auth; bind sets every field or throws.
 */
public final class FragmentRemoteAuthBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnScanPasswordlessAuth;

  private FragmentRemoteAuthBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnScanPasswordlessAuth) {
    this.rootView = rootView;
    this.btnScanPasswordlessAuth = btnScanPasswordlessAuth;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRemoteAuthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false so the layout's own root comes back rather than the
    // parent; the parent still supplies layout params, and the add happens separately below only
    // when asked.
    View root = inflater.inflate(R.layout.fragment_remote_auth, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRemoteAuthBinding bind(@NonNull View rootView) {
    int id = R.id.btn_scan_passwordless_auth;
    MaterialButton btnScanPasswordlessAuth = ViewBindings.findChildViewById(rootView, id);
    if (btnScanPasswordlessAuth == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The cast expects the layout's top view to be a LinearLayout; any other root type fails here
    // with ClassCastException.
    return new FragmentRemoteAuthBinding((LinearLayout) rootView, btnScanPasswordlessAuth);
  }
}
