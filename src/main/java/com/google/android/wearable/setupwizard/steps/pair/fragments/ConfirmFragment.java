/*
 * Shows a pairing confirmation screen with a title built from the device name and the pairing key
 * as plain text. getInstance puts both values into the fragment arguments, and onCreateView reads
 * them back. onSaveInstanceState stores them under the same "name" and "key" keys, so a recreated
 * fragment shows the same text.
 */
package com.google.android.wearable.setupwizard.steps.pair.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.wearable.setupwizard.R;
import com.google.android.wearable.setupwizard.core.WearableFragment;

public class ConfirmFragment extends WearableFragment {

    private String mDeviceName;
    private String mPairKey;

    /**
     * Values travel in the arguments Bundle rather than constructor fields, so they are still
     * there when the framework recreates the fragment.
     */
    public static ConfirmFragment getInstance(String name, String key) {
        final ConfirmFragment instance = new ConfirmFragment();
        Bundle args = new Bundle();
        args.putString("name", name);
        args.putString("key", key);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.pair_confirm_fragment, container, false);
        // Saved state is preferred over the arguments; both sources use the same keys, so either
        // one fills both fields.
        if (savedInstanceState != null) {
            mDeviceName = savedInstanceState.getString("name");
            mPairKey = savedInstanceState.getString("key");
        } else {
            mDeviceName = getArguments().getString("name");
            mPairKey = getArguments().getString("key");
        }
        ((TextView)root.findViewById(R.id.title))
                .setText(getString(R.string.setup_pair_confirmation_title_format, mDeviceName));
        ((TextView)root.findViewById(R.id.key))
                .setText(mPairKey);
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("name", mDeviceName);
        outState.putString("key", mPairKey);
    }
}
