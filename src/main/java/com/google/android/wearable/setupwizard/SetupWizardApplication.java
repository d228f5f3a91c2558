/*
 * At process start, registers each command adapter with the AdapterManager and only then tells the
 * setup lifecycle that the application started. The adapters are in place before that notice. Any
 * lifecycle callback it triggers that forwards to AdapterManager, such as
 * AdapterLifecycleCallback, therefore finds them registered.
 */
package com.google.android.wearable.setupwizard;

import android.app.Application;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.clockwork.settings.DefaultSettingsContentResolver;
import com.google.android.clockwork.settings.utils.DefaultBluetoothModeManager;
import com.google.android.clockwork.settings.utils.DefaultSystemInfoManager;
import com.google.android.wearable.setupwizard.adapters.CheckinAdapter;
import com.google.android.wearable.setupwizard.adapters.CompanionUpgradeAdapter;
import com.google.android.wearable.setupwizard.adapters.FactoryResetAdapter;
import com.google.android.wearable.setupwizard.adapters.FinalHoldAdapter;
import com.google.android.wearable.setupwizard.adapters.InitAdapter;
import com.google.android.wearable.setupwizard.adapters.LocaleAdapter;
import com.google.android.wearable.setupwizard.adapters.OemAdapter;
import com.google.android.wearable.setupwizard.adapters.RegisterPairedOrUpgradedAdapter;
import com.google.android.wearable.setupwizard.adapters.RemoteConnectionInfoAdapter;
import com.google.android.wearable.setupwizard.adapters.RetailModeAdapter;
import com.google.android.wearable.setupwizard.adapters.SkipSetupAdapter;
import com.google.android.wearable.setupwizard.adapters.SystemUpdateAdapter;
import com.google.android.wearable.setupwizard.adapters.TaskAdapter;
import com.google.android.wearable.setupwizard.adapters.TestAdapter;
import com.google.android.wearable.setupwizard.core.AdapterManager;
import com.google.android.wearable.setupwizard.core.DefaultLogger;

/** Registers the command adapters and resumes a setup session that a restart interrupted. */
public class SetupWizardApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Every registration below goes to this one manager, which the step controllers and
        // AdapterLifecycleCallback also reach through AdapterManager.get.
        AdapterManager adapterManager = AdapterManager.get(this);
        // Adapters given DefaultLogger.get(this) share the logger that
        // SetupWizardManagerActivity's callback also receives.
        adapterManager.register(new OemAdapter(this, DefaultLogger.get(this)));
        adapterManager.register(new RetailModeAdapter(this));
        // fetch() runs once, here, while the application is being created. Its result is what the
        // adapter receives, together with the local broadcast manager.
        adapterManager.register(new CompanionUpgradeAdapter(this,
                LocalBroadcastManager.getInstance(this),
                new DefaultSystemInfoManager(getContentResolver()).fetch()));
        adapterManager.register(new RegisterPairedOrUpgradedAdapter(this));
        adapterManager.register(new TestAdapter(this));
        adapterManager.register(new LocaleAdapter(this));
        // Unlike the others, this adapter takes no Context. It gets the Bluetooth mode manager and
        // a settings resolver built over this application's content resolver.
        adapterManager.register(new SkipSetupAdapter(DefaultBluetoothModeManager.INSTANCE.get(this),
                new DefaultSettingsContentResolver(getContentResolver())));
        adapterManager.register(new CheckinAdapter(this, DefaultLogger.get(this)));
        adapterManager.register(new FinalHoldAdapter(this));
        adapterManager.register(new RemoteConnectionInfoAdapter(this, DefaultLogger.get(this)));
        adapterManager.register(new TaskAdapter(this));
        adapterManager.register(new InitAdapter(this));
        adapterManager.register(new FactoryResetAdapter(this));
        adapterManager.register(new SystemUpdateAdapter(this));
        // Runs after every adapter is registered. The first LifecycleManager.get call creates the
        // single instance, holding the application context and its six callbacks. Completion and
        // exit later run those callbacks in reverse order.
        LifecycleManager.get(this).notifyApplicationStart(this);
    }
}
