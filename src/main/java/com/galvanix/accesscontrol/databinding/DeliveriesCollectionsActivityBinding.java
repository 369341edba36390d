/*
 * View binding for the deliveries and collections layout, which has 39 required views. inflate
 * builds the layout, optionally adds it to the parent, and calls bind, which runs the constructor.
 * The constructor fills each field through find in declaration order. find throws a
 * NullPointerException naming the first id that has no view, so a binding never has a null field.
 * The root may be any View type.
 */
package com.galvanix.accesscontrol.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.galvanix.accesscontrol.R;

/**
 * Holds the views of deliveries_collections_activity; bind sets every field or throws.
 */
public final class DeliveriesCollectionsActivityBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final AutoCompleteTextView companies;

  @NonNull
  public final AutoCompleteTextView etManager;

  @NonNull
  public final AutoCompleteTextView etPurposeOfVisit;

  @NonNull
  public final AutoCompleteTextView etRemovalType;

  @NonNull
  public final AutoCompleteTextView etResidences;

  @NonNull
  public final AutoCompleteTextView etTypeOfService;

  @NonNull
  public final EditText etDescription;

  @NonNull
  public final EditText etEndDate;

  @NonNull
  public final EditText etPersonName;

  @NonNull
  public final EditText etReference;

  @NonNull
  public final EditText etStartDate;

  @NonNull
  public final Button btnBook;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final TextView btnDisclaimer;

  @NonNull
  public final TextView lblStartDate;

  @NonNull
  public final TextView tvCount;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvLoading;

  @NonNull
  public final TextView tvPersonName;

  @NonNull
  public final TextView tvPhoto;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final CheckBox cbTermsConditionsAccept;

  @NonNull
  public final ImageView ivPhoto;

  @NonNull
  public final ImageView ivPhotoPlaceholder;

  @NonNull
  public final TextInputLayout etPurposeOfVisitLayout;

  @NonNull
  public final TextInputLayout tilManager;

  @NonNull
  public final LinearLayout lCompanyName;

  @NonNull
  public final LinearLayout lEndDate;

  @NonNull
  public final LinearLayout lManagerName;

  @NonNull
  public final LinearLayout lPersonName;

  @NonNull
  public final LinearLayout lReference;

  @NonNull
  public final LinearLayout lRemovalType;

  @NonNull
  public final LinearLayout lResidences;

  @NonNull
  public final LinearLayout lTermsConditions;

  @NonNull
  public final LinearLayout pov;

  @NonNull
  public final LinearLayout tov;

  @NonNull
  public final FrameLayout lPhoto;

  @NonNull
  public final FrameLayout loading;

  @NonNull
  public final FrameLayout vOverlay;

  private DeliveriesCollectionsActivityBinding(@NonNull View rootView) {
    this.rootView = rootView;
    // Looked up in declaration order; the first missing id stops construction there.
    companies = find(rootView, R.id.companies);
    etManager = find(rootView, R.id.etManager);
    etPurposeOfVisit = find(rootView, R.id.etPurposeOfVisit);
    etRemovalType = find(rootView, R.id.etRemovalType);
    etResidences = find(rootView, R.id.etResidences);
    etTypeOfService = find(rootView, R.id.etTypeOfService);
    etDescription = find(rootView, R.id.etDescription);
    etEndDate = find(rootView, R.id.etEndDate);
    etPersonName = find(rootView, R.id.etPersonName);
    etReference = find(rootView, R.id.etReference);
    etStartDate = find(rootView, R.id.etStartDate);
    btnBook = find(rootView, R.id.btnBook);
    btnBack = find(rootView, R.id.btnBack);
    btnDisclaimer = find(rootView, R.id.btnDisclaimer);
    lblStartDate = find(rootView, R.id.lblStartDate);
    tvCount = find(rootView, R.id.tvCount);
    tvDescription = find(rootView, R.id.tvDescription);
    tvLoading = find(rootView, R.id.tvLoading);
    tvPersonName = find(rootView, R.id.tvPersonName);
    tvPhoto = find(rootView, R.id.tvPhoto);
    tvTitle = find(rootView, R.id.tvTitle);
    cbTermsConditionsAccept = find(rootView, R.id.cbTermsConditionsAccept);
    ivPhoto = find(rootView, R.id.ivPhoto);
    ivPhotoPlaceholder = find(rootView, R.id.ivPhotoPlaceholder);
    // The type comes from the field being assigned, so these two resolve as TextInputLayout.
    etPurposeOfVisitLayout = find(rootView, R.id.etPurposeOfVisitLayout);
    tilManager = find(rootView, R.id.tilManager);
    lCompanyName = find(rootView, R.id.lCompanyName);
    lEndDate = find(rootView, R.id.lEndDate);
    lManagerName = find(rootView, R.id.lManagerName);
    lPersonName = find(rootView, R.id.lPersonName);
    lReference = find(rootView, R.id.lReference);
    lRemovalType = find(rootView, R.id.lRemovalType);
    lResidences = find(rootView, R.id.lResidences);
    lTermsConditions = find(rootView, R.id.lTermsConditions);
    pov = find(rootView, R.id.pov);
    tov = find(rootView, R.id.tov);
    lPhoto = find(rootView, R.id.lPhoto);
    loading = find(rootView, R.id.loading);
    vOverlay = find(rootView, R.id.vOverlay);
  }

  /**
   * T is inferred from the assignment; through type erasure, a view of another type under the id
   * fails with ClassCastException at that assignment, not inside find.
   */
  private static <T extends View> T find(View rootView, int id) {
    // Searches only below rootView, never the root itself.
    T view = ViewBindings.findChildViewById(rootView, id);
    if (view == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return view;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DeliveriesCollectionsActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeliveriesCollectionsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the root itself is returned; adding it by hand needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.deliveries_collections_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeliveriesCollectionsActivityBinding bind(@NonNull View rootView) {
    // Never returns null; a missing view throws from the constructor instead.
    return new DeliveriesCollectionsActivityBinding(rootView);
  }
}
