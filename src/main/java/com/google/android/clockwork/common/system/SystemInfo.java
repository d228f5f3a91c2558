/*
 * Bundles a version, a list of integer capabilities and an edition number, and moves them between
 * processes either as a Parcel or as a Bundle. writeToParcel and the private Parcel constructor,
 * reached through CREATOR, must use the same order: long, then the list as a value, then int.
 */
package com.google.android.clockwork.common.system;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Describes system properties. Can be parcelled.
 */
public final class SystemInfo implements Parcelable {
  private final long mVersion;
  private final ArrayList<Integer> mCapabilities;
  private final int mEdition;

  /** Creates a SystemInfo. Version 2 systems are always given capability 7. */
  public SystemInfo(long version, List<Integer> capabilities, int edition) {
    mVersion = version;
    // Copies the caller's list so later changes to it don't reach this object. For version 2 the
    // extra 7 is appended to this copy without checking for duplicates, so an input of [1, 7] is
    // stored as [1, 7, 7].
    mCapabilities = new ArrayList<>(capabilities);
    if (mVersion == 2) {
      mCapabilities.add(7);
    }
    mEdition = edition;
  }

  /** Constructs a SystemInfo from a Parcel. */
  private SystemInfo(Parcel p) {
    mVersion = p.readLong();
    // Reads back the list that writeToParcel wrote with writeValue, in the same position between
    // the long and the int; the cast is unchecked.
    mCapabilities = (ArrayList<Integer>) p.readValue(null);
    mEdition = p.readInt();
  }

  /**
   * Returns the internal list itself, so changes made through it alter this object's equality and
   * hash.
   */
  public List<Integer> getCapabilities() {
    return mCapabilities;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    final SystemInfo that = (SystemInfo) o;

    if (mVersion != that.mVersion) {
      return false;
    }
    // Capabilities are compared only after version and edition match exactly. Because containsAll
    // is checked in both directions, duplicates are ignored as well as order, so [1, 7] equals [7,
    // 1, 1].
    if (mEdition != that.mEdition) {
      return false;
    }
    // Set comparison assures that reordering doesn't affect equality.
    return (mCapabilities.containsAll(that.getCapabilities()))
        && (that.getCapabilities().containsAll(mCapabilities));
  }

  @Override
  public int hashCode() {
    // Folds the 64-bit version into 32 bits by XORing its high and low halves. It then mixes in
    // the hash of the capabilities as a set, which like equals ignores order and duplicates, and
    // the edition.
    int result = (int) (mVersion ^ (mVersion >>> 32));
    result = 31 * result + (mCapabilities == null ? 0 : new HashSet<>(mCapabilities).hashCode());
    result = 31 * result + mEdition;
    return result;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    parcel.writeLong(mVersion);
    parcel.writeValue(mCapabilities);
    parcel.writeInt(mEdition);
  }

  public Bundle toBundle() {
    Bundle bundle = new Bundle();
    bundle.putLong("version", mVersion);
    bundle.putIntegerArrayList("capabilities", mCapabilities);
    // The edition is stored under the key "flavor", and the internal list itself is handed to the
    // Bundle.
    bundle.putInt("flavor", mEdition);
    return bundle;
  }

  /**
   * Parcelable requires this field; createFromParcel delegates to the private Parcel constructor.
   */
  public static final Parcelable.Creator<SystemInfo> CREATOR =
      new Parcelable.Creator<SystemInfo>() {
        @Override
        public SystemInfo createFromParcel(Parcel in) {
          return new SystemInfo(in);
        }

        @Override
        public SystemInfo[] newArray(int size) {
          return new SystemInfo[size];
        }
      };
}
