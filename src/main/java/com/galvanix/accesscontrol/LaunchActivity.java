/*
 * Builds a row of module buttons at run time: a tab swaps a fragment into one container, and a
 * screen starts its own activity. Which buttons appear depends on the stored settings: a base URL
 * adds Bookings and the guard flag adds Check-in. On create it chains the reference loaders one at
 * a time through their success callbacks, passing each this activity as its IAsyncActivity, and
 * the first hideProgress call shows the first tab. When the SDK has no base URL, nothing loads and
 * the first tab is shown at once. On restart, a guard's people, schedules, PINs and tombstones are
 * refreshed without a chain.
 */
package com.galvanix.accesscontrol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.modules.remote.RemotesActivity;
import com.galvanix.accesscontrol.modules.support.SupportActivity;
import com.galvanix.accesscontrol.modules.visitors.VisitorsFragment;
import com.galvanix.accesscontrol.modules.settings.SettingsActivity;
import com.galvanix.accesscontrol.modules.booking.BookingsFragment;
import com.galvanix.openitemsdk.IAsyncActivity;
import com.galvanix.openitemsdk.config.OpenItemData;
import com.galvanix.openitemsdk.workitemlist.WorkItemListActivity;
import com.galvanix.openitemsdk.helpers.communication.realm.RealmController;
import com.galvanix.openitemsdk.helpers.communication.realm.loaders.LoadActivePins;
import com.galvanix.openitemsdk.helpers.communication.realm.loaders.LoadAssetsFromLastEditDate;
import com.galvanix.openitemsdk.helpers.communication.realm.loaders.LoadCheckPointsFromLastEditDate;
import com.galvanix.openitemsdk.helpers.communication.realm.loaders.LoadContactsFromLastEditDate;
import com.galvanix.openitemsdk.helpers.communication.realm.loaders.LoadCustomerContactsFromLastEditDate;
import com.galvanix.openitemsdk.helpers.communication.realm.loaders.LoadCustomersFromLastEditDate;
import com.galvanix.openitemsdk.helpers.communication.realm.loaders.LoadFingerPrintTemplatesFromLastEditDate;
import com.galvanix.openitemsdk.helpers.communication.realm.loaders.LoadFirearmStates;
import com.galvanix.openitemsdk.helpers.communication.realm.loaders.LoadFirearmsFromLastEditDate;
import com.galvanix.openitemsdk.helpers.communication.realm.loaders.LoadLookupItemsFromLastEditDate;
import com.galvanix.openitemsdk.helpers.communication.realm.loaders.LoadPrincipalRegistrar;
import com.galvanix.openitemsdk.helpers.communication.realm.loaders.LoadTombstonesFromLastEditDate;
import com.galvanix.openitemsdk.helpers.communication.realm.loaders.LoadTransportersFromLastEditDate;
import com.galvanix.openitemsdk.helpers.communication.realm.loaders.LoadUsersFromLastEditDate;
import com.galvanix.openitemsdk.helpers.communication.realm.loaders.LoadVehiclesFromLastEditDate;
import com.galvanix.openitemsdk.helpers.communication.realm.loaders.LoadVisitorTypes;
import com.galvanix.openitemsdk.helpers.communication.realm.loaders.LoadVisitorsFromLastEditDate;
import com.galvanix.openitemsdk.helpers.communication.realm.loaders.LoadVisitorsSchedules;
import com.galvanix.openitemsdk.helpers.communication.realm.loaders.Loader;
import com.galvanix.openitemsdk.helpers.communication.realm.loaders.RefreshActivePins;
import com.galvanix.openitemsdk.helpers.communication.realm.loaders.RefreshContactsFromLastEditDate;
import com.galvanix.openitemsdk.helpers.communication.realm.loaders.RefreshTombstonesFromLastEditDate;
import com.galvanix.openitemsdk.helpers.communication.realm.loaders.RefreshUsersFromLastEditDate;
import com.galvanix.openitemsdk.helpers.communication.realm.loaders.RefreshVisitorSchedules;
import com.garbezo.openitemcore.lib.utils.StringHelper;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import io.realm.Realm;

