/*
 * Feeds flings to the tracker as bare velocities and records each pattern its listener reports.
 * The assertions show that a run of downward flings gives "dismiss", two ups then two downs give
 * "short dismiss", and alternating left and right give "retail".
 */
package com.google.android.clockwork.common.gestures;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeveloperGestureTrackerTest {

    private final List<String> mPatterns = new ArrayList<>();

    private final DeveloperGestureTracker mTracker = new DeveloperGestureTracker(
            RuntimeEnvironment.getApplication(), new DeveloperGestureTracker.Listener() {
                @Override
                public void onRetailPattern() {
                    mPatterns.add("retail");
                }

                @Override
                public void onDismissPattern() {
                    mPatterns.add("dismiss");
                }

                @Override
                public void onShortDismissPattern() {
                    mPatterns.add("short dismiss");
                }
            });

    /** Flings along one axis: "down", "up", "right", "left". */
    private void fling(String... directions) {
        for (String direction : directions) {
            switch (direction) {
                // The tracker is given null events, so only the velocities matter: 3000 along one
                // axis and 0 on the other.
                case "down": mTracker.onFling(null, null, 0, 3000); break;
                case "up": mTracker.onFling(null, null, 0, -3000); break;
                case "right": mTracker.onFling(null, null, 3000, 0); break;
                default: mTracker.onFling(null, null, -3000, 0); break;
            }
        }
    }

    @Test
    public void flingPatterns_dismissAndRetail_andASlowOrSlantedFlingCountsForNothing() {
        fling("down", "down", "down", "down");
        // A slanted fling, with speed on both axes, followed by a slow one at 900.
        mTracker.onFling(null, null, 1500, 1000);
        mTracker.onFling(null, null, 0, 900);
        assertEquals(List.of(), mPatterns);
        fling("down");
        // After four downs, the slanted and slow flings neither complete nor break the run, since
        // one more down reports dismiss.
        assertEquals(List.of("dismiss"), mPatterns);

        mPatterns.clear();
        // The expected list shows the reports in order: short dismiss, then retail, then short
        // dismiss again.
        fling("up", "up", "down", "down", "left", "right", "left", "right");
        assertEquals(List.of("short dismiss", "retail", "short dismiss"), mPatterns);
    }
}
