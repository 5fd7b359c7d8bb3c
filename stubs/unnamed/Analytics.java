package unnamed;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics service (its server is not reachable from the host): logEvent logs
 * the event's category in one line; nothing is kept or sent.
 */
public class Analytics {

    public static void logEvent(Context context, String category, AnalyticsEvent event) {
        Log.d("Analytics", category);
    }
}
