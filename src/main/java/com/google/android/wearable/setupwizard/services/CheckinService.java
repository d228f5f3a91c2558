/*
 * Waits for the GMS checkin to finish during setup and reports one final state to in-process
 * listeners through a LocalBroadcastManager broadcast. onStartCommand creates the handler and
 * calls beginCheckin. beginCheckin may first wait for the Bluetooth mode setting to change. It
 * then registers a receiver for the checkin-complete broadcast, sends the forced checkin request,
 * reads the timeout and skip flags from the settings provider, and posts a timeout message. The
 * timeout, the receiver and the handler all lead to finish, which runs once, removes the receiver
 * and pending messages, maps the state through the skip flags and stops the service. The handler,
 * the receiver and the observer all run on the main looper.
 */
package com.google.android.wearable.setupwizard.services;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.clockwork.common.emulator.EmulatorUtil;
import com.google.android.clockwork.settings.SettingsContract;
import com.google.android.clockwork.settings.utils.BluetoothModeManager;
import com.google.android.clockwork.settings.utils.DefaultBluetoothModeManager;
import com.google.android.gsf.Gservices;
import com.google.android.wearable.setupwizard.Utils;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

/** A simple service which waits for the GMS checkin to complete. */
public class CheckinService extends Service {
  private static final String TAG = "CheckinService";

  private final boolean mCanSkipGmsCheckinOverride = true;
  /**
   * Set from the can_skip_gms_checkin settings row and used by canSkipCheckin for every strict
   * Bluetooth mode except 2; stays false when the row is absent.
   */
  private boolean mCanSkipGmsCheckin;

  private final boolean mCanSkipGmsCheckinOverrideAlt = true;
  /**
   * Counterpart of mCanSkipGmsCheckin, set from the can_skip_gms_checkin_alt row and used only
   * when getBluetoothModeStrict returns 2.
   */
  private boolean mCanSkipGmsCheckinAlt;

  /**
   * Timeout for waiting for GMS checkin, set after getting the message to begin check in.
   */
  private long mGmsCheckinTimeoutInMs = DEFAULT_GMS_CHECKIN_TIMEOUT_MS;
  /**
   * Guards unregisterReceiver in cleanup, which can run from both finish and onDestroy;
   * unregistering a receiver that is not registered throws IllegalArgumentException.
   */
  private boolean mCheckinCompleteListenerRegistered = false;

  /**
   * Set by the first checkin request and only reported by dump.
   */
  private boolean mSentCheckinBroadcast = false;
  private int mUpdateStatus = UPDATE_STATUS_UNKNOWN;

  /**
   * Values for the "state" extra sent by finish; the skip flags can turn any of them into
   * STATE_SUCCESS except STATE_NEEDS_UPDATE.
   */
  private static final int STATE_NEEDS_UPDATE = 1;
  private static final int STATE_SUCCESS = 2;
  private static final int STATE_CHECKIN_NEEDED = 3;

  /**
   * Interval at which the forced checkin request is re-sent while waiting; each send schedules the
   * next one.
   */
  private static final long RETRY_CHECKIN_PERIOD_MS = TimeUnit.MINUTES.toMillis(3);
  /**
   * A failed checkin reported 3 minutes or more after the wait began always ends the wait.
   */
  private static final long ERROR_GRACE_PERIOD_MS = TimeUnit.MINUTES.toMillis(3);
  /**
   * During the first 20 seconds a failure is always ignored; after that, up to the 3-minute mark,
   * it is ignored only while a network is connected or connecting.
   */
  private static final long NO_CONNECTION_GRACE_PERIOD_MS = TimeUnit.SECONDS.toMillis(20);
  /**
   * Applies when the settings provider has no gms_checkin_timeout_min row.
   */
  private static final long DEFAULT_GMS_CHECKIN_TIMEOUT_MS = TimeUnit.MINUTES.toMillis(6);

  private static final int UPDATE_STATUS_UNKNOWN = 0;
  private static final int UPDATE_STATUS_NEEDED = 1;
  private static final int UPDATE_STATUS_NOT_NEEDED = 2;

  /**
   * elapsedRealtime when the current wait began, used as the base for both grace periods.
   */
  private long mStartedListeningAt = 0;
  /**
   * Makes repeated start commands return early, so there is only one handler and one checkin flow.
   */
  private boolean mRunning = false;
  /**
   * Set once by finish; after that, finish and sendCheckinBroadcast return without doing anything.
   */
  private boolean mFinished = false;
  private BluetoothModeManager mBluetoothModeManager;
  private Handler mHandler;
  /**
   * Waits for the Bluetooth mode to be determined; cleanup unregisters it.
   */
  private ContentObserver mBluetoothModeObserver;

