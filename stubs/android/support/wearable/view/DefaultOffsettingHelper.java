/*
 * Stand-in for the wearable support library's DefaultOffsettingHelper: moves each row inwards the
 * further it sits from the middle, so the list follows the curve of a round screen.
 */
package android.support.wearable.view;

import android.view.View;

public class DefaultOffsettingHelper extends WearableRecyclerView.OffsettingHelper {

    @Override
    public void updateChild(View child, WearableRecyclerView parent) {
        float half = parent.getHeight() / 2f;
        if (half == 0) {
            return;
        }
        float fromCenter = Math.min(1f,
                Math.abs(child.getTop() + child.getHeight() / 2f - half) / half);
        float inset = 1f - (float) Math.sqrt(1f - fromCenter * fromCenter);
        child.setTranslationX(inset * parent.getWidth() / 2f);
    }
}
