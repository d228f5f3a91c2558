package com.google.android.clockwork.setup;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothStatusCodes;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.clockwork.settings.utils.A2AHelper;
import com.google.android.clockwork.settings.utils.FeatureManager;

import java.util.List;

/**
 * Pairs the user's phone with this wearable device, using BLE to discover each other and
 * Bluetooth Classic to establish the bond.  It is constructed with a Context and a Listener that
 * is notified about the progress of pairing.
 *
 * After construction, start() must be called with a BluetoothAdapter so that discovery, scanning
 * and advertising are running before the user initiates pairing on the phone.
 *
 * Once the user initiates the pairing flow on their phone, they are given a pairing key.  That key
 * is passed to the onPairingRequested() callback upon receiving a PAIRING_REQUEST intent.
 */
public class PairingManager {

  private boolean DEBUG = true;
  private String TAG = "PairingManager";

  private Context mContext;
  private PairingInterface.Listener mListener;

  private TimeoutListener mTimeoutListener;
  private BondStateChangeListener mBondStateChangeListener;
  private BleConnectionGuard mConnectionGuard;
  private Discoverable mDiscoverable;
  private Scanner mScanner;
  private Advertiser mAdvertiser;

  private boolean mIsRunning;
  // whether we're in Classic Bluetooth mode, after using BLE to make the initial connection
  private boolean mIsAltMode;

  private SecretHandshake mSecretHandshake;


  private PairingManager() {
    throw new RuntimeException("Not supported");
  }

  /**
   * Creates a pairing manager.
   */
  public PairingManager(Context context, PairingInterface.Listener listener) {
    mListener = listener;
    mContext = context;

    mTimeoutListener = new TimeoutListener();

    boolean isLocalEdition = FeatureManager.INSTANCE.get(context).isLocalEditionDevice();
    mSecretHandshake = new SecretHandshake(isLocalEdition);

    mConnectionGuard = new BleConnectionGuard();

    mBondStateChangeListener = new BondStateChangeListener();
  }

  public void start(BluetoothAdapter adapter) {
    if (mIsRunning) {
      debugLog("PairingManager is already running - ignoring request to start.");
      return;
    }

    debugLog("Starting the PairingManager");

    mIsRunning = true;
    mIsAltMode = false;

    initWithAdapter(adapter);

    mTimeoutListener.start();
    mBondStateChangeListener.start();
    mConnectionGuard.start();
    mDiscoverable.start();
    mScanner.start();
    mAdvertiser.start();
  }

  /**
   * Stop this pairing in its tracks.
   *
   * @param isError if true, the listener is told that pairing did not complete and the pairing
   *                attempt ID is toggled
   */
  public void stop(boolean isError) {
    if (!mIsRunning) {
      debugLog("PairingManager is not running - ignoring request to stop.");
      return;
    }

    debugLog("Stopping the PairingManager");

    // Check for null objects because some of them are only created in start().
    if (mTimeoutListener != null) {
      mTimeoutListener.stop();
    }

    if (mBondStateChangeListener != null) {
      mBondStateChangeListener.stop();
    }

    if (mDiscoverable != null) {
      mDiscoverable.stop();
    }

    if (mScanner != null) {
      mScanner.stop();
    }

    if (mAdvertiser != null) {
      mAdvertiser.stop();
    }

    if (mConnectionGuard != null) {
      mConnectionGuard.stop();
    }

    mIsRunning = false;
    mIsAltMode = false;

    if (isError) {
      mListener.onPairingComplete(false);
      mSecretHandshake.togglePairingAttemptId();
    }
  }

  private void initWithAdapter(BluetoothAdapter adapter) {
    mAdvertiser = new Advertiser(adapter);
    mScanner = new Scanner(adapter);
    mDiscoverable = new Discoverable(adapter);
  }

  private void retryOnPairingError(String reason, int errorCode) {
    debugLog("Pairing failed.  Reason: " + reason);

    mListener.onPairingFailure(errorCode, true);

    mIsAltMode = false;

    mTimeoutListener.cancelBondTimeout();

    mBondStateChangeListener.stop();
    mDiscoverable.stop();
    mScanner.stop();
    mAdvertiser.stop();

    mListener.onPairingComplete(false);

    mSecretHandshake.togglePairingAttemptId();

    mBondStateChangeListener.start();
    mDiscoverable.start();
    mScanner.start();
    mAdvertiser.start();
  }

  private void debugLog(String msg) {
    if (DEBUG || Log.isLoggable(TAG, Log.DEBUG)) {
      Log.d(TAG, msg);
    }
  }

