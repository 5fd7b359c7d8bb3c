/*
 * Exercises MainActivity's playlists tab (tab 4) and the ActivitySongs screens its rows open. The
 * first four rows of the tab are fixed entries, and the saved playlists follow them. lists()
 * builds the main activity once per test, and named() fills and confirms the latest name dialog.
 * shown() and opened() turn an opened list into a comma-joined title string so that tests compare
 * plain text. The row, menu and dialog helpers come from TrackActionsTest.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.brasavan.vumusic.Phone;
import com.brasavan.vumusic.android.R;
import com.brasavan.vumusic.database.DatabaseHelper;
import com.brasavan.vumusic.ui.activity.ActivitySongs;
import com.brasavan.vumusic.ui.activity.MainActivity;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.TrackActionsTest.*;

public class PlaylistsTest extends Phone {

    private Activity main;

    private RecyclerView lists() {
        // Built lazily so that every call within a test returns the list of one activity, which
        // opened() also needs for getNextStartedActivity.
        if (main == null) main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return tab(main, 4);
    }

    private Song song(int i) {
        return app.getComponent().getSortedSongs().get(i);
    }

    /**
     * Returns the dialog so the caller can check it stayed open, as it must for a blank name.
     */
    private Dialog named(String name) {
        Dialog d = ShadowDialog.getLatestDialog();
        type(d, R.id.etPlaylistName, name);
        d.findViewById(R.id.btnDone).performClick();
        return d;
    }

    /** The titles ActivitySongs lists for the intent, with the activity closed again. */
    private String shown(Intent intent) {
        ActivityController<ActivitySongs> screen = Robolectric.buildActivity(ActivitySongs.class, intent).setup();
        SongAdapter list = (SongAdapter) ((RecyclerView) screen.get().findViewById(R.id.rvSongs)).getAdapter();
        ArrayList<Song> songs = new ArrayList<>();
        for (int i = 0; i < list.getItemCount(); i++) songs.add(list.getSong(i));
        screen.destroy();
        return titles(songs);
    }

    private String opened(int row) {
        // Tapping a row starts ActivitySongs, and the intent it started is replayed in a new
        // screen to read what it lists.
        row(lists(), row).findViewById(R.id.linearLayoutMain).performClick();
        return shown(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void newPlaylistRefusesBlankAndDuplicateNames() {
        row(lists(), 0).findViewById(R.id.linearLayoutMain).performClick();
        assertTrue(named(" ").isShowing());
        named("Road");
        assertTrue(PlaylistManager.playlistExists("Road"));
        // Row 4 is the first after the four fixed rows, so the new playlist appears there.
        assertEquals("Road", ((TextView) row(lists(), 4).findViewById(R.id.textViewTitle)).getText().toString());

        row(lists(), 0).findViewById(R.id.linearLayoutMain).performClick();
        named("Road");
        assertEquals(app.getString(R.string.same_name_already_exists), ShadowToast.getTextOfLatestToast());
        // The duplicate brings only a toast, so the count stays at four fixed rows plus Road.
        assertEquals(5, lists().getAdapter().getItemCount());
    }

    @Test
    public void mostRecentAndFavouriteListsShowRecordedPlays() throws Exception {
        DatabaseHelper db = OpenHelperManager.getHelper(app, DatabaseHelper.class);
        // Stamps are wall-clock times: Morning Light's row comes first and is played last, so equal
        // stamps keep the same order.
        for (int i : new int[]{0, 2, 2, 2, 0}) db.recordPlay(song(i));
        db.toggleFavourite(song(1));
        OpenHelperManager.releaseHelper();

        // Row 1 orders by plays: three for River Song, then two for Morning Light. Row 2 puts
        // Morning Light first because it was played last. Night Drive was only made a favourite;
        // it is expected last in both lists and alone in row 3.
        assertEquals("River Song, Morning Light, Night Drive", opened(1));
        assertEquals("Morning Light, River Song, Night Drive", opened(2));
        assertEquals("Night Drive", opened(3));
    }

    @Test
    public void playlistMenuQueuesRenamesEmptiesAndDeletes() {
        PlaylistManager.addSongsToPlaylist(app, "Road", song(2), true);
        MusicQueueManager q = app.getComponent();
        more(lists(), 4);
        pick(R.id.action_add_to_queue);
        // After the add, the queue is expected to hold only the playlist's one song.
        assertEquals("River Song", titles(q.getPlaylist()));
        q.replacePlaylist(q.getSortedSongs(), 0);
        q.playSong(song(0));
        more(lists(), 4);
        pick(R.id.action_play_next);
        // With Morning Light playing, play next moves River Song from the end to just behind it.
        assertEquals("Morning Light, River Song, Night Drive", titles(q.getPlaylist()));

        more(lists(), 4);
        pick(R.id.action_rename);
        named("Trip");
        assertEquals(Arrays.asList("Trip"), PlaylistManager.getPlaylistNames());
        more(lists(), 4);
        pick(R.id.action_empty_playlist);
        assertTrue(PlaylistManager.getPlaylistSongPaths(app, "Trip", -1).isEmpty());
        more(lists(), 4);
        pick(R.id.action_delete);
        // Delete asks first, and select confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.select).performClick();
        assertTrue(PlaylistManager.getPlaylistNames().isEmpty());
        assertEquals(4, lists().getAdapter().getItemCount());
    }

    @Test
    public void editPlaylistSavesPickedSongsAndRemoveDropsOne() {
        PlaylistManager.addSongsToPlaylist(app, "Road", song(0), true);
        ActivitySongs road = Robolectric.buildActivity(ActivitySongs.class, new Intent(app, ActivitySongs.class)
                .putExtra("playlistName", "Road").putExtra("playlistType", ListType.PLAYLIST)).setup().get();
        // The add item opens a second ActivitySongs for a result, listing all three songs with
        // checkboxes.
        shadowOf(road).clickMenuItem(R.id.action_add);
        Intent edit = shadowOf(road).getNextStartedActivityForResult().intent;
        ActivitySongs all = Robolectric.buildActivity(ActivitySongs.class, edit).setup().get();
        RecyclerView rows = all.findViewById(R.id.rvSongs);
        assertEquals(3, rows.getAdapter().getItemCount());
        row(rows, 2).findViewById(R.id.cb_songs).performClick();
        shadowOf(all).clickMenuItem(R.id.action_save);
        // Checking row 2 and saving writes River Song into Road beside Morning Light.
        assertEquals(Arrays.asList(song(0).getPath(), song(2).getPath()),
                PlaylistManager.getPlaylistSongPaths(app, "Road", -1));

        // Handing the result back refreshes Road's list, so row 0 is Morning Light, and removing
        // it leaves River Song.
        shadowOf(road).receiveResult(edit, Activity.RESULT_OK, null);
        RecyclerView list = road.findViewById(R.id.rvSongs);
        more(list, 0);
        pick(R.id.action_remove_from_playlist);
        assertEquals(Arrays.asList(song(2).getPath()), PlaylistManager.getPlaylistSongPaths(app, "Road", -1));
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
