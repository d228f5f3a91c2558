/*
 * Handles command 7. It stores the chosen setup locale as a language tag and asks the settings
 * service to switch the system locale only when the locale differs from the current default.
 */
package com.google.android.wearable.setupwizard.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;

import com.google.android.clockwork.settings.SettingsContract;
import com.google.android.clockwork.settings.SettingsIntents;
import com.google.android.wearable.setupwizard.core.CommandAdapter;

import java.util.Locale;

/**
 * Adapts LOCALE and setup_locale column in settings provider.
 */
public class LocaleAdapter implements CommandAdapter {

    private Context mContext;

    public LocaleAdapter(Context context) {
        mContext = context;
    }

    @Override
    public void onCommand(Bundle data) {
        // Without "extra_locale", nothing is stored or changed.
        if (data.containsKey("extra_locale")) {
            Locale locale = (Locale) data.getSerializable("extra_locale");
            // The locale is persisted even when it already matches the default; for example,
            // English (US) is stored as "en-US".
            persistSetupLocale(mContext, locale);
            // The set-locale service starts only for a locale that differs from
            // Locale.getDefault().
            if (!locale.equals(Locale.getDefault())) {
                mContext.startService(SettingsIntents.getSetLocaleIntent(locale));
            }
        }
    }

    private static void persistSetupLocale(Context context, Locale locale) {
        ContentValues values = new ContentValues(1);
        values.put("setup_locale", locale.toLanguageTag());
        context.getContentResolver().update(SettingsContract.SETUP_LOCALE_URI, values, null, null);
    }

    @Override
    public int getCommand() {
        return 7;
    }
}
