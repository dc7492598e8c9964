/*
 * Pads every RecyclerView item by one density-scaled pixel on each side.
 */
package com.sytetro;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int gap;

    public GridSpacingDecoration(Context context) {
        // Rounds the density to whole pixels, so a density of 1.5 gives 2 and 3.0 gives 3.
        gap = Math.round(context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(gap, gap, gap, gap);
    }
}
