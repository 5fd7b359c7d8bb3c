/*
 * Checks the big and small home-screen widgets against a running service. After a next command,
 * each widget shows the current song with the pause button, its buttons send the play, pause, next
 * and previous commands, and its album art opens the player. Then a shuffle, a next and a pause
 * must leave fresh widgets showing the new current song and the play button.
 */
package com.brasavan.vumusic.widget;

import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.TextView;

import com.brasavan.vumusic.Phone;
import com.brasavan.vumusic.android.R;
import com.brasavan.vumusic.service.MusicPlayerNewService;
import com.brasavan.vumusic.ui.activity.ActivityMusicPlayerUI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class WidgetsTest extends Phone {

    @Test
    public void widgetsShowThePlayingSongAndDriveThePlayer() {
        // The service starts on a next command made by the big widget's provider, which moves
        // playback on to Night Drive.
        MusicPlayerNewService service = Robolectric.buildService(MusicPlayerNewService.class,
                VuTunesBigWidgetProvider.createActionIntent(app, "com.brasavan.vumusic.action.next")).create()
                .startCommand(0, 1).get();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Creates one big and one small widget after the service has run.
        int[] ids = widgets(widgets);
        int[] buttons = {R.id.widget_vutunes_play, R.id.widget_vutunes_pause, R.id.widget_vutunes_next,
                R.id.widget_vutunes_previous};
        String[] actions = {"play", "pause", "next", "previous"};
        for (int id : ids) {
            View view = widgets.getViewFor(id);
            assertEquals("Night Drive", title(view));
            // While a song plays, pause is the visible button.
            assertEquals(View.VISIBLE, view.findViewById(R.id.widget_vutunes_pause).getVisibility());
            // buttons and actions are parallel arrays: the i-th button must send the i-th action.
            for (int i = 0; i < buttons.length; i++) {
                view.findViewById(buttons[i]).performClick();
                assertEquals("com.brasavan.vumusic.action." + actions[i],
                        shadowOf(app).getNextStartedService().getStringExtra("action"));
            }
            // Tapping the album art opens the player screen.
            view.findViewById(R.id.widget_vutunes_album_art).performClick();
            assertEquals(ActivityMusicPlayerUI.class.getName(),
                    shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        // Shuffled on to the next song, then paused: the widgets show that song and the play button.
        app.getComponent().shuffleFrom(app.getComponent().getCurrentIndex());
        // The service is called directly rather than through a controller; startIds 2 and 3 follow
        // the 1 used at creation.
        service.onStartCommand(VuTunesBigWidgetProvider.createActionIntent(app, "com.brasavan.vumusic.action.next"), 0, 2);
        service.onStartCommand(VuTunesBigWidgetProvider.createActionIntent(app, "com.brasavan.vumusic.action.pause"), 0, 3);
        // A new pair of widgets is made, so what they show comes from the state after the pause.
        for (int id : widgets(widgets)) {
            View view = widgets.getViewFor(id);
            assertEquals(app.getComponent().getCurrentSong().getTitle(), title(view));
            assertEquals(View.VISIBLE, view.findViewById(R.id.widget_vutunes_play).getVisibility());
        }
    }

    /**
     * Each call creates one big and one small widget and returns their two ids in that order.
     */
    private static int[] widgets(ShadowAppWidgetManager widgets) {
        return new int[]{widgets.createWidget(VuTunesBigWidgetProvider.class, R.layout.vutunes_widget_big),
                widgets.createWidget(VuTunesSmallWidgetProvider.class, R.layout.vutunes_widget_small)};
    }

    /**
     * Reads the title text from a widget view; both layouts use the same title id.
     */
    private static String title(View view) {
        return ((TextView) view.findViewById(R.id.widget_vutunes_title)).getText().toString();
    }
}