/**
 * The launcher: one button a module; a module tab shows in the container below the buttons, a
 * module screen opens on its own. It syncs the server's reference data into the local database
 * when it is created, and refreshes it in the background when it comes back to the front. The
 * first tab shows once the lookup items (the bookings tab's purposes of visit) have been asked for.
 */
public class LaunchActivity extends AppCompatActivity implements IAsyncActivity {
    private static final String TAG = "LaunchActivity";
    private LinearLayout modules;
    /**
     * Shows the running loader's message; hideProgress hides it again.
     */
    private TextView progress;
    /** The first tab's button, until the first tab is shown. */
    private Button firstTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        modules = findViewById(R.id.launch_modules);
        progress = findViewById(R.id.launch_progress);
        // Returns at once when the SDK has no base URL; otherwise the first loader is handed to
        // RealmController here, before any button exists.
        syncReferenceData();
        // Bookings is added first when AppData has a base URL, which makes it the first tab;
        // otherwise Visitors is the first tab.
        if (!StringHelper.isNullOrEmpty(AppData.getInstance().getBaseUrl())) addTab("Bookings", BookingsFragment::new);
        if (AppData.getInstance().isGuard()) addScreen("Check-in", WorkItemListActivity.class);
        addScreen("Settings", SettingsActivity.class);
        addTab("Visitors", VisitorsFragment::new);
        addScreen("Support", SupportActivity.class);
        addScreen("Remotes", RemotesActivity.class);
        // With no SDK base URL, syncReferenceData started no loader, so no hideProgress call will
        // show the first tab; it is shown here instead.
        if (StringHelper.isNullOrEmpty(OpenItemData.getInstance().getBaseUrl())) showFirstTab();
    }

    /**
     * Request 304 (the user manual's save-as picker) is started from this activity by the bookings
     * tab, which handles its result: it is passed on to the tabs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every fragment present gets the result, not only the bookings tab, so other fragments
        // also receive code 304; any other code is left to super.
        if (requestCode == 304) {
            for (Fragment fragment : getSupportFragmentManager().getFragments())
                fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** A module shown as a tab in the container; the first one added is shown at the start. */
    protected void addTab(String title, Supplier<Fragment> fragment) {
        // The Supplier builds a new fragment on every click, so each tap shows a fresh instance
        // rather than the one shown before.
        Button button = addButton(title);
        button.setOnClickListener(v -> showTab(fragment.get(), title));
        // Only the first tab added is kept; with Bookings present that is Bookings, otherwise
        // Visitors.
        if (firstTab == null) firstTab = button;
    }

    /** Shows the first tab, unless a tab is shown already (kept across re-creation, or picked). */
    private void showFirstTab() {
        // There are three guards: firstTab is null once the tab was shown or tried; the container
        // already holds a fragment after re-creation (the fragment manager restores it) or after
        // the user picked a tab; and once state is saved, the commitNow in showTab would throw
        // IllegalStateException, so no click is made.
        if (firstTab != null && getSupportFragmentManager().findFragmentById(R.id.launch_container) == null
                && !getSupportFragmentManager().isStateSaved()) firstTab.performClick();
        // Cleared on every call, whether or not it clicked, so later calls do nothing; a call
        // skipped because state was saved is not retried.
        firstTab = null;
    }

    /** A module with a screen of its own. */
    protected void addScreen(String title, Class<? extends Activity> screen) {
        // Each click starts a new instance of the screen's activity on top of this one.
        addButton(title).setOnClickListener(v -> startActivity(new Intent(this, screen)));
    }

    private Button addButton(String title) {
        Button button = new Button(this);
        button.setText(title);
        // The title doubles as the button's tag; showTab uses the same text as the fragment tag.
        button.setTag(title);
        modules.addView(button);
        return button;
    }

    private void showTab(Fragment fragment, String title) {
        // replace removes whatever tab fragment is in the container, and nothing goes on the back
        // stack, so Back leaves the launcher instead of returning to an earlier tab; commitNow
        // applies the change before returning, so findFragmentById sees the new tab right away.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.launch_container, fragment, title)
                .commitNow();
    }

    @Override
    protected void onRestart() {
        // onRestart runs only when the activity comes back from being stopped, never on its first
        // start.
        super.onRestart();
        // Members, and guards when the SDK has no base URL, get no refresh.
        if (!AppData.getInstance().isGuard() || StringHelper.isNullOrEmpty(OpenItemData.getInstance().getBaseUrl())) return;
        Realm realm = Realm.getDefaultInstance();
        RealmController controller = RealmController.getInstance();
        // Each refresh is handed to the controller straight after the previous one, with no
        // success callback linking them, unlike the chain in syncReferenceData.
        controller.load(new RefreshContactsFromLastEditDate(""), realm);
        controller.load(new RefreshUsersFromLastEditDate(), realm);
        controller.load(new RefreshVisitorSchedules(), realm);
        controller.load(new RefreshActivePins(), realm);
        controller.load(new RefreshTombstonesFromLastEditDate("", () -> { }), realm);
    }

    /**
     * Loads each reference table in turn, each from its newest stored edit date: a guard's screens
     * check people against all of them, a member's screens need the lookup items, the residences
     * and the gates.
     */
    private void syncReferenceData() {
        // With no SDK base URL nothing is loaded; onCreate then shows the first tab itself.
        if (StringHelper.isNullOrEmpty(OpenItemData.getInstance().getBaseUrl())) return;
        // Each entry builds its loader only when given the callback that starts the next one, so
        // the list fixes the order without creating loaders up front. Members get 3 loaders and
        // guards 18, with the lookup items first in both.
        List<Function<Realm.Transaction.OnSuccess, Loader>> loaders = !AppData.getInstance().isGuard()
                ? List.of(next -> new LoadLookupItemsFromLastEditDate(this, "", next),
                next -> new LoadCustomersFromLastEditDate(this, "", next),
                next -> new LoadCheckPointsFromLastEditDate(this, "", next))
                : Arrays.asList(
                next -> new LoadLookupItemsFromLastEditDate(this, "", next),
                next -> new LoadCustomersFromLastEditDate(this, "", next),
                next -> new LoadCustomerContactsFromLastEditDate(this, "", next),
                next -> new LoadContactsFromLastEditDate(this, "", next),
                next -> new LoadUsersFromLastEditDate(this, next),
                next -> new LoadFingerPrintTemplatesFromLastEditDate(this, "", next),
                next -> new LoadPrincipalRegistrar(this, next),
                next -> new LoadCheckPointsFromLastEditDate(this, "", next),
                next -> new LoadAssetsFromLastEditDate(this, "", next),
                next -> new LoadVehiclesFromLastEditDate(this, "", next),
                next -> new LoadTransportersFromLastEditDate(this, "", next),
                next -> new LoadFirearmsFromLastEditDate(this, "", next),
                next -> new LoadFirearmStates(this, "", next),
                next -> new LoadVisitorsFromLastEditDate(this, "", next),
                next -> new LoadVisitorTypes(this, next),
                next -> new LoadVisitorsSchedules(this, next),
                next -> new LoadActivePins(this, next),
                next -> new LoadTombstonesFromLastEditDate(this, "", next));
        // One Realm instance is shared by the whole chain.
        load(Realm.getDefaultInstance(), loaders.iterator());
    }

    /**
     * The iterator is the chain's only state: each success callback calls load again with the same
     * iterator, which moves one step per loader. For a member, the lookup items finish, then
     * customers are built and loaded, then check points, and then hasNext is false and the chain
     * ends. A loader that never calls its callback ends the chain there, and nothing after it
     * loads.
     */
    private void load(Realm realm, Iterator<Function<Realm.Transaction.OnSuccess, Loader>> loaders) {
        if (loaders.hasNext()) {
            RealmController.getInstance().load(loaders.next().apply(() -> load(realm, loaders)), realm);
        }
    }

    @Override
    public void showProgress(String message) {
        progress.setText(message);
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        // Every call reaches showFirstTab, which does nothing once firstTab is null.
        progress.setVisibility(View.GONE);
        // the lookup items, loaded first, have come (or failed to)
        showFirstTab();
    }
}
