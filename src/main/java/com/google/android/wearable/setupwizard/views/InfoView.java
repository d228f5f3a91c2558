/*
 * A RecyclerView that builds its item decorations from two optional style references in its XML
 * attributes: one for dividers and one for top and bottom borders. Each referenced style is read
 * through the theme into the matching decoration. Decorations that implement AmbientClient are
 * also kept, so setAmbientEnabled can pass the ambient state on to them.
 */
package com.google.android.wearable.setupwizard.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.google.android.wearable.setupwizard.R;

import java.util.ArrayList;

/**
 * A scrollable list view that supports custom decorations.
 */
public class InfoView extends RecyclerView {

    public interface AmbientClient {
        void setAmbientEnabled(boolean ambientModeEnabled);
    }

    /**
     * Filled only in the constructor, from the decorations it builds.
     */
    private ArrayList<AmbientClient> mAmbientClients = new ArrayList<>();

    public InfoView(Context context) {
        this(context, null /* attrs */);
    }

    public InfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0 /* defaultStyle */);
    }

    public InfoView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        // Without XML attributes no decorations are added and the ambient client list stays empty.
        if (attrs == null) {
            return;
        }

        final TypedArray typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.InfoView);

        try {
            ArrayList<RecyclerView.ItemDecoration> decorations = new ArrayList<>();
            // The divider decoration is added before the border decoration when both are set.
            if (typedArray.hasValue(R.styleable.InfoView_dividerDecorationStyle)) {
                int styleId =
                        typedArray.getResourceId(R.styleable.InfoView_dividerDecorationStyle, 0);
                decorations.add(getDividerDecoration(context, styleId));
            }
            if (typedArray.hasValue(R.styleable.InfoView_borderDecorationStyle)) {
                int styleId =
                        typedArray.getResourceId(R.styleable.InfoView_borderDecorationStyle, 0);
                decorations.add(getBorderDecoration(context, styleId));
            }

            for (RecyclerView.ItemDecoration decoration : decorations) {
                addItemDecoration(decoration);
                // BorderItemDecoration does not implement AmbientClient, so only the divider
                // decoration can end up here, and only if it implements the interface.
                if (decoration instanceof AmbientClient) {
                    mAmbientClients.add((AmbientClient) decoration);
                }
            }
        } finally {
            // Recycling in finally releases the attribute array even if building a decoration
            // throws.
            typedArray.recycle();
        }
    }

    private RecyclerView.ItemDecoration getDividerDecoration(Context context, int styleId) {
        final TypedArray typedArray = context.getTheme()
                .obtainStyledAttributes(styleId, R.styleable.DividerDecoration);

        try {
            Drawable divider =
                    typedArray.getDrawable(R.styleable.DividerDecoration_dividerDrawable);
            Drawable ambientDivider =
                    typedArray.getDrawable(R.styleable.DividerDecoration_dividerAmbientDrawable);
            // Spacing attributes that are absent default to 0 pixels.
            int spacingBefore = typedArray.getDimensionPixelOffset(
                    R.styleable.DividerDecoration_dividerSpacingBefore, 0);
            int spacingAfter = typedArray.getDimensionPixelOffset(
                    R.styleable.DividerDecoration_dividerSpacingAfter, 0);
            return new DividerItemDecoration(divider, ambientDivider, spacingAfter, spacingBefore);
        } finally {
            typedArray.recycle();
        }
    }

    private RecyclerView.ItemDecoration getBorderDecoration(Context context, int styleId) {
        final TypedArray typedArray = context.getTheme()
                .obtainStyledAttributes(styleId, R.styleable.BorderDecoration);
        try {
            // With a base of 1, a style value of 10% gives 0.1; BorderItemDecoration then
            // multiplies it by the list's measured height, so a 400 px list gets a 40 px top
            // border. A missing value gives 0.
            float borderTopPercentOffset =
                    typedArray.getFraction(R.styleable.BorderDecoration_borderTop, 1, 1, 0);
            float borderBottomPercentOffset =
                    typedArray.getFraction(R.styleable.BorderDecoration_borderBottom, 1, 1, 0);
            return new BorderItemDecoration(borderTopPercentOffset, borderBottomPercentOffset);
        } finally {
            typedArray.recycle();
        }
    }

    /**
     * Does nothing when no decoration implements AmbientClient.
     */
    public void setAmbientEnabled(boolean enabled) {
        for (AmbientClient client : mAmbientClients) {
            client.setAmbientEnabled(enabled);
        }
    }
}
