package com.galvanix.accesscontrol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.function.Supplier;

/**
 * The launcher: one button a module; a module tab shows in the container below the buttons, a
 * module screen opens on its own.
 */
public class LaunchActivity extends AppCompatActivity {
    private static final String TAG = "LaunchActivity";
    private LinearLayout modules;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        modules = findViewById(R.id.launch_modules);
        addTab("Bookings", com.galvanix.accesscontrol.modules.booking.BookingsFragment::new);
        if (com.galvanix.accesscontrol.config.AppData.getInstance().isGuard()) addScreen("Check-in", com.galvanix.openitemsdk.workitemlist.WorkItemListActivity.class);
        addScreen("Settings", com.galvanix.accesscontrol.modules.settings.SettingsActivity.class);
    }

    /**
     * Request 304 (the user manual's save-as picker) is started from this activity by the bookings
     * tab, which handles its result: it is passed on to the tabs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 304) {
            for (Fragment fragment : getSupportFragmentManager().getFragments())
                fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** A module shown as a tab in the container; the first one added is shown at the start. */
    protected void addTab(String title, Supplier<Fragment> fragment) {
        boolean first = getSupportFragmentManager().findFragmentById(R.id.launch_container) == null;
        Button button = addButton(title);
        button.setOnClickListener(v -> showTab(fragment.get(), title));
        if (first) showTab(fragment.get(), title);
    }

    /** A module with a screen of its own. */
    protected void addScreen(String title, Class<? extends Activity> screen) {
        addButton(title).setOnClickListener(v -> startActivity(new Intent(this, screen)));
    }

    private Button addButton(String title) {
        Button button = new Button(this);
        button.setText(title);
        button.setTag(title);
        modules.addView(button);
        return button;
    }

    private void showTab(Fragment fragment, String title) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.launch_container, fragment, title)
                .commitNow();
    }
}
