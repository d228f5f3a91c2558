/*
 * On its command, finishes and removes every task that belongs to this app through
 * ActivityManager, then disables PlaySetupManagerService. It keeps no state besides the context.
 */
package com.google.android.wearable.setupwizard.adapters;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;

import com.google.android.wearable.setupwizard.core.CommandAdapter;
import com.google.android.wearable.setupwizard.services.PlaySetupManagerService;

import java.util.List;

import javax.annotation.Nullable;

/** Adapter that removes all of the app's tasks and disables the PlaySetupManagerService. */
public class TaskAdapter implements CommandAdapter {
    private Context mContext;

    public TaskAdapter(Context context) {
        mContext = context;
    }

    @Override
    public void onCommand(@Nullable Bundle data) {
        ActivityManager activityManager = mContext.getSystemService(ActivityManager.class);
        // getAppTasks lists only tasks owned by the calling app. An empty list skips the loop, but
        // the service is still disabled.
        List<ActivityManager.AppTask> appTaskList = activityManager.getAppTasks();
        for (ActivityManager.AppTask appTask : appTaskList) {
            appTask.finishAndRemoveTask();
        }

        PlaySetupManagerService.setEnabled(mContext, false);
    }

    @Override
    public int getCommand() {
        return 3;
    }
}
