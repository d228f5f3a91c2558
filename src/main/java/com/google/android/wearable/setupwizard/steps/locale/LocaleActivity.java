/*
 * Shows the selectable locales on a curved, snapping wheel and passes the user's pick and
 * ambient-mode changes to a LocaleController. doCreate fills a LocaleViewAdapter from the
 * controller's locale list, and the adapter calls back into this activity for display names and
 * taps, which go straight to the controller. The controller drives the ambient look through the
 * inner LocaleSelectionUi, which recolors the wheel and hides or shows the icons of the rows
 * currently laid out. OffsettingHelper rescales each visible row by its distance from the wheel's
 * center, and PaddingDecoration adds side padding proportional to the list width.
 */
package com.google.android.wearable.setupwizard.steps.locale;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.wearable.view.DefaultOffsettingHelper;
import android.support.wearable.view.WearableRecyclerView;
import android.view.View;

import com.google.android.clockwork.settings.utils.FeatureManager;
import com.google.android.wearable.setupwizard.R;
import com.google.android.wearable.setupwizard.core.ActivityController;
import com.google.android.wearable.setupwizard.core.AdapterManager;
import com.google.android.wearable.setupwizard.core.BaseActivity;
import com.google.android.wearable.setupwizard.locale.DefaultLocaleProvider;

import java.util.Locale;

/**
 * Lets the user select a locale from a picker.
 */
