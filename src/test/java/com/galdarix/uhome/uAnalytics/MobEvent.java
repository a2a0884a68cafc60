// Test-side stand-in for the uAnalytics SDK's MobEvent, the optional analytics library the SDK's trace
// module hands its nodes to by reflection (MobEventSender): it keeps every event it is given.
package com.galdarix.uhome.uAnalytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MobEvent {

    /**
     * Static and never cleared, so events build up across every caller in the process;
     * CopyOnWriteArrayList lets events be read while other threads add to it.
     */
    private static final List<Object[]> EVENTS = new CopyOnWriteArrayList<>();

    static void onTraceEvent(Context context, String name, HashMap<String, String> info) {
        // The map is copied, so later changes to the caller's map do not alter the recorded event.
        EVENTS.add(new Object[] {name, new HashMap<>(info)});
    }

    /** The events of one name received so far, oldest first. */
    @SuppressWarnings("unchecked")
    public static List<HashMap<String, String>> events(String name) {
        // Returns a new list filtered by exact name, in arrival order; an unknown name gives an
        // empty list, not null.
        List<HashMap<String, String>> found = new ArrayList<>();
        for (Object[] e : EVENTS) {
            if (e[0].equals(name)) {
                found.add((HashMap<String, String>) e[1]);
            }
        }
        return found;
    }
}
