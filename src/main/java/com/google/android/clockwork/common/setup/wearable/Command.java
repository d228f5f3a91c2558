/*
 * An immutable record of a command issued to a wearable, holding a type, a state and a request
 * time. It converts itself to and from ContentValues for a content provider. populateContentValues
 * and fromContentValues share the keys command, command_state and request_time, so both must
 * change together.
 */
package com.google.android.clockwork.common.setup.wearable;

import android.content.ContentValues;

import javax.annotation.Nullable;

/**
 * Represents a command issued to a wearable.
 */
public class Command {
    private final int mType;
    private final int mState;
    private final long mRequestTime;

    public Command(int type, int state, long requestTime) {
        mType = type;
        mState = state;
        mRequestTime = requestTime;
    }

    /** Returns the command type. */
    public int getType() {
        return mType;
    }

    /** Returns the command state. */
    public int getState() {
        return mState;
    }

    /** Returns the time the command was requested. */
    public long getRequestTime() {
        return mRequestTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Command command = (Command) o;

        // Unlike Optin, equality compares all three fields.
        return mType == command.mType
                && mState == command.mState
                && mRequestTime == command.mRequestTime;
    }

    @Override
    public int hashCode() {
        int result = mType;
        result = 31 * result + mState;
        // Folds the 64-bit time into 32 bits by XOR-ing its high and low halves, the same mixing
        // Long.hashCode uses.
        result = 31 * result + (int) (mRequestTime ^ (mRequestTime >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "[type:" + getType() + " state:" + getState() + " time:" + getRequestTime() + "]";
    }

    /**
     * Overwrites any values already stored under the three keys; other keys in values are left
     * alone.
     */
    public void populateContentValues(ContentValues values) {
        values.put("command", mType);
        values.put("command_state", mState);
        values.put("request_time", mRequestTime);
    }

    @Nullable
    public static Command fromContentValues(ContentValues values) {
        // Returns null unless all three keys are present, so a missing key never yields a partly
        // filled Command.
        if (!values.containsKey("command")
                || !values.containsKey("command_state")
                || !values.containsKey("request_time")) {
            return null;
        }
        return new Command(
                values.getAsInteger("command"),
                values.getAsInteger("command_state"),
                values.getAsLong("request_time"));
    }

}
