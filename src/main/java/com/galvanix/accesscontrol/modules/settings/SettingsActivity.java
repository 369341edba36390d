/*
 * Hosts the settings list in R.id.settings_list. The list is added only on a fresh start, because
 * after recreation the fragment manager restores it and adding it again would stack a second copy.
 * commitNow makes the list present before onCreate returns.
 */
package com.galvanix.accesscontrol.modules.settings;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.galvanix.accesscontrol.R;

/**
 * The settings screen: the settings list, and below it the printer test page when one is open.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.settings_list, new SettingsFragment(), "SettingsFragment")
                    .commitNow();
        }
    }
}
