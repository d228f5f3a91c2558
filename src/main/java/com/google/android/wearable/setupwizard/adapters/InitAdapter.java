/*
 * Applies first-run device defaults for command 4. The steps run in order: checkin settings from
 * resources go to the settings provider, the font scale is aligned with the configured default,
 * and the handwriting input method is enabled. Media volume is set to three quarters, alarm and
 * ring are silenced, and the location settings broadcast is sent. Play setup is enabled last. Each
 * step is independent; failures are logged or ignored, and the later steps still run.
 */
package com.google.android.wearable.setupwizard.adapters;

import android.app.ActivityManagerNative;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.ArrayMap;
import android.util.ArraySet;
import android.util.Log;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.android.internal.inputmethod.InputMethodUtils;
import com.google.android.clockwork.common.emulator.EmulatorUtil;
import com.google.android.clockwork.settings.SettingsContract;
import com.google.android.wearable.setupwizard.R;
import com.google.android.wearable.setupwizard.core.CommandAdapter;
import com.google.android.wearable.setupwizard.services.PlaySetupManagerService;

import java.util.List;

public class InitAdapter implements CommandAdapter {

    private Context mContext;

    public InitAdapter(Context context) {
        mContext = context;
    }

    @Override
    public void onCommand(Bundle data) {
        updateGmsSettings();
        updateTextSizeSettings();

        // Make sure the Handwriting IME is enabled.
        enableAdditionalInputMethods(
                "com.google.android.apps.handwriting.ime/"
                + "com.google.android.wearable.input.handwriting.HandwriterInputMethodService");

        updateVolumes();

        updateGoogleLocationSettings();

        PlaySetupManagerService.setEnabled(mContext, true);
    }

    @Override
    public int getCommand() {
        return 4;
    }

    /**
     * Copies the checkin timeout and the two skip flags from resources into the checkin settings
     * row in a single provider update.
     */
    private void updateGmsSettings() {
        ContentValues values = new ContentValues(2);
        Resources res = mContext.getResources();
        int timeoutInMinutes = res.getInteger(R.integer.gms_checkin_timeout_min);
        boolean canSkipGmsCheckin = res.getBoolean(R.bool.can_skip_gms_checkin);
        boolean canSkipGmsCheckinAlternative = res.getBoolean(R.bool.can_skip_gms_checkin_alt);
        values.put("gms_checkin_timeout_min", timeoutInMinutes);
        values.put("can_skip_gms_checkin", canSkipGmsCheckin);
        values.put("can_skip_gms_checkin_alt", canSkipGmsCheckinAlternative);
        int numUpdate = mContext.getContentResolver().update(SettingsContract.CHECKIN_URI,
                values, null, null);
        // Fewer than two updated rows only produces a warning; setup continues either way.
        if (numUpdate < 2) {
            Log.w("InitAdapter", "Fail to update gms settings:" + timeoutInMinutes + ";"
                    + canSkipGmsCheckin);
        }
    }

    private void updateTextSizeSettings() {
        Configuration currentConfig = new Configuration();
        // If the configuration cannot be read, the freshly constructed configuration is used as
        // is.
        try {
            currentConfig.updateFrom(ActivityManagerNative.getDefault().getConfiguration());
        } catch (RemoteException e) {
        }

        String textSize;
        // On the emulator, the value comes from a system property, "1.0" when it is unset.
        if (!EmulatorUtil.inEmulator()) {
            textSize = mContext.getResources().getString(R.string.default_text_size);
        } else {
            textSize = SystemProperties.get("ro.emu.default_text_size", "1.0");
        }

        // A non-numeric value makes parseFloat throw NumberFormatException.
        float newTextSize = Float.parseFloat(textSize);
        // A tolerance avoids a pointless persistent update. For example, 1.0 against 1.0 returns
        // early; 1.1 against 1.0 differs by 0.1 and is written.
        if (Math.abs(newTextSize - currentConfig.fontScale) < 0.001f) {
            return;
        }

        Log.i("InitAdapter", "Overriding font scale from " + currentConfig.fontScale + " to "
                + newTextSize);

        currentConfig.fontScale = newTextSize;
        try {
            // The update is persistent, so the new font scale outlives this process; a
            // RemoteException here is ignored.
            ActivityManagerNative.getDefault().updatePersistentConfiguration(currentConfig);
        } catch (RemoteException e) {
        }
    }

    /**
     * A linear search by id that returns null when no installed input method matches.
     */
    private static InputMethodInfo findInputMethodInfo(List<InputMethodInfo> imis, String imiId) {
        for (int i = 0; i < imis.size(); i++) {
            InputMethodInfo imi = imis.get(i);
            if (imi.getId().equals(imiId)) {
                return imi;
            }
        }
        return null;
    }

    /**
     * Reads the enabled input methods from secure settings and adds each requested id. Each id is
     * added only if it is installed, is a system IME, and is not already enabled. The whole list
     * is then written back.
     */
    private void enableAdditionalInputMethods(String... additionalInputMethods) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> availableImiIds = imm.getInputMethodList();

        ContentResolver contentResolver = mContext.getContentResolver();
        String enabledInputMethodsStr = Settings.Secure.getString(contentResolver,
                Settings.Secure.ENABLED_INPUT_METHODS);
        ArrayMap<String, ArraySet<String>> enabledInputMethods =
                InputMethodUtils.parseInputMethodsAndSubtypesString(enabledInputMethodsStr);

        // Enable additional input methods.
        for (String imiId : additionalInputMethods) {
            InputMethodInfo imi = findInputMethodInfo(availableImiIds, imiId);
            if (imi != null && InputMethodUtils.isSystemIme(imi)
                    && !enabledInputMethods.containsKey(imi.getId())) {
                Log.i("InitAdapter", "Enabling additional input method: " + imi.getId());
                // A newly enabled input method gets an empty subtype set.
                enabledInputMethods.put(imi.getId(), new ArraySet<String>());
            }
        }

        // Write back the new list.
        enabledInputMethodsStr = InputMethodUtils.buildInputMethodsAndSubtypesString(
                enabledInputMethods);
        // The list is written back even when nothing was added.
        Settings.Secure.putString(contentResolver, Settings.Secure.ENABLED_INPUT_METHODS,
                enabledInputMethodsStr);
    }

    private void updateVolumes() {
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // Truncates three quarters of the maximum media volume; a maximum of 15 gives 11.25, so
        // 11.
        int max = (int) (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * .75f);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
        // Alarm and ring start at zero, with vibrate-when-ringing turned on; flag 0 shows no
        // volume UI.
        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, 0, 0);
        audioManager.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
        Settings.System.putInt(mContext.getContentResolver(),
                Settings.System.VIBRATE_WHEN_RINGING, 1);
    }

    /**
     * Sends a plain system broadcast carrying no extras.
     */
    private void updateGoogleLocationSettings() {
        Intent intent = new Intent("com.google.android.apps.wearable.settings.SET_LGAAYL");
        mContext.sendBroadcast(intent);
    }
}
