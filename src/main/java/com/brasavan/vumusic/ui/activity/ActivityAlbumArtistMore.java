/*
 * Lists the songs of one artist, album or genre, chosen by the int under "EnumValue" (1, 2 or 6)
 * and the name under "Name" in the starting intent. onCreate runs setupViews, which binds the
 * views, wires the play button and registers a local broadcast receiver. It then scans the
 * matching grouped map from the application component into songs and loads the first song's album
 * art. The songs field is shared by the adapter, the play button and the receiver. A
 * "songDeletedFromDevice" broadcast rescans it, and when a scan leaves it empty the activity backs
 * out. For artists, a horizontal row of that artist's albums sits above the songs.
 */
package com.brasavan.vumusic.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.brasavan.vumusic.android.R;
import com.brasavan.vumusic.application.TheApplication;
import com.brasavan.vumusic.service.MusicPlayerNewService;
import com.brasavan.vumusic.ui.customview.NpaGridLayoutManager;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import unnamed.AlbumGridAdapter;
import unnamed.ListType;
import unnamed.SongAdapter;
import unnamed.Song;

/**
 * Shows the songs of an album, artist or genre.
 * For an artist, its albums are listed on top of the songs.
 */

public class ActivityAlbumArtistMore extends AppCompatActivity {

    private ImageView albumArt;
    private LinearLayout titleLayout;
    private TextView titleText;

    private RecyclerView songsRecycler;
    private RecyclerView albumsRecycler;
    private NpaGridLayoutManager gridLayoutManager;
    private LinearLayoutManager linearLayoutManager;

    //Toolbar
    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbar;

    /**
     * Holds the list found by the last scan; the adapter, the play button and loadAlbumArt read
     * it, and it stays null until a scan finds a match.
     */
    public ArrayList<Song> songs;
    private SongAdapter songsAdapter;
    private FragmentManager fragmentManager;
    /**
     * Passed to SongAdapter to say how the list is grouped; each handled case of loadAlbumContent
     * sets it, and any other listType leaves it at ALBUM.
     */
    public ListType groupType = ListType.ALBUM;

    /**
     * Read from the "EnumValue" extra, default 0; only 1 (artist), 2 (album) and 6 (genre) load
     * anything, so any other value leaves songs empty and closes the screen.
     */
    private int listType;
    /**
     * Name to match against, taken from the "Name" extra and compared ignoring case; a missing
     * extra gives null, which equalsIgnoreCase never matches.
     */
    private String itemName;
    private TheApplication app;

