/*
 * Two-button prompt that only reports the user's choice to the host activity: the enter button
 * passes true and the cancel button passes false to Confirmer.confirmRetail. The fragment keeps no
 * state and does nothing else with the result.
 */
package com.google.android.wearable.setupwizard.steps.pair.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.wearable.setupwizard.R;
import com.google.android.wearable.setupwizard.core.WearableFragment;

/** Fragment for asking the user to confirm activation of retail mode. */
public class RetailConfirmFragment extends WearableFragment {

    public interface Confirmer {
        void confirmRetail(boolean enterRetail);
    }

    @Override
    public  View onCreateView(final LayoutInflater inflater,
            ViewGroup parent, Bundle savedState) {
        View v = inflater.inflate(R.layout.fragment_confirm_enter_retail, parent, false);
        // The host activity must implement Confirmer, otherwise this cast throws
        // ClassCastException when the view is created.
        final Confirmer activity = (Confirmer) getActivity();
        v.findViewById(R.id.enter_retail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.confirmRetail(true);
            }
        });
        v.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.confirmRetail(false);
            }
        });
        return v;
    }
}
