/*
 * Binds an already inflated setting_document_item view: bind looks up four child views in a fixed
 * order and wraps them with the root only when all are present. There is no inflate method, so the
 * caller inflates the row and passes its root to bind. The private constructor sets every final
 * field once.
 */
package com.galvanix.accesscontrol.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvanix.accesscontrol.R;

/**
 * Holds the views of setting_document_item; bind sets every field or throws, so none is ever null.
 */
public final class SettingDocumentItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView displayName;

  @NonNull
  public final TextView documentType;

  @NonNull
  public final TextView identifier;

  @NonNull
  public final ImageView ivCertificate;

  private SettingDocumentItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView displayName,
      @NonNull TextView documentType,
      @NonNull TextView identifier,
      @NonNull ImageView ivCertificate) {
    this.rootView = rootView;
    this.displayName = displayName;
    this.documentType = documentType;
    this.identifier = identifier;
    this.ivCertificate = ivCertificate;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingDocumentItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // The labelled block gives every lookup one shared failure path: each null result breaks out
    // with id still holding the missing view's id. So if identifier is absent while displayName
    // and documentType exist, the exception names identifier and ivCertificate is never looked up.
    missingId: {
      id = R.id.displayName;
      TextView displayName = ViewBindings.findChildViewById(rootView, id);
      if (displayName == null) {
        break missingId;
      }

      id = R.id.documentType;
      TextView documentType = ViewBindings.findChildViewById(rootView, id);
      if (documentType == null) {
        break missingId;
      }

      id = R.id.identifier;
      TextView identifier = ViewBindings.findChildViewById(rootView, id);
      if (identifier == null) {
        break missingId;
      }

      id = R.id.ivCertificate;
      ImageView ivCertificate = ViewBindings.findChildViewById(rootView, id);
      if (ivCertificate == null) {
        break missingId;
      }

      // Reached only when all four lookups succeeded; the root must be a LinearLayout or the cast
      // throws.
      return new SettingDocumentItemBinding((LinearLayout) rootView, displayName, documentType, identifier, ivCertificate);
    }
    // getResourceName turns the numeric id into its full resource name, so the message says which
    // view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
