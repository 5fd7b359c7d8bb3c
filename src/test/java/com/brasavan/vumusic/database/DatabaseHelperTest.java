package com.brasavan.vumusic.database;

import com.brasavan.vumusic.Phone;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.After;
import org.junit.Test;

import java.util.List;

import unnamed.Song;
import com.brasavan.vumusic.entity.EntityTableAutoPlaylist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DatabaseHelperTest extends Phone {

    @After
    public void closeHelper() {
        OpenHelperManager.releaseHelper();
    }

    @Test
    public void playsAreCountedAndOrdered() throws Exception {
        DatabaseHelper db = OpenHelperManager.getHelper(app, DatabaseHelper.class);
        List<Song> songs = app.getComponent().getSortedSongs();
        db.recordPlay(songs.get(0));
        db.recordPlay(songs.get(1));
        db.recordPlay(songs.get(1));

        List<EntityTableAutoPlaylist> most = db.getMostPlayed();
        assertEquals(2, most.size());
        assertEquals(songs.get(1).getDuration(), most.get(0).getSongId());
        assertEquals(2, most.get(0).getCount());
        // Plays stamp the wall clock: rows with set stamps show the newest first.
        most.get(1).setTimeStamp(2000);
        most.get(0).setTimeStamp(1000);
        db.getPlaylistDao().update(most.get(1));
        db.getPlaylistDao().update(most.get(0));
        assertEquals(songs.get(0).getDuration(), db.getRecentlyPlayed().get(0).getSongId());
    }

    @Test
    public void favouriteToggles() throws Exception {
        DatabaseHelper db = OpenHelperManager.getHelper(app, DatabaseHelper.class);
        Song song = app.getComponent().getSortedSongs().get(2);
        assertFalse(db.isFavourite(song));
        db.toggleFavourite(song);
        assertTrue(db.isFavourite(song));
        assertEquals(1, db.getFavourites().size());
        db.toggleFavourite(song);
        assertFalse(db.isFavourite(song));
        assertTrue(db.getFavourites().isEmpty());
    }
}
