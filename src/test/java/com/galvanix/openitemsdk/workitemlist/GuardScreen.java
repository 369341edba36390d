package com.galvanix.openitemsdk.workitemlist;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galvanix.accesscontrol.LaunchActivity;
import com.galvanix.openitemsdk.GenericSelectionActivity;
import com.galvanix.openitemsdk.config.OpenItemData;
import com.galvanix.openitemsdk.helpers.communication.AccessEventContract;
import com.galvanix.openitemsdk.helpers.communication.CustomerContract;
import com.galvanix.openitemsdk.helpers.communication.FingerPrintTemplateContract;
import com.galvanix.openitemsdk.helpers.communication.UserContract;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import backend.TestBackend;
import backend.Wait;
import devices.fingerprint.FingerprintReader;
import devices.scanner.HardwareReader;
import io.realm.Realm;
import io.realm.RealmModel;

/** The check-in screen as a guard reaches it, a hardware reader to scan with, local rows. */
class GuardScreen {
    static BackendServer server;
    static final HardwareReader reader = new HardwareReader();

    static void start() {
        server = TestBackend.start();
        TestBackend.settings().edit().putBoolean("Guard", true).commit();
        HardwareReader.install(reader);
        FingerprintReader.attach(null);
        OpenItemData.getInstance().previousCustomerID = null;
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> {
                for (Class<? extends RealmModel> c : java.util.List.of(AccessEventContract.class, UserContract.class,
                        CustomerContract.class, FingerPrintTemplateContract.class)) r.delete(c);
            });
        }
    }

    static void stop() {
        server.stop();
        HardwareReader.install(null);
        FingerprintReader.attach(null);
    }

    /** Opens the screen through LaunchActivity with a server list item row of these "Key", value pairs. */
    static AccessEventActivity open(Object... settings) throws Exception {
        JSONObject row = new JSONObject().put("WorkItemListItemID", 99).put("Name", "Under test");
        for (int i = 0; i < settings.length; i += 2) row.put((String) settings[i], settings[i + 1]);
        server.table("WorkItemListItems").put(row);
        LaunchActivity launch = Robolectric.setupActivity(LaunchActivity.class);
        launch.getWindow().getDecorView().findViewWithTag("Check-in").performClick();
        WorkItemListActivity list = Robolectric.buildActivity(WorkItemListActivity.class,
                shadowOf(launch).getNextStartedActivity()).setup().get();
        ListView view = listOf(list);
        int rows = server.table("WorkItemListItems").length();
        assertTrue(Wait.until(() -> view.getCount() == rows));
        view.performItemClick(null, rows - 1, 0);
        return Robolectric.buildActivity(AccessEventActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    /** Picks the row showing text in the list the screen opened. */
    static void pick(Activity screen, String text) {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        GenericSelectionActivity picker = Robolectric.buildActivity(GenericSelectionActivity.class, intent).setup().get();
        ListView view = listOf(picker);
        assertTrue(Wait.until(() -> view.getCount() > 0));
        for (int p = 0; p < view.getCount(); p++)
            if (view.getItemAtPosition(p).toString().contains(text)) view.performItemClick(null, p, 0);
        shadowOf(screen).receiveResult(intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView listOf(Activity a) {
        return (ListView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    static void local(Class<? extends RealmModel> type, String... rows) throws Exception {
        JSONArray array = new JSONArray();
        for (String row : rows) array.put(new JSONObject(row));
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> r.createOrUpdateAllFromJson(type, array));
        }
    }

    /** An event "Dinner" of the user, open from fromMin to toMin minutes from now, plus more fields. */
    static String event(String guid, String user, int fromMin, int toMin, String more) {
        long now = System.currentTimeMillis(), start = now + fromMin * 60000L, end = now + toMin * 60000L;
        return "{AccessEventGuid:'" + guid + "',UserName:'" + user + "',EventName:'Dinner',NumberOfGuests:3,IsLocalDate:true,"
                + "PrincipalStartTime:" + start + ",PrincipalEndTime:" + end + ",CustomerStartTime:" + start
                + ",CustomerEndTime:" + end + more + "}";
    }

    static void scan(String barcode) {
        reader.barcode(barcode);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the screen's searches finish when nothing visible is expected. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static String message(AccessEventActivity a) {
        return a.tv_event_message.getText().toString();
    }

    static boolean colour(AccessEventActivity a, int colour) {
        return ((ColorDrawable) a.tv_event_message.getBackground()).getColor() == a.getResources().getColor(colour);
    }

    static JSONObject committed(int count) throws Exception {
        assertTrue(Wait.until(() -> server.table("WorkItems").length() >= count));
        return server.table("WorkItems").getJSONObject(count - 1);
    }

    static String dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView text = d == null ? null : d.findViewById(android.R.id.message);
        return text == null ? "" : text.getText().toString();
    }
}
