/*
 * Turns a WizardStack into the string that travels in the "scriptUri" extra, and back. The string
 * is the stack's parcel in Base64, so it carries every field of each action.
 */
package com.google.android.wizardmanager;

import android.os.Parcel;
import android.util.Base64;

public final class WizardStackSerializer {

    private WizardStackSerializer() {
    }

    public static String serializeWizardStack(WizardStack stack) {
        Parcel parcel = Parcel.obtain();
        try {
            stack.writeToParcel(parcel, 0);
            return Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP);
        } finally {
            parcel.recycle();
        }
    }

    /** Returns null for a missing string. */
    public static WizardStack deserializeWizardStack(String serialized) {
        if (serialized == null) {
            return null;
        }
        byte[] bytes = Base64.decode(serialized, Base64.NO_WRAP);
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            return new WizardStack(parcel);
        } finally {
            parcel.recycle();
        }
    }
}
