package com.minevan.bubbles.slime.cool.wallpapers;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts a gap of the given size in dp between the cells of the grid: half of it on each side of
 * every cell.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int halfSpacing;

    public GridSpacingDecoration(Context aContext, float aSpacingDp) {
        halfSpacing = Math.round(aSpacingDp * aContext.getResources().getDisplayMetrics().density / 2);
    }

    @Override
    public void getItemOffsets(Rect aOutRect, View aView, RecyclerView aParent, RecyclerView.State aState) {
        aOutRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
    }
}
