/*
 * Base fragment whose navigate() swaps in another fragment through the parent fragment manager.
 */
package com.galvanix.accesscontrol.modules;

import androidx.fragment.app.Fragment;

/**
 * The base of a module's main screen (a tab of the start screen). A module moves on to another
 * screen of its own in the same place, and back returns to it.
 */
public class ModuleFragment extends Fragment {

    /** Shows the fragment in this module's place; back returns here. */
    protected void navigate(String tag, Fragment fragment) {
        // Replaces whatever sits in this fragment's container id, so this fragment must have been
        // added to a container; the tag names both the fragment and the back-stack entry.
        getParentFragmentManager().beginTransaction()
                .replace(getId(), fragment, tag)
                .addToBackStack(tag)
                .commit();
    }
}
