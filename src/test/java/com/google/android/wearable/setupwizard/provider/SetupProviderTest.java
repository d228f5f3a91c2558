/*
 * Exercises the setup content provider through the application's ContentResolver. The test writes
 * a status value, opt-ins and commands, then reads them back with raw queries and CommandUtils.
 * optin() lets a case leave a column out so the provider's required keys can be checked. tearDown
 * resets process state so rows from one test do not reach the next.
 */
package com.google.android.wearable.setupwizard.provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.google.android.clockwork.common.setup.wearable.Command;
import com.google.android.clockwork.common.setup.wearable.CommandUtils;
import com.google.android.clockwork.common.setup.wearable.SetupContract;
import com.google.android.wearable.setupwizard.WizardHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetupProviderTest {

    private final ContentResolver mResolver =
            RuntimeEnvironment.getApplication().getContentResolver();

    @After
    public void tearDown() throws ReflectiveOperationException {
        // Clears provider rows and other process state after each test.
        WizardHost.resetProcess();
    }

    /**
     * Only non-null arguments become keys, so passing null omits the column rather than storing a
     * null value.
     */
    private ContentValues optin(Integer type, Integer state, Long timestamp) {
        ContentValues values = new ContentValues();
        if (type != null) {
            values.put("optin_type", type);
        }
        if (state != null) {
            values.put("optin_state", state);
        }
        if (timestamp != null) {
            values.put("timestamp", timestamp);
        }
        return values;
    }

    @Test
    public void updates_needTheirKeys_andAreReadBackInTheirStoredForm() {
        ContentValues status = new ContentValues();
        status.put("current_status", 4);
        // An update returns the affected row count: 1 when the status key is present.
        assertEquals(1, mResolver.update(SetupContract.STATUS_URI, status, null, null));
        // Without a timestamp the opt-in update changes no rows; the same values with timestamp 77
        // then report one row.
        assertEquals(0, mResolver.update(SetupContract.OPTINS_URI, optin(2, 1, null), null, null));
        assertEquals(1, mResolver.update(SetupContract.OPTINS_URI, optin(2, 1, 77L), null, null));
        CommandUtils.insertOrReplaceCommand(mResolver, new Command(1, 1, 5L));
        CommandUtils.insertOrReplaceCommand(mResolver, new Command(1, 2, 5L));
        CommandUtils.insertOrReplaceCommand(mResolver, new Command(2, 1, 6L));

        Cursor statusRows = mResolver.query(SetupContract.STATUS_URI, null, null, null, null);
        statusRows.moveToFirst();
        // Status rows come back as name and value: column 0 holds the key and column 1 its
        // integer.
        assertEquals("current_status", statusRows.getString(0));
        assertEquals(4, statusRows.getInt(1));
        Cursor optins = mResolver.query(SetupContract.OPTINS_URI, null, null, null, null);
        // Only the update that carried a timestamp stored a row, holding type 2 in column 0 and 77
        // in column 2.
        assertEquals(1, optins.getCount());
        optins.moveToFirst();
        assertEquals(2, optins.getInt(0));
        assertEquals(77L, optins.getLong(2));
        // A command replaces the one of the same type and request time; the type filters.
        assertEquals(2, CommandUtils.fetchCommands(mResolver, null).size());
        assertEquals(List.of(new Command(1, 2, 5L)), CommandUtils.fetchCommands(mResolver, 1));
        // A path below the status URI is not matched, so the query returns null rather than an
        // empty cursor.
        assertEquals(null, mResolver.query(
                SetupContract.STATUS_URI.buildUpon().appendPath("x").build(), null, null, null,
                null));
    }
}
