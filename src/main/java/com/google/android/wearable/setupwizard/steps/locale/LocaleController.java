/*
 * Holds the locale step's logic: it supplies locales from a LocaleProvider, can replace their
 * shown names through a map built once from resources, applies the chosen locale and tells the
 * client which step comes next, and relays ambient changes to the Ui. A unified-build flag fixed
 * at construction gates both the name map and a special navigation result for locales whose
 * country is CN.
 */
package com.google.android.wearable.setupwizard.steps.locale;

import com.google.android.wearable.setupwizard.core.ActionDetails;
import com.google.android.wearable.setupwizard.core.ActivityController;
import com.google.android.wearable.setupwizard.core.BaseActivityController;
import com.google.android.wearable.setupwizard.locale.LocaleProvider;
import com.google.common.collect.ImmutableMap;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Controller for {@link LocaleActivity}
 */
public class LocaleController extends BaseActivityController {
    interface Ui extends ActivityController.WearableUi {

    }
    private final LocaleProvider mLocaleProvider;
    private final Ui mUi;

    private final boolean mUnifiedBuild;
    /**
     * Stays null until updateLocaleMap builds it, and is never built on non-unified builds.
     */
    private Map<String, String> mLocaleNameMap;

    public LocaleController(LocaleProvider localeProvider, ActivityController.Client client, Ui ui,
            boolean unifiedBuild) {
        mLocaleProvider = localeProvider;
        mClient = client;
        mUi = ui;
        mUnifiedBuild = unifiedBuild;
    }

    @Override
    public void destroy() {
    }

    public void updateLocaleMap(String[] localeKeys, String[] localeValues) {
        // Non-unified builds and null arrays return quietly and leave the map unset.
        if (!mUnifiedBuild || localeKeys == null || localeValues == null) {
            return;
        }
        if (localeKeys.length != localeValues.length) {
            throw new IllegalArgumentException(
                    "Locale keys and values lists have different sizes");
        }
        // A second call throws instead of replacing the existing map.
        if (mLocaleNameMap != null) {
            throw new IllegalStateException("The locale map has already been initialized");
        }
        // Guava's builder throws when it builds a map from duplicate keys, so each language tag
        // may appear only once in the keys array.
        ImmutableMap.Builder<String, String> builder = new ImmutableMap.Builder<String, String>();
        for (int i = 0; i < localeKeys.length; ++i) {
            builder.put(localeKeys[i], localeValues[i]);
        }
        mLocaleNameMap = builder.build();
    }

    public List<Locale> getLocales() {
        return mLocaleProvider.getLocales();
    }

    /**
     * Returns the name of the locale to be shown in the list.
     *
     * @param localeDisplayName default display name of the locale
     * @param languageTag BCP 47 compliant language tag of the locale used to key into the locale map
     */
    public String getLocaleName(String localeDisplayName, String languageTag) {
        if (mUnifiedBuild) {
            // On a unified build this needs updateLocaleMap to have built the map first; tags with
            // no entry fall back to the given display name.
            String newName = mLocaleNameMap.get(languageTag);
            if (newName != null) {
                return newName;
            }
        }
        return localeDisplayName;
    }

    public void onLocaleChosen(Locale locale) {
        // The locale is applied before navigating, so the next step already runs under it.
        mLocaleProvider.setLocale(locale);
        // Example: zh-CN on a unified build advances with result code 200; zh-TW, or any locale on
        // a non-unified build, takes the plain nextAction.
        if (mUnifiedBuild && "CN".equals(locale.getCountry())) {
            mClient.nextAction(new ActionDetails.Builder()
                    .setResultCode(200)
                    .build());
        } else {
            mClient.nextAction();
        }
    }

    public void enterAmbientMode() {
        mUi.setAmbientDisplayMode();
    }

    public void exitAmbientMode() {
        mUi.setRegularDisplayMode();
    }
}
