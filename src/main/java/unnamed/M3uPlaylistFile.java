package unnamed;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * Wraps one m3u file with at most one open stream, reader or writer, at a time.
 */
public class M3uPlaylistFile {

    /**
     * Ends with "/", so names are appended directly, as in MUSIC_DIR + name + ".m3u".
     */
    public static final String MUSIC_DIR = Environment.getExternalStorageDirectory() + "/Music/";
    public static final String SYSTEM_MUSIC_DIR = Environment.getExternalStorageDirectory() + "/Music/System/";
    public static final String SYSTEM_DIR = Environment.getExternalStorageDirectory() + "/Music/System/";
    String label = "PlaylistFile";
    // PLAYLIST FILE
    private String filePath = null; // path to the m3u file
    private String playlistName = null; // user readable name for the playlist (actual file name without its extension)
    private FileOutputStream outputStream = null; // file stream writer
    private FileInputStream inputStream = null; // file stream reader
    private ArrayList<String> cachedSongPaths = null; // the last cached copy of the song paths
    private int songCount = 0; // the last known count of songs in the playlist

    // ###
    // M3uPlaylistFile.java
    //
    // accepts the path to the file and creates the folder and the file when missing. no checks are made for valid m3u file format
    // ###
    public M3uPlaylistFile(String filepath) {
        // The path must contain "/" and end in a four-character extension.
        // "/sdcard/Music/Road.m3u" gives the folder "/sdcard/Music" and the name "Road"; a path
        // with no "/" throws here.
        File mMUSICDIR = new File(filepath.substring(0, filepath.lastIndexOf("/")));
        if (!mMUSICDIR.exists()) {
            try {
                mMUSICDIR.mkdirs();
            } catch (Exception e) {
            }
        }

        File filename = new File(filepath);
        if (!filename.exists()) {
            try {
                filename.createNewFile();
            } catch (Exception e) {
            }
        }

        String name = filename.getName().substring(0, filename.getName().length() - ".m3u".length());
        this.filePath = filepath;
        this.playlistName = name;
    }

    // ###
    // M3uPlaylistFile.java
    //
    // parses the playlist file and returns a list with song paths; returns null when nothing was read
    // ###
    public ArrayList<String> readSongPaths() {
        ArrayList<String> songPathList = cachedSongPaths;
        // The file is read again only while nothing is cached or no song was counted; otherwise the
        // cached paths are returned.
        if (cachedSongPaths == null || songCount == 0) {
            openStream(true); // open the input stream for read operations
            if (inputStream != null) {
                String playlistContents;
                String[] songPaths;

                try {
                    // With "\\A" as the delimiter, next() returns the whole stream at once. An
                    // empty file throws there, so null is returned.
                    Scanner s = new Scanner(inputStream).useDelimiter("\\A");
                    playlistContents = s.next();
                } catch (Exception e) {
                    return songPathList;
                }

                playlistContents = playlistContents.replaceAll("#EXTM3U", "").trim();
                // The regex runs to the last comma on each #EXTINF line, so commas in a title go
                // with it. "#EXTINF: ,A - B\n/music/b.mp3\n" yields a chunk whose second line,
                // "/music/b.mp3", is the path. Text before the first #EXTINF is skipped. Lines are
                // split on "\n" only, so a file with "\r\n" keeps "\r" at the end of each path.
                songPaths = playlistContents.split("#EXTINF.*,");
                cachedSongPaths = new ArrayList<String>();

                for (int iter = 1; iter < songPaths.length; iter++) {
                    String[] songData = songPaths[iter].split("\n");

                    if (songData.length >= 2 && songData[1] != null && !songData[1].isEmpty()) {
                        cachedSongPaths.add(songData[1]);
                        songCount++;
                    }
                }
            }

            closeStreams();
            songPathList = cachedSongPaths;
        }

        return songPathList;
    }

    /**
     * Writes one entry as "#EXTINF: ,<artist> - <title>", then the path from getPath on the next
     * line. Does nothing unless openStream(false) opened the writer.
     */
    public void writeSong(Song song) {
        if (outputStream != null) {
            StringBuffer pid = new StringBuffer();
            pid.append("#EXTINF: " + ",");
            pid.append(song.getArtist() + " - ");
            pid.append(song.getTitle() + "\n");
            pid.append(song.getPath() + "\n");

            try {
                outputStream.write(pid.toString().getBytes());
            } catch (IOException e) {
            }
        }
    }

    /**
     * Returns null on success, or a message. The reader opens when storage is mounted, read-only
     * included. The writer needs it writable and appends rather than truncating.
     */
    public String openStream(boolean isReader) {
        String errMsg = null;
        closeStreams();

        try {
            // ###
            // M3uPlaylistFile.java
            //
            // open the stream in appropriate mode and optionally write the m3u header to the stream if the file is empty
            //
            // ###
            if (isReader) {
                if (isStorageReadable()) {
                    inputStream = new FileInputStream(this.filePath);
                } else
                    errMsg = "Storage isn't ready for read";
            } else {
                if (isStorageWritable()) {
                    outputStream = new FileOutputStream(this.filePath, true);

                    // write the m3u header if the file is empty
                    File f = new File(this.filePath);
                    // The length is checked after opening in append mode, which does not truncate,
                    // so only a new or cleared file gets the header.
                    if (f.length() <= 0) {
                        outputStream.write("#EXTM3U\n".getBytes());
                    }
                } else
                    errMsg = "Storage isn't ready for write";
            }
        } catch (FileNotFoundException e) {
            errMsg = "File not found !!";
        } catch (IOException e) {
            errMsg = "Couldn't open the file !!";
        }

        return errMsg;
    }

    public void closeStreams() {
        try {
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }

            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }
        } catch (IOException e) {
        }
    }

    private boolean isStorageWritable() {
        // ###
        // M3uPlaylistFile.java
        //
        // test if we can perform write operations on the external storage
        //
        // ###
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }

        return false;
    }

    private boolean isStorageReadable() {
        // ###
        // M3uPlaylistFile.java
        //
        // test if we can operate (at least) in read-mode on the external storage
        //
        // ###
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
            return true;

        return false;
    }
}
