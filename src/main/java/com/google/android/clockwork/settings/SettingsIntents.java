/*
 * Collects fixed package-and-class names used to address services, activities and receivers. Most
 * sit in the wearable settings package; others are in the companion app package or separate
 * packages. getSetLocaleIntent is the one place that also supplies an action and extras. Every
 * other constant only pins a target, and callers attach their own action and data. Because each
 * intent built on these names is explicit, only the named component can receive it, and delivery
 * fails if that package or class is not installed.
 */
package com.google.android.clockwork.settings;

import android.content.ComponentName;
import android.content.Intent;

import java.util.Locale;

/** Wearable settings relevant intents and components. */
public class SettingsIntents {

  // OS components.

  public static final ComponentName TIME_SERVICE_COMPONENT =
      new ComponentName("com.google.android.apps.wearable.settings",
                        "com.google.android.clockwork.settings.TimeService");

  /**
   * Same settings package as the time service above and the sunlight mode service below, so all
   * three are handled by one app.
   */
  public static final ComponentName AIRPLANE_MODE_SERVICE_COMPONENT =
      new ComponentName("com.google.android.apps.wearable.settings",
                        "com.google.android.clockwork.settings.AirplaneModeService");

  public static final ComponentName SUNLIGHT_MODE_SERVICE_COMPONENT =
      new ComponentName("com.google.android.apps.wearable.settings",
                        "com.google.android.clockwork.settings.SunlightModeService");

  /** Returns an intent that sets a new system locale from the given locale's parts. */
  public static Intent getSetLocaleIntent(Locale locale) {
    // Sends the locale as three separate strings instead of the Locale object, so the receiver has
    // to rebuild it from the extras; for example, Locale.SIMPLIFIED_CHINESE sends language "zh"
    // and country "CN". LOCALE_SERVICE_COMPONENT is declared below this method but is already set
    // when it runs, because static fields are initialized when the class is loaded, before any
    // call.
    return new Intent("com.google.android.clockwork.settings.SET_LOCALE")
        .setComponent(LOCALE_SERVICE_COMPONENT)
        .putExtra("locale.language", locale.getLanguage())
        .putExtra("locale.country", locale.getCountry())
        .putExtra("locale.variant", locale.getVariant());
  }

  /**
   * Private, so other classes can reach the locale service only through getSetLocaleIntent, which
   * always adds the matching action and extras.
   */
  private static final ComponentName LOCALE_SERVICE_COMPONENT =
      new ComponentName("com.google.android.apps.wearable.settings",
                        "com.google.android.clockwork.settings.LocaleService");

  /**
   * A service which configures doze.
   */
  private static final ComponentName CONFIG_DOZE_SERVICE_COMPONENT =
      new ComponentName("com.google.android.apps.wearable.settings",
                        "com.google.android.clockwork.settings.ConfigureDozeService");

  /**
   * A service to handle retail mode.
   */
  public static final ComponentName RETAIL_SERVICE_COMPONENT =
      new ComponentName("com.google.android.apps.wearable.settings",
                        "com.google.android.clockwork.settings.RetailService");

  /**
   * A service which holds the update lock.
   */
  public static final ComponentName UPDATE_LOCK_SERVICE_COMPONENT =
      new ComponentName("com.google.android.apps.wearable.settings",
                        "com.google.android.clockwork.settings.UpdateLockHolderService");

  /**
   * A service which configures chosen apps.
   */
  public static final ComponentName CONFIG_CHOSEN_APPS_SERVICE =
      new ComponentName("com.google.android.apps.wearable.settings",
                        "com.google.android.clockwork.settings.ConfigureChosenAppsService");

  /**
   * A receiver to handle the companion mac address.
   */
  public static final ComponentName COMPANION_MAC_ADDRESS_RECEIVER =
      new ComponentName("com.google.android.apps.wearable.settings",
                        "com.google.android.clockwork.settings.BluetoothCompanionReceiver");

  /**
   * A service for Wifi settings.
   */
  public static final ComponentName WIFI_SETTINGS_SERVICE_COMPONENT =
      new ComponentName("com.google.android.apps.wearable.settings",
                        "com.google.android.clockwork.settings.wifi.WifiSettingsService");

  /**
   * Activity for editing Wifi settings.
   */
  public static final ComponentName WIFI_SETTINGS_ACTIVITY_COMPONENT =
      new ComponentName("com.google.android.apps.wearable.settings",
                        "com.google.android.clockwork.settings.wifi.WifiSettingsActivity");