  @Override
  public void onCreate() {
    super.onCreate();

    mBluetoothModeManager = DefaultBluetoothModeManager.INSTANCE.get(this);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (mRunning) {
      return START_STICKY;
    }

    mRunning = true;
    // The handler must exist before beginCheckin, which posts messages to it and hands it to the
    // content observer.
    mHandler = new CheckinServiceHandler(this);
    beginCheckin();

    if (mFinished) {
      return START_NOT_STICKY;
    } else {
      return START_STICKY;
    }
  }

  /**
   * Also re-entered through MSG_BEGIN_CHECKIN after a Bluetooth settings change; mRunning is
   * already true then, and the same handler is reused.
   */
  private void beginCheckin() {
    Utils.logDebug(TAG, "beginCheckin");
    // Bluetooth mode 0: not determined yet
    if (mBluetoothModeManager.getBluetoothMode() == 0) {
      // Checkin can't proceed without BT_MODE determined. Wait for it to change and
      // start over.
      Log.i(TAG, "Bluetooth mode not determined. registered to listen for change");
      // The observer fires once: it unregisters itself and reposts beginCheckin, which checks the
      // mode again and registers a fresh observer if the mode is still undetermined.
      mBluetoothModeObserver = new ContentObserver(mHandler) {
        @Override
        public void onChange(boolean selfChange) {
          getContentResolver().unregisterContentObserver(this);
          mHandler.sendEmptyMessage(MSG_BEGIN_CHECKIN);
        }
      };
      getContentResolver().registerContentObserver(SettingsContract.BLUETOOTH_URI, true,
          mBluetoothModeObserver);
      return;
    }

    // Set after the Bluetooth wait, so time spent waiting for the mode does not count against the
    // grace periods.
    mStartedListeningAt = SystemClock.elapsedRealtime();

    if (!isCheckinRequiredForDevice()) {
      finish(STATE_SUCCESS);
      return;
    }

    // The receiver is registered before the request goes out, so a fast reply is not missed.
    final IntentFilter checkinCompleteFilter =
        new IntentFilter("com.google.android.checkin.CHECKIN_COMPLETE");
    registerReceiver(mCheckinCompleteListener, checkinCompleteFilter);
    mCheckinCompleteListenerRegistered = true;

    sendCheckinBroadcast();

    // Must run before the timeout is posted because it may replace mGmsCheckinTimeoutInMs; for
    // example, a row value of 10 makes the timeout 600000 ms.
    getGmsCheckinSettings();
    mHandler.sendEmptyMessageDelayed(MSG_TIMEOUT_CHECKIN, mGmsCheckinTimeoutInMs);

    if (Log.isLoggable(TAG, Log.INFO)) {
      Log.i(TAG, String.format(
          "mGmsCheckinTimeoutInMs=%s, mCanSkipGmsCheckin=%s, mCanSkipGmsCheckinOverride=%s",
          mGmsCheckinTimeoutInMs, mCanSkipGmsCheckin, mCanSkipGmsCheckinOverride));
    }
  }

  /**
   * Called first from beginCheckin and then from the handler every RETRY_CHECKIN_PERIOD_MS until
   * cleanup drops pending messages; removeMessages keeps only one retry pending.
   */
  void sendCheckinBroadcast() {
    if (mFinished) {
      return;
    }

    final Intent intent = new Intent("android.server.checkin.CHECKIN");
    intent.setFlags(Intent.FLAG_RECEIVER_FOREGROUND);
    intent.putExtra("force", true);
    sendBroadcast(intent);

    mHandler.removeMessages(MSG_SEND_CHECKIN_BROADCAST);
    mHandler.sendEmptyMessageDelayed(MSG_SEND_CHECKIN_BROADCAST, RETRY_CHECKIN_PERIOD_MS);

    mSentCheckinBroadcast = true;
  }

  @Override
  public void onDestroy() {
    cleanup();
    super.onDestroy();
  }

  @Override
  public IBinder onBind(Intent intent) {
    // We don't provide binding, so return null.
    return null;
  }

