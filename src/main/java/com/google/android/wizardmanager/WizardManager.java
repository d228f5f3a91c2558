/*
 * Runs wizard scripts and keeps a WizardStack of the actions currently in progress, one action per
 * script. runScript pushes the first available action of a script. onNext replaces the top action
 * with the one its script branches to for the given result code. When no next action exists,
 * onExit pops the stack and resumes the enclosing script with the same result code. An action
 * counts as unavailable when no activity resolves its intent, and such actions are skipped by
 * following their branch for result code 3. The chosen action is started through an intent built
 * by buildIntent, which carries the stack. Scripts are cached by URI in a static map that every
 * call shares.
 */
package com.google.android.wizardmanager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.util.Log;

import java.util.HashMap;
import java.util.List;

public class WizardManager {

    private static final String TAG = "SetupWizard.WizardManager";

    private static final boolean LOGV = Constants.LOGV;

    /**
     * Static, so the cache outlives any single activity. Entries leave only through
     * clearLoadedScripts or onExit.
     */
    @VisibleForTesting
    public static HashMap<String, WizardScript> sLoadedScripts = new HashMap<String, WizardScript>();

    /**
     * Loads a WizardScript from a URI, reusing a previously loaded script for the same URI if one
     * is cached.
     *
     * @param context Context to resolve the ContentProvider in
     * @param scriptUri URI pointing to a WizardScript content provider.
     * @return The WizardScript loaded from the URI.
     */
    public static WizardScript loadScript(Context context, String scriptUri) {
        // On a cache hit, loading from the content provider is skipped entirely.
        WizardScript script = getLoadedScript(scriptUri);
        if (script == null) {
            script = WizardScript.loadFromUri(context, scriptUri);
            sLoadedScripts.put(scriptUri, script);
        } else {
            if (LOGV) {
                Log.v(TAG, "Script loaded from cache: " + scriptUri);
            }
        }
        return script;
    }

    /**
     * Runs a WizardScript from a URI with an empty stack. The first available WizardAction of the
     * script will be run by this method.
     *
     * @param context Context to run from
     * @param intent Intent to forward
     * @param scriptUri URI pointing to a WizardScript content provider.
     */
    public static void runScript(Context context, Intent intent, String scriptUri) {
        runScript(context, intent, new WizardStack(), scriptUri);
    }

    /**
     * Runs a WizardScript from a URI with the provided WizardStack.
     *
     * @param context Context to run from
     * @param intent Intent to forward
     * @param stack WizardStack to run the script from (usually an empty stack)
     * @param scriptUri URI pointing to a WizardScript content provider.
     */
    public static void runScript(Context context, Intent intent, @NonNull WizardStack stack,
            String scriptUri) {
        runScript(context, intent, stack, scriptUri, null);
    }

    public static void runScript(Context context, Intent intent, @NonNull WizardStack stack,
            String scriptUri, Callback callback) {
        if (LOGV) {
            Log.v(TAG, "runScript context=" + context + " stack=" + stack + " scriptUri="
                    + scriptUri);
        }

        WizardScript script = loadScript(context, scriptUri);
        // Example: if the first action A has no activity and A's branch for code 3 is B, which
        // resolves, then B is pushed. If the chain runs out, nothing starts and only a log entry
        // is written.
        WizardAction action = script.getFirstAction();

        while (action != null) {
            if (isActionAvailable(context, action)) {
                break;
            } else {
                Log.i(TAG, "runScript Skipping unavailable action=" + action);
                // Follow the branch for result code 3 past the unavailable action
                action = script.getNextAction(action.getId(), 3);
            }
        }

        if (action != null) {
            if (callback != null) {
                callback.setCurrentActionId(context, action.getId());
            }
            // Pushing adds a new stack level for this script. onNext uses setTop instead, so it
            // stays at the same level.
            stack.push(action);
            sendAction(context, intent, stack, callback);
        } else {
            Log.wtf(TAG, "runScript No available action in the script");
        }
    }

    @VisibleForTesting
    public static WizardScript getLoadedScript(String scriptUri) {
        return sLoadedScripts.get(scriptUri);
    }

    @VisibleForTesting
    public static void clearLoadedScripts() {
        sLoadedScripts.clear();
    }

    protected static void onLoad(Context context, Intent intent, @Nullable WizardStack stack,
            String scriptUri, Callback callback) {
        Log.i(TAG, "onLoad scriptUri=" + scriptUri + ", Stack = ["
                + (stack == null ? "<empty>" : stack.indentedToString(LOGV)) + (LOGV ? "\n]" : "]"));
        // A null stack is replaced by an empty one, so a load without a saved stack starts a
        // top-level script.
        runScript(context, intent, stack == null ? new WizardStack() : stack, scriptUri, callback);
    }

    public static void onNext(Context context, Intent intent, @NonNull WizardStack stack,
            int resultCode) {
        onNext(context, intent, stack, resultCode, null);
    }

