/*
 * Keeps a last-in-first-out stack of WizardAction entries in an ArrayList whose last element is
 * the top, and can be written to and rebuilt from a Parcel. writeToParcel and the parcel
 * constructor both use the typed-list format with WizardAction.CREATOR, so the bottom-to-top order
 * survives the round trip.
 */
package com.google.android.wizardmanager;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import java.util.ArrayList;
import java.util.List;

public class WizardStack implements Parcelable {

    /**
     * Rebuilds a stack through the parcel constructor, reading the list that writeToParcel wrote.
     */
    public static Creator<WizardStack> CREATOR =  new Creator<WizardStack>() {
        @Override
        public WizardStack createFromParcel(Parcel source) {
            return new WizardStack(source);
        }

        @Override
        public WizardStack[] newArray(int size) {
            return new WizardStack[size];
        }
    };

    /**
     * Index 0 is the bottom and the last index is the top; every accessor relies on this.
     */
    @NonNull
    private final List<WizardAction> mStack = new ArrayList<>();


    public WizardStack() {
    }

    public WizardStack(Parcel parcel) {
        parcel.readTypedList(mStack, WizardAction.CREATOR);
    }

    public WizardAction pop() {
        // On an empty stack the index is -1, so the list throws IndexOutOfBoundsException instead
        // of the IllegalStateException that peek and setTop throw.
        return mStack.remove(mStack.size() - 1);
    }

    public void push(WizardAction wizardAction) {
        mStack.add(wizardAction);
    }

    @VisibleForTesting
    public boolean isEmpty() {
        return mStack.isEmpty();
    }

    public WizardAction peek() {
        if (mStack.isEmpty()) {
            throw new IllegalStateException("Cannot get current action on empty stack");
        }
        return mStack.get(mStack.size() - 1);
    }

    public void setTop(WizardAction wizardAction) {
        if (mStack.isEmpty()) {
            throw new IllegalStateException("Cannot replace current action on empty stack");
        }
        // Replaces the top in place, so the stack depth stays the same.
        mStack.set(mStack.size() - 1, wizardAction);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof WizardStack)) {
            return false;
        }

        // Equality is element-wise and depends on order.
        return mStack.equals(((WizardStack) o).mStack);
    }

    @Override
    public String toString() {
        return mStack.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mStack);
    }

    /**
     * Lists actions from top to bottom, separated by commas. For example, pushing A and then B
     * gives "B,A", and an empty stack gives an empty string.
     */
    public String indentedToString(boolean verbose) {
        StringBuilder bldr = new StringBuilder();
        for (int i = mStack.size() - 1; i >= 0; i--) {
            String actAsString;
            WizardAction action = mStack.get(i);
            if (verbose) {
                actAsString = action.indentedToString();
            } else {
                actAsString = action.getId();
                // A null id is appended as the text "null".
                if (actAsString != null) {
                    actAsString = actAsString
                            .replace("android.resource://", "")
                            .replaceFirst("com.google.android.setupwizard/xml", "suw");
                }
            }
            bldr.append(actAsString).append(",");
        }
        // Drop the trailing separator, if any
        if (bldr.length() > 0) {
            bldr.setLength(bldr.length() - 1);
        }
        return bldr.toString();
    }
}
