/*
 * Records a person's identity credential in one of three ways and lists the documents already
 * stored. The three ways are scanning a document barcode, uploading a photo for server-side ID
 * extraction, or typing an ID number. Each way turns its input into a CredentialBase with
 * StringHelper.GetCredential and saves the person identifier in AppData. It then stores the
 * credential through CredentialDocumentStore and asks the view model to reload, and the documents
 * observer set up in onCreate redraws either the list or the empty-state layout. The scan and
 * photo buttons share one camera permission request, and photoPermissionRequested tells its
 * callback which action to resume. All store subscriptions go into one CompositeDisposable,
 * created in onCreate and disposed in onDestroy.
 */
package com.galvanix.accesscontrol.modules.settings.options.identitydocuments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.volley.ClientError;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.databinding.SettingIdentityDocumentBinding;
import com.galvanix.accesscontrol.utils.ImageHelper;
import com.galvanix.openitemsdk.OpenItemSDK;
import com.galvanix.openitemsdk.helpers.APIHelper;
import com.galvanix.openitemsdk.helpers.CredentialBase;
import com.galvanix.openitemsdk.helpers.PhotoHelper;
import com.garbezo.openitemcore.lib.utils.StringHelper;
import com.galvanix.openitemsdk.helpers.communication.DateDeserializer;
import com.galvanix.openitemsdk.helpers.contentproviders.PhotoProvider;
import com.galvanix.openitemsdk.helpers.http.HttpClientHelper;
import com.galvanix.openitemsdk.helpers.http.HttpResponseResult;
import com.galvanix.openitemsdk.utils.Crashlytics;
import com.garbezo.openitemcore.lib.coms.barcode.contracts.ScanBarcode;
import com.garbezo.openitemcore.lib.coms.barcode.dto.Barcode;
import com.garbezo.openitemcore.lib.utils.Base64Helper;
import com.garbezo.openitemcore.lib.utils.SnackbarHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Shown as a full-screen dialog through the style set in onCreate; the back button only dismisses
 * it.
 */
public class IdentityDocumentsFragment extends DialogFragment {

    private final static String TAG = "DocumentsFragment";
    private DocumentsViewModel viewModel;
    private DocumentsAdapter adapter;
    private CompositeDisposable disposables;
    private PhotoHelper photoHelper;
    /**
     * Holds the base64 of the most recent photo being uploaded; it is written and read only inside
     * uploadImage.
     */
    private String finalImageBase64;
    /**
     * Set to true by the photo button and to false by scan() just before asking for camera
     * permission, so the permission callback can tell which of the two to resume.
     */
    private boolean photoPermissionRequested;

    /**
     * Set in onCreateView, while the store, HTTP and LiveData callbacks can arrive at other times,
     * which is why most of them check it for null first.
     */
    private SettingIdentityDocumentBinding binding;

    /**
     * Registered as a field initializer because AndroidX requires launchers to be registered
     * before the fragment is created. The ScanBarcode contract takes this fragment as input and
     * returns a Barcode, or null when nothing was scanned.
     */
    ActivityResultLauncher<Fragment> scanBarcodeLauncher = registerForActivityResult(new ScanBarcode(),
            new ActivityResultCallback<Barcode>() {
                @Override
                public void onActivityResult(Barcode result) {
                    // A null result leaves the screen as it is, with no message.
                    if (result != null) {
                        // Parses the raw barcode text into a credential; a null credential takes
                        // the "Invalid Document" branch below.
                        CredentialBase credential = StringHelper.GetCredential(result.getData());
                        // The image captured with the barcode is encoded so it can be stored
                        // alongside the barcode text.
                        String documentPhotoBase64 = ImageHelper.convertToBase64(result.getBarcodeImagePath(), 480f);

                        // Swaps the scan button for the progress indicator while the store runs;
                        // doAfterTerminate swaps them back once it completes or fails.
                        binding.btnScan.setVisibility(View.GONE);
                        binding.processing.setVisibility(View.VISIBLE);
                        if (credential != null) {
                            // The identifier is saved before the store runs, so it stays set even
                            // if storing fails.
                            AppData.getInstance().setPersonIdentifier(credential.PersonIdentificationNumber);
                            // The 500 ms delay holds back the completion, and observeOn moves the
                            // callbacks to the main thread because they touch views. Adding the
                            // subscription to disposables lets onDestroy cancel it.
                            disposables.add(CredentialDocumentStore.store(credential,
                                            result.getData(),
                                            documentPhotoBase64).delay(500, TimeUnit.MILLISECONDS)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .doAfterTerminate(() -> {
                                        binding.btnScan.setVisibility(View.VISIBLE);
                                        binding.processing.setVisibility(View.GONE);
                                    })
                                    .doOnSubscribe((disposable) -> {
                                    })
                                    .subscribe(() -> {
                                        if (binding != null) {
                                            SnackbarHelper.showSuccessSnackbar(binding.getRoot(),
                                                    "Document Saved Successfully", Snackbar.LENGTH_LONG);
                                        }
                                        // Reloading makes the documents observer in onCreate run
                                        // again, so the new document appears in the list.
                                        if (viewModel != null) {
                                            viewModel.getDocuments();
                                        }
                                    }, throwable -> {
                                        // For a Volley ClientError the HTTP response is logged;
                                        // for any other error, the exception text, message and
                                        // cause are logged.
                                        if (throwable instanceof ClientError) {
                                            Log.d(TAG, "Exception: " + ((ClientError) throwable).networkResponse);
                                        } else {
                                            Log.d(TAG, "Exception: " + throwable.toString() + " " + throwable.getMessage() + " " + throwable.getCause());
                                        }
                                        Crashlytics.getInstance().recordException(throwable);
                                        if (binding != null) {
                                            SnackbarHelper.showExceptionSnackbar(binding.getRoot(),
                                                    "Failed to Save Document. Please try again.", Snackbar.LENGTH_LONG);
                                        }
                                    }));

                        } else {
                            if (binding != null) {
                                SnackbarHelper.showExceptionSnackbar(binding.getRoot(),
                                        "Invalid Document. Please try again.", Snackbar.LENGTH_LONG);
                            }
                        }

                    }
                }
            });

