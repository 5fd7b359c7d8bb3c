/*
 * Shows the songs of one list picked by the intent extras "playlistName", "savePlaylist" and
 * "playlistType". Most-played, recently-played and favourite lists come from the database helper,
 * and any other type is read through PlaylistManager's stored song paths. In save mode every
 * sorted song is listed with the playlist's current songs preselected, and the save action
 * rewrites the playlist to the selection and returns RESULT_OK. The add action opens another
 * instance of this screen in save mode, and onActivityResult reloads the list afterwards. A local
 * receiver, registered in initViews and removed in onDestroy, updates the playing indicator on the
 * visible rows.
 */
package com.brasavan.vumusic.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.brasavan.vumusic.android.R;
import com.brasavan.vumusic.application.TheApplication;
import com.brasavan.vumusic.database.DatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

import unnamed.ListType;
import unnamed.PlaylistManager;
import unnamed.AlertView;
import unnamed.SongAdapter;
import unnamed.SongQuery;
import unnamed.Song;

public class ActivitySongs extends BaseActivity<DatabaseHelper> {

    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private SongAdapter adapter;
    /**
     * The same list object is handed to the adapter, so removing songs from it on save also
     * changes what the adapter holds.
     */
    private ArrayList<Song> songs;
    public String playlistName = "";
    public boolean savePlaylist = false;
    private View rootView;
    private TheApplication app;
    private ListType playlistType;
    private AlertView statusHelper;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rootView = LayoutInflater.from(this).inflate(R.layout.activity_songs, null, false);
        setContentView(rootView);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        playlistName = getIntent().getStringExtra("playlistName");
        savePlaylist = getIntent().getBooleanExtra("savePlaylist", false);
        // If this extra is missing, playlistType is null: loadSongs takes its final branch and
        // onPrepareOptionsMenu hides both menu actions.
        playlistType = (ListType) getIntent().getSerializableExtra("playlistType");
        getSupportActionBar().setTitle(playlistName);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        initViews();
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            // Request code 0 is not checked on return; onActivityResult reloads the list for any
            // result, including a cancelled one.
            case R.id.action_add:
                Intent songsIntent = new Intent(this, ActivitySongs.class);
                songsIntent.putExtra("playlistName", playlistName);
                songsIntent.putExtra("playlistType", ListType.PLAYLIST);
                songsIntent.putExtra("savePlaylist", true);
                startActivityForResult(songsIntent, 0);

                break;

            case R.id.action_save:
                // Keep only the songs the user selected
                Iterator<Song> iterator = songs.iterator();
                while (iterator.hasNext()) {
                    Song song = iterator.next();
                    if (!song.isSelected()) {
                        iterator.remove();
                    }
                }

