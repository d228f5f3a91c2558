/*
 * Stand-in for the store's setup service interface, written by hand in the form AIDL gives.
 */
package com.android.vending.setup;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.os.ResultReceiver;

public interface IPlaySetupService extends IInterface {

    /** The service's side. */
    abstract class Stub extends Binder implements IPlaySetupService {
        private static final String DESCRIPTOR = "com.android.vending.setup.IPlaySetupService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The interface of a binder in this process. */
        public static IPlaySetupService asInterface(IBinder binder) {
            return binder == null ? null
                    : (IPlaySetupService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    /** Starts the setup-time app installs. */
    void startVpa() throws RemoteException;

    void startDownloads() throws RemoteException;

    /** Answers through the receiver when the installs and downloads are done. */
    void performFinalHoldAsync(ResultReceiver resultReceiver) throws RemoteException;
}
