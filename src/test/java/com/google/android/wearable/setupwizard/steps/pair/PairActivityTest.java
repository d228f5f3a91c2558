package com.google.android.wearable.setupwizard.steps.pair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.SystemClock;
import android.provider.Settings;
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
        ClearcutCwEventLogger.getInstance(mHost.app).getEvents().clear();
    }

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
        mHost.next(mHost.firstAction("wizard_script"), 130);
        return mHost.topActivity();
    }

    private List<String> screenTexts() {
        mHost.settle(mHost.top());
        return texts(mHost.topActivity().getWindow().getDecorView());
    }

    @Test
    public void tutorial_showsItsRows_withTheWatchsBluetoothName() {
        PairActivity pair = toPairing();

        assertEquals(List.of("Pair with your phone",
                "On your phone, open the companion app and choose this watch:",
                BluetoothAdapter.getDefaultAdapter().getName(), "Help"), screenTexts());
        ImageView icon = pair.findViewById(R.id.icon);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals(pair.getResources().getDimensionPixelSize(R.dimen.tutorial_icon_height),
                icon.getLayoutParams().height);
    }

    @Test
    public void helpButton_opensTheHelpPage_andItsBackButtonReturns() {
        toPairing();

        mHost.click("Help");
        assertTrue(screenTexts().toString(), screenTexts().contains("Can't find your watch?"));
        mHost.click("Back");
        assertTrue(screenTexts().contains("Pair with your phone"));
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
        coords.setAxisValue(MotionEvent.AXIS_SCROLL, -1f);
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
        mHost.click("Cancel");
        assertTrue(screenTexts().contains("Pair with your phone"));

        pair.onRetailPattern();
        mHost.click("Yes");
        mHost.settle(mHost.top());
        assertEquals(160, shadowOf(pair).getResultCode());
        assertTrue(RetailModeUtil.isInRetailMode(
                new DefaultSettingsContentResolver(mHost.app.getContentResolver())));
    }

    @Test
    public void aWatchLockedInRetail_movesOnWith160AtOnce() {
        ShadowSystemProperties.override("ro.retaildemo.locked", "true");

        PairActivity pair = toPairing();

        assertEquals(160, shadowOf(pair).getResultCode());
    }

    @Test
    public void dismissPattern_skipsSetup_onlyWithDeveloperOptionsOn() {
        PairActivity pair = toPairing();
        pair.onDismissPattern();
        mHost.settle(mHost.top());
        assertTrue(mHost.topActivity() == pair);

        Settings.Global.putInt(mHost.app.getContentResolver(),
                Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
        pair.onDismissPattern();
        mHost.settle(mHost.top());

        assertEquals(150, shadowOf(pair).getResultCode());
        assertEquals(1, DefaultBluetoothModeManager.INSTANCE.get(mHost.app).getBluetoothMode());
        assertEquals(1, new DefaultSettingsContentResolver(mHost.app.getContentResolver())
                .getIntValueForKey(SettingsContract.SETUP_SKIPPED_URI, "setup_skipped", 0));
    }

    @Test
    public void bondLogger_logsSuccessOnlyOnSuccess_andMapsErrorIdsToStates() {
        BondLogger logger = new BondLogger(mHost.app);

        logger.onPairingComplete(false);
        logger.onPairingComplete(true);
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
