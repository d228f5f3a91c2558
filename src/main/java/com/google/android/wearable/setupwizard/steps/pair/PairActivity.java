/*
 * Hosts the pairing step. Tutorial and help pages and the pairing-code confirmation are fragments
 * in a single container, pushed and popped through the fragment back stack, and getCurrentFragment
 * reads whichever one is on top; that fragment also receives ambient and generic-motion events.
 * Every touch on the container is also fed to two gesture detectors, which can report the
 * developer dismiss pattern or start a confirmed switch to retail mode. The controller, built
 * around this activity's DefaultPairingHandler, drives the screen through PairUi, which pushes a
 * ConfirmFragment when a request arrives and pops it when the request is dismissed.
 */
package com.google.android.wearable.setupwizard.steps.pair;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.ArrayRes;
import android.support.annotation.VisibleForTesting;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.google.android.clockwork.common.gestures.DeveloperGestureTracker;
import com.google.android.clockwork.common.gestures.MultitouchRetailGestureDetector;
import com.google.android.clockwork.settings.utils.FeatureManager;
import com.google.android.clockwork.utils.WakeUtils;
import com.google.android.wearable.setupwizard.DefaultDeveloperOptions;
import com.google.android.wearable.setupwizard.R;
import com.google.android.wearable.setupwizard.Utils;
import com.google.android.wearable.setupwizard.core.ActionDetails;
import com.google.android.wearable.setupwizard.core.AdapterManager;
import com.google.android.wearable.setupwizard.core.BaseActivity;
import com.google.android.wearable.setupwizard.core.BondLogger;
import com.google.android.wearable.setupwizard.core.DefaultLogger;
import com.google.android.wearable.setupwizard.core.DefaultPairingHandler;
import com.google.android.wearable.setupwizard.core.InfoFragment;
import com.google.android.wearable.setupwizard.core.PairingHandler;
import com.google.android.wearable.setupwizard.core.WearableFragment;
import com.google.android.wearable.setupwizard.steps.pair.fragments.ConfirmFragment;
import com.google.android.wearable.setupwizard.steps.pair.fragments.RetailConfirmFragment;
import com.google.android.wearable.setupwizard.views.TouchMonitoringFrameLayout;

