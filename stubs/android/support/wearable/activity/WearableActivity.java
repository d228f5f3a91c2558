/*
 * Stand-in for the wearable support library's WearableActivity (the library is not served). The
 * platform delivers ambient mode; here the host (the launcher, tests) calls onEnterAmbient and
 * onExitAmbient.
 */
package android.support.wearable.activity;

import android.app.Activity;
import android.os.Bundle;

public class WearableActivity extends Activity {

    private boolean mAmbientEnabled;

    public final void setAmbientEnabled() {
        mAmbientEnabled = true;
    }

    public void onEnterAmbient(Bundle ambientDetails) {
    }

    public void onExitAmbient() {
    }
}
