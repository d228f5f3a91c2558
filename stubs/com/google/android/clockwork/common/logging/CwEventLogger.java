/*
 * Stand-in for the maker's watch event logger (its remote logging service is not to be had):
 * the events it is given are kept in order, where the launcher and tests read them.
 */
package com.google.android.clockwork.common.logging;

import com.google.common.logging.Cw;

import java.util.ArrayList;
import java.util.List;

public class CwEventLogger {

    private final List<Cw.CwEvent> mEvents = new ArrayList<>();

    public void logEvent(Cw.CwEvent.Builder event) {
        mEvents.add(event.build());
    }

    public List<Cw.CwEvent> getEvents() {
        return mEvents;
    }
}