    /**
     * Registered at construction for the same reason as the scan launcher. When permission is
     * granted, this goes on with the button that asked: the photo options or scan().
     */
    private final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (isGranted) {
                    if (photoPermissionRequested) {
                        // Clicking the button again runs its listener, which now passes the
                        // permission check and shows the photo options.
                        binding.btnTakePhoto.performClick();
                    } else
                        scan();
                } else {
                    // On denial only a snackbar is shown, and neither the scan nor the photo
                    // action is started.
                    SnackbarHelper.showExceptionSnackbar(binding.getRoot(),
                            "Camera Permission Required to Scan Documents");

                }
            });

    /**
     * Photo results arrive here because PhotoHelper is constructed with this fragment and starts
     * its activities with the two request codes below.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 6443: picked from gallery, 6442: taken with the camera
        if (requestCode == 6443 && resultCode == Activity.RESULT_OK && data != null) {
            Log.d(TAG, "Photo Picked: " + Objects.requireNonNull(data).getData());
            Uri imageUri = data.getData();
            // Turns the gallery content URI into a file path so that PhotoProvider can build its
            // own URI for the same file.
            String imagePath = PhotoHelper.getImagePath(requireContext(), imageUri);
            Log.d(TAG, "Image Path: " + imagePath);
            try {
                // If getImagePath returned null, new File(null) throws NullPointerException. The
                // outer catch then logs the original URI and tells the user; nothing is uploaded.
                Uri photoURI = PhotoProvider.getPhotoUri(new File(imagePath));

                // A failed change notification is only logged, and the upload still goes ahead.
                try {
                    requireActivity().getContentResolver().notifyChange(photoURI, null);
                } catch (Exception exc) {
                    Crashlytics.getInstance().log(Log.DEBUG, TAG, "Got photo: " + photoURI.getPath());
                }

                uploadImage(photoURI);

            } catch (Exception exc) {
                // Exceptions thrown from uploadImage also end up here, so the user sees "Error
                // reading image" for those as well.
                Crashlytics.getInstance().log(Log.DEBUG, TAG, "Got photo: " + imageUri.getPath());
                Toast.makeText(requireContext(), "Error reading image", Toast.LENGTH_LONG).show();
            }

        } else if (requestCode == 6442 && resultCode == Activity.RESULT_OK) {

            // The target URI is read back from the PhotoHelper that started the capture; the
            // intent data is not checked on this path.
            Uri imageUri = photoHelper.getImageUri();

            try {
                requireActivity().getContentResolver().notifyChange(imageUri, null);
            } catch (Exception exc) {
                Crashlytics.getInstance().log(Log.DEBUG, TAG, "Got photo: " + imageUri.getPath());
            }

            uploadImage(imageUri);

            Crashlytics.getInstance().log(Log.DEBUG, TAG, "Got photo: " + imageUri.getPath());

        }

    }

    /**
     * Encodes the image file, clears the photos folder, and posts the base64 to the OCR endpoint.
     * It then reads an OperationResult from the response and stores the extracted ID as a
     * credential with no document text or photo. A null URI, empty path, empty encoding or invalid
     * base64 ends it early; only the empty encoding case shows a message.
     */
    private void uploadImage(Uri imageUri) {

        if (imageUri == null) return;

        // The URI's path is used directly as a file path, which suits the PhotoProvider and camera
        // URIs built above.
        if (StringHelper.isNullOrEmpty(imageUri.getPath())) return;

        // Encoding happens before the delete task below is started, so the image is already in
        // memory whatever that task removes.
        finalImageBase64 = ImageHelper.convertToBase64(imageUri.getPath());
        if (StringHelper.isNullOrEmpty(finalImageBase64)) {
            Toast.makeText(requireContext(), "Error Encoding image", Toast.LENGTH_LONG).show();
            return;
        }

        // The task is started with execute and is not waited on, so the deletion runs alongside
        // the upload.
        OpenItemSDK.DeleteFilesTask deleteFileTask = new OpenItemSDK.DeleteFilesTask();

        deleteFileTask.execute("photos");
        // Just above, an empty encoding has already returned, so only Base64Helper.isValid can
        // stop the upload here, and it does so without a message.
        if (!StringHelper.isNullOrEmpty(finalImageBase64) && Base64Helper.isValid(finalImageBase64)) {


            String endpoint = APIHelper.getBaseUrlWithPathString("Photos/OCRExtractIdentity");
            // The SDK's default form parameters are sent with the photo added as one more field.
            Map fields = APIHelper.getDefaultParameters();
            fields.put("documentPhotoBase64", finalImageBase64);

            // When the fragment has no activity, nothing is posted, even though the deletion has
            // already been started.
            if (getActivity()  != null) {

                ProgressDialog progressDialog = new ProgressDialog(getActivity());
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage("Uploading Identity Document...");
                progressDialog.setOnDismissListener(dialog -> {
                });
                progressDialog.show();
                // The progress dialog is dismissed first thing in the callback, so it closes on
                // success, on error and on a parse failure.
                HttpClientHelper.volleyPOSTFormData(endpoint, fields, (HttpResponseResult httpResult) -> {
                    progressDialog.dismiss();
                    try {

                        APIHelper.OperationResult operationResult = null;

                        // On an HTTP error operationResult stays null, so operationIdentity
                        // becomes null and is passed to GetCredential; the "Invalid ID Number"
                        // branch runs if that returns null.
                        if (httpResult.Error == null) {
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            // Registers the SDK's date deserializer so that date fields in the
                            // JSON parse into the result object.
                            DateDeserializer.Register(gsonBuilder);
                            Gson gson = gsonBuilder.create();
                            operationResult = gson.fromJson(
                                    httpResult.StringResult,
                                    APIHelper.OperationResult.class);
                        }

                        // The extracted ID is used only when the server reports success; otherwise
                        // it is treated as missing.
                        String operationIdentity = operationResult != null && operationResult.isSuccess() ? operationResult.OperationIdentity : null;
                        CredentialBase credentialBase = StringHelper.GetCredential(operationIdentity);
                        if(credentialBase != null) {
                            AppData.getInstance().setPersonIdentifier(credentialBase.PersonIdentificationNumber);
                            // Both nulls mean only the credential is stored, with no raw barcode
                            // text and no document photo.
                            disposables.add(CredentialDocumentStore.store(credentialBase,
                                            null,
                                            null).delay(500, TimeUnit.MILLISECONDS)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .doAfterTerminate(() -> {
                                    })
                                    .doOnSubscribe((disposable) -> {
                                    })
                                    .subscribe(() -> {
                                        if (binding != null) {
                                            SnackbarHelper.showSuccessSnackbar(binding.getRoot(),
                                                    "ID Number Saved Successfully", Snackbar.LENGTH_LONG);
                                        }
                                        if (viewModel != null) {
                                            viewModel.getDocuments();
                                        }
                                    }, throwable -> {
                                        if (throwable instanceof ClientError) {
                                            Log.d(TAG, "Exception: " + ((ClientError) throwable).networkResponse);
                                        } else {
                                            Log.d(TAG, "Exception: " + throwable.toString() + " " + throwable.getMessage() + " " + throwable.getCause());
                                        }
                                        Crashlytics.getInstance().recordException(throwable);
                                        if (binding != null) {
                                            SnackbarHelper.showExceptionSnackbar(binding.getRoot(),
                                                    "Failed to save ID Number. Please try again.", Snackbar.LENGTH_LONG);
                                        }


                                    }));
                        } else {
                            if(binding != null) {
                                SnackbarHelper.showExceptionSnackbar(binding.getRoot(),
                                        "Invalid ID Number. Please try again.", Snackbar.LENGTH_LONG);
                            }
                        }


                    }catch (Exception exc){
                        // Also catches Gson parse errors from a malformed response body, reporting
                        // them as a generic error.
                        progressDialog.dismiss();
                        exc.printStackTrace();
                        if(binding != null) {
                            SnackbarHelper.showExceptionSnackbar(binding.getRoot(),
                                    "Error occurred, please try again later.", Snackbar.LENGTH_LONG);
                        }
                    }

                });
            }

        }
    }

    /**
     * Sets the dialog style and creates the disposables, the view model and the documents
     * observer. The observer is bound to the fragment rather than its view, so it can run without
     * a view, which the binding check inside handles.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);

        disposables = new CompositeDisposable();

        viewModel = new ViewModelProvider(this).get(DocumentsViewModel.class);

        viewModel.documents.observe(this, result -> {
            if (binding != null) {
                // The loading indicator is hidden on every emission, whether documents loaded or
                // an error came back.
                binding.loading.setVisibility(View.GONE);
                if (result.getException() != null) {
                    try {
                        SnackbarHelper.showExceptionSnackbar(binding.getRoot(),
                                "Failed to load documents. Please try again.", Snackbar.LENGTH_LONG);
                    } catch (Exception exc) {
                        Crashlytics.getInstance().recordException(exc);
                    }
                } else {
                    // With documents, a fresh adapter is built from each result list and replaces
                    // the previous one.
                    if (result.getDocuments().size() > 0) {
                        binding.noDocumentsLayout.setVisibility(View.GONE);
                        binding.additionalDocumentsLayout.setVisibility(View.VISIBLE);
                        binding.addDocument.setVisibility(View.VISIBLE);

                        adapter = new DocumentsAdapter(result.getDocuments());
                        binding.rvDocuments.setAdapter(adapter);
                    } else {
                        // With no documents, the manual entry and photo upload sections are shown
                        // or hidden according to the two AppData settings.
                        binding.noDocumentsLayout.setVisibility(View.VISIBLE);
                        binding.additionalDocumentsLayout.setVisibility(View.GONE);
                        binding.addDocument.setVisibility(View.GONE);

                        if (AppData.getInstance().getMobileAppEnterPersonIdentifier()) {
                            binding.manualEnter.setVisibility(View.VISIBLE);
                        } else
                            binding.manualEnter.setVisibility(View.GONE);

                        if (AppData.getInstance().getMobileAppPhotoPersonIdentifier()) {
                            binding.photoUpload.setVisibility(View.VISIBLE);
                        } else
                            binding.photoUpload.setVisibility(View.GONE);

                        // These listeners are set each time the empty state is shown;
                        // setOnClickListener replaces the previous listener, so the buttons keep
                        // one handler each.
                        binding.btnTakePhoto.setOnClickListener(v -> {

                            if (ContextCompat.checkSelfPermission(requireContext(),
                                    Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {

                                // A new PhotoHelper is made on each click, and the field keeps the
                                // latest one, which onActivityResult reads for the camera result.
                                photoHelper = new PhotoHelper(requireActivity(), this);

                                // Builds a file name from the current time to the second; the same
                                // name is passed to whichever option is chosen.
                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HH_mm_ss", Locale.getDefault());
                                Date date = new Date();
                                String imageOrdinal = dateFormat.format(date);
                                String filename = imageOrdinal + ".jpg";

                                final CharSequence[] options = {"Take Photo", "Choose from Gallery", "Cancel"};

                                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                                builder.setTitle("Photo");
                                builder.setItems(options, (dialog, item) -> {
                                    if (options[item].equals("Take Photo")) {


                                        // No further check is made here, since camera permission
                                        // was confirmed before the dialog opened.
                                        photoHelper.takePhoto(filename, 6442);

                                    } else if (options[item].equals("Choose from Gallery")) {
                                        // When storage read permission is missing, the request is
                                        // sent and the pick is skipped on this tap.
                                        if (requestImagePermissions(requireActivity())) {
                                            photoHelper.getFromGallery(filename, 6443);
                                            Log.d("Photo", "Gallery");
                                        }

                                    } else if (options[item].equals("Cancel")) {
                                        dialog.dismiss();
                                    }
                                });

                                builder.show();

                            } else {
                                photoPermissionRequested = true;
                                requestPermissionLauncher.launch(Manifest.permission.CAMERA);
                            }
                        });
                        // Submit requires the typed text to be non-empty and to pass isValidSAID
                        // before it is parsed and stored through the same path as the other two
                        // inputs.
                        binding.btnSubmit.setOnClickListener(v -> {
                            if (binding != null) {

                                if (!StringHelper.isNullOrEmpty(binding.etIDNumber.getText().toString()) && StringHelper.isValidSAID(binding.etIDNumber.getText().toString())) {

                                    CredentialBase credentialBase = StringHelper.GetCredential(binding.etIDNumber.getText().toString());
                                    if (credentialBase != null) {
                                        AppData.getInstance().setPersonIdentifier(credentialBase.PersonIdentificationNumber);
                                        disposables.add(CredentialDocumentStore.store(credentialBase,
                                                        null,
                                                        null).delay(500, TimeUnit.MILLISECONDS)
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .doAfterTerminate(() -> {
                                                    binding.btnScan.setVisibility(View.VISIBLE);
                                                    binding.processing.setVisibility(View.GONE);
                                                })
                                                .doOnSubscribe((disposable) -> {
                                                })
                                                .subscribe(() -> {
                                                    if (binding != null) {
                                                        SnackbarHelper.showSuccessSnackbar(binding.getRoot(),
                                                                "ID Number Saved Successfully", Snackbar.LENGTH_LONG);
                                                    }
                                                    if (viewModel != null) {
                                                        viewModel.getDocuments();
                                                    }
                                                }, throwable -> {
                                                    if (throwable instanceof ClientError) {
                                                        Log.d(TAG, "Exception: " + ((ClientError) throwable).networkResponse);
                                                    } else {
                                                        Log.d(TAG, "Exception: " + throwable.toString() + " " + throwable.getMessage() + " " + throwable.getCause());
                                                    }
                                                    Crashlytics.getInstance().recordException(throwable);
                                                    if (binding != null) {
                                                        SnackbarHelper.showExceptionSnackbar(binding.getRoot(),
                                                                "Failed to save ID Number. Please try again.", Snackbar.LENGTH_LONG);
                                                    }


                                                }));
                                    } else {
                                        if (binding != null) {
                                            SnackbarHelper.showExceptionSnackbar(binding.getRoot(),
                                                    "Invalid ID Number. Please try again.", Snackbar.LENGTH_LONG);
                                        }
                                    }
                                } else {
                                    // Empty or badly formed text gets a short "Invalid ID Number"
                                    // message without any parsing.
                                    SnackbarHelper.showExceptionSnackbar(binding.getRoot(), "Invalid ID Number", Snackbar.LENGTH_LONG);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Returns true when read permission is already granted, or when no check could be made because
     * the activity is null or finishing. Returns false after sending a request, and the answer to
     * that request is not handled in this method.
     */
    private boolean requestImagePermissions(Activity mActivity) {
        boolean hasPermissions = true;
        if (mActivity != null && !mActivity.isFinishing()) {
            if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
                hasPermissions = false;
            }
        }

        return hasPermissions;
    }

    /**
     * Inflates the layout without attaching it to the container, which the fragment does itself.
     * bind() then wires the buttons that do not depend on the document list.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = SettingIdentityDocumentBinding.inflate(inflater, container, false);
        this.bind();
        return binding.getRoot();
    }

    private void bind() {

        if (binding == null) return;

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // The RecyclerView needs a layout manager before it can show the adapter that the
        // documents observer sets later.
        binding.rvDocuments.setLayoutManager(layoutManager);

        binding.btnScan.setOnClickListener(v -> {
            scan();
        });


        binding.btnBack.setOnClickListener(v -> {
            dismiss();
        });

        // The add-document button, shown only when documents exist, starts the same scan as the
        // main scan button.
        binding.addDocument.setOnClickListener(v -> {
            scan();
        });

    }

    /**
     * Starts the barcode scanner when camera permission is granted. Otherwise it clears
     * photoPermissionRequested so that the permission callback resumes scanning rather than the
     * photo options.
     */
    private void scan() {
        if (ContextCompat.checkSelfPermission(requireContext(),
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            scanBarcodeLauncher.launch(this);
        } else {
            photoPermissionRequested = false;
            requestPermissionLauncher.launch(Manifest.permission.CAMERA);
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // Disposing cancels pending stores and their 500 ms delays, so no completion callback
        // reaches the views after the fragment is destroyed.
        if (disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
            disposables = null;
        }
    }
}
