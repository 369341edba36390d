/*
 * View binding for the bookings layout, whose root is a SwipeRefreshLayout. inflate builds the
 * layout without attaching it, adds the root to the parent only when asked, then calls bind. bind
 * looks up the six required children by id in a fixed order and builds the binding only when all
 * are found. The first missing child aborts with a NullPointerException naming its resource.
 * refresher is the root itself, not a looked-up child.
 */
package com.galvanix.accesscontrol.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvanix.accesscontrol.R;

/**
 * Holds the views of bookings; bind sets every field or throws.
 */
public final class BookingsBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final RecyclerView channels;

  @NonNull
  public final ImageView ivBanner;

  @NonNull
  public final RecyclerView pins;

  @NonNull
  public final SwipeRefreshLayout refresher;

  @NonNull
  public final LinearLayout toolbar;

  @NonNull
  public final TextView tvUserManual;

  @NonNull
  public final TextView txViewAll;

  private BookingsBinding(@NonNull SwipeRefreshLayout rootView, @NonNull RecyclerView channels,
      @NonNull ImageView ivBanner, @NonNull RecyclerView pins, @NonNull LinearLayout toolbar,
      @NonNull TextView tvUserManual, @NonNull TextView txViewAll) {
    this.rootView = rootView;
    this.channels = channels;
    this.ivBanner = ivBanner;
    this.pins = pins;
    // The layout's refresher is its root, so this field shares the root reference;
    // ViewBindings.findChildViewById searches only below the root.
    this.refresher = rootView;
    this.toolbar = toolbar;
    this.tvUserManual = tvUserManual;
    this.txViewAll = txViewAll;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BookingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BookingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false so the root itself is returned; it is added by hand only when
    // asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.bookings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BookingsBinding bind(@NonNull View rootView) {
    // id always holds the id being looked up, so after a break it names the view that was missing.
    int id;
    // Each break jumps past the return to the error below; reaching the return means every view
    // was found.
    missingId: {
      id = R.id.channels;
      RecyclerView channels = ViewBindings.findChildViewById(rootView, id);
      if (channels == null) {
        break missingId;
      }
      id = R.id.ivBanner;
      ImageView ivBanner = ViewBindings.findChildViewById(rootView, id);
      if (ivBanner == null) {
        break missingId;
      }
      id = R.id.pins;
      RecyclerView pins = ViewBindings.findChildViewById(rootView, id);
      if (pins == null) {
        break missingId;
      }
      id = R.id.toolbar;
      LinearLayout toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      id = R.id.tvUserManual;
      TextView tvUserManual = ViewBindings.findChildViewById(rootView, id);
      if (tvUserManual == null) {
        break missingId;
      }
      id = R.id.txViewAll;
      TextView txViewAll = ViewBindings.findChildViewById(rootView, id);
      if (txViewAll == null) {
        break missingId;
      }
      // The cast throws ClassCastException if the root view is not a SwipeRefreshLayout.
      return new BookingsBinding((SwipeRefreshLayout) rootView, channels, ivBanner, pins, toolbar,
          tvUserManual, txViewAll);
    }
    // getResourceName gives the full package:id/name form, so the message names the exact view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
