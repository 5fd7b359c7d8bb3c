/*
 * Shows a bottom now-playing bar with the song title, album, album art, a progress bar and a
 * play/pause toggle, reading all state from the MusicQueueManager that the application supplies in
 * onAttach. Three paths update it: onResume reads the controller directly, a local broadcast
 * receiver registered when the view is built reacts to player actions, and a Handler placed in
 * AppHelper.handler receives TimeRange messages that move the progress bar. Tapping the toggle
 * starts MusicPlayerNewService with a play or pause extra, and tapping the bar opens
 * ActivityMusicPlayerUI. onAttach has to run before onCreateView, because the listeners and the
 * receiver use the saved context and controller.
 */
package com.brasavan.vumusic.ui.fragment.musicplayer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brasavan.vumusic.android.R;
import com.brasavan.vumusic.application.TheApplication;
import com.brasavan.vumusic.service.MusicPlayerNewService;
import com.brasavan.vumusic.ui.activity.ActivityMusicPlayerUI;

import unnamed.AppHelper;
import unnamed.MusicQueueManager;
import unnamed.Song;
import unnamed.SongQuery;
import unnamed.TimeRange;

/**
 * Bottom bar for the current song. It is shown only while the current song is marked playing and
 * the controller reports playing, and it is kept gone whenever hidden is true.
 */
public class FragmentMusicBar extends Fragment implements View.OnClickListener {

    /**
     * The inflated layout; findViews looks up every child through it, so it must be assigned
     * before initViews runs.
     */
    private View rootView;
    private ImageView albumArt, playPauseIcon;
    private TextView songNameText, songDescText;
    private RelativeLayout songProgressLayout;
    private ProgressBar songProgressBar;

    /**
     * Saved in onAttach and used for the broadcast manager, intents and the service check; the
     * progress handler casts it to Activity, so the host must be an Activity.
     */
    private Context context;
    /**
     * Every read of song and playback state goes through this shared controller rather than
     * through fields of this fragment.
     */
    private MusicQueueManager playerController;

    /**
     * Checked first in both onResume and the receiver, so while it is true no other branch can
     * make the bar visible.
     */
    private boolean hidden = false;
    /**
     * Kept so onDestroy can tell whether AppHelper.handler still points at this fragment's
     * handler.
     */
    private Handler progressHandler;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The cast requires the application object to be TheApplication.
        this.playerController = ((TheApplication) context.getApplicationContext()).getComponent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.layout_music_bar, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        playerController.registerMediaObserver();
        boolean playing = playerController.isPlaying();
        updatePlayPauseIcon(playing);
        // Each resume builds a new Handler and overwrites AppHelper.handler, so progress messages
        // reach whichever bar resumed most recently.
        setupProgressHandler();

