/*
 * Pairing listener that turns bonding results into pairing-log events. Pairing requests are
 * ignored, completion logs SUCCESSFUL_BONDING, and failures map their error id to a failure state.
 * Each state is wrapped in a CwEvent and sent through the logger obtained in the constructor.
 */
package com.google.android.wearable.setupwizard.core;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.google.android.clockwork.common.logging.ClearcutCwEventLogger;
import com.google.android.clockwork.common.logging.CwEventLogger;
import com.google.android.clockwork.setup.PairingInterface;
import com.google.common.base.Preconditions;
import com.google.common.logging.Cw;

/**
 * A pairing listener that logs the status of bonding.
 */
public class BondLogger implements PairingInterface.Listener {
    /**
     * Package-private and not final; set once in the constructor.
     */
    CwEventLogger mEventLogger;

    public BondLogger(Context context) {
        // A missing logger instance makes construction throw NullPointerException here, not at the
        // first log call.
        mEventLogger = Preconditions.checkNotNull(ClearcutCwEventLogger.getInstance(context));
    }

    @Override
    public void onPairingRequested(BluetoothDevice bluetoothDevice, String code) { }

    @Override
    public void onPairingComplete(boolean success) {
        // Only a successful completion is a bonding; a failed one has been reported as a failure.
        if (success) {
            logPairingEvent(Cw.CwPairingLog.CwPairingLogState.SUCCESSFUL_BONDING);
        }
    }

    @Override
    public void onPairingFailure(int errorId, boolean isRetriable) {
        Cw.CwPairingLog.CwPairingLogState pairingEvent =
                Cw.CwPairingLog.CwPairingLogState.FAILED_BONDING;
        // Example: -9 gives WRONG_DEVICE_WHILE_BONDING, -4 gives FAILED_BONDING_CREATION, -2 gives
        // FAILED_BONDING_ADAPTER_DISABLED, and -1 gives FAILED_BONDING_TIMEOUT. Any other id, such
        // as 0 or -11, keeps FAILED_BONDING. isRetriable is not read.
        switch(errorId) {
            case -10:
            case -9:
            case -8:
                pairingEvent =
                        Cw.CwPairingLog.CwPairingLogState.WRONG_DEVICE_WHILE_BONDING;
                break;
            case -7:
            case -6:
            case -5:
            case -4:
            case -3:
                pairingEvent =
                        Cw.CwPairingLog.CwPairingLogState.FAILED_BONDING_CREATION;
                break;
            case -2:
                pairingEvent =
                        Cw.CwPairingLog.CwPairingLogState.FAILED_BONDING_ADAPTER_DISABLED;
                break;
            case -1:
                pairingEvent =
                        Cw.CwPairingLog.CwPairingLogState.FAILED_BONDING_TIMEOUT;
                break;
            default:
                // Default already set to something generic
        }
        logPairingEvent(pairingEvent);
    }

    private void logPairingEvent (Cw.CwPairingLog.CwPairingLogState state) {
        Cw.CwPairingLog.Builder pairingLog =
                Cw.CwPairingLog.newBuilder()
                        .setState(state);
        // The CwEvent builder is passed unbuilt, with the pairing log builder set on it.
        mEventLogger.logEvent(Cw.CwEvent.newBuilder().setPairingLog(pairingLog));
    }
}
