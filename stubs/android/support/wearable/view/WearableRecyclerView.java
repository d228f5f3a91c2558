/*
 * Stand-in for the wearable support library's WearableRecyclerView (the library is not served): a
 * vertical RecyclerView whose offsetting helper lays each row out along the round screen after
 * every layout and scroll, and which can let its first and last rows reach the centre.
 */
package android.support.wearable.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class WearableRecyclerView extends RecyclerView {

    /** Places one row of the list, given where it sits. */
    public abstract static class OffsettingHelper {
        public abstract void updateChild(View child, WearableRecyclerView parent);
    }

    private OffsettingHelper mOffsettingHelper;
    private boolean mCenterEdgeItems;

    public WearableRecyclerView(Context context) {
        this(context, null);
    }

    public WearableRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WearableRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                updateChildren();
            }
        });
    }

    public void setOffsettingHelper(OffsettingHelper offsettingHelper) {
        mOffsettingHelper = offsettingHelper;
    }

    /** Pads the list so that its first and last rows can sit in the middle of the screen. */
    public void setCenterEdgeItems(boolean centerEdgeItems) {
        mCenterEdgeItems = centerEdgeItems;
        setClipToPadding(!centerEdgeItems);
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mCenterEdgeItems && getChildCount() > 0) {
            int padding = (getHeight() - getChildAt(0).getHeight()) / 2;
            if (padding != getPaddingTop()) {
                // The rows move with the padding and are laid out again in this same pass.
                offsetChildrenVertical(padding - getPaddingTop());
                setPadding(getPaddingLeft(), padding, getPaddingRight(), padding);
                super.onLayout(changed, left, top, right, bottom);
            }
        }
        updateChildren();
    }

    private void updateChildren() {
        if (mOffsettingHelper != null) {
            for (int i = 0; i < getChildCount(); i++) {
                mOffsettingHelper.updateChild(getChildAt(i), this);
            }
        }
    }
}
