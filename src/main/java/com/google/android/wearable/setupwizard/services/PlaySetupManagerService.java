/*
 * Drives the Play setup service through starting VPA and the final setup hold, then announces the
 * end of the hold with a local FINAL_HOLD_COMPLETE broadcast. Start commands from SetupReceiver,
 * or from the local START_FINAL_HOLD broadcast, become handler messages. While the binder is not
 * yet connected, these messages are pushed onto mQueue and replayed by onServiceConnected.
 * Progress is recorded as event bits in the Logger, so whether VPA started or the hold was
 * released is checked there rather than in fields. Every failure path, a disconnect and the hold
 * result all end in releaseFinalHoldAndNotify, which logs the release, broadcasts and stops the
 * service.
 */
package com.google.android.wearable.setupwizard.services;

import android.accounts.AccountManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.vending.setup.IPlaySetupService;
import com.google.android.wearable.setupwizard.Utils;
import com.google.android.wearable.setupwizard.core.DefaultLogger;
import com.google.android.wearable.setupwizard.core.Logger;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The PlaySetupManagerService is responsible for handling the interaction with
 * PlaySetupService as follows:
 * <ol>
 * <li>Start a VPA download after the logged-in accounts change.
 * <li>Start the final hold once VPA has been started.
 * <li>Release the hold, after receiving the final hold result from PlaySetupService.
 * </ol>
 */
public class PlaySetupManagerService extends Service {
  private static final String TAG = "PlaySetupManagerService";

  /**
   * Sets both a package and an action, so the bind resolves only to a service inside
   * com.android.vending.
   */
  private static final Intent GOOGLE_PLAY_SETUP_SERVICE_INTENT = new Intent()
      .setPackage("com.android.vending")
      .setAction("com.android.vending.setup.IPlaySetupService.BIND");

  private static final int MSG_START_VPA = 1;
  private static final int MSG_START_FINAL_HOLD = 2;

  /**
   * Indexed by message code for logging; index 0 is unused because the codes start at 1.
   */
  private static final String[] MSG_NAMES =
      new String[] {"", "MSG_START_VPA", "MSG_START_FINAL_HOLD"};

  // Logger event masks
  private static final int EVENT_VPA_STARTED = 32;
  /**
   * Each event is a separate bit, so matchEvents can test each one on its own.
   */
  private static final int EVENT_FINAL_HOLD_STARTED = 64;
  private static final int EVENT_FINAL_HOLD_RELEASED = 128;

  /**
   * Holds messages that arrived before the binder connected; push adds at the head and removeLast
   * takes from the tail, so the queue replays in arrival order.
   */
  private final Deque<Integer> mQueue = new ArrayDeque<>(1);

  private IPlaySetupService mPlaySetupService;
  private ServiceConnection mServiceConnection;

  private FinalHoldResultReceiver mFinalHoldResultReceiver;

  private Logger mLogger;
  private AccountManager mAccountMgr;
  private LocalBroadcastManager mLocalBroadcastManager;

  private BroadcastReceiver mBroadcastReceiver;
  /**
   * Set when the first final-hold request is deferred; the repost three seconds later then goes to
   * startFinalHold even if VPA has still not started, and startFinalHold releases the hold in that
   * case.
   */
  private boolean mFinalHoldWasDelayed;

  private Handler mHandler;

