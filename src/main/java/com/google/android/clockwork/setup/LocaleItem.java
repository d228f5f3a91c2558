/*
 * A list row that shows a name beside a circle and reacts to WearableListView center callbacks.
 * The centered row gets the chosen color and full text alpha; other rows get the faded gray and
 * the faded alpha. The target values are stored first and then applied by one shared method, which
 * skips drawing while in ambient.
 */
package com.google.android.clockwork.setup;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.wearable.view.WearableListView;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Custom view that shows a name next to a circle, whose color and text alpha change depending
 * on whether the item is in the center of the list.
 */
public class LocaleItem extends LinearLayout implements WearableListView.OnCenterProximityListener {

    private ImageView mCircle;
    private TextView mName;

    private final float mFadedTextAlpha;
    private final int mFadedCircleColor;
    private final int mChosenCircleColor;
    private int mCorrectCircleColor;
    private boolean mInAmbient;
    private float mCorrectTextAlpha;

    public LocaleItem(Context context) {
        this(context, null);
    }

    public LocaleItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LocaleItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The resource is a percentage; for example, 40 gives an alpha of 0.4f.
        mFadedTextAlpha = getResources().getInteger(R.integer.action_text_faded_alpha) / 100f;

        mFadedCircleColor = getResources().getColor(R.color.cw_wof_gray);
        mChosenCircleColor = getResources().getColor(R.color.cw_blue);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The centering callbacks use these views, so they must come after inflation finishes.
        mCircle = (ImageView) findViewById(R.id.circle);
        mName = (TextView) findViewById(R.id.name);
    }

    @Override
    public void onCenterPosition(boolean animate) {

        // Targets are stored in fields before drawing, so they are kept even while updates are
        // skipped.
        mCorrectCircleColor = mChosenCircleColor;

        //We just want to brighten the center text
        mCorrectTextAlpha = 1.0f;

        updateItemColors();
    }

    @Override
    public void onNonCenterPosition(boolean animate) {

        //We just want to fade the circle and text of non-center items
        mCorrectCircleColor = mFadedCircleColor;
        mCorrectTextAlpha = mFadedTextAlpha;

        updateItemColors();
    }

    private void updateItemColors() {

        // In ambient, nothing is drawn, but the stored targets stay up to date.
        if (!mInAmbient) {

            mName.setAlpha(mCorrectTextAlpha);

            //The circle's fill color is changed to show the item state.
            GradientDrawable circleShape = (GradientDrawable) mCircle.getDrawable();
            circleShape.setColor(mCorrectCircleColor);
        }
    }
}