        // hidden wins over song state: the bar stays gone even while a song plays.
        if (hidden) {
            songProgressLayout.setVisibility(View.GONE);
        } else if (playerController.getCurrentSong() != null) {
            if (playerController.getCurrentSong().isPlaying() && playerController.isPlaying()) {
                songProgressLayout.setVisibility(View.VISIBLE);
                Song playingsong = playerController.getCurrentSong();
                songNameText.setText(playingsong.getTitle());
                songDescText.setText(playingsong.getAlbum());
                songProgressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#E91E63"),
                        PorterDuff.Mode.MULTIPLY);
                // The ratio is scaled by 100 and truncated by the int cast, so a ratio of 0.257
                // sets progress 25.
                float progress = SongQuery.durationRatio(playerController.getTimeRange().getPosition(), playerController
                        .getTimeRange().getDuration());
                songProgressBar.setProgress((int) (progress * 100));
                // The album art comes from the media store's album art content URI for the song's
                // album id, and the placeholder drawable is shown while it loads.
                Glide.with(this).load("content://media/external/audio/albumart/" + playingsong.getAlbumId())
                        .placeholder(R.drawable.cover_art_1).into(albumArt);
            } else {
                // If the song is not marked playing or the controller is not playing, the bar keeps
                // its current visibility and text. It is hidden here only when the player service
                // is no longer running.
                if (!AppHelper.isServiceRunning(MusicPlayerNewService.class, context)) {
                    songProgressLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onCreateView, so the receiver keeps getting
        // broadcasts while the fragment is paused.
        unregisterPlayerReceiver();
        // The shared handler is let go unless another screen has installed its own since.
        if (AppHelper.handler == progressHandler) {
            AppHelper.handler = null;
        }
    }

    private void initViews() {
        // Views are looked up before listeners and the receiver are attached, so no callback can
        // reach a null view.
        findViews();
        setListeners();
        registerPlayerReceiver();
    }

    private void findViews() {
        albumArt = (ImageView) rootView.findViewById(R.id.ivAlbumArt);
        playPauseIcon = (ImageView) rootView.findViewById(R.id.playPauseIcon);
        songNameText = (TextView) rootView.findViewById(R.id.tvPlayingSongName);
        songDescText = (TextView) rootView.findViewById(R.id.tvPlayingSongDesc);
        songProgressLayout = (RelativeLayout) rootView.findViewById(R.id.flSongProgress);
        songProgressBar = (ProgressBar) rootView.findViewById(R.id.pbSongProgress);
        // TextView marquee scrolling only runs while the view is selected, so this lets a long
        // title scroll.
        songNameText.setSelected(true);
    }

    private void setListeners() {
        playPauseIcon.setOnClickListener(this);
        songProgressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, ActivityMusicPlayerUI.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });
    }

    private void setupProgressHandler() {
        // Playback position updates arrive as a TimeRange; the bar is updated on the UI thread
        AppHelper.handler = progressHandler = new Handler() {
            @Override
            public void handleMessage(Message m) {
                // Messages whose obj is not a TimeRange are ignored.
                if (m.obj instanceof TimeRange) {
                    final TimeRange timeRange = (TimeRange) m.obj;
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            float progressRatio = SongQuery.durationRatio(timeRange.getPosition(), timeRange
                                    .getDuration());
                            songProgressBar.setProgress((int) (progressRatio * 100));
                        }
                    });
                }
            }
        };
    }

    /**
     * true shows the pause drawable and false shows the play drawable. Callers pass isPlaying or
     * the outcome of a play/pause broadcast.
     */
    private void updatePlayPauseIcon(boolean playing) {
        if (playing) {
            playPauseIcon.setImageResource(R.drawable.pause);
        } else {
            playPauseIcon.setImageResource(R.drawable.play);
        }
    }

    private void registerPlayerReceiver() {
        // Unregistering first means a second call cannot leave the receiver registered twice with
        // the manager.
        unregisterPlayerReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("updatePlayer");
        filter.addAction("updatePlayerPlay");
        filter.addAction("updatePlayerPause");
        filter.addAction("updatePlayerStop");
        filter.addAction("updatePlayerDestroy");
        LocalBroadcastManager.getInstance(context).registerReceiver(playerReceiver, filter);
    }

    private void unregisterPlayerReceiver() {
        // Any exception from unregistering is printed and swallowed, so teardown in onDestroy
        // always goes on to release the handler.
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(playerReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final BroadcastReceiver playerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (hidden) {
                songProgressLayout.setVisibility(View.GONE);
            } else if (intent.getAction().equals("updatePlayer")) {
                if (playerController.getCurrentSong() != null && playerController.getCurrentSong().isPlaying()
                        && playerController.isPlaying()) {
                    songProgressLayout.setVisibility(View.VISIBLE);
                    songNameText.setText(playerController.getCurrentSong().getTitle());
                    songDescText.setText(playerController.getCurrentSong().getAlbum());
                    songProgressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#E91E63"),
                            PorterDuff.Mode.MULTIPLY);
                    Glide.with(FragmentMusicBar.this.context)
                            .load("content://media/external/audio/albumart/"
                                    + playerController.getCurrentSong().getAlbumId()).placeholder(R.drawable.cover_art_1)
                            .into(albumArt);
                }
            } else if (intent.getAction().equals("updatePlayerDestroy")) {
                // The destroy action hides the bar but leaves the text and icon untouched.
                songProgressLayout.setVisibility(View.GONE);
            } else if (intent.getAction().equals("updatePlayerPlay")) {
                // Play and pause broadcasts change only the icon, not the bar's visibility.
                updatePlayPauseIcon(true);
            } else if (intent.getAction().equals("updatePlayerPause")) {
                updatePlayPauseIcon(false);
            }
        }
    };

    @Override
    public void onClick(View view) {
        // Only the toggle is routed here; the progress layout has its own anonymous listener.
        if (view.getId() == R.id.playPauseIcon) {
            Intent i = new Intent(context, MusicPlayerNewService.class);
            // This matches the icon: when playing the pause drawable is shown, so a tap sends the
            // pause action and otherwise the play action.
            if (playerController.isPlaying()) {
                i.putExtra("action", "com.brasavan.vumusic.action.pause");
            } else {
                i.putExtra("action", "com.brasavan.vumusic.action.play");
            }
            // The requested action travels in the "action" extra rather than as the intent's
            // action, and the service decides what to do with it.
            context.startService(i);
        }
    }
}
