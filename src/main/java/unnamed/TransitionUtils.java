package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.support.v4.util.Pair;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Utility class for Activity Transitions.
 */
public class TransitionUtils {
    /**
     * Creates a number of Pair objects associating Views with String transition names.
     * <p/>
     * includeStatusBar when false, the status bar background is left out
     */
    @SuppressWarnings("unchecked")
    public static Pair<View, String>[] createTransitionPairs(final Activity activity,
                                                                          boolean includeStatusBar,
                                                                          Pair... items) {
        View decorView = activity.getWindow().getDecorView();
        View statusBar = null;
        if (includeStatusBar) {
            statusBar = decorView.findViewById(android.R.id.statusBarBackground);
        }
        View navigationBar = decorView.findViewById(android.R.id.navigationBarBackground);

        // Create pair of transition participants.
        List<Pair> transitionsList = new ArrayList<>(3);
        // The system bar pairs come first in the returned array. The status bar is left out when
        // includeStatusBar is false or its view is not found.
        addTransitionPair(statusBar, transitionsList);
        addTransitionPair(navigationBar, transitionsList);

        // skip a lone null item
        if (items != null && (items.length != 1 || items[0] != null)) {
            transitionsList.addAll(Arrays.asList(items));
        }

        //noinspection unchecked
        Pair<View, String>[] transitions =
                transitionsList.toArray(new Pair[transitionsList.size()]);
        return transitions;
    }

    /**
     * getTransitionName exists only from API 21, so this must not run on older platforms with a
     * non-null view.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void addTransitionPair(View view, List<Pair> transitions) {
        if (view != null) {
            transitions.add(new Pair(view, view.getTransitionName()));
        }
    }
}
