/*
 * Checks that an InfoItem built from a resource typed array fills only the slots that array asks
 * for and leaves every other getter at its default. Each case loads a test array through item(),
 * and the expected strings and sizes come from the same Resources, not from literals.
 */
package com.google.android.wearable.setupwizard.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.content.res.TypedArray;

import com.google.android.wearable.setupwizard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InfoItemTest {

    /**
     * Resources of the Robolectric application, used both to build items and to compute expected
     * values, so the checks follow the test resources and the current density.
     */
    private final Resources mResources = RuntimeEnvironment.getApplication().getResources();

    /**
     * The array is recycled in finally even if the constructor throws, so every getter checked
     * later is called on an InfoItem whose array is already recycled.
     */
    private InfoItem item(int arrayId) {
        TypedArray array = mResources.obtainTypedArray(arrayId);
        try {
            return new InfoItem(array);
        } finally {
            array.recycle();
        }
    }

    @Test
    public void readsExactlyTheSlotsItsMaskNames() {
        // Mask 779: title, description, icon, ambient icon, icon height, in that order.
        InfoItem intro = item(R.array.instructions_intro);
        assertEquals(mResources.getString(R.string.setup_pair_title), intro.getTitle());
        assertEquals(mResources.getString(R.string.setup_pair_description), intro.getDescription());
        assertNotNull(intro.getIcon());
        assertNotNull(intro.getAmbientIcon());
        // Compared as pixel size, so the expected value scales with the test screen density.
        assertEquals(mResources.getDimensionPixelSize(R.dimen.tutorial_icon_height),
                intro.getIconHeight());
        // Slots not named by the mask keep defaults: a null highlight, BUTTON_TYPE_NONE and a top
        // margin of -1.
        assertNull(intro.getHighlight());
        assertEquals(InfoItem.BUTTON_TYPE_NONE, intro.getButtonType());
        assertEquals(-1, intro.getTopMargin());

        // Mask 80: button type, then button text.
        InfoItem back = item(R.array.pair_back_button);
        assertEquals(InfoItem.BUTTON_TYPE_RIGHT, back.getButtonType());
        assertEquals(mResources.getString(R.string.setup_pair_back_button), back.getButtonText());
        assertNull(back.getTitle());
        assertNull(back.getButtonIcon());

        // A third array is checked only for its highlight flag.
        assertTrue(item(R.array.pair_device_name).showDeviceNameAsHighlight());
    }
}
