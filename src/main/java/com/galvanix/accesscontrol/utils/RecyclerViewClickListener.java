/*
 * Callback through which list rows report a tap together with their adapter position.
 */
package com.galvanix.accesscontrol.utils;

import android.view.View;

/**
 * A tap on a list row.
 */
public interface RecyclerViewClickListener {
    /**
     * The position is the one the row reads when tapped; it is not checked against the list.
     */
    void onClick(View view, int position);
}
