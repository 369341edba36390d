/*
 * Runs an access-control screen for the current work item. A person is identified by a barcode, a
 * tag, a camera scan or a pick from a list, and the matching access event, user record or scanned
 * credential is shown with a colour-coded result. Barcode and tag input first search access events
 * by the scanned id and the chosen customer; with no event they fall back to searchUser, which
 * ends in credentialSelected or userContractSelected, while a found event goes to
 * accessEventSelected. When fingerprint validation is configured and a scanner is detected, those
 * methods start a match task, park the pending record and return; onFingerprintScanned replays it
 * once a finger matches, and validate refuses to commit before that. The chosen customer is kept
 * in the shared OpenItemData singleton so the next work item starts with it.
 */
package com.galvanix.openitemsdk.workitemlist;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galvanix.openitemsdk.GenericSelectionActivity;
import com.galvanix.openitemsdk.OpenItemSDK;
import com.galvanix.openitemsdk.R;
import com.galvanix.openitemsdk.config.OpenItemData;
import com.galvanix.openitemsdk.controls.OpenItemInputControl;
import com.galvanix.openitemsdk.controls.OpenItemNumericLookup;
import com.galvanix.openitemsdk.controls.OpenItemSelectionControl;
import com.galvanix.openitemsdk.helpers.CredentialBase;
import com.garbezo.openitemcore.lib.utils.DateHelper;
import com.galvanix.openitemsdk.helpers.DialogHelper;
import com.galvanix.openitemsdk.helpers.ExceptionHelper;
import com.garbezo.openitemcore.lib.utils.StringHelper;
import com.galvanix.openitemsdk.helpers.communication.AccessEventContract;
import com.galvanix.openitemsdk.helpers.communication.RealmHelper;
import com.galvanix.openitemsdk.helpers.communication.UserContract;
import com.galvanix.openitemsdk.helpers.fingerprints.FingerEventType;
import com.galvanix.openitemsdk.helpers.fingerprints.FingerTemplateType;
import com.galvanix.openitemsdk.helpers.fingerprints.FingerType;
import com.galvanix.openitemsdk.helpers.fingerprints.FingerprintScannerEventListener;
import com.galvanix.openitemsdk.helpers.fingerprints.FingerprintTemplate;
import com.galvanix.openitemsdk.helpers.fingerprints.IFingerprintScanner;
import com.galvanix.openitemsdk.helpers.fingerprints.ScanFingerprintTask;
import com.galvanix.openitemsdk.helpers.fingerprints.ScanFingerprintTaskAction;
import com.galvanix.openitemsdk.helpers.fingerprints.ScannerHelper;
import com.galvanix.openitemsdk.helpers.sadl.SADLHelper;
import com.galvanix.openitemsdk.helpers.scanners.ScanHelper;
import com.galvanix.openitemsdk.helpers.tags.DataTag;
import com.galvanix.openitemsdk.utils.Crashlytics;
import com.garbezo.openitem_facial_sdk.OpenItemFacialSDK;

import io.reactivex.rxjava3.observers.DisposableCompletableObserver;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements the fingerprint listener because the activity passes itself to ScanFingerprintTask,
 * so match results come back to onFingerprintScanned.
 */
public class AccessEventActivity extends ScanBaseActivity implements FingerprintScannerEventListener.FingerprintScannedListener {

    /**
     * Static, so one match task is shared by every instance of this screen. Each new match kills
     * the previous task before starting another, and onStop kills it so a match does not keep
     * running after the screen stops.
     */
    private static ScanFingerprintTask sfpTask;

    protected TextView tv_event_message;
    protected TextView tv_event_status;
    protected OpenItemSelectionControl input_customerid;
    protected OpenItemSelectionControl input_user;
    protected OpenItemNumericLookup input_numberofguests;
    protected ImageView fp_image;
    protected View fp_container;
    /**
     * Customer id used as the filter for access-event searches. It is set when a customer is
     * picked or restored, and searchUser rebuilds it from the customer control; it stays empty
     * when no customer applies.
     */
    protected String customerID = "";
    protected ImageView imgFacialResult;

    /**
     * These fields park the selection that waits for a fingerprint match. userContractSelected
     * fills lastUserContract and its search string and clears lastAec; accessEventSelected does
     * the opposite and also stores lastFoundLocal. As a result, onFingerprintScanned replays only
     * the selection that started the latest match.
     */
    private UserContract lastUserContract;
    private String lastUserContractSearchString;
    private AccessEventContract lastAec;
    private boolean lastFoundLocal;
    /**
     * Becomes true only when the scanner reports a validated or matched finger. Every new
     * selection from a scan, tag or list resets it to false, and validate blocks committing while
     * it is false and a scanner is present.
     */
    protected boolean isFingerValid;
    /**
     * Lets the anonymous listener classes below reach this activity, because inside them this
     * refers to the listener itself.
     */
    private final AccessEventActivity self = this;
    MediaPlayer mp;

