/*
 * Stand-in for the settings app's locale service: SET_LOCALE switches the system language to the
 * locale in the intent's extras (language, country, variant).
 */
package com.google.android.clockwork.settings;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.IBinder;
import android.os.LocaleList;

import java.util.Locale;

/**
 * On SET_LOCALE, sets the Locale built from the intent's extras as the default and on the system
 * and app Resources; every start then stops itself.
 */
public class LocaleService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ("com.google.android.clockwork.settings.SET_LOCALE".equals(intent.getAction())) {
            Locale locale = new Locale(intent.getStringExtra("locale.language"),
                    intent.getStringExtra("locale.country"), intent.getStringExtra("locale.variant"));
            Locale.setDefault(locale);
            for (Resources resources : new Resources[] {Resources.getSystem(),
                    getApplicationContext().getResources()}) {
                Configuration configuration = new Configuration(resources.getConfiguration());
                configuration.setLocales(new LocaleList(locale));
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