                // The playlist is cleared before the add, so afterwards it holds exactly the
                // selected songs, in list order, and no earlier entries.
                PlaylistManager.clearPlaylist(this, playlistName);
                PlaylistManager.addSongsToPlaylist(this, playlistName, songs, false);
                setResult(RESULT_OK);
                finish();
                break;
        }

        // Handled items still fall through to super, and its return value is what reaches the
        // caller.
        return super.onOptionsItemSelected(item);
    }

    private void initViews() {
        statusHelper = new AlertView(this, rootView);
        recyclerView = (RecyclerView) findViewById(R.id.rvSongs);
        app = (TheApplication) getApplication();
        layoutManager = new LinearLayoutManager(this);
        // loadSongs needs layoutManager and statusHelper assigned first. The receiver is
        // registered afterwards because its callback reads the adapter that loadSongs creates.
        loadSongs();
        registerPlayerReceiver();
    }


    private void loadSongs() {
        recyclerView.setLayoutManager(layoutManager);

        // In each database branch a SQLException is only printed, and songs keeps whatever value
        // it had before this load.
        if (ListType.MOSTPLAYED == playlistType) {

            try {
                songs = SongQuery.getSongsForPlaylists(this, getDatabaseHelper().getMostPlayed());
            } catch (SQLException e) {
                e.printStackTrace();
            }
            statusHelper.showAlertType("playlist");
        } else if (ListType.RECENTPLAYED == playlistType) {
            try {
                songs = SongQuery.getSongsForPlaylists(this, getDatabaseHelper().getRecentlyPlayed());
            } catch (SQLException e) {
                e.printStackTrace();
            }
            statusHelper.showAlertType("playlist");
        } else if (ListType.PLAYLISTFAVOURITE == playlistType) {
            try {
                songs = SongQuery.getSongsForPlaylists(this, getDatabaseHelper().getFavourites());
            } catch (SQLException e) {
                e.printStackTrace();
            }
            statusHelper.showAlertType("playlistFav");
        } else {
            if (!savePlaylist) {
                ArrayList<String> songPaths = PlaylistManager.getPlaylistSongPaths(this, playlistName, -1);
                songs = app.getComponent().getSongsForPaths(this, songPaths);
                statusHelper.showAlertType("playlist");
            } else {
                statusHelper.showAlertType("playlist");
                ArrayList<String> playlistPaths = PlaylistManager.getPlaylistSongPaths(this, playlistName, -1);
                ArrayList<Song> playlistSongs = app.getComponent().getSongsForPaths(this, playlistPaths);

                // Show all songs, with those already in the playlist marked as selected
                songs = new ArrayList<>();
                songs.addAll(app.getComponent().getSortedSongs());
                // The flag is set either way for each song, so no song keeps a selection value
                // from before this load.
                for (Song song : songs) {
                    if (playlistSongs.contains(song)) {
                        song.setSelected(true);
                    } else {
                        song.setSelected(false);
                    }
                }
            }
        }

        // A new adapter is built on each load, so a reload from onActivityResult replaces the
        // previous one instead of refreshing it.
        adapter = new SongAdapter(this, songs, app, false, playlistType, playlistName, savePlaylist);
        recyclerView.setAdapter(adapter);

        updateEmptyState();
    }

    public void updateEmptyState() {
        // A size of 0 or less is just the empty case: the alert shows when there are no songs and
        // hides otherwise.
        if (songs.size() <= 0) {
            statusHelper.setAlertVisible(true);
        } else {
            statusHelper.setAlertVisible(false);
        }
    }

    @Override public void onDestroy() {
        super.onDestroy();
        unregisterPlayerReceiver();
    }

    @Override public void onResume() {
        super.onResume();

    }

    @Override public void onPause() {
        super.onPause();
    }

    //region Players
    private final BroadcastReceiver playerReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("updatePlayer") || intent.getAction()
                .equals("updatePlayerPause")) {
                try {
                    // Adapter positions are mapped to child indexes by subtracting the first
                    // visible position. For example, with first 5 and last 8, position 7 is child
                    // 2.
                    int firstVisible = layoutManager.findFirstVisibleItemPosition();
                    int lastVisible = layoutManager.findLastVisibleItemPosition();
                    for (int i = firstVisible; i <= lastVisible; i++) {
                        // The per-row catch lets one failing row skip its update without stopping
                        // the rows after it.
                        try {
                            ImageView imgView = (ImageView) recyclerView.getChildAt((i - firstVisible))
                                .findViewById(R.id.ivPlaying);
                            // The current song gets a static pause image when the player is paused
                            // and the animated R.raw.audio drawable while it plays. All other
                            // visible rows are marked not playing and have their icon hidden.
                            if (adapter.getSong(i).equals(app.getComponent().getCurrentSong())) {
                                adapter.getSong(i).setPlaying(true);
                                imgView.setVisibility(View.VISIBLE);
                                if (! app.getComponent().isPlaying())
                                    Glide.with(context)
                                        .load(R.drawable.song_pause_image)
                                        .into(imgView);
                                else {
                                    GlideDrawableImageViewTarget imageViewTarget =
                                        new GlideDrawableImageViewTarget(imgView);
                                    Glide.with(context).load(R.raw.audio).into(imageViewTarget);
                                }
                            } else {
                                adapter.getSong(i).setPlaying(false);
                                imgView.setVisibility(View.INVISIBLE);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    };

    private void registerPlayerReceiver() {
        // Unregistering first means a repeated call does not register the same receiver twice.
        unregisterPlayerReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("updatePlayer");
        filter.addAction("updatePlayerPause");

        LocalBroadcastManager.getInstance(this).registerReceiver(playerReceiver, filter);
    }

    private void unregisterPlayerReceiver() {
        try {

            LocalBroadcastManager.getInstance(this).unregisterReceiver(playerReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //endregion

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_songs, menu);
        return true;
    }

    @Override public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem addItem = menu.findItem(R.id.action_add);
        MenuItem saveItem = menu.findItem(R.id.action_save);

        // Save mode shows only Save and normal mode shows only Add. The check that follows
        // overrides both for any type other than PLAYLIST, so those lists offer neither action.
        if (savePlaylist) {
            saveItem.setVisible(true);
            addItem.setVisible(false);
        } else {
            saveItem.setVisible(false);
            addItem.setVisible(true);
        }

        if (playlistType != ListType.PLAYLIST) {
            saveItem.setVisible(false);
            addItem.setVisible(false);
        }

        return true;
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads for every request and result code, which rebuilds the list and adapter from
        // storage.
        loadSongs();
    }
}
