/*
 * Builds the main screen: a scrollable tab bar over a ViewPager with five pages filled from the
 * application component's song collections, a music-permission view, and a shuffle button.
 * setupPages runs from onCreate and again whenever the storage-permission broadcast arrives. Each
 * run rebuilds the pager adapter and fragments, re-registers the local receiver and resets the
 * button listener. When the album map is empty the pager is hidden and the "music" alert shows
 * instead. A song-deleted broadcast only toggles that empty state and does not rebuild the tabs.
 */
package com.brasavan.vumusic.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasavan.vumusic.android.R;
import com.brasavan.vumusic.application.TheApplication;
import com.brasavan.vumusic.service.MusicPlayerNewService;

import unnamed.AlbumsFragment;
import unnamed.AlertView;
import unnamed.AnalyticsEvent;
import unnamed.Analytics;
import unnamed.ArtistsFragment;
import unnamed.ListType;
import unnamed.MusicPermissionView;
import unnamed.PlaylistsFragment;
import unnamed.SongQuery;
import unnamed.SongsFragment;
import unnamed.TabPagerAdapter;

public class MainActivity extends AppCompatActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private LinearLayout pagerContainer;
    private Context context;
    private TheApplication app;
    private AlertView statusHelper;
    private TabPagerAdapter pagerAdapter;
    private FloatingActionButton shuffleButton;

    @Override protected void onCreate(Bundle savedInstanceState) {
        // No fragment is restored from the saved state: the tabs' fragments get their lists from
        // setupPages, and a restored copy would be shown without them.
        super.onCreate(null);
        setContentView(R.layout.activity_main);

        // The activity is kept as context because the anonymous listeners and the receiver use it
        // for resources, services and analytics.
        context = this;
        app = (TheApplication) context.getApplicationContext();
        RelativeLayout rlNoPermission = (RelativeLayout) findViewById(R.id.rl_no_permission);
        TextView tvNoPermission = (TextView) findViewById(R.id.tv_no_permission);
        ImageView ivPermission = (ImageView) findViewById(R.id.iv_permission);
        TextView btnOk = (TextView) findViewById(R.id.btn_ok);
        MusicPermissionView.setupPermissionView(context, "Music", rlNoPermission, tvNoPermission, ivPermission, btnOk);
        setupPages();
    }

    private void setupPages() {
        // Both helpers must run before the empty check, since it uses statusHelper and
        // pagerContainer.
        initStatusHelper();
        bindViews();
        AlbumsFragment frmAlbum;
        ArtistsFragment artistFragment;
        SongsFragment frmSongs;

        // Only the album map decides whether the library counts as empty. The song, artist and
        // genre collections are not checked.
        if (app.getComponent().getSongsByAlbum().size() == 0) {
            pagerContainer.setVisibility(View.GONE);
            statusHelper.showAlertType("music");
        } else {
            pagerContainer.setVisibility(View.VISIBLE);
            statusHelper.setAlertVisible(false);
        }
        // A fresh adapter and new fragments are made on every call, so a second run replaces all
        // the tabs instead of updating them.
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        frmSongs = new SongsFragment();
        // Fragments receive their data through public fields before they are added, which is why
        // onCreate skips restoring them from saved state.
        frmSongs.songs = app.getComponent().getSortedSongs();
        frmSongs.filter = context.getResources().getString(R.string.songs);
        frmSongs.listType = ListType.SONG;

        frmAlbum = new AlbumsFragment();
        frmAlbum.pageTitle = context.getResources().getString(R.string.albums);
        frmAlbum.listType = ListType.ALBUM;
        frmAlbum.albumsByName = app.getComponent().getSongsByAlbum();

        artistFragment = new ArtistsFragment();
        artistFragment.artistsByName = app.getComponent().getSongsByArtist();

        // The genre tab reuses AlbumsFragment, with the GENERS list type and the genre map in
        // place of the album map.
        AlbumsFragment frmGenre = new AlbumsFragment();
        frmGenre.pageTitle = context.getResources().getString(R.string.geners);
        frmGenre.listType = ListType.GENERS;
        frmGenre.albumsByName = app.getComponent().getSongsByGenre();

        // The order of these addFragment calls sets the tab positions, 0 Albums through 4
        // Playlists, which must match the positions checked in onPageSelected.
        pagerAdapter.addFragment(frmAlbum, context.getResources().getString(R.string.albums));
        pagerAdapter.addFragment(frmSongs, context.getResources().getString(R.string.songs));
        pagerAdapter.addFragment(artistFragment, context.getResources().getString(R.string.artists));
        pagerAdapter.addFragment(frmGenre, context.getResources().getString(R.string.geners));
        pagerAdapter.addFragment(new PlaylistsFragment(), context.getResources().getString(R.string.playlists));

        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        viewPager.setAdapter(pagerAdapter);

        tabLayout.setupWithViewPager(viewPager);
        // registerReceivers removes the previous registration first, so repeated setupPages runs
        // leave only one active registration.
        registerReceivers();

        shuffleButton = (FloatingActionButton) findViewById(R.id.fabShuffle);
        // Setting the listener again on a later run replaces the earlier one rather than adding a
        // second.
        shuffleButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // No song is passed here; only the "action" extra is sent to the player service.
                Intent intent = new Intent(context, MusicPlayerNewService.class);
                intent.putExtra("action", "com.brasavan.vumusic.action.play");
                context.startService(intent);
            }
        });
    }

    private void initStatusHelper() {
        statusHelper = new AlertView(context, findViewById(R.id.main_root_layout));
    }

    //region View Binding
    private void bindViews() {
        pagerContainer = (LinearLayout) findViewById(R.id.ll_pager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        // setOnPageChangeListener replaces any earlier listener, so calling bindViews again does
        // not stack analytics callbacks.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each tab position logs a "Page View" event naming its page. The mapping depends
                // on the order of the addFragment calls in setupPages.
                if (position == 1) {
                    AnalyticsEvent event = new AnalyticsEvent();
                    event.setPage("Songs");
                    Analytics.logEvent(context, "Page View", event);
                } else if (position == 0) {
                    AnalyticsEvent event = new AnalyticsEvent();
                    event.setPage("Albums");
                    Analytics.logEvent(context, "Page View", event);
                } else if (position == 2) {
                    AnalyticsEvent event = new AnalyticsEvent();
                    event.setPage("Artists");
                    Analytics.logEvent(context, "Page View", event);
                } else if (position == 3) {
                    AnalyticsEvent event = new AnalyticsEvent();
                    event.setPage("Genres");
                    Analytics.logEvent(context, "Page View", event);
                } else if (position == 4) {
                    AnalyticsEvent event = new AnalyticsEvent();
                    event.setPage("Playlists");
                    Analytics.logEvent(context, "Page View", event);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void registerReceivers() {
        // Unregistering first avoids a second registration of mediaReceiver when setupPages runs
        // again.
        unregisterReceivers();
        IntentFilter filter = new IntentFilter();
        filter.addAction("songDeletedFromDevice");
        filter.addAction("permission_write_external_storage");
        LocalBroadcastManager.getInstance(context).registerReceiver(mediaReceiver, filter);
    }

    private void unregisterReceivers() {
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(mediaReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //endregion
    //region Broadcast receiver

    private final BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            // equalsIgnoreCase is called on the constant, so a null action yields false instead of
            // throwing.
            if ("songDeletedFromDevice".equalsIgnoreCase(intent.getAction())) {
                if (app.getComponent().getSongsByAlbum().size() == 0) {
                    pagerContainer.setVisibility(View.GONE);
                    statusHelper.showAlertType("music");
                } else {
                    pagerContainer.setVisibility(View.VISIBLE);
                    statusHelper.setAlertVisible(false);
                }
            } else if ("permission_write_external_storage".equalsIgnoreCase(intent.getAction())) {
                // Songs are loaded into the album map only when it is empty, so a later grant does
                // not load them a second time. The permission view and all pages are then rebuilt.
                if (app.getComponent().getSongsByAlbum().size() == 0) {
                    SongQuery.loadAllSongs(receiverContext, app.getComponent().getSongsByAlbum());
                }
                RelativeLayout rlNoPermission = (RelativeLayout) findViewById(R.id.rl_no_permission);
                TextView tvNoPermission = (TextView) findViewById(R.id.tv_no_permission);
                ImageView ivPermission = (ImageView) findViewById(R.id.iv_permission);
                TextView btnOk = (TextView) findViewById(R.id.btn_ok);
                MusicPermissionView.setupPermissionView(receiverContext, "Music", rlNoPermission, tvNoPermission, ivPermission, btnOk);
                setupPages();
            }
        }
    };

    //endregion

    @Override public void onDestroy() {
        super.onDestroy();
        // Removing the receiver here stops broadcasts from reaching views of a destroyed activity.
        unregisterReceivers();
    }
}
