/*
 * Speaks an intro through TextToSpeech and reports its end to the callback. After a delay, it
 * writes the first installed spoken-feedback accessibility service into secure settings and turns
 * accessibility on. Engine results are reposted to mHandler, so the callback and mTextToSpeech are
 * used on the handler's thread. cancel() shuts the engine down and drops a pending enable, and
 * startAccessibilityIntro calls it first, so a new intro replaces the old engine.
 */
package com.google.android.wearable.setupwizard.steps.welcome;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.view.accessibility.AccessibilityManager;

import com.google.android.wearable.setupwizard.R;
import com.google.android.wearable.setupwizard.Utils;

/**
 * Speaks the screen reader's intro through the platform's text to speech, and turns on the
 * installed screen reader (the accessibility service with spoken feedback).
 */
class DefaultAccessibilityProvider implements AccessibilityProvider {

    private static final String TAG = "AccessibilityProvider";

    private final Context mContext;
    /**
     * Bound to the looper of the thread that constructs the provider. Reposted results and the
     * delayed enable run there.
     */
    private final Handler mHandler = new Handler();
    /**
     * A single Runnable instance lets removeCallbacks find and drop a pending enable.
     */
    private final Runnable mEnableScreenReader = this::enableScreenReader;
    private Callback mCallback;
    private TextToSpeech mTextToSpeech;

    DefaultAccessibilityProvider(Context context) {
        mContext = context;
    }

    @Override
    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    @Override
    public void startAccessibilityIntro() {
        cancel();
        // The init listener is reposted to the handler. The null check skips speaking when
        // cancel() ran before the engine finished starting.
        mTextToSpeech = new TextToSpeech(mContext, status -> mHandler.post(() -> {
            if (status == TextToSpeech.SUCCESS && mTextToSpeech != null) {
                speakIntro();
            }
        }));
    }

    private void speakIntro() {
        // Only onDone reaches the callback. An utterance that ends in onError never reports the
        // intro as complete.
        mTextToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                mHandler.post(() -> {
                    if (mCallback != null) {
                        mCallback.onIntroComplete();
                    }
                });
            }

            @Override
            public void onError(String utteranceId) {
            }
        });
        // QUEUE_FLUSH drops anything already queued. The listener receives "accessibility_intro"
        // as the utterance id.
        mTextToSpeech.speak(mContext.getString(R.string.welcome_accessibility_intro),
                TextToSpeech.QUEUE_FLUSH, null, "accessibility_intro");
    }

    @Override
    public void scheduleAccessibility(int delayMs) {
        // Removing first makes repeated calls restart the delay rather than queue several enables.
        // For example, scheduling 5000 and then 2000 enables once, 2000 ms after the second call.
        mHandler.removeCallbacks(mEnableScreenReader);
        mHandler.postDelayed(mEnableScreenReader, delayMs);
    }

    @Override
    public void cancel() {
        mHandler.removeCallbacks(mEnableScreenReader);
        if (mTextToSpeech != null) {
            mTextToSpeech.stop();
            mTextToSpeech.shutdown();
            mTextToSpeech = null;
        }
    }

    /**
     * Services are checked in list order, and the first whose feedback type has the spoken bit
     * wins. If none has it, nothing is written and only a debug line is logged.
     */
    private void enableScreenReader() {
        AccessibilityManager manager = mContext.getSystemService(AccessibilityManager.class);
        for (AccessibilityServiceInfo info : manager.getInstalledAccessibilityServiceList()) {
            if ((info.feedbackType & AccessibilityServiceInfo.FEEDBACK_SPOKEN) != 0) {
                ServiceInfo service = info.getResolveInfo().serviceInfo;
                String name = new ComponentName(service.packageName, service.name).flattenToString();
                // The single flattened name replaces the whole enabled-services value, so services
                // enabled before are no longer listed.
                Settings.Secure.putString(mContext.getContentResolver(),
                        Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, name);
                Settings.Secure.putInt(mContext.getContentResolver(),
                        Settings.Secure.ACCESSIBILITY_ENABLED, 1);
                return;
            }
        }
        Utils.logDebug(TAG, "no screen reader installed");
    }
}
