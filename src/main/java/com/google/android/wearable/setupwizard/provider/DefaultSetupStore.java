/*
 * Keeps setup status, optins and commands in SharedPreferences. Status is an int with a companion
 * timestamp, while optins and commands are each stored as a string set whose entries read
 * type:state:time. Every update reads the whole set back into objects, replaces the matching
 * entry, re-serializes everything and commits synchronously, so readers see the new set once the
 * call returns.
 */
package com.google.android.wearable.setupwizard.provider;

import android.content.SharedPreferences;
import android.util.ArraySet;

import com.google.android.clockwork.common.setup.Optin;
import com.google.android.clockwork.common.setup.wearable.Command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Default implementation of the SetupStore, backed by shared prefs.
 */
public class DefaultSetupStore implements SetupStore {

  private final SharedPreferences mPrefs;

  public DefaultSetupStore(SharedPreferences prefs) {
    this.mPrefs = prefs;
  }

  @Override
  public boolean setSetupStatus(int status) {
    // Status and its timestamp go through one editor, so a single commit writes both; the method
    // returns true whatever commit reports.
    mPrefs.edit()
        .putLong("status_timestamp", System.currentTimeMillis())
        .putInt("status", status)
        .commit();
    return true;
  }

  @Override
  public int getSetupStatus() {
    // With nothing stored yet, the status reads as 0 and getStatusUpdateTime also returns 0.
    return mPrefs.getInt("status", 0);
  }

  @Override
  public long getStatusUpdateTime() {
    return mPrefs.getLong("status_timestamp", 0);
  }

  @Override
  public void updateOptin(Optin optin) {
    List<Optin> optins = getOptins();
    // List.remove drops at most one element equal to the new optin under Optin.equals before the
    // new one is appended; the rebuilt set also collapses entries that serialize to the same
    // string.
    optins.remove(optin);
    optins.add(optin);
    Set<String> targetOptins = new ArraySet<>();
    for (Optin targetOptin : optins) {
      targetOptins.add(serialize(targetOptin));
    }
    mPrefs.edit().putStringSet("optins", targetOptins).commit();
  }

  @Override
  public List<Optin> getOptins() {
    ArrayList<Optin> optins = new ArrayList<Optin>();
    Set<String> storedOptins = mPrefs.getStringSet("optins", null);
    if (storedOptins == null) {
      return optins;
    }

    for (String optin : storedOptins) {
      optins.add(getOptin(optin));
    }
    // Newest first.
    Collections.sort(optins, new Comparator<Optin>() {

      @Override
      public int compare(Optin lhs, Optin rhs) {
        // Sorts by getLastUpdateTime descending, so times 100, 300, 200 come out 300, 200, 100;
        // equal times compare as 0, and since Collections.sort is stable they keep the set's
        // iteration order.
        if (lhs.getLastUpdateTime() > rhs.getLastUpdateTime()) {
          return -1;
        }
        if (lhs.getLastUpdateTime() < rhs.getLastUpdateTime()) {
          return 1;
        }
        return 0;
      }
    });
    return optins;
  }

  @Override
  public void updateCommand(Command command) {
    ArrayList<Command> commands = new ArrayList<Command>(getCommands(null));
    Iterator<Command> iter = commands.iterator();
    while (iter.hasNext()) {
      Command targetCommand = iter.next();
      // A stored command matches when its type and request time both equal the new one's,
      // regardless of state: stored 3:0:100 is replaced by an update of type 3, state 1, time 100,
      // leaving 3:1:100.
      if (targetCommand.getType() == command.getType()
          && targetCommand.getRequestTime() == command.getRequestTime()) {
        iter.remove();
      }
    }
    commands.add(command);
    Set<String> targetCommands = new ArraySet<>();
    for (Command targetCommand : commands) {
      targetCommands.add(serialize(targetCommand));
    }
    mPrefs.edit().putStringSet("commands", targetCommands).commit();
  }

  @Override
  public List<Command> getCommands(Integer type) {
    ArrayList<Command> commands = new ArrayList<Command>();
    Set<String> storedCommands = mPrefs.getStringSet("commands", null);
    if (storedCommands == null) {
      return commands;
    }
    for (String command : storedCommands) {
      commands.add(getCommand(command));
    }

    // A null type returns every command; otherwise only commands of that type are kept, so type 2
    // over 1:0:5 and 2:1:6 leaves 2:1:6.
    if (type != null) {
      Iterator<Command> iter = commands.iterator();
      while (iter.hasNext()) {
        Command cmd = iter.next();
        if (cmd.getType() != type.intValue()) {
          iter.remove();
        }
      }
    }
    return commands;
  }

  static String serialize(Optin optin) {
    return String.format(optin.getType() + ":" + optin.getState() + ":" + optin.getLastUpdateTime());
  }

  static Optin getOptin(String optin) {
    // Parsing expects exactly the serialize layout; an entry with fewer than three fields throws
    // ArrayIndexOutOfBoundsException and a non-numeric field throws NumberFormatException, failing
    // the whole read.
    String[] fields = optin.split(":");
    return new Optin(Integer.valueOf(fields[0]), Integer.valueOf(fields[1]),
        Long.valueOf(fields[2]));
  }

  static String serialize(Command command) {
    return String.format(command.getType() + ":" + command.getState() + ":" + command.getRequestTime());
  }

  static Command getCommand(String command) {
    String[] fields = command.split(":");
    return new Command(Integer.valueOf(fields[0]), Integer.valueOf(fields[1]),
        Long.valueOf(fields[2]));
  }
}
