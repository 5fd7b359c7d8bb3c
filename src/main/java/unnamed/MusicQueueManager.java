/*
 * Keeps the in-memory music library and the playback queue for the app. SongQuery.loadAllSongs
 * fills songsByAlbum. The title-sorted list and the two artist maps are built from it on first
 * access, and genres are queried separately whenever that map is empty. The queue is playlist in
 * insertion order plus shuffleQueue, and currentIndex points into whichever one the shuffle flag
 * makes active. Deleting and renaming change the file first, then the MediaStore row, then the
 * maps and queues. A call count decides when the media content observer is actually registered and
 * unregistered.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.brasavan.vumusic.android.R;
import com.brasavan.vumusic.application.TheApplication;
import com.brasavan.vumusic.service.MusicPlayerNewService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class MusicQueueManager {

    private final String logTag = "MusicPlayerFeature";
    /**
     * Holds no two equal songs, because every add goes through addToPlaylist, which checks
     * contains (Song.equals).
     */
    private ArrayList<Song> playlist;
    /**
     * While shuffle is true this is the play order, and queueNext and currentIndex work against it
     * instead of playlist.
     */
    private ArrayList<Song> shuffleQueue;
    /**
     * Cache built from songsByAlbum by getSortedSongs; an empty list means it has not been built
     * yet.
     */
    private ArrayList<Song> sortedSongs;
    private TreeMap<String, ArrayList<Song>> songsByAlbum;
    private TreeMap<String, ArrayList<Song>> songsByGenre;
    private TreeMap<String, ArrayList<Song>> songsByArtist;
    private TreeMap<String, Set<String>> albumsByArtist;
    private Song currentSong;
    private int currentIndex = 0;
    private boolean shuffle = false;
    private boolean playing = false;
    private TimeRange timeRange;
    private RepeatMode repeatMode = RepeatMode.REPEAT_OFF;
    private TheApplication application;
    private boolean active = false;
    private FileChangeObserver contentObserver;
    /**
     * Counts outstanding registerMediaObserver calls; only the first register and the matching
     * last unregister reach the ContentResolver.
     */
    private int observerCount = 0;
    private boolean busy = false;

    public MusicQueueManager(TheApplication application) {
        this.application = application;
        // Keys compare without case, so "Rock" and "rock" share one entry and one song list.
        songsByAlbum = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        songsByGenre = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        songsByArtist = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        albumsByArtist = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        sortedSongs = new ArrayList<>();
        playlist = new ArrayList<>();
        shuffleQueue = new ArrayList<>();
        contentObserver = new FileChangeObserver(null);
    }

    public TreeMap<String, ArrayList<Song>> getSongsByAlbum() {
        return songsByAlbum;
    }

    public TreeMap<String, ArrayList<Song>> getSongsByGenre() {
        // An empty map triggers the query, so a library whose query returns no genres is queried
        // again on every call.
        if (songsByGenre.size() == 0) {
            songsByGenre = SongQuery.getSongsByGenre(application.getApplicationContext());
        }
        return songsByGenre;
    }


    public ArrayList<Song> getPlaylist() {
        return playlist;
    }

    public void clearPlaylist() {
        playlist.clear();
    }

    public void stopCurrentSong() {
        if (currentSong != null) {
            currentSong.setPlaying(false);
        }
    }

    /**
     * Returns false for a song already queued, which addToQueue uses to report whether anything
     * new went in.
     */
    public boolean addToPlaylist(Song song) {
        boolean added = false;
        if (!playlist.contains(song)) {
            added = true;
            playlist.add(song);
        }
        return added;
    }

    /**
     * Songs already present are skipped, and shuffle is turned off so playback follows playlist
     * order; shuffleQueue is left untouched.
     */
    public void addAllToPlaylist(ArrayList<Song> list) {
        for (Song song : list) {
            addToPlaylist(song);
        }
        shuffle = false;
    }

    public ArrayList<Song> getSortedSongs() {
        // Filled by concatenating every album's list and then sorting; reloadLibrary clears it so
        // this branch runs again.
        if (sortedSongs.size() == 0) {
            for (Map.Entry<String, ArrayList<Song>> entry : songsByAlbum.entrySet()) {
                ArrayList<Song> songs = entry.getValue();
                sortedSongs.addAll(songs);
            }
            Collections.sort(sortedSongs,
                    new Comparator<Song>() {
                        @Override
                        public int compare(Song s1, Song s2) {
                            // String.compareTo is case-sensitive, so "Zebra" sorts before "apple"
                            // because uppercase letters have lower code points.
                            return s1.getTitle().compareTo(s2.getTitle());
                        }
                    }
            );
        }
        return sortedSongs;
    }

    public TreeMap<String, ArrayList<Song>> getSongsByArtist() {
        // Built once. Songs are grouped by getArtist(), and each group's getAlbum() values are
        // collected into albumsByArtist. This relies on both maps being empty together.
        if (songsByArtist.size() == 0) {
            for (Map.Entry<String, ArrayList<Song>> entry : songsByAlbum.entrySet()) {
                ArrayList<Song> songs = entry.getValue();
                for (Song song : songs) {
                    if (!songsByArtist.containsKey(song.getArtist())) {
                        songsByArtist.put(song.getArtist(), new ArrayList<>());
                    }
                    songsByArtist.get(song.getArtist()).add(song);
                    if (!albumsByArtist.containsKey(song.getArtist())) {
                        albumsByArtist.put(song.getArtist(), new HashSet<>());
                    }
                    // The HashSet keeps each album name once per artist, matched exactly,
                    // including case.
                    albumsByArtist.get(song.getArtist()).add(song.getAlbum());
                }
            }
        }
        return songsByArtist;
    }

    public TreeMap<String, Set<String>> getAlbumsByArtist() {
        return albumsByArtist;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public Song getCurrentSong() {
        return currentSong;
    }

    /**
     * The previous song's playing flag is not cleared here; replacePlaylist calls stopCurrentSong
     * before loading a new list.
     */
    public void playSong(Song song) {
        try {
            song.setPlaying(true);
            currentSong = song;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isShuffle() {
        return shuffle;
    }

    public ArrayList<Song> getShuffleQueue() {
        return shuffleQueue;
    }

    /**
     * Order matters: the old current song is stopped before the index is set, and addAllToPlaylist
     * runs last so shuffle ends up false. The index is not checked against the new list's size.
     */
    public void replacePlaylist(ArrayList<Song> list, int index) {
        clearPlaylist();
        stopCurrentSong();
        setCurrentIndex(index);
        addAllToPlaylist(list);
    }

    /**
     * The chosen song goes first and the rest follow in random order, with currentIndex reset to
     * 0. Example: playlist [A,B,C,D] and index 2 give [C, then A, B and D shuffled].
     */
    public void shuffleFrom(int index) {
        try {
            shuffleQueue.clear();
            ArrayList<Song> nonRetained = new ArrayList<>();
            nonRetained.addAll(playlist);
            // An out-of-range index throws here and is caught below, leaving shuffleQueue empty
            // and the shuffle flag unchanged.
            shuffleQueue.add(playlist.get(index));
            nonRetained.remove(playlist.get(index));
            Collections.shuffle(nonRetained);
            shuffleQueue.addAll(nonRetained);
            currentIndex = 0;
            nonRetained.clear();
            shuffle = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resetIndexToCurrent() {
        // indexOf gives -1 when currentSong is null or no longer in playlist.
        currentIndex = playlist.indexOf(currentSong);
        shuffle = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    /**
     * Steps through OFF, ONE, ALL, then back to OFF.
     */
    public void cycleRepeatMode() {
        if (repeatMode == RepeatMode.REPEAT_OFF) {
            repeatMode = RepeatMode.REPEAT_ONE;
        } else if (repeatMode == RepeatMode.REPEAT_ONE)
            repeatMode = RepeatMode.REPEAT_ALL;
        else
            repeatMode = RepeatMode.REPEAT_OFF;
    }

    /**
     * Accepts a single Song or an ArrayList of songs; any other object adds nothing and returns
     * false. Returns true if at least one song was new to playlist.
     */
    public boolean addToQueue(Object object) {
        boolean status = false;
        if (object instanceof Song) {
            status = addToPlaylist((Song) object);
            if (shuffle) {
                shuffleQueue.add((Song) object);
            }
        } else if (object instanceof ArrayList) {
            // The cast is unchecked, so an element that is not a Song throws ClassCastException
            // when the loop reads it.
            for (Song song : (ArrayList<Song>) object) {
                if (addToPlaylist(song))
                    status = true;
                if (shuffle) {
                    shuffleQueue.add(song);
                }
            }
        }
        return status;
    }

    /**
     * Moves or inserts song right after the current position in the active list, and does nothing
     * when nothing is current or song is the current one. Example: shuffleQueue [A,B,C,D] with
     * currentIndex 2 (C) and queueNext(A). A sits before the index, so currentIndex drops to 1,
     * removal gives [B,C,D], and inserting at 2 gives [B,C,A,D].
     */
    public void queueNext(Song song) {
        if (currentSong != null && !song.equals(currentSong)) {
            if (shuffle) {
                if (shuffleQueue.contains(song)) {
                    if (shuffleQueue.indexOf(song) < currentIndex) {
                        currentIndex--;
                    }
                    shuffleQueue.remove(song);
                }
                // add at currentIndex + 1 throws if that position is past the list's end.
                shuffleQueue.add(currentIndex + 1, song);
                addToPlaylist(song);
            } else {
                if (playlist.contains(song)) {
                    if (playlist.indexOf(song) < currentIndex) {
                        currentIndex--;
                    }
                    playlist.remove(song);
                }
                playlist.add(currentIndex + 1, song);
                shuffleQueue.add(song);
            }
        }
    }

    /**
     * The file path comes from getPath() and the MediaStore _ID from getId(). The ids are
     * joined into one "_ID IN (a,b,c)" selection so a single delete covers all rows. Each song
     * leaves the queues even if its file delete fails.
     */
    private void deleteSongFiles(Context context, List<Song> songs, ListType listType) {
        StringBuilder builder = new StringBuilder();
        // Example: ids 5 and 9 produce the selection "_id IN (5,9)".
        builder.append(MediaStore.Audio.Media._ID + " IN (");
        for (int i = 0; i < songs.size(); i++) {
            Song song = songs.get(i);
            try {
                File file = new File(song.getPath());
                boolean deleted = file.delete();
                if (!deleted) {
                    Log.e("SongUtil", "Failed to delete file "+song.getPath());
                }
                removeSong(song);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            builder.append(song.getId());
            if (i < (songs.size() - 1)) {
                builder.append(",");
            }
        }
        builder.append(")");
        // notifyChange on the media authority tells content observers the rows changed.
        context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, builder.toString(), null);
        context.getContentResolver().notifyChange(Uri.parse("content://media"), null);
        // Reloading after the row delete rebuilds the library maps without the deleted songs.
        reloadLibrary();
        Intent msgIntent = new Intent();
        msgIntent.setAction("songDeletedFromDevice");
        LocalBroadcastManager.getInstance(context).sendBroadcast(msgIntent);
        int message;
        // SONG picks singular or plural by count; any list type not named here falls back to the
        // single-song message.
        if (listType == ListType.ALBUM) {
            message = R.string.album_deleted;
        } else if (listType == ListType.ARTIST) {
            message = R.string.artist_deleted;
        } else if (listType == ListType.SONG) {
            if (songs.size() == 1) {
                message = R.string.song_deleted;
            } else {
                message = R.string.songs_deleted;
            }
        } else if (listType == ListType.GENERS) {
            message = R.string.gener_deleted;
        } else {
            message = R.string.song_deleted;
        }
        Toast.makeText(context, context.getResources().getString(message), Toast.LENGTH_SHORT).show();
    }

    /**
     * Every cache is cleared first, because each getter rebuilds only when its map is empty.
     * songsByAlbum is loaded before the sorted list and artist maps are rebuilt, since both are
     * derived from it.
     */
    public void reloadLibrary(){
        songsByAlbum.clear();
        songsByArtist.clear();
        albumsByArtist.clear();
        sortedSongs.clear();
        songsByGenre.clear();
        SongQuery.loadAllSongs(application, getSongsByAlbum());
        getSortedSongs();
        getSongsByGenre();
        getSongsByArtist();
    }

    /**
     * remove(Object) drops only the first equal entry in each list. When the playback service is
     * running, it is sent the "cross" action.
     */
    private void removeSong(Song song) {
        if (playlist.contains(song) || shuffleQueue.contains(song)) {
            playlist.remove(song);
            shuffleQueue.remove(song);
            if (AppHelper.isServiceRunning(MusicPlayerNewService.class, application)) {
                Intent intent = new Intent(application, MusicPlayerNewService.class);
                intent.putExtra("action", "com.brasavan.vumusic.action.cross");
                application.startService(intent);
            }
        }
    }

    /**
     * object must be a Song or a Collection of songs; anything else fails at the cast. Returns
     * true whenever deleteSongFiles returns without throwing.
     */
    public boolean deleteSongs(Context context, Object object, ListType listType) {
        ArrayList<Song> songs = new ArrayList<>();
        if (object instanceof Song) {
            songs.add((Song) object);
        } else {
            songs.addAll((Collection<? extends Song>) object);
        }
        deleteSongFiles(context, songs, listType);
        return true;
    }

    public ArrayList<String> getPlaylistNames() {
        return PlaylistManager.getPlaylistNames();
    }

    public ArrayList<Song> getSongsForPaths(Context context, ArrayList<String> paths) {
        // MusicQueueManager.this is this instance, passed so SongQuery can build songs against it.
        return SongQuery.getSongsByPaths(context, paths, MusicQueueManager.this);
    }

    public TimeRange getTimeRange() {
        return timeRange;
    }

    public void setTimeRange(TimeRange timeRange) {
        this.timeRange = timeRange;
    }

    /**
     * Moves a renamed song between map keys. Old values spelled "null" in any case count as
     * absent. songsByAlbum is matched here against album values and songsByArtist against artist
     * values, the same grouping getSongsByArtist builds.
     */
    private void updateSongMaps(Song song, String oldAlbum, String oldArtist, String oldGenre) {
        if (song != null) {
            // Example: a song moved from album "Live" to "Studio". If "Live" held only this song,
            // its key is dropped; otherwise the song is removed from it. The song is then added
            // under "Studio", which is created if missing.
            if (!oldAlbum.equalsIgnoreCase("null") && !oldAlbum.equals(song.getAlbum())) {
                ArrayList<Song> songs = songsByAlbum.get(oldAlbum);
                if (songs != null) {
                    // A one-element list is dropped by size alone, without checking which song it
                    // holds.
                    if (songs.size() == 1) {
                        songsByAlbum.remove(oldAlbum);
                    } else {
                        songsByAlbum.get(oldAlbum).remove(song);
                    }
                    if (!songsByAlbum.containsKey(song.getAlbum())) {
                        songsByAlbum.put(song.getAlbum(), new ArrayList<>());
                    }
                    songsByAlbum.get(song.getAlbum()).add(song);
                }
                // This album bookkeeping runs before the artist branch below, so an artist change
                // later moves the new album name along with the others.
                Set<String> albums = albumsByArtist.get(oldArtist);
                if (albums != null) {
                    if (albums.size() == 1) {
                        albumsByArtist.remove(oldArtist);
                    } else {
                        albums.remove(oldAlbum);
                    }
                    if (!albumsByArtist.containsKey(song.getArtist())) {
                        albumsByArtist.put(song.getArtist(), new HashSet<>());
                    }
                    albumsByArtist.get(song.getArtist()).add(song.getAlbum());
                }
            }
            // Example: old artist "X" with albums {Live, Studio} renamed to "Y" with {Demo}. Y's
            // songs gain this song, X's album set is merged into Y's to give {Demo, Live, Studio},
            // and X's album entry is removed.
            if (!oldArtist.equalsIgnoreCase("null") && !oldArtist.equals(song.getArtist())) {
                ArrayList<Song> songs = songsByArtist.get(oldArtist);
                if (songs != null) {
                    if (songs.size() == 1) {
                        songsByArtist.remove(oldArtist);
                    } else {
                        songsByArtist.get(oldArtist).remove(song);
                    }
                    if (!songsByArtist.containsKey(song.getArtist())) {
                        songsByArtist.put(song.getArtist(), new ArrayList<>());
                    }
                    songsByArtist.get(song.getArtist()).add(song);
                }
                // Starts empty so the new artist gets an album entry even when the old artist had
                // none.
                Set<String> albums = new HashSet<>();
                if (albumsByArtist.containsKey(oldArtist)) {
                    albums = albumsByArtist.get(oldArtist);
                    albumsByArtist.remove(oldArtist);
                }
                if (albumsByArtist.containsKey(song.getArtist())) {
                    albumsByArtist.get(song.getArtist()).addAll(albums);
                } else {
                    albumsByArtist.put(song.getArtist(), new HashSet<>(albums));
                }
            }
        }
    }

    public void registerMediaObserver() {
        if (observerCount == 0) {
            // true also watches descendant URIs, such as single-row media URIs.
            application.getContentResolver().registerContentObserver(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, contentObserver);
        }
        observerCount++;
    }

    public void unregisterMediaObserver() {
        // The observer is unregistered only when the count drops from 1, matching the single
        // registration.
        if (observerCount == 1) {
            application.getContentResolver().unregisterContentObserver(contentObserver);
        }
        observerCount--;
    }

    /**
     * Returns whether the file and its row were both changed; a failure has shown its own toast.
     */
    public boolean renameSong(Context context, File sourceFile, File destFile, String newPath, Song song, String oldAlbum, String oldArtist, String oldGenre, String newSongTitle) {
        try {
            // busy is cleared on both the success and the exception paths below.
            busy = true;
            boolean success = renameSongFile(context, sourceFile, destFile, newPath, newSongTitle, song);
            if (success) {
                updateSongMaps(song, oldAlbum, oldArtist, oldGenre);
            } else {
                // A false result means the target name already existed or the file rename failed.
                Toast.makeText(context, R.string.toast_song_exist, Toast.LENGTH_SHORT).show();
            }
            busy = false;
            return success;
        }catch (Exception e){
            e.printStackTrace();
            busy = false;
            Toast.makeText(context, R.string.toast_song_not_saved, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * ARTIST is taken from getArtist() and ALBUM from getAlbum(), the same pairing the maps use.
     * The row is matched by _ID from getId(). The updated-row count is only logged, so zero
     * rows is not treated as failure.
     */
    private void updateMediaRow(Context context, String path, String title, Song song) {
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ARTIST, song.getArtist());
        values.put(MediaStore.Audio.Media.ALBUM, song.getAlbum());
        values.put(MediaStore.Audio.Media.DATA, path);
        values.put("name", song.getGenre());
        // The id is turned into the single selection argument by string concatenation.
        int result = contentResolver.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values,MediaStore.Audio.Media._ID+"=?", new String[] {song.getId() + ""});
        Log.e("ROW", " : " + result);
    }

    private boolean renameSongFile(Context context, File sourceFile, File destFile, String newPath, String newSongTitle, Song song) {
        // renameTo reports failure by returning false rather than throwing, so the MediaStore row
        // is touched only after the file moved. renameTo would replace another file of the new
        // name, so that counts as a failure too. If the row can't be written, the file goes back to
        // the path the row still names.
        if ((destFile.equals(sourceFile) || !destFile.exists()) && sourceFile.renameTo(destFile)) {
            try {
                updateMediaRow(context, newPath, newSongTitle, song);
            } catch (RuntimeException e) {
                destFile.renameTo(sourceFile);
                throw e;
            }
            return true;
        } else {
            return false;
        }
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    /**
     * Example: an album with 3 songs gives "3 songs"; a null or unknown album gives "0 songs" in
     * the plural form.
     */
    public String getSongCountLabel(Context context, String albumName){
        int songCount = 0;
        if (albumName != null && getSongsByAlbum().get(albumName) != null) {
            songCount = getSongsByAlbum().get(albumName).size();
        }
        return songCount +" "+ (songCount==1 ? context.getString(R.string.song) : context.getString(R.string.songs));
    }

    /**
     * Example result: "2 albums • 5 songs". It reads songsByArtist and albumsByArtist directly, so
     * getSongsByArtist must already have built them. An empty album set returns "".
     */
    public String getArtistSummary(Context context, String artistName){
        String artistSummary = "";
        int songCount = songsByArtist.get(artistName).size();
        if (getAlbumsByArtist().get(artistName).size() != 0) {
            int albumCount = getAlbumsByArtist().get(artistName).size();
            artistSummary = albumCount + " " + (albumCount==1 ? context.getString(R.string.album) : context.getString(R.string.albums)) + " \u2022 " + songCount + " " + (songCount==1 ? context.getString(R.string.song) : context.getString(R.string.songs));
        }
        return artistSummary;
    }
}