public class PairActivity extends BaseActivity<PairController>
        implements InfoFragment.Callback, DeveloperGestureTracker.Listener,
        TouchMonitoringFrameLayout.OnInterceptTouchListener, RetailConfirmFragment.Confirmer {
    private GestureDetector mGestureDetector;
    private MultitouchRetailGestureDetector mMultitouchGestureDetector;
    /**
     * Created in initialize, passed to the controller in generateController, and also handed out
     * through getPairingHandler.
     */
    private DefaultPairingHandler mBluetoothHandler;
    private boolean mIsLocalEditionDevice;

    @Override
    protected void initialize() {
        super.initialize();
        mBluetoothHandler = new DefaultPairingHandler(getApplicationContext(),
                getSystemService(BluetoothManager.class));
        mGestureDetector = new GestureDetector(this, new DeveloperGestureTracker(this, this));
        mMultitouchGestureDetector = new MultitouchRetailGestureDetector(this);
        // On a device locked in retail mode the step is left with the retail result during
        // initialize, before any content is set.
        if (Utils.isDeviceLockedInRetail()) {
            // If the device is locked in retail mode, go straight into retail.
            Utils.logDebug("PairActivity", "Device locked in retail mode by OEM");
            enterRetail();
        }
    }

    @Override
    protected void doCreate(Bundle savedInstanceState) {
        setContentView(R.layout.info_fragment_host);

        // Set instructions according to product edition
        mIsLocalEditionDevice = FeatureManager.INSTANCE.get(this).isLocalEditionDevice();

        TouchMonitoringFrameLayout contentWrapper =
                (TouchMonitoringFrameLayout) findViewById(R.id.content_wrapper);
        // Touches reaching the wrapper are routed to onInterceptTouchEvent so the gesture
        // detectors see them.
        contentWrapper.setOnInterceptTouchListener(this);
        // Only on a fresh start; after recreation the fragment manager restores the back stack,
        // and pushing again would add a second tutorial page.
        if (savedInstanceState == null) {
            pushFragment(InfoFragment.getInstance(R.layout.tutorial_fragment,
                    getInstructionsResId(mIsLocalEditionDevice)));
        }
    }

    @Override
    protected void doDestroy() {
    }

    @Override
    protected PairController generateController() {
        Context context = getApplicationContext();
        PairController controller = new PairController(mBluetoothHandler,
                AdapterManager.get(context),
                new PairUi(), DefaultLogger.get(context), new BondLogger(context),
                new DefaultDeveloperOptions(getContentResolver()));
        return controller;
    }

    /**
     * Replaces the current fragment and adds the transition to the backstack.
     *
     * <p>If there is a {@link Fragment} currently set in the content section, then "replace" the
     * transaction. Otherwise, this is the first fragment.
     */
    private void pushFragment(Fragment fragment) {
        Fragment currentFragment = getCurrentFragment();
        FragmentTransaction tx = getFragmentManager().beginTransaction();
        // Replace swaps out the page already in the container; add is used when the container is
        // empty.
        if (currentFragment != null) {
            tx.replace(R.id.content_wrapper, fragment);
        } else {
            tx.add(R.id.content_wrapper, fragment);
        }
        // Every push is recorded, including the first add, so popping returns to the previous page
        // and popping the first one empties the container.
        tx.addToBackStack(null);
        tx.commit();
    }

    /**
     * Pops the fragment back stack.
     */
    private void popFragment() {
        getFragmentManager().popBackStack();
    }

    @Override
    public void onShortDismissPattern() {
        // do nothing
    }

    @Override
    public void onDismissPattern() {
        // The controller decides, because it checks whether developer options are enabled.
        getController().onDismissPattern();
    }

    @Override
    public void onRetailPattern() {
        // The retail gesture only asks for confirmation; confirmRetail acts on the answer.
        pushFragment(new RetailConfirmFragment());
    }

    @Override
    public void onInterceptTouchEvent(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        mMultitouchGestureDetector.onTouchEvent(event);
    }

    @Override
    public void confirmRetail(boolean confirmed) {
        // The confirmation page is removed whatever the answer was.
        popFragment();
        if (confirmed) {
            enterRetail();
        }
    }

    private void enterRetail() {
        // Result code 160 is the same one used when the device is locked in retail mode during
        // initialize.
        ActionDetails actionDetails = new ActionDetails.Builder()
                .setResultCode(160)
                .build();
        nextAction(actionDetails);
    }

    @Override
    public void onEnterAmbient(Bundle ambientDetails) {
        super.onEnterAmbient(ambientDetails);
        getController().enterAmbientMode();
    }

    @Override
    public void onExitAmbient() {
        super.onExitAmbient();
        getController().exitAmbientMode();
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent ev) {
        // Pass the event to the current fragment, which can be a fragment like InfoFragment that
        // needs to read events.
        WearableFragment f = getCurrentFragment();
        if (f != null) {
            // Returns false when no fragment is shown, so the event counts as unhandled.
            return f.onGenericMotionEvent(ev);
        }
        return false;
    }

    private WearableFragment getCurrentFragment() {
        // The cast requires every fragment placed in the container to be a WearableFragment.
        return (WearableFragment) getFragmentManager().findFragmentById(R.id.content_wrapper);
    }

    @Override
    public void onButtonPressed(int type) {
        // Type 1 pushes the help page for this product edition, type 2 goes back one page, and
        // other values are ignored.
        switch (type) {
            case 1:
                pushFragment(InfoFragment.getInstance(R.layout.tutorial_fragment,
                        getHelpResId(mIsLocalEditionDevice)));
                break;
            case 2:
                popFragment();
                break;
        }
    }

    @Override
    public PairingHandler getPairingHandler() {
        return mBluetoothHandler;
    }

    /**
     * Pairing instructions vary by product edition.
     */
    @VisibleForTesting
    @ArrayRes
    static int getInstructionsResId(boolean isLocalEditionDevice) {
        // The product-edition flag set in doCreate picks which instruction array the tutorial page
        // shows.
        return isLocalEditionDevice ? R.array.instructions_local_edition : R.array.instructions;
    }

    /**
     * Help instructions vary by product edition.
     */
    @VisibleForTesting
    @ArrayRes
    static int getHelpResId(boolean isLocalEditionDevice) {
        return isLocalEditionDevice ? R.array.help_local_edition : R.array.help;
    }

    /**
     * Manages the states of showing/dismissing pairing requests.
     */
    private class PairUi implements PairController.Ui {

        public PairUi() {}

        @Override
        public void showPairRequest(String phoneName, String pairingCode) {
            // Logs the phone name and pairing code, then shows them in a ConfirmFragment and wakes
            // the device through WakeUtils.
            Utils.logDebug("PairActivity",
                    "showPairRequest - name:" + phoneName + " pairKey:" + pairingCode);
            Fragment fragment = ConfirmFragment.getInstance(phoneName, pairingCode);
            pushFragment(fragment);

            WakeUtils.wakePhone(PairActivity.this, "PairActivity");
        }

        @Override
        public void dismissRequest() {
            Utils.logDebug("PairActivity", "dismissPairRequest");
            // Pops only when a ConfirmFragment is on top, so a dismiss never removes a tutorial or
            // help page; otherwise it logs a warning.
            if (getCurrentFragment() instanceof ConfirmFragment) {
                popFragment();
            } else {
                Log.w("PairActivity", "dismissRequest received with no ConfirmFragment pushed.");
            }
        }

        @Override
        public void setRegularDisplayMode() {
            WearableFragment f = getCurrentFragment();
            if (f != null) {
                // The current fragment is told about the mode change before the container
                // background changes.
                f.onExitAmbient();
            }
            findViewById(R.id.content_wrapper).setBackgroundColor(Color.TRANSPARENT);

        }

        @Override
        public void setAmbientDisplayMode() {
            WearableFragment f = getCurrentFragment();
            if (f != null) {
                // Mirrors setRegularDisplayMode: the fragment enters ambient first, then the
                // container turns black.
                f.onEnterAmbient();
            }
            findViewById(R.id.content_wrapper).setBackgroundColor(Color.BLACK);
        }
    }
}
