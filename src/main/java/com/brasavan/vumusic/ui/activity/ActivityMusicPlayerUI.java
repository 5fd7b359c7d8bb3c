/*
 * Runs the full-screen player: it shows the current song's title, artist, album art and progress,
 * the play controls, and the play queue in a sliding panel. Play, pause, next, previous and swipes
 * go to MusicPlayerNewService as intents with an "action" extra, while shuffle and repeat change
 * the shared MusicQueueManager directly. State comes back two ways: local broadcasts handled by
 * playerReceiver, and TimeRange messages sent to the Handler this screen installs in
 * AppHelper.handler. At startup, onCreate calls initViews, which binds views and listeners and
 * then runs checkPermissionAndIntent. That check either finishes the activity or lets
 * initPlaybackState load the launching intent, sync the controls, register the receiver and build
 * the queue list. The sliding panel's state decides whether the toolbar and some menu items are
 * shown.
 */
package com.brasavan.vumusic.ui.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.brasavan.vumusic.android.R;
import com.brasavan.vumusic.application.TheApplication;
import com.brasavan.vumusic.database.DatabaseHelper;
import com.brasavan.vumusic.service.MusicPlayerNewService;
import com.brasavan.vumusic.ui.seekarc.SleepTimerActivity;

import java.sql.SQLException;
import java.util.ArrayList;

import unnamed.Song;
import unnamed.ListType;
import unnamed.RepeatMode;
import unnamed.PlayerCallback;
import unnamed.SwipeListener;
import unnamed.SongAdapter;
import unnamed.TrackActions;
import unnamed.AppHelper;
import unnamed.SongQuery;
import unnamed.PermissionHelper;
import unnamed.AnalyticsEvent;
import unnamed.Analytics;
import unnamed.MusicQueueManager;
import unnamed.TimeRange;

/**
 * Acts as its own click and seek bar listener, so onClick tells the controls apart by view id and
 * onProgressChanged acts only on user drags.
 */
