package unnamed;

import android.content.Context;
import android.widget.Toast;

import com.brasavan.vumusic.android.R;
import com.brasavan.vumusic.application.TheApplication;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Reads and writes m3u playlists under M3uPlaylistFile.MUSIC_DIR; a playlist name is its file name
 * without ".m3u". Writing operations set the component's busy flag first and clear it at the end.
 */
public class PlaylistManager {
    static String TAG = "LibPlaylist";

    public static void addSongsToPlaylist(Context mContext, String fileName, Object object, boolean silent) {
        beginPlaylistOp(mContext);

        // Building M3uPlaylistFile creates the folder and an empty file when missing, so adding to
        // a new name creates the playlist.
        String filename = M3uPlaylistFile.MUSIC_DIR + fileName + ".m3u";
        M3uPlaylistFile fileOutput = new M3uPlaylistFile(filename);

        // get the paths of the songs already inside for checking duplicates
        ArrayList<String> playlist_songs = getPlaylistSongPaths(mContext, fileName, -1);

        // A null object adds nothing and shows no toast. Any other type than list or Song adds
        // nothing but still shows it unless silent is set.
        if (object != null) {
            if (object instanceof ArrayList) {
                @SuppressWarnings("unchecked")
                ArrayList<Song> songs = (ArrayList<Song>) object;

                // Existing entries count only while the media store still knows their file, so a
                // listed path whose file is gone is added again. Repeats within the given list are
                // not checked against each other.
                for (Song song : songs) {
                    if (!playlist_songs.contains(song.getPath()))
                        appendSong(mContext, song, fileOutput);
                }
            } else if (object instanceof Song) {
                Song song = (Song) object;

                if (!playlist_songs.contains(song.getPath()))
                    appendSong(mContext, song, fileOutput);
            }

            // let the user know only if the logic didn't signal to be silent
            if (!silent)
                Toast.makeText(mContext, mContext.getResources().getString(R.string.songs_added_to_playlist), Toast.LENGTH_SHORT).show();
        }

        fileOutput.closeStreams();
        endPlaylistOp(mContext);
    }

    public static boolean playlistExists(String playlistName) {
        File currentPlaylist = new File(M3uPlaylistFile.MUSIC_DIR, playlistName + ".m3u");
        return currentPlaylist.exists();
    }

    /**
     * Reopens the file in append mode for each song; the m3u header is written only while the file
     * is still empty. A blank artist is replaced with "" before the entry line is built.
     */
    private static void appendSong(Context context, Song song, M3uPlaylistFile playlistFile) {
        playlistFile.openStream(false);

        if (AppHelper.isBlank(song.getArtist()))
            song.setArtist("");

        playlistFile.writeSong(song); // write the single selected song to the selected m3u
    }

    public static void clearPlaylist(Context context, String filename) {
        beginPlaylistOp(context);

        // truncate the playlist file
        String name = M3uPlaylistFile.MUSIC_DIR + filename + ".m3u";
        File currentFilelist = new File(name);

        // Empties the file in place. The next append writes the header again, since the length is
        // then 0.
        try {
            RandomAccessFile mFileManager = new RandomAccessFile(currentFilelist, "rw");
            mFileManager.setLength(0);
            mFileManager.close();
        } catch (Exception e) {
        }

        endPlaylistOp(context);
    }

    /**
     * Reading also creates an empty file for an unknown name. A null read gives an empty list;
     * otherwise only paths the media store knows are returned.
     */
    public static ArrayList<String> getPlaylistSongPaths(Context mContext, String filename, int type) {
        String name = M3uPlaylistFile.MUSIC_DIR + filename + ".m3u";
        M3uPlaylistFile currentPlaylist = new M3uPlaylistFile(name);

        ArrayList<String> playlistContent = currentPlaylist.readSongPaths(); // paths listed in the playlist file
        ArrayList<String> empty = new ArrayList<String>(); // used to return safe empty lists to callers

        currentPlaylist.closeStreams();
        return (playlistContent != null) ? SongQuery.filterExistingPaths(mContext, playlistContent) : empty;
    }

    public static ArrayList<String> getPlaylistNames() {
        ArrayList<String> folderList = new ArrayList<String>();
        File dirList = new File(M3uPlaylistFile.MUSIC_DIR);

        // Newest first by last-modified time; only ".m3u" files are listed, with the extension cut
        // off.
        if (dirList.listFiles() != null) {
            // read the list of all available playlists and put their filenames into an Array
            File[] filelist = dirList.listFiles();

            // sort the list of playlists by last modified date, newest items at top
            Arrays.sort(filelist, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    // we reverse compare so the sort is descending (newest items at top of list)
                    return Long.valueOf(o2.lastModified()).compareTo(Long.valueOf(o1.lastModified()));
                }
            });

            for (File f : filelist) {
                // allow only m3u playlists
                if (f.getName().endsWith(".m3u")) {
                    folderList.add(f.getName().substring(0, f.getName().length() - ".m3u".length()));
                }
            }
        }

        return folderList;
    }

    public static final void renamePlaylist(Context context, String oldPlaylistName, String newPlaylistName) {
        beginPlaylistOp(context);
        File oldFile = new File(M3uPlaylistFile.MUSIC_DIR, oldPlaylistName + ".m3u");
        File newFile = new File(M3uPlaylistFile.MUSIC_DIR, newPlaylistName + ".m3u");
        File tempFile = new File(M3uPlaylistFile.MUSIC_DIR, newPlaylistName + ".old.m3u");

        // rename through a temporary file
        oldFile.renameTo(tempFile);
        tempFile.renameTo(newFile);

        endPlaylistOp(context);
    }

    public static final void deletePlaylist(Context context, String playlistName) {
        beginPlaylistOp(context);
        File playlistFile = new File(M3uPlaylistFile.MUSIC_DIR, playlistName + ".m3u");
        playlistFile.delete();
        endPlaylistOp(context);
    }

    private static void beginPlaylistOp(Context mContext) {
        // signal that a playlist is about to be written to disk
        ((TheApplication) mContext.getApplicationContext()).getComponent().setBusy(true);
    }

    private static void endPlaylistOp(Context mContext) {
        // always signal that busy operation is over
        ((TheApplication) mContext.getApplicationContext()).getComponent().setBusy(false);
    }
}
