/*
 * Collects a delivery, collection or other purpose-of-visit booking from the user and posts it
 * through DeliveriesCollectionsRepository.BookDeliveryOrCollection. onCreate inflates the view
 * binding and calls bind. bind sets up the photo picker, the residence field and the date fields,
 * then bindPOV and bindTOS fill the dropdowns. Choosing a purpose of visit runs
 * selectPurposeOfVisit, which shows or hides form sections and may load a manager list. The Book
 * button runs donePressed, which validates with isFormValid, encodes the shown photo and posts the
 * booking; after a success, shareMessage shows the result, and addPhotosToCase may first upload
 * gallery images one at a time. Picked and captured photos arrive in onActivityResult and are kept
 * in ivPhoto, capturedImage and multipleImages for the submit step.
 */
package com.galvanix.accesscontrol.modules.booking.channels.deliveries;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.annimon.stream.Stream;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.databinding.DeliveriesCollectionsActivityBinding;
import com.galvanix.accesscontrol.lib.ResidenceManager;
import com.galvanix.accesscontrol.lib.exceptions.InternalServerException;
import com.galvanix.openitemsdk.config.OpenItemData;
import com.galvanix.openitemsdk.helpers.APIHelper;
import com.garbezo.openitemcore.lib.utils.DateHelper;
import com.galvanix.openitemsdk.helpers.DialogHelper;
import com.galvanix.openitemsdk.helpers.DownloadHelper;
import com.galvanix.openitemsdk.helpers.ExceptionHelper;
import com.galvanix.openitemsdk.helpers.ImageHelper;
import com.galvanix.openitemsdk.helpers.PermissionHelper;
import com.galvanix.openitemsdk.helpers.PhotoHelper;
import com.garbezo.openitemcore.lib.utils.StringHelper;
import com.garbezo.openitemcore.lib.utils.UIHelper;
import com.galvanix.openitemsdk.helpers.communication.ContactContract;
import com.galvanix.openitemsdk.helpers.communication.CustomerContract;
import com.galvanix.openitemsdk.helpers.communication.IDisplayItem;
import com.galvanix.openitemsdk.helpers.communication.LookupItemContract;
import com.galvanix.openitemsdk.helpers.communication.RealmHelper;
import com.galvanix.openitemsdk.helpers.http.HttpClientHelper;
import com.galvanix.openitemsdk.helpers.http.HttpResponseResult;
import com.galvanix.openitemsdk.repositories.LookupItemRepository;
import com.galvanix.openitemsdk.utils.Crashlytics;
import com.garbezo.openitemcore.lib.utils.SnackbarHelper;
import com.garbezo.openitemcore.ui.cropper.CropImage;

