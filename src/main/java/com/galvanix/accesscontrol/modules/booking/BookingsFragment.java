/*
 * Shows the booking screen: a vertical list of booking channels and a horizontal strip of booking
 * pins read live from Realm. onCreate registers the channels, the Realm query and the view-model
 * observer before any view exists, and onCreateView attaches them to the layout. A channel click
 * may first pass a passcode check, and channels built with wizardLauncher return a Booking that is
 * sent through BookingViewModel.requestBooking. The view model reports the outcome through
 * onVisitorBooking, which either opens a share sheet or shows an error. fetchQuickBookings reloads
 * pins from the server and replaces them in Realm, and the Realm change listener then refreshes
 * the pin strip and toolbar.
 */
package com.galvanix.accesscontrol.modules.booking;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.annimon.stream.Optional;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.galvanix.accesscontrol.AccessControlApplication;
import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.api.booking.RequestBooking;
import com.galvanix.accesscontrol.api.booking.results.RequestBookingResult;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.databinding.BookingsBinding;
import com.galvanix.accesscontrol.lib.contacts.Contact;
import com.galvanix.accesscontrol.lib.exceptions.ServerMessageException;
import com.galvanix.accesscontrol.lib.sharing.ShareManager;
import com.galvanix.accesscontrol.lib.ui.dialog.ActionDialog;
import com.galvanix.accesscontrol.lib.ui.dialog.ActionDialogButton;
import com.galvanix.accesscontrol.lib.ui.dialog.ProgressDialog;
import com.galvanix.accesscontrol.modules.booking.adapters.BookingChannelAdapter;
import com.galvanix.accesscontrol.modules.booking.adapters.BookingPinsAdapter;
import com.galvanix.accesscontrol.modules.booking.channels.AdvancedBooking;
import com.galvanix.accesscontrol.modules.booking.channels.BookingChannel;
import com.galvanix.accesscontrol.modules.booking.channels.DeliveryAndCollectionBooking;
import com.galvanix.accesscontrol.modules.booking.channels.FutureBooking;
import com.galvanix.accesscontrol.modules.booking.channels.GroupBooking;
import com.galvanix.accesscontrol.modules.booking.channels.InviteViaContact;
import com.galvanix.accesscontrol.modules.booking.channels.InviteViaNumber;
import com.galvanix.accesscontrol.modules.booking.channels.PurposeOfVisitBooking;
import com.galvanix.accesscontrol.modules.booking.channels.RegularsBooking;
import com.galvanix.accesscontrol.modules.booking.lib.Booking;
import com.galvanix.accesscontrol.modules.booking.lib.BookingManager;
import com.galvanix.accesscontrol.modules.booking.model.BookingViewModel;
import com.galvanix.accesscontrol.modules.booking.repositories.BookingRepository;
import com.galvanix.accesscontrol.modules.booking.repositories.RealmBookingDataSource;
import com.galvanix.accesscontrol.modules.booking.repositories.exceptions.BookingException;
import com.galvanix.accesscontrol.modules.booking.repositories.exceptions.ExpiredUserException;
import com.galvanix.accesscontrol.modules.booking.repositories.exceptions.NetworkException;
import com.galvanix.accesscontrol.modules.booking.wizard.BookingWizard;
import com.galvanix.accesscontrol.modules.booking.wizard.BookingWizardContract;
import com.galvanix.accesscontrol.utils.Event;
import com.galvanix.accesscontrol.utils.Utils;
import com.galvanix.openitemsdk.config.OpenItemData;
import com.galvanix.openitemsdk.helpers.AuthHelper;
import com.galvanix.openitemsdk.helpers.DialogHelper;
import com.galvanix.openitemsdk.helpers.DownloadHelper;
import com.galvanix.openitemsdk.helpers.ExceptionHelper;
import com.galvanix.openitemsdk.helpers.LogHelper;
import com.galvanix.openitemsdk.helpers.PermissionHelper;
import com.garbezo.openitemcore.lib.utils.StringHelper;
import com.garbezo.openitemcore.lib.utils.UIHelper;
import com.galvanix.openitemsdk.helpers.communication.BookingPin;
import com.galvanix.openitemsdk.helpers.communication.IDisplayItem;
import com.galvanix.openitemsdk.helpers.communication.LookupItemContract;
import com.galvanix.openitemsdk.helpers.communication.realm.RealmController;
import com.galvanix.openitemsdk.repositories.LookupItemRepository;
import com.galvanix.openitemsdk.utils.Crashlytics;
import com.garbezo.contactpicker.contact.ContactDescription;
import com.garbezo.contactpicker.contact.ContactSortOrder;
import com.garbezo.contactpicker.core.ContactPickerActivity;
import com.garbezo.contactpicker.picture.ContactPictureType;
import com.garbezo.openitemcore.lib.utils.SnackbarHelper;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableCompletableObserver;
import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.URL;
import java.net.URLDecoder;

