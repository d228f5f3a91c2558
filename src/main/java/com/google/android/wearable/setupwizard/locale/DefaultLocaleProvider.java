/*
 * Supplies the locales offered during setup and applies the one chosen. getLocales reads the user
 * locale list from SupportedLocales, and setLocale forwards the choice to AdapterManager as a
 * command carrying the locale in a Bundle.
 */
package com.google.android.wearable.setupwizard.locale;

import android.content.Context;
import android.os.Bundle;

import com.google.android.clockwork.settings.SupportedLocales;
import com.google.android.clockwork.settings.utils.FeatureManager;
import com.google.android.wearable.setupwizard.core.AdapterManager;

import java.util.List;
import java.util.Locale;

public class DefaultLocaleProvider implements LocaleProvider {
  public Context mContext;
  public AdapterManager mAdapterManager;

  public DefaultLocaleProvider(Context context, AdapterManager adapterManager) {
    mContext = context;
    mAdapterManager = adapterManager;
  }

  @Override
  public List<Locale> getLocales() {
    // FeatureManager is initialized with the context on every call, before SupportedLocales builds
    // the list.
    FeatureManager.INSTANCE.get(mContext).initialize(mContext);
    return SupportedLocales.getUserLocales(mContext);
  }

  @Override
  public void setLocale(Locale locale) {
    Bundle args = new Bundle();
    args.putSerializable("extra_locale", locale);
    // Delegate the locale change to the adapter manager.
    mAdapterManager.onCommand(7, args);
  }

}
