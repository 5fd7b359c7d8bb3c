/*
 * Base class for the Robolectric tests. Before each test it mounts external storage, writes three
 * short tagged WAV files into the Music folder, registers a MediaStoreProvider over that folder,
 * grants storage access and reloads the library. Those steps run in that order, because each needs
 * the one before it. After each test it frees the player and the database helper, so no test
 * inherits another's.
 */
package com.brasavan.vumusic;

import android.Manifest;
import android.os.Environment;

import com.brasavan.vumusic.application.TheApplication;
import com.brasavan.vumusic.host.MediaStoreProvider;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import unnamed.PlayerHolder;
import unnamed.PlaylistManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone the tests run on: the app booted from its manifest, three songs on the storage in the
 * media-store stand-in, the storage permission granted and the library loaded as the app loads it
 * once the store is readable.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Phone {

    protected TheApplication app;
    protected MediaStoreProvider store;
    protected File music;

    @Before
    public void bootPhone() throws IOException {
        app = (TheApplication) RuntimeEnvironment.getApplication();
        // Mounted before anything is written, so the Music folder is made on readable storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        music = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MUSIC);
        music.mkdirs();
        // Two songs share an album and artist and one stands alone, which gives album grouping
        // something to count. The songs last 3, 4 and 5 s.
        wav("a.wav", "Morning Light", "Ann Lee", "First Album", "Pop", 3);
        wav("b.wav", "Night Drive", "Ann Lee", "First Album", "Pop", 4);
        wav("c.wav", "River Song", "Bob Ray", "Second Album", "Rock", 5);
        store = new MediaStoreProvider();
        store.addFolder(music);
        // Registered under the media authority, so the app's MediaStore queries reach this
        // provider.
        ShadowContentResolver.registerProviderInternal("media", store);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Must follow the provider registration and the permission grant above.
        app.getComponent().reloadLibrary();
        // M3uPlaylistFile.MUSIC_DIR is fixed when the class loads, to the first test's storage, so
        // the playlists an earlier test left there are removed.
        for (String name : PlaylistManager.getPlaylistNames()) {
            PlaylistManager.deletePlaylist(app, name);
        }
    }

    @After
    public void releasePlayer() {
        // Frees the shared player, so the next test starts without one.
        PlayerHolder.release();
        // Screens and services left open keep the database helper; the next test opens its own.
        OpenHelperManager.setHelper(null);
    }

    /** Writes a silent 8 kHz mono WAV of the given seconds, tagged in its LIST/INFO chunk. */
    protected File wav(String name, String title, String artist, String album, String genre, int seconds)
            throws IOException {
        // ISO-8859-1 turns each char into one byte, so the size chars built by tag() become raw
        // bytes.
        byte[] info = (tag("INAM", title) + tag("IART", artist) + tag("IPRD", album) + tag("IGNR", genre))
                .getBytes(StandardCharsets.ISO_8859_1);
        // 8000 samples a second at one byte each, so 3 s is 24000 bytes.
        int data = 8000 * seconds;
        // 56 header bytes: 12 for RIFF and WAVE, 24 for the fmt chunk, 12 for the LIST and INFO
        // heads and 8 for the data head.
        ByteBuffer b = ByteBuffer.allocate(56 + info.length + data).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its own 8 bytes, 56 - 8 + info + data. The fmt
        // fields are PCM, 1 channel, 8000 Hz, 8000 bytes/s, 1-byte blocks and 8 bits.
        b.put("RIFF".getBytes()).putInt(48 + info.length + data).put("WAVEfmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000)
                .putShort((short) 1).putShort((short) 8)
                .put("LIST".getBytes()).putInt(4 + info.length).put("INFO".getBytes()).put(info)
                .put("data".getBytes()).putInt(data);
        File file = new File(music, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
        return file;
    }

    private static String tag(String id, String value) {
        // Text ends in NUL and is padded to an even length: an odd length gets one NUL, an even
        // one two. So Pop takes 4 bytes and Rock 6.
        String text = value + (value.length() % 2 == 0 ? "\0\0" : "\0");
        // The size counts the text and its NUL but not the pad, so Rock gives 5.
        int size = value.length() + 1;
        // Little-endian 32-bit size made of two low chars and two zero chars, so sizes stay below
        // 65536.
        return id + (char) (size & 0xff) + (char) (size >> 8 & 0xff) + "\0\0" + text;
    }
}
