/*
 * Queries the MediaStore audio provider and turns its rows into Song objects or plain path lists
 * for the rest of the player. Path lookups build a WHERE clause of "_data = ?" terms joined by OR
 * and bind the paths as arguments, while id lookups inline "_id = n" terms; each loader then
 * copies the same eight columns into a Song. Grouping loaders keep a list of seen paths so a file
 * reached twice is kept once, and they skip files with a wma extension. Errors are printed and
 * swallowed, so callers get whatever was gathered before the failure, or an empty or null result.
 * Two helpers format and compare millisecond durations.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.brasavan.vumusic.application.TheApplication;
import com.brasavan.vumusic.entity.EntityTableAutoPlaylist;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

/**
 * Reads songs from the MediaStore audio table into Song objects. Every loader fills Song the same
 * way: the file path goes in through setPath, the cursor position through setIndex, and the
 * playing flag marks the song currently playing. The playlist code compares paths through
 * getPath, so all loaders must keep this mapping in step.
 */
public class SongQuery {

    /**
     * Returns the subset of paths that the MediaStore audio table knows, in the order the provider
     * returns them rather than the input order; on any failure it returns what was gathered so
     * far, possibly nothing.
     */
    public static ArrayList<String> filterExistingPaths(Context context, ArrayList<String> paths) {
        ArrayList<String> existingPaths = new ArrayList<>(); // used to filter out songs not in device
        try {
            Uri allsongsuri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            String Selection = "_data = ?";
            int size = paths.size();
            StringBuilder where = new StringBuilder();

            // Builds one placeholder per path: three paths give "_data = ? OR _data = ? OR _data =
            // ?", bound in order to the paths array; the else branch alone would build the same
            // string for one path.
            if (size == 1) {
                where.append(Selection);
            } else { // fast concatenating with StringBuilder
                for (int i = 0; i < size - 1; i++)
                    where.append("_data = ? OR ");

                where.append("_data = ?");
            }
            String[] Selection_Args = paths.toArray(new String[paths.size()]);
            // Only the DATA column is fetched, since just the path is returned.
            String[] projection = new String[]{MediaStore.Audio.Media.DATA};

            Cursor mManagedCursor = context.getContentResolver().query(allsongsuri, projection, where.toString(), Selection_Args, null);
            // On an empty cursor isAfterLast is already true after moveToFirst, so the loop adds
            // nothing.
            for (mManagedCursor.moveToFirst(); !mManagedCursor.isAfterLast(); mManagedCursor.moveToNext()) {
                String data = mManagedCursor.getString(mManagedCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                existingPaths.add(data);
            }

            mManagedCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return existingPaths;
    }

    /**
     * Both times are cut to whole seconds before dividing: 90500 ms and 181999 ms give 90 /
     * 181, about 0.497. The division is in float, so a duration under one second gives
     * Infinity, or NaN when both are under one second.
     */
    public static float durationRatio(long position, long duration) {
        // The quotient is cast to int before widening back to long, so it wraps past
        // Integer.MAX_VALUE seconds.
        long seconds1 = (int) (position / 1000);
        long seconds2 = (int) (duration / 1000);

        return (float) seconds1 / seconds2;
    }

    /**
     * Splits milliseconds into hours, minutes and seconds; only seconds get a leading zero and the
     * hour part appears only when nonzero. For 3725000 ms: h = 1, m = 125000 / 60000 = 2, s = 5000
     * / 1000 = 5, giving "1:2:05"; 65000 ms gives "1:05".
     */
    public static String formatDuration(long duration) {
        long h = duration / 3600000;
        long m = (duration - h * 3600000) / 60000;
        long s = (duration - h * 3600000 - m * 60000) / 1000;
        String durationValue;

        if (h > 0)
            durationValue = h + ":";
        else
            durationValue = "";

        durationValue += m + ":";

        if (s < 10)
            durationValue += "0" + s;
        else
            durationValue += "" + s;

        return durationValue;
    }

    // load all songs from the system, grouped by album
    public static void loadAllSongs(Context mContext, TreeMap<String, ArrayList<Song>> mapSongs) {
        Cursor cursor = null;
        try {
            Uri allsongsuri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            // Only rows whose IS_MUSIC flag is nonzero are loaded; the null projection below
            // fetches every column.
            String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
            // Sorting on UPPER(title) makes the order ignore case, and this order decides which
            // album keeps a path that appears twice.
            cursor = mContext.getContentResolver().query(allsongsuri, null, selection, null, "UPPER(" + MediaStore.Audio.AudioColumns.TITLE + ") ASC");
            // Paths already placed in the map; contains is a linear scan, and the list is cleared
            // at the end.
            ArrayList<String> values = new ArrayList<String>();

            // A null cursor throws on moveToFirst and the catch ends the load with nothing added.
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                Song song = new Song(); // create new object.
                // retrieve the columns index
                int album_name = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM);
                int song_name = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE);
                int artist_name = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST);
                int song_id = cursor.getColumnIndex(MediaStore.Audio.AudioColumns._ID);
                int song_paths = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                int song_duration = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION);
                int album_id = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID);
                int artist_id = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST_ID);

                // retrieve the column's value
                String name_of_album = cursor.getString(album_name);
                String name_of_song = cursor.getString(song_name);
                String name_of_artist = cursor.getString(artist_name);
                long id_of_song = cursor.getLong(song_id);
                String paths_of_song = cursor.getString(song_paths);
                // The duration is in milliseconds, the unit formatDuration and durationRatio take.
                long duration_of_song = cursor.getLong(song_duration);
                long id_of_album = cursor.getLong(album_id);
                long id_of_artist = cursor.getLong(artist_id);

                // The index is the cursor position in title order, counting rows skipped below, so
                // stored indexes can have gaps.
                song.setIndex(cursor.getPosition());
                song.setTitle(name_of_song);
                song.setAlbum(name_of_album);
                song.setArtist(name_of_artist);
                song.setDuration(duration_of_song);
                song.setPath(paths_of_song);
                song.setAlbumId(id_of_album);
                song.setId(id_of_song);
                song.setArtistId(id_of_artist);

                try {
                    // Any failure, such as there being no current song, is printed and leaves the
                    // playing flag unset.
                    song.setPlaying(paths_of_song.equalsIgnoreCase(((TheApplication) mContext.getApplicationContext()).getComponent().getCurrentSong().getPath()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // skip wma files
                String fileName = paths_of_song.substring(paths_of_song.lastIndexOf(".") + 1, paths_of_song.length());
                if (fileName.equalsIgnoreCase("wma")) {
                    continue;
                }

                // A path repeated in the cursor is added once, under the album of its first row.
                if (!values.contains(paths_of_song)) {
                    if (!mapSongs.containsKey(name_of_album))
                        mapSongs.put(name_of_album, new ArrayList<Song>());

                    mapSongs.get(name_of_album).add(song);
                    values.add(paths_of_song);
                }
            }

            // mapSongs is filled in place, so if a later row throws, the caller keeps the albums
            // added before the failure.
            values.clear();
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Looks up one music row by exact path and returns a filled Song, or null when nothing matches
     * or the query fails before the Song is made.
     */
    public static Song getSongByPath(Context mContext, String path, MusicQueueManager mMusicQueue) {
        Song song = null;
        Cursor cursor = null;
        try {
            Uri allsongsuri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            String Selection = "_data = ? AND " + MediaStore.Audio.Media.IS_MUSIC + " != 0";
            String[] Selection_Args = new String[]{path};
            cursor = mContext.getContentResolver().query(allsongsuri, null, Selection, Selection_Args, "UPPER(" + MediaStore.Audio.AudioColumns.TITLE + ") ASC");

            if (cursor != null && cursor.getCount() > 0) {
                song = new Song();
                // Only the first row is used; the title sort decides which one when the path
                // matches several rows.
                cursor.moveToFirst();
                // retrieve the columns index
                int album_name = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM);
                int song_name = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE);
                int artist_name = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST);
                int song_id = cursor.getColumnIndex(MediaStore.Audio.AudioColumns._ID);
                int song_paths = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                int song_duration = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION);
                int album_id = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID);
                int artist_id = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST_ID);

                // retrieve the column's value
                String name_of_album = cursor.getString(album_name);
                String name_of_song = cursor.getString(song_name);
                String name_of_artist = cursor.getString(artist_name);
                long id_of_song = cursor.getLong(song_id);
                String paths_of_song = cursor.getString(song_paths);
                long duration_of_song = cursor.getLong(song_duration);
                long id_of_album = cursor.getLong(album_id);
                long id_of_artist = cursor.getLong(artist_id);

                song.setIndex(cursor.getPosition());
                song.setTitle(name_of_song);
                song.setAlbum(name_of_album);
                song.setArtist(name_of_artist);
                song.setDuration(duration_of_song);
                song.setPath(paths_of_song);
                song.setAlbumId(id_of_album);
                song.setId(id_of_song);
                song.setArtistId(id_of_artist);

                // check if this is the song currently in the queue
                try {
                    // A null queue or no current song throws here; the failure is printed and the
                    // song is still returned.
                    song.setPlaying(paths_of_song.equalsIgnoreCase(mMusicQueue.getCurrentSong().getPath()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An exception returns the song built so far, which may be null.
            return song;
        }

        // The cursor is closed outside the main try, so a failure while closing is printed and the
        // song is still returned.
        try {
            if (cursor != null)
                cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return song;
    }

    /**
     * Returns Songs for the given paths in provider order, with no music-flag filter, wma skip or
     * duplicate check, unlike loadAllSongs.
     */
    public static ArrayList<Song> getSongsByPaths(Context mContext, ArrayList<String> paths, MusicQueueManager mMusicQueue) {
        ArrayList<Song> mSongs = new ArrayList<>();
        Cursor cursor = null;
        try {
            Uri allsongsuri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            String Selection = "_data = ?";
            int size = paths.size();
            StringBuilder where = new StringBuilder();

            // For an empty list the clause is a single "_data = ?" and the arguments array is
            // empty.
            if (size == 1) {
                where.append(Selection);
            } else { // fast concatenating with StringBuilder
                for (int i = 0; i < size - 1; i++)
                    where.append("_data = ? OR ");

                where.append("_data = ?");
            }
            String[] Selection_Args = paths.toArray(new String[paths.size()]);
            // The null projection fetches all columns, which the column lookups below need.
            cursor = mContext.getContentResolver().query(allsongsuri, null, where.toString(), Selection_Args, null);
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                Song song = new Song(); // create new object.
                // retrieve the columns index
                int album_name = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM);
                int song_name = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE);
                int artist_name = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST);
                int song_id = cursor.getColumnIndex(MediaStore.Audio.AudioColumns._ID);
                int song_paths = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                int song_duration = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION);
                int album_id = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID);
                int artist_id = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST_ID);

                // retrieve the column's value
                String name_of_album = cursor.getString(album_name);
                String name_of_song = cursor.getString(song_name);
                String name_of_artist = cursor.getString(artist_name);
                long id_of_song = cursor.getLong(song_id);
                String paths_of_song = cursor.getString(song_paths);
                long duration_of_song = cursor.getLong(song_duration);
                long id_of_album = cursor.getLong(album_id);
                long id_of_artist = cursor.getLong(artist_id);

                song.setIndex(cursor.getPosition());
                song.setTitle(name_of_song);
                song.setAlbum(name_of_album);
                song.setArtist(name_of_artist);
                song.setDuration(duration_of_song);
                song.setPath(paths_of_song);
                song.setAlbumId(id_of_album);
                song.setId(id_of_song);
                song.setArtistId(id_of_artist);

                // check if this is the song currently in the queue
                try {
                    // Each row compares its path to the queue's current song, ignoring case.
                    song.setPlaying(paths_of_song.equalsIgnoreCase(mMusicQueue.getCurrentSong().getPath()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                mSongs.add(song);
            }

            if (cursor != null)
                cursor.close();
        } catch (Exception e) {
            // On failure the songs added before it are still returned.
            e.printStackTrace();
        }

        return mSongs;
    }

    /**
     * Groups songs by genre name, with keys compared ignoring case, so "Rock" and "rock" share one
     * list. The genre name is stored on each song through setGenre.
     */
    public static TreeMap<String, ArrayList<Song>> getSongsByGenre(Context mContext) {
        // A key keeps the spelling first put into the map; songs under other spellings share that
        // list but carry their own genre name.
        TreeMap<String, ArrayList<Song>> songsMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        Cursor genrecursor = null;
        Cursor cursor = null;
        try {
            String[] projection = new String[]{MediaStore.Audio.Genres.NAME, MediaStore.Audio.Genres._ID};
            // Shared across all genres, so a song listed under two genres is kept only in the
            // first genre the genre cursor returns.
            ArrayList<String> values = new ArrayList<String>();
            // Only the genre name and id columns are fetched from the genre table.
            genrecursor = mContext.getContentResolver().query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, projection, null, null, null);

            if (genrecursor.moveToFirst()) {
                do {
                    String name = genrecursor.getString(genrecursor.getColumnIndexOrThrow(MediaStore.Audio.Genres.NAME));
                    // The genre id is read as text and parsed, so a non-numeric value throws and
                    // ends the load through the catch.
                    long genreId = Long.parseLong(genrecursor.getString(genrecursor.getColumnIndexOrThrow(MediaStore.Audio.Genres._ID)));
                    Uri uri = MediaStore.Audio.Genres.Members.getContentUri("external", genreId);
                    // One member cursor per genre, closed before the next genre is read; a null
                    // cursor here throws and stops the load.
                    cursor = mContext.getContentResolver().query(uri, null, null, null, null);

                    if (cursor.moveToFirst()) {
                        do {
                            Song song = new Song();
                            // retrieve the columns index
                            int album_name = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM);
                            int song_name = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE);
                            int artist_name = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST);
                            int song_id = cursor.getColumnIndex(MediaStore.Audio.AudioColumns._ID);
                            int song_paths = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                            int song_duration = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION);
                            int album_id = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID);
                            int artist_id = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST_ID);

                            // retrieve the column's value
                            String name_of_album = cursor.getString(album_name);
                            String name_of_song = cursor.getString(song_name);
                            String name_of_artist = cursor.getString(artist_name);
                            long id_of_song = cursor.getLong(song_id);
                            String paths_of_song = cursor.getString(song_paths);
                            long duration_of_song = cursor.getLong(song_duration);
                            long id_of_album = cursor.getLong(album_id);
                            long id_of_artist = cursor.getLong(artist_id);

                            song.setIndex(cursor.getPosition());
                            song.setGenre(name);
                            song.setTitle(name_of_song);
                            song.setAlbum(name_of_album);
                            song.setArtist(name_of_artist);
                            song.setDuration(duration_of_song);
                            song.setPath(paths_of_song);
                            song.setAlbumId(id_of_album);
                            song.setId(id_of_song);
                            song.setArtistId(id_of_artist);

                            // skip wma files
                            String fileName = paths_of_song.substring(paths_of_song.lastIndexOf(".") + 1, paths_of_song.length());
                            // In a do-while, continue jumps to the moveToNext condition, so
                            // skipping a wma row still advances the cursor.
                            if (fileName.equalsIgnoreCase("wma")) {
                                continue;
                            }

                            if (!values.contains(paths_of_song)) {
                                if (!songsMap.containsKey(name))
                                    songsMap.put(name, new ArrayList<Song>());

                                songsMap.get(name).add(song);
                                values.add(paths_of_song);
                            }
                        } while (cursor.moveToNext());
                    }

                    if (cursor != null)
                        cursor.close();
                } while (genrecursor.moveToNext());
            }
            if (genrecursor != null)
                genrecursor.close();
        } catch (Exception e) {
            // The partly filled map is still returned after a failure.
            e.printStackTrace();
            if (cursor != null)
                cursor.close();
            if (genrecursor != null)
                genrecursor.close();
        }

        return songsMap;
    }

    // get songs from the device that matches predefined playlists
    public static ArrayList<Song> getSongsForPlaylists(Context mContext, List<EntityTableAutoPlaylist> playLists) {
        ArrayList<Song> playlist = new ArrayList<>();

        // An empty list returns at once, so getSongsByIds never gets an empty selection from here.
        if (playLists.size() == 0)
            return playlist;

        ArrayList<String> mPlaylistQueryItems = new ArrayList<>();
        ArrayList<Long> mPlaylistItems = new ArrayList<>();

        for (EntityTableAutoPlaylist pl : playLists) {
            // Each id becomes an inline "_id = n" term; getSongsByIds joins them with OR, so ids 4
            // and 9 give "_id = 4 OR _id = 9".
            mPlaylistQueryItems.add(MediaStore.Audio.Media._ID + " = " + pl.getSongId());
            mPlaylistItems.add(Long.valueOf(pl.getSongId()));
        }

        // A reference id of 0 means no song is handed to the player, and the result follows the
        // order of playLists.
        playlist = getSongsByIds(mContext, mPlaylistQueryItems, 0L, mPlaylistItems);
        return playlist;
    }

    // get songs from the device that matches predefined ids
    public static ArrayList<Song> getSongsByIds(Context mContext, List<String> query, long referenceId, ArrayList<Long> mPlaylistIds) {
        // Songs are returned in the order of mPlaylistIds, not query order, by first storing each
        // row under its id.
        ArrayList<Song> songs = new ArrayList<>();
        HashMap<Long, Song> songsMap = new HashMap<>();

        try {
            Uri mSongUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            // The query terms are joined with OR and passed with no selection arguments, so each
            // must already be a complete SQL term.
            Cursor cursor = mContext.getContentResolver().query(mSongUri, null, TextUtils.join(" OR ", query), null, null);

            ArrayList<String> values = new ArrayList<String>();

            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                Song song = new Song(); // create new object.
                // retrieve the columns index
                int album_name = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM);
                int song_name = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE);
                int artist_name = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST);
                int song_id = cursor.getColumnIndex(MediaStore.Audio.AudioColumns._ID);
                int song_paths = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                int song_duration = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION);
                int album_id = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID);
                int artist_id = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST_ID);

                // retrieve the column's value
                String name_of_album = cursor.getString(album_name);
                String name_of_song = cursor.getString(song_name);
                String name_of_artist = cursor.getString(artist_name);
                long id_of_song = cursor.getLong(song_id);
                String paths_of_song = cursor.getString(song_paths);
                long duration_of_song = cursor.getLong(song_duration);
                long id_of_album = cursor.getLong(album_id);
                long id_of_artist = cursor.getLong(artist_id);

                song.setIndex(cursor.getPosition());
                song.setTitle(name_of_song);
                song.setAlbum(name_of_album);
                song.setArtist(name_of_artist);
                song.setDuration(duration_of_song);
                song.setPath(paths_of_song);
                song.setAlbumId(id_of_album);
                song.setId(id_of_song);
                song.setArtistId(id_of_artist);
                // add to values list the song path
                if (!values.contains(paths_of_song)) {
                    // A row whose path was already seen is dropped, so the first row for that path
                    // wins.
                    values.add(paths_of_song);
                    songsMap.put(id_of_song, song);
                }
            }
            // A null cursor throws at moveToFirst; songsMap then stays empty and the method
            // returns an empty list.
            values.clear();
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Ids not found on the device are skipped; a repeated id adds the same Song object again.
        for (Long id : mPlaylistIds) {
            if (songsMap.containsKey(id)) {
                // When the reference id matches, the song is played and the current index is its
                // position in songs: ids [5, 9, 7] with referenceId 9 and all present set index 1,
                // or 0 if song 5 is missing.
                songs.add(songsMap.get(id));

                // if referenceId is set, hand that song to the queue and point the index at it
                if (referenceId != 0 && referenceId == id) {
                    ((TheApplication) mContext.getApplicationContext()).getComponent().playSong(songsMap.get(id));
                    ((TheApplication) mContext.getApplicationContext()).getComponent().setCurrentIndex(songs.size() - 1);
                }
            }
        }

        return songs;
    }
}