  /**
   * If the binder is null when the message arrives, the message is queued again; otherwise any
   * queued copy is removed so onServiceConnected does not replay it.
   */
  private final Handler.Callback mHandlerCallback = new Handler.Callback() {
    @Override
    @MainThread
    public boolean handleMessage(Message msg) {
      if (mPlaySetupService == null) {
        Utils.logDebug(TAG, "No connection to PlaySetupService, queueing message: "
            + MSG_NAMES[msg.what]);
        mQueue.push(msg.what);
      } else {
        mQueue.remove(msg.what);
        Utils.logDebug(TAG, "Handing message: " + MSG_NAMES[msg.what]);
        switch (msg.what) {
          case MSG_START_VPA:
            Utils.logDebug(TAG, "Calling startVpa");
            startVpa(mPlaySetupService);
            break;

          case MSG_START_FINAL_HOLD:
            // Example: a first request with no VPA event sets the flag and reposts after 3000 ms;
            // the repost then calls startFinalHold, which holds if VPA started by then and
            // releases the hold otherwise.
            if (mLogger.matchEvents(EVENT_VPA_STARTED, 0) || mFinalHoldWasDelayed) {
              Utils.logDebug(TAG, "Calling startFinalHold");
              startFinalHold(mPlaySetupService);
            } else {
              Utils.logDebug(TAG, "VPA not yet started, delaying final hold");
              mFinalHoldWasDelayed = true;
              // Repost to delay for 3 seconds, for VPA to start.
              mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_START_FINAL_HOLD), 3000);
            }
            break;
        }
      }
      return true;
    }
  };

  /**
   * Turns any broadcast it gets into a start command carrying the same action; setEnabled toggles
   * it as a component, and onCreate also registers an instance locally for START_FINAL_HOLD.
   */
  public static class SetupReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      context.startService(new Intent(context, PlaySetupManagerService.class)
          .setAction(intent.getAction()));
    }
  }

  /**
   * Enables or disables SetupReceiver through the package manager, which decides whether its
   * broadcasts can start this service.
   */
  public static void setEnabled(Context context, boolean enabled) {
    context.getPackageManager().setComponentEnabledSetting(
        new ComponentName(context, SetupReceiver.class),
        enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED :
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
        PackageManager.DONT_KILL_APP);
  }

  @Override
  @Nullable
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();

    mHandler = new Handler(mHandlerCallback);
    mLogger = DefaultLogger.get(getApplicationContext());
    mAccountMgr = (AccountManager) getSystemService(ACCOUNT_SERVICE);
    mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);

    mBroadcastReceiver = new SetupReceiver();

    mLocalBroadcastManager.registerReceiver(
        mBroadcastReceiver,
        new IntentFilter("com.google.android.setupwizard.START_FINAL_HOLD"));

    // Results are delivered on mHandler, so they run on the main thread like every other callback
    // here.
    mFinalHoldResultReceiver = new FinalHoldResultReceiver(mHandler);

    // When binding fails, no connection callback will come, so the hold is released at once and
    // the service stops.
    if (!bindToPlaySetupService()) {
      Log.e(TAG, "Failed to bind to PlaySetupService!");
      unbindService(mServiceConnection);
      mServiceConnection = null;
      releaseFinalHoldAndNotify();
    }
  }

  private boolean bindToPlaySetupService() {
    mServiceConnection = new PlayServiceConnection();
    return bindService(GOOGLE_PLAY_SETUP_SERVICE_INTENT, mServiceConnection,
        BIND_AUTO_CREATE);
  }

  @Override
  public void onDestroy() {
    mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
    // The binding stays until unbound, whether or not the binder has connected or is still there.
    if (mServiceConnection != null) {
      unbindService(mServiceConnection);
      mServiceConnection = null;
      mPlaySetupService = null;
    }
    super.onDestroy();
  }

  /**
   * Queues the message while unbound; otherwise it posts to the handler, which checks the binder
   * again when the message runs.
   */
  @MainThread
  private void sendOrQueueMessage(int msgType) {
    if (mPlaySetupService == null) {
      Utils.logDebug(TAG, "No service connection, queueing msg: " + MSG_NAMES[msgType]);
      mQueue.push(msgType);
    } else {
      mHandler.sendMessage(Message.obtain(mHandler, msgType));
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // A sticky restart can deliver a null intent, and an intent without an action is also ignored.
    if (intent == null || intent.getAction() == null) {
      return Service.START_NOT_STICKY;
    }

    String action = intent.getAction();

    if (action.equals(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION)) {
      Utils.logDebug(TAG, "Received LOGIN_ACCOUNTS_CHANGED_ACTION");
      sendOrQueueMessage(MSG_START_VPA);
    } else if (action.equals("com.google.android.setupwizard.START_FINAL_HOLD")) {
      Utils.logDebug(TAG, "Received ACTION_START_FINAL_HOLD");
      sendOrQueueMessage(MSG_START_FINAL_HOLD);
    }

    // START_REDELIVER_INTENT already includes the START_STICKY bit, so the result asks the system
    // to redeliver the last intent after the service is killed.
    return Service.START_REDELIVER_INTENT | Service.START_STICKY;
  }

  /**
   * Skips starting VPA and releases the hold if VPA already started, the hold was already
   * released, or no com.google account exists; the VPA event is logged only if both startVpa and
   * startDownloads return normally.
   */
  private void startVpa(@NonNull IPlaySetupService playSetupService) {
    if (mLogger.matchEvents(EVENT_VPA_STARTED, 0)
        || mLogger.matchEvents(EVENT_FINAL_HOLD_RELEASED, 0)
        || mAccountMgr.getAccountsByType("com.google").length <= 0) {
      Log.w(TAG, "VPA already started or no accounts available. Skipping startVpa!");
      releaseFinalHoldAndNotify();
      return;
    }

    Log.i(TAG, "Calling IPlaySetupService.startVpa()");
    try {
      playSetupService.startVpa();
      playSetupService.startDownloads();
      mLogger.logEvent(EVENT_VPA_STARTED);
    } catch (RemoteException e) {
      Log.e(TAG, "Error in PlaySetupService starting VPA. Skipping!", e);
      releaseFinalHoldAndNotify();
    }
  }

  /**
   * Without a VPA-started event the hold is released instead; if the hold was already released,
   * this returns without sending another broadcast.
   */
  private void startFinalHold(@NonNull IPlaySetupService playSetupService) {
    if (!mLogger.matchEvents(EVENT_VPA_STARTED, 0)) {
      Log.w(TAG, "VPA has not been started. Skipping hold!");
      releaseFinalHoldAndNotify();
      return;
    }

    if (mLogger.matchEvents(EVENT_FINAL_HOLD_RELEASED, 0)) {
      Log.w(TAG, "Final hold already released. Ignoring startFinalHold!");
      return;
    }

    Log.i(TAG, "Calling IPlaySetupService.performFinalHoldAsync()");
    try {
      playSetupService.performFinalHoldAsync(mFinalHoldResultReceiver);
      mLogger.logEvent(EVENT_FINAL_HOLD_STARTED);
    } catch (RemoteException e) {
      Log.e(TAG, "Error in PlaySetupService final hold. Skipping!", e);
      releaseFinalHoldAndNotify();
    }
  }

  private void releaseFinalHoldAndNotify() {
    Log.i(TAG, "Releasing final hold and notifying.");
    mLogger.logEvent(EVENT_FINAL_HOLD_RELEASED);
    mLocalBroadcastManager.sendBroadcast(
        new Intent("com.google.android.setupwizard.FINAL_HOLD_COMPLETE"));
    stopSelf();
  }

  /**
   * Both callbacks run on the main thread, the same thread as the handler, so mQueue and
   * mPlaySetupService are only touched from that thread.
   */
  private class PlayServiceConnection implements ServiceConnection {

    @Override
    @MainThread
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
      Log.d(TAG, "Received binder from PlaySetupService");
      mPlaySetupService = IPlaySetupService.Stub.asInterface(iBinder);

      // Send all queued messages.
      while (!mQueue.isEmpty()) {
        // Takes from the tail, where the oldest queued message is.
        int msg = mQueue.removeLast();
        mHandler.removeMessages(msg); // Remove any previous copies of the message.
        Utils.logDebug(TAG, "sending message from queue: " + MSG_NAMES[msg]);
        mHandler.sendMessage(Message.obtain(mHandler, msg));
      }
    }

    @Override
    @MainThread
    public void onServiceDisconnected(ComponentName componentName) {
      // Losing the binder ends the flow: the hold is released instead of waiting for a reconnect.
      mPlaySetupService = null;
      releaseFinalHoldAndNotify();
    }
  }

  /**
   * Any result ends the hold; neither resultCode nor resultData is examined.
   */
  class FinalHoldResultReceiver extends ResultReceiver {
    public FinalHoldResultReceiver(Handler handler) {
      super(handler);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
      Utils.logDebug(TAG, "Received final hold result from PlaySetupService");
      releaseFinalHoldAndNotify();
    }
  }
}
