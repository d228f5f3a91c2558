/*
 * Handles command 11 by requesting connection info from the remote side and waiting for the
 * answer. If a type-1 command already sits in the setup commands provider in state 2 or 3,
 * completion is reported at once. Otherwise, an observer on the commands URI is registered and a
 * type-1 command is inserted or replaced. The observer rescans the commands on each change,
 * unregisters itself once one reaches state 2 or 3, and reports completion. Completion logs event
 * 256 and sends a local connection_info_received broadcast.
 */
package com.google.android.wearable.setupwizard.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.clockwork.common.setup.wearable.Command;
import com.google.android.clockwork.common.setup.wearable.CommandUtils;
import com.google.android.clockwork.common.setup.wearable.SetupContract;
import com.google.android.wearable.setupwizard.Utils;
import com.google.android.wearable.setupwizard.core.CommandAdapter;
import com.google.android.wearable.setupwizard.core.Logger;

import java.util.List;

/**
 * Requests the connection info and waits until it has been received.
 */
public class RemoteConnectionInfoAdapter implements CommandAdapter {

    private Context mContext;
    private Logger mLogger;

    public RemoteConnectionInfoAdapter(Context context, Logger logger) {
        mContext = context;
        mLogger = logger;
    }

    @Override
    public void onCommand(Bundle data) {
        Utils.logDebug("ConnectionInfoAdapter", "onCommand");
        // A finished or failed request from an earlier run counts as done.
        if (isCompletedCommandPresent()) {
            Utils.logDebug("ConnectionInfoAdapter", "already present");
            notifyComplete();
            return;
        }
        // The command is stamped with the current time; its type 1 is the type that
        // isCompletedCommandPresent scans for.
        Command command = new Command(1, 1, System.currentTimeMillis());
        Utils.logDebug("ConnectionInfoAdapter", "adding command");
        // The observer is registered before the insert so the change is caught; true also watches
        // descendant URIs.
        mContext.getContentResolver().registerContentObserver(SetupContract.COMMANDS_URI, true,
                mObserver);
        CommandUtils.insertOrReplaceCommand(mContext.getContentResolver(), command);
    }

    @Override
    public int getCommand() {
        return 11;
    }

    /**
     * Scans all commands and returns true for the first type-1 command in state 2 or 3. Failure
     * and success are treated alike.
     */
    private boolean isCompletedCommandPresent() {
        List<Command> commands = CommandUtils.fetchCommands(mContext.getContentResolver(), null);
        for (Command command : commands) {
            // Connection info command that has either completed or failed.
            if (command.getType() == 1) {
                if (command.getState() == 2
                        || command.getState() == 3) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The observer stays registered through changes that do not complete the command.
     */
    private final ContentObserver mObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            Utils.logDebug("ConnectionInfoAdapter" ,"onChange");
            super.onChange(selfChange);
            if (isCompletedCommandPresent()) {
                Utils.logDebug("ConnectionInfoAdapter", "complete");
                mContext.getContentResolver().unregisterContentObserver(mObserver);
                notifyComplete();
            }
        }
    };

    /**
     * Runs at most once per observer registration, because the observer unregisters itself before
     * calling it.
     */
    private void notifyComplete() {
        Utils.logDebug("ConnectionInfoAdapter" ,"notifyComplete");
        mLogger.logEvent(256);
        Intent intent = new Intent("com.android.wear.connection_info_received");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

}
