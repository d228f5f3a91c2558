/*
 * The host's part, as Android would play it under Robolectric: it creates each activity the app
 * starts (resolved through the manifest), hands results back (through FLAG_ACTIVITY_FORWARD_RESULT
 * too), pauses what is covered, and registers the stand-ins that play the other apps.
 * The launcher and the tests drive the wizard through it.
 */
package com.google.android.wearable.setupwizard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.android.vending.setup.PlaySetupService;
import com.google.android.clockwork.common.suppliers.LazyContextSupplier;
import com.google.android.clockwork.companion.SetupPhone;
import com.google.android.gms.checkin.CheckinReceiver;
import com.google.android.gsf.Gservices;
import com.google.android.gsf.GservicesProvider;
import com.google.android.clockwork.home.CompanionRelayService;
import com.google.android.clockwork.settings.SettingsContract;
import com.google.android.clockwork.settings.WatchSettingsProvider;
import com.google.android.clockwork.settings.utils.DefaultBluetoothModeManager;
import com.google.android.clockwork.settings.utils.FeatureManager;
import com.google.android.wearable.setupwizard.core.AdapterManager;
import com.google.android.wearable.setupwizard.core.DefaultLogger;
import com.google.android.wizardmanager.WizardAction;
import com.google.android.wizardmanager.WizardManager;
import com.google.android.wizardmanager.WizardScript;
import com.google.android.wizardmanager.WizardStack;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityManagerNative;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class WizardHost {

    public static final String PACKAGE = "com.google.android.wearable.setupwizard";

    /** An activity the host runs, and where its result goes. */
    public static final class Screen {
        public final ActivityController<? extends Activity> controller;
        public final Activity activity;
        final Screen resultTo;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Screen resultTo,
                int requestCode) {
            this.controller = controller;
            this.activity = controller.get();
            this.resultTo = resultTo;
            this.requestCode = requestCode;
        }
    }

    public final Application app = RuntimeEnvironment.getApplication();
    /** Activities alive, the top last. */
    public final List<Screen> stack = new ArrayList<>();
    /** The activities started, in order. */
    public final List<Activity> started = new ArrayList<>();
    /** The services started, in order. */
    public final List<Intent> services = new ArrayList<>();
    /** Intents that no activity of this app answers. */
    public final List<Intent> outside = new ArrayList<>();
    /** Told of each screen that comes to the top. */
    public Consumer<Activity> onShown = activity -> { };
    private Activity mAnyActivity;
    private final Map<Class<?>, ServiceController<? extends Service>> mServices = new HashMap<>();
    private int mStartId;

    /** The phone, on the watch's setup provider. */
    public final SetupPhone phone;
    /** The store's setup service. */
    public final PlaySetupService store;

    public WizardHost() {
        // Frames come with the clock, as on a device: a looping animation can't run time on.
        ShadowChoreographer.setPaused(true);
        Robolectric.setupContentProvider(WatchSettingsProvider.class, SettingsContract.AUTHORITY);
        Robolectric.setupContentProvider(GservicesProvider.class, Gservices.CONTENT_URI.getAuthority());
        app.registerReceiver(new CheckinReceiver(), new IntentFilter("android.server.checkin.CHECKIN"));
        store = Robolectric.setupService(PlaySetupService.class);
        Intent bind = new Intent("com.android.vending.setup.IPlaySetupService.BIND")
                .setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", PlaySetupService.class.getName()),
                store.onBind(bind));
        phone = new SetupPhone(app);
        installActivityManager();
    }

    /**
     * The system's activity manager, as far as the app asks it for the configuration and has it
     * persist a new one (the font scale); the rest is left to Robolectric's.
     */
    private void installActivityManager() {
        IActivityManager robolectric = ShadowActivityManagerNative.getDefault();
        Object manager = Proxy.newProxyInstance(IActivityManager.class.getClassLoader(),
                new Class<?>[] {IActivityManager.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getConfiguration":
                            return new Configuration(app.getResources().getConfiguration());
                        case "updatePersistentConfiguration":
                            app.getResources().updateConfiguration((Configuration) args[0],
                                    app.getResources().getDisplayMetrics());
                            return null;
                        default:
                            return method.invoke(robolectric, args);
                    }
                });
        try {
            Field field = ShadowActivityManagerNative.class.getDeclaredField("activityManager");
            Field unsafeField = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            unsafeField.setAccessible(true);
            sun.misc.Unsafe unsafe = (sun.misc.Unsafe) unsafeField.get(null);
            unsafe.putObject(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field), manager);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts an activity as the system would, then all that it starts in turn. */
    public Screen start(Intent intent) {
        Screen screen = launch(intent, null, -1);
        if (screen != null) {
            settle(screen);
        }
        return top();
    }

    /** Whether an activity of the class was started. */
    public boolean wasStarted(Class<? extends Activity> type) {
        return started.stream().anyMatch(type::isInstance);
    }

    /** The top step moves on with RESULT_OK, as when the user taps through it. */
    public void moveOn() {
        ((com.google.android.wearable.setupwizard.core.ActivityController.Client) top().activity)
                .nextAction();
        settle(top());
    }

    /** Hands the wizard a step's result, as the step's NEXT intent would. */
    public Screen next(WizardAction finished, int resultCode) {
        return next(resultCode, finished);
    }

    /** The same, for a step of a sub-script: the stack from its bottom to the finished step. */
    public Screen next(int resultCode, WizardAction... actions) {
        WizardStack stack = new WizardStack();
        for (WizardAction action : actions) {
            stack.push(action);
        }
        Bundle wizardBundle = new Bundle();
        wizardBundle.putParcelable("stack", stack);
        return start(new Intent("com.android.wizard.NEXT").putExtra("wizardBundle", wizardBundle)
                .putExtra("com.android.setupwizard.ResultCode", resultCode));
    }

    /** The action a script's first action leads to with the result code. */
    public WizardAction after(String script, int resultCode) {
        WizardScript loaded = WizardScript.loadFromUri(app,
                "android.resource://" + PACKAGE + "/xml/" + script);
        return loaded.getNextAction(loaded.getFirstAction().getId(), resultCode);
    }

    /** Hands the wizard the result of the pairing step, inside the default script. */
    public Screen pairingDone() {
        return next(-1, after("wizard_script", 130), firstAction("wizard_script_pair"));
    }

    /** The first action of one of the app's scripts. */
    public WizardAction firstAction(String script) {
        return WizardScript.loadFromUri(app, "android.resource://" + PACKAGE + "/xml/" + script)
                .getFirstAction();
    }

    public Screen top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T topActivity() {
        return top() == null ? null : (T) top().activity;
    }

    /** Lets time pass, running what falls due, and follows what the top screen starts. */
    public void advance(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        if (top() != null) {
            settle(top());
        }
    }

    /** How long until the main thread's next task, or null when none is waiting. */
    public Duration nextTaskDelay() {
        Duration next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
        if (next.isZero()) {
            return null;
        }
        return Duration.ofMillis(Math.max(0, next.toMillis() - SystemClock.uptimeMillis()));
    }

    public void pressBack() {
        Screen screen = top();
        screen.activity.onBackPressed();
        settle(screen);
    }

    /** Runs the main thread and the services started, follows what the actor started. */
    public void settle(Screen actor) {
        boolean busy = true;
        boolean framed = false;
        while (busy) {
            busy = false;
            shadowOf(Looper.getMainLooper()).idle();
            Intent service;
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                runService(service);
                busy = true;
            }
            ShadowActivity.IntentForResult started;
            while (mAnyActivity != null
                    && (started = shadowOf(mAnyActivity).getNextStartedActivityForResult()) != null) {
                boolean forward =
                        (started.intent.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0;
                Screen next = forward ? launch(started.intent, actor.resultTo, actor.requestCode)
                        : launch(started.intent, started.requestCode >= 0 ? actor : null,
                                started.requestCode);
                finishIfDone(actor, forward);
                if (next != null) {
                    settle(next);
                }
                busy = true;
            }
            if (!busy && !framed) {
                // The next frame, which lets through what waited for the screen's layout.
                framed = true;
                busy = true;
                long wait = ShadowChoreographer.getNextVsyncTime() - SystemClock.uptimeMillis();
                if (wait > 0) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(wait));
                }
            }
        }
        finishIfDone(actor, false);
    }

    /** Runs a started service: the app's own, or the stand-in of another app's. */
    private void runService(Intent intent) {
        services.add(intent);
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (name == null) {
            ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
            name = info == null ? null : info.serviceInfo.name;
        }
        Class<? extends Service> type;
        try {
            type = Class.forName(String.valueOf(name)).asSubclass(Service.class);
        } catch (ClassNotFoundException e) {
            outside.add(intent);
            return;
        }
        ServiceController<? extends Service> controller = mServices.get(type);
        if (controller == null) {
            controller = Robolectric.buildService(type, intent).create();
            mServices.put(type, controller);
        }
        controller.withIntent(intent).startCommand(0, ++mStartId);
    }

    /** Clicks the view that shows the text, or the nearest clickable view around it. */
    public void click(String text) {
        clickable(text).performClick();
    }

    /** The view that a tap on the text reaches. */
    public View clickable(String text) {
        settle(top());
        View view = find(top().activity.getWindow().getDecorView(), text);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The texts of the rows of a list, in order, as the user scrolls through it. */
    public List<String> rows(RecyclerView list, int textId) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            settle(top());
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            rows.add(((TextView) holder.itemView.findViewById(textId)).getText().toString());
        }
        return rows;
    }

    /** Scrolls a list to the row that shows the text and taps it. */
    public void pick(RecyclerView list, int textId, String text) {
        int position = rows(list, textId).indexOf(text);
        list.scrollToPosition(position);
        settle(top());
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle(top());
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())
                && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void finishIfDone(Screen screen, boolean resultForwarded) {
        if (!screen.activity.isFinishing() || !stack.contains(screen)) {
            return;
        }
        boolean wasTop = top() == screen;
        stack.remove(screen);
        ShadowActivity shadow = shadowOf(screen.activity);
        screen.controller.pause().stop().destroy();
        Screen below = wasTop ? top() : null;
        if (below != null) {
            below.controller.restart().start();
        }
        // As Android does, the result reaches the step below after its restart, before its resume.
        if (screen.resultTo != null && !resultForwarded && stack.contains(screen.resultTo)) {
            shadowOf(screen.resultTo.activity).callOnActivityResult(screen.requestCode,
                    shadow.getResultCode(), shadow.getResultIntent());
        }
        if (below != null) {
            below.controller.resume();
            onShown.accept(below.activity);
        }
    }

    private Screen launch(Intent intent, Screen resultTo, int requestCode) {
        ActivityInfo info = resolve(intent);
        if (info == null) {
            outside.add(intent);
            return null;
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(info.targetActivity != null ? info.targetActivity : info.name)
                    .asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            outside.add(intent);
            return null;
        }
        Screen below = top();
        // Each activity gets its own copy of the intent, parcelled as the platform hands it over.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        copy.setExtrasClassLoader(type.getClassLoader());
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(type, copy).create();
        Screen screen = new Screen(controller, resultTo, requestCode);
        started.add(screen.activity);
        mAnyActivity = screen.activity;
        stack.add(screen);
        if (!screen.activity.isFinishing()) {
            if (below != null && !below.activity.isFinishing()) {
                below.controller.pause().stop();
            }
            controller.start().postCreate(null).resume().visible();
            onShown.accept(screen.activity);
        }
        return screen;
    }

    private ActivityInfo resolve(Intent intent) {
        PackageManager pm = app.getPackageManager();
        if (intent.getComponent() != null) {
            try {
                return pm.getActivityInfo(intent.getComponent(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
        for (ResolveInfo info : pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
            if (app.getPackageName().equals(info.activityInfo.packageName)) {
                return info.activityInfo;
            }
        }
        return null;
    }

    /** What the companion app records when the phone connects: 1 an Android phone, 2 an iPhone. */
    public void setBluetoothMode(int mode) {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("bluetooth_mode", mode);
        app.getContentResolver().update(SettingsContract.BLUETOOTH_URI, values, null, null);
    }

    /** Marks the watch as set up before, so that setup takes the upgrade script. */
    public static void setPreviouslySetUp() {
        android.provider.Settings.Secure.putInt(
                RuntimeEnvironment.getApplication().getContentResolver(), "user_setup_complete", 1);
    }

    /** A touch of the screen by the given number of fingers, side by side. */
    public static MotionEvent touch(int action, int pointers) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 100 + 40 * i;
            coords[i].y = 160;
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0,
                0, 0);
    }

    /** The intent the system starts a setup wizard with. */
    public static Intent setupIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .addCategory(Intent.CATEGORY_SETUP_WIZARD)
                .setComponent(new ComponentName(PACKAGE, PACKAGE + ".SetupWizardHomeActivity"));
    }

    /** Forgets the process-wide singletons, as a new process would. */
    public static void resetProcess() throws ReflectiveOperationException {
        WizardManager.clearLoadedScripts();
        CompanionRelayService.sPhone = (path, data) -> 0;
        for (Class<?> type : new Class<?>[] {DefaultLogger.class, AdapterManager.class,
                LifecycleManager.class}) {
            Field field = type.getDeclaredField("sInstance");
            field.setAccessible(true);
            field.set(null, null);
        }
        for (LazyContextSupplier<?> supplier : new LazyContextSupplier<?>[] {
                FeatureManager.INSTANCE, DefaultBluetoothModeManager.INSTANCE}) {
            Field field = LazyContextSupplier.class.getDeclaredField("mInstance");
            field.setAccessible(true);
            field.set(supplier, null);
        }
    }
}
