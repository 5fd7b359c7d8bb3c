/*
 * Starts MusicPlayerNewService with a play intent from PlayerNotification.createActionIntent and
 * inspects the notification it posts under id 10202. Both the compact and the big layout must show
 * the title of the song played. Every button of the big layout must start the service again with
 * its own action extra, and tapping the notification itself carries the open action.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.brasavan.vumusic.Phone;
import com.brasavan.vumusic.android.R;
import com.brasavan.vumusic.service.MusicPlayerNewService;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PlayerNotificationTest extends Phone {

    @Test
    public void playShowsTheSongWithButtonsThatDriveTheService() {
        Robolectric.buildService(MusicPlayerNewService.class,
                PlayerNotification.createActionIntent(app, "com.brasavan.vumusic.action.play")).create().startCommand(0, 1);
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(10202);
        for (RemoteViews views : new RemoteViews[]{n.contentView, n.bigContentView}) {
            View view = views.apply(app, null);
            assertEquals("Morning Light", ((TextView) view.findViewById(R.id.notification_title)).getText().toString());
        }
        View big = n.bigContentView.apply(app, null);
        int[] ids = {R.id.notification_action_play, R.id.notification_action_pause, R.id.notification_action_next,
                R.id.notification_action_prev, R.id.notification_action_quit};
        // Matched by position to ids: the prev button sends previous and the quit button sends
        // cross.
        String[] actions = {"play", "pause", "next", "previous", "cross"};
        for (int i = 0; i < ids.length; i++) {
            // Each click starts one service intent, so getNextStartedService returns exactly the
            // intent of this button.
            big.findViewById(ids[i]).performClick();
            assertEquals("com.brasavan.vumusic.action." + actions[i],
                    shadowOf(app).getNextStartedService().getStringExtra("action"));
        }
        assertEquals("com.brasavan.vumusic.action.open",
                shadowOf(n.contentIntent).getSavedIntent().getStringExtra("action"));
    }
}