/**
 * binding is null before onCreateView and after onDestroy, so every callback that can outlive the
 * view checks it before touching views.
 */
public class BookingsFragment extends Fragment {

    /**
     * Used as the log tag, as the Crashlytics "CurrentSelectedTab" value and as the tag for the
     * "view all" pins dialog.
     */
    public static final String TAG = "BookingsFragment";

    /**
     * Created in onCreate and disposed in onDestroy; booking requests go into the view model's
     * disposables instead.
     */
    private CompositeDisposable mDisposable;
    /**
     * Live results of pins not marked for delete, sorted by BookingDateTime descending; the same
     * instance backs mBookingPinsAdapter, so Realm writes appear in the strip without reloading.
     */
    private RealmResults<BookingPin> pins;
    private BookingViewModel mViewModel;
    /**
     * Holds the one refresh in flight; each fetchQuickBookings call disposes the previous one
     * before subscribing a new one.
     */
    private Disposable mRefreshRequest;
    private BookingChannelAdapter mBookingChannelAdapter;
    /**
     * Shown when a booking request subscribes; dismissed when it terminates and again when the
     * view model delivers its result.
     */
    private ProgressDialog mCreateBookingDialog;
    private BookingPinsAdapter mBookingPinsAdapter;

    /**
     * Last clicked channel, kept so onActivityResult can replay its click once AuthHelper reports
     * a correct passcode.
     */
    private BookingChannel mActive;
    private BookingsBinding binding;

    public boolean isGroupBooking = false;

    /**
     * Opened in onCreate and closed in onDestroy; when it is null, pins and mBookingPinsAdapter
     * stay null and the pin strip is never attached.
     */
    private Realm realm;

    /**
     * Registered as a field initializer so it exists before the fragment is created, as the
     * activity result API requires; it is passed to InviteViaContact, InviteViaNumber,
     * FutureBooking and GroupBooking. A null Booking from the wizard is ignored without feedback.
     */
    ActivityResultLauncher<BookingWizard> wizardLauncher = registerForActivityResult(new BookingWizardContract(), new ActivityResultCallback<Booking>() {
        @Override
        public void onActivityResult(Booking result) {
            if (result != null) {
                try{
                    Log.d(TAG, "Booking: " + result.toString());
                    if(mViewModel != null){
                        // Runs only when the view model exists; the request's disposable is owned
                        // by the view model, not by mDisposable.
                        mViewModel.disposables.add(mViewModel.requestBooking(result)
                                .doOnSubscribe((Disposable disposable) -> {
                                    if(mCreateBookingDialog != null)
                                        mCreateBookingDialog.show();
                                })
                                .doOnTerminate(() -> {
                                    try {
                                        if(mCreateBookingDialog != null)
                                            mCreateBookingDialog.dismiss();
                                        fetchQuickBookings();
                                    }
                                    catch (Exception e){

                                    }
                                })
                                .subscribe((value, error) -> {
                                    if(mViewModel != null){
                                        if(error != null){
                                            mViewModel.onBooking(new RequestBookingResult(result, error));
                                        }
                                        else {
                                            mViewModel.onBooking(value);
                                        }
                                    }
                                }));
                    }
                }
                catch (Exception e){
                    // Reached only for exceptions thrown while building or subscribing the chain;
                    // failures of the request itself arrive as error above.
                    String logMessage = "[WizardLauncher][RequestingBooking] Exception: " + e.toString();
                    Log.e(TAG, logMessage);
                    Crashlytics.getInstance().log(logMessage);
                    Crashlytics.getInstance().recordException(e);
                    SnackbarHelper.showExceptionSnackbar(binding.getRoot(), "Unable to Request Booking. Please try again.");
                }
            }
        }
    });

