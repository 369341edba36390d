/*
 * Exercises the Visitors tab of the start screen against the TestBackend server. Regulars are
 * listed, refreshed by a pull, emptied and searched, and a failed pull is logged to the server.
 * New regulars are added through the favourite picker or, once a prospective visitor type is set,
 * through a dialog offering that type. setUp empties the Realm regulars and possible regulars
 * before building the one LaunchActivity that every helper uses, so each list starts from what the
 * server returns.
 */
package com.galvanix.accesscontrol.modules.visitors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galvanix.accesscontrol.LaunchActivity;
import com.galvanix.accesscontrol.R;
import com.galvanix.openitemsdk.helpers.communication.PossibleRegularContract;
import com.galvanix.openitemsdk.helpers.communication.RegularContract;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import backend.BackendServer;
import backend.TestBackend;
import backend.Wait;
import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class VisitorsTest {
    private BackendServer server;
    private LaunchActivity launch;

    @Before
    public void setUp() {
        server = TestBackend.start();
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> {
                r.delete(RegularContract.class);
                r.delete(PossibleRegularContract.class);
            });
        }
        launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The visitors tab as the start screen shows it, once its regulars are listed. */
    private View openVisitors(int expectedRows) {
        // Tapping the tile shows the fragment tagged Visitors. Its view is returned only once the
        // list holds the expected number of rows.
        launch.findViewById(R.id.launch_modules).findViewWithTag("Visitors").performClick();
        View root = launch.getSupportFragmentManager().findFragmentByTag("Visitors").getView();
        assertTrue(Wait.until(() -> rows(root) == expectedRows));
        return root;
    }

    private int rows(View root) {
        // The decor is laid out on every count, so the holders that name() reads exist when a wait
        // ends.
        layout();
        return ((RecyclerView) root.findViewById(R.id.rvVisitors)).getAdapter().getItemCount();
    }

    private void layout() {
        View decor = launch.getWindow().getDecorView();
        // A fixed 480 by 1600 pixel window, enough for the rows these tests read.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 1600);
    }

    private static String name(View root, int row) {
        RecyclerView list = root.findViewById(R.id.rvVisitors);
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.tvName)).getText().toString();
    }

    private static void pullToRefresh(View root) throws Exception {
        // Calls SwipeRefreshLayout's private mListener directly, as a finished pull gesture would.
        // It depends on that field name and fails with NoSuchFieldException if the name changes.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(root.findViewById(R.id.srVisitors))).onRefresh();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first; returns the first view of the type, or null when there is none.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void regularsAreListedRefreshedEmptiedAndFailuresLogged() throws Exception {
        View root = openVisitors(2);
        assertEquals("John Gardener", name(root, 0));
        assertEquals("Maria Cleaner", name(root, 1));
        assertEquals(View.GONE, root.findViewById(R.id.lEmptyRegulars).getVisibility());

        JSONArray regulars = server.table("RegularContract");
        // A third regular is added on the server, and after the pull it is listed first.
        regulars.put(new JSONObject().put("VisitorScheduleGuid", "rv-09").put("MemberNumber", "M1001").put("VisitorName", "Anna Driver").put("VisitorNumber", "+27823333333"));
        pullToRefresh(root);
        assertTrue(Wait.until(() -> rows(root) == 3));
        assertEquals("Anna Driver", name(root, 0));

        while (regulars.length() > 0) regulars.remove(0);
        // With the server table emptied, the pull empties the list: the empty layout shows and the
        // swipe container is hidden.
        pullToRefresh(root);
        assertTrue(Wait.until(() -> rows(root) == 0 && root.findViewById(R.id.lEmptyRegulars).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, root.findViewById(R.id.srVisitors).getVisibility());

        // An unknown member number makes the pull fail. The failure is written to ServerLog with
        // category Regular.Pull, code 500 and the member number used.
        TestBackend.settings().edit().putString("MemberNumber", "M9999").commit();
        pullToRefresh(root);
        JSONArray log = server.table("ServerLog");
        assertTrue(Wait.until(() -> log.length() == 1));
        assertEquals("Regular.Pull", log.getJSONObject(0).getString("Category"));
        assertEquals(500, log.getJSONObject(0).getInt("Code"));
        assertEquals("M9999", log.getJSONObject(0).getString("MemberNumber"));
    }

    @Test
    public void searchFiltersTheRegulars() {
        View root = openVisitors(2);
        ((EditText) root.findViewById(R.id.etSearch)).setText("Maria");
        // The filter acts on the text change alone, with no refresh.
        assertTrue(Wait.until(() -> rows(root) == 1));
        assertEquals("Maria Cleaner", name(root, 0));
    }

    @Test
    public void addOpensTheChosenScreenAndTheAddedRegularIsListed() throws Exception {
        // Without a prospective visitor type: a favourite, here picked from the possible regulars.
        View root = openVisitors(2);
        assertTrue(((FloatingActionButton) root.findViewById(R.id.fab)).getDrawable() != null);
        root.findViewById(R.id.fab).performClick();
        // Without a prospective visitor type, the add button goes straight to the favourite
        // picker.
        assertTrue(Wait.until(() -> launch.getSupportFragmentManager().findFragmentByTag(AddPossibleRegularFragment.TAG) != null));
        View favourite = launch.getSupportFragmentManager().findFragmentByTag(AddPossibleRegularFragment.TAG).getView();
        layout();
        ((RecyclerView) favourite.findViewById(R.id.rvPossibleRegulars)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // Saving the first possible regular stores it as a Favourite regular and closes the
        // picker.
        favourite.findViewById(R.id.btnSave).performClick();
        assertTrue(Wait.until(() -> launch.getSupportFragmentManager().findFragmentByTag(AddPossibleRegularFragment.TAG) == null));
        View listed = launch.getSupportFragmentManager().findFragmentByTag("Visitors").getView();
        assertTrue(Wait.until(() -> rows(listed) == 3));
        // The favourite is listed third, and one possible regular is left on the server.
        assertEquals("Sam Plumber", name(listed, 2));
        JSONArray regulars = server.table("RegularContract");
        assertEquals("Favourite", regulars.getJSONObject(regulars.length() - 1).getString("RegularType"));
        assertEquals(1, server.table("PossibleRegulars").length());

        // With a prospective visitor name set, the add button opens a choice dialog listing that
        // name first and Favourite second.
        TestBackend.settings().edit().putString("MobileAppProspectiveVisitorName", "Domestic Worker").commit();
        View visitors = openVisitors(3);
        visitors.findViewById(R.id.fab).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView choices = find(dialog.getWindow().getDecorView(), ListView.class);
        assertEquals("Domestic Worker", choices.getAdapter().getItem(0));
        assertEquals("Favourite", choices.getAdapter().getItem(1));
        // Picking the prospective type opens the add screen, titled with that type.
        choices.performItemClick(null, 0, 0);
        assertTrue(Wait.until(() -> launch.getSupportFragmentManager().findFragmentByTag(AddVisitorFragment.TAG) != null));

        View add = launch.getSupportFragmentManager().findFragmentByTag(AddVisitorFragment.TAG).getView();
        assertEquals("Domestic Worker", ((TextView) add.findViewById(R.id.tvTitle)).getText().toString());
        ((EditText) add.findViewById(R.id.etName)).setText("Anna Driver");
        ((EditText) add.findViewById(R.id.etNumber)).setText("+27823333333");
        add.findViewById(R.id.btnSave).performClick();
        assertTrue(Wait.until(() -> launch.getSupportFragmentManager().findFragmentByTag(AddVisitorFragment.TAG) == null));
        View back = launch.getSupportFragmentManager().findFragmentByTag("Visitors").getView();
        assertNotNull(back);
        // The new visitor is listed first and is stored with the prospective name as its
        // RegularType.
        assertTrue(Wait.until(() -> rows(back) == 4));
        assertEquals("Anna Driver", name(back, 0));
        assertEquals("Domestic Worker", regulars.getJSONObject(regulars.length() - 1).getString("RegularType"));

        ((EditText) back.findViewById(R.id.etSearch)).setText("Nobody");
        // A refresh keeps the search text applied, so a search with no match leaves no rows and
        // shows the empty layout.
        pullToRefresh(back);
        assertTrue(Wait.until(() -> rows(back) == 0 && back.findViewById(R.id.lEmptyRegulars).getVisibility() == View.VISIBLE));
    }
}
