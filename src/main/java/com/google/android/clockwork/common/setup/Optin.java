/*
 * An immutable value of an opt-in type, state and update time that crosses process boundaries as a
 * Parcel. Both directions use one fixed order: int type, int state, then long time. The private
 * Parcel constructor and writeToParcel must keep that order in step.
 */
package com.google.android.clockwork.common.setup;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Represents the current opt-in client setting that has been set up by the user, or recently
 * changed by the user.
 */
public class Optin implements Parcelable {

    /**
     * Rebuilds instances through the private Parcel constructor; newArray only allocates an empty
     * array.
     */
    public static final Parcelable.Creator<Optin> CREATOR =
            new Parcelable.Creator<Optin>() {
                @Override
                public Optin createFromParcel(Parcel in) {
                    return new Optin(in);
                }

                @Override
                public Optin[] newArray(int size) {
                    return new Optin[size];
                }
            };

    private final int mType;
    private final int mState;
    private final long mLastUpdateTime;

    public Optin(int type, int state, long lastUpdateTime) {
        mType = type;
        mState = state;
        mLastUpdateTime = lastUpdateTime;
    }

    /**
     * Reads fields in the order writeToParcel writes them; changing one order without the other
     * shifts every later field.
     */
    private Optin(Parcel in) {
        mType = in.readInt();
        mState = in.readInt();
        mLastUpdateTime = in.readLong();
    }

    /**
     * Returns the opt-in type.
     */
    public int getType() {
        return mType;
    }

    /**
     * Returns the opt-in state.
     */
    public int getState() {
        return mState;
    }

    /**
     * Returns the time when the opt-in status was last updated.
     */
    public long getLastUpdateTime() {
        return mLastUpdateTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(mType);
        parcel.writeInt(mState);
        parcel.writeLong(mLastUpdateTime);
    }

    @Override
    public boolean equals(Object object) {
        // Equality looks only at the type, so two Optins with different states or times compare
        // equal. hashCode returns the type to stay consistent with this.
        return object instanceof Optin && ((Optin) object).getType() == getType();
    }

    @Override
    public String toString() {
        return "[type:" + getType() + " state:" + getState() + " time:" + getLastUpdateTime() + "]";
    }

    @Override
    public int hashCode() {
        return getType();
    }
}