    /**
     * Chooses the feedback by exception type: ServerMessageException shows a dialog with the
     * server message, ConnectException shows a snackbar, and anything else shows a dialog that
     * also prints the booking. When booking is null, every branch shows nothing and only the logs
     * are written. If building the UI throws, for example because requireActivity fails once the
     * fragment is detached, a generic snackbar is shown instead.
     */
    private void onBookingException(Booking booking, Throwable e){
        try {
            Log.e(TAG, "Exception: " + e.toString());
            // Reports the failure through LogHelper under the "Booking" category together with the
            // member number.
            LogHelper.log(AppData.getInstance().getMemberNumber(), 500, "Booking", e.toString() + "");
            if (e instanceof ServerMessageException) {
                if (booking != null)
                    new ActionDialog.Builder(requireActivity())
                            .setTitle("Exception")
                            .setMessage("Unable to Create Booking" + "\n\n" + "Message: " + e.getMessage())
                            .setDrawable(R.drawable.connection_error)
                            .setPrimaryAction(new ActionDialogButton("Ok", (fr, v) -> {
                                fr.dismiss();
                            }))
                            .create()
                            .show();
            }
            else if (booking != null){

                if(e instanceof ConnectException)
                    SnackbarHelper.showExceptionSnackbar(binding.getRoot(), "Unable to Create Booking. Please check your internet connection");
                else
                    new ActionDialog.Builder(requireActivity())
                        .setTitle("Exception")
                        .setMessage("Unable to Create Booking" + "\n" + "Message: " + e.getMessage() + "\n\n" + booking)
                        .setPrimaryAction(new ActionDialogButton("Ok", (fr, v) -> {
                            fr.dismiss();
                        }))
                        .create()
                        .show();
            }
        }
        catch (Exception e1) {
            SnackbarHelper.showExceptionSnackbar(binding.getRoot(), "Unable to Process Booking. Please try again");
        }
    }

