/*
 * Tests the main screen's tabs, its no-music alert and its storage-permission panel. Each test
 * launches MainActivity and idles the main looper so the library shown in the tabs is loaded. The
 * permission test goes on from the granted panel to playing a song and opening the player from the
 * mini bar.
 */
package com.brasavan.vumusic.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brasavan.vumusic.Phone;
import com.brasavan.vumusic.android.R;
import com.brasavan.vumusic.host.MediaStoreProvider;
import com.brasavan.vumusic.service.MusicPlayerNewService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.TrackActionsTest.tab;

public class MainActivityTest extends Phone {

    /**
     * The idle runs work posted during setup before the test reads any views.
     */
    private MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * rvAlbum is looked up inside the view pager, which holds the Albums tab's list.
     */
    private static int albumsShown(MainActivity activity) {
        return ((RecyclerView) activity.findViewById(R.id.viewpager).findViewById(R.id.rvAlbum)).getAdapter().getItemCount();
    }

    @Test
    public void showsFiveTabsWithTheAlbums() {
        MainActivity activity = launch();

        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        String[] titles = {"Albums", "Songs", "Artists", "Genres", "Playlists"};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        }
        // The test library holds two albums, so the no-music alert stays hidden.
        assertEquals(2, albumsShown(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.alertLayout).getVisibility());
    }

    @Test
    public void recreatedScreenListsTheLibraryInItsTabs() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        tab(screen.get(), 2);
        // After recreation, the Artists tab (index 2) lists two artists and the Songs tab (index
        // 1) lists three songs.
        screen.recreate();
        assertEquals(2, tab(screen.get(), 2).getAdapter().getItemCount());
        assertEquals(3, tab(screen.get(), 1).getAdapter().getItemCount());
    }

    @Test
    public void emptyLibraryShowsNoMusicAlert() {
        // An empty provider replaces the media store, and the library is reloaded from it before
        // launch, so the screen starts with no songs.
        ShadowContentResolver.registerProviderInternal("media", new MediaStoreProvider());
        app.getComponent().reloadLibrary();

        MainActivity activity = launch();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.alertLayout).getVisibility());
        assertEquals("No music found", ((TextView) activity.findViewById(R.id.alertTitleTv)).getText().toString());
        // The pager is hidden while the alert shows.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_pager).getVisibility());
    }

    @Test
    public void permissionPanelAsksAndGrantReloadsTheTabs() {
        // Denying both storage permissions makes the panel show. Clearing the albums means the
        // later count of 2 can only come from a reload after the grant.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.getComponent().getSongsByAlbum().clear();
        MainActivity activity = launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_no_permission).getVisibility());

        activity.findViewById(R.id.btn_ok).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();

        // Allow grants what the panel asked for, and nothing more
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        // Every result is PERMISSION_GRANTED, one for each permission asked, in the same order.
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        // Idling runs what the grant set off before the views are checked.
        ShadowLooper.idleMainLooper();

        // The panel hides and the pager shows the reloaded albums.
        assertEquals(View.GONE, activity.findViewById(R.id.rl_no_permission).getVisibility());
        assertEquals(2, app.getComponent().getSongsByAlbum().size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_pager).getVisibility());
        assertEquals(2, albumsShown(activity));

        // a song plays and the mini bar opens the player screen, which stays open on it
        ServiceController<MusicPlayerNewService> service = Robolectric.buildService(MusicPlayerNewService.class,
                new Intent().putExtra("action", "com.brasavan.vumusic.action.play")).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.flSongProgress).performClick();
        // The player screen is built from the intent that the mini bar sent.
        ActivityMusicPlayerUI player = Robolectric.buildActivity(ActivityMusicPlayerUI.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertFalse(player.isFinishing());
        assertEquals("Morning Light", ((TextView) player.findViewById(R.id.songTitle)).getText().toString());
        service.destroy();
    }

    @Test
    public void shuffleButtonStartsPlayback() {
        MainActivity activity = launch();

        activity.findViewById(R.id.fabShuffle).performClick();
        // The shuffle button only sends a play command. The test runs that command on a fresh
        // service and destroys the service straight away.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("com.brasavan.vumusic.action.play", started.getStringExtra("action"));
        Robolectric.buildService(MusicPlayerNewService.class, started).create().startCommand(0, 1).destroy();

        // Playback then holds all three songs, with Morning Light as the current one.
        assertEquals(3, app.getComponent().getPlaylist().size());
        assertEquals("Morning Light", app.getComponent().getCurrentSong().getTitle());
    }
}
