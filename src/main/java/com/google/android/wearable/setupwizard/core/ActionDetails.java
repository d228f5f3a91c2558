/*
 * Immutable result of a wizard step, made through Builder. BaseActivity passes its result code to
 * setResult and its extras to the next wizard intent. Builder defaults the code to RESULT_OK and
 * swaps null extras for an empty Bundle, so getExtras on a built instance is never null.
 */
package com.google.android.wearable.setupwizard.core;

import android.app.Activity;
import android.os.Bundle;

/**
 * Information about the action that is being finished. This allows you to provide a result that is
 * passed back to whoever invoked the SetupWizard.
 */
public final class ActionDetails  {
    private final int mResultCode;

    /** Extras that can be passed to the caller of this setup wizard action. */
    private final Bundle mExtras;

    private ActionDetails(Builder builder) {
        mResultCode = builder.mResultCode;
        mExtras = builder.mExtras;
    }

    public int getResultCode() {
        return mResultCode;
    }

    public Bundle getExtras() {
        return mExtras;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ActionDetails that = (ActionDetails) o;

        if (mResultCode != that.mResultCode) {
            return false;
        }

        // Bundle does not override equals, so extras match only when they are the same object. Two
        // instances each built with a fresh empty Bundle are therefore unequal.
        return mExtras != null ? mExtras.equals(that.mExtras) : that.mExtras == null;

    }

    @Override
    public int hashCode() {
        int result = mResultCode;
        // Example: RESULT_OK is -1, so the hash is -31 plus the extras' hash.
        result = 31 * result + (mExtras != null ? mExtras.hashCode() : 0);
        return result;
    }

    public static class Builder {
        private int mResultCode = Activity.RESULT_OK;
        private Bundle mExtras;

        public Builder setResultCode(int resultCode) {
            mResultCode = resultCode;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            mExtras = extras;
            return this;
        }

        public ActionDetails build() {
            // Filling in here is what keeps the non-null extras rule for every built instance.
            if (mExtras == null) {
                setExtras(new Bundle());
            }
            return new ActionDetails(this);
        }
    }

}