  /**
   * Main wearable settings activity
   */
  public static final ComponentName MAIN_SETTINGS_ACTIVITY_COMPONENT =
      new ComponentName("com.google.android.apps.wearable.settings",
                        "com.google.android.clockwork.settings.MainSettingsActivity");

  /**
   * Sets country code for wifi.
   */
  public static final ComponentName WIFI_COUNTRY_CODE_SERVICE_COMPONENT =
      new ComponentName("com.google.android.apps.wearable.settings",
                        "com.google.android.clockwork.settings.wifi.WifiCountryCodeService");

  /**
   * Disables fitness services.
   */
  public static final ComponentName DISABLE_FITNESS_SERVICE_COMPONENT =
      new ComponentName("com.google.android.apps.wearable.settings",
                        "com.google.android.clockwork.settings.DisableFitnessService");

  /**
   * A service for the pay-on-stem configuration.
   */
  public static final ComponentName PAY_ON_STEM_SERVICE_COMPONENT =
      new ComponentName("com.google.android.apps.wearable.settings",
                        "com.google.android.clockwork.settings.PayOnStemService");

  // Companion --> wear components.

  public static final ComponentName WIFI_SETTINGS_RELAY_SERVICE_COMPONENT =
      new ComponentName("com.google.android.wearable.app",
                        "com.google.android.clockwork.home.wifi.WifiSettingsRelayService");

  /**
   * Developer options activity
   */
  public static final ComponentName DEVELOPER_OPTIONS_COMPONENT =
          new ComponentName("com.google.android.wearable.app",
                  "com.google.android.clockwork.home.developer.DeveloperOptionsActivity");

  // Cellular components.

  public static final ComponentName SIM_LOCKED_DIALOG_COMPONENT =
      new ComponentName("com.google.android.apps.wearable.settings",
                        "com.google.android.clockwork.settings.cellular.SimLockedDialog");

  /**
   * Unlike the cellular dialog above, this and the next name point into the companion app package,
   * not the settings package, so they resolve in a different app.
   */
  public static final ComponentName TIME_CHANGE_SERVICE_COMPONENT =
      new ComponentName("com.google.android.wearable.app",
          "com.google.android.clockwork.home.settings.TimeChangeService");

  /**
   * Also in the companion app package; like the other constants here, it fixes which component
   * handles the intent but not the action it is sent with.
   */
  public static final ComponentName COMPANION_MCCMNC_COMPONENT =
      new ComponentName("com.google.android.wearable.app",
          "com.google.android.clockwork.home.settings.FetchCompanionMccmncReceiver");

  /**
   * A receiver for the Bluetooth HFP client.
   */
  public static final ComponentName HFP_CLIENT_COMPONENT =
      new ComponentName("com.google.android.apps.wearable.settings",
              "com.google.android.clockwork.settings.connectivity.HFPBroadcastReceiver");

  // CellBroadcast service
  public static final ComponentName CELL_BROADCAST_CONFIG_SERVICE_COMPONENT =
      new ComponentName("com.google.android.apps.wearable.cellbroadcast",
          "com.google.android.clockwork.cmas.CellBroadcastConfigService");

  /**
   * Lives in its own package, separate from both the settings app and the companion app, so it is
   * available only where that package is installed.
   */
  public static final ComponentName MOBILE_SIGNAL_DETECTOR_SERVICE_COMPONENT =
      new ComponentName("com.google.android.apps.wearable.mobilesignaldetector",
              "com.google.android.clockwork.mobilesignaldetector.DetectorService");

  /**
   * Cloud sync opt-in service
   */
  public static final ComponentName CLOUD_SYNC_OPT_IN_COMPONENT_NAME =
      new ComponentName(
          "com.google.android.wearable.app",
          "com.google.android.clockwork.home.cloudsync.CloudSyncOptInService");

  /**
   * The opt-in settings activity is in the settings package, while the opt-in service just above
   * is in the companion app package, so the two are addressed in different apps.
   */
  public static final ComponentName CLOUD_SYNC_SETTINGS_ACTIVITY_COMPONENT_NAME =
          new ComponentName("com.google.android.apps.wearable.settings",
           "com.google.android.clockwork.settings.CloudSyncOptInSettingsActivity");

  /**
   * Unsupported Language Dialog
   */
  public static final ComponentName UNSUPPORTED_LANGUAGE_DIALOG_COMPONENT_NAME =
          new ComponentName("com.google.android.apps.wearable.settings",
                  "com.google.android.clockwork.settings.UnsupportedLanguageDialog");

  /**
   * The private constructor stops anyone from creating an instance of this holder of constants and
   * a static builder.
   */
  private SettingsIntents() {}
}