    public static void onNext(Context context, Intent intent, @NonNull WizardStack stack,
            int resultCode, Callback callback) {
        // The stack must be non-empty. Its top is the action that just finished, and that action
        // names the script to continue.
        WizardAction action = stack.peek();
        String scriptUri = action.getScriptUri();
        Log.i(TAG, "onNext " + indentedToString(stack, resultCode));

        WizardScript script = loadScript(context, scriptUri);
        WizardAction nextAction = script.getNextAction(action.getId(), resultCode);

        while (nextAction != null) {
            if (isActionAvailable(context, nextAction)) {
                break;
            } else {
                Log.i(TAG, "onNext nextAction not available nextAction=" + nextAction);
                // Follow the branch for result code 3 past the unavailable action
                nextAction = script.getNextAction(nextAction.getId(), 3);
            }
        }

        // A null next action means the current script has no branch left to follow, so it is
        // finished.
        if (nextAction == null) {
            onExit(context, intent, stack, resultCode);
        } else {
            if (callback != null) {
                callback.onNextAction(context, nextAction.getId(), resultCode);
            }
            // Replaces the finished action in place, which keeps the stack depth unchanged.
            stack.setTop(nextAction);
            sendAction(context, intent, stack, callback);
        }
    }

    private static String indentedToString(WizardStack stack, int resultCode) {
        return "resultCode = " + resultCode + ", Stack = [" + stack.indentedToString(LOGV)
                + (LOGV ? "\n]" : "]");
    }

    private static void onExit(Context context, Intent intent, @NonNull WizardStack stack,
            int resultCode) {
        Log.i(TAG, "onExit " + indentedToString(stack, resultCode));
        WizardAction action = stack.peek();

        // Remove this script URI from the cache
        sLoadedScripts.remove(action.getScriptUri());

        // After the pop, the new top is the action that launched the finished script. Calling
        // onNext on it treats the script's result code as that action's result. The Callback is
        // not passed on here. If the stack is now empty, nothing else is started.
        stack.pop();
        if (!stack.isEmpty()) {
            onNext(context, intent, stack, resultCode);
        }
    }

    protected static void sendAction(Context context, Intent intent, @NonNull WizardStack stack,
            Callback callback) {
        Intent actionIntent = buildIntent(context, intent, stack, callback);
        // When nothing resolves the intent, the wizard just stops here with only an error logged.
        if (WizardManager.isActivityAvailable(context, actionIntent)) {
            if (LOGV) {
                Log.v(TAG, "sendAction starting activity" + " intent=" + actionIntent
                        + " extras=" + actionIntent.getExtras() + " stack=" + stack);
            }
            context.startActivity(actionIntent);
        } else {
            Log.e(TAG, "sendAction failed: no handler found" + " intent=" + actionIntent
                    + " extras=" + actionIntent.getExtras() + " stack=" + stack);
        }
    }

    // Goes through the action's target intent and adds extras to it
    protected static Intent buildIntent(Context context, Intent intent, WizardStack stack,
            Callback callback) {
        if (LOGV) {
            Log.v(TAG, "buildIntent context=" + context + " stack=" + stack);
        }
        WizardAction action = stack.peek();
        // The steps below run in a fixed order. Forwarded extras are added first, so the firstRun,
        // theme, wizardBundle, scriptUri and actionId extras written afterwards overwrite any
        // forwarded values with the same keys.
        Intent newIntent = action.getIntent();

        // Add the forwarded intent extras to this activity
        newIntent.putExtras(intent);

        // Reflect the current setup status setting into each accessed Activity
        newIntent.putExtra("firstRun", true);
        if (callback != null) {
            newIntent.putExtra("theme",
                    callback.getDefaultTheme(context, intent));
        }

        // Clear any activities above the target if it is already in the task, and hand its result
        // past the trampoline to the step that asked for one
        newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_FORWARD_RESULT);

        // WizardManagerActivity reads "stack" back from this bundle. That is how the next onNext
        // call finds where the wizard is.
        Bundle wizardBundle = new Bundle();
        wizardBundle.putParcelable("stack", stack);
        wizardBundle.putParcelable("action", action);
        newIntent.putExtra("wizardBundle", wizardBundle);

        // The serialized stack and actionId keys are kept for compatibility.
        String serialized = WizardStackSerializer.serializeWizardStack(stack);
        newIntent.putExtra("scriptUri", serialized);
        newIntent.putExtra("actionId", action.getId());

        if (callback != null) {
            // Runs every time an action is started, including the first action started by
            // runScript right after setCurrentActionId.
            callback.setLastActionId(context, action.getId());
        }

        if (LOGV) {
            Log.v(TAG, "buildIntent intent=" + newIntent);
        }
        return newIntent;
    }

    static boolean isActivityAvailable(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT. At least one
        // match makes the intent available.
        final List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    static boolean isActionAvailable(Context context, WizardAction action) {
        Intent intent = action.getIntent();
        return isActivityAvailable(context, intent);
    }

    /**
     * Optional hooks, each called from a different point. setCurrentActionId is called when
     * runScript picks an action, onNextAction when onNext picks one, and setLastActionId and
     * getDefaultTheme whenever buildIntent prepares an intent.
     */
    public interface Callback {

        void setCurrentActionId(Context context, String actionId);

        void setLastActionId(Context context, String actionId);

        void onNextAction(Context context, String actionId, int resultCode);

        String getDefaultTheme(Context context, Intent intent);

    }
}