    /**
     * Wires everything that does not need the view, so the adapters exist by the time onCreateView
     * attaches them. An exception anywhere is recorded and stops the remaining setup, which leaves
     * later fields such as the pins adapter null.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            mViewModel = new ViewModelProvider(BookingsFragment.this).get(BookingViewModel.class);
            // Observed with the fragment itself as lifecycle owner, not the view's lifecycle, so
            // results can arrive while no view exists; events already handled are skipped.
            mViewModel.onVisitorBooking.observe(BookingsFragment.this, (Event<RequestBookingResult> event) -> {
                // Dismissed before the handled and null checks, so the dialog closes even for a
                // repeated or empty event.
                mCreateBookingDialog.dismiss();
                if(event != null && !event.isHandled()){
                    RequestBookingResult result = event.getEvent();
                    if(result != null){
                        if(result.getException() == null){
                            try{
                                String message = result.getMessage();
                                Booking booking = result.getBooking();
                                // A share sheet for the contact's number and the server message
                                // opens only when the booking has exactly one contact. With zero
                                // contacts, several contacts or a null booking, the else branch
                                // records why and shows the message in a dialog instead.
                                if(booking != null && booking.getContacts() != null && booking.getContacts().size() == 1){
                                    String contact = ((Contact) booking.getContacts().get(0)).mContactNumber;
                                    ShareManager.showShareViaActionSheet(requireActivity().getSupportFragmentManager(), contact, message);
                                }
                                else{
                                    // Report why the result could not be shared
                                    if(booking == null){
                                        String errorMessage = "Booking Failed: booking == null -> " + message;
                                        Crashlytics.getInstance().recordException(new BookingException(errorMessage));
                                    }
                                    // These size checks exclude each other, and a non-null booking
                                    // whose contact list is null matches none of them but still
                                    // reaches the dialog below.
                                    if(booking != null && booking.getContacts() != null && booking.getContacts().size() == 0){
                                        String errorMessage = "Booking Failed: booking.getContacts().size() == 0 -> " + message;
                                        Crashlytics.getInstance().recordException(new BookingException(errorMessage));
                                    }
                                    if(booking != null && booking.getContacts() != null && booking.getContacts().size() > 1){
                                        String errorMessage = "Booking Failed: booking.getContacts().size() > 1 -> " + message;
                                        Crashlytics.getInstance().recordException(new BookingException(errorMessage));
                                    }
                                    // Exact, case-sensitive match on the server text; it is
                                    // recorded as a separate exception in addition to any
                                    // contact-count record above.
                                    if("Nullable object must have a value.".equals(message)) {
                                        String errorMessage = "Booking Failed: " + message;
                                        Crashlytics.getInstance().recordException(new Exception(errorMessage));
                                    }

                                    // Shown for every unshared result, always titled "Group
                                    // Booking"; appending "" turns a null message into the text
                                    // "null" instead of passing null.
                                    new ActionDialog.Builder(requireActivity())
                                            .setTitle("Group Booking")
                                            .setMessage(message + "")
                                            .setPrimaryAction(new ActionDialogButton("Ok", (fr, v) -> {
                                                fr.dismiss();
                                            }))
                                            .create()
                                            .show();
                                }
                            }
                            catch (Exception e){
                                // Failures while sharing are reported with the same booking so the
                                // dialog can include it.
                                onBookingException(result.getBooking(), e);
                            }
                        }
                        else {
                            onBookingException(result.getBooking(), result.getException());
                        }
                    }
                    else {
                        // A result-less event is logged and reported with a snackbar;
                        // onBookingException is not called because there is no booking.
                        LogHelper.log(AppData.getInstance().getMemberNumber(), 500, "Booking", "Invalid Result");
                        SnackbarHelper.showExceptionSnackbar(binding.getRoot(), "Unable to Process Booking. Please try again");
                    }
                }
            });

            // Built right after the observer is registered; requests only start from wizard
            // results, which come after onCreate, so the dialog exists by then.
            mCreateBookingDialog = new ProgressDialog(requireActivity())
                    .setTitle("Requesting Invite")
                    .setMessage("Please wait while we process your invite...");

            // Registration order: three wizard-based channels and delivery and collection, then
            // one channel per purpose of visit, then group, regulars and a plain AdvancedBooking.
            mBookingChannelAdapter = new BookingChannelAdapter(requireActivity());
            mBookingChannelAdapter
                    .register(new InviteViaContact(BookingsFragment.this, wizardLauncher))
                    .register(new InviteViaNumber(BookingsFragment.this, wizardLauncher))
                    .register(new FutureBooking(BookingsFragment.this, wizardLauncher))
                    .register(new DeliveryAndCollectionBooking(BookingsFragment.this));

            // Each purpose is cast to LookupItemContract; an item of another type throws, and the
            // outer catch then skips the remaining setup.
            for (IDisplayItem purpose : LookupItemRepository.getPurposesOfVisit()) {
                LookupItemContract item = ((LookupItemContract) purpose);
                // Stays empty unless the tag info has a non-empty title.
                String description = "";
                if(item.getTagInfo() != null && !StringHelper.isNullOrEmpty(item.getTagInfo().title)){
                    description = item.getTagInfo().title;
                }
                Log.d(TAG, "Channel: " + item.realmGet$Name() + "Channel Description: " + description);
                // Six codes (ShortTermRental, SelfStay, SleepOver, MoveInApplication,
                // MoveOutApplication, LongTermContractor) get an AdvancedBooking, and any other
                // code gets a PurposeOfVisitBooking. Matching is exact, so "sleepover" would fall
                // to PurposeOfVisitBooking.
                boolean advanced = "ShortTermRental".equals(item.realmGet$Code());
                if("SelfStay".equals(item.realmGet$Code()))
                    advanced = true;
                if("SleepOver".equals(item.realmGet$Code()))
                    advanced = true;
                if("MoveInApplication".equals(item.realmGet$Code()))
                    advanced = true;
                if("MoveOutApplication".equals(item.realmGet$Code()))
                    advanced = true;
                if("LongTermContractor".equals(item.realmGet$Code()))
                    advanced = true;

                if(advanced)
                    mBookingChannelAdapter.register(new AdvancedBooking(BookingsFragment.this).setPurposeOfBooking(item.realmGet$Code(), item.realmGet$Name(), description));
                else
                    mBookingChannelAdapter.register(new PurposeOfVisitBooking(BookingsFragment.this).setPurposeOfBooking(item.realmGet$Code(), item.realmGet$Name(), description));
            }

            mBookingChannelAdapter
                    .register(new GroupBooking(BookingsFragment.this, wizardLauncher))
                    .register(new RegularsBooking(BookingsFragment.this))
                    .register(new AdvancedBooking(BookingsFragment.this));

            // mActive is set before authentication so a passcode result delivered through
            // onActivityResult can replay the click. Each click builds a fresh BookingConfig from
            // AppData.
            mBookingChannelAdapter.setOnClickListener((channel, v) -> {
                mActive = channel;
                try{
                    // Clicks are dropped while the activity is finishing.
                    if(!UIHelper.isFinishingOrNull(requireActivity())){
                        if(AppData.getInstance().getPasscodeSwitch()){
                            // With the passcode switch on, the channel opens only after a correct
                            // passcode; a wrong passcode and authentication errors both leave the
                            // click unanswered.
                            AuthHelper.launchAuthenticationProcess(BookingsFragment.this, new AuthHelper.AuthenticationCallbacks() {
                                @Override
                                public void onAuthenticationComplete(boolean isPasscodeCorrect) {
                                    if(isPasscodeCorrect){
                                        channel.onClick(v.getViewAnchor(), new BookingConfig(AppData.getInstance()));
                                    }
                                }
                                @Override
                                public void onAuthenticationError(Exception e) {

                                }
                            });
                        }
                        else
                            channel.onClick(v.getViewAnchor(), new BookingConfig(AppData.getInstance()));
                    }
                }
                catch (Exception e){
                    Crashlytics.getInstance().recordException(e);
                    Log.e("BookingChannel", e.toString());
                }
            });

            // This instance belongs to the fragment; the pins results and their listener depend on
            // it and stop working once onDestroy closes it.
            realm = RealmController.getInstance().getDefaultInstance(false);
            mDisposable = new CompositeDisposable();

            if(realm != null){
                pins = realm.where(BookingPin.class).equalTo("isMarkedForDelete", false).findAll();
                // sort returns a new RealmResults, so the listener and the adapter both use the
                // sorted set, not the unsorted query.
                pins = pins.sort("BookingDateTime", Sort.DESCENDING);
                // Fires after any Realm write that changes the set, such as the delete-and-update
                // in fetchQuickBookings, and does nothing while the view is gone.
                pins.addChangeListener((results, changeSet) -> {
                    if(binding != null && binding.pins != null){
                        updateViewPins();
                        updateToolbar();
                    }
                });

                mBookingPinsAdapter = new BookingPinsAdapter(requireActivity(), pins);
                // A non-null argument means the cancel failed. The snackbar is posted with
                // runOnUiThread because the callback thread is not fixed here; a successful cancel
                // refetches pins from the server.
                mBookingPinsAdapter.setOnDelete(e -> {
                        if(e != null){
                            requireActivity().runOnUiThread(() -> {
                                if(binding != null)
                                    SnackbarHelper.showExceptionSnackbar(binding.getRoot(), "Unable to Cancel Pin. Please retry", Snackbar.LENGTH_LONG);
                            });
                        }
                        else {
                            fetchQuickBookings();
                        }
                });
            }
        }
        catch (Exception e){
            Crashlytics.getInstance().recordException(e);
            Log.e(TAG, "Exception: " + e.toString());
        }
    }

    /**
     * Inflated without a parent container. The channel adapter is always attached, and the pin
     * strip is attached only when onCreate managed to build its adapter.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = BookingsBinding.inflate(inflater);
        // Must run before fetchQuickBookings reads BookingManager.getBookingTypes, which first
        // happens from onResume after the view exists.
        BookingManager.init(inflater.getContext());
        binding.channels.setLayoutManager(new LinearLayoutManager(requireActivity()));
        binding.channels.setAdapter(mBookingChannelAdapter);
        if(mBookingPinsAdapter != null){
            LinearLayoutManager manager = new LinearLayoutManager(requireActivity());
            manager.setOrientation(RecyclerView.HORIZONTAL);
            binding.pins.setLayoutManager(manager);
            binding.pins.setAdapter(mBookingPinsAdapter);
            // With the item animator removed, Realm-driven changes redraw the strip without item
            // animations.
            binding.pins.setItemAnimator(null);
        }

        // Initial visibility depends only on the pins; onResume then calls updateToolbar, which
        // also keeps the toolbar visible when a user manual URL exists.
        if(pins != null && pins.size() > 0){
            binding.toolbar.setVisibility(View.VISIBLE);
            binding.pins.setVisibility(View.VISIBLE);
        }
        else {
            binding.toolbar.setVisibility(View.GONE);
            binding.pins.setVisibility(View.GONE);
        }

        // Four spinner colours alternating white and light blue; pull-to-refresh starts the same
        // fetch as onResume.
        binding.refresher.setColorSchemeColors(getResources().getColor(R.color.white), getResources().getColor(R.color.lightblue), getResources().getColor(R.color.white), getResources().getColor(R.color.lightblue));
        binding.refresher.setOnRefreshListener(this::fetchQuickBookings);
        Utils.setBanner(requireActivity(), binding.ivBanner);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (binding != null) {
            // Opens BookingPinsFragment through the activity's fragment manager under TAG; an
            // IllegalStateException, such as when the state has already been saved, is ignored and
            // nothing opens.
            binding.txViewAll.setOnClickListener((clicked) -> {
                try {
                    BookingPinsFragment fragment = new BookingPinsFragment();
                    FragmentManager manager = requireActivity().getSupportFragmentManager();
                    if(manager != null)
                        fragment.show(manager.beginTransaction(), BookingsFragment.TAG);
                }
                catch (IllegalStateException e) {

                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // super runs first; closing realm invalidates pins, and nulling binding makes pending
        // callbacks skip their view work.
        super.onDestroy();
        if(realm != null)
            realm.close();
        binding = null;
        if(mDisposable != null && !mDisposable.isDisposed())
            mDisposable.dispose();
    }

    /**
     * Static, so it holds only the latest download task; each call replaces it.
     */
    static DownloadHelper.PDFDownloadTask downloadTask;