  /**
   * Sends a local broadcast with the final checkin state.
   *
   * @param state if STATE_CHECKIN_NEEDED, indicates to show troubleshooting dialog
   */
  void finish(int state) {
    if (mFinished) {
      return;
    }

    // Set before cleanup, so any later retry or timeout message that still reaches finish or
    // sendCheckinBroadcast does nothing.
    mFinished = true;
    cleanup();
    // Example: a timeout passes STATE_CHECKIN_NEEDED, and if the skip flag for the current
    // Bluetooth mode is true the broadcast carries STATE_SUCCESS instead.
    if (state != STATE_NEEDS_UPDATE && canSkipCheckin()) {
      // If checkin can be skipped, claim success to prevent UI shown
      state = STATE_SUCCESS;
    }

    final Intent intent = new Intent("com.google.android.checkin.CLOCKWORK_CHECKIN_COMPLETE");
    intent.putExtra("state", state);
    // Only receivers registered through LocalBroadcastManager in this process see this broadcast.
    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    stopSelf();
  }

  /**
   * Chooses the flag from the strict Bluetooth mode: mode 2 uses the alternate flag, and every
   * other mode uses the default flag.
   */
  private boolean canSkipCheckin() {
    // Bluetooth mode 2: alternate mode
    if (mBluetoothModeManager.getBluetoothModeStrict() == 2) {
      return mCanSkipGmsCheckinAlt;
    }

    return mCanSkipGmsCheckin;
  }

  /**
   * Handles the system checkin-complete broadcast; a missing "success" extra counts as a failure.
   */
  private final BroadcastReceiver mCheckinCompleteListener = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      Log.d(TAG, "Got checkin from gms, intent: " + intent
          + "; success=" + intent.getBooleanExtra("success", false));
      if (!intent.getBooleanExtra("success", false)) {
        Log.w(TAG, "got failed checkin from gms, intent: " + intent);
        // A failure inside the grace window is ignored, and the scheduled retries and timeout
        // decide the outcome later.
        if (shouldContinueWaitingForCheckin()) {
          Log.w(TAG, "not showing troubleshooting, happened within grace period");
          return;
        }

        finish(STATE_CHECKIN_NEEDED);
        return;
      }

