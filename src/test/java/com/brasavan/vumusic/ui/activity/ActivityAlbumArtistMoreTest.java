/*
 * Opens the artist, genre and album screen with a group name and a list type in its intent, and
 * checks which songs each group lists. It also checks that playing or queueing a group changes the
 * playlist held by the app component.
 */
package com.brasavan.vumusic.ui.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.brasavan.vumusic.Phone;
import com.brasavan.vumusic.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import unnamed.ListType;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.TrackActionsTest.*;

public class ActivityAlbumArtistMoreTest extends Phone {

    /**
     * The screen reads its group from the intent: the name under "Name" and the list type's code
     * under "EnumValue".
     */
    private ActivityAlbumArtistMore open(ListType type, String name) {
        return Robolectric.buildActivity(ActivityAlbumArtistMore.class, new Intent(app, ActivityAlbumArtistMore.class)
                .putExtra("Name", name).putExtra("EnumValue", type.getCode())).setup().get();
    }

    /**
     * Counts the rows of the RecyclerView with the given id through its adapter.
     */
    private static int count(ActivityAlbumArtistMore screen, int list) {
        return ((RecyclerView) screen.findViewById(list)).getAdapter().getItemCount();
    }

    @Test
    public void groupScreensListTheirSongsAndPlayTheGroup() {
        // Ann Lee's screen lists her two songs and one album, and the Rock genre lists one song.
        ActivityAlbumArtistMore artist = open(ListType.ARTIST, "Ann Lee");
        assertEquals("Morning Light, Night Drive", titles(artist.songs));
        assertEquals(1, count(artist, R.id.rvArtistsAlbum));
        assertEquals("River Song", titles(open(ListType.GENERS, "Rock").songs));

        ActivityAlbumArtistMore album = open(ListType.ALBUM, "Second Album");
        assertEquals(1, count(album, R.id.rvSongs));
        // The play button replaces the playlist with the album's one song, sends the play command
        // to the service and opens the player screen.
        album.findViewById(R.id.fabPlay).performClick();
        assertEquals("River Song", titles(app.getComponent().getPlaylist()));
        assertEquals("com.brasavan.vumusic.action.play", shadowOf(app).getNextStartedService().getStringExtra("action"));
        assertEquals(ActivityMusicPlayerUI.class.getName(),
                shadowOf(album).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tabGroupMenusQueueTheWholeGroup() {
        // Tab 0 is Albums and tab 2 is Artists, the order MainActivityTest checks. Each queued
        // group is appended, so the playlist holds the first album's songs followed by the second
        // artist's.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        more(tab(main, 0), 0);
        pick(R.id.action_add_to_queue);
        more(tab(main, 2), 1);
        pick(R.id.action_add_to_queue);
        assertEquals("Morning Light, Night Drive, River Song", titles(app.getComponent().getPlaylist()));
    }
}
