/*
 * Writes an m3u playlist through PlaylistManager and reads it back both from the file and through
 * getPlaylistSongPaths.
 */
package unnamed;

import com.brasavan.vumusic.Phone;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PlaylistFilesTest extends Phone {

    @Test
    public void m3uWritesEntriesSkipsRepeatsAndDropsGoneFiles() throws Exception {
        ArrayList<Song> songs = app.getComponent().getSortedSongs();
        PlaylistManager.addSongsToPlaylist(app, "Road", new ArrayList<>(Arrays.asList(songs.get(2), songs.get(0))), true);
        // s2 is already in Road, so this second add must not add a repeat.
        PlaylistManager.addSongsToPlaylist(app, "Road", songs.get(2), true);

        File file = new File(M3uPlaylistFile.MUSIC_DIR, "Road.m3u");
        String text = new String(Files.readAllBytes(file.toPath()));
        // Entries are written in the order given, so River Song (s2) heads the file even though
        // reads return s0 first.
        assertTrue(text.startsWith("#EXTM3U\n#EXTINF: ,Bob Ray - River Song\n"));
        // Listed in the media store's order.
        assertEquals(Arrays.asList(songs.get(0).getPath(), songs.get(2).getPath()),
                PlaylistManager.getPlaylistSongPaths(app, "Road", -1));

        // Removing s2's media store row is enough for reads to drop its path.
        app.getContentResolver().delete(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                "_data = ?", new String[]{songs.get(2).getPath()});
        assertEquals(Arrays.asList(songs.get(0).getPath()), PlaylistManager.getPlaylistSongPaths(app, "Road", -1));
    }
}
