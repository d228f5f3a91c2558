/*
 * One step of a WizardScript: its id ("<scriptUri>#<name>"), the script that holds it, the intent
 * URI that starts it and the branches from result codes to the ids of the next actions.
 */
package com.google.android.wizardmanager;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import java.net.URISyntaxException;
import java.util.Objects;

public class WizardAction implements Parcelable {

    /**
     * Reads the three strings in the order writeToParcel wrote them, then the branches; the two
     * methods must keep the same order.
     */
    public static final Creator<WizardAction> CREATOR = new Creator<WizardAction>() {
        @Override
        public WizardAction createFromParcel(Parcel source) {
            return new WizardAction(source.readString(), source.readString(), source.readString(),
                    WizardBranchArray.CREATOR.createFromParcel(source));
        }

        @Override
        public WizardAction[] newArray(int size) {
            return new WizardAction[size];
        }
    };

    private final String mId;
    private final String mScriptUri;
    private final String mUri;
    private final WizardBranchArray mBranches;

    public WizardAction(String id, String scriptUri, String uri, WizardBranchArray branches) {
        mId = id;
        mScriptUri = scriptUri;
        mUri = uri;
        mBranches = branches;
    }

    public String getId() {
        return mId;
    }

    public String getScriptUri() {
        return mScriptUri;
    }

    public String getUri() {
        return mUri;
    }

    /**
     * Package-private, so only the wizard engine's own classes read the branch table.
     */
    WizardBranchArray getBranches() {
        return mBranches;
    }

    /** A new Intent on each call, since callers add extras and flags to it. */
    public Intent getIntent() {
        try {
            // Flags 0 parse the string as an "intent:" URI. A malformed one becomes an
            // IllegalStateException that names the action id.
            return Intent.parseUri(mUri, 0);
        } catch (URISyntaxException e) {
            throw new IllegalStateException("Bad intent URI in action " + mId, e);
        }
    }

    public String indentedToString() {
        return "\n  id=" + mId + "\n    uri=" + mUri + "\n    branches=" + mBranches;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof WizardAction)) {
            return false;
        }
        WizardAction other = (WizardAction) o;
        // Two actions are equal only if all four fields match, branches included.
        return Objects.equals(mId, other.mId) && Objects.equals(mScriptUri, other.mScriptUri)
                && Objects.equals(mUri, other.mUri) && Objects.equals(mBranches, other.mBranches);
    }

    @Override
    public int hashCode() {
        // Leaves the branches out, which keeps it consistent with equals: equal actions already
        // share id, script and URI.
        return Objects.hash(mId, mScriptUri, mUri);
    }

    @Override
    public String toString() {
        // Only the id, so logs of a stack show qualified ids such as "<scriptUri>#a".
        return mId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mScriptUri);
        dest.writeString(mUri);
        // Branches go last, matching CREATOR. mBranches is dereferenced here, so a parcelled
        // action needs a branch table.
        mBranches.writeToParcel(dest, flags);
    }
}
