package com.google.android.wearable.setupwizard.views;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Provides a border before the top item in a RecyclerList and after the bottom item in a RecyclerList.
 * Assigns the border a height based on the {@code topPercentOffset} and {@code bottomPercentOffset}.
 */
public class BorderItemDecoration extends RecyclerView.ItemDecoration {
    private final float mTopPercentOffset;
    private final float mBottomPercentOffset;

    public BorderItemDecoration(final float topPercentOffset, final float bottomPercentOffset) {
        mTopPercentOffset = topPercentOffset;
        mBottomPercentOffset = bottomPercentOffset;
    }

    @Override
    public void getItemOffsets(
            final Rect outRect, final View view, final RecyclerView parent,
            final RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) == 0) {
            final int offset = Math.round(mTopPercentOffset * parent.getMeasuredHeight());
            outRect.top = offset;
        }

        if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
            final int offset = Math.round(mBottomPercentOffset * parent.getMeasuredHeight());
            outRect.bottom = offset;
        }
    }
}
