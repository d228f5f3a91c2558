/*
 * Robolectric tests for the pairing page on a round 320dp watch. They cover the tutorial and help
 * pages, how touches and rotary input reach the list, and the retail and dismiss gestures. The
 * phone side of Bluetooth pairing is simulated: `phoneAdvertises` builds a scan result that echoes
 * bytes from the watch's own advertisement, and `phoneBroadcasts` delivers pairing and bond
 * broadcasts for that device. The page must confirm pairing only for the matching phone, show the
 * passkey, retry after a failed bond and move on when bonded. `BondLogger` is also checked for
 * mapping error ids to log states.
 */
package com.google.android.wearable.setupwizard.steps.pair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.clockwork.common.logging.ClearcutCwEventLogger;
import com.google.android.clockwork.settings.DefaultSettingsContentResolver;
import com.google.android.clockwork.settings.SettingsContract;
import com.google.android.clockwork.settings.utils.DefaultBluetoothModeManager;
import com.google.android.clockwork.settings.utils.RetailModeUtil;
import com.google.android.wearable.setupwizard.R;
import com.google.android.wearable.setupwizard.WizardHost;
import com.google.android.wearable.setupwizard.core.BondLogger;
import com.google.android.wearable.setupwizard.core.DefaultLogger;
import com.google.android.wearable.setupwizard.steps.ConnectedActivity;
import com.google.android.wearable.setupwizard.views.InfoView;
import com.google.common.logging.Cw;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h320dp-round-watch")
public class PairActivityTest {

    private WizardHost mHost;

    @Before
    public void setUp() {
        mHost = new WizardHost();
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        WizardHost.resetProcess();
        // Bonding tests read logged events by position, so the list is emptied to keep one test's
        // events out of the next.
        ClearcutCwEventLogger.getInstance(mHost.app).getEvents().clear();
    }