public class ActivityMusicPlayerUI extends BaseActivity<DatabaseHelper> implements PlayerCallback,
        View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private Context context;
    /**
     * Stays null until initPlaybackState assigns it, and onProgressChanged sends seeks through it,
     * so seeking depends on that method having run.
     */
    private LocalBroadcastManager broadcastManager = null;
    private TextView songTitle, albumName, currentDurationLabel,
            durationLabel, upNextLabel;
    private LinearLayout bottomLayout, songsLayout, songDescLayout;
    private FrameLayout previousLayout, shuffleLayout, repeatLayout, nextLayout, mediaPlayerView;
    private SeekBar progressBar;
    private ImageView nextImage, playPauseIcon, previousImage, albumBlurImage, shuffleImage, repeatImage;
    private RelativeLayout mediaControllerView, chapterAdLayout;
    private ImageView webCloseButton;
    private FrameLayout webViewLayout;
    /**
     * Replaced by the current song's color in updateStatusBarColor, and left at this start value
     * while no song is current.
     */
    private int playerColor = 0x121212;
    private SlidingUpPanelLayout slidingLayout;
    /**
     * The application-wide queue and playback state, taken from TheApplication in bindViews; it is
     * read for the current song, current index, shuffle, repeat and playing state.
     */
    private MusicQueueManager playerManager;
    private SongAdapter songAdapter;
    private RecyclerView songsRecycler;
    private TheApplication app;
    private TrackActions playlistSaver;
    /**
     * Holds the one-song queue that handleIntent builds when the screen is opened with a data URI.
     */
    private ArrayList<Song> queueSongs;
    private Toolbar toolbar;
    /**
     * Read by onPrepareOptionsMenu; it is set by the panel listener and set to true in
     * initPlaybackState to match the panel being forced collapsed in bindViews.
     */
    private boolean panelCollapsed;
    /**
     * Kept from onPrepareOptionsMenu so updateFavouriteIcon can change the menu later; while it is
     * null, updateFavouriteIcon does nothing.
     */
    private Menu optionsMenu;
    private LinearLayoutManager manager;
    private PlayerCallback self;
    private Uri dataUri;
    private ImageView big_favourite;
    /**
     * The Handler this activity last put into AppHelper.handler, kept so onDestroy clears the
     * shared field only if it still holds this one.
     */
    private Handler progressHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_playback_control_new);
        // context must be set before initViews, because the listeners, the receiver and the
        // adapters all use it.
        context = this;
        self = this;
        initViews();
    }

    private void initViews() {
        // Views are bound before listeners are attached to them, and the layout manager is set
        // before initPlaybackState, which scrolls through it.
        bindViews();
        setListeners();
        manager = new LinearLayoutManager(context);
        songsRecycler.setLayoutManager(manager);
        // A true result means the activity is already finishing, so playback state, the receiver
        // and the queue adapter are never set up.
        if (!checkPermissionAndIntent()) {
            initPlaybackState();
            setTitle("");
        }
    }

    /**
     * Each control's container and its icon both get this listener, so the whole area can be
     * tapped; onClick treats the two ids the same way.
     */
    private void setListeners() {
        previousLayout.setOnClickListener(this);
        previousImage.setOnClickListener(this);
        shuffleLayout.setOnClickListener(this);
        shuffleImage.setOnClickListener(this);
        playPauseIcon.setOnClickListener(this);
        nextLayout.setOnClickListener(this);
        nextImage.setOnClickListener(this);
        repeatLayout.setOnClickListener(this);
        repeatImage.setOnClickListener(this);
        // The panel listener switches panelCollapsed and rebuilds the options menu, which shows or
        // hides the toolbar.
        slidingLayout.addPanelSlideListener(createPanelListener());
        mediaControllerView.setOnClickListener(this);
        bottomLayout.setOnClickListener(this);
        songDescLayout.setOnClickListener(this);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        progressBar.setOnSeekBarChangeListener(this);
        // Swiping over the album art skips to the next or previous song
        albumBlurImage.setOnTouchListener(new SwipeListener(this) {

            @Override
            public void onSwipeLeft() {
                // Only the service is told here; the title and art on this screen change when
                // playerReceiver gets its next update.
                Intent intent = new Intent(context, MusicPlayerNewService.class);
                intent.putExtra("action", "com.brasavan.vumusic.action.next");
                context.startService(intent);
            }


            @Override
            public void onSwipeRight() {
                super.onSwipeRight();
                Intent intent = new Intent(context, MusicPlayerNewService.class);
                intent.putExtra("action", "com.brasavan.vumusic.action.previous");
                context.startService(intent);
            }
        });
        webCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only hides the web view layout; nothing in this class makes it visible.
                webViewLayout.setVisibility(View.GONE);
            }
        });

    }


    private void bindViews() {
        songDescLayout = (LinearLayout) findViewById(R.id.ll_song_desc);
        mediaPlayerView = (FrameLayout) findViewById(R.id.rl_media_player_view);
        // The panel starts collapsed, which matches panelCollapsed being set to true in
        // initPlaybackState.
        slidingLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        app = (TheApplication) getApplicationContext();
        // playerManager must be assigned before updateStatusBarColor at the end of this method,
        // which reads the current song from it.
        playerManager = app.getComponent();
        upNextLabel = (TextView) findViewById(R.id.tv_up_next);
        bottomLayout = (LinearLayout) findViewById(R.id.llBottom);
        mediaControllerView = (RelativeLayout) findViewById(R.id.rl_media_controller_view);
        chapterAdLayout = (RelativeLayout) findViewById(R.id.chapter_ad_layout);
        webCloseButton = (ImageView) findViewById(R.id.player_web_close);
        webViewLayout = (FrameLayout) findViewById(R.id.player_web_view_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar has been called
        // above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationIcon(R.drawable.down_arrow);
        toolbar.setBackgroundResource(R.drawable.background_gradient);
        bindPlayerViews();
        updateStatusBarColor();
    }

    /**
     * Darkens the current song's color and applies it to the player background and, on Lollipop
     * and later, to the status bar. The runtime version check guards the API 21 call, and
     * TargetApi only affects lint. With no current song, nothing changes.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void updateStatusBarColor() {
        if (playerManager.getCurrentSong() != null) {
            playerColor = playerManager.getCurrentSong().getColor();
            int darkerColor = AppHelper.darken(playerColor);
            mediaPlayerView.setBackgroundColor(darkerColor);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(darkerColor);
            }
        }
    }


    private void bindPlayerViews() {
        songTitle = (TextView) findViewById(R.id.songTitle);
        albumName = (TextView) findViewById(R.id.albumName);
        albumBlurImage = (ImageView) findViewById(R.id.albumBlurImage);
        big_favourite = (ImageView) findViewById(R.id.big_favourite);
        previousImage = (ImageView) findViewById(R.id.previousPlay);
        previousLayout = (FrameLayout) findViewById(R.id.fl_previous);
        shuffleImage = (ImageView) findViewById(R.id.shuffleSong);
        shuffleLayout = (FrameLayout) findViewById(R.id.fl_shuffle);
        repeatImage = (ImageView) findViewById(R.id.repeatSong);
        repeatLayout = (FrameLayout) findViewById(R.id.fl_repeat);
        nextImage = (ImageView) findViewById(R.id.nextSong);
        nextLayout = (FrameLayout) findViewById(R.id.fl_next);
        playPauseIcon = (ImageView) findViewById(R.id.playPauseIcon);
        currentDurationLabel = (TextView) findViewById(R.id.songCurrentDurationLabel);
        durationLabel = (TextView) findViewById(R.id.songDurationLabel);
        songsLayout = (LinearLayout) findViewById(R.id.llSongs);
        progressBar = (SeekBar) findViewById(R.id.progressMusic);
        // Zero padding lets the seek bar run to the edges of its parent.
        progressBar.setPadding(0, 0, 0, 0);
        songsRecycler = (RecyclerView) findViewById(R.id.rvSongs);
        // setSelected(true) is what allows a TextView with marquee ellipsizing to scroll long
        // titles.
        albumName.setSelected(true);
        songTitle.setSelected(true);
        songsRecycler.setHasFixedSize(true);
    }

    /**
     * Builds a new adapter on each call from the list that matches the current mode, the playlist
     * or the shuffle queue. The scroll calls elsewhere use getCurrentIndex as a position in this
     * adapter.
     */
    public void refreshSongList() {
        if (!playerManager.isShuffle()) {
            songAdapter = new SongAdapter(context,
                    playerManager.getPlaylist(), app, true, ListType.QUEUE, null, false);
        } else {
            songAdapter = new SongAdapter(context, playerManager.getShuffleQueue(), app, true,
                    ListType.QUEUE, null, false);
        }
        songsRecycler.setAdapter(songAdapter);
    }

    private void updateSongInfo() {
        // runOnUiThread runs at once on the main thread and posts otherwise, so this can be called
        // from any thread. Exceptions are printed and the old labels stay.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (playerManager.getCurrentSong() != null) {
                        String title = playerManager.getCurrentSong().getTitle();
                        String artist = playerManager.getCurrentSong().getArtist();
                        songTitle.setText(title);
                        albumName.setText(artist);
                        loadAlbumArt(playerManager.getCurrentSong().getAlbumId(), albumBlurImage);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    private void loadAlbumArt(long albumId, ImageView holderImage) {
        String path = "content://media/external/audio/albumart/" + albumId;
        AppHelper.loadImageInto(context, path, holderImage);
    }

    /**
     * The seek bar's maximum is set to the duration, so the position can be used directly as
     * progress. For example, position 30000 with duration 180000 puts the thumb one sixth along,
     * and both labels are formatted from the same values.
     */
    private void updateProgress(final long position, final long duration) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                currentDurationLabel.setText(SongQuery.formatDuration(position));
                durationLabel.setText(SongQuery.formatDuration(duration));
                progressBar.setMax((int) duration);
                progressBar.setProgress((int) position);
            }
        });
    }

    /**
     * playing true shows the pause image, meaning playback is running; false shows the play
     * image.
     */
    private void updatePlayPauseIcon(boolean playing) {
        if (playing) {
            playPauseIcon
                    .setImageResource(R.drawable.pause);
        } else {
            playPauseIcon.setImageResource(R.drawable.play);
        }
    }

    /**
     * Off shows the plain icon tinted with black_40, while repeat-one and repeat-all show their
     * own icons tinted white. A mode outside these three leaves the icon unchanged.
     */
    private void updateRepeatButton() {
        RepeatMode mode = playerManager.getRepeatMode();
        if (mode == RepeatMode.REPEAT_OFF) {
            repeatImage
                    .setImageResource(R.drawable.repeat_mp);
            repeatImage.setColorFilter(getResources().getColor(R.color.black_40));
        } else if (mode == RepeatMode.REPEAT_ONE) {
            repeatImage.setImageResource(R.drawable.repeat_one_mp);
            repeatImage.setColorFilter(getResources().getColor(R.color.white));
        } else if (mode == RepeatMode.REPEAT_ALL) {
            repeatImage.setImageResource(R.drawable.repeat_all_mp);
            repeatImage.setColorFilter(getResources().getColor(R.color.white));
        }
    }

    /**
     * Off sets the shuffle icon with the dim tint; on only changes the tint to white and keeps
     * whatever image the view has.
     */
    public void updateShuffleButton() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!playerManager.isShuffle()) {
                    shuffleImage
                            .setImageResource(R.drawable.shuffle_mp);
                    shuffleImage.setColorFilter(getResources().getColor(R.color.black_40));
                } else {
                    shuffleImage.setColorFilter(getResources().getColor(R.color.white));
                }
            }
        });
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {

        // Progress set in code by updateProgress arrives with fromUser false, so only user drags
        // are broadcast and the service's own position updates are not sent back as seeks.
        if (fromUser) {
            seekBar.setProgress(progress);
            Intent seekBarIntent = new Intent();

            // The new position goes out as a local broadcast under the updatePlayerProgress
            // action, keyed by updatePlayerCurrentDuration.
            seekBarIntent.setAction("updatePlayerProgress");
            seekBarIntent.putExtra("updatePlayerCurrentDuration", progress);
            broadcastManager.sendBroadcast(seekBarIntent);
        }
    }

    /**
     * Nothing happens on touch start or stop; onProgressChanged broadcasts a seek on every change
     * during a drag.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The action sent follows isPlaying: "pause" when it is true, "play" when it is false. This
        // matches updatePlayPauseIcon(isPlaying) in initPlaybackState.
        if (id == R.id.playPauseIcon) {
            Intent serviceIntent = new Intent(context,
                    MusicPlayerNewService.class);
            if (playerManager.isPlaying()) {
                serviceIntent.putExtra(
                        "action",
                        "com.brasavan.vumusic.action.pause");
            } else {
                serviceIntent.putExtra(
                        "action",
                        "com.brasavan.vumusic.action.play");
            }
            context.startService(serviceIntent);
        } else if (id == R.id.fl_next || id == R.id.nextSong) {
            Intent serviceIntent = new Intent(context,
                    MusicPlayerNewService.class);
            serviceIntent
                    .putExtra("action",
                            "com.brasavan.vumusic.action.next");
            context.startService(serviceIntent);
        } else if (id == R.id.fl_shuffle || id == R.id.shuffleSong) {
            // Shuffle is changed in the queue manager itself rather than through the service.
            // Turning it on shuffles from the current index, and turning it off resets the index
            // to the current song. The list is rebuilt afterwards because its source switches
            // between playlist and shuffle queue.
            if (!playerManager.isShuffle()) {
                playerManager.shuffleFrom(playerManager.getCurrentIndex());
                AnalyticsEvent ev = new AnalyticsEvent();
                ev.setAction("Player Shuffle");
                Analytics.logEvent(this, "Clicks", ev);
            } else {
                playerManager.resetIndexToCurrent();
            }
            refreshSongList();
            updateShuffleButton();
        } else if (id == R.id.fl_previous || id == R.id.previousPlay) {
            Intent serviceIntent = new Intent(context, MusicPlayerNewService.class);
            serviceIntent
                    .putExtra("action", "com.brasavan.vumusic.action.previous");
            context.startService(serviceIntent);
        } else if (id == R.id.fl_repeat || id == R.id.repeatSong) {
            // The manager moves to its next mode first, so updateRepeatButton reads the new mode.
            playerManager.cycleRepeatMode();
            updateRepeatButton();


        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is installed again on every resume, so progress messages come back to this
        // screen even if another screen replaced AppHelper.handler in the meantime.
        initHandler();
        // Shows the last known time range at once instead of waiting for the next message; this is
        // skipped when no range exists yet.
        if (playerManager.getTimeRange() != null)
            updateProgress(playerManager.getTimeRange().getPosition(), playerManager.getTimeRange()
                    .getDuration());
    }

    private void registerReceiver() {
        // Unregistering first means a repeated call leaves only one registration, and
        // unregisterReceiver's try absorbs any error when none exists.
        unregisterReceiver();
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("updatePlayer");
        localIntentFilter.addAction("updatePlayerPlay");
        localIntentFilter.addAction("updatePlayerPause");
        localIntentFilter.addAction("updatePlayerStop");
        localIntentFilter.addAction("updateMusicPlayerNewSongPlay");
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(
                        playerReceiver,
                        localIntentFilter);
    }

    private void unregisterReceiver() {
        try {
            LocalBroadcastManager.getInstance(context)
                    .unregisterReceiver(
                            playerReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * updatePlayer and updatePlayerPause share one path: refresh the colors, the song labels and
     * the playing marks on visible rows. updatePlayer also scrolls the queue to the current song,
     * and updatePlayerPause also shows the play icon. updatePlayerPlay shows the pause icon and
     * refreshes the favourite icon, and updatePlayerStop shows the play icon.
     */
    private final BroadcastReceiver playerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("updatePlayer")
                    || intent.getAction().equals(
                    "updatePlayerPause")) {
                updateStatusBarColor();
                updateSongInfo();
                if (intent.getAction().equals("updatePlayer")) {
                    manager.scrollToPositionWithOffset(playerManager.getCurrentIndex(), 0);
                }
                // Refresh the playing indicator of the visible queue rows
                try {
                    // Only rows on screen are updated. Child index i minus first maps an adapter
                    // position to its view, so if positions 5 to 9 are visible, children 0 to 4
                    // are used. An exception, for example with no adapter yet, is printed and ends
                    // the loop.
                    int firstVisibleItem = manager.findFirstVisibleItemPosition();
                    int lastVisibleItem = manager.findLastVisibleItemPosition();
                    for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
                        ImageView playing = (ImageView) songsRecycler.getChildAt(i - firstVisibleItem).findViewById(R.id.ivPlaying);
                        Song song = songAdapter.getSong(i);
                        // Rows whose song reports isPlaying show the indicator. The animated raw
                        // resource is used when isPlaying is true, and the static image otherwise.
                        if (song.isPlaying()) {
                            playing.setVisibility(View.VISIBLE);
                            if (!playerManager.isPlaying()) {
                                Glide.with(context).load(R.drawable.song_pause_image).into(playing);
                            } else {
                                GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(playing);
                                Glide.with(context).load(R.raw.audio).into(imageViewTarget);
                            }
                        } else {
                            playing.setVisibility(View.INVISIBLE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (intent.getAction().equals("updatePlayerPause")) {
                    updatePlayPauseIcon(false);
                }

            } else if (intent.getAction().equals("updatePlayerPlay")) {
                updatePlayPauseIcon(true);
                updateFavouriteIcon();
            } else if (intent.getAction().equals("updatePlayerStop")) {
                updatePlayPauseIcon(false);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is removed so broadcasts no longer reach this finished screen.
        unregisterReceiver();
        // The shared handler is let go unless another screen has installed its own since.
        if (AppHelper.handler == progressHandler) {
            AppHelper.handler = null;
        }
    }

    private void initHandler() {
        // Created on the main thread in onResume, so the Handler runs updateProgress on that
        // thread; messages without a TimeRange object are ignored.
        AppHelper.handler = progressHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.obj instanceof TimeRange) {
                    TimeRange timeRange = (TimeRange) msg.obj;
                    updateProgress(timeRange.getPosition(), timeRange.getDuration());
                }
            }
        };
    }

    /**
     * Any slide marks the panel as not collapsed and rebuilds the menu, which hides the toolbar
     * and two items. Coming back to collapsed shows them again and scrolls the queue to the
     * current song.
     */
    private SlidingUpPanelLayout.PanelSlideListener createPanelListener() {
        return new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View view, float slideOffset) {
                panelCollapsed = false;
                invalidateOptionsMenu();
            }

            @Override
            public void onPanelStateChanged(View view, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    panelCollapsed = true;
                    invalidateOptionsMenu();
                    manager.scrollToPositionWithOffset(playerManager.getCurrentIndex(), 0);
                } else if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    invalidateOptionsMenu();
                    panelCollapsed = false;
                } else if (newState == SlidingUpPanelLayout.PanelState.ANCHORED) {
                    invalidateOptionsMenu();
                    panelCollapsed = false;
                }
            }
        };
    }

    public void initPlaybackState() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // handleIntent runs first so the queue holds the opened file, or the whole library
                // as a fallback, before the controls and the list read it.
                handleIntent(getIntent());
                updatePlayPauseIcon(playerManager.isPlaying());
                updateRepeatButton();
                updateShuffleButton();
                // broadcastManager is assigned here, before any user seek can be broadcast.
                broadcastManager = LocalBroadcastManager
                        .getInstance(context);
                registerReceiver();
                updateSongInfo();
                refreshSongList();
                manager.scrollToPositionWithOffset(playerManager.getCurrentIndex(), 0);
                // Created here because the save-playlist menu item uses it.
                playlistSaver = new TrackActions(playerManager, context);
                panelCollapsed = true;
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent must come first because checkPermissionAndIntent reads getIntent; after that
        // only the intent is handled, not the full setup.
        setIntent(intent);
        if (!checkPermissionAndIntent()) {
            handleIntent(intent);
        }
    }

    /**
     * Returns true when the activity is finishing, which happens for the placeholder URI or for
     * missing storage permission, and false when setup may continue. If reading the URI throws, it
     * returns false at once.
     */
    private boolean checkPermissionAndIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                try {
                    String fauxPath = uri.toString();
                    // A placeholder file URI only closes the player
                    if (fauxPath.equalsIgnoreCase("file:///fake.mp3")) {
                        finish();
                        return true;
                    }
                } catch (Exception e) {
                    return false;
                }
            }
        }

        // Permission counts as missing only when PermissionHelper reports that this OS needs
        // runtime storage permission and READ_EXTERNAL_STORAGE has not been granted.
        boolean missingPermission = PermissionHelper.needsStoragePermission() &&
                (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED);

        if (missingPermission) {
            // The screen shows a toast, requests the permission and closes without waiting for the
            // result.
            Toast.makeText(this, R.string.grant_permission, Toast.LENGTH_SHORT).show();
            PermissionHelper.requestStoragePermission(this);
            PermissionHelper.clearPermissionRequest();
            finish();
            return true;
        }

        return false;
    }

    private void handleIntent(Intent intent) {

        // Kept in a field, so each handled intent replaces the previous URI.
        dataUri = intent.getData();

        try {
            if (dataUri != null) {
                String path = dataUri.getPath();
                // A non-blank path replaces the queue with one song at index 0 and asks the
                // service to play it. If the library has no match, a Song carrying only the path
                // and "Unknown" labels is used, so the file can still be played.
                if (!AppHelper.isBlank(path)) {
                    queueSongs = new ArrayList<>();
                    Song song = SongQuery.getSongByPath(context, path, playerManager);
                    if (song == null) {
                        song = new Song();
                        song.setPath(path);
                        song.setTitle("Unknown");
                        song.setArtist("Unknown");
                        song.setAlbum("Unknown");
                    }
                    queueSongs.add(song);
                    playerManager.replacePlaylist(queueSongs, 0);
                    Intent serviceIntent = new Intent(context, MusicPlayerNewService.class);
                    serviceIntent.putExtra("action", "com.brasavan.vumusic.action.play");
                    startService(serviceIntent);
                    refreshSongList();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With an empty queue, the library is loaded if its album map is empty, and the sorted
        // song list becomes the playlist starting at index 0.
        if (playerManager.getPlaylist().size() == 0) {
            if (app.getComponent().getSongsByAlbum().size() == 0) {
                SongQuery.loadAllSongs(this, app.getComponent().getSongsByAlbum());
            }
            app.getComponent().replacePlaylist(app.getComponent().getSortedSongs(), 0);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_music_player, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_set_as_ringtone) {
            AnalyticsEvent ev = new AnalyticsEvent();
            ev.setAction("Set As Ringtone");
            Analytics.logEvent(this, "Clicks", ev);
            AppHelper.setRingtone(this, playerManager.getCurrentSong());
            return true;
        }
        // The favourite state is read before toggling, so the animation and the event name
        // ("Favourite" or "UnFavourite") describe the change about to be made. The icon is
        // refreshed afterwards from the stored state, even when the database throws.
        if (id == R.id.action_favourite) {
            try {
                Song song = playerManager.getCurrentSong();
                if (!getDatabaseHelper().isFavourite(song)) {
                    animateFavourite();
                    AnalyticsEvent ev = new AnalyticsEvent();
                    ev.setAction(playerManager.getCurrentSong().getTitle());
                    ev.setSource("VuTunes");
                    Analytics.logEvent(this, "Favourite", ev);
                } else {
                    AnalyticsEvent ev = new AnalyticsEvent();
                    ev.setAction(playerManager.getCurrentSong().getTitle());
                    ev.setSource("VuTunes");
                    Analytics.logEvent(this, "UnFavourite", ev);
                }
                getDatabaseHelper().toggleFavourite(song);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            updateFavouriteIcon();
            return true;
        }
        if (id == R.id.action_equalizer) {
            startActivity(new Intent(this, ActivityEqualizer.class));
            return true;
        }
        if (id == R.id.action_save_playlist) {
            // The list saved is the same one the queue panel shows for the current shuffle mode.
            if (!playerManager.isShuffle()) {
                playlistSaver.showPlaylistPicker(playerManager.getPlaylist());
            } else {
                playlistSaver.showPlaylistPicker(playerManager.getShuffleQueue());
            }
            return true;
        }
        if (id == R.id.action_sleep_timer) {
            openSleepTimer();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void openSleepTimer() {
        startActivity(new Intent(this, SleepTimerActivity.class));
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs after each invalidateOptionsMenu from the panel listener. The toolbar, equalizer
        // and save items show only while the panel is collapsed.
        optionsMenu = menu;
        MenuItem equalizerItem = menu.findItem(R.id.action_equalizer);
        MenuItem saveItem = menu.findItem(R.id.action_save_playlist);
        if (panelCollapsed) {
            toolbar.setVisibility(View.VISIBLE);
            equalizerItem.setVisible(true);
            saveItem.setVisible(true);
        } else {
            toolbar.setVisibility(View.GONE);
            equalizerItem.setVisible(false);
            saveItem.setVisible(false);
        }
        updateFavouriteIcon();
        return true;
    }

    /**
     * Shows the pink icon when the database marks the current song as a favourite. It does nothing
     * when there is no menu yet or no current song.
     */
    public void updateFavouriteIcon() {
        if (optionsMenu != null) {
            MenuItem favouriteMenuItem = optionsMenu.findItem(R.id.action_favourite);
            Song current = playerManager.getCurrentSong();
            if (current != null) {
                try {
                    if (getDatabaseHelper().isFavourite(current)) {
                        favouriteMenuItem.setIcon(R.drawable.favorite_pink);
                    } else {
                        favouriteMenuItem.setIcon(R.drawable.favorite);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows the large heart only while the pulse animation runs and hides it again when the
     * animation ends.
     */
    private void animateFavourite() {
        big_favourite.setVisibility(View.VISIBLE);
        final Animation anim = AnimationUtils.loadAnimation(this, R.anim.favourite_pulse);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                big_favourite.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        big_favourite.startAnimation(anim);
    }
}
