package unnamed;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the analytics service (its server is not reachable from the host): logEvent keeps
 * each event with its category, in order, so a caller can read them back; nothing is sent.
 */
public class Analytics {

    /** One logged event and the category it was logged under. */
    public static class Entry {

        public final String category;
        public final AnalyticsEvent event;

        Entry(String category, AnalyticsEvent event) {
            this.category = category;
            this.event = event;
        }
    }

    private static final List<Entry> events = new ArrayList<>();

    public static void logEvent(Context context, String category, AnalyticsEvent event) {
        synchronized (events) {
            events.add(new Entry(category, event));
        }
        Log.d("Analytics", category + ": " + event);
    }

    /** A copy of the events logged so far, oldest first. */
    public static List<Entry> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    public static void clear() {
        synchronized (events) {
            events.clear();
        }
    }
}
