/*
 * Follows a tap on MainActivity's songs tab through to the player service and its play records,
 * and checks the playing marker after a pause. The tap is expected to fill the queue and start the
 * service with the play action. That same intent is then run through a built
 * MusicPlayerNewService, which records the play in the tables read through DatabaseHelper.
 */
package unnamed;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brasavan.vumusic.Phone;
import com.brasavan.vumusic.android.R;
import com.brasavan.vumusic.database.DatabaseHelper;
import com.brasavan.vumusic.entity.EntityTableAutoPlaylist;
import com.brasavan.vumusic.service.MusicPlayerNewService;
import com.brasavan.vumusic.ui.activity.MainActivity;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SongsFragmentTest extends Phone {

    @Test
    public void tappingASongQueuesTheListPlaysAndCountsIt() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        // Runs what selecting the tab left due on the main looper, so the songs list is laid out
        // before it is looked up.
        ShadowLooper.idleMainLooper();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.viewpager).findViewById(R.id.rvSongs);

        // Row 1 is Night Drive, so the whole sorted list is queued with index 1 current, and the
        // title is saved under the search key.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("com.brasavan.vumusic.action.play", started.getStringExtra("action"));
        MusicQueueManager queue = app.getComponent();
        assertEquals(app.getComponent().getSortedSongs(), queue.getPlaylist());
        assertEquals(1, queue.getCurrentIndex());
        assertEquals(Arrays.asList("Night Drive"), AppHelper.getStringList(app, AppHelper.RECENTLY_PLAYED_SEARCH_KEY));

        ServiceController<MusicPlayerNewService> service =
                Robolectric.buildService(MusicPlayerNewService.class, started).create().startCommand(0, 1);
        Song playing = queue.getCurrentSong();
        assertEquals("Night Drive", playing.getTitle());
        DatabaseHelper db = OpenHelperManager.getHelper(app, DatabaseHelper.class);
        List<EntityTableAutoPlaylist> most = db.getMostPlayed();
        assertEquals(1, most.size());
        assertEquals((int) playing.getId(), most.get(0).getSongId());
        assertEquals(1, most.get(0).getCount());
        assertEquals((int) playing.getId(), db.getRecentlyPlayed().get(0).getSongId());
        // Each getHelper above is paired with this release.
        OpenHelperManager.releaseHelper();
        service.destroy();
    }

    @Test
    public void listOpenedWhilePausedMarksTheCurrentSong() {
        ServiceController<MusicPlayerNewService> service = Robolectric.buildService(MusicPlayerNewService.class,
                new Intent().putExtra("action", "com.brasavan.vumusic.action.play")).create().startCommand(0, 1);
        // The pause reaches the same service as start id 2, after the play, so a song is current
        // but not playing when the list is built.
        service.withIntent(new Intent().putExtra("action", "com.brasavan.vumusic.action.pause")).startCommand(0, 2);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        RecyclerView list = TrackActionsTest.tab(activity, 1);
        // The current song is expected on row 0 with its marker shown, and the marker of row 1
        // hidden.
        assertEquals(View.VISIBLE, TrackActionsTest.row(list, 0).findViewById(R.id.ivPlaying).getVisibility());
        assertEquals(View.INVISIBLE, TrackActionsTest.row(list, 1).findViewById(R.id.ivPlaying).getVisibility());
        service.destroy();
    }
}
