/*
 * Wraps the setting_identity_document layout, which holds thirteen views: five buttons, an ID
 * number field, two progress bars, a document list and four LinearLayout sections. inflate creates
 * the tree detached and calls bind. bind resolves each view by id in declaration order and returns
 * the binding only when all are found; otherwise it throws naming the first missing one. Callers
 * then get typed, non-null access to every view.
 */
package com.galvanix.accesscontrol.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvanix.accesscontrol.R;

/**
 * Holds the views of setting_identity_document; bind sets every field or throws, so none is ever
 * null.
 */
public final class SettingIdentityDocumentBinding implements ViewBinding {
  /**
   * The layout's top view, returned by getRoot; bind fills it by casting the root it was given to
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton addDocument;

  @NonNull
  public final LinearLayout additionalDocumentsLayout;

  @NonNull
  public final MaterialButton btnBack;

  @NonNull
  public final MaterialButton btnScan;

  @NonNull
  public final MaterialButton btnSubmit;

  @NonNull
  public final MaterialButton btnTakePhoto;

  @NonNull
  public final TextInputEditText etIDNumber;

  @NonNull
  public final ProgressBar loading;

  @NonNull
  public final LinearLayout manualEnter;

  @NonNull
  public final LinearLayout noDocumentsLayout;

  @NonNull
  public final LinearLayout photoUpload;

  @NonNull
  public final ProgressBar processing;

  @NonNull
  public final RecyclerView rvDocuments;

  /**
   * Private so that instances come only from bind, which has already checked that every argument
   * is non-null.
   */
  private SettingIdentityDocumentBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton addDocument,
      @NonNull LinearLayout additionalDocumentsLayout,
      @NonNull MaterialButton btnBack,
      @NonNull MaterialButton btnScan,
      @NonNull MaterialButton btnSubmit,
      @NonNull MaterialButton btnTakePhoto,
      @NonNull TextInputEditText etIDNumber,
      @NonNull ProgressBar loading,
      @NonNull LinearLayout manualEnter,
      @NonNull LinearLayout noDocumentsLayout,
      @NonNull LinearLayout photoUpload,
      @NonNull ProgressBar processing,
      @NonNull RecyclerView rvDocuments) {
    this.rootView = rootView;
    this.addDocument = addDocument;
    this.additionalDocumentsLayout = additionalDocumentsLayout;
    this.btnBack = btnBack;
    this.btnScan = btnScan;
    this.btnSubmit = btnSubmit;
    this.btnTakePhoto = btnTakePhoto;
    this.etIDNumber = etIDNumber;
    this.loading = loading;
    this.manualEnter = manualEnter;
    this.noDocumentsLayout = noDocumentsLayout;
    this.photoUpload = photoUpload;
    this.processing = processing;
    this.rvDocuments = rvDocuments;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingIdentityDocumentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout's own root instead of the parent, so bind
    // searches the right tree; attaching, when asked, is done below with addView.
    View root = inflater.inflate(R.layout.setting_identity_document, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingIdentityDocumentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each step stores its id before searching, so a break at any step leaves id naming that view.
    // For example, if btnSubmit is absent, addDocument through btnScan are found, the break fires
    // with id equal to R.id.btnSubmit, and nothing after it is looked up.
    missingId: {
      id = R.id.addDocument;
      MaterialButton addDocument = ViewBindings.findChildViewById(rootView, id);
      if (addDocument == null) {
        break missingId;
      }

      id = R.id.additionalDocumentsLayout;
      LinearLayout additionalDocumentsLayout = ViewBindings.findChildViewById(rootView, id);
      if (additionalDocumentsLayout == null) {
        break missingId;
      }

      id = R.id.btnBack;
      MaterialButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnScan;
      MaterialButton btnScan = ViewBindings.findChildViewById(rootView, id);
      if (btnScan == null) {
        break missingId;
      }

      id = R.id.btnSubmit;
      MaterialButton btnSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmit == null) {
        break missingId;
      }

      id = R.id.btnTakePhoto;
      MaterialButton btnTakePhoto = ViewBindings.findChildViewById(rootView, id);
      if (btnTakePhoto == null) {
        break missingId;
      }

      id = R.id.etIDNumber;
      TextInputEditText etIDNumber = ViewBindings.findChildViewById(rootView, id);
      if (etIDNumber == null) {
        break missingId;
      }

      id = R.id.loading;
      ProgressBar loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.manualEnter;
      LinearLayout manualEnter = ViewBindings.findChildViewById(rootView, id);
      if (manualEnter == null) {
        break missingId;
      }

      id = R.id.noDocumentsLayout;
      LinearLayout noDocumentsLayout = ViewBindings.findChildViewById(rootView, id);
      if (noDocumentsLayout == null) {
        break missingId;
      }

      id = R.id.photoUpload;
      LinearLayout photoUpload = ViewBindings.findChildViewById(rootView, id);
      if (photoUpload == null) {
        break missingId;
      }

      id = R.id.processing;
      ProgressBar processing = ViewBindings.findChildViewById(rootView, id);
      if (processing == null) {
        break missingId;
      }

      // rvDocuments is the last check; a view added to the layout needs a lookup of this same
      // shape plus a matching constructor argument before the binding exposes it.
      id = R.id.rvDocuments;
      RecyclerView rvDocuments = ViewBindings.findChildViewById(rootView, id);
      if (rvDocuments == null) {
        break missingId;
      }

      // Arguments must follow the constructor's parameter order. Five are MaterialButton and four
      // are LinearLayout, so swapping two of the same type would still compile and bind the wrong
      // view to a field.
      return new SettingIdentityDocumentBinding((LinearLayout) rootView, addDocument, additionalDocumentsLayout, btnBack, btnScan, btnSubmit, btnTakePhoto, etIDNumber, loading, manualEnter, noDocumentsLayout, photoUpload, processing, rvDocuments);
    }
    // Resolves the id of the first missing view to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
