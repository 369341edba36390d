/*
 * Adds a top offset to every list row except the first, converting a gap given in dp to pixels
 * with the screen density.
 */
package com.galvanix.accesscontrol.controls.access;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A vertical gap (in dp) between the rows of a list.
 */
public class VerticalSpacingDecorator extends RecyclerView.ItemDecoration {
    /**
     * In dp; converted to pixels on each getItemOffsets call.
     */
    private final int spacing;

    public VerticalSpacingDecorator(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // Position 0 gets no offset, and neither does a view being removed, whose position reads
        // as NO_POSITION (-1); for example, 8 dp at density 2.75 gives round(22.0) = 22 px above
        // each later row.
        if (parent.getChildAdapterPosition(view) > 0)
            outRect.top = Math.round(spacing * view.getResources().getDisplayMetrics().density);
    }
}
