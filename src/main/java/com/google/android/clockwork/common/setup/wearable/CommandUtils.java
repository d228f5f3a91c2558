/*
 * Reads and writes Command rows through SetupContract.COMMANDS_URI on a ContentResolver. Filtering
 * for the query and handling of the update are left to whichever provider serves that URI.
 */
package com.google.android.clockwork.common.setup.wearable;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.google.android.clockwork.common.logging.LoggingUtils;

import java.util.ArrayList;
import java.util.List;

/** Utility to handle Setup requests to wearable. */
public class CommandUtils {
    /**
     * When commandState is null, no selection arguments are sent; otherwise its decimal string is
     * the only argument. The returned list is never null: a null or empty cursor yields an empty
     * list.
     */
    public static List<Command> fetchCommands(ContentResolver resolver, Integer commandState) {
        Cursor c =
                resolver.query(
                        SetupContract.COMMANDS_URI,
                        null, // projections - null = all columns
                        null, // selections
                        commandState == null ? null : new String[] {String.valueOf(commandState)},
                        null // order by
                        );
        List<Command> commands = new ArrayList<>();

        try {
            if (c == null || c.getCount() == 0) {
                LoggingUtils.logDebugOrNotUser("CommandUtils", "no commands found");
                return commands;
            }
            while (c.moveToNext()) {
                int command = c.getInt(c.getColumnIndex("type"));
                int commandStatus = c.getInt(c.getColumnIndex("state"));
                long timestamp = c.getLong(c.getColumnIndex("timestamp"));
                Command cmd = new Command(command, commandStatus, timestamp);
                LoggingUtils.logDebugOrNotUser("CommandUtils", "command found: %s", cmd);
                commands.add(cmd);
            }
        } finally {
            // Closes the cursor on every path, including the early empty return and any exception
            // while rows are read.
            if (c != null) {
                c.close();
            }
        }
        return commands;
    }

    public static void insertOrReplaceCommand(ContentResolver resolver, Command command) {
        ContentValues values = new ContentValues();
        command.populateContentValues(values);
        // Sent as an update with no selection, so the provider decides which row the values
        // affect.
        resolver.update(SetupContract.COMMANDS_URI, values, null, null);
    }
}
