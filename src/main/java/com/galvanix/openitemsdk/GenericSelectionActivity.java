/*
 * Shows a list picker for any server list. It fetches a JSON array from the URL given in the
 * extras, with the optional filter appended, and shows each row as the chosen fields joined by " -
 * ". Tapping a row returns the whole row object as JSON text with RESULT_OK and closes the screen.
 * The items list and the adapter's strings are kept in the same order, because a tapped position
 * indexes both.
 */
package com.galvanix.openitemsdk;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.galvanix.openitemsdk.helpers.DialogHelper;
import com.galvanix.openitemsdk.utils.Crashlytics;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A list picker over a server list (a JSON array of rows). Extras: PROPERTY_KEY_URL, the list
 * URL; PROPERTY_KEY_FILTER, a URL fragment such as "&CustomerID=abc" appended to it;
 * PROPERTY_KEY_DISPLAY, the row fields shown, comma separated. The picked row comes back as
 * JSON text in PROPERTY_KEY_RESULT.
 */
public class GenericSelectionActivity extends AppCompatActivity {
    public static final String PROPERTY_KEY_URL = "PROPERTY_KEY_URL";
    public static final String PROPERTY_KEY_FILTER = "PROPERTY_KEY_FILTER";
    public static final String PROPERTY_KEY_DISPLAY = "PROPERTY_KEY_DISPLAY";
    public static final String PROPERTY_KEY_RESULT = "PROPERTY_KEY_RESULT";
    /**
     * Not final, so subclasses can set their own log tag.
     */
    protected String TAG = "GenericSelection";
    /**
     * Kept parallel to the adapter's strings, so index i in one is row i in the other.
     */
    protected final List<JSONObject> items = new ArrayList<>();
    protected ArrayAdapter<String> adapter;
    protected ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = new ListView(this);
        setContentView(listView);
        // The adapter gets its own empty list, which showItems fills.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        // Works only while items and the adapter stay in step, which showItems ensures.
        listView.setOnItemClickListener((parent, view, position, id) -> onItemPicked(items.get(position)));
        String filter = getIntent().getStringExtra(PROPERTY_KEY_FILTER);
        // The filter is appended as raw text: "&CustomerID=abc" after a URL that already has a
        // query adds one more parameter.
        load(getIntent().getStringExtra(PROPERTY_KEY_URL) + (filter == null ? "" : filter));
    }

    protected void load(String url) {
        // Volley delivers both callbacks on the main thread, so showItems can update the adapter
        // directly.
        Volley.newRequestQueue(this).add(new JsonArrayRequest(url, this::showItems, error -> {
            Crashlytics.getInstance().log(Log.ERROR, TAG, "load " + url + ": " + error);
            // The list stays empty after the dialog; nothing here retries the load.
            DialogHelper.showAlertDialog(this, "Error", "The list could not be loaded.");
        }));
    }

    protected void showItems(JSONArray rows) {
        // Both are cleared together so that a second load replaces the rows instead of adding to
        // them.
        items.clear();
        adapter.clear();
        String[] fields = String.valueOf(getIntent().getStringExtra(PROPERTY_KEY_DISPLAY)).split(",");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            StringBuilder text = new StringBuilder();
            for (String field : fields) {
                // Field names are trimmed, so "Name, Code" works the same as "Name,Code".
                String value = row.optString(field.trim());
                // Empty values are skipped: fields "Name,Code" give "Ann - 7" for
                // {Name:"Ann",Code:"7"}, and just "7" when Name is empty.
                if (!value.isEmpty()) text.append(text.length() > 0 ? " - " : "").append(value);
            }
            items.add(row);
            adapter.add(text.toString());
        }
    }

    protected void onItemPicked(JSONObject item) {
        // The whole row goes back, including the fields that were not shown.
        setResult(RESULT_OK, new Intent().putExtra(PROPERTY_KEY_RESULT, item.toString()));
        finish();
    }
}
