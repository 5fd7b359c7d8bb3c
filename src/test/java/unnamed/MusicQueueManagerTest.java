/*
 * Checks MusicQueueManager's queue rules on the sorted songs. Duplicates collapse to one entry, an
 * add while shuffled also extends the shuffle queue, adding a whole list ends shuffle, and
 * play-next moves a song rather than copying it.
 */
package unnamed;

import com.brasavan.vumusic.Phone;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MusicQueueManagerTest extends Phone {

    private ArrayList<Song> songs() {
        return new ArrayList<>(app.getComponent().getSortedSongs());
    }

    @Test
    public void replaceAndAddKeepEachSongOnceAndEndShuffle() {
        MusicQueueManager queue = app.getComponent();
        ArrayList<Song> songs = songs();
        // [s0, s1, s0] with index 1 is expected to become [s0, s1], with index 1 still on s1.
        queue.replacePlaylist(new ArrayList<>(Arrays.asList(songs.get(0), songs.get(1), songs.get(0))), 1);

        assertEquals(Arrays.asList(songs.get(0), songs.get(1)), queue.getPlaylist());
        assertEquals(1, queue.getCurrentIndex());
        assertFalse(queue.addToQueue(songs.get(1)));
        // shuffleFrom(1) puts s1 at the head of the shuffle queue. The new s2 then lands at its
        // end, index 2.
        queue.shuffleFrom(1);
        assertEquals(songs.get(1), queue.getShuffleQueue().get(0));
        assertTrue(queue.addToQueue(songs.get(2)));
        assertEquals(songs.get(2), queue.getShuffleQueue().get(2));
        queue.addAllToPlaylist(songs);
        assertFalse(queue.isShuffle());
        assertEquals(3, queue.getPlaylist().size());
    }

    @Test
    public void playNextMovesTheSongBehindTheCurrentOne() {
        MusicQueueManager queue = app.getComponent();
        ArrayList<Song> songs = songs();
        queue.replacePlaylist(songs, 2);
        queue.playSong(songs.get(2));
        // Taking s0 from in front of the current s2 shifts s2 from index 2 to 1, giving [s1, s2,
        // s0].
        queue.queueNext(songs.get(0));

        assertEquals(Arrays.asList(songs.get(1), songs.get(2), songs.get(0)), queue.getPlaylist());
        assertEquals(1, queue.getCurrentIndex());
        // Queueing the current song next leaves the order as it was.
        queue.queueNext(songs.get(2));
        assertEquals(Arrays.asList(songs.get(1), songs.get(2), songs.get(0)), queue.getPlaylist());
    }
}