    /**
     * Starts a PDFDownloadTask with the URL and the target file name; used only below Android 11
     * once storage permission is granted.
     */
    static void downloadFileFromURL(Context context, String fileUrl, String fileName) {
        downloadTask = new DownloadHelper.PDFDownloadTask(context);
        downloadTask.execute(fileUrl, fileName);
    }

    public void downloadFileScopedStorageOrSAF(Activity activity, String datePart) {

        // Lets the user choose where to save a PDF named datePart. The request starts on the given
        // activity, so request code 304 reaches that activity's onActivityResult; the 304 branch
        // below writes the user manual into the chosen document when that result is delivered to
        // this fragment.
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/pdf"); // MIME type for PDF files
        intent.putExtra(Intent.EXTRA_TITLE, datePart);
        activity.startActivityForResult(intent, 304);
    }

    private void openPdf(Uri pdfUri){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(pdfUri, "application/pdf");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Grants the viewer app read access to the document URI.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Without an installed PDF viewer, the error is logged and nothing else happens.
        try{
            startActivity(intent);
        }
        catch(ActivityNotFoundException e) {
            Log.e(TAG, "No application available to view PDF", e);
        }
    }

    @Override
    public void onResume() {
        // Views are refreshed and pins refetched on every resume, so returning from another screen
        // shows current data; any exception goes to ExceptionHelper.
        try{
            super.onResume();
            Crashlytics.getInstance().log(Log.INFO, TAG, "Setting screen name: " + TAG);
            Crashlytics.getInstance().setCustomKey("CurrentSelectedTab", TAG);
            updateViewPins();
            updateUserManual();
            updateToolbar();
            fetchQuickBookings();
        }
        catch (Exception e){
            ExceptionHelper.handleException(requireActivity(), e);
        }
    }

