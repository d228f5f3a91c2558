/*
 * Binder interface that carries a single integer result code from another process. A remote caller
 * sends a TRANSACTION_onResult call, and Stub checks the token, reads the int and passes it to the
 * subclass's onResult.
 */
package com.google.android.clockwork.companionrelay;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICompanionRelayCallback extends IInterface {

  abstract class Stub extends Binder implements ICompanionRelayCallback {

    /**
     * Interface token: the incoming Parcel must start with this same string, or enforceInterface
     * throws instead of dispatching.
     */
    private static final String DESCRIPTOR =
        "com.google.android.clockwork.companionrelay.ICompanionRelayCallback";

    static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION;

    public Stub() {
      attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException {
      // INTERFACE_TRANSACTION replies with the descriptor; any code not matched here falls back to
      // Binder's default handling.
      switch (code) {
        case INTERFACE_TRANSACTION: {
          reply.writeString(DESCRIPTOR);
          return true;
        }
        case TRANSACTION_onResult: {
          data.enforceInterface(DESCRIPTOR);
          int resultCode = data.readInt();
          this.onResult(resultCode);
          // Written after onResult returns, so a RuntimeException thrown by onResult escapes
          // before any reply is written.
          reply.writeNoException();
          return true;
        }
      }
      return super.onTransact(code, data, reply, flags);
    }
  }

  void onResult(int resultCode) throws RemoteException;
}