    /**
     * Opened at the start of onCreate and closed in onDestroy. It is passed to
     * RealmHelper.loadCustomers, so it must stay open for as long as the screen uses the customer
     * cache.
     */
    private Realm realm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // TAG is assigned first so that log lines from the catch blocks below carry this screen's
        // name.
        TAG = "AccessEventActivity";
        realm = Realm.getDefaultInstance();
        // Each start-up step has its own try block. A failure in one step is logged and shown in a
        // dialog, while the remaining steps of onCreate still run.
        try {
            setContentView(R.layout.activity_access_event);
        } catch (Exception ex) {
            Log.e(TAG, "onCreate", ex);
            DialogHelper.showAlertDialog(_activity, "Error", "An error in onCreate. setContentView");
        }
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception ex) {
            Log.e(TAG, "onCreate", ex);
            DialogHelper.showAlertDialog(_activity, "Error", "An error in super.onCreate.");
        }
        try {
            SADLHelper.getInstance(OpenItemSDK.getMainActivity(), null);
        } catch (Exception ex) {
            Log.e(TAG, "onCreate", ex);
            DialogHelper.showAlertDialog(_activity, "Error", "An error in SADLHelper.getInstance(this, null).");
        }

        // Views are bound and listeners wired only when a current work item with a list item
        // exists. Otherwise every control field stays null, and the methods below that use them
        // assume this branch ran.
        if(OpenItemData.getInstance().currentWorkItem != null &&
                OpenItemData.getInstance().currentWorkItem.workItemListItem != null) {
            tv_event_message = (TextView) findViewById(R.id.tv_event_message);
            tv_event_status = (TextView) findViewById(R.id.tv_event_status);

            this.input_user = (OpenItemSelectionControl) findViewById(R.id.user);

            this.input_numberofguests = (OpenItemNumericLookup) findViewById(R.id.numberofguests);
            fp_container = findViewById(R.id.fp_container);
            if (fp_container != null)
                fp_container.setVisibility(View.GONE);
            fp_image = findViewById(R.id.fp_image);
            if (this.input_customerid == null) {
                this.input_customerid = (OpenItemSelectionControl) findViewById(R.id.CustomerID);
                if (this.input_customerid != null) {
                    // With residence display on, the customer cache for the list item's filter is
                    // loaded with an empty completion callback and the control gets a listener.
                    // Otherwise the customer control is hidden and no customer filter applies.
                    if (OpenItemData.getInstance().currentWorkItem.workItemListItem
                            .shouldShowResidence()) {
                        RealmHelper.loadCustomers(realm, this,
                                OpenItemData.getInstance().currentWorkItem.workItemListItem
                                        .customerDataCacheUrlFilter(), () -> { });
                        this.input_customerid.setOpenItemSelectionControlListener(new OpenItemSelectionControl.OpenItemSelectionControlListener() {
                            @Override
                            public void onOpenItemSelectionControlSelectClicked(OpenItemSelectionControl child) {
                                // After a customer is chosen, the user control becomes visible and
                                // is revalidated. It stays hidden while no customer is selected,
                                // which is set up after the user listener below.
                                selectCustomer(input_customerid);
                                if(input_user != null &&
                                        input_customerid != null &&
                                        input_customerid.selectedItem != null){
                                    input_user.setVisibility(View.VISIBLE);
                                    input_user.isValid();
                                }
                            }

                            @Override
                            public void onOpenItemInputControlValueChanged(OpenItemInputControl control, Object value, boolean isUserChange) {
                                if(input_user != null &&
                                        input_customerid != null &&
                                        input_customerid.selectedItem != null){
                                    input_user.setVisibility(View.VISIBLE);
                                    input_user.isValid();
                                }
                                // The picked customer is stored in OpenItemData so the next work
                                // item starts with it, and in customerID, which filters later
                                // event searches.
                                if (input_customerid != null &&
                                        input_customerid.selectedItem != null) {
                                    OpenItemData.getInstance().previousCustomerID = input_customerid.selectedItem._id();
                                    self.customerID = OpenItemData.getInstance().previousCustomerID;
                                }
                            }

                            @Override
                            public void onOpenItemSelectionControlPhotoTap(OpenItemSelectionControl child) {
                                child.displayPhotoFullScreen(AccessEventActivity.this);
                            }

                            @Override
                            public void onOpenItemInputControlValidClick(OpenItemInputControl control, View view) {

                            }
                        });
                        this.input_customerid.tvValue.setHint(OpenItemData.getInstance().currentWorkItem.workItemListItem.displayNameCustomer());
                        // A configured default customer overrides the one carried over from the
                        // previous work item. Whichever id results is looked up asynchronously
                        // against the list item's cache filter.
                        if (!StringHelper.isNullOrEmpty(OpenItemData.getInstance().currentWorkItem.workItemListItem.defaultCustomerId())) {
                            OpenItemData.getInstance().previousCustomerID = OpenItemData.getInstance().currentWorkItem.workItemListItem.defaultCustomerId();
                        }
                        if (!StringHelper.isNullOrEmpty(OpenItemData.getInstance().previousCustomerID)) {
                            RealmHelper.findCustomerByID(this, OpenItemData.getInstance().previousCustomerID, OpenItemData.getInstance().currentWorkItem.workItemListItem
                                    .customerDataCacheUrlFilter(), customer -> {
                                // Nothing is applied unless both the customer and the work item
                                // are non-null, so an unknown id leaves the control empty. A found
                                // customer is shown, attached to the work item under the control's
                                // name, copied into customerID, and its id is recorded as
                                // previousCustomerID.
                                if (customer != null && OpenItemData.getInstance().currentWorkItem != null) {
                                    OpenItemData.getInstance().currentWorkItem.appendAdditionalData(this.input_customerid.name, customer);
                                    this.input_customerid.setDisplayItem(customer);
                                    OpenItemData.getInstance().currentWorkItem.Customer = customer;
                                    setCustomerID(OpenItemData.getInstance().previousCustomerID);
                                    OpenItemData.getInstance().currentWorkItem.appendAdditionalData("previousCustomerID", OpenItemData.getInstance().previousCustomerID);
                                }
                            });
                        }
                    } else {
                        this.input_customerid.setVisibility(View.GONE);
                    }
                }
            }
            if (this.input_numberofguests != null) {
                if (OpenItemData.getInstance().currentWorkItem.workItemListItem.shouldShowNumberOfPassengers()) {

                    // Changing the guest count always marks the data as changed. The work item is
                    // updated only for a user change on an active screen that passes validate, and
                    // only when the count differs from the stored one. Only a positive count
                    // triggers a commit. Example: stored 0 and the user picks 2, so 2 is stored
                    // and committed; stored 2 and the user picks 0, so 0 is stored without a
                    // commit.
                    this.input_numberofguests.setOpenItemInputControlListener(new OpenItemInputControl.OpenItemInputControlListener() {
                        @Override
                        public void onOpenItemInputControlValueChanged(OpenItemInputControl control, Object value, boolean isUserChange) {
                            try {
                                setDataChanged();
                                if (isUserChange && activityActive && self.validate()) {
                                    // value arrives as Object and is cast to int. A value that is
                                    // not an Integer throws, and the catch below only logs the
                                    // error.
                                    if (OpenItemData.getInstance().currentWorkItem.numberOfPassengers != (int) value) {
                                        OpenItemData.getInstance().currentWorkItem.numberOfPassengers = (int) value;
                                        if (OpenItemData.getInstance().currentWorkItem.numberOfPassengers > 0) {
                                            commitWorkItem();
                                        }

                                    }
                                }
                            } catch (Exception ex) {
                                Log.e("AccessEventActivity", ex.getMessage(), ex);
                            }
                        }

                        @Override
                        public void onOpenItemInputControlValidClick(OpenItemInputControl control, View view) {

                        }
                    });
                } else {
                    this.input_numberofguests.setVisibility(View.GONE);
                }
            }
            if (this.input_user != null) {
                this.input_user.setOpenItemSelectionControlListener(new OpenItemSelectionControl.OpenItemSelectionControlListener() {
                    @Override
                    public void onOpenItemSelectionControlSelectClicked(OpenItemSelectionControl child) {
                        // With a hardware scanner, the user list opens directly. Without one, a
                        // dialog offers a camera scan, the list, or cancel, and each button
                        // dismisses the dialog first.
                        if (ScanHelper.isHardwareScanner()) {
                            selectAccessEvent(input_user);
                        } else {
                            AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                                    .setTitle("Select Event")
                                    .setMessage("")
                                    .setIcon(android.R.drawable.ic_dialog_alert).create();

                            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Scan with camera", (dialog1, which) ->
                            {
                                if (alertDialog.isShowing())
                                    alertDialog.dismiss();
                                lastScanRequestCode = 15002;
                                scanWithCamera();
                            });
                            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Select User from list", (dialog1, which) ->
                            {
                                if (alertDialog.isShowing())
                                    alertDialog.dismiss();
                                selectAccessEvent(input_user);
                            });

                            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Cancel", (dialog1, which) ->
                            {
                                if (alertDialog.isShowing())
                                    alertDialog.dismiss();
                            });
                            alertDialog.show();
                        }
                    }

                    @Override
                    public void onOpenItemInputControlValueChanged(OpenItemInputControl control, Object value, boolean isUserChange) {
                        // Only AccessEventContract values trigger processing. A list pick resets
                        // the fingerprint state so a new match is required, and the event is
                        // passed as found locally.
                        if (value instanceof AccessEventContract) {
                            isFingerValid = false;
                            accessEventSelected((AccessEventContract) value, true);
                        }
                    }

                    @Override
                    public void onOpenItemSelectionControlPhotoTap(OpenItemSelectionControl child) {
                        child.displayPhotoFullScreen(AccessEventActivity.this);
                    }

                    @Override
                    public void onOpenItemInputControlValidClick(OpenItemInputControl control, View view) {

                    }
                });
                // With residence display on and no customer chosen yet, the user control is
                // hidden. The customer listener shows it again once a customer is selected.
                if (OpenItemData.getInstance().currentWorkItem.workItemListItem
                        .shouldShowResidence()) {
                    if (this.input_customerid != null && this.input_customerid.selectedItem == null) {
                        this.input_user.setVisibility(View.GONE);
                        this.input_user.isValid();
                    }
                }
                this.input_user.isValid();
            }

            imgFacialResult = (ImageView) findViewById(R.id.imgVerifyResult);

            // The facial result image is shown only when the list item asks for facial
            // verification. onFacialResultWithFacialPath loads the captured image into it.
            if(imgFacialResult != null) {
                if(OpenItemData.getInstance().currentWorkItem
                        .workItemListItem.shouldPerformFacialVerification()) {
                    imgFacialResult.setVisibility(View.VISIBLE);
                } else {
                    imgFacialResult.setVisibility(View.GONE);
                }
            }

        }
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        startMonitoringReachability();
        startCountdownTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        realm.close();
    }

    private void setCustomerID(String customerID){
        this.customerID = customerID;
    }

    @Override
    protected void resetActivity() {
        super.resetActivity();
        this.tv_event_message.setText("");
        this.tv_event_message.setBackgroundColor(_activity.getResources().getColor(R.color.darkgrey));
        if(OpenItemData.getInstance().currentWorkItem.workItemListItem.shouldShowResidence()) {
            if (!StringHelper.isNullOrEmpty(OpenItemData.getInstance().previousCustomerID)) {
                RealmHelper.findCustomerByID(this, OpenItemData.getInstance().previousCustomerID, OpenItemData.getInstance().currentWorkItem.workItemListItem
                        .customerDataCacheUrlFilter(), customer -> {
                    if (customer != null) {
                        this.input_customerid.setDisplayItem(customer);
                        OpenItemData.getInstance().currentWorkItem.Customer = customer;
                    }
                });
            }
        }
        if(this.input_user != null){
            this.input_user.clearSelection();
        }
    }

    @Override
    protected void BarcodeProcessGeneric(byte[] rawdata, String barcode) {
        super.BarcodeProcessGeneric(rawdata, barcode);
        try {
            setDataChanged();
            if (input_customerid != null &&
                    OpenItemData.getInstance().currentWorkItem.workItemListItem.shouldShowResidence() &&
                    input_customerid.selectedItem == null) {
                DialogHelper.showAlertDialog(_activity, "Validation", "Please select a" + " " + OpenItemData.getInstance().currentWorkItem.workItemListItem.displayNameCustomer());
            } else if (this.input_user != null) {

                AccessEventContract aec = StringHelper.GetAccessEventContractFromBarcode(barcode);
                if (aec == null) {
                    // The sanitized barcode is the default search id, and it may be replaced just
                    // below.
                    String tmpBarcode = StringHelper.sanitizeBarcode(barcode);
                    // With isWits on, a barcode that starts with W and is longer than 7 characters
                    // is converted with getWitsICAMNOFromStudentNumber. For example, W12345678 (9
                    // characters) is converted, while W1234 (5 characters) keeps the sanitized
                    // value.
                    if (OpenItemData.getInstance().isWits() &&
                            !StringHelper.isNullOrEmpty(barcode) &&
                            barcode.startsWith("W")) {
                        Pattern p = Pattern.compile("W(\\d*)");
                        Matcher m = p.matcher(barcode);
                        if (m.find()) {
                            if (barcode.length() > 7) {
                                tmpBarcode = StringHelper.getWitsICAMNOFromStudentNumber(barcode);
                            }
                        }
                    }
                    // A final copy, so the listener and the lambdas below can capture it.
                    final String _tmpBarcode = tmpBarcode;

                    RealmHelper.findAccessEventsByUserGuidorUserNameorPersonIdentifierWithCallBack(self, tmpBarcode, this.customerID, new RealmHelper.AccessEventsSearchListener() {
                        @Override
                        public void onSearchResult(ArrayList<AccessEventContract> events, boolean foundLocal) {
                            // getPersonFromBarcode returns a credential now and can also call back
                            // later. The callback acts only when no events were found: it stores
                            // any credential it received and searches for the user on the UI
                            // thread, using the credential's id or, when there is none, the
                            // barcode.
                            CredentialBase tmpCredential = ScanHelper.getPersonFromBarcode(self, rawdata, _tmpBarcode, (__credentialResult) -> {
                                if (events == null || events.isEmpty()) {
                                    String tmpId = _tmpBarcode;
                                    if (__credentialResult != null) {
                                        OpenItemData.getInstance().currentWorkItem.Credential = __credentialResult;
                                    }
                                    if (__credentialResult != null && !StringHelper.isNullOrEmpty(__credentialResult._id())) {
                                        tmpId = __credentialResult._id();
                                    }
                                    String finalTmpId1 = tmpId;
                                    self.runOnUiThread(() -> {
                                        searchUser(__credentialResult, finalTmpId1);
                                    });
                                }
                            });
                            // A returned credential that has an id replaces the barcode as the
                            // search id and becomes the work item's credential.
                            String tmpId = _tmpBarcode;
                            if (tmpCredential != null && !StringHelper.isNullOrEmpty(tmpCredential._id())) {
                                tmpId = tmpCredential._id();
                                OpenItemData.getInstance().currentWorkItem.Credential = tmpCredential;
                            }
                            // Only the first event found is used. The user lookup here serves
                            // fingerprint validation: the user's stored templates are merged into
                            // the scanned credential so the scanner can match against them. The
                            // event is then selected and marked as not found locally.
                            if (events != null && !events.isEmpty()) {
                                AccessEventContract tmpAEC = events.get(0);
                                RealmHelper.findUserByUserGuidOrUserNameOrPersonIdentifierWithCallBack(self, _tmpBarcode, (user) -> {
                                    if ((OpenItemData.getInstance().currentWorkItem != null && OpenItemData.getInstance().currentWorkItem.workItemListItem
                                            .validateFingerprint())) {
                                        if (tmpCredential != null && user != null && user.hasFingerprints() && tmpCredential.Fingerprints != null) {
                                            tmpCredential.Fingerprints.addAll(user.getFingerTemplates());
                                        }
                                        isFingerValid = false;
                                    }
                                    accessEventSelected(tmpAEC, false);
                                });
                            } else {
                                // With no events, the search falls back to searchUser, using the
                                // credential or the barcode id.
                                searchUser(tmpCredential, tmpId);
                            }
                        }

                        @Override
                        public void onSearchExactResult(AccessEventContract aec) {
                            // An exact match skips the user lookup and is selected as found
                            // locally, with the fingerprint state reset.
                            isFingerValid = false;
                            accessEventSelected(aec, true);
                        }
                    });
                } else {
                    isFingerValid = false;
                    accessEventSelected(aec, true);
                }
            }


        } catch (Exception ex) {
            ExceptionHelper.handleException(getContext(), ex);
            DialogHelper.showAlertDialog(getContext(), "Error", ex.getMessage());
        }
    }

    @Override
    protected void onFacialResultWithFacialPath(int requestCode, int resultCode, Intent data, String facialPath) {
        super.onFacialResultWithFacialPath(requestCode, resultCode, data, facialPath);

        if(this.imgFacialResult != null) {
            Glide.with(this.imgFacialResult.getContext())
                    .load(facialPath)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(imgFacialResult);
        }
    }

    @Override
    protected void addtionalExtraForAccessEvent(Intent intent, OpenItemSelectionControl input) {
        if(OpenItemData.getInstance().currentWorkItem.workItemListItem.shouldShowResidence()) {
            if (this.input_customerid != null) {
                if (this.input_customerid.isValid()) {
                    intent.putExtra(GenericSelectionActivity.PROPERTY_KEY_FILTER, "&" + "CustomerID" + "=" + StringHelper.UTF8URLEncode(this.input_customerid.getValue()._id()));
                }
            }
        }
    }

    /**
     * Resolves an identifier to a user record or scanned credential, or to an access event when
     * event validation is on. Results go to credentialSelected, userContractSelected or
     * accessEventSelected.
     */
    protected void searchUser(CredentialBase finalCredential, String barcode) {
        //run a search for user with the scanned id.
        try {


            // Runs only when scanning user names is allowed and the id is 6 to 650 characters
            // long. For example, 12345 (5 characters) is ignored, while 123456 proceeds; a null or
            // empty id does nothing.
            if (OpenItemData.getInstance().currentWorkItem.workItemListItem.allowScanningUserNames() &&
                    !StringHelper.isNullOrEmpty(barcode) && barcode.length() > 5 && barcode.length() <= 650) {
                // customerID is rebuilt from the customer control before it filters the event
                // search. It becomes empty when no customer is selected or the user control is
                // missing.
                customerID = "";
                if (this.input_user != null) {
                    if (this.input_customerid != null && this.input_customerid.selectedItem != null) {
                        customerID = this.input_customerid.selectedItem._id();
                    }
                }

                // With event validation on, events are searched first and the user record is only
                // a fallback. Otherwise the user record is looked up directly.
                if (OpenItemData.getInstance().currentWorkItem.workItemListItem.validateForAccessEvents()) {

                    RealmHelper.findAccessEventsByUserGuidorUserNameorPersonIdentifierWithCallBack(this, barcode, this.customerID, new RealmHelper.AccessEventsSearchListener() {
                        @Override
                        public void onSearchResult(ArrayList<AccessEventContract> events, boolean foundLocal) {
                            if (events == null || events.isEmpty()) {
                                RealmHelper.findUserByUserGuidOrUserNameOrPersonIdentifierWithCallBack(self, barcode, (contract) -> {
                                    // A scanned credential takes priority over the stored user.
                                    // The user record only supplies fingerprint templates and,
                                    // when the credential has no user name, its user name and
                                    // groups. With no credential, the user record, or null, goes
                                    // to userContractSelected.
                                    if (finalCredential != null) {
                                        if (contract != null) {
                                            if (OpenItemData.getInstance().currentWorkItem != null && OpenItemData.getInstance().currentWorkItem.workItemListItem
                                                    .validateFingerprint()) {
                                                if (finalCredential != null && contract != null && contract.hasFingerprints() && finalCredential.Fingerprints != null) {
                                                    finalCredential.Fingerprints.addAll(contract.getFingerTemplates());
                                                }
                                            }
                                            if (StringHelper.isNullOrEmpty(finalCredential.UserName)) {
                                                finalCredential.UserName = contract.realmGet$UserName();
                                                finalCredential.UserGroups = contract.realmGet$UserGroups();
                                            }
                                        }
                                        credentialSelected(finalCredential);
                                    } else {
                                        userContractSelected(contract, barcode);
                                    }
                                });
                            } else {
                                // Same handling as in BarcodeProcessGeneric: the first event wins,
                                // user templates are merged for fingerprint validation, and the
                                // event is marked as not found locally.
                                AccessEventContract tmpAEC = events.get(0);
                                RealmHelper.findUserByUserGuidOrUserNameOrPersonIdentifierWithCallBack(self, barcode, (user) -> {
                                    if ((OpenItemData.getInstance().currentWorkItem != null && OpenItemData.getInstance().currentWorkItem.workItemListItem
                                            .validateFingerprint())) {
                                        if (user != null && user.hasFingerprints() && finalCredential != null && finalCredential.Fingerprints != null) {
                                            finalCredential.Fingerprints.addAll(user.getFingerTemplates());
                                        }
                                        isFingerValid = false;
                                    }
                                    accessEventSelected(tmpAEC, false);
                                });
                            }

                        }

                        @Override
                        public void onSearchExactResult(AccessEventContract aec) {
                            isFingerValid = false;
                            accessEventSelected(aec, true);
                        }
                    });
                } else {
                    RealmHelper.findUserByUserGuidOrUserNameOrPersonIdentifierWithCallBack(this, barcode, (contract) -> {
                        // Without a user record, only a scanned credential can be shown. With
                        // neither, nothing is selected and the screen stays as it was.
                        if (contract == null) {
                            if (finalCredential != null) {
                                OpenItemData.getInstance().currentWorkItem.Credential = finalCredential;
                                credentialSelected(finalCredential);
                            }
                        } else {
                            if (OpenItemData.getInstance().currentWorkItem != null && OpenItemData.getInstance().currentWorkItem.workItemListItem
                                    .validateFingerprint()) {
                                if (contract != null && contract.hasFingerprints() && finalCredential != null && finalCredential.Fingerprints != null) {
                                    finalCredential.Fingerprints.addAll(contract.getFingerTemplates());
                                }
                            }
                            // The credential, which may be null, is stored on the work item before
                            // the user is selected. userContractSelected reads it to decide
                            // whether to start a fingerprint match.
                            OpenItemData.getInstance().currentWorkItem.Credential = finalCredential;
                            userContractSelected(contract, barcode);
                        }
                    });
                }
            }
        } catch (Exception ex) {
            ExceptionHelper.handleException(getContext(), ex);
            DialogHelper.showAlertDialog(this, "Error in searchUser", ex.getMessage());
        }

    }

    /**
     * Returns true, after showing an alert, when the list item locks the person identity and the
     * user control already holds a valid selection. Returns false otherwise.
     */
    protected boolean isPersonIdentityLockedWithAlert(){
        if(OpenItemData.getInstance().currentWorkItem.workItemListItem
                .lockPersonIdentity() && this.input_user.isValid()){
            String alertMessage = "The "+ OpenItemData.getInstance().currentWorkItem.workItemListItem.displayNamePersonIdentity() + " has already been captured. Please complete the transaction or cancel start again.";
            DialogHelper.showAlertDialog(_activity, OpenItemData.getInstance().currentWorkItem.workItemListItem
                    .displayNamePersonIdentity() + " Locked", alertMessage);
            return true;
        }
        return false;
    }

    /**
     * When async commit is on and a different person is already selected (ids compared ignoring
     * case), the current work item is committed first. On success the screen is reset and this
     * method runs again with the same credential; since resetActivity clears the user control, the
     * second pass takes the normal path. On failure an error dialog is shown and the new
     * credential is dropped.
     */
    protected void credentialSelected(CredentialBase credential){
        if(credential != null && this.input_user.isValid() &&
                OpenItemData.getInstance().currentWorkItem.workItemListItem.commitWorkItemAsync() &&
                !StringHelper.isNullOrEmpty(credential._id()) &&
                !credential._id().equalsIgnoreCase(input_user.selectedItem._id())){
            commitWorkItem((success, data) -> {
                if (success) {
                    resetActivity();
                    credentialSelected(credential);
                } else {
                    DialogHelper.showAlertDialog(_activity, "Error", "Data could not be submitted.");
                }
            });
            return;
        }
        if (credential != null) {
            // Facial verification runs through the callback passed to setDisplayItem once the
            // credential is displayed.
            this.input_user.setDisplayItem(credential, this::performFacialVerification);
            OpenItemData.getInstance().currentWorkItem.visitorName = StringHelper.parseVisitorName(credential._displaySelect());
            OpenItemData.getInstance().currentWorkItem.appendAdditionalData("user", credential);

            setDataChanged();
            String statusText = "CredentialType: " + credential.DocumentType;
            tv_event_status.setText(statusText);
            tv_event_message.setBackgroundColor(_activity.getResources().getColor(R.color.warning));
            // Builds a warning-level Event Not Found text listing whichever of person identifier,
            // user name, groups and card number are present. For example, a credential that has
            // only the user name u1 shows Event Not Found, then UserName: u1.
            String errorMessage = "";
            if(!StringHelper.isNullOrEmpty(credential.PersonIdentificationNumber)){
                errorMessage = "Event Not Found"+"\r\n" + "PersonIdenifier: "+credential.PersonIdentificationNumber + "\r\n";
            }else{
                errorMessage = "Event Not Found"+"\r\n";
            }
            if(!StringHelper.isNullOrEmpty(credential.UserName)){
                errorMessage = errorMessage + "UserName: "+credential.UserName+"\r\n";
            }
            if(!StringHelper.isNullOrEmpty(credential.UserGroups)){
                errorMessage = errorMessage + "UserGroups: "+credential.UserGroups+"\r\n";
            }
            if(!StringHelper.isNullOrEmpty(credential.SerialNumber)){
                errorMessage = errorMessage + "CardNumber: "+credential.SerialNumber+"\r\n";
            }
            tv_event_message.setText(errorMessage);

            OpenItemData.getInstance().currentWorkItem.appendAdditionalData("valid", "warning");
            OpenItemData.getInstance().currentWorkItem.appendAdditionalData("validationMessage", tv_event_message.getText());
            playWarning();
            // With auto commit on, the work item is committed 3000 ms later on the Timer's own
            // background thread. The timer is cancelled only after a commit that did not throw;
            // failures are logged to Crashlytics.
            if(OpenItemData.getInstance().currentWorkItem.workItemListItem
                    .autoCommit()){
                final Timer timer = new Timer();
                try {
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            try {
                                commitWorkItem();
                                timer.cancel();
                            } catch (Exception ex2) {
                                Crashlytics.getInstance().log(Log.ERROR, TAG, "credentialSelected autoCommit: " + ex2.getMessage());
                                Crashlytics.getInstance().recordException(ex2);
                            }
                        }

                    }, 3000);
                } catch (Exception ex) {
                    Crashlytics.getInstance().log(Log.ERROR, TAG, "credentialSelected autoCommit:  " + ex.getMessage());
                    Crashlytics.getInstance().recordException(ex);
                }
            }
        }
        else{
            // A null credential only clears the status line and leaves the message untouched.
            tv_event_status.setText("");
        }

    }

    /**
     * Shows a stored user record and judges it. The order of checks is: async commit of a
     * different person, blocked event, fingerprint match, then event or expiry validation. A null
     * user is reported as not found.
     */
    protected void userContractSelected(UserContract user, String searchString) {
        if(user != null && this.input_user.isValid() &&
                OpenItemData.getInstance().currentWorkItem.workItemListItem.commitWorkItemAsync() &&
                !user._id().equalsIgnoreCase(input_user.selectedItem._id())){
            commitWorkItem((success, data) -> {
                if (success) {
                    resetActivity();
                    userContractSelected(user, user._id());
                } else {
                    DialogHelper.showAlertDialog(_activity, "Error", "Data could not be submitted.");
                }
            });
            return;
        }
        if (user != null) {
            input_user.setDisplayItem(user);
            OpenItemData.getInstance().currentWorkItem.visitorName = user._displaySelect();
            OpenItemData.getInstance().currentWorkItem.visitorNumber = user.realmGet$ContactTel();
            OpenItemData.getInstance().currentWorkItem.appendAdditionalData("user", user);

            setDataChanged();
            // A blocked access event recorded under the user's name takes priority and is shown
            // through accessEventSelected instead of the user result.
            AccessEventContract aec = doBlockedAccessEventCheck(user);
            if (aec != null) {
                accessEventSelected(aec, false);
            } else {
                // A match starts only when a scanner is detected, the work item's credential
                // carries templates, and no finger has been validated yet. Each template becomes a
                // candidate with ids 0_0, 0_1, and so on. The pending user is parked and the
                // method returns, so the result appears only when onFingerprintScanned replays it.
                if ((OpenItemData.getInstance().currentWorkItem.workItemListItem.validateFingerprint())) {
                    IFingerprintScanner scanner = ScannerHelper.detectScanner(this,
                            OpenItemData.getInstance().currentWorkItem.workItemListItem.scanFingerprintType());
                    if (scanner != null) {
                        CredentialBase credential = OpenItemData.getInstance().currentWorkItem.Credential;

                        boolean callScanner = (scanner != null && credential != null && credential.Fingerprints != null && credential.Fingerprints.size() > 0) ? true : false;
                        //user has scanned credential
                        //lets send it to the scanner to match against the fingerprint
                        if (callScanner && !isFingerValid) {

                            try {
                                ArrayList<FingerprintTemplate> scannersToMatch = new ArrayList<>(2);
                                int i = 0;
                                for (byte[] fp : credential.Fingerprints) {
                                    scannersToMatch.add(new FingerprintTemplate("0_" + i, fp, FingerType.UNKNOWN_FINGER, FingerTemplateType.Morpho_PkCompV2));
                                    i++;
                                }

                                if (sfpTask != null) {
                                    sfpTask.Kill();
                                    sfpTask = null;
                                }
                                sfpTask = new ScanFingerprintTask(scanner, this, ScanFingerprintTaskAction.MATCH,
                                        scannersToMatch.toArray(new FingerprintTemplate[scannersToMatch.size()]), this, FingerTemplateType.CLIPON_UNKNOWN);
                                sfpTask.execute();
                                fp_container.setVisibility(View.VISIBLE);
                                fp_image.setImageResource(R.drawable.fingerprint_black);
                                this.lastUserContract = user;
                                this.lastUserContractSearchString = searchString;
                                this.lastAec = null;
                                playWarning();
                                return;
                            } catch (Exception ex) {
                                ExceptionHelper.handleException(getContext(), "Error in User Selected - FP Scan", ex);
                            }
                        }
                        else {
                            if (!isFingerValid) {
                                fp_container.setVisibility(View.GONE);
                            }
                            else if (isFingerValid) {
                                fp_image.setImageResource(R.drawable.fingerprint);
                                fp_container.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }

                //do user specific event lookup
                if (OpenItemData.getInstance().currentWorkItem.workItemListItem.validateForAccessEvents()) {
                    String errorMessage = "";
                    if(!StringHelper.isNullOrEmpty(user.realmGet$PersonIdentifier())){
                        errorMessage = "Event Not Found"+"\r\n" + "PersonIdenifier: "+user.realmGet$PersonIdentifier() + "\r\n";
                    }else{
                        errorMessage = "Event Not Found"+"\r\n";
                    }
                    if(!StringHelper.isNullOrEmpty(user.realmGet$UserName())){
                        errorMessage = errorMessage + "UserName: "+user.realmGet$UserName()+"\r\n";
                    }
                    if(!StringHelper.isNullOrEmpty(user.realmGet$UserGroups())){
                        errorMessage = errorMessage + "UserGroups: "+user.realmGet$UserGroups()+"\r\n";
                    }
                    tv_event_message.setBackgroundColor(_activity.getResources().getColor(R.color.warning));
                    tv_event_message.setText(errorMessage);

                    OpenItemData.getInstance().currentWorkItem.appendAdditionalData("valid", "warning");
                    OpenItemData.getInstance().currentWorkItem.appendAdditionalData("validationMessage", tv_event_message.getText());

                } else if (user.isExpired()) {
                    playExpired();
                    //expired message
                    tv_event_message.setBackgroundColor(_activity.getResources().getColor(R.color.warning));
                    String errorMessage = "Expired : " + user.getExpiryDateString() +
                            "\nIdentity : " + searchString + "\r\n";
                    if(!StringHelper.isNullOrEmpty(user.realmGet$UserGroups())){
                        errorMessage = errorMessage + "UserGroups: "+user.realmGet$UserGroups()+"\r\n";
                    }
                    tv_event_message.setText( errorMessage );

                    OpenItemData.getInstance().currentWorkItem.appendAdditionalData("valid", "warning");
                    OpenItemData.getInstance().currentWorkItem.appendAdditionalData("validationMessage", tv_event_message.getText());
                } else {

                    playValidBeep();
                    tv_event_message.setBackgroundColor(_activity.getResources().getColor(R.color.success));
                    String errorMessage = "Valid Until : " + user.getExpiryDateString() +
                            "\nIdentity : " + searchString + "\r\n";
                    if(!StringHelper.isNullOrEmpty(user.realmGet$UserGroups())){
                        errorMessage = errorMessage + "UserGroups: "+user.realmGet$UserGroups()+"\r\n";
                    }
                    tv_event_message.setText(errorMessage);

                    OpenItemData.getInstance().currentWorkItem.appendAdditionalData("valid", "success");
                    OpenItemData.getInstance().currentWorkItem.appendAdditionalData("validationMessage", tv_event_message.getText());
                }
            }
        }

        if (user == null) {
            //not found message
            tv_event_message.setBackgroundColor(_activity.getResources().getColor(R.color.important));

            String errorMessage = "Not Found :" + searchString;
            tv_event_message.setText(errorMessage);

            OpenItemData.getInstance().currentWorkItem.appendAdditionalData("validationMessage", tv_event_message.getText());
            OpenItemData.getInstance().currentWorkItem.appendAdditionalData("searchString", searchString);
        }
    }

    @Override
    protected void performFacialVerification() {
        if(OpenItemData.getInstance().currentWorkItem
                .workItemListItem.shouldPerformFacialVerification()) {
            String imagePath = this.input_user.savePhotoToGallery(getContext());
            performFacialVerification(imagePath).subscribe(new DisposableCompletableObserver() {
                @Override
                public void onComplete() {

                }

                @Override
                public void onError(Throwable e) {
                    onFacialVerificationFailure(e);
                }
            });
        }
    }

    /**
     * Shows and judges an access event. The checks are: async commit of a different person,
     * blocked or undesired status, customer match, fingerprint match, then the time window.
     * foundLocal only selects the status text and is stored in the work item's additional data.
     */
    protected void accessEventSelected(AccessEventContract aec,  boolean foundLocal) {
        try {
            if (aec != null && this.input_user.isValid() &&
                    OpenItemData.getInstance().currentWorkItem.workItemListItem.commitWorkItemAsync() &&
                    !aec._id().equalsIgnoreCase(input_user.selectedItem._id())) {
                commitWorkItem((success, data) -> {
                    if (success) {
                        resetActivity();
                        accessEventSelected(aec, foundLocal);
                    } else {
                        DialogHelper.showAlertDialog(_activity, "Error", "Data could not be submitted.");
                    }
                });
                return;
            }

            if (aec != null) {
                //load the security check visitors for the selected event
                RealmHelper.loadSecurityCheckVisitors(self, aec.realmGet$AccessEventGuid(), null);

                // A negative guest count leaves the control unchanged. For example, a value of 3
                // limits the guest input to 3 with the hint Between 0 and 3, while -1 changes
                // nothing.
                if (aec.realmGet$NumberOfGuests() >= 0) {
                    this.input_numberofguests.setMaxValue(aec.realmGet$NumberOfGuests());
                    this.input_numberofguests.setValueHint("Between 0 and " + aec.realmGet$NumberOfGuests());
                }

                this.input_user.setDisplayItem(aec, this::performFacialVerification);
                OpenItemData.getInstance().currentWorkItem.visitorName = aec._displaySelect();
                OpenItemData.getInstance().currentWorkItem.visitorNumber = aec.realmGet$ContactTel();

                OpenItemData.getInstance().currentWorkItem.appendAdditionalData("user", aec);
                OpenItemData.getInstance().currentWorkItem.appendAdditionalData("user_foundLocal", foundLocal);

                setDataChanged();
                Date now = new Date();
                boolean valid = true;
                // Residence mode checks the customer's time window; otherwise the principal's
                // window is used.
                Date start = OpenItemData.getInstance().currentWorkItem.workItemListItem
                        .shouldShowResidence() ? aec.realmGet$CustomerStartTime() : aec.realmGet$PrincipalStartTime();
                Date end = OpenItemData.getInstance().currentWorkItem.workItemListItem
                        .shouldShowResidence() ? aec.realmGet$CustomerEndTime() : aec.realmGet$PrincipalEndTime();
                Date eventTime = aec.realmGet$EventTime();
                // start, end and eventTime are converted for events not stored in local time.
                if(!aec.getIsLocalDate()){
                    start = DateHelper.getDateUTC(start);
                    end = DateHelper.getDateUTC(end);
                    if(eventTime != null){
                        eventTime = DateHelper.getDateUTC(eventTime);
                    }
                }
                // The message lists the user name, event name, event time, start time, and the
                // customer label with the event's customer id, each left blank when missing. The
                // end time is checked below but is not shown.
                String message = String.format(" StudentNo : %s\n\rEvent : %s\n\rEventTime : %s\n\rMay Enter At : %s\n\r%s : %s\n\r",
                        aec.realmGet$UserName(),
                        aec.realmGet$EventName(),
                        (eventTime == null ? "" : DateFormat.format("yyyy-MM-dd HH:mm", eventTime)),
                        (start == null ? "" : DateFormat.format("yyyy-MM-dd HH:mm", start)),
                        OpenItemData.getInstance().currentWorkItem.workItemListItem.displayNameCustomer(),
                        aec.realmGet$CustomerID() != null ? aec.realmGet$CustomerID() : "");
                if (!StringHelper.isNullOrEmpty(aec.realmGet$UserGroups())) {
                    message = message + "UserGroups: " + aec.realmGet$UserGroups() + "\r\n";
                }
                // Blocked or undesired events stop here. Their comments are put in front of the
                // message and the work item is flagged. No time check, fingerprint match or auto
                // commit follows. Blocked events also play the blocked sound and the alarm.
                if (aec.realmGet$Blocked() || aec.realmGet$Undesired()) {

                    if (aec.realmGet$Blocked()) {
                        playBlocked();
                        playAlarm();
                        message += "BLOCKED!\n";
                    } else {
                        message += "WARNING\n";
                    }
                    message = aec.realmGet$Comments() + "\n" + message;
                    tv_event_message.setBackgroundColor(this.getResources().getColor(aec.realmGet$Blocked() ? R.color.important : R.color.warning));
                    tv_event_message.setText(message);
                    OpenItemData.getInstance().currentWorkItem.isVisitorBlocked = aec.realmGet$Blocked();
                    OpenItemData.getInstance().currentWorkItem.appendAdditionalData("valid", aec.realmGet$Blocked() ? "blocked" : "undesired");
                    OpenItemData.getInstance().currentWorkItem.appendAdditionalData("validationMessage", message);
                    return;
                } else {
                    if (OpenItemData.getInstance().currentWorkItem.workItemListItem
                            .shouldShowResidence()) {
                        // Customer ids are compared ignoring case. For example, event A12 with
                        // customerID a12 passes, while event B7 puts a Does not match line in
                        // front and marks the event invalid. An event with no customer id always
                        // passes.
                        if (!StringHelper.isNullOrEmpty(aec.realmGet$CustomerID()) && !aec.realmGet$CustomerID().equalsIgnoreCase(this.customerID)) {
                            message = " " + OpenItemData.getInstance().currentWorkItem.workItemListItem.displayNameCustomer() +
                                    " Does not match.\n" + message;
                            valid = false;
                        }
                    }

                    if ((OpenItemData.getInstance().currentWorkItem.workItemListItem.validateFingerprint())) {
                        IFingerprintScanner scanner = ScannerHelper.detectScanner(this,
                                OpenItemData.getInstance().currentWorkItem.workItemListItem.scanFingerprintType());
                        if (scanner != null) {
                            CredentialBase credential = OpenItemData.getInstance().currentWorkItem.Credential;
                            boolean callScanner = (scanner != null && credential != null && credential.Fingerprints != null && credential.Fingerprints.size() > 0) ? true : false;
                            //user has scanned credential
                            //lets send it to the scanner to match against the fingerprint
                            if (callScanner && valid && !isFingerValid) {
                                ArrayList<FingerprintTemplate> scannersToMatch = new ArrayList<>(2);
                                int i = 0;
                                for (byte[] fp : credential.Fingerprints) {
                                    scannersToMatch.add(new FingerprintTemplate("0_" + i, fp, FingerType.UNKNOWN_FINGER, FingerTemplateType.Morpho_PkCompV2));
                                    i++;
                                }

                                if (sfpTask != null) {
                                    sfpTask.Kill();
                                    sfpTask = null;
                                }
                                sfpTask = new ScanFingerprintTask(scanner, this, ScanFingerprintTaskAction.MATCH,
                                        scannersToMatch.toArray(new FingerprintTemplate[scannersToMatch.size()]), this, FingerTemplateType.CLIPON_UNKNOWN);
                                sfpTask.execute();
                                fp_container.setVisibility(View.VISIBLE);
                                fp_image.setImageResource(R.drawable.fingerprint_black);
                                this.lastAec = aec;
                                this.lastFoundLocal = foundLocal;
                                this.lastUserContract = null;
                                this.lastUserContractSearchString = null;
                                valid = false;
                            } else {
                                if (!isFingerValid) {
                                    fp_container.setVisibility(View.GONE);
                                }
                                else if (isFingerValid) {
                                    fp_image.setImageResource(R.drawable.fingerprint);
                                    fp_container.setVisibility(View.VISIBLE);
                                }
                            }

                        }
                    }

                    //check the time
                    if (valid && start != null) {
                        valid = now.after(start);
                        if (!valid) {
                            String _msg = "To early " + aec.realmGet$EventName() + " starts at " + DateHelper.getDefaultDateTimeFormatted(start) + "\n";
                            OpenItemData.getInstance().currentWorkItem.appendValidationMessage(_msg);
                        }
                    }
                    if (valid && end != null) {
                        valid = now.before(end);
                        if (!valid) {
                            String _msg = "To late " + aec.realmGet$EventName() + " expired at " + DateHelper.getDefaultDateTimeFormatted(end) + "\n";
                            OpenItemData.getInstance().currentWorkItem.appendValidationMessage(_msg);
                        }

                    }
                    // A failed check uses the info colour and records valid as info. The status
                    // line says whether the event came from the local database or online.
                    tv_event_message.setBackgroundColor(this.getResources().getColor(valid ? R.color.success : R.color.info));
                    tv_event_message.setText(message);
                    OpenItemData.getInstance().currentWorkItem.appendAdditionalData("valid", valid ? "success" : "info");
                    OpenItemData.getInstance().currentWorkItem.appendValidationMessage(message);

                    String event_status = foundLocal ? "Event Found in Local Database / Offline" : "Event Found Online";
                    tv_event_status.setText(event_status);
                    if(valid){
                        playValidBeep();
                    }else{
                        playWarning();
                    }

                    // doAutoCommit is called for every event that is not blocked or undesired,
                    // whatever valid is.
                    doAutoCommit();

                }
            }
        }
        catch(Exception  ex)
        {
            ExceptionHelper.handleException(getContext(), "Error in Event Selected", ex);
        }
    }

    /**
     * Returns the blocked access event stored under the user's name, or null when OpenItemData
     * holds no access events. Callers pass a non-null user.
     */
    protected AccessEventContract doBlockedAccessEventCheck(UserContract user){
        if(OpenItemData.getInstance().hasAccessEvents()){
            return RealmHelper.findBlockedAccessEvent(user.realmGet$UserName());
        }
        return null;
    }

    @Override
    public void onFingerprintMessage(String message) {

    }

    @Override
    public void onFingerprintScanned(FingerEventType eventType, FingerprintTemplate template) {
        try {
            if(eventType == FingerEventType.FINGER_VALIDATED || eventType == FingerEventType.FINGER_MATCHED){
                isFingerValid = true;
                if (this.lastAec != null) {
                    accessEventSelected(this.lastAec, this.lastFoundLocal);
                    this.lastAec = null;
                } else if (this.lastUserContract != null) {
                    userContractSelected(this.lastUserContract, this.lastUserContractSearchString);
                    this.lastUserContract = null;
                }
            }
            else if(eventType == FingerEventType.INVALID_FINGER){

                fp_image.setImageResource(R.drawable.fingerprint);
                fp_container.setVisibility(View.VISIBLE);
                fp_image.setImageResource(R.drawable.fingerprint_red);
                isFingerValid = false;
                playBlocked();
            }else if(eventType == FingerEventType.FINGER_PROCESSING){
                fp_container.setVisibility(View.VISIBLE);
                fp_image.setImageResource(R.drawable.fingerprint_black);
                playWarning();
            }else if(eventType == FingerEventType.NO_FINGER){
                fp_image.setImageResource(R.drawable.fingerprint_black);
                playWarning();
            }

        } catch (Exception ex) {
            ExceptionHelper.handleException(getContext(), "Error in onFingerprintScanned", ex);
        }
    }

    @Override
    public void onNfcDisabled() {

    }

    @Override
    protected void onFacialVerificationFailure(Throwable t) {
        super.onFacialVerificationFailure(t);

        if(OpenItemData.getInstance() != null) {
            OpenItemData.getInstance().addException("FacialVerificationFailure");
            OpenItemData.getInstance().currentWorkItem.appendValidationMessage("Facial Verification Failure");
        }

        //cancel the work item without sound when configured to cancel on facial rejection
        if(OpenItemData.getInstance() != null && OpenItemData.getInstance().currentWorkItem != null &&
           OpenItemData.getInstance().currentWorkItem.workItemListItem.shouldCancelOnFacialRejection()) {
            input_user.clearSelection();
            cancelWorkItem(false);
        } else {
            input_user.clearSelection();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // A child work item's result is matched by its system type id. Only RESULT_OK marks
            // the child as processed and, if validation passes, commits this work item.
            if (currentChild != null && currentChild.WorkItemSystemTypeID == requestCode) {
                if (resultCode == RESULT_OK) {
                    currentChild.hasBeenProcessed = true;
                    if (this.validate()) {
                        this.commitWorkItem();
                    }
                }
            }

            //facial verification result
            if(requestCode == REQUEST_FACIAL_VERIFICATION) {
                Log.d("FacialVerification","On Result");
                // The result is handed to onFacialVerificationResult before the view model is told
                // the outcome. A result other than RESULT_OK also runs the failure handling, which
                // can cancel the work item.
                OpenItemFacialSDK.ActivityResult result = new OpenItemFacialSDK.ActivityResult(data);
                onFacialVerificationResult(result);
                if(resultCode == RESULT_OK) {
                    mViewModel.onFacialVerification(false);
                } else {
                    mViewModel.onFacialVerification(true);
                    onFacialVerificationFailure(new Exception("FacialVerififcationFailure"));
                }
            }
        } catch (Exception ex){
            ExceptionHelper.handleException(getContext(), "Error in onActivityResult", ex);
        }
    }

    @Override
    protected boolean validate() {
        if ((OpenItemData.getInstance().currentWorkItem != null &&
            OpenItemData.getInstance().currentWorkItem.workItemListItem
            .validateFingerprint())) {

            IFingerprintScanner scanner = ScannerHelper.detectScanner(this,
                    OpenItemData.getInstance().currentWorkItem.workItemListItem
                            .scanFingerprintType());
            if (scanner != null) {
                if (!isFingerValid) {
                    DialogHelper.showAlertDialog(_activity, "Validation", "Fingerprint Match is Required");
                    playRequired();
                    return false;
                }
            }
        }
        return super.validate();
    }

    @Override
    protected void commitWorkItem() {
        if (this.input_customerid != null &&
                this.input_customerid.selectedItem != null) {
            OpenItemData.getInstance().previousCustomerID = this.input_customerid.selectedItem._id();
        }

        super.commitWorkItem();
    }

    @Override
    public boolean isLocationRequired() {
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mp != null) {
            try {
                mp.stop();
            } catch (Exception ex) {
                ExceptionHelper.handleException(getContext(), ex);
            }

        }

        if (sfpTask != null) {
            sfpTask.Kill();
        }
    }

    @Override
    public void onTagScanned(DataTag tag) {
        super.onTagScanned(tag);
        Crashlytics.getInstance().log(Log.DEBUG, TAG, "onTagScanned: " + tag.toString());

        try {
            setDataChanged();
            if (input_customerid != null &&
                    OpenItemData.getInstance().currentWorkItem.workItemListItem.shouldShowResidence() &&
                    input_customerid.selectedItem == null) {
                DialogHelper.showAlertDialog(_activity, "Validation", "Please select a" + " " + OpenItemData.getInstance().currentWorkItem.workItemListItem.displayNameCustomer());
            } else if (this.input_user != null) {

                RealmHelper.findAccessEventsByUserGuidorUserNameorPersonIdentifierWithCallBack(self, tag._id(), this.customerID, new RealmHelper.AccessEventsSearchListener() {
                    @Override
                    public void onSearchResult(ArrayList<AccessEventContract> events, boolean foundLocal) {
                        // With events, the first one is used after the user lookup. A blocked
                        // event found for the user's name is selected instead and marked as not
                        // found locally.
                        if(events != null && !events.isEmpty()) {
                            AccessEventContract tmpAEC = events.get(0);
                            RealmHelper.findUserByUserGuidOrUserNameOrPersonIdentifierWithCallBack(self, tag._id(), (user) -> {
                                try {
                                    isFingerValid = false;
                                    if(user != null) {
                                        if ((OpenItemData.getInstance().currentWorkItem != null && OpenItemData.getInstance().currentWorkItem.workItemListItem
                                                .validateFingerprint())) {
                                            if ((CredentialBase) tag != null && ((CredentialBase) tag).Fingerprints != null && user.hasFingerprints()) {
                                                ((CredentialBase) tag).Fingerprints.addAll(user.getFingerTemplates());
                                            }
                                        }
                                        if((CredentialBase) tag != null && !StringHelper.isNullOrEmpty(((CredentialBase) tag)._id())) {
                                            OpenItemData.getInstance().currentWorkItem.Credential = (CredentialBase) tag;
                                        }
                                        AccessEventContract aec = doBlockedAccessEventCheck(user);
                                        if (aec != null) {
                                            accessEventSelected(aec, false);
                                            return;
                                        }
                                    }
                                    accessEventSelected(tmpAEC, foundLocal);
                                } catch (Exception ex) {
                                    ExceptionHelper.handleException(_activity.getContext(), ex);
                                    DialogHelper.showAlertDialog(_activity, "User Search Error", ex.getMessage());
                                }
                            });
                            isFingerValid = false;
                        } else {
                            // With no events, the tag's id goes to searchUser. The tag becomes the
                            // work item's credential when it has an id.
                            String tmpId = tag._id();
                            CredentialBase tmpCredential = (CredentialBase) tag;
                            if (tmpCredential != null && !StringHelper.isNullOrEmpty(tmpCredential._id())) {
                                tmpId = ((CredentialBase) tag)._id();
                                OpenItemData.getInstance().currentWorkItem.Credential = (CredentialBase) tag;
                            }
                            searchUser((CredentialBase) tag, tmpId);
                        }
                    }

                    @Override
                    public void onSearchExactResult(AccessEventContract aec) {
                        isFingerValid = false;
                        RealmHelper.findUserByUserGuidOrUserNameOrPersonIdentifierWithCallBack(self, tag._id(), (user) -> {
                            try {
                                isFingerValid = false;
                                if(user != null) {
                                    if ((OpenItemData.getInstance().currentWorkItem != null && OpenItemData.getInstance().currentWorkItem.workItemListItem
                                            .validateFingerprint())) {
                                        if ((CredentialBase) tag != null && ((CredentialBase) tag).Fingerprints != null && user.hasFingerprints()) {
                                            ((CredentialBase) tag).Fingerprints.addAll(user.getFingerTemplates());
                                        }
                                    }
                                    if((CredentialBase) tag != null && !StringHelper.isNullOrEmpty(((CredentialBase) tag)._id())) {
                                        OpenItemData.getInstance().currentWorkItem.Credential = (CredentialBase) tag;
                                    }
                                    AccessEventContract blockedAec = doBlockedAccessEventCheck(user);
                                    if (blockedAec != null) {
                                        accessEventSelected(blockedAec, true);
                                        return;
                                    }
                                }
                                accessEventSelected(aec, true);
                            } catch (Exception ex) {
                                ExceptionHelper.handleException(_activity.getContext(), ex);
                                DialogHelper.showAlertDialog(_activity, "User Search Error", ex.getMessage());
                            }
                        });
                    }
                });
            }

        } catch (Exception ex) {
            ExceptionHelper.handleException(getContext(), ex);
            DialogHelper.showAlertDialog(getContext(), "Error", ex.getMessage());
        }
    }
}
