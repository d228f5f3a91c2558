/*
 * Shows the welcome title in each of the user's locales in turn, starting with the system's
 * primary locale. WelcomeMessageState resolves the title string once per locale and keeps a cursor
 * into that list. One animation listener drives the loop: at each animation start it shows the
 * current string, and at each end it either moves to the next locale and animates again or stops.
 * The primary-locale animation runs first and the locale animation repeats after it.
 */
package com.google.android.wearable.setupwizard.views;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.google.android.clockwork.settings.SupportedLocales;
import com.google.android.clockwork.settings.utils.FeatureManager;
import com.google.android.wearable.setupwizard.R;

import java.util.ArrayList;
import java.util.Locale;

public class LocalizedWelcomeMessageTextView extends TextView {

    /**
     * Shared by both animations, so the primary-locale animation runs once and the locale
     * animation then loops.
     */
    private class LocaleTitleAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
            // Text is set at the start of each run, so the cursor advance made in the previous end
            // callback becomes visible with the new animation.
            setText(mWelcomeMessageState.getCurrentLocaleDisplayedText());
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Flags set by start and stop decide whether the loop goes on.
            if (mKeepTitleLocaleAnimation) {
                mWelcomeMessageState.switchToNextLocale();
                startAnimation(mLocaleTitleAnimation);
            } else {
                // On stop the title either goes back to the primary locale's text or keeps the
                // language on screen, and the view is made fully opaque either way.
                if(!mKeepCurrentLanguageWhenStopped) {
                    mWelcomeMessageState.resetToPrimaryLocale();
                    setText(mWelcomeMessageState.getCurrentLocaleDisplayedText());
                }
                setAlpha(1f);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Holds the title resolved in each locale, the system locale always first, plus a cursor that
     * wraps around the list.
     */
    private class WelcomeMessageState {
        /* Current index into {@link mDisplayedMessages} */
        private int mLocaleCursor;

        private final ArrayList<String> mDisplayedMessages;

        WelcomeMessageState() {
            mLocaleCursor = 0;

            final Context context = getContext();
            FeatureManager.INSTANCE.get(context).initialize(context);

            // Taken from the system resources' configuration, not from this view's context.
            final Locale currentLocale = Resources.getSystem().getConfiguration().getLocales().get(0);
            final ArrayList<Locale> userLocales =
                    new ArrayList<Locale>(SupportedLocales.getUserLocales(context));
            // The system locale is moved to the front, or inserted there if it is not among the
            // user locales. That keeps the list from being empty and puts the system locale at
            // index 0.
            userLocales.remove(currentLocale);
            userLocales.add(0, currentLocale);

            mDisplayedMessages = new ArrayList<String>();
            for (Locale locale : userLocales) {
                // Each locale gets a copy of the context's configuration, so the title is resolved
                // in that locale without changing the view's own resources.
                final Configuration configuration = new Configuration(context.getResources().getConfiguration());
                configuration.setLocale(locale);
                final Context localizedContext = context.createConfigurationContext(configuration);
                final Resources resources = localizedContext.getResources();
                final String message = resources.getString(R.string.welcome_title);
                mDisplayedMessages.add(message);
            }
        }

        void switchToNextLocale() {
            // Wraps around; with three messages the cursor goes 0, 1, 2, 0.
            mLocaleCursor = (mLocaleCursor + 1) % mDisplayedMessages.size();
        }

        String getCurrentLocaleDisplayedText() {
            return mDisplayedMessages.get(mLocaleCursor);
        }

        void resetToPrimaryLocale() {
            mLocaleCursor = 0;
        }
    }

    private WelcomeMessageState mWelcomeMessageState;

    private Animation mPrimaryLocaleTitleAnimation;
    private Animation mLocaleTitleAnimation;

    private boolean mKeepTitleLocaleAnimation;
    private boolean mKeepCurrentLanguageWhenStopped;

    /**
     * The three constructors set up the same state: the message list, both animations with one
     * shared listener, and looping turned on.
     */
    public LocalizedWelcomeMessageTextView(Context context) {
        super(context);
        mWelcomeMessageState = new WelcomeMessageState();

        mPrimaryLocaleTitleAnimation = AnimationUtils.loadAnimation(getContext(),
                R.anim.oobe_welcome_title_primary_locale_animation);
        mLocaleTitleAnimation = AnimationUtils.loadAnimation(getContext(),
                R.anim.oobe_welcome_title_locale_animation);
        final LocaleTitleAnimationListener localeTitleAnimationListener = new LocaleTitleAnimationListener();
        mPrimaryLocaleTitleAnimation.setAnimationListener(localeTitleAnimationListener);
        mLocaleTitleAnimation.setAnimationListener(localeTitleAnimationListener);
        mKeepTitleLocaleAnimation = true;
    }

    public LocalizedWelcomeMessageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mWelcomeMessageState = new WelcomeMessageState();

        mPrimaryLocaleTitleAnimation = AnimationUtils.loadAnimation(getContext(),
                R.anim.oobe_welcome_title_primary_locale_animation);
        mLocaleTitleAnimation = AnimationUtils.loadAnimation(getContext(),
                R.anim.oobe_welcome_title_locale_animation);
        final LocaleTitleAnimationListener localeTitleAnimationListener = new LocaleTitleAnimationListener();
        mPrimaryLocaleTitleAnimation.setAnimationListener(localeTitleAnimationListener);
        mLocaleTitleAnimation.setAnimationListener(localeTitleAnimationListener);
        mKeepTitleLocaleAnimation = true;
    }

    public LocalizedWelcomeMessageTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mWelcomeMessageState = new WelcomeMessageState();

        mPrimaryLocaleTitleAnimation = AnimationUtils.loadAnimation(getContext(),
                R.anim.oobe_welcome_title_primary_locale_animation);
        mLocaleTitleAnimation = AnimationUtils.loadAnimation(getContext(),
                R.anim.oobe_welcome_title_locale_animation);
        final LocaleTitleAnimationListener localeTitleAnimationListener = new LocaleTitleAnimationListener();
        mPrimaryLocaleTitleAnimation.setAnimationListener(localeTitleAnimationListener);
        mLocaleTitleAnimation.setAnimationListener(localeTitleAnimationListener);
        mKeepTitleLocaleAnimation = true;
    }

    /**
     * Always begins again from the primary locale with the primary-locale animation, even if a
     * loop had been stopped partway.
     */
    public void startWelcomeMessageAnimation() {
        mKeepTitleLocaleAnimation = true;
        mWelcomeMessageState.resetToPrimaryLocale();
        startAnimation(mPrimaryLocaleTitleAnimation);
    }

    /**
     * The flags are set before clearAnimation, so any end callback that follows takes the stop
     * branch instead of starting the next locale.
     */
    public void stopWelcomeMessageAnimation(boolean keepCurrentLanguage) {
        mKeepTitleLocaleAnimation = false;
        mKeepCurrentLanguageWhenStopped = keepCurrentLanguage;
        clearAnimation();
    }
}
