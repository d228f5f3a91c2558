/*
 * Stand-in for the wearable support library's ConfirmationOverlay (the library is not served):
 * shows a message over the whole activity for a while, then goes away.
 */
package android.support.wearable.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Covers the activity's decor view with a click-absorbing message view, one colour for
 * FAILURE_ANIMATION and another otherwise, and removes it after the duration, 1000 ms by default.
 */
public class ConfirmationOverlay {

    public static final int FAILURE_ANIMATION = 1;

    private int mType;
    private int mDurationMillis = 1000;
    private String mMessage;

    public ConfirmationOverlay setType(int type) {
        mType = type;
        return this;
    }

    public ConfirmationOverlay setDuration(int millis) {
        mDurationMillis = millis;
        return this;
    }

    public ConfirmationOverlay setMessage(String message) {
        mMessage = message;
        return this;
    }

    public void showOn(Activity activity) {
        final ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        final TextView overlay = new TextView(activity);
        overlay.setText(mMessage);
        overlay.setGravity(Gravity.CENTER);
        overlay.setTextColor(Color.WHITE);
        overlay.setBackgroundColor(mType == FAILURE_ANIMATION ? 0xffc5221f : 0xff1e8e3e);
        overlay.setClickable(true);
        root.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        overlay.postDelayed(() -> root.removeView(overlay), mDurationMillis);
    }
}