      // getStatusFromGservices returns only NEEDED or NOT_NEEDED, so a successful checkin ends in
      // success only when Gservices reports that no update is required.
      final int state = getStatusFromGservices();
      finish(state != UPDATE_STATUS_NOT_NEEDED ? STATE_NEEDS_UPDATE : STATE_SUCCESS);
    }
  };

  /**
   * On an emulator or in a test harness, beginCheckin finishes at once with STATE_SUCCESS.
   */
  private static boolean isCheckinRequiredForDevice() {
    if (EmulatorUtil.inEmulator()) {
      return false;
    }
    if (ActivityManager.isRunningInTestHarness()) {
      return false;
    }

    return true;
  }

  /**
   * Example: a failure at 10 s keeps waiting; at 60 s it keeps waiting only if the active network
   * is connected or connecting; at 180 s or later it stops.
   */
  private boolean shouldContinueWaitingForCheckin() {
    final long current = SystemClock.elapsedRealtime() - mStartedListeningAt;
    if (current >= ERROR_GRACE_PERIOD_MS) {
      return false;
    }

    if (current < NO_CONNECTION_GRACE_PERIOD_MS) {
      return true;
    }

    final ConnectivityManager connectivityManager =
        (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
    final NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
    if (netInfo != null) {
      return netInfo.isConnectedOrConnecting();
    }
    return false;
  }

  /**
   * Can run twice, from finish and from onDestroy; the flag prevents a second unregister, and
   * removeCallbacksAndMessages(null) drops every retry, timeout and begin message.
   */
  private void cleanup() {
    if (mCheckinCompleteListenerRegistered) {
      unregisterReceiver(mCheckinCompleteListener);
      mCheckinCompleteListenerRegistered = false;
    }
    if (mBluetoothModeObserver != null) {
      getContentResolver().unregisterContentObserver(mBluetoothModeObserver);
    }
    mHandler.removeCallbacksAndMessages(null);
  }

  /**
   * Reads name/value rows from the settings checkin URI, with the name in column 0 and an integer
   * value in column 1; unknown names are ignored, and missing rows leave the current values
   * unchanged.
   */
  private void getGmsCheckinSettings() {
    final Cursor cursor =
        getContentResolver().query(SettingsContract.CHECKIN_URI, null, null, null, null);

    if (cursor != null) {
      try {
        while (cursor.moveToNext()) {
          final String name = cursor.getString(0);
          if (name.equals("gms_checkin_timeout_min")) {
            // Converts minutes to milliseconds; for example, 6 gives 360000 ms, the same as the
            // default.
            mGmsCheckinTimeoutInMs = cursor.getInt(1) * 1000 * 60;
          } else if (name.equals("can_skip_gms_checkin")) {
            mCanSkipGmsCheckin = cursor.getInt(1) != 0;
          } else if (name.equals("can_skip_gms_checkin_alt")) {
            mCanSkipGmsCheckinAlt = cursor.getInt(1) != 0;
          }
        }
      } finally {
        cursor.close();
      }
    } else {
      Log.e(TAG, "Fail to get gms settings");
    }
  }

  /**
   * Returns NEEDED only when update_required_setup reads as true and update_url is non-empty; a
   * true flag with no URL counts as not needed.
   */
  private int getStatusFromGservices() {
    final ContentResolver cr = this.getContentResolver();
    final boolean updateIsRequired =
        getGservicesBoolean(cr, "update_required_setup", false);
    final String updateUrl = getGservicesString(cr, "update_url");

    final int state;
    if (updateIsRequired && !TextUtils.isEmpty(updateUrl)) {
      state = UPDATE_STATUS_NEEDED;
    } else {
      state = UPDATE_STATUS_NOT_NEEDED;
    }

    return state;
  }

  /**
   * A missing or empty value returns defaultValue, and so does a value that matches neither
   * Gservices pattern, which also logs a warning.
   */
  private boolean getGservicesBoolean(final ContentResolver cr, final String key,
      final boolean defaultValue) {
    final String valString = getGservicesString(cr, key);
    if (TextUtils.isEmpty(valString)) {
      return defaultValue;
    }
    if (Gservices.TRUE_PATTERN.matcher(valString).matches()) {
      return true;
    }
    if (Gservices.FALSE_PATTERN.matcher(valString).matches()) {
      return false;
    }
    Log.w(TAG, "Failed to read gservices key " + key + " (value \"" + valString
        + "\") as boolean");
    return defaultValue;
  }

  /**
   * Passes the key as the only selection argument and returns column 1 of the first row, or null
   * when there is no cursor or no row; the cursor is closed on every path.
   */
  private String getGservicesString(final ContentResolver cr, final String key) {
    Cursor cursor = null;
    try {
      cursor = cr.query(Gservices.CONTENT_URI, null, null, new String[] { key }, null);
      if (cursor != null && cursor.moveToFirst()) {
        return cursor.getString(1);
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return null;
  }

  private static final int MSG_SEND_CHECKIN_BROADCAST = 1;

  private static final int MSG_TIMEOUT_CHECKIN = 0;

  private static final int MSG_BEGIN_CHECKIN = 2;

  /**
   * Holds the service through a weak reference, so a pending delayed message such as the timeout
   * does not keep a destroyed service alive; messages for a collected service are dropped.
   */
  private static class CheckinServiceHandler extends Handler {
    private final WeakReference<CheckinService> mService;

    CheckinServiceHandler(CheckinService service) {
      mService = new WeakReference<CheckinService>(service);
    }

    @Override
    public void handleMessage(Message m) {
      CheckinService service = mService.get();
      if (service == null) {
        return;
      }

      switch (m.what) {
        case MSG_TIMEOUT_CHECKIN:
          service.finish(STATE_CHECKIN_NEEDED);
          break;
        case MSG_SEND_CHECKIN_BROADCAST:
          service.sendCheckinBroadcast();
          break;
        case MSG_BEGIN_CHECKIN:
          service.beginCheckin();
          break;
        default:
          Log.w(TAG, "Unknown message type: " + m.what);
          break;
      }
    }
  }

  /**
   * Prints the skip flags, the timeout and the wait start time; mStartedListeningAt is in
   * elapsedRealtime milliseconds.
   */
  @Override
  protected void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
    writer.println("mCanSkipGmsCheckin: " + mCanSkipGmsCheckin);
    writer.println("mCanSkipGmsCheckinAlt: " + mCanSkipGmsCheckinAlt);
    writer.println("mCanSkipGmsCheckinOverride: " + mCanSkipGmsCheckinOverride);
    writer.println("mCanSkipGmsCheckinOverrideAlt: " + mCanSkipGmsCheckinOverrideAlt);
    writer.println("mGmsCheckinTimeoutInMs: " + mGmsCheckinTimeoutInMs);
    writer.println("mSentCheckinBroadcast: " + mSentCheckinBroadcast);
    writer.print("mUpdateStatus: ");
    switch (mUpdateStatus) {
      case UPDATE_STATUS_UNKNOWN:
        writer.println("UPDATE_STATUS_UNKNOWN");
        break;
      case UPDATE_STATUS_NEEDED:
        writer.println("UPDATE_STATUS_NEEDED");
        break;
      case UPDATE_STATUS_NOT_NEEDED:
        writer.println("UPDATE_STATUS_NOT_NEEDED");
        break;
      default:
        writer.println("unsupported value");
        break;
    }
    writer.println("mStartedListeningAt: " + mStartedListeningAt);
  }
}
