/*
 * Hosts RemotesFragment in R.id.remotes_host under its TAG and titles the screen.
 */
package com.galvanix.accesscontrol.modules.remote;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.galvanix.accesscontrol.R;

/**
 * The remotes screen: holds RemotesFragment, whose remote fragments share this activity's
 * RemotesViewModel.
 */
public class RemotesActivity extends AppCompatActivity {
    private static final String TAG = "RemotesActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remotes);
        setTitle("Remotes");
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy. commitNow adds it before onCreate returns.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.remotes_host, new RemotesFragment(), RemotesFragment.TAG)
                    .commitNow();
        }
    }
}