  private void warnLog(String msg) {
    if (Log.isLoggable(TAG, Log.WARN)) {
      Log.w(TAG, msg);
    }
  }

  private void errorLog(String msg) {
    Log.e(TAG, msg);
  }

  private class BleConnectionGuard extends BluetoothGattServerCallback {

    private BluetoothGattServer mGattServer;

    public void start() {
      debugLog("BleConnectionGuard.start()");

      BluetoothManager manager =
          (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
      mGattServer = manager.openGattServer(mContext, this);
    }

    public void stop() {
      debugLog("BleConnectionGuard.stop()");

      if (mGattServer != null) {
        mGattServer.close();
      }
    }

    @Override
    public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
      if (newState == BluetoothGatt.STATE_CONNECTED && device != null) {
        debugLog("Cancelling connection from: " + device.getAddress());
        mGattServer.cancelConnection(device);
      }
    }

    @Override
    public void onCharacteristicReadRequest(BluetoothDevice device, int requestId,
        int offset, BluetoothGattCharacteristic characteristic) {
      debugLog("onCharacteristicReadRequest()");
    }

    @Override
    public void onDescriptorReadRequest(BluetoothDevice device, int requestId,
        int offset, BluetoothGattDescriptor descriptor) {
      debugLog("onDescriptorReadRequest()");
    }
  }

  private class Discoverable {
    private BluetoothAdapter mAdapter;

    public Discoverable(BluetoothAdapter adapter) {
      mAdapter = adapter;
    }

    /**
     * Start discovery so that when the user checks for nearby devices in their phone, this device
     * shows up.
     */
    public void start() {
      debugLog("Discoverable.start()");

      mAdapter.setDiscoverableTimeout(java.time.Duration.ZERO);
      if (mAdapter.setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE)
          != BluetoothStatusCodes.SUCCESS) {
        mListener.onPairingFailure(-7, false);
        warnLog("Unable to set scan mode to discoverable.");
      }
    }

