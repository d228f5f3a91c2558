package com.google.android.wearable.setupwizard.locale;

import java.util.List;
import java.util.Locale;

/** The languages the watch offers, and the way to switch to one. */
public interface LocaleProvider {

    List<Locale> getLocales();

    void setLocale(Locale locale);
}
