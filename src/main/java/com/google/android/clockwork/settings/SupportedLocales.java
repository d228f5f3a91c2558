/*
 * Chooses which locales to offer from device features. Local-edition devices get only the default
 * list unless a setting enables all languages. Non-unified builds get the system list, and unified
 * builds get the system list merged with the defaults. getUserLocales then drops locales whose
 * country is XA on user builds, and LocaleInfo pairs each locale with a capitalized display name
 * that sorts by collation.
 */
package com.google.android.clockwork.settings;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import com.google.android.clockwork.settings.utils.FeatureManager;
import com.google.common.collect.Lists;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Returns the locales supported on this variant of the product. */
@TargetApi(23)
public class SupportedLocales {

  public static final Locale[] getLocales(Context context) {
    FeatureManager featureManager = FeatureManager.INSTANCE.get(context);

    if (featureManager.isLocalEditionDevice()) {
      SettingsContentResolver contentResolver =
          new DefaultSettingsContentResolver(context.getContentResolver());

      // Reads the enable_all_languages row from the setup locale settings. A missing row or a
      // query with no cursor gives the default 0, which keeps the restricted list; any nonzero
      // value falls through to the build checks below.
      int supportAll =
          contentResolver.getIntValueForKey(
              SettingsContract.SETUP_LOCALE_URI,
              "enable_all_languages",
              0);

      if (supportAll == 0) {
        return LE_DEFAULT_LOCALES;
      }
    }

    if (!featureManager.isUnifiedBuild()) {
      // Returns the shared static array itself, not a copy.
      return SystemLocales.LOCALES;
    }

    // Copies the system list and appends each default not already present, so system order comes
    // first. If zh_CN is already in the system list, the result has the same entries as the system
    // list.
    List<Locale> locales = Lists.newArrayList(SystemLocales.LOCALES);
    for (Locale locale : LE_DEFAULT_LOCALES) {
      if (!locales.contains(locale)) {
        locales.add(locale);
      }
    }
    Locale[] array = new Locale[locales.size()];
    return locales.toArray(array);
  }

  public static final List<Locale> getUserLocales(Context context) {
    Locale[] locales = SupportedLocales.getLocales(context);
    ArrayList<Locale> returnValue = new ArrayList<>(locales.length);
    for (int i = 0; i < locales.length; i++) {
      // Filter out locales with country XA on user builds.
      boolean skip =
          "user".equals(Build.TYPE) && "XA".equals(locales[i].getCountry());
      if (!skip) {
        returnValue.add(locales[i]);
      }
    }
    return returnValue;
  }

  public static final List<LocaleInfo> getUserLocaleInfos(List<Locale> allLocales) {
    ArrayList<LocaleInfo> returnValue = new ArrayList<>(allLocales.size());
    for (int i = 0; i < allLocales.size(); i++) {
      returnValue.add(new LocaleInfo(allLocales.get(i)));
    }
    return returnValue;
  }

  public static final class LocaleInfo implements Comparable<LocaleInfo> {
    /**
     * Created once, for the default locale at class load, so sorting follows that locale rather
     * than each entry's own language.
     */
    static final Collator sCollator = Collator.getInstance();

    public final Locale locale;
    public final String displayName;

    public LocaleInfo(Locale l) {
      locale = l;
      // Names each locale in its own language, then uppercases only the first character; for
      // example, "español" becomes "Español". An empty name is kept as is, because charAt(0) would
      // throw on it.
      String name = locale.getDisplayName(locale);
      if (name.length() == 0) {
        displayName = name;
      } else {
        char displayChar = Character.toUpperCase(name.charAt(0));
        displayName = displayChar + name.substring(1);
      }
    }

    @Override
    public int compareTo(LocaleInfo another) {
      // Compares by display name only, so two locales with the same name compare as 0.
      return sCollator.compare(displayName, another.displayName);
    }
  }

  /**
   * Used both as the whole result on restricted local-edition devices and as the extra entries
   * merged in on unified builds.
   */
  private static final Locale[] LE_DEFAULT_LOCALES = {Locale.SIMPLIFIED_CHINESE};
}