import io.reactivex.Completable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.realm.Realm;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class DeliveriesAndCollectionsActivity extends AppCompatActivity {

    private static final String TAG = "DeliveriesAndCollectionsActivity";

    /**
     * Intent extra holding a purpose-of-visit code. When it is present, bindPOV fills the purpose
     * field with that item and locks it. bind also reads it to decide whether the end-date picker
     * gets the gate pass day limit.
     */
    public static final String EXTRA_PURPOSE_OF_VISIT_CODE = "EXTRA_PURPOSE_OF_VISIT_CODE";
    /**
     * Client config key, compared without case against OpenItemData. When it matches, GatePass
     * becomes an asset removal with a removal type and a manager, isFormValid requires a
     * description, donePressed sends a manager GUID, and shareMessage may open a link from the
     * server message.
     */
    public static final String SIEMENS = "SIEMENS225";
    /**
     * Set in onCreate and set to null in onDestroy. Every view access in this activity goes
     * through it.
     */
    private DeliveriesCollectionsActivityBinding binding;
    /**
     * Customer the booking is made for. It is set when a residence is picked; otherwise
     * donePressed fills it from the active residence just before sending.
     */
    private String selectedCustomerID;
    /**
     * Time in milliseconds when showDatePicker last let a picker open. 0 means no picker has
     * opened yet.
     */
    private long mTimestamp = 0;
    /**
     * Minimum gap in milliseconds between two accepted date pickers. A second tap within 2000 ms
     * of the last accepted one is ignored.
     */
    private static final long DEBOUNCE = 2000;
    /**
     * Holds the booking and photo upload subscriptions, so onDestroy can dispose them all at once.
     */
    private CompositeDisposable mDisposable = new CompositeDisposable();
    /**
     * True after a gallery result that carried ClipData, and false after a single pick or a camera
     * photo. With gate pass assets on, it decides whether the photo goes with the booking or
     * through addPhotosToCase.
     */
    private boolean multipleImagesSelected = false;
    /**
     * A new instance is created for each Take Photo tap. The camera branch of onActivityResult
     * reads its image URI, so it must be the instance that started the capture.
     */
    private PhotoHelper photoHelper;
    /**
     * URI of the last camera photo. After a successful booking its file is deleted.
     */
    private Uri capturedImage;
    /**
     * Base64 strings of the resized gallery images, in pick order. Only onActivityResult fills it,
     * and addPhotosToCase reads it.
     */
    private ArrayList<String> multipleImages;
    /**
     * Manager contact, either chosen in etManager or filled in from the device contact's primary
     * contact. Its GUID is sent as managerContactGuid.
     */
    private ContactContract selectedManager;
    /**
     * Removal type picked in etRemovalType. donePressed strips its whitespace and appends it to
     * the reference code.
     */
    private String removalType;
    /**
     * Starts empty, and bindPOV overwrites it with the intent extra, which is null when the extra
     * is absent. Choosing from the dropdown does not change it, so the GoodsRemoval checks in
     * isFormValid follow the launching intent only.
     */
    String purposeOfVisitCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any failure while inflating or binding goes to ExceptionHelper instead of escaping
        // onCreate.
        try {
            super.onCreate(savedInstanceState);
            binding = DeliveriesCollectionsActivityBinding.inflate(getLayoutInflater());
            View view = binding.getRoot();
            setContentView(view);
            // bind needs the inflated binding, so it runs after setContentView.
            bind();
        } catch (Exception e) {
            ExceptionHelper.handleException(this, e);
        }
    }

    /**
     * Sets up the purpose-of-visit field. With a code from the intent, the field is filled with
     * that item, locked, and its layout applied at once. Without a code, the purpose section
     * replaces the type-of-service section only when purpose-of-visit items exist. In both cases
     * the dropdown is filled, and picking an item may require terms to be accepted before booking.
     */
    private void bindPOV() {
        try {
            if (getIntent() != null) {
                purposeOfVisitCode = getIntent().getStringExtra(EXTRA_PURPOSE_OF_VISIT_CODE);
            }

            // tov (type of service) and pov are shown one instead of the other. isFormValid and
            // donePressed check which one is visible to decide what to validate and send.
            if (!StringHelper.isNullOrEmpty(purposeOfVisitCode)) {
                binding.tov.setVisibility(View.GONE);
                binding.pov.setVisibility(View.VISIBLE);

                // If no stored item has this code, the sections are switched but the field stays
                // empty and editable.
                LookupItemContract result = LookupItemRepository.LookUpPurposeOfVisitByCode(purposeOfVisitCode);
                if (result != null) {
                    String name = result.realmGet$Name();
                    // This replaces the title that bind set, which is why bind calls bindPOV after
                    // setting its own title.
                    binding.tvTitle.setText(name);
                    // Passing false sets the text without filtering, so no dropdown pops up.
                    binding.etPurposeOfVisit.setText(name, false);
                    binding.etPurposeOfVisitLayout.setEnabled(false);
                    binding.etPurposeOfVisit.setEnabled(false);

                    // The layout is applied directly here, because the locked field's item click
                    // listener will not fire.
                    selectPurposeOfVisit(purposeOfVisitCode);
                }
            } else {
                // With no code, the purpose section is shown only if any purpose-of-visit items
                // are stored; otherwise the type-of-service section stays.
                if (LookupItemRepository.LookUpPurposeOfVisit().size() != 0) {
                    binding.tov.setVisibility(View.GONE);
                    binding.pov.setVisibility(View.VISIBLE);
                }
            }

            List<IDisplayItem> lookupPurposeOfVisits_IDisplayEntity = LookupItemRepository.LookUpPurposeOfVisit_IDisplayItem();
            if (lookupPurposeOfVisits_IDisplayEntity != null && lookupPurposeOfVisits_IDisplayEntity.size() > 0) {
                // Items whose type is "MobileAppPreBook" are left out of the list. The remaining
                // items are shown by their display text.
                String[] purposeOfVisits = Stream.of(lookupPurposeOfVisits_IDisplayEntity)
                        .filter(item -> !"MobileAppPreBook".equals(item._type()))
                        .map(IDisplayItem::_displaySelect).toArray(String[]::new);

                if (purposeOfVisits != null && purposeOfVisits.length > 0) {
                    ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, purposeOfVisits);
                    // TYPE_NULL keeps the soft keyboard away, so the field works as a pick-only
                    // list.
                    binding.etPurposeOfVisit.setInputType(InputType.TYPE_NULL);
                    binding.etPurposeOfVisit.setAdapter(arrayAdapter);
                    binding.etPurposeOfVisit.setOnItemClickListener((parent, v, position, id) -> {

                        // A Realm instance is opened for this one lookup and closed by
                        // try-with-resources when the click ends. Anything thrown inside the
                        // listener is dropped without a log.
                        try (Realm realmInstance = Realm.getDefaultInstance()) {
                            String selected = (String) parent.getAdapter().getItem(position);
                            if (!StringHelper.isNullOrEmpty(selected)) {
                                // The item is looked up by a Name equal to the picked display
                                // text. If names repeat, the first match is used.
                                LookupItemContract purposeOfVisit = realmInstance.where(LookupItemContract.class).equalTo("Name", selected).findFirst();

                                // An Action ending in ".pdf" marks an item that needs its terms
                                // accepted. The terms block appears, and Book stays disabled with
                                // the grey tint until the checkbox is ticked.
                                if (purposeOfVisit != null && !StringHelper.isNullOrEmpty(purposeOfVisit.realmGet$Action()) && purposeOfVisit.realmGet$Action().endsWith(".pdf")) {
                                    binding.lTermsConditions.setVisibility(View.VISIBLE);
                                    binding.btnBook.setEnabled(false);
                                    binding.btnBook.setBackgroundTintList(AppCompatResources.getColorStateList(getApplicationContext(), R.color.disabled_btn));
                                    binding.btnDisclaimer.setText(purposeOfVisit.realmGet$Name() + " Ts & Cs");
                                    // Read now: the object is unusable once realmInstance closes.
                                    String fileUrl = purposeOfVisit.realmGet$Action();
                                    binding.btnDisclaimer.setOnClickListener(view -> {
                                        String fileName;
                                        // The file name is the part after the last '=' when the
                                        // URL has one, else the part after the last '/'. A URL
                                        // ending in ?f=Site%20Rules.pdf gives Site%20Rules.pdf,
                                        // which is decoded to Site Rules.pdf.
                                        if (fileUrl.contains("=")) {
                                            String[] filePath = fileUrl.split("=");
                                            fileName = filePath[filePath.length - 1];
                                        } else {
                                            String[] filePath = fileUrl.split("/");
                                            fileName = filePath[filePath.length - 1];
                                        }
                                        try {
                                            fileName = URLDecoder.decode(fileName, "UTF-8");
                                        } catch (UnsupportedEncodingException e) {
                                            Log.e(TAG, "Could not decode file URL.", e);
                                        }
                                        // URLDecoder already turns '+' into a space. This replace
                                        // matters when decoding threw and the raw name was kept;
                                        // it also turns a '+' decoded from %2B into a space.
                                        fileName = fileName.replace("+", " ");

                                        // The download starts only when PermissionHelper reports
                                        // the write permission. Otherwise this tap downloads
                                        // nothing.
                                        if (PermissionHelper.isPermissionGrantedAndRequest(this, this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                            DownloadHelper.downloadFileFromURL(this, fileUrl, fileName);
                                        }
                                    });
                                    // The tint list must be set back to null, or the grey tint
                                    // would still cover the restored gradient.
                                    binding.cbTermsConditionsAccept.setOnCheckedChangeListener((buttonView, isChecked) -> {
                                        if (isChecked) {
                                            binding.btnBook.setEnabled(true);
                                            binding.btnBook.setBackground(Objects.requireNonNull(ResourcesCompat.getDrawable(getResources(), R.drawable.button_primary_gradient, null)));
                                            binding.btnBook.setBackgroundTintList(null);
                                        } else {
                                            binding.btnBook.setEnabled(false);
                                            binding.btnBook.setBackgroundTintList(AppCompatResources.getColorStateList(getApplicationContext(), R.color.disabled_btn));
                                        }
                                    });
                                } else {
                                    // Items without a PDF hide the terms block and re-enable Book.
                                    // This undoes the lock left by a PDF item picked earlier.
                                    binding.lTermsConditions.setVisibility(View.GONE);
                                    binding.btnBook.setEnabled(true);
                                    binding.btnBook.setBackground(Objects.requireNonNull(ResourcesCompat.getDrawable(getResources(), R.drawable.button_primary_gradient, null)));
                                    binding.btnBook.setBackgroundTintList(null);
                                }

                                // The item's Code, not its Name, is what selectPurposeOfVisit acts
                                // on.
                                if (purposeOfVisit != null) {
                                    selectPurposeOfVisit(purposeOfVisit.realmGet$Code());
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    });
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception: " + e);
            ExceptionHelper.handleException(this, e);
        }
    }

    /**
     * Fills the type-of-service dropdown with three fixed choices. Unlike the purpose field, it
     * keeps a text input type, with suggestions turned off.
     */
    private void bindTOS() {
        try {
            String[] colors = new String[]{"Delivery", "Collection", "Service"};
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, colors);
            binding.etTypeOfService.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            binding.etTypeOfService.setAdapter(arrayAdapter);
        } catch (Exception e) {
            Log.d(TAG, "Exception: " + e);
            ExceptionHelper.handleException(this, e);
        }
    }

    /**
     * Sets up each control once: the photo picker, both dates defaulting to today, the residence
     * field, the two date pickers, Book and Back, then the purpose and type dropdowns and the full
     * company list. Nothing happens if the binding is null.
     */
    private void bind() {

        if (binding != null) {
            binding.lPhoto.setOnClickListener(v -> {
                // The options are matched by their text below, so renaming a label means changing
                // those comparisons too.
                final CharSequence[] options = {"Take Photo", "Choose from Gallery", "Cancel"};
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Photo");
                builder.setItems(options, (dialog, item) -> {
                    if (options[item].equals("Take Photo")) {
                        photoHelper = new PhotoHelper(DeliveriesAndCollectionsActivity.this, null);
                        // The file is named by capture time in the yyyyMMdd_HH_mm_ss pattern.
                        // Request code 6442 brings the result back to the camera branch of
                        // onActivityResult.
                        String timeStamp = new SimpleDateFormat("yyyyMMdd_HH_mm_ss", Locale.getDefault()).format(new Date());
                        String imageFileName = timeStamp + ".jpg";
                        photoHelper.takePhoto(imageFileName, 6442);
                    } else if (options[item].equals("Choose from Gallery")) {
                        // Below Android 11 this may request read permission instead, and no picker
                        // opens on this tap.
                        if (requestImagePermissions(this)) {
                            // With gate pass assets enabled the multi-image picker is used;
                            // otherwise a single-image ACTION_PICK chooser is used. Both use
                            // request code 3, which onActivityResult handles in one branch.
                            if (AppData.getInstance().getMobileAppGatePassAssets()) {
                                PhotoHelper.requestMultipleImage(this, 3);
                            } else {
                                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                                photoPickerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                photoPickerIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                                startActivityForResult(Intent.createChooser(photoPickerIntent, "Select Picture"), 3);
                            }
                        }
                    } else if (options[item].equals("Cancel")) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            });

            // Both dates start at today, with the current time of day. The pickers, validation and
            // the booking read the Date tag; the text is only its formatted form.
            Date today = new Date();
            setStartDate(today);
            setEndDate(today);
            binding.tvTitle.setText(getString(R.string.DeliveriesCollections_Title));
            binding.getRoot().requestFocus();

            // The residence field appears only when there are linked residences and the
            // linked-customers value has a length above 1. Otherwise it is hidden, and
            // selectedCustomerID stays empty until donePressed fills it.
            if (binding.lResidences != null && ResidenceManager.hasLinkedResidences() && AppData.getInstance().getLinkedToCustomers().length() > 1) {
                binding.lResidences.setVisibility(View.VISIBLE);
                binding.etResidences.setInputType(InputType.TYPE_NULL);
                binding.etResidences.setAdapter(ResidenceManager.getAdapter(this));
                binding.etResidences.setOnItemClickListener((parent, v, position, id) -> {
                    CustomerContract selected = (CustomerContract) parent.getAdapter().getItem(position);
                    // Picking a residence also writes its customer ID into AppData through
                    // setCustomerIDOnly, so the choice reaches shared app state, not only this
                    // screen.
                    selectedCustomerID = selected.realmGet$CustomerID();
                    AppData.getInstance().setCustomerIDOnly(selectedCustomerID);
                });

                // The field shows the active residence, or the primary residence when none is
                // active.
                if (ResidenceManager.getActiveResidence() != null) {
                    binding.etResidences.setText(ResidenceManager.getActiveResidence().toString(), false);
                } else {
                    CustomerContract customer = ResidenceManager.getPrimaryResidence();
                    binding.etResidences.setText(customer.toString(), false);
                }
            } else {
                binding.lResidences.setVisibility(View.GONE);
            }

            // The start picker opens at the current start date, with a 30-day limit counted from
            // that date. Picking a start after the end date moves the end to the same day, so the
            // range never runs backwards.
            binding.etStartDate.setOnClickListener(view -> showDatePicker((Date) binding.etStartDate.getTag(), 30, (datePicker, startYear, startMonth, dayOfMonth) -> {
                Date startDate = new GregorianCalendar(startYear, startMonth, dayOfMonth).getTime();
                setStartDate(startDate);
                if (binding.etEndDate.getTag() != null && ((Date) binding.etEndDate.getTag()).before(startDate)) {
                    setEndDate(startDate);
                }
            }));

            // Fixed once, from the intent extra. Only a GatePass launch with a configured limit
            // above 1 day caps the end date; -1 means no cap. Choosing GatePass from the dropdown
            // later does not change it.
            int maxDurationDays = "GatePass".equalsIgnoreCase(getIntent().getStringExtra(EXTRA_PURPOSE_OF_VISIT_CODE))
                    && AppData.getInstance().getMobileAppGatePassMaxDurationDays() > 1
                    ? AppData.getInstance().getMobileAppGatePassMaxDurationDays() : -1;
            // The end picker mirrors the start picker: an end before the start pulls the start
            // back to that day.
            binding.etEndDate.setOnClickListener(view -> showDatePicker((Date) binding.etEndDate.getTag(), maxDurationDays, (datePicker, endYear, endMonth, dayOfMonth) -> {
                Date endDate = new GregorianCalendar(endYear, endMonth, dayOfMonth).getTime();
                setEndDate(endDate);
                if (binding.etStartDate.getTag() != null && ((Date) binding.etStartDate.getTag()).after(endDate)) {
                    setStartDate(endDate);
                }
            }));

            binding.btnBook.setOnClickListener(view -> donePressed());
            binding.btnBack.setOnClickListener(view -> cancelPressed());

            // bindPOV may set the title to the purpose name, so it must run after the default
            // title is set above.
            bindPOV();
            bindTOS();

            try {
                // Starts with every company; filterCompanies later narrows the list for the chosen
                // purpose. If no companies exist, the field gets no adapter.
                final String[] companies = RealmHelper.findLookupItemNamesByGroupName("Companies");
                if (companies.length > 0) {
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, companies);
                    binding.companies.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                    binding.companies.setAdapter(adapter);
                }
            } catch (Exception e) {
                ExceptionHelper.handleException(this, e);
            }
        }
    }

    /**
     * Returns whether the gallery may be opened now. From Android 11 (API R) no check is made.
     * Below that, a missing read permission is requested with request code 100 and false is
     * returned. A null or finishing activity also gives true.
     */
    private boolean requestImagePermissions(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                return true;
            }
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
                return false;
            }
        }
        return true;
    }

    /**
     * Reshapes the form for a purpose-of-visit code, compared without case. GoodsRemoval,
     * GatePass, Taxi and ShowHouse each have their own layout; any other code gets a company plus
     * start and end dates. isFormValid checks only visible sections, so this method in effect
     * decides which fields are required. A null or empty code changes nothing.
     */
    void selectPurposeOfVisit(String purposeOfVisit) {
        if (!StringHelper.isNullOrEmpty(purposeOfVisit)) {
            // GoodsRemoval needs a person, a photo and a description, and uses a single date. The
            // company text is cleared as its section is hidden.
            if ("GoodsRemoval".equalsIgnoreCase(purposeOfVisit)) {
                binding.companies.setText("");
                binding.lblStartDate.setText("Date");
                binding.lCompanyName.setVisibility(View.GONE);
                binding.lPersonName.setVisibility(View.VISIBLE);
                binding.lPhoto.setVisibility(View.VISIBLE);
                binding.lEndDate.setVisibility(View.GONE);
                binding.tvPersonName.setText(getResources().getString(R.string.person_required));
                binding.tvPhoto.setText(getResources().getString(R.string.photo_required));
                binding.tvDescription.setText(getResources().getString(R.string.description));
                binding.etDescription.setHint(getResources().getString(R.string.description_required));
            } else if ("GatePass".equalsIgnoreCase(purposeOfVisit)) {
                // GatePass also asks for a person and a photo. The end date appears only when a
                // day limit above 1 is configured.
                binding.etPersonName.setText("");
                binding.lblStartDate.setText("Date");
                binding.lPersonName.setVisibility(View.VISIBLE);
                binding.lCompanyName.setVisibility(View.GONE);
                binding.lPhoto.setVisibility(View.VISIBLE);

                if (AppData.getInstance().getMobileAppGatePassMaxDurationDays() > 1) {
                    binding.lEndDate.setVisibility(View.VISIBLE);
                } else {
                    binding.lEndDate.setVisibility(View.GONE);
                }

                // With the matching client key, GatePass becomes an asset removal. Reference and
                // photo are hidden, the description label says it is required, and a removal type
                // list is shown.
                if(!StringHelper.isNullOrEmpty(OpenItemData.getInstance().getClientConfigKey()) && SIEMENS.equalsIgnoreCase(OpenItemData.getInstance().getClientConfigKey())){

                    // If this contact is null, the has call below throws. The outer catch logs it,
                    // and the removal type field is left without an adapter.
                    JSONObject contact = OpenItemData.getInstance().getContactByDeviceTokenResult();

                    binding.tvDescription.setText(getResources().getString(R.string.description_required));
                    binding.lblStartDate.setText("Asset Removal Date");

                    binding.lReference.setVisibility(View.GONE);
                    binding.etReference.setVisibility(View.GONE);

                    try{
                        binding.lPhoto.setVisibility(View.GONE);
                        binding.lRemovalType.setVisibility(View.VISIBLE);

                        binding.etDescription.setHint("Enter a description for the complete asset removal.");

                        ArrayList<String> removalTypes = new ArrayList<>();

                        if(contact.has("ContactTypeID")){
                            // Only contacts with ContactTypeID 26, 25 or 12 get the Employee and
                            // Contractor choices and the manager lookup. Any other type gets an
                            // empty removal type list, which isFormValid then does not require.
                            if(contact.getInt("ContactTypeID") == 26
                                    || contact.getInt("ContactTypeID") == 25 || contact.getInt("ContactTypeID") == 12){
                                removalTypes.add("Employee");
                                removalTypes.add("Contractor");

                                // Loads contacts with ContactTypeID=26 as manager choices. The
                                // reply is handled in doOnSuccess and only when it carries no
                                // Error.
                                APIHelper.getContacts("ContactTypeID=26").doOnSuccess(result -> {
                                    if(result != null && result.Error == null){
                                        try{
                                            Type listType = new TypeToken<ArrayList<ContactContract>>() {}.getType();
                                            Gson gson = new Gson();
                                            ArrayList<ContactContract> list = gson.fromJson(result.JSONArrayResult.toString(), listType);
                                            try{
                                                // Removes the current user from the manager choices
                                                // by contact GUID.
                                                for (ContactContract contactContract:list) {
                                                    if(Objects.equals(contactContract.realmGet$ContactGuid(), AppData.getInstance().getContactGUID())){
                                                        list.remove(contactContract);
                                                        // The break right after remove stops the for-each
                                                        // from running over a changed list, which would
                                                        // throw ConcurrentModificationException.
                                                        break;
                                                    }
                                                }
                                            }
                                            catch (Exception e){
                                                Log.e(TAG, "Exception: " + e);
                                            }

                                            // getView is overridden because the default adapter
                                            // shows each item's toString. Here each row shows
                                            // ContactName instead.
                                            ArrayAdapter<ContactContract> adapter = new ArrayAdapter<ContactContract>(this, android.R.layout.simple_dropdown_item_1line,
                                                    list) {
                                                @NonNull
                                                @Override
                                                public View getView(int position, View contentView, @NonNull ViewGroup parent) {
                                                    View view = super.getView(position, contentView, parent);
                                                    TextView text1 = view.findViewById(android.R.id.text1);
                                                    text1.setText(Objects.requireNonNull(getItem(position)).realmGet$ContactName());
                                                    return view;
                                                }
                                            };

                                            binding.etManager.setAdapter(adapter);
                                            // Suggestions start after 3 typed characters.
                                            binding.etManager.setThreshold(3);
                                            // A chosen contact is stored in selectedManager and as
                                            // the field's tag. Its name is set without filtering,
                                            // so the list does not reopen.
                                            binding.etManager.setOnItemClickListener((parent, v, position, id) -> {
                                                ContactContract selected = (ContactContract) parent.getAdapter().getItem(position);
                                                binding.etManager.setText(selected.realmGet$ContactName(), false);
                                                binding.etManager.setTag(selected);
                                                selectedManager = selected;
                                                binding.etManager.setHint(null);
                                            });

                                            binding.lManagerName.setVisibility(View.VISIBLE);

                                            // When the device contact has both a primary contact
                                            // GUID and a name, that contact becomes the manager.
                                            // The field is filled, and its layout is disabled so
                                            // it cannot be changed.
                                            ContactContract contractRef = new ContactContract();

                                            if(contact.has("CustomerPrimaryContactGuid") && contact.has("CustomerPrimaryContactName")){
                                                contractRef.realmSet$ContactGuid(contact.getString("CustomerPrimaryContactGuid"));
                                                contractRef.realmSet$ContactName(contact.getString("CustomerPrimaryContactName"));

                                                binding.tilManager.setEnabled(false);
                                                binding.etManager.setText(contractRef.realmGet$ContactName());
                                                binding.etManager.setHint(null);

                                                selectedManager = contractRef;
                                            }

                                        }
                                        catch (Exception e){
                                            Log.e(TAG, "Exception: " + e);
                                        }
                                    }
                                }).subscribe();
                            }

                            // This is set even when removalTypes is empty, so isFormValid can tell
                            // an empty list from a list with choices.
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line,
                                    removalTypes);
                            binding.etRemovalType.setAdapter(adapter);
                            binding.etRemovalType.setOnItemClickListener((parent, v, position, id) -> {
                                String selected = (String) parent.getAdapter().getItem(position);
                                if (!StringHelper.isNullOrEmpty(selected)) {
                                    removalType = selected;
                                }
                            });
                        }
                    }
                    catch (Exception e){
                        Log.e(TAG, "Exception: " + e);
                    }
                }

            } else if ("Taxi".equalsIgnoreCase(purposeOfVisit)) {
                // Taxi uses a company only and a single date, and narrows the company list to this
                // code.
                binding.lblStartDate.setText("Date");
                binding.lPersonName.setVisibility(View.GONE);
                binding.lCompanyName.setVisibility(View.VISIBLE);
                binding.lPhoto.setVisibility(View.GONE);
                binding.lEndDate.setVisibility(View.GONE);
                filterCompanies(purposeOfVisit);
            } else if ("ShowHouse".equalsIgnoreCase(purposeOfVisit)) {
                // ShowHouse asks for the client's name instead of a company, fills the reference
                // with AppData's company, and hides the description.
                binding.companies.setText("");
                binding.lCompanyName.setVisibility(View.GONE);
                binding.lPersonName.setVisibility(View.VISIBLE);
                binding.tvPersonName.setText("Name of Client");
                binding.lblStartDate.setText("Date");
                binding.etReference.setText(AppData.getInstance().getCompany());
                binding.lEndDate.setVisibility(View.GONE);
                binding.lPhoto.setVisibility(View.GONE);
                binding.etDescription.setVisibility(View.GONE);
            } else {
                // Any other code asks for a company with start and end dates, and narrows the
                // company list to that code.
                binding.lblStartDate.setText(getResources().getString(R.string.StartDate));
                binding.etPersonName.setText("");
                binding.lPersonName.setVisibility(View.GONE);
                binding.lCompanyName.setVisibility(View.VISIBLE);
                binding.lPhoto.setVisibility(View.GONE);
                binding.lEndDate.setVisibility(View.VISIBLE);
                filterCompanies(purposeOfVisit);
            }
        }
    }

    /**
     * Replaces the company dropdown with the companies linked to this purpose code. When none are
     * found, the previous adapter stays, such as the full list from bind.
     */
    public void filterCompanies(String purposeOfVisit) {
        final String[] companies = RealmHelper.findLookupItemNamesByGroupName("Companies", purposeOfVisit);
        Log.d(TAG, purposeOfVisit + " Companies: " + companies.length);
        if (companies.length > 0) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, companies);
            binding.companies.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            binding.companies.setAdapter(adapter);
        }
    }

    /**
     * Shows the date in the device's default format and keeps the Date object as the tag. The
     * pickers, isFormValid and donePressed read the tag.
     */
    void setStartDate(Date startDate) {
        binding.etStartDate.setText(DateFormat.getDateInstance().format(startDate));
        binding.etStartDate.setTag(startDate);
    }

    /**
     * Same as setStartDate, for the end field. The end picker and the booking read this tag.
     */
    void setEndDate(Date endDate) {
        binding.etEndDate.setText(DateFormat.getDateInstance().format(endDate));
        binding.etEndDate.setTag(endDate);
    }

    /**
     * Opens a date picker at minDate and passes accepted choices to listener. A day before minDate
     * shows the future-date message and reopens the picker. A day past the start date plus
     * maxDurationDays shows the limit message and reopens it. The reopened picker goes through the
     * same debounce.
     */
    void showDatePicker(Date minDate, int maxDurationDays, DatePickerDialog.OnDateSetListener listener) {
        // Accepts the call when none has been accepted yet or DEBOUNCE has passed since the last
        // one, and records the time; otherwise returns without a dialog.
        if (mTimestamp == 0 || (System.currentTimeMillis() - mTimestamp) >= DEBOUNCE) {
            mTimestamp = System.currentTimeMillis();
        } else {
            Log.d(TAG, "Debounced");
            return;
        }

        // cal keeps minDate including its time of day. The chosen day is built from the current
        // time with only year, month and day replaced. So picking minDate's own day passes
        // whenever minDate's time of day is not later than now.
        Calendar cal = Calendar.getInstance();
        cal.setTime(minDate);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(this, (datePicker, selectedYear, selectedMonth, selectedDayOfMonth) -> {
            Calendar selectedCal = Calendar.getInstance();
            selectedCal.set(Calendar.YEAR, selectedYear);
            selectedCal.set(Calendar.MONTH, selectedMonth);
            selectedCal.set(Calendar.DAY_OF_MONTH, selectedDayOfMonth);
            if (selectedCal.compareTo(cal) < 0) {
                new AlertDialog.Builder(this)
                        .setMessage(getResources().getString(R.string.future_date_message))
                        .setPositiveButton(getString(R.string.ok), (dialog1, which) -> {
                            showDatePicker(minDate, maxDurationDays, listener);
                        }).show();
            } else {
                // A negative maxDurationDays means no upper limit. Otherwise the limit is counted
                // from the start date, for both date fields.
                if (maxDurationDays >= 0) {
                    // With the start on day 10 of a month and a limit of 30, the cap is 30 days
                    // later. A choice 40 days after the start is refused and the picker reopens.
                    Calendar durationPeriod = Calendar.getInstance();
                    durationPeriod.setTime((Date) binding.etStartDate.getTag());
                    durationPeriod.add(Calendar.DATE, maxDurationDays);

                    if (selectedCal.compareTo(durationPeriod) > 0) {
                        // If the activity is finishing, no dialog is shown and no date is set.
                        if (!UIHelper.isFinishingOrNull(this)) {
                            new AlertDialog.Builder(this)
                                    .setMessage(String.format(Locale.ENGLISH, getResources().getString(R.string.specify_date_message) + " %s " + getResources().getString(R.string.specify_date_message_days), maxDurationDays))
                                    .setPositiveButton(getString(R.string.ok), (dialog1, which) -> {
                                        showDatePicker(minDate, maxDurationDays, listener);
                                    }).show();
                        }
                    } else {
                        listener.onDateSet(datePicker, selectedYear, selectedMonth, selectedDayOfMonth);
                    }
                } else {
                    listener.onDateSet(datePicker, selectedYear, selectedMonth, selectedDayOfMonth);
                }
            }
        }, year, month, day);
        dialog.show();
    }

    /**
     * Checks the visible sections in a fixed order. At the first failure it shows a warning
     * snackbar and returns false. It returns true only when every check passes and both date
     * fields have text. If a snackbar throws, its flag stays false, so the final test still
     * rejects the form.
     */
    private boolean isFormValid() {

        Log.d(TAG, "Validating");

        boolean valid = false;

        boolean typeValid;
        boolean companyValid;
        int descriptionValid;
        int photoValid;

        // When the client config key matches, a manager is required while the manager field is
        // shown, and a removal type while the removal-type field is shown with choices.
        if(!StringHelper.isNullOrEmpty(OpenItemData.getInstance().getClientConfigKey()) && SIEMENS.equalsIgnoreCase(OpenItemData.getInstance().getClientConfigKey())) {

            // A manager is required only while its field is visible, which happens only after the
            // manager list loaded.
            if(selectedManager == null && binding.lManagerName.getVisibility() == View.VISIBLE) {
                try {
                    SnackbarHelper.showWarningSnackbar(binding.getRoot(),
                            "Please select a manager");
                    return false;
                }
                catch (Exception e){
                    Log.e(TAG, "Exception: " + e);
                    return false;
                }
            }

            // The adapter checks mean that contacts offered no removal types are not blocked here.
            if(StringHelper.isNullOrEmpty(removalType) && binding.lRemovalType.getVisibility() == View.VISIBLE
                    && binding.etRemovalType.getAdapter() != null && !binding.etRemovalType.getAdapter().isEmpty()){
                try
                {
                    SnackbarHelper.showWarningSnackbar(binding.getRoot(),
                            "Please select a removal type");
                    return false;
                }
                catch (Exception e){
                    Log.e(TAG, "Exception: " + e);
                    return false;
                }
            }

        }

        // Only one of the two is checked: type of service when tov is visible, else purpose of
        // visit when pov is visible.
        if (binding.tov.getVisibility() == View.VISIBLE && TextUtils.isEmpty(binding.etTypeOfService.getText().toString())) {
            Log.d(TAG, "typeOfVisit");
            typeValid = false;
            try {
                SnackbarHelper.showWarningSnackbar(binding.getRoot(), "Please select a type of visit");
                return false;
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e);
            }
        } else if (binding.pov.getVisibility() == View.VISIBLE && TextUtils.isEmpty(binding.etPurposeOfVisit.getText().toString())) {
            Log.d(TAG, "PurposeOfVisit");
            typeValid = false;
            try {
                SnackbarHelper.showWarningSnackbar(binding.getRoot(), "Please select a purpose of visit");
                return false;
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e);
            }
        } else {
            typeValid = true;
        }

        Log.d(TAG, "TypeValid: " + typeValid);

        // The company is checked when its section is visible; otherwise the person name is checked
        // when that section is visible.
        if (binding.lCompanyName.getVisibility() == View.VISIBLE && TextUtils.isEmpty(binding.companies.getText().toString())) {
            companyValid = false;
            try {
                SnackbarHelper.showWarningSnackbar(binding.getRoot(), "Please select a company");
                return false;
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e);
            }
        } else if (binding.lPersonName.getVisibility() == View.VISIBLE && TextUtils.isEmpty(binding.etPersonName.getText().toString())) {
            companyValid = false;
            try {
                SnackbarHelper.showWarningSnackbar(binding.getRoot(), "Please enter name of person");
                return false;
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e);
            }
        } else {
            companyValid = true;
        }

        Log.d(TAG, "CompanyValid: " + companyValid);

        // A description is required for a GoodsRemoval launch, or whenever the client key matches,
        // whatever purpose was chosen.
        if (("GoodsRemoval".equalsIgnoreCase(purposeOfVisitCode) || (!StringHelper.isNullOrEmpty(OpenItemData.getInstance().getClientConfigKey())
                && SIEMENS.equalsIgnoreCase(OpenItemData.getInstance().getClientConfigKey())))
                && StringHelper.isNullOrEmpty(binding.etDescription.getText())) {
            descriptionValid = 0;
            try {
                SnackbarHelper.showWarningSnackbar(binding.getRoot(), "Please enter a description");
                return false;
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e);
            }
        } else {
            descriptionValid = 1;
        }

        if("GoodsRemoval".equalsIgnoreCase(purposeOfVisitCode)){
            // For one photo, ivPhoto's drawing cache is resized to 400x400 and encoded; a
            // non-empty result counts as a photo.
            if(!multipleImagesSelected && binding.ivPhoto.getVisibility() == View.VISIBLE){
                photoValid = 0;
                binding.ivPhoto.setDrawingCacheEnabled(true);
                String base64Photo = PhotoHelper.bitmapToBase64(PhotoHelper.resize(binding.ivPhoto.getDrawingCache(), 400, 400));
                if(!StringHelper.isNullOrEmpty(base64Photo)){
                    photoValid = 1;
                }
            }
            else if(multipleImages == null || multipleImages.isEmpty()){
                photoValid = 0;
            }else{
                photoValid = 1;
            }

            if(photoValid == 0) {
                try {
                    SnackbarHelper.showWarningSnackbar(binding.getRoot(),
                            "Please take or select a photo");
                    return false;
                }
                catch (Exception e){
                    Log.e(TAG, "Exception: " + e);
                }
            }
        }
        else{
            // Every purpose other than a GoodsRemoval launch skips the photo check.
            photoValid = 1;
        }

        // Both date texts must be filled even when lEndDate is hidden. bind fills both with today,
        // so this holds unless a field is cleared.
        if (!typeValid || !companyValid || descriptionValid == 0 || photoValid == 0 ||  TextUtils.isEmpty(binding.etStartDate.getText().toString()) ||
                TextUtils.isEmpty(binding.etEndDate.getText().toString())) {
            valid = false;
        } else {
            valid = true;
        }

        return valid;
    }

    /**
     * Validates the form, builds the booking fields from the visible sections, and posts the
     * booking. The loading overlay shows on subscribe and hides when the call ends, unless gallery
     * uploads are still running.
     */
    private void donePressed() {

        if (!isFormValid()) return;

        String purposeOfVisitStr;
        String refCode;

        // With pov visible, both the purpose and the reference code come from the lookup item's
        // Code, or from the typed text if no item matches. With tov visible, the service type is
        // sent and the reference code is empty.
        if (binding.pov.getVisibility() == View.VISIBLE) {
            LookupItemContract povContract = LookupItemRepository.LookUpPurposeOfVisit(binding.etPurposeOfVisit.getText().toString());
            if (povContract != null) {
                purposeOfVisitStr = povContract.realmGet$Code();
                refCode = povContract.realmGet$Code();
            } else {
                purposeOfVisitStr = binding.etPurposeOfVisit.getText().toString();
                refCode = binding.etPurposeOfVisit.getText().toString();
            }
        } else {
            purposeOfVisitStr = binding.etTypeOfService.getText().toString();
            refCode = "";
        }

        // For example, code GoodsRemoval with the description "Old desk" gives "GoodsRemoval Old
        // desk".
        String descriptionStr = purposeOfVisitStr + " " + binding.etDescription.getText().toString();
        // Sends the company when its section is visible, else the person name.
        String nameOrCompany = binding.lCompanyName.getVisibility() == View.VISIBLE ? binding.companies.getText().toString() : binding.etPersonName.getText().toString();

        String strImage = "";

        // The shown photo is sent with the booking unless gate pass assets are on and the last
        // pick was a gallery multi-pick. Those images go one at a time through addPhotosToCase
        // after the booking.
        if (!(AppData.getInstance().getMobileAppGatePassAssets() && multipleImagesSelected)){

            binding.ivPhoto.setDrawingCacheEnabled(true);
            Bitmap resizedBitmap = PhotoHelper.resize(binding.ivPhoto.getDrawingCache(), 400, 400);
            strImage = PhotoHelper.bitmapToBase64(resizedBitmap);
        }

        // removalType "Contract Staff" becomes "ContractStaff", and with code GatePass the
        // reference code becomes "GatePass_ContractStaff". The field itself keeps the stripped
        // value.
        if(!StringHelper.isNullOrEmpty(removalType)){
            removalType = removalType.replaceAll("\\s+","");
            refCode = refCode + "_" + removalType;
        }

        Log.d(TAG, "Start Date: " + DateHelper.getDateOnlyFormatted((Date) binding.etStartDate.getTag()) + " End Date: " + DateHelper.getDateOnlyFormatted((Date) binding.etEndDate.getTag()));

        binding.tvLoading.setText("Creating booking...");

        String managerContactGuid = null;

        // With the matching client key, the chosen manager's GUID is sent. A contact of
        // ContactTypeID 26 with no manager chosen sends OpenItemData's contact GUID instead. JSON
        // failures are only logged, and the booking still goes out.
        if(!StringHelper.isNullOrEmpty(OpenItemData.getInstance().getClientConfigKey()) && SIEMENS.equalsIgnoreCase(OpenItemData.getInstance().getClientConfigKey())){

            if(selectedManager != null){
                managerContactGuid = selectedManager.realmGet$ContactGuid();
            }

            try{
                JSONObject contact = OpenItemData.getInstance().getContactByDeviceTokenResult();

                if(contact.has("ContactTypeID")){
                    if(contact.getInt("ContactTypeID") == 26 && StringHelper.isNullOrEmpty(managerContactGuid)){
                        managerContactGuid = OpenItemData.getInstance().getContactGUID();
                    }
                }
            }
            catch (Exception e){
                Log.e(TAG, "Exception: " + e);
            }
        }

        // A booking without a picked residence goes to the active residence.
        if(StringHelper.isNullOrEmpty(selectedCustomerID)) {
            selectedCustomerID = ResidenceManager.getActiveResidence().realmGet$CustomerID();
        }

        mDisposable.add(DeliveriesCollectionsRepository.BookDeliveryOrCollection(AppData.getInstance().getMemberNumber(), descriptionStr
                , refCode, nameOrCompany, binding.etReference.getText().toString(), (Date) binding.etStartDate.getTag(), (Date) binding.etEndDate.getTag(), strImage, selectedCustomerID, managerContactGuid)
                .doOnSubscribe(disposable -> {
                    binding.loading.setVisibility(View.VISIBLE);
                })
                .doFinally(() -> {
                    // While addPhotosToCase uploads multiple gallery images the loading overlay
                    // stays up to show upload progress. shareMessage hides it at the end.
                    if(!multipleImagesSelected || uploadNextPhoto == null) {
                        binding.loading.setVisibility(View.GONE);
                    }
                })
                .subscribeWith(new DisposableSingleObserver<HttpResponseResult>() {
                    @Override
                    public void onSuccess(HttpResponseResult result) {
                        try {
                            // Success needs no Error and a ReturnCode of 200 in the JSON object. A
                            // missing object or code counts as -1 and leads to the error dialog.
                            if (result != null && result.Error == null) {
                                int returnCode = -1;
                                if (result.JSONObjectResult != null) {
                                    returnCode = result.JSONObjectResult.optInt("ReturnCode", -1);
                                }
                                if (returnCode == 200) {
                                    String message = getResources().getString(R.string.DeliveriesCollections_Success_Message);
                                    if (result.JSONObjectResult != null) {
                                        // The server's Message replaces the default success text
                                        // when the JSON object has one.
                                        message = result.JSONObjectResult.optString("Message", getResources().getString(R.string.DeliveriesCollections_Success_Message));
                                    }

                                    // The OperationIdentity from the reply names the case the
                                    // photos are added to; an absent identity gives an empty
                                    // string.
                                    if(AppData.getInstance().getMobileAppGatePassAssets() && multipleImagesSelected && result.JSONObjectResult != null) {
                                        addPhotosToCase(result.JSONObjectResult.optString("OperationIdentity", ""), message);
                                    }
                                    else{
                                        shareMessage(message);
                                    }

                                    try{
                                        // After a booking, the camera file is deleted. Glide's
                                        // request on ivPhoto and its memory cache are cleared
                                        // first. Failures here are only recorded to the crash
                                        // reporter.
                                        if (capturedImage != null && !StringHelper.isNullOrEmpty(capturedImage.getPath())) {
                                            File image = new File(capturedImage.getPath());
                                            if (image.exists() && binding != null && binding.ivPhoto != null) {
                                                Glide.with(DeliveriesAndCollectionsActivity.this).clear(binding.ivPhoto);
                                                Glide glide = Glide.get(DeliveriesAndCollectionsActivity.this);
                                                if (glide != null) {
                                                    glide.clearMemory();
                                                }
                                                image.delete();
                                            }
                                        }
                                    }
                                    catch (Exception e){
                                        Crashlytics.getInstance().recordException(e);
                                    }

                                } else {
                                    // Shows the server's Message when there is one; otherwise the
                                    // generic network error text.
                                    String title = getResources().getString(R.string.Network_Result_Error_Message);
                                    String message = result.JSONObjectResult != null ? result.JSONObjectResult.optString("Message",
                                            getResources().getString(R.string.Network_Result_Error_Message)) : title;
                                    DialogHelper.showAlertDialog(DeliveriesAndCollectionsActivity.this, getResources().getString(R.string.Network_Result_Error_Title), message);
                                }
                            } else if (result == null) {
                                DialogHelper.showAlertDialog(DeliveriesAndCollectionsActivity.this, getResources().getString(R.string.Network_Result_Error_Title)
                                        , getResources().getString(R.string.service_request_error_message));
                            } else if(result.Error != null) {
                                ExceptionHelper.handleException(DeliveriesAndCollectionsActivity.this, result.Error);
                            }
                        } catch (Exception e) {
                            ExceptionHelper.handleException(DeliveriesAndCollectionsActivity.this, e);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ExceptionHelper.handleException(DeliveriesAndCollectionsActivity.this, e);
                    }
                })
        );
    }

    private void shareMessage(String message){
        if (!UIHelper.isFinishingOrNull(this)) {
            // This hides the overlay that donePressed kept up during photo uploads.
            binding.loading.setVisibility(View.GONE);

            // True means the success dialog still has to be shown.
            boolean messageOpened = true;

            if(!StringHelper.isNullOrEmpty(OpenItemData.getInstance().getClientConfigKey()) && SIEMENS.equalsIgnoreCase(OpenItemData.getInstance().getClientConfigKey())) {
                try{
                    String url = "";
                    if(message.contains("https://")) {
                        url = message.substring(message.indexOf("https://"));
                    }
                    if(!StringHelper.isNullOrEmpty(url)) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                        startActivity(browserIntent);
                        finishWithSuccess();
                        messageOpened = false;
                    }
                    else{
                        messageOpened = true;
                    }
                }
                catch (Exception e){
                    messageOpened = true;
                    Log.e(TAG, "Exception: " + e);
                }
            }

            if(messageOpened) {
                new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.DeliveriesCollections_Success_Title))
                        .setMessage(message).setCancelable(false)
                        .setPositiveButton("OK", (dialog, which) -> finishWithSuccess())
                        .setNeutralButton(getString(R.string.share), (dialog, which) -> {
                            // Shares the plain message text, then finishes right after starting
                            // the chooser.
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                            sendIntent.setType("text/plain");
                            startActivity(Intent.createChooser(sendIntent, getString(R.string.share)));
                            finishWithSuccess();
                        }).show();
            }
        }
    }

    /**
     * Uploads the next gallery image when run. addPhotosToCase sets it, and a failed upload sets
     * it to null. donePressed's doFinally reads it to keep the loading overlay up during uploads.
     */
    Runnable uploadNextPhoto;

    /**
     * Uploads each string in multipleImages, in order, to the case's AddAssetContract endpoint.
     * The next upload starts only after the previous one returned 200, and shareMessage runs after
     * the last. A failure stops the chain, hides the overlay and reports the error. Nothing
     * happens when there are no images.
     */
    public void addPhotosToCase (String operationIdentity, String message) {

        if (multipleImages != null && !multipleImages.isEmpty()) {
            // Counts uploads started. getAndIncrement gives the 0-based index, and get right after
            // gives the 1-based number shown; with 3 images the first run shows "Uploading Photo 1
            // of 3".
            AtomicInteger uploadCount = new AtomicInteger();

            uploadNextPhoto = () -> {
                int count = uploadCount.getAndIncrement();
                String base64Image = multipleImages.get(count);
                String progressMsg = "Uploading Photo " + uploadCount.get() + " of " + multipleImages.size();
                binding.tvLoading.setText(progressMsg);
                // onActivityResult stores only non-empty strings, so each stored image reaches
                // this branch.
                if (!StringHelper.isNullOrEmpty(base64Image)) {
                    String url = APIHelper.getBaseUrlWithPathString("/Cases/AddAssetContract/" + operationIdentity);
                    HashMap<String, String> params = new HashMap<>();
                    params.put("Active", "true");
                    params.put("PhotoData", base64Image);
                    // Each photo gets a new random AssetGuid.
                    params.put("AssetGuid", UUID.randomUUID().toString());

                    mDisposable.add(HttpClientHelper.volleyPOSTFormDataWithObservable(url, params)
                            .flatMapCompletable(result -> {

                                if (result != null) {
                                    if (result.Error == null) {
                                        int returnCode = result.getReturnCode();
                                        String errorMessage = result.getMessage();
                                        if (returnCode == 200) {
                                            // After the third of 3 uploads the counter equals the
                                            // size, so shareMessage runs instead of another
                                            // upload.
                                            if (uploadCount.get() == multipleImages.size()) {
                                                shareMessage(message);
                                            } else {
                                                if (uploadNextPhoto != null) {
                                                    uploadNextPhoto.run();
                                                }
                                            }

                                            return Completable.complete();
                                        } else {
                                            // A non-200 code becomes an error carrying the server
                                            // message, which the error callback below reports.
                                            return Completable.error(new InternalServerException(errorMessage));
                                        }
                                    } else {
                                        return Completable.error(result.Error);
                                    }
                                }
                                return Completable.error(new InternalServerException("NullResponseException"));
                            })
                            .subscribe(() -> {}, e -> {
                                // Clearing the runnable means nothing can start another upload
                                // after a failure.
                                uploadNextPhoto = null;
                                binding.loading.setVisibility(View.GONE);
                                ExceptionHelper.handleException(DeliveriesAndCollectionsActivity.this, e);
                            }));
                }
            };

            uploadNextPhoto.run();
        }
    }

    private void cancelPressed() {
        finishWithCancel();
    }

    /**
     * RESULT_OK tells the launching activity that a booking was made; finishWithCancel reports
     * RESULT_CANCELED.
     */
    private void finishWithSuccess() {
        setResult(RESULT_OK);
        finish();
    }

    private void finishWithCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 3 && resultCode == RESULT_OK && data != null) {

            View vOverlay = findViewById(R.id.vOverlay);
            TextView tvOverlay = findViewById(R.id.tvCount);

            // ClipData marks a multi-pick, even with one item. Old entries are cleared, so a new
            // pick replaces the earlier set.
            if(data.getClipData() != null) {

                multipleImagesSelected = true;
                if (multipleImages != null) multipleImages.clear();

                int count = data.getClipData().getItemCount(); //evaluate the count before the for loop --- otherwise, the count is evaluated every loop.
                for (int i = 0; i < count; i++) {

                    Uri imageUri = data.getClipData().getItemAt(i).getUri();
                    try (InputStream imageStream = getContentResolver().openInputStream(imageUri)) {
                        // Each image is resized to 400x400 and encoded now, so the upload later
                        // needs no access to the picked URIs.
                        Bitmap compressedBitmap = PhotoHelper.resize(BitmapFactory.decodeStream(imageStream), 400, 400);
                        String b64 = PhotoHelper.bitmapToBase64(compressedBitmap);
                        if(!StringHelper.isNullOrEmpty(b64)) {
                            if (multipleImages == null) multipleImages = new ArrayList<>();
                            multipleImages.add(b64);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Only the first image is previewed.
                    if(i == 0) {
                        String path = PhotoHelper.getImagePath(this, imageUri);
                        Log.d(TAG, "Image Path: " + path);

                        binding.ivPhotoPlaceholder.setVisibility(View.GONE);
                        binding.ivPhoto.setVisibility(View.VISIBLE);
                        Glide.with(this).load(imageUri).into(binding.ivPhoto);
                    }
                }

                // The overlay shows how many images are not previewed, so 4 picks show "+3".
                if(count > 1) {
                    vOverlay.setVisibility(View.VISIBLE);
                    tvOverlay.setVisibility(View.VISIBLE);
                    tvOverlay.setText("+" + (count - 1));
                }
                else{
                    vOverlay.setVisibility(View.GONE);
                }

            }
            else if (data.getData() != null) {
                // A single pick clears the flag, so donePressed sends ivPhoto's content. Strings
                // left in multipleImages from an earlier pick stay but are not sent.
                multipleImagesSelected = false;
                vOverlay.setVisibility(View.GONE);
                Log.d(TAG, "Photo Picked: " + data.getData());
                Uri imageUri = data.getData();
                String path = PhotoHelper.getImagePath(this, data.getData());
                Log.d(TAG, "Image Path: " + path);
                binding.ivPhotoPlaceholder.setVisibility(View.GONE);
                binding.ivPhoto.setVisibility(View.VISIBLE);
                Glide.with(this).load(imageUri).into(binding.ivPhoto);

            }
        } else if (requestCode == 203) {
            // A cropper result only replaces the preview; it does not change the photo flags.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK && result != null && result.getUri() != null) {
                Uri resultUri = result.getUri();

                binding.ivPhotoPlaceholder.setVisibility(View.GONE);
                binding.ivPhoto.setVisibility(View.VISIBLE);
                Glide.with(this).load(resultUri).into(binding.ivPhoto);

            } else if (resultCode == 204 && result != null) {
                // Result code 204 with a cropper error is logged and recorded to the crash
                // reporter.
                Exception error = result.getError();
                Log.e(TAG, error.toString());
                Crashlytics.getInstance().recordException(error);
            }
        } else if (resultCode == RESULT_OK) {
            // Any other request code with RESULT_OK reaches this branch; only 6442, the camera, is
            // acted on.
            if (requestCode == 6442) {

                capturedImage = photoHelper.getImageUri();
                multipleImagesSelected = false;

                // The file is compressed to at most 800x800, and the callback switches the preview
                // views on. Glide loads capturedImage right away. donePressed later resizes
                // ivPhoto's drawing to 400x400 again.
                photoHelper.compressImageFromFile(capturedImage, 800, 800, ImageHelper.getDefaultCompressionQuality(),
                        (inFile, outFile) -> {
                            try {
                                binding.ivPhotoPlaceholder.setVisibility(View.GONE);
                                binding.ivPhoto.setVisibility(View.VISIBLE);
                                binding.vOverlay.setVisibility(View.GONE);
                                binding.tvCount.setVisibility(View.GONE);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });

                Glide.with(this).load(capturedImage).into(binding.ivPhoto);
            }
        }
    }

    @Override
    protected void onDestroy() {
        try{
            super.onDestroy();
            // Disposing cancels pending booking and upload callbacks before the binding is set to
            // null, so they cannot reach it afterwards.
            if (mDisposable != null && !mDisposable.isDisposed()) {
                mDisposable.dispose();
                mDisposable = null;
            }
            if (binding != null) {
                binding = null;
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
}
