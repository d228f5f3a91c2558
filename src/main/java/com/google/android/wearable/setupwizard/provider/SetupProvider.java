/*
 * Exposes DefaultSetupStore through a content provider with three paths under the
 * com.google.android.wearable.setup authority: status, optins and commands. query turns the
 * store's data into MatrixCursors. update writes the status, one optin or one command and notifies
 * observers of that URI, while insert and delete do nothing. The store is created in onCreate, so
 * every other method needs onCreate to have run first.
 */
package com.google.android.wearable.setupwizard.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.android.clockwork.common.setup.Optin;
import com.google.android.clockwork.common.setup.wearable.Command;
import com.google.android.wearable.setupwizard.Utils;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.List;

/**
 * Content provider that exposes setup status, optins and commands.
 */
public class SetupProvider extends ContentProvider {

  /**
   * Maps each path to a code: 1 for status, 2 for optins, 3 for commands; any other URI yields
   * NO_MATCH.
   */
  private static final UriMatcher sUriMatcher = initUriMatcher();

  private SetupStore mSetupStore;

  private static UriMatcher initUriMatcher() {
    UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    matcher.addURI("com.google.android.wearable.setup", "status", 1);
    matcher.addURI("com.google.android.wearable.setup", "optins", 2);
    matcher.addURI("com.google.android.wearable.setup", "commands", 3);
    return matcher;
  }

  @Override
  public boolean onCreate() {
    mSetupStore = new DefaultSetupStore(PreferenceManager.getDefaultSharedPreferences(getContext()));
    return true;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
      String sortOrder) {
    // Projection, selection and sortOrder are ignored; an unmatched URI returns null instead of a
    // cursor.
    switch (sUriMatcher.match(uri)) {
      case 1:
        return createStatusCursor(mSetupStore.getSetupStatus(), mSetupStore.getStatusUpdateTime());
      case 2:
        return createOptinsCursor(mSetupStore.getOptins());
      case 3:
        Integer type = null;
        // Only selectionArgs[0] is read, as a command type filter; a value such as "abc" is logged
        // and the filter stays null, so all commands are returned.
        if (selectionArgs != null && selectionArgs.length > 0) {
          try {
            type = Integer.parseInt(selectionArgs[0]);
          } catch (NumberFormatException e) {
            Utils.logDebug("SetupProvider",
                "selection args for command type of wrong format:" + selectionArgs[0]);
          }
        }
        return createCommandsCursor(mSetupStore.getCommands(type));
    }
    return null;
  }

  public Cursor createCommandsCursor(List<Command> commands) {
    // One row per command, in the order getCommands returned them, with columns matching the
    // serialized command fields.
    MatrixCursor cursor = new MatrixCursor(new String[] {
        "type",
        "state",
        "timestamp"
    });

    for (Command command : commands) {
      cursor.addRow(new Object[] {
          command.getType(), command.getState(), command.getRequestTime()
      });
    }
    return cursor;
  }

  public Cursor createOptinsCursor(List<Optin> optins) {
    MatrixCursor cursor = new MatrixCursor(new String[] {
        "type",
        "state",
        "timestamp"
    });

    for (Optin optin : optins) {
      cursor.addRow(new Object[] {
          optin.getType(), optin.getState(), optin.getLastUpdateTime()
      });
    }
    return cursor;
  }

  private Cursor createStatusCursor(int statusCode, long timestamp) {
    // Builds a fixed two-row key/value table: status 2 set at time 1000 gives the rows
    // (current_status, 2) and (timestamp, 1000).
    MatrixCursor cursor = new MatrixCursor(new String[] {
        "key",
        "value"
    });

    cursor.addRow(new Object[] {
        "current_status", statusCode
    });
    cursor.addRow(new Object[] {
        "timestamp", timestamp
    });
    return cursor;
  }

  @Override
  public String getType(Uri uri) {
    // The same MIME type is returned for every URI, matched or not.
    return "vnd.android.cursor.item/vnd.com.google.android.wearable.setup";
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    return null;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    return 0;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    // Counts rows changed; it stays 0 when the needed keys are absent, and only a positive count
    // triggers notifyChange.
    int updated = 0;

    switch (sUriMatcher.match(uri)) {
      case 1:
        if (values.containsKey("current_status")) {
          int setupStatus = values.getAsInteger("current_status");
          Utils.logDebug("SetupProvider", "Setting status:" + setupStatus);
          updated += mSetupStore.setSetupStatus(setupStatus) ? 1 : 0;
        }
        break;
      case 2:
        // An optin is written only when all three keys are present; a partial set of values
        // changes nothing.
        if (values.containsKey("optin_type")
            && values.containsKey("optin_state")
            && values.containsKey("timestamp")) {
          Optin optin = new Optin(values.getAsInteger("optin_type"), values.getAsInteger("optin_state"),
              values.getAsLong("timestamp"));

          Utils.logDebug("SetupProvider", "updating optin:" + optin);
          mSetupStore.updateOptin(optin);
          updated += 1;
        }
        break;
      case 3:
        // Command.fromContentValues decides which values make a command; a null result leaves the
        // store untouched.
        Command command = Command.fromContentValues(values);
        if (command != null) {
          Utils.logDebug("SetupProvider", "updating comamnd:" + command);
          mSetupStore.updateCommand(command);
          updated += 1;
        }
        break;
      default:
        Utils.logDebug("SetupProvider", "No match for update.");
    }

    if (updated > 0) {
      Utils.logDebug("SetupProvider", "Notifying change:" + uri);
      // Observers are notified on the URI passed in, after the store's synchronous commit has
      // returned.
      getContext().getContentResolver().notifyChange(uri, null);
    }

    return updated;
  }

  @Override
  public void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
    // Status, optins and commands are read fresh from the store; the lists print through their
    // toString, joined by commas.
    writer.println("status:" + mSetupStore.getSetupStatus());
    writer.println("optins:" + TextUtils.join(",", mSetupStore.getOptins()));
    writer.println("commands:" + TextUtils.join(",", mSetupStore.getCommands(null)));
  }
}
