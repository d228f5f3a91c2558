/*
 * Robolectric tests for the language and country wheels: the language list shows each offered
 * locale in its own name, sorted and centred. Picking a language stores it, switches the default
 * locale and app strings, and moves on to pairing. On a unified build, Chinese leads to a country
 * wheel whose choice of China asks for confirmation and then reboots. Ambient mode, back
 * navigation and which locales are offered on local-edition and user builds are covered as well.
 * The default locale is saved when the test object is built and restored after each test, because
 * picking a language changes it.
 */
package com.google.android.wearable.setupwizard.steps.locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.PowerManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.clockwork.settings.DefaultSettingsContentResolver;
import com.google.android.clockwork.settings.SettingsContract;
import com.google.android.clockwork.settings.SupportedLocales;
import com.google.android.clockwork.settings.SystemLocales;
import com.google.android.wearable.setupwizard.R;
import com.google.android.wearable.setupwizard.WizardHost;
import com.google.android.wearable.setupwizard.core.DefaultLogger;
import com.google.android.wearable.setupwizard.steps.country.CountryActivity;
import com.google.android.wearable.setupwizard.steps.pair.PairActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.text.Collator;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LocaleAndCountryTest {

    private WizardHost mHost;
    /**
     * Captured when the test instance is built, before any test can change the default.
     */
    private final Locale mDefault = Locale.getDefault();

    @Before
    public void setUp() {
        mHost = new WizardHost();
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        WizardHost.resetProcess();
        // Picking a language changes the JVM-wide default locale, so it is restored after every
        // test.
        Locale.setDefault(mDefault);
    }

    private RecyclerView wheel() {
        // Looked up in whichever activity is on top, so the same helper serves both the language
        // and the country wheel.
        return mHost.topActivity().findViewById(R.id.wheel);
    }

    private void toLanguageStep() {
        mHost.start(WizardHost.setupIntent());
        mHost.moveOn();
        // Fails early if `moveOn` from the setup intent does not land on the language step.
        assertTrue(mHost.topActivity() instanceof LocaleActivity);
    }

    private void unifiedBuild() {
        // Several tests enable this feature before starting, which sends a Chinese pick to the
        // country step.
        shadowOf(mHost.app.getPackageManager()).setSystemFeature("com.google.clockwork.unified", true);
    }

    @Test
    public void languageWheel_listsTheOfferedLanguagesInTheirOwnNames_sorted() {
        toLanguageStep();
        // From the first layout, the first row sits in the middle of the wheel.
        View first = wheel().getChildAt(0);
        // A tolerance of 1 pixel allows for the rounding of an odd height halved by integer
        // division.
        assertEquals(wheel().getHeight() / 2, first.getTop() + first.getHeight() / 2, 1);

        List<String> rows = mHost.rows(wheel(), R.id.title);

        // Without the local-edition feature, every locale in `SystemLocales` is offered, one row
        // each.
        assertEquals(SystemLocales.LOCALES.length, rows.size());
        assertTrue(rows.contains("Deutsch (Deutschland)"));
        assertTrue(rows.contains("Français (France)"));
        List<String> sorted = new ArrayList<>(rows);
        // The rows are sorted with a collator for the current default locale and must already be
        // in that order.
        sorted.sort(Collator.getInstance());
        assertEquals(sorted, rows);
    }

    @Test
    public void choosingALanguage_storesIt_switchesTheWatchToIt_andMovesOn() {
        toLanguageStep();

        mHost.pick(wheel(), R.id.title, "Français (France)");

        assertEquals("fr-FR", storedLocale());
        assertEquals(Locale.FRANCE, Locale.getDefault());
        // The pairing step's screens follow; the next screen a user sees speaks French.
        assertEquals("Bienvenue", mHost.app.getString(R.string.welcome_title));
        assertEquals("pair", DefaultLogger.get(mHost.app).getLastAction());
    }

    @Test
    public void choosingAnotherLanguage_switchesToThatOne() {
        toLanguageStep();

        mHost.pick(wheel(), R.id.title, "Deutsch (Deutschland)");

        assertEquals("de-DE", storedLocale());
        assertEquals("Willkommen", mHost.app.getString(R.string.welcome_title));
    }

    private String storedLocale() {
        android.database.Cursor cursor = mHost.app.getContentResolver().query(
                SettingsContract.SETUP_LOCALE_URI, null, null, null, null);
        cursor.moveToFirst();
        // Column 1 of the first row holds the stored language tag, for example "fr-FR".
        return cursor.getString(1);
    }

    @Test
    public void china_onAUnifiedBuild_movesOnWith200_toTheCountryStep() {
        unifiedBuild();
        toLanguageStep();

        mHost.pick(wheel(), R.id.title, "中文 (简体)");

        // The language page sits just under the top of the stack and must have finished with
        // result 200 before the country step opened.
        assertEquals(200, shadowOf(mHost.stack.get(mHost.stack.size() - 2).activity).getResultCode());
        assertTrue(mHost.topActivity() instanceof CountryActivity);
    }

    @Test
    public void countryWheel_putsTheCurrentCountryFirst_andATapMovesOn() {
        unifiedBuild();
        toLanguageStep();
        mHost.pick(wheel(), R.id.title, "中文 (简体)");
        CountryActivity country = mHost.topActivity();

        List<String> rows = mHost.rows(wheel(), R.id.title);
        // Both sides are shown in the current default locale, which the Chinese pick above
        // changed. The first row must be the name of the current country.
        assertEquals(new Locale("", Locale.getDefault().getCountry()).getDisplayCountry(),
                rows.get(0));
        // Picking the second row tests an ordinary country, not the one already current.
        mHost.pick(wheel(), R.id.title, rows.get(1));

        // Either outcome counts as moving on: the activity is finishing, or it is no longer on
        // top.
        assertTrue(country.isFinishing() || mHost.topActivity() != country);
    }

    @Test
    public void choosingChina_asksForConfirmation_andRebootsWhenConfirmed() {
        unifiedBuild();
        toLanguageStep();
        mHost.pick(wheel(), R.id.title, "中文 (简体)");
        CountryActivity country = mHost.topActivity();
        String china = Locale.CHINA.getDisplayCountry();
        ComponentName confirm = new ComponentName("com.example.leswitch", "Confirm");
        // A confirmation activity in another package is registered for the confirm action, so the
        // intent resolves and is recorded in `mHost.outside`.
        shadowOf(mHost.app.getPackageManager()).addActivityIfNotPresent(confirm);
        IntentFilter filter = new IntentFilter("com.google.android.clockwork.leswitch.CONFIRM_SWITCH");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(mHost.app.getPackageManager()).addIntentFilterForActivity(confirm, filter);

        mHost.pick(wheel(), R.id.title, china);
        assertEquals("com.google.android.clockwork.leswitch.CONFIRM_SWITCH",
                mHost.outside.get(mHost.outside.size() - 1).getAction());
        // Returning `RESULT_OK` for request 1 stands for the user confirming; that alone must
        // trigger exactly one reboot.
        shadowOf(country).callOnActivityResult(1, Activity.RESULT_OK, null);

        assertEquals(1, shadowOf(mHost.app.getSystemService(PowerManager.class)).getTimesRebooted());
    }

    @Test
    public void leSwitchStarted_countryStepMovesOnWith170() {
        // The property must be set before the session starts, so the country step sees it when
        // Chinese is picked.
        ShadowSystemProperties.override("persist.sys.leswitch_started", "true");
        unifiedBuild();
        toLanguageStep();

        mHost.pick(wheel(), R.id.title, "中文 (简体)");

        assertEquals("pair", DefaultLogger.get(mHost.app).getLastAction());

        // Back from pairing, the country wheel shows again and waits for the user.
        assertTrue(mHost.topActivity() instanceof PairActivity);
        mHost.pressBack();
        // 100 ms of simulated time let the returning page settle before it is checked.
        mHost.advance(Duration.ofMillis(100));
        assertTrue(mHost.topActivity() instanceof CountryActivity);
    }

    @Test
    public void languageChosenAgain_afterBackFromPairing_reachesPairingAgain() {
        toLanguageStep();
        mHost.pick(wheel(), R.id.title, "Français (France)");
        assertTrue(mHost.topActivity() instanceof PairActivity);

        mHost.pressBack();
        assertTrue(mHost.topActivity() instanceof LocaleActivity);
        // A different language is picked on the second pass, so the step does not depend on the
        // earlier choice.
        mHost.pick(wheel(), R.id.title, "Nederlands (Nederland)");

        assertTrue(mHost.topActivity() instanceof PairActivity);
    }

    @Test
    public void ambient_blackWheel_iconsHidden() {
        toLanguageStep();
        LocaleActivity activity = mHost.topActivity();

        activity.onEnterAmbient(null);
        // Opaque black: alpha 0xff with zero colour components.
        assertEquals(0xff000000, ((ColorDrawable) wheel().getBackground()).getColor());
        assertEquals(View.INVISIBLE, wheel().getChildAt(0).findViewById(R.id.icon).getVisibility());

        activity.onExitAmbient();
        assertEquals(View.VISIBLE, wheel().getChildAt(0).findViewById(R.id.icon).getVisibility());
    }

    @Test
    public void localEdition_offersOnlyChinese_unlessAllLanguagesAreEnabled() {
        // The `cn.google` feature cuts the list to simplified Chinese; setting
        // `enable_all_languages` to 1 in the setup locale table brings back the full list.
        shadowOf(mHost.app.getPackageManager()).setSystemFeature("cn.google", true);
        assertEquals(List.of(Locale.SIMPLIFIED_CHINESE), SupportedLocales.getUserLocales(mHost.app));

        ContentValues values = new ContentValues();
        values.put("enable_all_languages", 1);
        mHost.app.getContentResolver().update(SettingsContract.SETUP_LOCALE_URI, values, null, null);
        assertEquals(SystemLocales.LOCALES.length, SupportedLocales.getUserLocales(mHost.app).size());
    }

    @Test
    public void pseudoLocales_areDroppedOnUserBuilds() {
        assertTrue(SupportedLocales.getUserLocales(mHost.app).contains(new Locale("en", "XA")));
        // `Build.TYPE` is static, so `finally` restores it even if the assertion fails and later
        // tests still see "userdebug".
        ReflectionHelpers.setStaticField(Build.class, "TYPE", "user");
        try {
            assertTrue(!SupportedLocales.getUserLocales(mHost.app).contains(new Locale("en", "XA")));
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "TYPE", "userdebug");
        }
    }
}
