/*
 * Launches the wearable setup flow. On a fresh start it gathers four device conditions and maps
 * them through getScriptUriResource to one string resource naming a wizard script. It hands that
 * script, with the launch intent, to WizardManager.runScript and then finishes itself. A launch
 * carrying the desk-dock category finishes at once without running anything.
 */
package com.google.android.wearable.setupwizard.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemProperties;
import android.support.annotation.StringRes;
import android.support.annotation.VisibleForTesting;

import com.android.setupwizardlib.util.Partner;
import com.google.android.clockwork.common.emulator.EmulatorUtil;
import com.google.android.clockwork.common.logging.LoggingUtils;
import com.google.android.clockwork.settings.utils.FeatureManager;
import com.google.android.wearable.setupwizard.LifecycleManager;
import com.google.android.wearable.setupwizard.R;
import com.google.android.wearable.setupwizard.Utils;
import com.google.android.wizardmanager.WizardManager;

/**
 * Main entry point activity for the setup wizard.
 */
public class SetupWizardActivity extends Activity {
  private final String TAG = SetupWizardActivity.class.getSimpleName();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Suppress if from desk-dock intent
    Intent startIntent = getIntent();
    // Both null checks guard getCategories, which returns null when the intent has no categories;
    // a desk-dock launch exits before the firstRun extra is written.
    if (startIntent != null
        && startIntent.getCategories() != null
        && startIntent.getCategories().contains(Intent.CATEGORY_DESK_DOCK)) {
      LoggingUtils.logDebugOrNotUser(TAG, "suppressing desk dock intent");
      finish();
      return;
    }

    // Mark the intent as the first run before handing it to the wizard script.
    if (startIntent != null) {
      // The extra is written into this activity's own intent object, the same one passed to
      // runScript below.
      startIntent.putExtra("firstRun", true);
    }

    int resource = 0;
    // Only a fresh launch reads the conditions, runs the script and finishes; when the activity is
    // recreated with saved state, this block is skipped.
    if (savedInstanceState == null) {
      final boolean isEmulator = EmulatorUtil.inEmulator();
      final boolean isLocalEditionDevice =
          FeatureManager.INSTANCE.get(this).isLocalEditionDevice();
      final boolean isUpgradeFlow = Utils.isPreviouslySetup(
          getApplicationContext().getContentResolver());
      final boolean isLeSwitchStarted =
          SystemProperties.getBoolean("persist.sys.leswitch_started", false);

      // Notify the lifecycle manager that the home activity has started.
      LifecycleManager.get(getApplicationContext()).notifyHomeActivityStart(this);

      resource = getScriptUriResource(isEmulator, isLocalEditionDevice, isUpgradeFlow,
          isLeSwitchStarted);

      WizardManager.runScript(this, startIntent, Partner.getString(this, resource));

      // finish runs right after runScript returns, so on this path the activity shows no screen of
      // its own.
      finish();
    }
  }

  /**
   * Returns the resource ID of the Wizard script for the corresponding condition
   */
  @StringRes
  @VisibleForTesting
  static int getScriptUriResource(boolean isEmulator, boolean isLocalEdition,
      boolean isUpgradeFlow, boolean isLeSwitchStarted) {
    // Conditions are checked in a fixed priority: emulator, then upgrade, then the reset property,
    // then local edition. For example, an upgrade on a local-edition device with the reset
    // property set returns wizard_script_upgrade_local_edition_uri, because the upgrade branch
    // returns before isLeSwitchStarted is read.
    if (isEmulator) {
      return R.string.wizard_script_emulator_uri;
    }

    if (isUpgradeFlow) {
      if (isLocalEdition) {
        return R.string.wizard_script_upgrade_local_edition_uri;
      } else {
        return R.string.wizard_script_upgrade_uri;
      }
    }

    if (isLeSwitchStarted) {
      return R.string.wizard_script_reset_uri;
    }

    if (isLocalEdition) {
      return R.string.wizard_script_local_edition_uri;
    } else {
      return R.string.wizard_script_uri;
    }
  }
}
