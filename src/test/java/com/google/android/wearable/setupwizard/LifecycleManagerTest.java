/*
 * Tests two lifecycle managers. The app's singleton passes home-start and exit events to
 * registered adapters once each, and on exit marks setup complete, marks the device provisioned
 * and disables the setup home activity. The common manager calls its callbacks in a fixed order,
 * reversed for complete and exit.
 */
package com.google.android.wearable.setupwizard;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

import com.google.android.wearable.setupwizard.core.AdapterManager;
import com.google.android.wearable.setupwizard.core.CommandAdapter;
import com.google.android.wearable.setupwizard.core.LifecycleCallback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LifecycleManagerTest {

    private final Context mApp = RuntimeEnvironment.getApplication();
    private final List<String> mCalls = new ArrayList<>();

    @After
    public void tearDown() throws ReflectiveOperationException {
        // Clears the process-wide singletons so that the next test gets fresh ones.
        WizardHost.resetProcess();
    }

    private class RecordingAdapter implements CommandAdapter, LifecycleCallback {
        @Override
        public void onCommand(Bundle data) {
        }

        @Override
        public int getCommand() {
            return 99;
        }

        @Override
        public void onSessionResume() {
            mCalls.add("resume");
        }

        @Override
        public void onSessionComplete() {
            mCalls.add("complete");
        }
    }

    /**
     * Records each callback under its name, so the order across two callbacks can be checked.
     */
    private class Recording extends com.google.android.setupwizard.common.lifecycle.LifecycleManager.Callback {
        private final String mName;

        Recording(String name) {
            mName = name;
        }

        @Override
        public void onSessionStart(Context context) {
            mCalls.add(mName + ".start");
        }

        @Override
        public void onSessionResume(Context context) {
            mCalls.add(mName + ".resume");
        }

        @Override
        public void onSessionComplete(Context context) {
            mCalls.add(mName + ".complete");
        }

        @Override
        public void onExit(Context context) {
            mCalls.add(mName + ".exit");
        }
    }

    @Test
    public void session_reachesTheAdapters_andExitMarksSetupComplete() {
        // Built for what its constructor registers: content providers, a receiver, the store
        // service and the activity manager.
        new WizardHost();
        AdapterManager.get(mApp).register(new RecordingAdapter());
        LifecycleManager manager = LifecycleManager.get(mApp);

        // Each event is sent twice; the assertion below shows the adapter hearing resume once and
        // complete once.
        manager.notifyHomeActivityStart(mApp);
        manager.notifyHomeActivityStart(mApp);
        manager.notifyExit();
        manager.notifyExit();

        assertEquals(List.of("resume", "complete"), mCalls);
        // Exit writes user_setup_complete and DEVICE_PROVISIONED as 1.
        assertEquals(1, Settings.Secure.getInt(mApp.getContentResolver(), "user_setup_complete", 0));
        assertEquals(1, Settings.Global.getInt(mApp.getContentResolver(),
                Settings.Global.DEVICE_PROVISIONED, 0));
        // Exit also disables the setup home activity component.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                mApp.getPackageManager().getComponentEnabledSetting(new ComponentName(mApp,
                        mApp.getPackageName() + ".SetupWizardHomeActivity")));
    }

    @Test
    public void callbacks_startAndResumeOnce_inOrder_completeAndExitInReverse() {
        com.google.android.setupwizard.common.lifecycle.LifecycleManager manager =
                new com.google.android.setupwizard.common.lifecycle.LifecycleManager(
                        new Recording("a"), new Recording("b")) {
                };

        // Application start and home start are each reported twice, and exit twice.
        manager.notifyApplicationStart(mApp);
        manager.notifyHomeActivityStart(mApp);
        manager.notifyHomeActivityStart(mApp);
        manager.notifyApplicationStart(mApp);
        manager.notifyExit(mApp);
        manager.notifyExit(mApp);

        // Expected order: each callback starts once, even though application start comes twice,
        // and resumes on each home start. Each completes only on the first exit but exits on both,
        // with b running before a for complete and exit.
        assertEquals(List.of("a.start", "a.resume", "b.start", "b.resume",
                "a.resume", "b.resume",
                "b.complete", "a.complete", "b.exit", "a.exit",
                "b.exit", "a.exit"), mCalls);
    }
}
