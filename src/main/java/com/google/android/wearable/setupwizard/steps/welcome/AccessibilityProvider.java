package com.google.android.wearable.setupwizard.steps.welcome;

/** The welcome screen's way to the screen reader: a spoken intro, then turning it on. */
interface AccessibilityProvider {

    /** Told when the spoken intro has ended. */
    interface Callback {
        void onIntroComplete();
    }

    void setCallback(Callback callback);

    void startAccessibilityIntro();

    /** Turns the screen reader on after the delay. */
    void scheduleAccessibility(int delayMs);

    /** Stops the intro and a pending turn-on. */
    void cancel();
}
