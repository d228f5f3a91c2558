/*
 * Reads and writes setup status and opt-in rows through the SetupContract content URIs, and passes
 * changes on to registered listeners. The two content observers are registered only while the
 * listener list is non-empty: adding the first listener registers both, and removing the last
 * unregisters both. On a change, each observer re-queries its URI and hands the fresh value to
 * every listener.
 */
package com.google.android.wearable.setupwizard.steps.status;

import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

import com.google.android.clockwork.common.setup.Optin;
import com.google.android.clockwork.common.setup.wearable.SetupContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements a {@link StatusUpdater} by reading SetupContract in order to retrieve information
 * about status that has been completed.
 */
public class DefaultStatusUpdater implements StatusUpdater {

    private final Context mContext;
    /**
     * Duplicates are allowed, so each addListener call needs its own removeListener call before
     * the observers are dropped.
     */
    private final ArrayList<StatusUpdater.Listener> mListeners;

    public DefaultStatusUpdater(Context context) {
        mContext = context;
        mListeners = new ArrayList<>();
    }

    @Override
    public void addListener(StatusUpdater.Listener l) {
        mListeners.add(l);
        // A size of 1 means the list was empty just before, so the observers are registered once
        // per change from empty to non-empty.
        if (mListeners.size() == 1) {
            mContext.getContentResolver().registerContentObserver(
                    SetupContract.STATUS_URI, false, mStatusObserver);
            mContext.getContentResolver().registerContentObserver(
                    SetupContract.OPTINS_URI, false, mOptinObserver);
        }
    }

    @Override
    public void removeListener(StatusUpdater.Listener l) {
        mListeners.remove(l);
        if (mListeners.isEmpty()) {
            mContext.getContentResolver().unregisterContentObserver(mOptinObserver);
            mContext.getContentResolver().unregisterContentObserver(mStatusObserver);
        }
    }

    @Override
    public int getStatus() {
        // Stays 0 if the query returns null or no row has the key "current_status".
        int status = 0;
        Cursor cr = mContext.getContentResolver().query(SetupContract.STATUS_URI, null, null, null, null);
        if (cr != null) {
            try {
                while (cr.moveToNext()) {
                    // Rows are key/value pairs: column 0 holds the key and column 1 the integer
                    // value, and the first matching row wins.
                    if ("current_status".equals(cr.getString(0))) {
                        status = cr.getInt(1);
                        break;
                    }
                }
            } finally {
                cr.close();
            }
        }
        return status;
    }

    @Override
    public List<Optin> getOptins() {
        List<Optin> optinStatuses = new ArrayList<>();
        Cursor cr = mContext.getContentResolver().query(SetupContract.OPTINS_URI, null, null, null, null);
        if (cr != null) {
            try {
                while (cr.moveToNext()) {
                    // Columns are looked up by name here, unlike getStatus, which reads fixed
                    // positions.
                    Optin optin = new Optin(cr.getInt(cr.getColumnIndex("type")),
                            cr.getInt(cr.getColumnIndex("state")),
                            cr.getLong(cr.getColumnIndex("timestamp")));
                    optinStatuses.add(optin);
                }
            } finally {
                cr.close();
            }
        }
        return optinStatuses;
    }

    @Override
    public void writeStatus(int status) {
        ContentValues values = new ContentValues();
        values.put("current_status", status);
        // Updates with no selection, passing only the "current_status" value.
        mContext.getContentResolver().update(SetupContract.STATUS_URI, values, null, null);
    }

    /**
     * new Handler() binds to the looper of the thread that constructs this object, so onChange is
     * delivered on that thread.
     */
    private final ContentObserver mStatusObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            int status = getStatus();
            for (StatusUpdater.Listener l : new ArrayList<>(mListeners)) {
                l.onStatusUpdated(status);
            }
        }
    };

    private final ContentObserver mOptinObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            List<Optin> optins = getOptins();
            // A change that leaves no opt-in to read has nothing to hand on.
            if (optins.isEmpty()) {
                return;
            }
            for (StatusUpdater.Listener l : new ArrayList<>(mListeners)) {
                // Each listener receives only the first opt-in of the list that was just read.
                l.onOptinUpdated(optins.get(0));
            }
        }
    };

}
