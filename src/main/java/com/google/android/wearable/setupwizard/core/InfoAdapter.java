/*
 * Binds a list of InfoItem rows to views inflated from R.layout.info_item. Each ViewHolder shows
 * or hides its title, description, highlight, icon and button according to which fields the item
 * has, so empty parts take no space. Because rows are recycled, bind first restores every child's
 * inflated top margin and then removes the top margin from the first visible child, so the content
 * starts right at the row's own top margin. The adapter holds the device name and passes it into
 * every bind, and setAmbient swaps icons and hides buttons on rows that are already bound.
 */
package com.google.android.wearable.setupwizard.core;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.wearable.setupwizard.R;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InfoAdapter extends RecyclerView.Adapter<InfoAdapter.ViewHolder> {

    public interface OnClickListener {
        public void onItemClick(InfoItem item);
    }

    private final List<InfoItem> mItems = new ArrayList<>();
    private String mDeviceName;

    private final InfoAdapter.OnClickListener mClickListener;

    public InfoAdapter(OnClickListener callback) {
        mClickListener = callback;
    }

    /**
     * Every row is rebound because any item may show the device name as its highlight.
     */
    public void setDeviceName(String deviceName) {
        mDeviceName = deviceName;
        notifyDataSetChanged();
    }

    public void setItems(List<InfoItem> items) {
        mItems.clear();
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public InfoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.info_item, parent, false);
        return new InfoAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(InfoAdapter.ViewHolder holder, int position) {
        holder.bind(mItems.get(position), mDeviceName, mClickListener);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * The row's top margin as inflated, used whenever the bound item has no top margin of its
         * own.
         */
        private final int mOriginalMarginTop;
        private InfoItem mItem;
        private TextView mTitle;
        private TextView mDescription;
        private TextView mHighlight;
        private ImageView mIcon;
        private View mButtonContainer;
        private ImageView mButtonIcon;
        private TextView mButtonLabel;
        /**
         * Wrappers for the title, description, icon and button, in display order. The highlight is
         * not among them, so its top margin is never removed.
         */
        private final List<InfoChild> mChildren;

        public ViewHolder(View itemView) {
            super(itemView);
            mTitle = (TextView) itemView.findViewById(R.id.title);
            mDescription = (TextView) itemView.findViewById(R.id.description);
            mHighlight = (TextView) itemView.findViewById(R.id.highlight);
            mIcon = (ImageView) itemView.findViewById(R.id.icon);
            mButtonContainer = itemView.findViewById(R.id.button);
            mButtonIcon = (ImageView) itemView.findViewById(R.id.button_icon);
            mButtonLabel = (TextView) itemView.findViewById(R.id.button_label);

            List<View> views = Arrays.asList(mTitle, mDescription, mIcon, mButtonContainer);
            mChildren = new ArrayList<>();
            for (View v : views) {
                mChildren.add(new InfoChild(v));
            }

            RecyclerView.LayoutParams layoutParams =
                    (RecyclerView.LayoutParams) itemView.getLayoutParams();
            // Read once here, before bind replaces the layout params with item-specific ones.
            mOriginalMarginTop = layoutParams.topMargin;
        }

        public void bind(InfoItem item, String deviceName, final InfoAdapter.OnClickListener listener) {
            // Undoes the margin removal done by an earlier bind of this recycled holder.
            for (InfoChild child : mChildren) {
                child.reset();
            }

            mItem = item;

            setText(mTitle, item.getTitle());
            setText(mDescription, item.getDescription());
            setText(mHighlight, (item.showDeviceNameAsHighlight() ? deviceName : item.getHighlight()));

            mIcon.setVisibility((item.getIcon() != null) ? View.VISIBLE : View.GONE);
            if (mIcon.getVisibility() == View.VISIBLE) {
                int iconHeight = mItem.getIconHeight();
                // Throws IllegalStateException when an item has an icon but no icon height.
                Preconditions.checkState(iconHeight != -1,
                        "When Icon is set in tutorial, its height must be set and valid");
                mIcon.getLayoutParams().height = iconHeight;
                mIcon.setImageDrawable(item.getIcon());
                mIcon.requestLayout();
            }

            mButtonContainer.setVisibility(
                    item.getButtonType() == InfoItem.BUTTON_TYPE_NONE
                            ? View.GONE : View.VISIBLE);
            if (mButtonContainer.getVisibility() == View.VISIBLE) {
                mButtonIcon.setImageDrawable(item.getButtonIcon());
                mButtonLabel.setText(item.getButtonText());
                // A click reports the bound item, and InfoFragment turns it into a button press.
                mButtonContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(item);
                    }
                });
            }

            // New params are built from the current ones so that the left, right and bottom
            // margins are kept and only the top changes. An item margin of 8 px overrides the
            // inflated margin, while -1 restores mOriginalMarginTop.
            RecyclerView.LayoutParams layoutParams =
                    new RecyclerView.LayoutParams(
                            (RecyclerView.LayoutParams) itemView.getLayoutParams());
            layoutParams.setMargins(
                    layoutParams.leftMargin,
                    mItem.getTopMargin() != -1 ? mItem.getTopMargin() : mOriginalMarginTop,
                    layoutParams.rightMargin,
                    layoutParams.bottomMargin);
            itemView.setLayoutParams(layoutParams);

            // Only the first visible child in display order loses its top margin: if the title is
            // hidden but the description is shown, the description's margin is the one removed.
            for (InfoChild child : mChildren) {
                if (child.isVisible()) {
                    child.removeTopMargin();
                    break;
                }
            }
        }

        public void setAmbient(boolean ambient) {
            // In ambient mode a present button becomes invisible rather than gone, so it keeps its
            // space and the row does not change height; a row with no button stays gone.
            boolean hasButton = mItem.getButtonType() != InfoItem.BUTTON_TYPE_NONE;
            mButtonContainer.setVisibility(
                    hasButton && !ambient
                            ? View.VISIBLE
                            : hasButton ? View.INVISIBLE : View.GONE);
            // The ambient icon is used only if the item has one; otherwise the normal icon stays.
            if (mIcon.getVisibility() == View.VISIBLE) {
                mIcon.setImageDrawable((ambient && mItem.getAmbientIcon() != null)
                        ? mItem.getAmbientIcon()
                        : mItem.getIcon());
            }
        }

        /**
         * Null or empty text hides the view entirely instead of showing a blank line.
         */
        private void setText(TextView view, String text) {
            boolean hasText = !TextUtils.isEmpty(text);
            view.setVisibility(hasText ? View.VISIBLE : View.GONE);
            if (view.getVisibility() == View.VISIBLE) {
                view.setText(text);
            }
        }
    }

    private static class InfoChild {
        private final View mView;
        private final int mTopMargin;

        public InfoChild(View v) {
            mView = v;
            // A view whose params are not LinearLayout params is treated as having a top margin of
            // 0.
            if (v.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                mTopMargin = ((LinearLayout.LayoutParams) v.getLayoutParams()).topMargin;
            } else {
                mTopMargin = 0;
            }
        }

        public void reset() {
            setTopMargin(mTopMargin);
        }

        public void removeTopMargin() {
            setTopMargin(0);
        }

        public boolean isVisible() { return mView.getVisibility() == View.VISIBLE; }

        private void setTopMargin(int topMargin) {
            // Copies the current params so other layout values survive, then changes only the top
            // margin.
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(
                            (LinearLayout.LayoutParams) mView.getLayoutParams());
            layoutParams.topMargin = topMargin;
            mView.setLayoutParams(layoutParams);
        }
    }
}
