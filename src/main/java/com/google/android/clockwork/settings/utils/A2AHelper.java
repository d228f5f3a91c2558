package com.google.android.clockwork.settings.utils;

import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import java.util.Locale;

/**
 * App-to-app pairing: the phone's companion asks through the broadcast
 * com.google.android.clockwork.A2APairing, which carries the pairing code and the PendingIntent
 * ("reply") that accepts it.
 */
public final class A2AHelper {

    private static final String TAG = "A2AHelper";

    private A2AHelper() {
    }

    /** Accepts the pairing: answers the sender through its reply. */
    public static void acceptPairing(Intent intent) {
        PendingIntent reply = intent.getParcelableExtra("reply");
        if (reply == null) {
            Log.w(TAG, "A2A pairing request without a reply");
            return;
        }
        try {
            reply.send();
        } catch (PendingIntent.CanceledException e) {
            Log.w(TAG, "A2A pairing sender went away", e);
        }
    }

    /** The key shown to the user: the code as six digits, like the classic pairing key. */
    public static String formatCode(String code) {
        if (code == null || !code.matches("\\d{1,6}")) {
            return code;
        }
        return String.format(Locale.US, "%06d", Integer.parseInt(code));
    }
}
