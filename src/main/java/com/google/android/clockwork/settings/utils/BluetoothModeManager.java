package com.google.android.clockwork.settings.utils;

/** The Bluetooth mode the watch talks to its phone in: 0 unknown, 1 non-alt, 2 alt (iOS). */
public interface BluetoothModeManager {

    int getBluetoothMode();

    int getBluetoothModeStrict();

    void setBluetoothMode(boolean isAltMode);
}
