/*
 * Shows a scrollable list of InfoItem rows inside an InfoView, built from resource arrays named in
 * the fragment arguments. When the hosting activity implements Callback, it supplies the
 * PairingHandler, whose name updates reach the adapter between onResume and onPause. The activity
 * also receives the button presses from rows. Rotary input scrolls the list, and ambient changes
 * are pushed to the view and to every bound row.
 */
package com.google.android.wearable.setupwizard.core;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.wearable.input.RotaryEncoder;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.wearable.setupwizard.views.InfoView;

import java.util.ArrayList;

/**
 * Fragment which displays pieces of information to the user in an ordered list.
 */
public class InfoFragment extends WearableFragment implements InfoAdapter.OnClickListener {

    public interface Callback {
        PairingHandler getPairingHandler();

        void onButtonPressed(int buttonType);
    }

    private InfoView mInfoView;

    private InfoAdapter mAdapter;

    /**
     * Only name changes matter to this screen; pairing progress events are ignored.
     */
    private PairingHandler.Callback mPairingCallback = new PairingHandler.Callback() {
        @Override
        public void onNameChanged(String name) {
            mAdapter.setDeviceName(name);
        }

        @Override
        public void onPairingRequested(String name, String code) {}

        @Override
        public void onPairingComplete(boolean success) {}

        @Override
        public void onPairingFailure(int errorId, boolean isRetriable) {}
    };

    /**
     * The two resource ids are stored in the arguments, so a recreated fragment rebuilds the same
     * list.
     */
    public static InfoFragment getInstance(final int layoutResId, final int infoItemsResId) {
        Bundle args = new Bundle();
        args.putInt("layout_res_id", layoutResId);
        args.putInt("items_res_id", infoItemsResId);
        InfoFragment fragment = new InfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        PairingHandler pairingHandler =
                getCallback() != null ? getCallback().getPairingHandler() : null;
        if (pairingHandler != null) {
            pairingHandler.addCallback(mPairingCallback);
            // Sets the current name at once, because the receiver only reports later changes.
            mAdapter.setDeviceName(pairingHandler.getLocalDeviceName());
        }
        if (mInfoView != null) {
            mInfoView.requestFocus();
        }
    }

    @Override
    public void onPause() {
        PairingHandler pairingHandler =
                getCallback() != null ? getCallback().getPairingHandler() : null;
        if (pairingHandler != null) {
            // Unregistered on pause, so that name updates stop reaching the adapter while the
            // fragment is not resumed.
            pairingHandler.removeCallback(mPairingCallback);
        }
        super.onPause();
    }

    private Callback getCallback() {
        // Null when the activity does not implement Callback; every caller checks for that.
        return (getActivity() instanceof Callback) ? (Callback) getActivity() : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInfoView = (InfoView) inflater.inflate(getArguments().getInt("layout_res_id"), container, false);

        // The outer array holds resource ids of per-item typed arrays. Each of these is parsed
        // into one InfoItem and recycled right away.
        final TypedArray infoItems = getResources().obtainTypedArray(
                getArguments().getInt("items_res_id"));
        ArrayList<InfoItem> items = new ArrayList<>();
        for (int i = 0; i < infoItems.length(); i++) {
            int itemArrayId = infoItems.getResourceId(i, 0);
            TypedArray itemArray = getResources().obtainTypedArray(itemArrayId);
            items.add(new InfoItem(itemArray));
            itemArray.recycle();
        }
        infoItems.recycle();

        mAdapter = new InfoAdapter(this);
        mAdapter.setItems(items);

        mInfoView.setAdapter(mAdapter);
        mInfoView.setHasFixedSize(true);
        mInfoView.setLayoutManager(new LinearLayoutManager(getContext()));

        mInfoView.setOnGenericMotionListener(new View.OnGenericMotionListener() {
            @Override
            public boolean onGenericMotion(View v, MotionEvent ev) {
                if (RotaryEncoder.isFromRotaryEncoder(ev) &&
                        ev.getAction() == MotionEvent.ACTION_SCROLL) {
                    // Scroll the list opposite to the rotary axis value of the event.
                    final float delta = -RotaryEncoder.getRotaryAxisValue(ev) *
                            RotaryEncoder.getScaledScrollFactor(getContext());
                    // For example, an axis value of 1 with a scroll factor of 64 gives a delta of
                    // -64, which is rounded and scrolls the list up by 64 pixels.
                    mInfoView.scrollBy(0, Math.round(delta));
                    // Returning true consumes the rotary event; any other generic motion is left
                    // to the view.
                    return true;
                }
                return false;
            }
        });

        return mInfoView;
    }

    @Override
    public void onEnterAmbient() {
        super.onEnterAmbient();
        updateAmbient(true);
    }

    @Override
    public void onExitAmbient() {
        updateAmbient(false);
        super.onExitAmbient();
    }

    private void updateAmbient(boolean ambient) {
        mInfoView.setAmbientEnabled(ambient);
        // Only the rows currently attached to the view are updated.
        for (int i = mInfoView.getChildCount() - 1; i >= 0; i--) {
            RecyclerView.ViewHolder holder = mInfoView.getChildViewHolder(mInfoView.getChildAt(i));
            if (holder instanceof InfoAdapter.ViewHolder) {
                ((InfoAdapter.ViewHolder) holder).setAmbient(ambient);
            }
        }
        // Force the item decorations to be evaluated again.
        mInfoView.invalidateItemDecorations();
    }

    @Override
    public void onItemClick(InfoItem item) {
        // Passes the item's button type, BUTTON_TYPE_LEFT or BUTTON_TYPE_RIGHT, to the activity.
        if (getCallback() != null && item.getButtonType() != InfoItem.BUTTON_TYPE_NONE) {
            getCallback().onButtonPressed(item.getButtonType());
        }
    }
}