    // UI
    private FloatingActionButton playButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_artist_more);

        setupTransition();
        setupViews();

        // getSupportActionBar is non-null here because setupViews has already installed the
        // toolbar through setSupportActionBar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // On Lollipop and later the window is told to draw the status bar background itself, which
        // setStatusBarColor needs, and the bar is painted black.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(Color.BLACK);
        }
    }

    private void setupTransition() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Window enter transitions exist only from API 21, so the medium animation duration is
            // applied only there.
            getWindow().getEnterTransition()
                    .setDuration(getResources().getInteger(R.integer.anim_duration_medium));
        }
    }

    private void setupViews() {
        // bindViews must run first, since setupPlayButton sets a listener on the bound play
        // button.
        bindViews();
        setupPlayButton();
        registerPlayerReceiver();

        setSupportActionBar(toolbar);

        gridLayoutManager = new NpaGridLayoutManager(this, 3);
        linearLayoutManager = new LinearLayoutManager(this);
        // app and linearLayoutManager must be set before loadAlbumContent, which reads the
        // component from app and gives the layout manager to the songs list.
        app = (TheApplication) getApplicationContext();
        fragmentManager = getSupportFragmentManager();

        Intent intent = getIntent();
        listType = intent.getIntExtra("EnumValue", 0);
        itemName = intent.getStringExtra("Name");

        // Album art is loaded after the scan because it comes from the first song found; the
        // toolbar title is blanked so only titleText shows the name.
        loadAlbumContent();
        loadAlbumArt();
        getSupportActionBar().setTitle("");
    }

    private void loadAlbumContent() {

        // On a reload from the receiver, the previous list is emptied before the new scan.
        if (songs != null) {
            songs.clear();
        }

        switch (listType) {
            case 1:
                //Artist
                groupType = ListType.ARTIST;
                TreeMap<String, ArrayList<Song>> merged = app.getComponent().getSongsByArtist();


                for (Map.Entry<String, ArrayList<Song>> entry : merged.entrySet()) {
                    for (final Song song : entry.getValue()) {
                        if (song.getArtist().equalsIgnoreCase(itemName)) {
                            // TreeMap.get returns the map's own list, and scanning goes on after a
                            // hit, so songs ends up as the last entry in key order that holds a
                            // song whose artist matches itemName, ignoring case. If nothing
                            // matches, songs keeps its earlier value: null on first load, or the
                            // cleared list on a reload.
                            songs = merged.get(entry.getKey());
                        }
                    }
                }

                // The albums row is made visible only in the artist case.
                albumsRecycler.setVisibility(View.VISIBLE);
                if (songs != null && songs.size() > 0) {
                    // The title comes from the data, not the intent: itemName "abba" matching
                    // artist "ABBA" shows "ABBA".
                    titleText.setText(songs.get(0).getArtist());

                    // Albums are looked up by the exact itemName key, unlike the case-insensitive
                    // song scan.
                    AlbumGridAdapter albumAdapter = new AlbumGridAdapter(this,
                            app.getComponent().getAlbumsByArtist().get(itemName), app);
                    if (albumsRecycler != null) {
                        albumsRecycler.setAdapter(albumAdapter);
                    }
                }

                break;
            case 2:
                //Albums
                groupType = ListType.ALBUM;
                TreeMap<String, ArrayList<Song>> mergedAlbs = app.getComponent().getSongsByAlbum();


                for (Map.Entry<String, ArrayList<Song>> entry : mergedAlbs.entrySet()) {
                    for (final Song song : entry.getValue()) {
                        // Same scan as the artist case, but here the song's album is matched
                        // against itemName, and the last matching album entry wins.
                        if (song.getAlbum().equalsIgnoreCase(itemName)) {
                            songs = mergedAlbs.get(entry.getKey());
                        }
                    }
                }

                if (songs != null && songs.size() > 0) {
                    titleText.setText(songs.get(0).getAlbum());
                }
                break;
            case 6:
                //Genre
                groupType = ListType.GENERS;
                TreeMap<String, ArrayList<Song>> mergedGen = app.getComponent().getSongsByGenre();


                for (Map.Entry<String, ArrayList<Song>> entry : mergedGen.entrySet()) {
                    for (final Song song : entry.getValue()) {
                        // Genre groups are matched on the song's genre name, and the title shows
                        // that name.
                        if (song.getGenre().equalsIgnoreCase(itemName)) {
                            songs = mergedGen.get(entry.getKey());
                        }
                    }
                }

                if (songs != null && songs.size() > 0) {
                    titleText.setText(songs.get(0).getGenre());
                }
                break;

            default:
                break;
        }

        // A non-empty list goes into a vertical list. Otherwise the activity goes back, both on
        // first load and on a reload.
        if (songs != null && songs.size() > 0) {
            songsRecycler.setLayoutManager(linearLayoutManager);
            songsAdapter = new SongAdapter(this, songs, app, false, groupType, null, false);
            songsRecycler.setAdapter(songsAdapter);
        } else {
            this.onBackPressed();
        }
    }

    private void setupPlayButton() {
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replaces the player's playlist with this list starting at index 0, asks the
                // music service to play, then opens the player screen.
                app.getComponent().replacePlaylist(songs, 0);
                Intent intent = new Intent(ActivityAlbumArtistMore.this,
                        MusicPlayerNewService.class);
                intent.putExtra("action",
                        "com.brasavan.vumusic.action.play");
                ActivityAlbumArtistMore.this.startService(intent);
                startActivity(new Intent(ActivityAlbumArtistMore.this,
                        ActivityMusicPlayerUI.class));
            }
        });
    }

    private void bindViews() {
        albumArt = (ImageView) findViewById(R.id.ivAlbum);
        titleLayout = (LinearLayout) findViewById(R.id.llTitle);
        titleText = (TextView) findViewById(R.id.tvTitle);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);

        songsRecycler = (RecyclerView) findViewById(R.id.rvSongs);
        albumsRecycler = (RecyclerView) findViewById(R.id.rvArtistsAlbum);
        playButton = (FloatingActionButton) findViewById(R.id.fabPlay);

        // Albums scroll horizontally; the songs list gets its vertical manager later, in
        // loadAlbumContent.
        albumsRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts as back; the super call still runs and its result is
        // returned.
        if (item.getItemId() == android.R.id.home) this.onBackPressed();

        return super.onOptionsItemSelected(item);
    }

    private void loadAlbumArt() {
        if (songs != null && songs.size() > 0) {
            Glide.with(this)
                    .load("content://media/external/audio/albumart/" + songs.get(0).getAlbumId())
                    .placeholder(R.drawable.cover_art_1)
                    .error(R.drawable.cover_art_1)
                    .into(albumArt);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration done in setupViews, so the receiver is dropped when the
        // activity is destroyed.
        unregisterPlayerReceiver();
    }

    private void registerPlayerReceiver() {
        // Unregistering first keeps the receiver from being registered twice if this runs again;
        // any failure is only printed.
        unregisterPlayerReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("updatePlayer");
        intentFilter.addAction("updatePlayerPause");
        intentFilter.addAction("songDeletedFromDevice");
        // Local broadcasts only, for player updates, pauses and song deletion.
        LocalBroadcastManager.getInstance(this).registerReceiver(playerReceiver,
                intentFilter);
    }

    private void unregisterPlayerReceiver() {
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(playerReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final BroadcastReceiver playerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both play and pause updates redraw the indicator; which image shows is decided from
            // isPlaying below.
            if (intent.getAction().equals("updatePlayer") ||
                    intent.getAction().equals("updatePlayerPause")) {
                try {
                    // Marks the visible row of the current song as playing
                    int firstPos = linearLayoutManager.findFirstVisibleItemPosition();
                    int lastPos = linearLayoutManager.findLastVisibleItemPosition();
                    // Adapter positions firstPos..lastPos map to child views 0..lastPos-firstPos;
                    // with firstPos 4 and lastPos 9, children 0 to 5 are visited.
                    for (int i = firstPos; i <= lastPos; i++) {
                        ImageView playingImg = (ImageView) songsRecycler.getChildAt(i - firstPos)
                                .findViewById(R.id.ivPlaying);
                        // The playing flag of every visible song follows whether it is the
                        // current song, and only the matching row shows the playing image.
                        if (songsAdapter.getSong(i).equals(app.getComponent().getCurrentSong())) {
                            songsAdapter.getSong(i).setPlaying(true);
                            playingImg.setVisibility(View.VISIBLE);
                            // Paused shows a still pause image; playing loads the audio raw
                            // resource through GlideDrawableImageViewTarget, which starts the
                            // drawable's animation if it has one.
                            if (!app.getComponent().isPlaying()) {
                                Glide.with(context).load(R.drawable.song_pause_image)
                                        .into(playingImg);
                            } else {
                                Glide.with(context).load(R.raw.audio).into(new GlideDrawableImageViewTarget(playingImg));
                            }
                        } else {
                            songsAdapter.getSong(i).setPlaying(false);
                            playingImg.setVisibility(View.INVISIBLE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("songDeletedFromDevice".equalsIgnoreCase(intent.getAction())) {
                // Rescans the group and rebuilds the adapter, or leaves the screen if nothing
                // remains.
                loadAlbumContent();
            }
        }
    };
}
