/*
 * Reserves and paints a divider under each row of a RecyclerView except the last. The drawable is
 * the ambient one while setAmbientEnabled(true) is in effect and one was given, otherwise the
 * normal one. getItemOffsets and onDraw both pick it through divider(), so the space reserved
 * under a row is sized from the drawable chosen at that moment, and onDraw paints it into that
 * space.
 */
package com.google.android.wearable.setupwizard.views;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a divider between the rows of a list, with space before and after it; in ambient mode it
 * draws the ambient divider instead.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration
        implements InfoView.AmbientClient {

    private final Drawable mDivider;
    private final Drawable mAmbientDivider;
    private final int mSpacingAfter;
    private final int mSpacingBefore;
    private boolean mAmbient;

    public DividerItemDecoration(Drawable divider, Drawable ambientDivider, int spacingAfter,
            int spacingBefore) {
        mDivider = divider;
        mAmbientDivider = ambientDivider;
        mSpacingAfter = spacingAfter;
        mSpacingBefore = spacingBefore;
    }

    @Override
    public void setAmbientEnabled(boolean ambientModeEnabled) {
        mAmbient = ambientModeEnabled;
    }

    private Drawable divider() {
        // Falls back to mDivider when no ambient drawable was given. If both are null, the result
        // is null, and then no space is reserved and nothing is drawn.
        return mAmbient && mAmbientDivider != null ? mAmbientDivider : mDivider;
    }

    private static boolean isLast(View view, RecyclerView parent) {
        // Compares the row's adapter position with the last index: with 5 items, position 4 is
        // last and gets no divider.
        return parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
            RecyclerView.State state) {
        Drawable divider = divider();
        if (divider != null && !isLast(view, parent)) {
            // Example: spacingBefore 8, an intrinsic height of 2 and spacingAfter 8 give a bottom
            // offset of 18.
            outRect.bottom = mSpacingBefore + divider.getIntrinsicHeight() + mSpacingAfter;
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        Drawable divider = divider();
        if (divider == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent)) {
                continue;
            }
            // Starts mSpacingBefore below the row, inside the offset from getItemOffsets, and
            // spans the row's width.
            int top = child.getBottom() + mSpacingBefore;
            divider.setBounds(child.getLeft(), top, child.getRight(),
                    top + divider.getIntrinsicHeight());
            divider.draw(canvas);
        }
    }
}
