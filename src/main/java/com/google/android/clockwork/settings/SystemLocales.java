/*
 * Builds the locale array once, when the class is first initialized, from the system asset
 * manager's locale tags. The LinkedHashSet keeps the tags' first-seen order and drops a tag that
 * parses to an equal Locale twice.
 */
package com.google.android.clockwork.settings;

import android.content.res.Resources;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

/** The languages the system offers: each language and country the platform is translated for. */
public final class SystemLocales {

    public static final Locale[] LOCALES = load();

    private SystemLocales() {
    }

    private static Locale[] load() {
        Set<Locale> locales = new LinkedHashSet<>();
        for (String tag : Resources.getSystem().getAssets().getLocales()) {
            Locale locale = Locale.forLanguageTag(tag);
            // Language-only tags are skipped, so "en" is dropped while "en-US" is kept.
            if (!locale.getCountry().isEmpty()) {
                locales.add(locale);
            }
        }
        return locales.toArray(new Locale[0]);
    }
}