    public void stop() {
      debugLog("Discoverable.stop()");
      if (mAdapter.isEnabled()) {
        mAdapter.setScanMode(BluetoothAdapter.SCAN_MODE_NONE);
      }
    }
  }

  private class Scanner {

    private BluetoothAdapter mAdapter = null;
    private BluetoothLeScanner mBleScanner = null;
    private boolean mIsBonding;
    // The device whose advertisement carried our secret bytes, and which we are bonding with.
    private BluetoothDevice mBondingDevice;

    private ScanCallback mScanCallback = null;

    public Scanner(BluetoothAdapter adapter) {
      mAdapter = adapter;

      mBleScanner = adapter.getBluetoothLeScanner();

      mScanCallback = new ScanCallback() {
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
          warnLog("Ignoring batch scan results: expected them individually");
        }

        @Override
        public void onScanFailed(int errorCode) {
          warnLog("Got an error during scanning: " + errorCode);

          // Let the manager listener know something went wrong.
          mListener.onPairingFailure(-6, false);
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
          if (mSecretHandshake.dataContainsSecretBytes(result.getScanRecord().getBytes())) {
            BluetoothDevice device = result.getDevice();

            debugLog("Scanner.onScanResult(). device: " + device.getAddress() + ", bonding: "
                + mIsBonding);

            if (mIsBonding) {
              warnLog("Already creating bond but saw another result come in.");
              mListener.onPairingFailure(-9, false);
              return;
            }

            // Change from using BLE to Bluetooth Classic from here on out
            mIsAltMode = true;
            mIsBonding = true;
            mBondingDevice = device;
            mDiscoverable.stop();
            mScanner.stop();
            mAdvertiser.stop();

            try {
              Thread.sleep(500);
            } catch (InterruptedException e) {
              warnLog("Got an interrupted exception while sleeping.");
              mListener.onPairingFailure(-8, false);
            }

            mTimeoutListener.setBleBondTimeout();

            if (!device.createBond()) {
              retryOnPairingError("createBond() returned false", -10);
            }
          }
        }
      };
    }

    /**
     * Start scanning BLE advertisements to look for a device trying to pair.
     */
    public void start() {
      debugLog("Scanner.start()");
      mIsBonding = false;

      if (mBleScanner == null) {
        warnLog("Unable to start scanning: BleScanner is null.");
        mListener.onPairingFailure(-5, false);
        return;
      }

      try {
        mBleScanner.startScan(mScanCallback);
      } catch (IllegalStateException ex) {
        warnLog("Attempted to start LE scan when adapter was not on.");
        mListener.onPairingFailure(-2, false);
      }
    }

    /**
     * Stop scanning BLE advertisements
     */
    public void stop() {
      debugLog("Scanner.stop()");
      if (mAdapter.isEnabled() && mBleScanner != null) {
        mBleScanner.stopScan(mScanCallback);
      }
    }
  }

  private class Advertiser {

    private BluetoothAdapter mAdapter = null;
    private BluetoothLeAdvertiser mBleAdvertiser = null;
    private AdvertiseCallback mAdvertiseCallback = null;

    public Advertiser(BluetoothAdapter adapter) {
      mAdapter = adapter;
      mBleAdvertiser = adapter.getBluetoothLeAdvertiser();

      mAdvertiseCallback = new AdvertiseCallback() {

        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
          debugLog("Advertising onStartSuccess callback received.");
        }

        @Override
        public void onStartFailure(int errorCode) {
          errorLog("Advertising onStartFailure callback received. error=" + errorCode);
          mListener.onPairingFailure(-4, false);
        }
      };
    }

    public void start() {
      debugLog("Advertiser.start()");

      if (mBleAdvertiser == null) {
        warnLog("Unable to start advertising: BleAdvertiser is null.");
        mListener.onPairingFailure(-3, false);
        return;
      }

      try {
        mBleAdvertiser.startAdvertising(
            buildAdvertiseSettings(), buildAdvertisingData(), mAdvertiseCallback);
      } catch (IllegalStateException e) {
        warnLog("Unable to start advertising.");
        mListener.onPairingFailure(-2, false);
      }
    }

    public void stop() {
      debugLog("Advertiser.stop()");

      if (mAdapter.isEnabled() && mBleAdvertiser != null) {
        mBleAdvertiser.stopAdvertising(mAdvertiseCallback);
      }
    }

    private AdvertiseSettings buildAdvertiseSettings() {
      AdvertiseSettings settings =
          new AdvertiseSettings.Builder()
              .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_BALANCED)
              .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
              .build();
      debugLog(settings.toString());
      return settings;
    }

    private AdvertiseData buildAdvertisingData() {
      byte[] mfgValue = mSecretHandshake.getManufacturerValue();
      debugLog(String.format(
          "Manufacturer value: 0x%02X%02X%02X",
          mfgValue[0], mfgValue[1], mfgValue[2]));

      AdvertiseData data = new AdvertiseData.Builder()
          .addManufacturerData(0xE0, mfgValue)
          .setIncludeDeviceName(true)
          .build();
      debugLog(data.toString());

      return data;
    }
  }

  private class BondStateChangeListener {

    private static final String A2A_SENDER_PERMISSION =
        "android.permission.BLUETOOTH_PRIVILEGED";

    private boolean mReceiversRegistered;
    private boolean mNeedsA2A;
    private BluetoothDevice mDevice;

    private BroadcastReceiver mA2ABroadcastReceiver =
        new BroadcastReceiver() {
          @Override
          public void onReceive(Context context, Intent intent) {
            if (!mNeedsA2A) {
              // Ignore these until we know we need A2A.
              return;
            }
            String action = intent.getAction();
            if (action.equals("com.google.android.clockwork.A2APairing")) {
              debugLog("A2A pairing");
              A2AHelper.acceptPairing(intent);
              mListener.onPairingRequested(mDevice,
                  A2AHelper.formatCode(intent.getStringExtra("code")));
            } else if (action.equals("com.google.android.clockwork.A2AResult")) {
              debugLog("A2A result");
              boolean success = intent.getBooleanExtra("success", false);
              if (success) {
                finishedPairing();
              }
            }
          }
        };

    private BroadcastReceiver mBondStateChangeBroadcastReceiver =
        new BroadcastReceiver() {
          @Override
          public void onReceive(Context context, Intent intent) {
            mTimeoutListener.cancelBondTimeout();

            mScanner.stop();
            mAdvertiser.stop();

            String action = intent.getAction();

            BluetoothDevice device =
                intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            String deviceAddr = "";
            if (device != null) {
              deviceAddr = device.getAddress();
              // A2A is needed for LE and dual-mode devices.
              mNeedsA2A = device.getType() == BluetoothDevice.DEVICE_TYPE_DUAL
                  || device.getType() == BluetoothDevice.DEVICE_TYPE_LE;
            }
            debugLog("BondStateChangeListener.onReceive() with action: " + action + " from device "
                + deviceAddr);

            if (action.equals(BluetoothDevice.ACTION_PAIRING_REQUEST)) {
              handlePairingRequest(intent, device);
            } else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
              handleBondStateChanged(intent, device);
            }
          }

          private void handlePairingRequest(Intent intent, BluetoothDevice device) {
            int type = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, Integer.MIN_VALUE);
            if (type == BluetoothDevice.PAIRING_VARIANT_PASSKEY_CONFIRMATION
                || type == BluetoothDevice.PAIRING_VARIANT_DISPLAY_PASSKEY
                || type == BluetoothDevice.PAIRING_VARIANT_DISPLAY_PIN
                || type == BluetoothDevice.PAIRING_VARIANT_CONSENT) {

              int pairingKey =
                  intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_KEY, Integer.MIN_VALUE);
              if (pairingKey != Integer.MIN_VALUE) {
                String formattedPairingKey = String.format("%06d", pairingKey);
                mListener.onPairingRequested(device, formattedPairingKey);
                abortBroadcast();
              }
            }

            // Consent shows no key to compare, so only the device found through the handshake is
            // confirmed.
            if (device != null && type == BluetoothDevice.PAIRING_VARIANT_CONSENT
                && device.equals(mScanner.mBondingDevice)) {
              device.setPairingConfirmation(true);
            }
          }

          private void handleBondStateChanged(Intent intent, BluetoothDevice device) {
            int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
            if (bondState == BluetoothDevice.BOND_BONDED) {
              if (mNeedsA2A) {
                mDevice = device;
                debugLog("BT paired, but needs A2A");
                return;
              }

              finishedPairing();
            } else if (bondState == BluetoothDevice.BOND_NONE) {
              int errorReason =
                  intent.getIntExtra(BluetoothDevice.EXTRA_REASON, -1);

              // Bonding error 1 may mean an earlier pairing with an iOS companion.
              if (errorReason == 1) {
                warnLog("Previous iOS pairing history possibly detected.");
                mSecretHandshake.setHasPairingHistory();
              }

              retryOnPairingError("bonding error " + errorReason, errorReason);
            }
          }
        };

    public BondStateChangeListener() {
      // Do nothing
    }

    private void finishedPairing() {
      debugLog("Paired!");

      mBondStateChangeListener.stop();
      mConnectionGuard.stop();

      mListener.onPairingComplete(true);
    }

    public void start() {
      debugLog("BondStateChangeListener.start()");

      IntentFilter bondStateChangedIntentFilter =
          new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
      IntentFilter pairingRequestIntentFilter =
          new IntentFilter(BluetoothDevice.ACTION_PAIRING_REQUEST);
      IntentFilter a2aPairingIntentFilter =
          new IntentFilter("com.google.android.clockwork.A2APairing");
      IntentFilter a2aResultIntentFilter =
          new IntentFilter("com.google.android.clockwork.A2AResult");

      // Register this with a high priority so it can handle ACTION_PAIRING_REQUEST before other
      // receivers.
      pairingRequestIntentFilter.setPriority(999);

      mContext.registerReceiver(mBondStateChangeBroadcastReceiver, bondStateChangedIntentFilter);
      mContext.registerReceiver(mBondStateChangeBroadcastReceiver, pairingRequestIntentFilter);
      // Only a sender holding the Bluetooth privilege may confirm or accept A2A pairing.
      mContext.registerReceiver(mA2ABroadcastReceiver, a2aPairingIntentFilter,
          A2A_SENDER_PERMISSION, null);
      mContext.registerReceiver(mA2ABroadcastReceiver, a2aResultIntentFilter,
          A2A_SENDER_PERMISSION, null);

      mReceiversRegistered = true;
    }

    public void stop() {
      debugLog("BondStateChangeListener.stop()");

      if (mReceiversRegistered) {
        mContext.unregisterReceiver(mBondStateChangeBroadcastReceiver);
        mContext.unregisterReceiver(mA2ABroadcastReceiver);

        mReceiversRegistered = false;
      }
    }
  }

  private class TimeoutListener {

    private static final String BOND_TIMEOUT_BROADCAST =
        "com.google.android.clockwork.setup.BOND_TIMEOUT";
    private static final int BOND_TIMEOUT_MS = 30000;

    private AlarmManager mAlarmManager;
    private boolean isTimeoutListenerRegistered;

    // Note: just like mBondStateChangeBroadcastReceiver, we only add this receiver when we're
    // actively pairing.
    private BroadcastReceiver mTimeoutBroadcastReceiver =
        new BroadcastReceiver() {
          @Override
          public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (BOND_TIMEOUT_BROADCAST.equals(action)) {
              retryOnPairingError("timeout waiting for bond", -1);
            }
          }
        };

    public TimeoutListener() {
      mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
    }

    public void start() {
      IntentFilter timeoutIntentFilter = new IntentFilter(BOND_TIMEOUT_BROADCAST);
      mContext.registerReceiver(mTimeoutBroadcastReceiver, timeoutIntentFilter);
      isTimeoutListenerRegistered = true;
    }

    public void stop() {
      if (isTimeoutListenerRegistered) {
        mContext.unregisterReceiver(mTimeoutBroadcastReceiver);
        isTimeoutListenerRegistered = false;
      }

      cancelBondTimeout();
    }

    public void setBleBondTimeout() {
      PendingIntent pi = getPendingIntent(BOND_TIMEOUT_BROADCAST);
      long scanningTimeoutTimestamp = SystemClock.elapsedRealtime() + BOND_TIMEOUT_MS;
      mAlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, scanningTimeoutTimestamp, pi);
    }

    public void cancelBondTimeout() {
      PendingIntent pi = getPendingIntent(BOND_TIMEOUT_BROADCAST);
      mAlarmManager.cancel(pi);
    }

    private PendingIntent getPendingIntent(String broadcast) {
      Intent intent = new Intent(broadcast).setPackage(mContext.getPackageName());
      return PendingIntent.getBroadcast(mContext, 0 /* request code */, intent,
          PendingIntent.FLAG_CANCEL_CURRENT);
    }
  }

  private class SecretHandshake {

    private final byte[] mManufacturerValue;

    public SecretHandshake(boolean isLocalEdition) {
      mManufacturerValue = new byte [3];
      // We want to make sure the first two bytes don't come out as zero, so scale the random to
      // go between 1 and 255.
      mManufacturerValue[0] = (byte) Math.round((Math.random() * 254) + 1);
      mManufacturerValue[1] = (byte) Math.round((Math.random() * 254) + 1);
      // Fiddle the last two bits of the second byte to store information about cloud dependence:
      // 0x03 for local edition devices and 0x01 otherwise.
      mManufacturerValue[1] &= ~0x03;
      mManufacturerValue[1] |= isLocalEdition ? 0x03 : 0x01;
      // The final byte stores the pairing attempt ID, which is toggled on every failed attempt,
      // and the pairing history flag.
      mManufacturerValue[2] = 0;
    }

    /**
     * Toggle the least significant bit of the pairing attempt ID. This bit lets us switch
     * between valid pairing attempts against the same device.
     */
    public void togglePairingAttemptId() {
      mManufacturerValue[2] ^= 0x01;
    }

    /**
     * Set the second least significant bit of the pairing attempt ID. This bit is set if we
     * notice error 1, which we associate with a previous pairing history in official iOS app, and
     * thus an inability to bond immediately.
     */
    public void setHasPairingHistory() {
      mManufacturerValue[2] |= 0x02;
    }


    public byte[] getManufacturerValue() {
      return mManufacturerValue;
    }

    public boolean dataContainsSecretBytes(byte[] advertisedData) {
      /**
       * Walk the advertisement's length/type structures and check whether a 128-bit UUID entry
       * starts with our manufacturer value, to make sure the advertisement is one of ours.
       */
      for (int i = 0; i < advertisedData.length - 18; ) {
        int len = advertisedData[i++] & 0xFF;
        if (len == 0) {
          break;
        }

        byte type = advertisedData[i++];

        if (type == 0x07 && len == 17) {  // Complete list of 128-bit service UUIDs.
          debugLog(String.format(
              "Got 0x%02X%02X%02X%02X%02X, looking for 0x%02X%02X%02X%02X%02X",
              advertisedData[i],
              advertisedData[i + 1],
              advertisedData[i + 2],
              advertisedData[i + 3],
              advertisedData[i + 4],
              mManufacturerValue[2],
              mManufacturerValue[1],
              mManufacturerValue[0],
              (byte) 0x00,
              (byte) 0xE0));

            if (advertisedData[i] == mManufacturerValue[2]
                && advertisedData[i + 1] == mManufacturerValue[1]
                && advertisedData[i + 2] == mManufacturerValue[0]
                && advertisedData[i + 3] == 0x00
                && advertisedData[i + 4] == (byte) 0xE0) {
            return true;
          }
        }

        i += len - 1;
      }
      return false;
    }
  }
}
