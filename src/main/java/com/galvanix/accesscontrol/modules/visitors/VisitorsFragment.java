/*
 * Shows the regular visitors stored in the local Realm database, filters them by search text, and
 * starts the screens for adding a regular. onCreate opens Realm, builds the adapter over an
 * initial query and subscribes to the view model's search results. Text typed in the search box
 * goes through onSearch to the view model, and each result it emits replaces the adapter's data on
 * the UI thread. The server fetch from regularsAPI runs on every resume and on pull-to-refresh,
 * and when it ends refresh() chooses between the list and the empty placeholder. onDestroy
 * disposes pending fetches and then closes Realm.
 */
package com.galvanix.accesscontrol.modules.visitors;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.controls.access.VerticalSpacingDecorator;
import com.galvanix.accesscontrol.lib.ui.SearchBoxWidget;
import com.galvanix.accesscontrol.lib.ui.dialog.ActionDialog;
import com.galvanix.accesscontrol.lib.ui.dialog.ProgressDialog;
import com.galvanix.accesscontrol.modules.ModuleFragment;
import com.galvanix.accesscontrol.modules.regulars.adapters.RegularVisitorsAdapter;
import com.galvanix.accesscontrol.modules.visitors.model.VisitorsRepository;
import com.galvanix.accesscontrol.modules.visitors.model.VisitorsViewModel;
import com.galvanix.accesscontrol.modules.visitors.repository.RegularVisitorRepository;
import com.galvanix.openitemsdk.helpers.LogHelper;
import com.garbezo.openitemcore.lib.utils.StringHelper;
import com.galvanix.openitemsdk.utils.Crashlytics;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.realm.Realm;
import io.realm.RealmResults;

import java.util.concurrent.TimeUnit;

public class VisitorsFragment extends ModuleFragment {

    private static final String TAG = "VisitorsFragment";

    /**
     * Holds the Realm results queried in onCreate; the size of its getData() decides whether the
     * list or the empty placeholder is shown.
     */
    public RegularVisitorsAdapter mVisitorAdapter;

    /**
     * Rows for the regular-type chooser: index 0 is the prospective visitor name and index 1 the
     * favourite label, matching the switch in addRegularVisitor.
     */
    private ArrayAdapter<String> mRegularsTypes;
    private ProgressDialog mScheduleProgressDialog;
    private ProgressDialog mScheduleDeleteRegularDialog;
    private ProgressDialog mScheduleDeleteDialog;
    private VisitorsViewModel mViewModel;
    /**
     * Default Realm instance opened in onCreate and closed in onDestroy; the adapter's initial
     * results are queried from it.
     */
    private Realm mRealm;

    /**
     * Collects the fetch subscriptions from onResume and pull-to-refresh; created in onCreate,
     * then disposed and set to null in onDestroy.
     */
    private CompositeDisposable mDisposable;

    RecyclerView rvVisitors;
    FloatingActionButton mFab;
    View vLoading;
    SearchBoxWidget searchBoxWidget;

    private RegularVisitorRepository regularsAPI = new RegularVisitorRepository();
    LinearLayout lEmptyRegulars;
    SwipeRefreshLayout srVisitors;
    MaterialButton btnAddRegular;

    private View mView;

    /**
     * Shared click handler for both the floating button and the add button.
     */
    public void onAddRegular(View view){
        addRegularVisitor();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts a new fetch. The spinner is shown on subscribe, and doFinally hides
        // it and runs refresh() on completion, error or disposal. Because timeout sits below
        // doFinally, a 40-second timeout disposes the upstream, which still reaches doFinally.
        // Errors go to an empty consumer, so nothing is logged on this path.
        mDisposable.add(regularsAPI.fetchRegulars()
                .doOnSubscribe((Disposable s) ->
                {
                    if(srVisitors != null) srVisitors.setRefreshing(true);
                })
                .doFinally(() ->
                {
                    if(srVisitors != null) srVisitors.setRefreshing(false);
                    refresh();
                })
                .timeout(40, TimeUnit.SECONDS)
                .subscribe(
                        () -> {},
                        e ->  {}));

        // Runs straight away on the adapter's current data, before the fetch above ends, and
        // refresh() checks again afterwards. Null data falls to the else branch and shows the
        // list.
        if(mVisitorAdapter.getData() != null && mVisitorAdapter.getData().size() == 0) {
            Log.d(TAG, "RecyclerView: Gone");
            srVisitors.setVisibility(View.GONE);
            lEmptyRegulars.setVisibility(View.VISIBLE);

        }
        else{
            srVisitors.setVisibility(View.VISIBLE);
            lEmptyRegulars.setVisibility(View.GONE);
        }
    }

