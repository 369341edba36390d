/*
 * Lets the user approve a passwordless sign-in by scanning a code: a debounced button tap
 * optionally shows a disclaimer, then launches the barcode scanner, and the scan's contents and a
 * Base64 copy of the captured image are handed to a local AuthRemoteViewModel. The sign-in itself
 * runs in doPasswordlessAuthentication, driven by events the fragment observes from that view
 * model, and ends either in a success snackbar on the parent fragment's root view or in an
 * exception forwarded to the activity-wide RemotesViewModel. Two disposable containers split the
 * work: click streams live until onDestroy, while sign-in requests are cancelled on every pause.
 */
package com.galvanix.accesscontrol.modules.remote.remotes.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.snackbar.Snackbar;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.jakewharton.rxbinding4.view.RxView;
import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.databinding.FragmentRemoteAuthBinding;
import com.galvanix.accesscontrol.lib.ui.dialog.ActionDialog;
import com.galvanix.accesscontrol.lib.ui.dialog.ActionDialogButton;
import com.galvanix.accesscontrol.modules.remote.lib.Remote;
import com.galvanix.accesscontrol.modules.remote.lib.RemoteTriggerResult;
import com.galvanix.accesscontrol.modules.remote.lib.barcode.BarcodeScanner;
import com.galvanix.accesscontrol.modules.remote.model.RemotesViewModel;
import com.galvanix.accesscontrol.modules.remote.remotes.auth.model.AuthRemoteViewModel;
import com.galvanix.accesscontrol.utils.Event;
import com.galvanix.accesscontrol.utils.ImageHelper;
import com.garbezo.openitemcore.lib.utils.StringHelper;
import com.garbezo.openitemcore.lib.utils.SnackbarHelper;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;

import java.util.concurrent.TimeUnit;

public class AuthRemoteFragment extends Fragment {
    private static final String TAG = AuthRemoteFragment.class.getSimpleName();
    private FragmentRemoteAuthBinding binding;
    private AuthRemoteViewModel mViewModel;
    private RemotesViewModel mParentViewModel;
    // RxBinding emits RxJava 3 streams, so UI subscriptions use the RxJava 3 container
    private io.reactivex.rxjava3.disposables.CompositeDisposable mUIDisposables;

    /**
     * Holds in-flight sign-in requests; onPause disposes it and onResume or the next sign-in
     * recreates it, since a disposed CompositeDisposable immediately disposes anything added
     * later.
     */
    private CompositeDisposable mDisposable = new CompositeDisposable();

