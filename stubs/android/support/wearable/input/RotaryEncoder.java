/*
 * Stand-in for the wearable support library's RotaryEncoder (the library is not served): reads the
 * watch's rotating bezel or crown from a scroll motion event.
 */
package android.support.wearable.input;

import android.content.Context;
import android.util.TypedValue;
import android.view.InputDevice;
import android.view.MotionEvent;

public final class RotaryEncoder {

    private RotaryEncoder() {
    }

    public static boolean isFromRotaryEncoder(MotionEvent event) {
        return event.isFromSource(InputDevice.SOURCE_ROTARY_ENCODER);
    }

    public static float getRotaryAxisValue(MotionEvent event) {
        return event.getAxisValue(MotionEvent.AXIS_SCROLL);
    }

    /** Pixels to scroll for one unit of rotation: 64dp. */
    public static float getScaledScrollFactor(Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64,
                context.getResources().getDisplayMetrics());
    }
}