    private void refresh(){
        // show either the list or the empty placeholder depending on the data

        try {

            // The views are null until onCreateView has run, so a fetch that finishes before then
            // only hides the loading view.
            if(srVisitors != null  && lEmptyRegulars != null && rvVisitors != null) {

                // Only present but empty data shows the placeholder; null data keeps the list
                // visible.
                if (mVisitorAdapter.getData() != null && mVisitorAdapter.getData().size() == 0) {
                    srVisitors.setVisibility(View.GONE);
                    lEmptyRegulars.setVisibility(View.VISIBLE);

                } else {
                    srVisitors.setVisibility(View.VISIBLE);
                    lEmptyRegulars.setVisibility(View.GONE);
                }

                // Stops the swipe spinner as well, since the pull-to-refresh path's doFinally only
                // calls this method.
                srVisitors.setRefreshing(false);

                rvVisitors.post(() -> {
                });
            }

            if(vLoading != null) vLoading.setVisibility(View.GONE);

        }
        catch(Exception ignored){}
    }

    /**
     * Called on every text change from the search box; results come back through the LiveData
     * observed in onCreate.
     */
    public void onSearch(CharSequence value) {

        if(mViewModel != null) mViewModel.onSearch(value.toString());
    }

    private void addRegularVisitor() {


        // Without a prospective visitor type only a possible regular can be added
        if(StringHelper.isNullOrEmpty(AppData.getInstance().getMobileAppProspectiveVisitorName())) {
            addPossibleRegular();
        }
        else {
            new ActionDialog.Builder(getActivity())
                    .setTitle(getResources().getString(R.string.RegularType))
                    .setAdapter(mRegularsTypes, (parent, view, which, id) -> {

                        // which is the row index in mRegularsTypes: 0 opens the prospective
                        // regular screen and 1 the possible regular screen.
                        switch (which) {

                            case 0: {
                                addProspectiveRegular();
                                break;
                            }
                            case 1: {
                                addPossibleRegular();
                                break;
                            }
                            default:
                                break;
                        }
                    })
                    .setAllowDimissOnOutsideClick(true)
                    .create()
                    .show();
        }
    }

    private void addPossibleRegular(){
        // Passes a new screen together with its TAG to the inherited navigate method.
        navigate(AddPossibleRegularFragment.TAG, new AddPossibleRegularFragment());
    }