public class LocaleActivity extends BaseActivity<LocaleController>
        implements ActivityController.Client, LocaleViewAdapter.Controller {
    /**
     * Assigned in doCreate; LocaleSelectionUi reads its layout manager whenever ambient mode
     * changes, so it must be set by then.
     */
    private WearableRecyclerView mWheel;
    private LocaleViewAdapter mAdapter;

    @Override
    protected void doCreate(Bundle savedInstanceState) {
        setContentView(R.layout.locale_activity);
        mAdapter = new LocaleViewAdapter(this);
        // The adapter is filled before it is attached to the wheel; setLocales sorts the entries
        // and notifies the adapter itself.
        mAdapter.setLocales(getController().getLocales());

        mWheel = (WearableRecyclerView) findViewById(R.id.wheel);

        // The helper is called for each child as the wheel lays it out, and it uses mWheel to find
        // each child's view holder.
        mWheel.setOffsettingHelper(new OffsettingHelper(this, mWheel));
        mWheel.setAdapter(mAdapter);
        // Add horizontal padding to every item.
        mWheel.addItemDecoration(new PaddingDecoration(this));
        // Lets the first and last locale scroll up to the center of the screen instead of stopping
        // at the edge.
        mWheel.setCenterEdgeItems(true);

        // A fling then comes to rest with the nearest row centered, which is the row the scaling
        // treats as full size.
        new LinearSnapHelper().attachToRecyclerView(mWheel);
    }

    @Override
    protected void doDestroy() {

    }

    @Override
    protected LocaleController generateController() {
        // The activity is the client the controller uses to advance the flow, and the
        // unified-build flag decides both whether the name map is used and whether a CN locale
        // gets a special result.
        LocaleController controller = new LocaleController(
                new DefaultLocaleProvider(getApplicationContext(), 
                        AdapterManager.get(getApplicationContext())), this,
                new LocaleSelectionUi(), FeatureManager.INSTANCE.get(this).isUnifiedBuild());
        // The two arrays are parallel key/value lists; updateLocaleMap ignores them on non-unified
        // builds and throws if their lengths differ or if it is called a second time.
        controller.updateLocaleMap(
                getResources().getStringArray(R.array.locale_name_map_key),
                getResources().getStringArray(R.array.locale_name_map_value));
        return controller;
    }

    @Override
    public void onLocaleChosen(Locale locale) {
        getController().onLocaleChosen(locale);
    }

    @Override
    public String getLocaleName(String displayName, String languageTag) {
        return getController().getLocaleName(displayName, languageTag);
    }

    @Override
    public void onEnterAmbient(Bundle ambientDetails) {
        super.onEnterAmbient(ambientDetails);
        getController().enterAmbientMode();
    }

    @Override
    public void onExitAmbient() {
        super.onExitAmbient();
        getController().exitAmbientMode();
    }

    /**
     * Ambient mode switches the wheel to a black background and hides the icons; regular mode
     * restores a transparent background and visible icons. INVISIBLE keeps each icon's space, so
     * the rows do not reflow.
     */
    private class LocaleSelectionUi implements LocaleController.Ui {
        @Override
        public void setRegularDisplayMode() {
            findViewById(R.id.wheel).setBackgroundColor(Color.TRANSPARENT);
            setAllLocaleIconVisibility(View.VISIBLE);
        }

        @Override
        public void setAmbientDisplayMode() {
            findViewById(R.id.wheel).setBackgroundColor(Color.BLACK);
            setAllLocaleIconVisibility(View.INVISIBLE);
        }

        private void setAllLocaleIconVisibility(int visibility) {
            // We're just using getChildAt() because they're all views anyway.
            RecyclerView.LayoutManager layoutManager = mWheel.getLayoutManager();
            // Only item views currently attached to the layout manager are visited; the null check
            // skips any child that has no icon view.
            for (int i = 0; i < layoutManager.getChildCount(); i++) {
                View item = layoutManager.getChildAt(i);
                // But still, gotta verify that it's a view we're looking for.
                View icon = item.findViewById(R.id.icon);
                if (icon != null) {
                    icon.setVisibility(visibility);
                }
            }
        }
    }

    /**
     * Scales the icon and title of each item by its distance from the center.
     */
    private static class OffsettingHelper extends DefaultOffsettingHelper {
        private final int mMaxIconSize;
        /**
         * The two text sizes are only used as a ratio, the title's scale at the edge of the
         * screen.
         */
        private final int mMaxTextSize;
        private final int mMinTextSize;
        private final RecyclerView mContainer;
        /**
         * Read once at construction; only round screens shift the title sideways.
         */
        private boolean mIsRound;

        private float mHalfParentHeight;
        /**
         * Distance of the child's center from the wheel's middle, as a fraction of the wheel
         * height: 0 at the center, capped at 0.5.
         */
        private float mProgressToCenter;

        public OffsettingHelper(Context context, RecyclerView container) {
            super();
            Resources resources = context.getResources();
            mMaxIconSize = resources.getDimensionPixelSize(R.dimen.locale_max_icon_height);
            mMaxTextSize = resources.getDimensionPixelSize(R.dimen.locale_item_max_text_size);
            mMinTextSize = resources.getDimensionPixelSize(R.dimen.locale_item_min_text_size);
            mContainer = container;
            mIsRound = context.getResources().getConfiguration().isScreenRound();
        }

        @Override
        public void updateChild(View child, WearableRecyclerView parent) {
            super.updateChild(child, parent);
            final int layoutHeight = parent.getHeight();

            final LocaleViewAdapter.ViewHolder vh =
                    (LocaleViewAdapter.ViewHolder) mContainer.getChildViewHolder(child);

            mHalfParentHeight = layoutHeight / 2.0f;
            final float childYPos = child.getTop() + child.getHeight() / 2.0f;

            final float scale = 0.85f * Math.abs((mHalfParentHeight - childYPos)
                    / mHalfParentHeight);

            // Shifts items in center by a certain amount.
            final float centerOffset = child.getHeight() / 2f / layoutHeight;
            // The child's vertical center as a fraction of the wheel height. Example: wheel 400
            // px, child 80 px tall at y 260 gives 0.65 + 0.1 = 0.75, so the progress is 0.25.
            final float yRelativeToCenterOffset = (child.getY() / layoutHeight) + centerOffset;
            // Can exceed 0.5 for a child partly off screen, which the next step caps.
            mProgressToCenter = Math.abs(0.5f - yRelativeToCenterOffset);
            // Normalize values staring from the center
            // and going up/down until the edge of the screen is reached.
            mProgressToCenter = Math.min(mProgressToCenter, 0.5f);

            // Size icons.
            vh.mIcon.setScaleY(1.0f - mProgressToCenter);
            // Icons shrink from full size at the center to half size at the cap; the example's
            // 0.25 gives a scale of 0.75.
            vh.mIcon.setScaleX(1.0f - mProgressToCenter);

            // The title goes from full size at the center toward the min/max ratio. With sizes 12
            // and 18 the ratio is about 0.667; progress 0.25 gives about 0.917, and at the cap of
            // 0.5 it only reaches about 0.833.
            float titleScale = lerp(1f, (float) mMinTextSize / mMaxTextSize, mProgressToCenter);
            scaleFromStartEdge(vh.mTitle, titleScale);

            // Shift icons.
            if (mIsRound) {
                // Moves the title toward the start by half the width the shrunk icon gave up; a 40
                // px icon at progress 0.25 gives 10 px, so a shift of -5 px.
                vh.mTitle.setTranslationX(-(vh.mIcon.getWidth() * mProgressToCenter) / 2.0f);
            }
        }

        /**
         * Scales the view from start, not center.
         */
        private static void scaleFromStartEdge(View view, float scale) {
            // Pivots at the vertical middle and at the start edge (the right side in RTL), so the
            // text stays aligned to its start side as it shrinks.
            view.setPivotY(view.getHeight() / 2f);
            view.setPivotX(view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL
                    ? view.getWidth()
                    : 0);
            view.setScaleX(scale);
            view.setScaleY(scale);
        }

        private static float lerp(float start, float end, float part) {
            // A part of 0 returns start and a part of 1 returns end; values in between blend
            // linearly.
            return start + (end - start) * part;
        }
    }

    /**
     * Adds horizontal padding, proportional to the list width, to every item.
     */
    private static class PaddingDecoration extends RecyclerView.ItemDecoration {
        /**
         * Percentages range from 0.0 to 1.0 so this is the fraction times the list width.
         */
        private final float mPaddingPercent;

        public PaddingDecoration(Context context) {
            super();
            // Bases of 1 and 1 return the resource's fraction unchanged, whether it is written as
            // a plain or a parent-relative percentage.
            mPaddingPercent = context.getResources()
                    .getFraction(R.fraction.locale_list_item_padding, 1, 1);
        }

        @Override
        public void getItemOffsets(
                Rect outRect,
                View view,
                RecyclerView recyclerView,
                RecyclerView.State state) {
            super.getItemOffsets(outRect, view, recyclerView, state);
            // Example: a fraction of 0.1 on a 320 px wide list gives 32 px, which is added on each
            // side on top of whatever offsets the base class set.
            int padding = Math.round(mPaddingPercent * recyclerView.getWidth());
            outRect.left += padding;
            outRect.right += padding;
        }
    }
}
