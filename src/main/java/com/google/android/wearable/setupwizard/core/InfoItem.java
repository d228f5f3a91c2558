/*
 * Holds the display data for one row of the info list, parsed once from a resource TypedArray and
 * afterwards only read through getters. The array begins with a bit mask, and each set bit, from
 * bit 0 up to bit 10, takes the next array entry for one attribute. Unset fields stay null, false,
 * -1 or BUTTON_TYPE_NONE, and InfoAdapter uses these values to hide parts of the row.
 */
package com.google.android.wearable.setupwizard.core;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

/**
 * Class that represents a single "row" in an InfoView. One item represents an individual step or
 * piece of information that will be displayed to the user.
 */
public class InfoItem {
    private String mTitle;
    private String mDescription;
    private String mHighlight;
    private Drawable mIcon;
    private Drawable mAmbientIcon;
    /**
     * -1 means no height was given, and InfoAdapter rejects an icon without a height.
     */
    private int mIconHeight = -1;
    /**
     * -1 means the row keeps its inflated top margin.
     */
    private int mTopMargin = -1;
    private int mButtonType = InfoItem.BUTTON_TYPE_NONE;
    private Drawable mButtonIcon;
    private String mButtonText;
    private boolean mDeviceNameHighlight;

    public InfoItem(TypedArray items) {
        // The first entry is a bit mask telling which of the following attributes are present.
        int presentMask = items.getInt(0, 0);
        // Entries are packed: only present attributes take slots, so the index moves on per set
        // bit, not per bit position. For a mask of 5, bits 0 and 2 are set, so the title is read
        // from entry 1 and the highlight from entry 2.
        int index = 1;
        // Only bits 0 to 10 are read; higher bits in the mask are ignored and take no entry.
        for (int i = 0; i < 11; i++) {
            final int mask = 1 << i;
            if ((mask & presentMask) != 0) {
                switch (i) {
                    case 0:
                        mTitle = items.getString(index);
                        break;
                    case 1:
                        mDescription = items.getString(index);
                        break;
                    case 2:
                        mHighlight = items.getString(index);
                        break;
                    case 3:
                        mIcon = items.getDrawable(index);
                        break;
                    case 4:
                        // A stored 1 gives BUTTON_TYPE_LEFT, and any other value, including the
                        // default 0, gives BUTTON_TYPE_RIGHT, so setting bit 4 always produces a
                        // button.
                        mButtonType = 1 == items.getInt(index, 0)
                                ? BUTTON_TYPE_LEFT : BUTTON_TYPE_RIGHT;
                        break;
                    case 5:
                        mButtonIcon = items.getDrawable(index);
                        break;
                    case 6:
                        mButtonText = items.getString(index);
                        break;
                    case 7:
                        mDeviceNameHighlight = items.getBoolean(index, false);
                        break;
                    case 8:
                        mAmbientIcon = items.getDrawable(index);
                        break;
                    case 9:
                        mIconHeight = items.getDimensionPixelSize(index, -1);
                        break;
                    case 10:
                        mTopMargin = items.getDimensionPixelOffset(index, -1);
                        break;
                    default:
                        break;
                }
                index++;
            }
        }
    }

    public static final int BUTTON_TYPE_NONE = 0;
    public static final int BUTTON_TYPE_LEFT = 1;
    public static final int BUTTON_TYPE_RIGHT = 2;

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getHighlight() {
        return mHighlight;
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public Drawable getAmbientIcon() {
        return mAmbientIcon;
    }

    public int getIconHeight() {
        return mIconHeight;
    }

    public int getTopMargin() {
        return mTopMargin;
    }

    public int getButtonType() {
        return mButtonType;
    }

    public Drawable getButtonIcon() {
        return mButtonIcon;
    }

    public String getButtonText() {
        return mButtonText;
    }

    public boolean showDeviceNameAsHighlight() {
        return mDeviceNameHighlight;
    }
}