    private void addProspectiveRegular(){
        navigate(AddVisitorFragment.TAG, new AddVisitorFragment());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRealm = Realm.getDefaultInstance();

        mViewModel = new ViewModelProvider(this).get(VisitorsViewModel.class);

        // Starts with the query for an empty search string; later search events replace this data.
        mVisitorAdapter = new RegularVisitorsAdapter(VisitorsRepository.QueryVisitors(mRealm, ""));

        mDisposable = new CompositeDisposable();

        // Row order must stay in step with the cases in addRegularVisitor.
        mRegularsTypes = new ArrayAdapter<>(getContext(), android.R.layout.select_dialog_item);
        mRegularsTypes.add(AppData.getInstance().getMobileAppProspectiveVisitorName());
        mRegularsTypes.add(getResources().getString(R.string.RegularTypeFavourite));

        // Each progress dialog is built once here with fixed title and message text.
        mScheduleProgressDialog = new ProgressDialog(getActivity());
        mScheduleProgressDialog.setTitle("Active Regular");
        mScheduleProgressDialog.setMessage("Attempting to Active Regular. Please wait.");

        mScheduleDeleteRegularDialog = new ProgressDialog(getActivity());
        mScheduleDeleteRegularDialog.setTitle("Remove Regular");
        mScheduleDeleteRegularDialog.setMessage("Attempting to Remove Regular. \n Please wait.");

        mScheduleDeleteDialog = new ProgressDialog(getActivity());
        mScheduleDeleteDialog.setTitle("Remove Schedule");
        mScheduleDeleteDialog.setMessage("Attempting to Remove Schedule. Please wait.");

        // Bound to the fragment's lifecycle. Only events whose isHandled() is false and whose data
        // is non-null are applied, and the adapter is swapped on the UI thread before the list is
        // told to redraw.
        mViewModel.onSearch().observe(this, event ->
        {
            if(event != null && !event.isHandled()) {
                RealmResults data = event.getEvent();

                if (data != null) {

                    Log.d(TAG, "Update Data");

                    getActivity().runOnUiThread(() -> {
                        mVisitorAdapter.updateData(data);
                        mVisitorAdapter.notifyDataSetChanged();
                    });
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without attaching to the container; the fragment framework attaches the
        // returned view.
        mView = inflater.inflate(R.layout.fragment_visitors, container, false);

        if(mView != null) {
            this.rvVisitors = mView.findViewById(R.id.rvVisitors);
            this.vLoading = mView.findViewById(R.id.loading);
            if(vLoading != null) vLoading.setVisibility(View.GONE);
            this.mFab = mView.findViewById(R.id.fab);
            this.lEmptyRegulars = mView.findViewById(R.id.lEmptyRegulars);
            this.srVisitors = mView.findViewById(R.id.srVisitors);
            this.btnAddRegular = mView.findViewById(R.id.btnAddRegular);
            btnAddRegular.setOnClickListener(view -> onAddRegular(view));

            searchBoxWidget = mView.findViewById(R.id.etSearch);
            // Only onTextChanged acts, passing the full current text to onSearch on each
            // keystroke.
            searchBoxWidget.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    onSearch(charSequence);
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        }

        // Both objects come from onCreate, so the list is wired with a linear layout and 8 units
        // of spacing between items.
        if(mViewModel != null && mVisitorAdapter != null) {
            rvVisitors.setHasFixedSize(true);
            rvVisitors.setLayoutManager(new LinearLayoutManager(getActivity()));
            rvVisitors.setAdapter(mVisitorAdapter);
            rvVisitors.addItemDecoration(new VerticalSpacingDecorator(8));
        }

        srVisitors.setColorSchemeColors(getResources().getColor(R.color.white), getResources().getColor(R.color.lightblue),
                getResources().getColor(R.color.white), getResources().getColor(R.color.lightblue));
        // Manual refresh: the timeout sits above doFinally here, so refresh() runs after
        // completion, error or timeout. Errors are written to the log and sent to LogHelper with
        // code 500 and the member number; if that logging throws, the exception is recorded in
        // Crashlytics.
        srVisitors.setOnRefreshListener(() ->
        {
            mDisposable.add(regularsAPI.fetchRegulars()
                    .timeout(40, java.util.concurrent.TimeUnit.SECONDS)
                    .doFinally(this::refresh)
                    .subscribe(
                            () ->  {},
                            e ->  {

                                try {
                                    Log.d(TAG, "Regular.Pull: Exception Pulling Regulars List - " + e.toString());
                                    LogHelper.log(AppData.getInstance().getMemberNumber(), 500, "Regular.Pull", "Exception Pulling Regulars List: " + e.toString());
                                } catch (Exception regularEx) {
                                    Crashlytics.getInstance().recordException(regularEx);
                                }
                            }));
        });

        // Tints the floating button with the primary colour; a click opens the same add flow as
        // the add button.
        mFab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
        mFab.setOnClickListener(view -> onAddRegular(view));

        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Disposing cancels pending fetches, and their doFinally then calls refresh() during
        // teardown, so the database is closed only after that.
        if(mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
            mDisposable = null;
        }

        // The isClosed check keeps a second close from being attempted on an instance that is
        // already shut.
        if(mRealm != null && !mRealm.isClosed()) {
            mRealm.close();
        }
    }
}