    /**
     * ACTION_PICK with the phone content type uses request code 1. If no app takes it, the
     * bundled ContactPickerActivity opens with request code 3. Both results reach the channels
     * through onActivityResult.
     */
    public void showContactPicker(){
        try{
            // This should open the default phone contacts app
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(ContactsContract.Contacts.CONTENT_URI,
                    ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
            // Checked before starting: a failed start would stay queued as request 1 and take the
            // fallback picker's answer.
            if (intent.resolveActivity(requireActivity().getPackageManager()) == null)
                throw new ActivityNotFoundException("No contacts app");
            startActivityForResult(intent, 1);
        }
        catch (Exception e){
            // Catches both the ActivityNotFoundException thrown by the check and any other failure
            // to start the system picker.
            Crashlytics.getInstance().recordException(e);
            // Fallback to opening a contact picker activity.
            startActivityForResult
                (
                    new Intent(requireActivity(), ContactPickerActivity.class)
                        .putExtra("EXTRA_CONTACT_BADGE_TYPE", ContactPictureType.ROUND.name())
                        .putExtra("EXTRA_SHOW_CHECK_ALL", true)
                        .putExtra("EXTRA_CONTACT_DESCRIPTION", ContactDescription.ADDRESS.name())
                        .putExtra("EXTRA_CONTACT_DESCRIPTION_TYPE", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                        .putExtra("EXTRA_CONTACT_SORT_ORDER", ContactSortOrder.AUTOMATIC.name())
                        .putExtra("EXTRA_ONLY_CONTACTS_WITH_PHONE", true),
                    3
                );
        }
    }

    /**
     * Every result is passed to every registered channel regardless of request code, so each
     * channel must filter its own codes. The passcode and document-save codes are then handled
     * here. A null channel adapter or any other throwable ends in ExceptionHelper.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        OpenItemData.getInstance().setIsInBackground(false);
        try {
            super.onActivityResult(requestCode, resultCode, data);
            for (BookingChannel channel: mBookingChannelAdapter.getChannels()) {
                channel.onActivityResult(getContext(), requestCode, resultCode, data);
            }

            // A successful passcode check stores "OK" and replays the last clicked channel, with a
            // null anchor because the original view is not kept.
            if (requestCode == AuthHelper.REQUEST_CODE) {
                if (resultCode == Activity.RESULT_OK) {
                    OpenItemData.getInstance().setMobileAppPasscode("OK");
                    if (mActive != null) {
                        mActive.onClick(null, new BookingConfig(AppData.getInstance()));
                    }
                }
            }

            if (requestCode == 304 && resultCode == Activity.RESULT_OK) {
                if (data != null && data.getData() != null) {
                    Uri downloadURI = data.getData();
                    // Copies the user manual URL into the chosen document on a new thread. Reads
                    // go in 1024-byte chunks until read returns -1; a 2500-byte file takes reads
                    // of 1024, 1024 and 452 bytes. A failure to open either stream, including
                    // getActivity returning null, is only logged.
                    new Thread(() -> {
                        try (InputStream inputStream = FirebasePerfUrlConnection.openStream(new URL(AppData.getInstance().getMobileAppAndroidUserManual()));
                             OutputStream outputStream = getActivity().getContentResolver().openOutputStream(downloadURI)) {

                            byte[] buffer = new byte[1024];
                            int bytesRead;
                            while ((bytesRead = inputStream.read(buffer)) != -1) {
                                outputStream.write(buffer, 0, bytesRead);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "Error saving file: " + e.getMessage(), e);
                        }
                    }).start();
                }
            }

        }
        catch (Throwable e) {
            ExceptionHelper.handleException(requireActivity(), e);
        }
    }

    private static final boolean DBG_ROW = false;

    /**
     * The label shows only when a user manual URL is set. A URL containing ".pdf" opens in a PDF
     * viewer from Android 11 onward, or is downloaded on older versions; any other URL opens with
     * ACTION_VIEW.
     */
    private void updateUserManual() {
        String fileURL = AppData.getInstance().getMobileAppAndroidUserManual();
        if(!StringHelper.isNullOrEmpty(fileURL)){
            binding.tvUserManual.setVisibility(View.VISIBLE);
            binding.tvUserManual.setOnClickListener((View v) -> {
                if(fileURL.contains(".pdf")){
                    String[] splitUrls;
                    // The file name is the last piece after "=" when the URL has one, otherwise
                    // the last path segment. A last segment of User%20Guide.pdf becomes "User
                    // Guide.pdf"; a literal "+" left after decoding also becomes a space.
                    if(fileURL.contains("="))
                        splitUrls = fileURL.split("=");
                    else
                        splitUrls = fileURL.split("/");

                    String fileName = splitUrls[splitUrls.length-1];
                    try {
                        fileName = URLDecoder.decode(fileName, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        Log.e(TAG, "Could not decode file URL.", e);
                    }
                    fileName = fileName.replace("+", " ");

                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        openPdf(Uri.parse(fileURL));
                    }
                    else if(PermissionHelper.isPermissionGrantedAndRequest(requireActivity(), BookingsFragment.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                        downloadFileFromURL(requireActivity(), fileURL, fileName);
                    }
                }
                else {
                    Uri webpage = Uri.parse(fileURL);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(webpage);
                    startActivity(intent);
                }
            });
        }
        else {
            binding.tvUserManual.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the strip and "view all" only when the adapter holds at least one pin; called from
     * onResume and the Realm change listener.
     */
    private void updateViewPins() {
        if(binding != null){
            if(mBookingPinsAdapter != null && mBookingPinsAdapter.getItemCount() > 0) {
                Log.d(TAG, "Pins: " + mBookingPinsAdapter.getItemCount());
                binding.pins.setVisibility(View.VISIBLE);
                binding.txViewAll.setVisibility(View.VISIBLE);
            }
            else {
                binding.pins.setVisibility(View.GONE);
                binding.txViewAll.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The toolbar is hidden only when there is no user manual URL and no pins; either one alone
     * keeps it visible. A null pins adapter throws, and the exception is logged while the toolbar
     * keeps its current visibility.
     */
    public void updateToolbar(){
        try{
            if(binding != null){
                if(!(!StringHelper.isNullOrEmpty(AppData.getInstance().getMobileAppAndroidUserManual()) || mBookingPinsAdapter.getItemCount() > 0))
                    binding.toolbar.setVisibility(View.GONE);
                else
                    binding.toolbar.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e){
            Log.e(TAG, "Could not update user manual.", e);
        }
    }

    /**
     * Without a base URL, the user is signed out instead of fetching. Otherwise the pins are
     * fetched for the member number and booking types, then the stored pins are deleted and
     * replaced. The Realm listener then updates the strip.
     */
    public void fetchQuickBookings(){
        try{
            if(!StringHelper.isNullOrEmpty(AppData.getInstance().getBaseUrl())){
                BookingRepository repository = new BookingRepository(new RequestBooking());
                RealmBookingDataSource datasource = new RealmBookingDataSource();

                try{
                    // Callers include Rx callbacks and the pins adapter's delete callback, so the
                    // spinner is switched on through runOnUiThread.
                    requireActivity().runOnUiThread(() -> {
                        if (binding != null)
                            binding.refresher.setRefreshing(true);
                    });
                }
                catch (Exception e){
                    Log.e(TAG, "Could not set refreshing to true.", e);
                    Crashlytics.getInstance().recordException(e);
                }

                // Keeps a single refresh in flight, for example when pull-to-refresh and onResume
                // overlap; the disposed request's callbacks no longer run.
                if(mRefreshRequest != null && !mRefreshRequest.isDisposed())
                    mRefreshRequest.dispose();

                mRefreshRequest = repository.FetchBookingPins(datasource, OpenItemData.getInstance().getMemberNumber(), BookingManager.getBookingTypes())
                        .flatMapCompletable(fetchedPins -> {
                            // andThen makes UpdatePins start only after DeletePins completes, so
                            // fetched pins are never removed by the delete; if the delete fails,
                            // no update runs.
                            return repository.DeletePins(datasource)
                                        .andThen(repository.UpdatePins(datasource, fetchedPins));
                        })
                        .subscribeWith(new DisposableCompletableObserver() {
                            @Override
                            public void onComplete() {
                                if(binding != null)
                                    binding.refresher.setRefreshing(false);
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.e(TAG, e.toString());
                                try {
                                    {
                                        if(binding != null){
                                            binding.refresher.setRefreshing(false);
                                        }

                                        // Errors are checked in order: BookingException and
                                        // unmatched types show an error alert with the message,
                                        // TimeoutError shows a snackbar, ExpiredUserException
                                        // shows the expired-user dialog, and NetworkException or
                                        // NoConnectionError shows the disconnected dialog.
                                        // Failures while showing these, such as a detached
                                        // fragment, are ignored.
                                        if (e instanceof BookingException) {
                                            DialogHelper.showAlertDialog(requireActivity(), getString(R.string.error), e.getMessage());
                                        }
                                         else if (e instanceof TimeoutError) {
                                            if (binding != null)
                                                SnackbarHelper.showExceptionSnackbar(binding.getRoot(), "Request Timeout. Please Refresh.", Snackbar.LENGTH_LONG);
                                            else
                                                Log.e(TAG, e.toString() + "");
                                        }
                                        else if (e instanceof ExpiredUserException) {
                                            com.galvanix.accesscontrol.utils.DialogHelper.showExpiredUserSupportDialog(requireActivity(), e.getMessage(), getResources().getString(R.string.app_name));
                                        }
                                        else if (e instanceof NetworkException) {
                                            DialogHelper.showInternetDisconnected(requireActivity());
                                        }
                                        else if (e instanceof NoConnectionError) {
                                            DialogHelper.showInternetDisconnected(requireActivity());
                                        }
                                        else {
                                            DialogHelper.showAlertDialog(requireActivity(), getString(R.string.error), e.getMessage());
                                        }
                                    }
                                }
                                catch (Exception ignore){
                                }
                            }
                        });
            }
            else {
                // The application is cast to AccessControlApplication to call signOut.
                Optional.ofNullable(requireActivity())
                        .map(Activity::getApplication)
                        .executeIfPresent((application) -> ((AccessControlApplication) application).signOut());
            }
        }
        catch (Exception e){
            // Covers failures before subscribing, including requireActivity throwing when the
            // fragment is detached.
            ExceptionHelper.handleException(requireActivity(), e);
        }
    }
}
