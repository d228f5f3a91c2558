/*
 * Maps activity result codes to the id of the next wizard action, falling back to a default id
 * when a result code has no entry. The keys and values live in the inherited SparseArray, and the
 * default is held in a separate field. equals and hashCode take both into account. The object
 * travels between components as a Parcelable, which writes the default and then the pairs, and the
 * creator reads them back in the same order.
 */
package com.google.android.wizardmanager;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

/**
 * Represents an array of actions to branch to when an Activity finishes. The key in the array
 * corresponds to a resultCode returned by the Activity, and the value is an actionId to visit
 * next. There is an optional defaultAction which will be used if there is no value for the
 * resultCode in the array.
 * It is similar to a switch statement where the keys are the case labels and the value of
 * defaultAction maps to a switch statement's default: label.
 */
public class WizardBranchArray extends SparseArray<String> implements Parcelable {

    /**
     * May be null, in which case getAction returns null for result codes that have no entry.
     */
    private String mDefaultAction;

    public void setDefaultAction(String defaultAction) {
        mDefaultAction = defaultAction;
    }

    public String getAction(int resultCode) {
        // Example: with {1 → "a"} and default "d", getAction(1) returns "a" and getAction(5)
        // returns "d".
        return get(resultCode, mDefaultAction);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof WizardBranchArray)) {
            return false;
        }
        WizardBranchArray o = (WizardBranchArray) obj;
        // The default actions are compared null-safely, so two arrays whose defaults are both null
        // count as equal.
        if (!(mDefaultAction != null ? mDefaultAction.equals(o.mDefaultAction)
            : o.mDefaultAction == null)) {
            return false;
        }
        if (size() != o.size()) {
            return false;
        }
        // The sizes already match. A key missing from the other array makes o.get return null, so
        // it matches only a null value here.
        for (int i = 0; i < size(); i++) {
            int key = keyAt(i);
            String val1 = get(key);
            String val2 = o.get(key);
            if (!(val1 != null ? val1.equals(val2) : val2 == null)) {
                return false;
            }
        }
        return true;
    }

    // Computes a hash consistent with equals()
    @Override
    public int hashCode() {
        // Only the values are hashed, in key order, and the keys are left out. Equal arrays hold
        // the same sorted keys and values, so their hashes agree.
        int result = mDefaultAction != null ? mDefaultAction.hashCode() : 0;
        for (int i = 0; i < size(); i++) {
            String val = get(keyAt(i));
            result = 31 * result + (val != null ? val.hashCode() : 0);
        }
        return result;
    }

    @Override
    public String toString() {
        return super.toString() + " default=" + mDefaultAction;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with createFromParcel, which reads the default string first and the
        // pairs second.
        dest.writeString(mDefaultAction);
        dest.writeSparseArray(this);
    }

    public static final Creator<WizardBranchArray> CREATOR = new Creator<WizardBranchArray>() {

        @Override
        public WizardBranchArray createFromParcel(Parcel source) {
            WizardBranchArray branchArray = new WizardBranchArray();
            branchArray.mDefaultAction = source.readString();
            // readSparseArray yields a plain SparseArray, so its pairs are copied into a new
            // WizardBranchArray one by one.
            SparseArray<String> pairs = source.readSparseArray(null);
            for (int i = 0; i < pairs.size(); i++) {
                branchArray.put(pairs.keyAt(i), pairs.valueAt(i));
            }
            return branchArray;
        }

        @Override
        public WizardBranchArray[] newArray(int size) {
            return new WizardBranchArray[size];
        }
    };
}