    /**
     * Walks the view tree depth first and collects the text of every shown `TextView` in layout
     * order. `isShown` also checks ancestors, so text inside hidden groups is left out.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.isShown() && view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private PairActivity toPairing() {
        // 130 is given with the script's first action to reach the pairing page.
        mHost.next(mHost.firstAction("wizard_script"), 130);
        // The Bluetooth stack reports the adapter on, as the watch asked.
        mHost.app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        mHost.settle(mHost.top());
        // ... and the new name the watch gave it.
        mHost.app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_LOCAL_NAME_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_LOCAL_NAME,
                        BluetoothAdapter.getDefaultAdapter().getName()));
        mHost.settle(mHost.top());
        return mHost.topActivity();
    }

    private List<String> screenTexts() {
        // A few frames: a page put back lays its list out again.
        mHost.advance(java.time.Duration.ofMillis(100));
        return texts(mHost.topActivity().getWindow().getDecorView());
    }

    @Test
    public void tutorial_showsItsRows_withTheWatchsBluetoothName() {
        PairActivity pair = toPairing();

        assertEquals(List.of("Pair with your phone",
                "On your phone, open the companion app and choose this watch:",
                BluetoothAdapter.getDefaultAdapter().getName(), "Help"), screenTexts());
        ImageView icon = pair.findViewById(R.id.icon);
        // The icon is visible and sized to `tutorial_icon_height`, so a layout change that drops
        // or resizes it fails here.
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals(pair.getResources().getDimensionPixelSize(R.dimen.tutorial_icon_height),
                icon.getLayoutParams().height);
    }

    @Test
    public void helpButton_opensTheHelpPage_andItsBackButtonReturns() {
        toPairing();

        mHost.click("Help");
        // The texts are passed as the failure message, so a mismatch shows what was actually on
        // screen.
        assertTrue(screenTexts().toString(), screenTexts().contains("Can't find your watch?"));
        mHost.click("Back");
        assertTrue(screenTexts().contains("Pair with your phone"));
    }

    @Test
    public void aTap_reachesThePageOnce() {
        PairActivity pair = toPairing();
        InfoView list = (InfoView) ((ViewGroup) pair.findViewById(R.id.content_wrapper))
                .getChildAt(0);
        List<Integer> seen = new ArrayList<>();
        // The listener only records each event and returns false, so the touches still reach the
        // Help view normally.
        list.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent event) {
                seen.add(event.getActionMasked());
                return false;
            }
        });
        View help = mHost.clickable("Help");
        int[] at = new int[2];
        help.getLocationInWindow(at);
        View window = pair.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Both events are sent one pixel inside Help's top-left corner, through the window's
            // root rather than the list itself.
            window.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + 1, at[1] + 1, 0));
        }

        // Exactly one DOWN and one UP means the list received the tap once: not twice, and not
        // dropped.
        assertEquals(List.of(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP), seen);
    }

    @Test
    public void rotaryInput_scrollsTheList() {
        PairActivity pair = toPairing();
        mHost.settle(mHost.top());
        InfoView list = (InfoView) ((ViewGroup) pair.findViewById(R.id.content_wrapper))
                .getChildAt(0);
        int before = list.computeVerticalScrollOffset();

        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        // Rotating with `AXIS_SCROLL` set to -1 must move the list forward, so the offset grows.
        coords.setAxisValue(MotionEvent.AXIS_SCROLL, -1f);
        // Arguments after the coordinates: meta state 0, button state 0, precision 1 in x and y,
        // device 0, edge flags 0, source rotary encoder, flags 0.
        MotionEvent rotary = MotionEvent.obtain(SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(), MotionEvent.ACTION_SCROLL, 1,
                new MotionEvent.PointerProperties[] {properties},
                new MotionEvent.PointerCoords[] {coords}, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_ROTARY_ENCODER, 0);
        list.dispatchGenericMotionEvent(rotary);
        mHost.settle(mHost.top());

        assertTrue(list.computeVerticalScrollOffset() > before);
    }

    @Test
    public void retailPattern_asks_andYesMovesOnWith160_cancelReturns() {
        PairActivity pair = toPairing();

        pair.onRetailPattern();
        // Cancel must lead back to the tutorial page; `onRetailPattern` is then called again for
        // the Yes path.
        mHost.click("Cancel");
        assertTrue(screenTexts().toString(), screenTexts().contains("Pair with your phone"));

        pair.onRetailPattern();
        mHost.click("Yes");
        mHost.settle(mHost.top());
        assertEquals(160, shadowOf(pair).getResultCode());
        assertTrue(RetailModeUtil.isInRetailMode(
                new DefaultSettingsContentResolver(mHost.app.getContentResolver())));
    }

    @Test
    public void fiveTapsBesideAHeldFinger_openTheRetailPage() {
        PairActivity pair = toPairing();
        View screen = pair.findViewById(R.id.content_wrapper);
        // `ACTION_POINTER_INDEX_SHIFT` is 8, so `second` is 256. ORing it in marks pointer index
        // 1; for example, `ACTION_POINTER_DOWN` (5) becomes 261.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;

        // The first finger goes down once and stays down while the second finger taps five times,
        // then lifts at the end.
        screen.dispatchTouchEvent(WizardHost.touch(MotionEvent.ACTION_DOWN, 1));
        for (int i = 0; i < 5; i++) {
            screen.dispatchTouchEvent(WizardHost.touch(MotionEvent.ACTION_POINTER_DOWN | second, 2));
            screen.dispatchTouchEvent(WizardHost.touch(MotionEvent.ACTION_POINTER_UP | second, 2));
        }
        screen.dispatchTouchEvent(WizardHost.touch(MotionEvent.ACTION_UP, 1));

        assertTrue(screenTexts().contains("Start the store demo on this watch?"));
    }

    @Test
    public void aWatchLockedInRetail_movesOnWith160AtOnce() {
        // The property is set before reaching pairing, so the page finishes with 160 without any
        // gesture.
        ShadowSystemProperties.override("ro.retaildemo.locked", "true");

        PairActivity pair = toPairing();

        assertEquals(160, shadowOf(pair).getResultCode());
    }

    @Test
    public void dismissPattern_skipsSetup_onlyWithDeveloperOptionsOn() {
        PairActivity pair = toPairing();
        // With developer options off, the dismiss pattern must leave the page on top.
        pair.onDismissPattern();
        mHost.settle(mHost.top());
        assertTrue(mHost.topActivity() == pair);

        Settings.Global.putInt(mHost.app.getContentResolver(),
                Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
        pair.onDismissPattern();
        mHost.settle(mHost.top());

        assertEquals(150, shadowOf(pair).getResultCode());
        // Skipping also leaves Bluetooth mode 1 and sets `setup_skipped` to 1 in the setup-skipped
        // table.
        assertEquals(1, DefaultBluetoothModeManager.INSTANCE.get(mHost.app).getBluetoothMode());
        assertEquals(1, new DefaultSettingsContentResolver(mHost.app.getContentResolver())
                .getIntValueForKey(SettingsContract.SETUP_SKIPPED_URI, "setup_skipped", 0));
    }

    /** The phone, a device: it answers the watch's advertisement and bonds. */
    private BluetoothDevice phoneAdvertises(boolean withTheWatchsBytes) {
        // Reads the advertisement the watch is currently sending and builds a phone scan record
        // from its 0xE0 manufacturer data. It delivers that record to every registered scan
        // callback and returns the phone device.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        AdvertiseData watch =
                shadowOf(adapter.getBluetoothLeAdvertiser()).getLastAdvertisingData();
        byte[] secret = watch.getManufacturerSpecificData().get(0xE0);
        byte[] record = new byte[19];
        // The first byte gives the length of the structure that follows, as
        // `ScanRecord.parseFromBytes` expects; the array's last byte is left zero.
        record[0] = 17;
        record[1] = 0x07;
        // With `withTheWatchsBytes` false, byte 2 is changed by one, so it never matches; a byte
        // at 127 wraps to -128, which still differs.
        record[2] = withTheWatchsBytes ? secret[2] : (byte) (secret[2] + 1);
        // The watch's bytes 0 to 2 are copied in reverse order into positions 4 to 2.
        record[3] = secret[1];
        record[4] = secret[0];
        record[5] = 0x00;
        record[6] = (byte) 0xE0;
        // This fixed address is what the bonding test later expects to find stored as the
        // companion address.
        BluetoothDevice phone = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(phone).setName("Pixel");
        // This makes `createBond` on this device report success in the shadow.
        shadowOf(phone).setCreatedBond(true);
        // Signal strength -50 and timestamp 0. The values only need to form a valid result.
        ScanResult result = new ScanResult(phone, ScanRecord.parseFromBytes(record), -50, 0);
        for (ScanCallback callback :
                shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        mHost.settle(mHost.top());
        return phone;
    }

    private void phoneBroadcasts(Intent intent, BluetoothDevice phone) {
        // Sent as an ordered broadcast with no required permission, with the device attached as
        // `EXTRA_DEVICE`.
        mHost.app.sendOrderedBroadcast(intent.putExtra(BluetoothDevice.EXTRA_DEVICE, phone), null);
        mHost.settle(mHost.top());
    }

    @Test
    public void aPhoneWithTheWatchsBytes_bonds_showsTheKey_andTheWizardMovesOn() {
        PairActivity pair = toPairing();
        BluetoothDevice phone = phoneAdvertises(true);
        phoneBroadcasts(new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST)
                .putExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT,
                        BluetoothDevice.PAIRING_VARIANT_PASSKEY_CONFIRMATION)
                .putExtra(BluetoothDevice.EXTRA_PAIRING_KEY, 4242), phone);