    public AuthRemoteFragment() {
    }
    private void doPasswordlessAuthentication(Event<Remote> event){
        // Only events not yet marked handled start a request; a null or already handled event does
        // nothing.
        if(event != null && !event.isHandled()){
            Remote remote = event.getEvent();
            Log.d(TAG,"Preforming 2 Factor Authentication");
            // A disposed container would cancel the new request at once, so it is replaced first,
            // for example when an event arrives after onPause.
            if(mDisposable == null || mDisposable.isDisposed()) {
                mDisposable = new CompositeDisposable();
            }
            mDisposable.add(mViewModel.doPasswordlessSignIn(remote).subscribeWith(new DisposableSingleObserver<RemoteTriggerResult>() {
                @Override
                public void onSuccess(RemoteTriggerResult result) {
                    if (result.getResult() == RemoteTriggerResult.Result.RESULT_OK) {
                        // Any exception here, such as a null parent fragment or view, is
                        // swallowed, so a missing host only skips the snackbar.
                        try{
                            View rootView = getParentFragment().getView().findViewById(R.id.root);
                            if(rootView != null){
                                SnackbarHelper.showSuccessSnackbar(rootView,result.getMessage(),Snackbar.LENGTH_SHORT);
                            }
                        }catch (Exception e){}
                    }else{
                        // Results other than RESULT_OK and stream errors both end up in the parent
                        // view model's onException.
                        mParentViewModel.onException(result.getException());
                    }
                }
                @Override
                public void onError(Throwable e) {
                    mParentViewModel.onException(e);
                }
            }));
        }
    }
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here on every onCreate rather than obtained from a ViewModelProvider, so it
        // belongs to this fragment instance alone.
        mViewModel = new AuthRemoteViewModel();
        // Must exist before onCreateView calls bind(), which clears and fills it.
        mUIDisposables = new io.reactivex.rxjava3.disposables.CompositeDisposable();
        // Scoped to the activity, so this fragment shares one RemotesViewModel with anything else
        // using that activity's scope and reports failures there.
        mParentViewModel = ViewModelProviders.of(getActivity()).get(RemotesViewModel.class);
        // Observed with the fragment as lifecycle owner, so events are delivered only while it is
        // at least started.
        mViewModel.onPasswordlessSignIn().observe(this,this::doPasswordlessAuthentication);
        mViewModel.onException().observe(this, event -> {
            if(event != null && !event.isHandled() && mParentViewModel != null){
                mParentViewModel.onException(event.getEvent());
            }
        });
    }
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.binding = FragmentRemoteAuthBinding.inflate(inflater,container,false);
        bind();

        return binding.getRoot();
    }
    private void bind(){
        if(binding != null){
            final String mAuthDisclaimer = AppData.getInstance().getMobileAppRemoteAuthDisclaimer();
            // Rapid taps collapse into one scan, emitted 500 ms after the last tap, on the main
            // thread. The empty error handler keeps an error from going unhandled. A rebuilt view
            // drops the previous view's subscription.
            mUIDisposables.clear();
            mUIDisposables.add(RxView.clicks(this.binding.btnScanPasswordlessAuth).debounce(500, TimeUnit.MILLISECONDS).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).subscribe(o -> {
                if(!StringHelper.isNullOrEmpty(mAuthDisclaimer)){
                    ActionDialog.Builder dialogBuilder = new ActionDialog.Builder(getActivity());
                    dialogBuilder.setTitle("Disclaimer");
                    dialogBuilder.setMessage(mAuthDisclaimer);
                    dialogBuilder.setPrimaryAction(new ActionDialogButton("Continue", (dialog, v) -> {
                        BarcodeScanner.Scan(this);
                        dialog.dismiss();
                    }));
                    dialogBuilder.setSecondaryAction(new ActionDialogButton("Cancel", (dialog, v) -> dialog.dismiss()));
                    dialogBuilder.create().show();
                }else{
                    BarcodeScanner.Scan(this);
                }
            }, throwable -> { }));
        }
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == Activity.RESULT_OK){
            // parseActivityResult returns null when the request code is not the scanner's, so
            // unrelated activity results are ignored; a cancelled scan is already filtered out by
            // the RESULT_OK check.
            IntentResult result = IntentIntegrator.parseActivityResult( requestCode, resultCode, data);

            if(result != null){
                String sessionID = result.getContents();

                // The image at the scanner's saved barcode path is converted to Base64 and sent
                // alongside the session ID.
                String photoData = ImageHelper.convertToBase64(result.getBarcodeImagePath(),480);
                mViewModel.onPasswordlessSignIn(sessionID,photoData);
            }

        }
    }
    /**
     * Cancels every pending sign-in request, so a result arriving after pause is dropped.
     */
    private void dispose(){
        if(this.mDisposable != null && !this.mDisposable.isDisposed()){
            this.mDisposable.dispose();
        }
    }
    @Override public void onPause() {
        super.onPause();
        dispose();
    }
    @Override public void onResume() {
        super.onResume();
        if(this.mDisposable == null || this.mDisposable.isDisposed()) {
            mDisposable = new CompositeDisposable();
        }
    }

    @Override public void onDestroy() {
        super.onDestroy();
        if(this.binding != null){
            this.binding = null;
        }
        // The click container is disposed and nulled here, so bind() must not run after onDestroy.
        if(this.mUIDisposables != null && !this.mUIDisposables.isDisposed()){
            this.mUIDisposables.dispose();
            this.mUIDisposables = null;
        }
    }
}
