/*
 * Holds typed references to the views in the advanced_booking_activity_new layout, from the
 * CoordinatorLayout root to the pickers, buttons, dropdown fields and labels inside it. inflate
 * builds the layout and passes it to bind. bind looks up each child by id in a fixed order and
 * either constructs the binding with all of them or throws, naming the first id not found. Every
 * public field is final and set once in the constructor, so callers read views straight from the
 * binding instead of searching the hierarchy.
 */
package com.galvanix.accesscontrol.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputLayout;
import com.galvanix.accesscontrol.R;

public final class AdvancedBookingActivityNewBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the same view bind received, cast to CoordinatorLayout.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final MaterialCardView adults;

  /**
   * Dropdown text field; bookingVisitorTypeLayout below is a separate TextInputLayout with its own
   * id, so the two are looked up independently and either one missing fails bind.
   */
  @NonNull
  public final AutoCompleteTextView bookingVisitorType;

  @NonNull
  public final TextInputLayout bookingVisitorTypeLayout;

  /**
   * cancel, done, datesArrow, endDate, mock and startDate are all MaterialButtons, each found
   * under its own id.
   */
  @NonNull
  public final MaterialButton cancel;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final ConstraintLayout datePicker;

  @NonNull
  public final MaterialButton datesArrow;

  @NonNull
  public final MaterialButton done;

  @NonNull
  public final MaterialButton endDate;

  @NonNull
  public final AutoCompleteTextView etResidences;

  /**
   * The field named layout holds a ScrollView; the view under R.id.layout must be a ScrollView, or
   * the assignment in bind fails with a ClassCastException.
   */
  @NonNull
  public final ScrollView layout;

  @NonNull
  public final ConstraintLayout llDates;

  @NonNull
  public final TextView maxDuration;

  @NonNull
  public final MaterialCardView minors;

  @NonNull
  public final MaterialButton mock;

  @NonNull
  public final LinearLayout multiEntryPin;

  /**
   * pAdults and pMinors are NumberPickers, while adults and minors above are MaterialCardViews
   * with different ids.
   */
  @NonNull
  public final NumberPicker pAdults;

  @NonNull
  public final NumberPicker pMinors;

  @NonNull
  public final LinearLayout plannedEvent;

  /**
   * purposeOfVisit is the TextInputLayout, while selectPurposeOfVisit further down is the
   * AutoCompleteTextView, each with its own id.
   */
  @NonNull
  public final TextInputLayout purposeOfVisit;

  @NonNull
  public final LinearLayout residences;

  @NonNull
  public final AutoCompleteTextView selectContactVia;

  @NonNull
  public final TextInputLayout selectContactViaLayout;

  @NonNull
  public final TextView selectDate;

  @NonNull
  public final AutoCompleteTextView selectPurposeOfVisit;

  /**
   * Paired by position with shareViaLayout below, whose name does not repeat "Booking"; the ids
   * differ the same way.
   */
  @NonNull
  public final AutoCompleteTextView shareBookingVia;

  @NonNull
  public final TextInputLayout shareViaLayout;

  @NonNull
  public final MaterialButton startDate;

  /**
   * Despite the sw prefix this is a ConstraintLayout, whereas swMultiEntryPin below is a
   * SwitchMaterial.
   */
  @NonNull
  public final ConstraintLayout swAfterhours;

  @NonNull
  public final SwitchMaterial swMultiEntryPin;

  @NonNull
  public final TextView textView7;

  @NonNull
  public final TextView tvAdults;

  @NonNull
  public final TextView tvMultiPinDisclaimer;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private, so instances come only from bind, which has already checked that every argument is
   * non-null.
   */
  private AdvancedBookingActivityNewBinding(@NonNull CoordinatorLayout rootView,
      @NonNull MaterialCardView adults, @NonNull AutoCompleteTextView bookingVisitorType,
      @NonNull TextInputLayout bookingVisitorTypeLayout, @NonNull MaterialButton cancel,
      @NonNull LinearLayout content, @NonNull ConstraintLayout datePicker,
      @NonNull MaterialButton datesArrow, @NonNull MaterialButton done,
      @NonNull MaterialButton endDate, @NonNull AutoCompleteTextView etResidences,
      @NonNull ScrollView layout, @NonNull ConstraintLayout llDates, @NonNull TextView maxDuration,
      @NonNull MaterialCardView minors, @NonNull MaterialButton mock,
      @NonNull LinearLayout multiEntryPin, @NonNull NumberPicker pAdults,
      @NonNull NumberPicker pMinors, @NonNull LinearLayout plannedEvent,
      @NonNull TextInputLayout purposeOfVisit, @NonNull LinearLayout residences,
      @NonNull AutoCompleteTextView selectContactVia,
      @NonNull TextInputLayout selectContactViaLayout, @NonNull TextView selectDate,
      @NonNull AutoCompleteTextView selectPurposeOfVisit,
      @NonNull AutoCompleteTextView shareBookingVia, @NonNull TextInputLayout shareViaLayout,
      @NonNull MaterialButton startDate, @NonNull ConstraintLayout swAfterhours,
      @NonNull SwitchMaterial swMultiEntryPin, @NonNull TextView textView7,
      @NonNull TextView tvAdults, @NonNull TextView tvMultiPinDisclaimer,
      @NonNull TextView tvTitle) {
    // Only stores references; no view is created or changed here.
    this.rootView = rootView;
    this.adults = adults;
    this.bookingVisitorType = bookingVisitorType;
    this.bookingVisitorTypeLayout = bookingVisitorTypeLayout;
    this.cancel = cancel;
    this.content = content;
    this.datePicker = datePicker;
    this.datesArrow = datesArrow;
    this.done = done;
    this.endDate = endDate;
    this.etResidences = etResidences;
    this.layout = layout;
    this.llDates = llDates;
    this.maxDuration = maxDuration;
    this.minors = minors;
    this.mock = mock;
    this.multiEntryPin = multiEntryPin;
    this.pAdults = pAdults;
    this.pMinors = pMinors;
    this.plannedEvent = plannedEvent;
    this.purposeOfVisit = purposeOfVisit;
    this.residences = residences;
    this.selectContactVia = selectContactVia;
    this.selectContactViaLayout = selectContactViaLayout;
    this.selectDate = selectDate;
    this.selectPurposeOfVisit = selectPurposeOfVisit;
    this.shareBookingVia = shareBookingVia;
    this.shareViaLayout = shareViaLayout;
    this.startDate = startDate;
    this.swAfterhours = swAfterhours;
    this.swMultiEntryPin = swMultiEntryPin;
    this.textView7 = textView7;
    this.tvAdults = tvAdults;
    this.tvMultiPinDisclaimer = tvMultiPinDisclaimer;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdvancedBookingActivityNewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout parameters are not resolved against any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdvancedBookingActivityNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached and adds the root afterwards, so bind sees the same view either
    // way; attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.advanced_booking_activity_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdvancedBookingActivityNewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Lookups run in the order of the constructor arguments; if several views are missing, only
      // the first in this order is reported. For example, with both cancel and done absent, the
      // message names cancel.
      id = R.id.adults;
      // findChildViewById searches below rootView for the id, and its generic result is cast on
      // assignment, so a view of another class under this id throws a ClassCastException.
      MaterialCardView adults = ViewBindings.findChildViewById(rootView, id);
      if (adults == null) {
        break missingId;
      }

      id = R.id.booking_visitor_type;
      AutoCompleteTextView bookingVisitorType = ViewBindings.findChildViewById(rootView, id);
      if (bookingVisitorType == null) {
        break missingId;
      }

      id = R.id.booking_visitor_type_layout;
      TextInputLayout bookingVisitorTypeLayout = ViewBindings.findChildViewById(rootView, id);
      if (bookingVisitorTypeLayout == null) {
        break missingId;
      }

      id = R.id.cancel;
      MaterialButton cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.content;
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.date_picker;
      ConstraintLayout datePicker = ViewBindings.findChildViewById(rootView, id);
      if (datePicker == null) {
        break missingId;
      }

      id = R.id.dates_arrow;
      MaterialButton datesArrow = ViewBindings.findChildViewById(rootView, id);
      if (datesArrow == null) {
        break missingId;
      }

      id = R.id.done;
      MaterialButton done = ViewBindings.findChildViewById(rootView, id);
      if (done == null) {
        break missingId;
      }

      id = R.id.end_date;
      MaterialButton endDate = ViewBindings.findChildViewById(rootView, id);
      if (endDate == null) {
        break missingId;
      }

      id = R.id.etResidences;
      AutoCompleteTextView etResidences = ViewBindings.findChildViewById(rootView, id);
      if (etResidences == null) {
        break missingId;
      }

      id = R.id.layout;
      ScrollView layout = ViewBindings.findChildViewById(rootView, id);
      if (layout == null) {
        break missingId;
      }

      id = R.id.ll_dates;
      ConstraintLayout llDates = ViewBindings.findChildViewById(rootView, id);
      if (llDates == null) {
        break missingId;
      }

      id = R.id.max_duration;
      TextView maxDuration = ViewBindings.findChildViewById(rootView, id);
      if (maxDuration == null) {
        break missingId;
      }

      id = R.id.minors;
      MaterialCardView minors = ViewBindings.findChildViewById(rootView, id);
      if (minors == null) {
        break missingId;
      }

      id = R.id.mock;
      MaterialButton mock = ViewBindings.findChildViewById(rootView, id);
      if (mock == null) {
        break missingId;
      }

      id = R.id.multi_entry_pin;
      LinearLayout multiEntryPin = ViewBindings.findChildViewById(rootView, id);
      if (multiEntryPin == null) {
        break missingId;
      }

      id = R.id.pAdults;
      NumberPicker pAdults = ViewBindings.findChildViewById(rootView, id);
      if (pAdults == null) {
        break missingId;
      }

      id = R.id.pMinors;
      NumberPicker pMinors = ViewBindings.findChildViewById(rootView, id);
      if (pMinors == null) {
        break missingId;
      }

      id = R.id.planned_event;
      LinearLayout plannedEvent = ViewBindings.findChildViewById(rootView, id);
      if (plannedEvent == null) {
        break missingId;
      }

      id = R.id.purpose_of_visit;
      TextInputLayout purposeOfVisit = ViewBindings.findChildViewById(rootView, id);
      if (purposeOfVisit == null) {
        break missingId;
      }

      id = R.id.residences;
      LinearLayout residences = ViewBindings.findChildViewById(rootView, id);
      if (residences == null) {
        break missingId;
      }

      id = R.id.select_contact_via;
      AutoCompleteTextView selectContactVia = ViewBindings.findChildViewById(rootView, id);
      if (selectContactVia == null) {
        break missingId;
      }

      id = R.id.select_contact_via_layout;
      TextInputLayout selectContactViaLayout = ViewBindings.findChildViewById(rootView, id);
      if (selectContactViaLayout == null) {
        break missingId;
      }

      id = R.id.select_date;
      TextView selectDate = ViewBindings.findChildViewById(rootView, id);
      if (selectDate == null) {
        break missingId;
      }

      id = R.id.select_purpose_of_visit;
      AutoCompleteTextView selectPurposeOfVisit = ViewBindings.findChildViewById(rootView, id);
      if (selectPurposeOfVisit == null) {
        break missingId;
      }

      id = R.id.share_booking_via;
      AutoCompleteTextView shareBookingVia = ViewBindings.findChildViewById(rootView, id);
      if (shareBookingVia == null) {
        break missingId;
      }

      id = R.id.share_via_layout;
      TextInputLayout shareViaLayout = ViewBindings.findChildViewById(rootView, id);
      if (shareViaLayout == null) {
        break missingId;
      }

      id = R.id.start_date;
      MaterialButton startDate = ViewBindings.findChildViewById(rootView, id);
      if (startDate == null) {
        break missingId;
      }

      id = R.id.swAfterhours;
      ConstraintLayout swAfterhours = ViewBindings.findChildViewById(rootView, id);
      if (swAfterhours == null) {
        break missingId;
      }

      id = R.id.swMultiEntryPin;
      SwitchMaterial swMultiEntryPin = ViewBindings.findChildViewById(rootView, id);
      if (swMultiEntryPin == null) {
        break missingId;
      }

      id = R.id.textView7;
      TextView textView7 = ViewBindings.findChildViewById(rootView, id);
      if (textView7 == null) {
        break missingId;
      }

      id = R.id.tv_adults;
      TextView tvAdults = ViewBindings.findChildViewById(rootView, id);
      if (tvAdults == null) {
        break missingId;
      }

      id = R.id.tvMultiPinDisclaimer;
      TextView tvMultiPinDisclaimer = ViewBindings.findChildViewById(rootView, id);
      if (tvMultiPinDisclaimer == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root cast assumes the layout's top view is a CoordinatorLayout; any other root type
      // throws a ClassCastException here.
      return new AdvancedBookingActivityNewBinding((CoordinatorLayout) rootView, adults,
          bookingVisitorType, bookingVisitorTypeLayout, cancel, content, datePicker, datesArrow,
          done, endDate, etResidences, layout, llDates, maxDuration, minors, mock, multiEntryPin,
          pAdults, pMinors, plannedEvent, purposeOfVisit, residences, selectContactVia,
          selectContactViaLayout, selectDate, selectPurposeOfVisit, shareBookingVia,
          shareViaLayout, startDate, swAfterhours, swMultiEntryPin, textView7, tvAdults,
          tvMultiPinDisclaimer, tvTitle);
    }
    // id still holds the id whose lookup returned null; getResourceName turns it into a
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as a NullPointerException, matching the non-null promise on every
    // field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
