/*
 * Stand-in for the phone, a device, on the watch's setup provider: it answers the watch's
 * connection-info command, reports its setup status and the user's opt-ins through
 * SetupContract's URIs. An accepted accounts opt-in adds the account to the watch. The launcher
 * and tests drive it.
 */
package com.google.android.clockwork.companion;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;

import com.google.android.clockwork.common.setup.wearable.Command;
import com.google.android.clockwork.common.setup.wearable.CommandUtils;
import com.google.android.clockwork.common.setup.wearable.SetupContract;

public class SetupPhone {

    private final Context mContext;

    private final ContentObserver mCommands = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            for (Command command : CommandUtils.fetchCommands(mContext.getContentResolver(), null)) {
                if (command.getType() == 1 && command.getState() == 1) {
                    CommandUtils.insertOrReplaceCommand(mContext.getContentResolver(),
                            new Command(1, 2, command.getRequestTime()));
                }
            }
        }
    };

    public SetupPhone(Context context) {
        mContext = context;
        context.getContentResolver().registerContentObserver(SetupContract.COMMANDS_URI, true,
                mCommands);
    }

    /** The phone's setup status: 4 done on the phone, 5 finished. */
    public void setStatus(int status) {
        ContentValues values = new ContentValues();
        values.put("current_status", status);
        mContext.getContentResolver().update(SetupContract.STATUS_URI, values, null, null);
    }

    /** The user's answer to an opt-in: 1 accounts, 2 Wi-Fi, 3 contacts, 4 calendar, 5 notifications. */
    public void optIn(int type, boolean accepted) {
        if (type == 1 && accepted) {
            AccountManager.get(mContext).addAccountExplicitly(
                    new Account("user@example.com", "com.google"), null, null);
            mContext.sendBroadcast(new Intent(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION));
        }
        ContentValues values = new ContentValues();
        values.put("optin_type", type);
        values.put("optin_state", accepted ? 1 : 0);
        values.put("timestamp", System.currentTimeMillis());
        mContext.getContentResolver().update(SetupContract.OPTINS_URI, values, null, null);
    }
}
