/*
 * Shows a snapping, curved wheel of countries on a watch and passes the user's choice to a
 * CountryController. The activity builds the controller with a locale source, itself as the
 * client, and an inner Ui implementation. It also forwards taps, ambient-mode changes and the
 * confirmation activity's result to that controller. The controller then calls back into the Ui to
 * recolor the wheel or launch confirmation. OffsettingHelper shrinks each row as it moves away
 * from the vertical center, and PaddingDecoration adds side insets scaled to the wheel's width.
 */
package com.google.android.wearable.setupwizard.steps.country;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.wearable.view.DefaultOffsettingHelper;
import android.support.wearable.view.WearableRecyclerView;
import android.util.Log;
import android.view.View;

import com.google.android.wearable.setupwizard.R;
import com.google.android.wearable.setupwizard.core.ActivityController;
import com.google.android.wearable.setupwizard.core.AdapterManager;
import com.google.android.wearable.setupwizard.core.BaseActivity;
import com.google.android.wearable.setupwizard.locale.DefaultLocaleProvider;

public class CountryActivity extends BaseActivity<CountryController> implements
        ActivityController.Client, CountryViewAdapter.Listener {

    private static final String TAG = "CountryActivity";

    /**
     * Tags the confirmation launch so onActivityResult can tell its reply apart. Any other request
     * code falls through the switch and is ignored.
     */
    private static final int CONFIRM_COUNTRY_REQUEST_CODE = 1;

    private CountryViewAdapter mAdapter;
    private WearableRecyclerView mWheel;

    @Override
    protected void doCreate(Bundle savedInstanceState) {
        setContentView(R.layout.locale_activity);

        mAdapter = new CountryViewAdapter(this);
        // The first locale of the current configuration does two jobs: its country is pinned to
        // the top of the list, and it is the language in which country names are shown.
        mAdapter.setLocales(getController().getLocales(),
                getResources().getConfiguration().getLocales().get(0));

        mWheel = (WearableRecyclerView) findViewById(R.id.wheel);
        // The helper must be installed before items are laid out so that every child is scaled on
        // each layout pass.
        mWheel.setOffsettingHelper(new OffsettingHelper(this, mWheel));

        mWheel.setAdapter(mAdapter);
        mWheel.addItemDecoration(new PaddingDecoration(this));
        // Centering edge items lets the first and last countries scroll to the middle of the
        // screen, where they are shown at full size.
        mWheel.setCenterEdgeItems(true);

        // Snapping makes a fling settle with one row exactly centered rather than between rows.
        new LinearSnapHelper().attachToRecyclerView(mWheel);
    }

    @Override
    protected void doDestroy() {
        // Do nothing
    }

    @Override
    protected CountryController generateController() {
        // The activity itself is the client, so the controller's nextAction calls reach the setup
        // flow through it.
        return new CountryController(
                new DefaultLocaleProvider(getApplicationContext(),
                        AdapterManager.get(getApplicationContext())),
                this,
                new CountrySelectionUi(),
                (PowerManager) getSystemService(Context.POWER_SERVICE));
    }

    @Override
    public void onCountryChosen(String countryCode) {
        getController().onCountryChosen(countryCode);
    }

    @Override
    public void onEnterAmbient(Bundle ambientDetails) {
        super.onEnterAmbient(ambientDetails);
        // The base class is called first so its own ambient handling runs before the wheel is
        // recolored.
        getController().enterAmbientMode();
    }

    @Override
    public void onExitAmbient() {
        super.onExitAmbient();
        getController().exitAmbientMode();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CONFIRM_COUNTRY_REQUEST_CODE:
                // Confirming makes the controller reboot the device. Any other result is only
                // logged, which leaves the user on the country list to choose again.
                if (resultCode == Activity.RESULT_OK) {
                    getController().onCountryConfirmed();
                } else {
                    Log.e(TAG, "Unexpected activity result: requestCode=" + requestCode
                            + ", resultCode=" + resultCode + ", data=" + data);
                }
                break;
        }
    }

    /**
     * Implements the controller's display callbacks by acting on the activity's views, so it may
     * be used only after doCreate has set mWheel.
     */
    private class CountrySelectionUi implements CountryController.Ui {

        @Override
        public void setRegularDisplayMode() {
            // A transparent background restores the normal look after ambient mode.
            findViewById(R.id.wheel).setBackgroundColor(Color.TRANSPARENT);
            setAllCountryIconVisibility(View.VISIBLE);
        }

        @Override
        public void setAmbientDisplayMode() {
            findViewById(R.id.wheel).setBackgroundColor(Color.BLACK);
            // Ambient mode uses a black background and hides the icons, keeping only the text
            // visible.
            setAllCountryIconVisibility(View.INVISIBLE);
        }

        @Override
        public void confirmCountry() {
            Intent confirmIntent = new Intent(
                    "com.google.android.clockwork.leswitch.CONFIRM_SWITCH");
            // Resolving first avoids the exception that startActivityForResult throws when no
            // activity handles the action. If nothing resolves, the error is logged and the user
            // stays on this screen.
            if (getPackageManager().resolveActivity(confirmIntent,
                    PackageManager.MATCH_DEFAULT_ONLY) != null) {
                startActivityForResult(confirmIntent, CONFIRM_COUNTRY_REQUEST_CODE);
            } else {
                Log.e(TAG, "Failed to resolve intent: " + confirmIntent);
            }
        }

        /**
         * Only rows currently attached to the layout manager are changed. A row bound later keeps
         * whatever visibility its recycled view already had.
         */
        private void setAllCountryIconVisibility(int visibility) {
            RecyclerView.LayoutManager layoutManager = mWheel.getLayoutManager();
            for (int i = 0; i < layoutManager.getChildCount(); ++i) {
                View icon = layoutManager.getChildAt(i).findViewById(R.id.icon);
                if (icon != null) {
                    icon.setVisibility(visibility);
                }
            }
        }
    }

    /**
     * Scales each row's icon and title according to its distance from the vertical center of the
     * wheel, so the centered country is largest.
     */
    private static class OffsettingHelper extends DefaultOffsettingHelper {

        private boolean mIsRound;
        private final RecyclerView mContainer;
        private final int mMaxIconSize;
        private final int mMaxTextSize;
        private final int mMinTextSize;

        private float mHalfParentHeight;
        private float mProgressToCenter;

        public OffsettingHelper(Context context, RecyclerView container) {
            mMaxIconSize =
                    context.getResources().getDimensionPixelSize(R.dimen.locale_max_icon_height);
            mMaxTextSize =
                    context.getResources().getDimensionPixelSize(R.dimen.locale_item_max_text_size);
            mMinTextSize =
                    context.getResources().getDimensionPixelSize(R.dimen.locale_item_min_text_size);

            mContainer = container;

            // The title shift in updateChild is applied only on round screens.
            mIsRound = context.getResources().getConfiguration().isScreenRound();
        }

        @Override
        public void updateChild(View child, WearableRecyclerView parent) {
            super.updateChild(child, parent);

            final int layoutHeight = parent.getHeight();
            final CountryViewAdapter.ViewHolder vh =
                    (CountryViewAdapter.ViewHolder) mContainer.getChildViewHolder(child);

            mHalfParentHeight = layoutHeight / 2f;

            final float childYPos = child.getTop() + (child.getHeight() / 2f);
            final float viewYOffset = (mHalfParentHeight - childYPos) / mHalfParentHeight;
            final float childAlpha = Math.abs(viewYOffset * 0.85f);

            // childYPercent is half the child's height and childYRelative is its top, both as
            // fractions of the wheel height. Their sum is the child's center as a fraction, where
            // 0.5 means centered.
            final float childYPercent = child.getHeight() / 2f / layoutHeight;
            final float childYRelative = child.getY() / layoutHeight;
            final float centerOffset = childYPercent + childYRelative;
            mProgressToCenter = Math.abs(0.5f - centerOffset);
            // The distance from center is capped at 0.5, so the icon scale never drops below 0.5.
            // Example: wheel 400, child 100 tall at y 0 gives 0.125 + 0 = 0.125, so the distance
            // is 0.375 and the icon scale is 0.625.
            mProgressToCenter = Math.min(mProgressToCenter, 0.5f);

            vh.mIcon.setScaleY(1f - mProgressToCenter);
            vh.mIcon.setScaleX(1f - mProgressToCenter);

            // The title runs from full size at the center down to min/max text size at the cap.
            // With sizes 12 and 24 and distance 0.375, lerp(1, 0.5, 0.375) is 0.8125.
            final float textScale = lerp(1f, (float) mMinTextSize / mMaxTextSize,
                    mProgressToCenter);
            scaleFromStartEdge(vh.mTitle, textScale);

            // On round screens the title moves toward the shrunken icon by half the width the icon
            // lost, which closes the gap between them.
            if (mIsRound) {
                vh.mTitle.setTranslationX(-(vh.mIcon.getWidth() * mProgressToCenter) / 2f);
            }
        }

        /**
         * Pivoting on the start edge keeps the text anchored next to the icon while it shrinks:
         * the right edge in right-to-left layouts and the left edge otherwise.
         */
        private static void scaleFromStartEdge(View view, float scale) {
            view.setPivotY(view.getHeight() / 2f);
            view.setPivotX((view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) ?
                    (float) view.getWidth() :
                    0f);
            view.setScaleX(scale);
            view.setScaleY(scale);
        }

        /**
         * Linear interpolation: t of 0 returns a, and t of 1 returns b.
         */
        private static float lerp(final float a, final float b, final float t) {
            return a + (b - a) * t;
        }
    }

    /**
     * Adds equal left and right insets to every row as a fraction of the wheel's current width.
     */
    private static class PaddingDecoration extends RecyclerView.ItemDecoration {

        private final float mPaddingPercent;

        public PaddingDecoration(Context context) {
            // With a base of 1, getFraction returns the resource value itself, either a plain
            // fraction or a percent converted to a fraction.
            mPaddingPercent = context.getResources().getFraction(R.fraction.locale_list_item_padding,
                    1, 1);
        }

        @Override
        public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView,
                RecyclerView.State state) {
            super.getItemOffsets(rect, view, recyclerView, state);
            // Example: a fraction of 0.1 on a wheel 320 pixels wide gives 32 pixels on each side.
            // The insets are added to whatever the base class left in rect.
            final int padding = Math.round(mPaddingPercent * recyclerView.getWidth());
            rect.left += padding;
            rect.right += padding;
        }
    }
}
