/*
 * Builds a LocaleItem by hand with a circle and a name view, then checks that centring paints the
 * circle blue with the name fully opaque, and that moving off centre paints it gray and fades the
 * name to 0.4.
 */
package com.google.android.clockwork.setup;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocaleItemTest {

    @Test
    public void centring_showsTheChosenColour_andOffCentre_fadesTheRow() {
        Context context = RuntimeEnvironment.getApplication();
        LocaleItem item = new LocaleItem(context);
        ImageView circle = new ImageView(context);
        // The ids are set to R.id.circle and R.id.name, the ids this test gives the row's two
        // child views before calling onFinishInflate.
        circle.setId(R.id.circle);
        // A GradientDrawable, so colorOf can read back the colour that was set.
        circle.setImageDrawable(new GradientDrawable());
        TextView name = new TextView(context);
        name.setId(R.id.name);
        item.addView(circle);
        item.addView(name);
        // As when the row's layout is inflated.
        item.onFinishInflate();

        item.onCenterPosition(false);
        assertEquals(context.getColor(R.color.cw_blue), colorOf(circle));
        assertEquals(1f, name.getAlpha(), 0f);

        item.onNonCenterPosition(false);
        assertEquals(context.getColor(R.color.cw_wof_gray), colorOf(circle));
        // The tolerance allows for float rounding of 0.4.
        assertEquals(0.4f, name.getAlpha(), 0.001f);
    }

    private static int colorOf(ImageView circle) {
        // The colour comes back as a ColorStateList; its default colour is the one set.
        ColorStateList color = ((GradientDrawable) circle.getDrawable()).getColor();
        return color.getDefaultColor();
    }
}
