/*
 * Stand-in for the wearable support library's WearableListView (the library is not served): only
 * its listener for rows moving to and from the centre of the list.
 */
package android.support.wearable.view;

public final class WearableListView {

    private WearableListView() {
    }

    /** A row told when it comes to the centre of the list and when it leaves it. */
    public interface OnCenterProximityListener {
        void onCenterPosition(boolean animate);

        void onNonCenterPosition(boolean animate);
    }
}