        // The passkey is padded to six digits: 4242 is shown as "004242". The Pair test below
        // shows the same for "77".
        assertEquals(List.of("Pairing with Pixel. Check that your phone shows this code:",
                "004242"), screenTexts());
        assertTrue(shadowOf(phone).getPairingConfirmation());

        phoneBroadcasts(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED), phone);

        assertTrue(pair.isFinishing());
        assertTrue(mHost.topActivity() instanceof ConnectedActivity);
        // Bit 8 is the event that `HeadlessStepsTest` checks together with bit 1 after pairing.
        assertTrue(DefaultLogger.get(mHost.app).matchEvents(8, 0));
        assertEquals(Cw.CwPairingLog.CwPairingLogState.SUCCESSFUL_BONDING,
                ClearcutCwEventLogger.getInstance(mHost.app).getEvents().get(0).getPairingLog()
                        .getState());
        Cursor bluetooth = mHost.app.getContentResolver().query(SettingsContract.BLUETOOTH_URI,
                null, null, null, null);
        boolean stored = false;
        while (bluetooth.moveToNext()) {
            // Rows hold a key in column 0 and a value in column 1; `stored` becomes true if any
            // row pairs `companion_address` with the phone's address.
            stored |= "companion_address".equals(bluetooth.getString(0))
                    && "00:11:22:33:44:55".equals(bluetooth.getString(1));
        }
        assertTrue(stored);
    }

    @Test
    public void aConsentRequest_isConfirmedOnlyForThePhoneFoundThroughTheHandshake() {
        toPairing();
        BluetoothDevice phone = phoneAdvertises(true);
        BluetoothDevice nearby =
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice("66:77:88:99:AA:BB");
        // The consent request from a device that never answered the advertisement must not be
        // confirmed. `assertNotEquals` allows the value to be unset as well as false.
        phoneBroadcasts(new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST).putExtra(
                BluetoothDevice.EXTRA_PAIRING_VARIANT, BluetoothDevice.PAIRING_VARIANT_CONSENT),
                nearby);
        assertNotEquals(Boolean.TRUE, shadowOf(nearby).getPairingConfirmation());

        phoneBroadcasts(new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST).putExtra(
                BluetoothDevice.EXTRA_PAIRING_VARIANT, BluetoothDevice.PAIRING_VARIANT_CONSENT),
                phone);
        assertTrue(shadowOf(phone).getPairingConfirmation());
    }

    @Test
    public void aDualModePhone_finishesThroughAppToAppPairing() throws Exception {
        PairActivity pair = toPairing();
        BluetoothDevice phone = phoneAdvertises(true);
        // A dual-mode phone is bonded here without a pairing request; the page must stay on top
        // and wait for app-to-app pairing.
        shadowOf(phone).setType(BluetoothDevice.DEVICE_TYPE_DUAL);
        phoneBroadcasts(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED), phone);
        assertTrue(mHost.topActivity() == pair);

        // The phone's companion asks, with a reply that accepts.
        List<String> replies = new ArrayList<>();
        mHost.app.registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                replies.add(intent.getAction());
            }
        }, new android.content.IntentFilter("com.example.companion.ACCEPTED"));
        // The request carries code "77" and a reply `PendingIntent`. The page must show the code
        // padded to "000077" and fire the reply, which the receiver above records.
        mHost.app.sendBroadcast(new Intent("com.google.android.clockwork.A2APairing")
                .putExtra("code", "77")
                .putExtra("reply", android.app.PendingIntent.getBroadcast(mHost.app, 0,
                        new Intent("com.example.companion.ACCEPTED"),
                        android.app.PendingIntent.FLAG_IMMUTABLE)));
        assertEquals(List.of("Pairing with Pixel. Check that your phone shows this code:",
                "000077"), screenTexts());
        assertEquals(List.of("com.example.companion.ACCEPTED"), replies);

        // A result from an app without the Bluetooth privilege is no confirmation.
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        shadowOf(mHost.app.getPackageManager()).installPackage(other);
        mHost.app.createPackageContext(other.packageName, 0).sendBroadcast(
                new Intent("com.google.android.clockwork.A2AResult").putExtra("success", true));
        mHost.settle(mHost.top());
        assertTrue(mHost.topActivity() == pair);

        // The same result sent from the app's own context must finish pairing and reach
        // `ConnectedActivity`.
        mHost.app.sendBroadcast(new Intent("com.google.android.clockwork.A2AResult")
                .putExtra("success", true));
        mHost.settle(mHost.top());
        assertTrue(mHost.topActivity() instanceof ConnectedActivity);
    }

    @Test
    public void anAdvertisementWithoutTheWatchsBytes_isIgnored() {
        PairActivity pair = toPairing();

        // Because byte 2 does not match, the scan result must start no bond and leave the tutorial
        // page as it was.
        BluetoothDevice phone = phoneAdvertises(false);

        assertEquals(BluetoothDevice.BOND_NONE, phone.getBondState());
        assertTrue(screenTexts().contains("Pair with your phone"));
        assertTrue(mHost.topActivity() == pair);
    }

    @Test
    public void aFailedBond_closesTheConfirmPage_andRetriesWithTheOtherAttemptId() {
        toPairing();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Byte 2 of the watch's advertised data is the attempt id compared after the retry.
        byte before = shadowOf(adapter.getBluetoothLeAdvertiser()).getLastAdvertisingData()
                .getManufacturerSpecificData().get(0xE0)[2];
        BluetoothDevice phone = phoneAdvertises(true);
        phoneBroadcasts(new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST)
                .putExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT,
                        BluetoothDevice.PAIRING_VARIANT_PASSKEY_CONFIRMATION)
                .putExtra(BluetoothDevice.EXTRA_PAIRING_KEY, 4242), phone);

        phoneBroadcasts(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE)
                .putExtra(BluetoothDevice.EXTRA_REASON, 9), phone);
        mHost.advance(java.time.Duration.ofSeconds(1));

        assertTrue(screenTexts().contains("Pair with your phone"));
        byte after = shadowOf(adapter.getBluetoothLeAdvertiser()).getLastAdvertisingData()
                .getManufacturerSpecificData().get(0xE0)[2];
        // Retrying flips only the lowest bit of the attempt id: for example 6 becomes 7 and 7
        // becomes 6.
        assertEquals(before ^ 1, after);
    }

    @Test
    public void bondLogger_logsSuccessOnlyOnSuccess_andMapsErrorIdsToStates() {
        BondLogger logger = new BondLogger(mHost.app);

        // `onPairingComplete(false)` logs nothing, which is why the expected list has six states
        // for seven calls.
        logger.onPairingComplete(false);
        logger.onPairingComplete(true);
        // The error ids map in order: -9 to wrong device, -4 to failed creation, -2 to adapter
        // disabled, -1 to timeout and -11 to plain failed bonding.
        for (int errorId : new int[] {-9, -4, -2, -1, -11}) {
            logger.onPairingFailure(errorId, true);
        }

        List<Cw.CwPairingLog.CwPairingLogState> states = new ArrayList<>();
        for (Cw.CwEvent event : ClearcutCwEventLogger.getInstance(mHost.app).getEvents()) {
            states.add(event.getPairingLog().getState());
        }
        assertEquals(List.of(Cw.CwPairingLog.CwPairingLogState.SUCCESSFUL_BONDING,
                Cw.CwPairingLog.CwPairingLogState.WRONG_DEVICE_WHILE_BONDING,
                Cw.CwPairingLog.CwPairingLogState.FAILED_BONDING_CREATION,
                Cw.CwPairingLog.CwPairingLogState.FAILED_BONDING_ADAPTER_DISABLED,
                Cw.CwPairingLog.CwPairingLogState.FAILED_BONDING_TIMEOUT,
                Cw.CwPairingLog.CwPairingLogState.FAILED_BONDING), states);
    }
}
