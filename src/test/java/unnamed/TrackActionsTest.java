/*
 * Runs the overflow-menu actions of a song row on MainActivity's songs tab and checks the queue,
 * the media store rows and the music files after each one. The actions covered are queueing, play
 * next, sharing, adding to playlists, deleting, tag editing and setting a ringtone. openSongsTab
 * gives every test a fresh activity. The public static helpers find tabs and rows, tap the
 * overflow button, pick from the popup menu and idle the looper, and the other tests here reuse
 * them. Rows 0 to 2 are expected to be Morning Light, Night Drive and River Song; River Song is
 * c.wav.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;

import com.brasavan.vumusic.Phone;
import com.brasavan.vumusic.android.R;
import com.brasavan.vumusic.host.MediaStoreProvider;
import com.brasavan.vumusic.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class TrackActionsTest extends Phone {

    private MainActivity main;
    private RecyclerView songs;
    private MusicQueueManager q;

    @Before
    public void openSongsTab() {
        q = app.getComponent();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        songs = tab(main, 1);
    }

    @Test
    public void queueNextAndShare() {
        more(songs, 1);
        pick(R.id.action_add_to_queue);
        assertEquals("Night Drive", titles(q.getPlaylist()));

        q.replacePlaylist(q.getSortedSongs(), 0);
        q.playSong(q.getSortedSongs().get(0));
        more(songs, 2);
        pick(R.id.action_play_next);
        // Play next moves River Song to just behind the playing Morning Light.
        assertEquals("Morning Light, River Song, Night Drive", titles(q.getPlaylist()));

        more(songs, 2);
        pick(R.id.action_share);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        // Sharing sends one file URI, that of c.wav, even through the multiple-send action.
        assertEquals(Arrays.asList(Uri.fromFile(new File(music, "c.wav"))),
                share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void addToNewThenExistingPlaylist() {
        more(songs, 0);
        pick(R.id.action_add_to_playlist);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Dialog named = ShadowDialog.getLatestDialog();
        type(named, R.id.etPlaylistName, "Road");
        named.findViewById(R.id.btnDone).performClick();
        more(songs, 2);
        pick(R.id.action_add_to_playlist);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 0);

        assertEquals(Arrays.asList(path(0), path(2)), PlaylistManager.getPlaylistSongPaths(app, "Road", -1));
    }

    @Test
    public void deleteAsksThenRemovesFileRowAndSong() {
        more(songs, 2);
        pick(R.id.action_delete);
        // Discard closes the confirmation and leaves the file in place. Only select deletes.
        ShadowDialog.getLatestDialog().findViewById(R.id.discard).performClick();
        assertTrue(new File(music, "c.wav").exists());
        more(songs, 2);
        pick(R.id.action_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.select).performClick();

        assertFalse(new File(music, "c.wav").exists());
        assertEquals(2, app.getContentResolver().query(EXTERNAL_CONTENT_URI, null, null, null, null).getCount());
        assertEquals("Morning Light, Night Drive", titles(q.getSortedSongs()));
    }

    @Test
    public void tagEditorRefusesBlankAndSavesTags() {
        more(songs, 2);
        pick(R.id.action_tag_editor);
        Dialog d = ShadowDialog.getLatestDialog();
        // A track name of one space is refused with a toast, and the same dialog is filled again
        // below.
        type(d, R.id.etTrackName, " ");
        d.findViewById(R.id.btnSubmit).performClick();
        assertEquals(app.getString(R.string.please_enter_trackname), ShadowToast.getTextOfLatestToast());

        type(d, R.id.etTrackName, "Sea Song");
        type(d, R.id.etAlbum, "Third Album");
        type(d, R.id.etArtist, "Cy Fox");
        d.findViewById(R.id.btnSubmit).performClick();
        // Saving renames c.wav to Sea Song.mp3 and rewrites that file's media store row.
        File renamed = new File(music, "Sea Song.mp3");
        assertTrue(renamed.exists());
        Cursor row = app.getContentResolver().query(EXTERNAL_CONTENT_URI, new String[]{"title", "album", "artist"},
                "_data = ?", new String[]{renamed.getAbsolutePath()}, null);
        assertTrue(row.moveToFirst());
        assertEquals("Sea Song Third Album Cy Fox", row.getString(0) + " " + row.getString(1) + " " + row.getString(2));
        assertEquals("Sea Song", titles(q.getSongsByAlbum().get("Third Album")));
        // River Song was Second Album's only song, so retagging it removes that album from the
        // map.
        assertNull(q.getSongsByAlbum().get("Second Album"));
        assertEquals("Sea Song", titles(q.getSongsByArtist().get("Cy Fox")));
    }

    @Test
    public void setAsRingtonePointsAtTheSongsRow() {
        more(songs, 0);
        pick(R.id.action_set_as_ringtone);
        assertEquals(ContentUris.withAppendedId(EXTERNAL_CONTENT_URI, q.getSortedSongs().get(0).getId()),
                RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }

    private String path(int i) {
        return q.getSortedSongs().get(i).getPath();
    }

    /**
     * Joins titles with a comma and a space for readable asserts. An empty list gives an empty
     * string.
     */
    public static String titles(List<Song> songs) {
        List<String> t = new ArrayList<>();
        for (Song s : songs) t.add(s.getTitle());
        return String.join(", ", t);
    }

    public static void idle() {
        // Advances the main looper clock by 100 ms and runs what falls due, as the steps between a
        // tap and the next look need.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    public static void type(Dialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    /** The list of the main screen's tab i, shown. */
    public static RecyclerView tab(Activity main, int i) {
        ViewPager pager = main.findViewById(R.id.viewpager);
        pager.setCurrentItem(i);
        idle();
        // find searches depth-first, so this returns the first RecyclerView under the fragment's
        // view.
        return find(((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView(), RecyclerView.class);
    }

    public static View row(RecyclerView list, int position) {
        idle();
        // A position with no laid-out holder makes findViewHolderForAdapterPosition give null, and
        // this line then throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static void more(RecyclerView list, int position) {
        row(list, position).findViewById(R.id.ivMoreOption).performClick();
    }

    /** Taps the item of the popup menu on screen. */
    public static void pick(int id) {
        idle();
        String[] windows = WindowManagerGlobal.getInstance().getViewRootNames();
        // The last root view name is taken as the popup that was just opened on top.
        ListView menu = find(WindowManagerGlobal.getInstance().getRootView(windows[windows.length - 1]), ListView.class);
        for (int i = 0; i < menu.getCount(); i++) {
            // Every item with the id is clicked. An id not in the menu clicks nothing, and the
            // caller's asserts then fail.
            if (((MenuItem) menu.getItemAtPosition(i)).getItemId() == id) menu.performItemClick(null, i, 0);
        }
        idle();
    }

    public static <T> T find(View v, Class<T> type) {
        // Children are searched before v itself, in child order, so the deepest first match wins.
        // A view that is not a ViewGroup only checks itself.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return type.isInstance(v) ? type.cast(v) : null;
    }

    @Test
    public void tagEditorSavesNothingItCannotRenameOrWrite() throws Exception {
        File other = new File(music, "Sea Song.mp3");
        // Another file already holds the name the edit would rename c.wav to.
        Files.write(other.toPath(), "another song".getBytes());
        more(songs, 2);
        pick(R.id.action_tag_editor);
        type(ShadowDialog.getLatestDialog(), R.id.etTrackName, "Sea Song");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit).performClick();
        assertEquals(app.getString(R.string.toast_song_exist), ShadowToast.getTextOfLatestToast());
        assertEquals("another song", new String(Files.readAllBytes(other.toPath())));
        assertTrue(new File(music, "c.wav").exists());
        // Removed so the second attempt below has a free name.
        other.delete();

        // Registered under the media authority, this provider throws SecurityException on every
        // row update. addFolder gives it the music files.
        MediaStoreProvider readOnly = new MediaStoreProvider() {
            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
                throw new SecurityException("no write permission");
            }
        };
        readOnly.addFolder(music);
        ShadowContentResolver.registerProviderInternal("media", readOnly);
        more(songs, 2);
        pick(R.id.action_tag_editor);
        type(ShadowDialog.getLatestDialog(), R.id.etTrackName, "Sea Song");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit).performClick();
        assertTrue(new File(music, "c.wav").exists());
        // With the row update refused, the file keeps its old name, no Sea Song.mp3 is left, and
        // the album map still holds River Song.
        assertFalse(other.exists());
        assertEquals(app.getString(R.string.toast_song_not_saved), ShadowToast.getTextOfLatestToast());
        assertEquals("River Song", titles(q.getSongsByAlbum().get("Second Album")));
    }
}
