/*
 * Runs song playback as a started Android service on a shared VLC player, taking commands as an
 * "action" string in each start intent and dispatching them to play, pause, next, previous, stop
 * or open-UI handlers. Playback goes through playIndex to playSongAt to startPlayer, and the VLC
 * event listener then restores the saved position and fades in on Playing, applies the repeat mode
 * at end of track, or skips on error. A background thread polls progress every 500 ms and
 * publishes it to the queue manager and the app handler, while a local receiver handles seek
 * requests. Audio focus loss and headset unplug pause playback and set resumeOnFocus, which a
 * later focus gain uses to restart the current song.
 */
package com.brasavan.vumusic.service;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OrmLiteBaseService;
import com.brasavan.vumusic.android.R;
import com.brasavan.vumusic.application.TheApplication;
import com.brasavan.vumusic.database.DatabaseHelper;
import com.brasavan.vumusic.receivers.LockScreenBroadcast;
import com.brasavan.vumusic.ui.activity.ActivityMusicPlayerUI;
import com.brasavan.vumusic.widget.VuTunesBigWidgetProvider;
import com.brasavan.vumusic.widget.VuTunesSmallWidgetProvider;

import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.VLCEvent;

import unnamed.AnalyticsEvent;
import unnamed.Analytics;
import unnamed.AppHelper;
import unnamed.MusicQueueManager;
import unnamed.PlayerCallback;
import unnamed.PlayerNotification;
import unnamed.RepeatMode;
import unnamed.Song;
import unnamed.SongQuery;
import unnamed.TimeRange;
import unnamed.VlcPlayback;

public class MusicPlayerNewService extends OrmLiteBaseService<DatabaseHelper>
		implements PlayerCallback, AudioManager.OnAudioFocusChangeListener {
	private String tag = "TAG";
	private LocalBroadcastManager broadcastManager = null;
	private AudioManager audioManager;
	private AudioManager.OnAudioFocusChangeListener focusListener;
	/**
	 * Set when a focus loss or a headset unplug pauses playback; AUDIOFOCUS_GAIN clears it and
	 * restarts the current index, so focus gains that follow a user pause do nothing.
	 */
	private boolean resumeOnFocus = false;
	/**
	 * The service's own play flag: true after playSongAt, false after a pause that took effect;
	 * focus and headset handling act only while it is true.
	 */
	private boolean playing = false;
	private boolean skipFirstHeadsetEvent = false;
	private boolean mediaSessionEnabled = false;
	/**
	 * Cleared only by the closefrommedia action; when false, onDestroy pauses the shared player
	 * instead of releasing it.
	 */
	private boolean stopOnDestroy = true;
	private MediaSessionCompat mediaSession;
	private ComponentName componentName;
	private TheApplication app;
	private PlayerCallback callbackTarget;
	private PlayerNotification playerNotification;
	private HeadsetReceiver headsetReceiver;
	private MusicQueueManager queueManager;
	/**
	 * True once VLC reports Playing, or when the same song is resumed on a live player; the
	 * progress thread publishes only while it is true, and new songs and pauses reset it.
	 */
	private boolean isPrepared = false;
	/**
	 * Volatile because the progress thread reads it on its own thread to decide when to leave its
	 * loop.
	 */
	private volatile boolean destroyed = false;
	private MediaPlayer.EventListener eventListener = new PlayerEventListener();
	private Handler fadeInHandler, fadeOutHandler;
	/**
	 * Written by the progress thread and by the seek receiver on the main thread, and read by
	 * sendSongAnalytics.
	 */
	volatile TimeRange playbackProgress;
	/**
	 * A fraction of the track length in VLC's 0..1 position scale, not milliseconds: saved on
	 * pause, reapplied on the Playing event, and reset to 0 whenever a different track or a stop
	 * is chosen.
	 */
	private float playbackPosition;
	/**
	 * Handles seek requests: the extra is in milliseconds and is divided by the track length to
	 * get a VLC fraction, so 30000 of a 120000 ms track seeks to 0.25. The new progress is then
	 * published at once rather than waiting up to 500 ms for the polling thread.
	 */
	private final BroadcastReceiver progressReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("updatePlayerProgress")
					&& VlcPlayback.isPlaying()) {
				VlcPlayback
						.getPlayer()
						.setPosition(
								((float) intent.getIntExtra(
										"updatePlayerCurrentDuration", 0) / VlcPlayback
										.getPlayer().getLength()));
				playbackPosition = VlcPlayback.getPlayer().getPosition();
				playbackProgress = new TimeRange();
				playbackProgress.setPosition((long) (VlcPlayback.getPlayer()
						.getPosition() * VlcPlayback.getPlayer().getLength()));
				playbackProgress
						.setDuration(VlcPlayback.getPlayer().getLength());
				queueManager.setTimeRange(playbackProgress);
				postToHandler(playbackProgress);
			}
		}
	};

	/**
	 * Set from every start intent; a blank screen turns off the pause, next and previous analytics
	 * events, and a null value is replaced with an empty string so those checks see it as blank.
	 */
	String action, screen;

	/**
	 * A null intent stops the service, and so does any exception thrown during dispatch; the
	 * return value is the superclass default.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			Log.i("MusicPlayerService", "onStartCommand");
			if (intent != null) {
				action = intent.getStringExtra("action");
				screen = intent.getStringExtra("screen");
				if (screen == null) {
					screen = "";
				}
				handleAction();
			} else {
				stopSelf();
			}
		} catch (Exception e) {
			e.printStackTrace();
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Resets the saved position so a later play starts the track from the beginning; stopSelf
	 * leads to onDestroy, which releases or pauses the player depending on stopOnDestroy.
	 */
	private void stopPlayback() {
		playbackPosition = 0.0f;
		pausePlayback();
		queueManager.stopCurrentSong();
		broadcastAction("updatePlayer");
		broadcastAction("updatePlayerStop");
		stopSelf();

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		// The fields below must be set before the progress thread and receiver start, since both
		// use queueManager and the fade handlers.
		super.onCreate();
		callbackTarget = this;
		fadeInHandler = new Handler();
		fadeOutHandler = new Handler();
		headsetReceiver = new HeadsetReceiver();
		IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		registerReceiver(headsetReceiver, filter);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		focusListener = this;

		playerNotification = new PlayerNotification(this);
		app = (TheApplication) getApplicationContext();
		queueManager = app.getComponent();
		broadcastManager = LocalBroadcastManager.getInstance(this);
		startProgressThread();
		registerProgressReceiver();

		// On devices below API 14 no session is created, and every mediaSession call is guarded by
		// this flag.
		mediaSessionEnabled = supportsMediaSession();
		if (mediaSessionEnabled) {
			initMediaSession();
		}

		// Paired with unregisterMediaObserver in onDestroy.
		queueManager.registerMediaObserver();
	}

	/**
	 * Plays the song at an index. If it equals the queue's current song, a live player is resumed
	 * with play() and an idle one is reloaded, keeping playbackPosition so the Playing event seeks
	 * back to where it paused. A different song records the play in the database, resets the
	 * position and loads the new path. Both branches then refresh the notification, widgets,
	 * broadcasts and media session.
	 */
	private void playSongAt(int current) {
		Song song;

		// While shuffle is on, the index refers to the shuffle queue rather than the playlist.
		if (queueManager.isShuffle()) {
			// where shuffle is on
			song = queueManager.getShuffleQueue().get(current);
		} else {
			song = queueManager.getPlaylist().get(current);
		}

		song.setPlaying(true);

		// The new song is compared with the queue's current song before queueManager.playSong
		// replaces it.
		if (queueManager.getCurrentSong() != null
				&& song.equals(queueManager.getCurrentSong())) {
			queueManager.getCurrentSong().setPlaying(true);
			if (VlcPlayback.isPlaying()) {
				isPrepared = true;
				VlcPlayback.getPlayer().play();
			} else {
				startPlayer(song.getPath());
				sendSongAnalytics(song);
			}
		} else {
			try {
				DatabaseHelper dbHelper = getHelper();
				dbHelper.recordPlay(song);
				// Logged before playSong, so this reports the outgoing song together with the last
				// published progress, which belongs to it.
				sendSongAnalytics(queueManager.getCurrentSong());

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Position 0 makes the Playing event start the new track at its beginning, and
			// isPrepared false stops progress publishing until VLC reports Playing.
			playbackPosition = 0.0f;
			isPrepared = false;
			try {
				queueManager.playSong(song);
				startPlayer(song.getPath());
				// Songs flagged as queued skip the new-song broadcast.
				if (!song.isQueued()) {
					broadcastAction("updateMusicPlayerNewSongPlay");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		playerNotification.showNotification(song, true);
		VuTunesBigWidgetProvider.pushSongUpdate(this, song, true);
		VuTunesSmallWidgetProvider.pushSongUpdate(this, song, true);
		queueManager.setPlaying(true);
		broadcastAction("updatePlayer");
		broadcastAction("updatePlayerPlay");
		playing = true;

		if (mediaSessionEnabled) {
			updateMediaSession(song);
			// The session state always reports position 0 and speed 0 rather than the real
			// playback position.
			mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
					.setState(PlaybackStateCompat.STATE_PLAYING, 0L, 0.0f)
					.setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE
							| PlaybackStateCompat.ACTION_SKIP_TO_NEXT
							| PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)
					.build());
		}
	}

	private void sendSongAnalytics(Song song) {
		if (song != null && playbackProgress != null) {
			AnalyticsEvent event = new AnalyticsEvent();
			event.setName(song.getTitle());
			event.setArtist(song.getArtist());
			event.setAlbum(song.getAlbum());
			// Wired headset state decides the output label, so Bluetooth output is reported as
			// "Speaker".
			event.setOutput(audioManager.isWiredHeadsetOn() ? "Headset" : "Speaker");
			// Uses the last published progress, so callers pass the song it belongs to.
			// Milliseconds are truncated to seconds: 61500 gives 61.
			event.setPlayedSeconds((int) (playbackProgress.getPosition() / 1000));
			event.setTotalSeconds((int) (playbackProgress.getDuration() / 1000));
			event.setCategory("VuTunes");
			Analytics.logEvent(this, "Song", event);
		}
	}

	/**
	 * Focus is requested first, but its result is not used; the old media is released before the
	 * listener is attached and the new path is played.
	 */
	private void startPlayer(String songPath) {
		requestAudioFocus();
		releasePlayer();
		VlcPlayback.getPlayer().setEventListener(eventListener);
		VlcPlayback.playMedia(this, songPath);

	}

	/**
	 * Sent through LocalBroadcastManager, so only receivers registered in this app process see
	 * these actions.
	 */
	private void broadcastAction(String action) {
		Intent intent = new Intent();
		intent.setAction(action);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Acts only while VlcPlayback reports playing; it saves the position fraction and cancels
	 * pending fade steps so that a fade-in still running does not undo the fade-out. The fade-out
	 * then pauses the player once volume reaches 0. The widgets are updated even when nothing was
	 * playing.
	 */
	private void pausePlayback() {
		Song currentSong = queueManager.getCurrentSong();
		if (VlcPlayback.isPlaying()) {
			isPrepared = false;
			playbackPosition = VlcPlayback.getPlayer().getPosition();
			fadeInHandler.removeCallbacks(fadeInRunnable);
			fadeOutHandler.removeCallbacks(fadeOutRunnable);
			fadeOut();
			playerNotification.showNotification(currentSong, false);
			queueManager.setPlaying(false);
			broadcastAction("updatePlayerPause");
			playing = false;

			if (mediaSessionEnabled) {
				mediaSession.setPlaybackState(new PlaybackStateCompat.Builder().setState(
						PlaybackStateCompat.STATE_PAUSED, 0L, 0.0f)
						.setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE)
						.build());
			}

			if (!AppHelper.isBlank(screen)) {
				AnalyticsEvent analyticsEvent = new AnalyticsEvent();
				analyticsEvent.setName("Pause");
				analyticsEvent.setCategory("VuTunes");
				Analytics.logEvent(this, "Song", analyticsEvent);
			}
		}
		VuTunesBigWidgetProvider.pushSongUpdate(this, currentSong, false);
		VuTunesSmallWidgetProvider.pushSongUpdate(this, currentSong, false);
	}

	private void playPrevious() {
		playbackPosition = 0.0f;
		int current = queueManager.getCurrentIndex();
		// Wraps backwards using the playlist size even under shuffle: with 5 songs, index 0
		// becomes 4.
		if (current == 0) {
			current = queueManager.getPlaylist().size() - 1;
		} else {
			current = queueManager.getCurrentIndex() - 1;
		}

		if (!AppHelper.isBlank(screen)) {
			AnalyticsEvent analyticsEvent = new AnalyticsEvent();
			analyticsEvent.setName("VuTunes Play Previous");
			analyticsEvent.setCategory("VuTunes");
			Analytics.logEvent(this, "Song", analyticsEvent);
		}

		playIndex(current);
	}

	/**
	 * At the last index, true wraps to index 0 and false stops playback: with 5 songs at index 4,
	 * next from the user or REPEAT_ALL goes to 0, while REPEAT_OFF or a playback error stops.
	 */
	private void playNext(boolean shouldRespectRepeatModes) {
		playbackPosition = 0.0f;
		int queueLength = queueManager.getPlaylist().size(), current;
		if ((queueLength - 1) == queueManager.getCurrentIndex()) {
			if (shouldRespectRepeatModes) {
				current = 0;
				if (!AppHelper.isBlank(screen)) {
					AnalyticsEvent analyticsEvent = new AnalyticsEvent();
					analyticsEvent.setName("VuTunes Play Next");
					analyticsEvent.setCategory("VuTunes");
					Analytics.logEvent(this, "Song", analyticsEvent);
				}
				playIndex(current);
			} else {
				stopPlayback();
			}
		} else {
			current = queueManager.getCurrentIndex() + 1;
			if (!AppHelper.isBlank(screen)) {
				AnalyticsEvent analyticsEvent = new AnalyticsEvent();
				analyticsEvent.setName("VuTunes Play Next");
				analyticsEvent.setCategory("VuTunes");
				Analytics.logEvent(this, "Song", analyticsEvent);
			}
			playIndex(current);
		}
	}

	/**
	 * The index is stored before playSongAt reads it back and uses it for getCurrentIndex-based
	 * actions later.
	 */
	private void playIndex(int current) {
		queueManager.stopCurrentSong();
		queueManager.setCurrentIndex(current);
		playSongAt(current);
	}

	/**
	 * Receives VLC player events; event types other than the three handled here are ignored.
	 */
	class PlayerEventListener implements MediaPlayer.EventListener {

		@Override
		public void onEvent(VLCEvent event) {
			handleEvent((MediaPlayer.Event) event);
		}

		public void handleEvent(MediaPlayer.Event event) {
			switch (event.type) {
			case MediaPlayer.Event.EndReached:
				isPrepared = false;
				onPlaybackEnded();
				break;
			// An unplayable file shows a toast and skips without wrapping, so an error on the last
			// song stops playback.
			case MediaPlayer.Event.EncounteredError:
				Toast.makeText(MusicPlayerNewService.this,
						R.string.song_not_found, Toast.LENGTH_SHORT).show();
				playNext(false);
				break;

			// Each Playing event cancels pending fades, drops the fade volume to 0, seeks to the
			// saved fraction and fades in: a song paused at 0.4 and resumed restarts at 0.4 from
			// silence.
			case MediaPlayer.Event.Playing:
				isPrepared = true;
				fadeInHandler.removeCallbacks(fadeInRunnable);
				fadeOutHandler.removeCallbacks(fadeOutRunnable);
				fadeVolume = 0;
				VlcPlayback.getPlayer().setPosition(playbackPosition);
				fadeIn();
				break;
			}

		}

		public PlayerEventListener() {
		}

	}

	/**
	 * The finished media is released and the play flag cleared before the repeat mode picks what
	 * plays next.
	 */
	public void onPlaybackEnded() {
		playbackPosition = 0.0f;
		queueManager.setPlaying(false);
		releasePlayer();
		handleRepeatMode();
	}

	/**
	 * REPEAT_ONE replays the current index through playSongAt; a mode matching none of the three
	 * branches leaves playback stopped.
	 */
	private void handleRepeatMode() {
		RepeatMode repeatMode = queueManager.getRepeatMode();
		if (repeatMode == RepeatMode.REPEAT_OFF) {
			playNext(false);
		} else if (repeatMode == RepeatMode.REPEAT_ONE) {
			playSongAt(queueManager.getCurrentIndex());
		} else if (repeatMode == RepeatMode.REPEAT_ALL) {
			playNext(true);
		}
	}

	/**
	 * Focus changes other than gain, transient loss and loss are ignored; a loss pauses only while
	 * playing, and marks the pause for resumption on the next gain.
	 */
	@Override
	public void onAudioFocusChange(int focusChange) {
		switch (focusChange) {
		case AudioManager.AUDIOFOCUS_GAIN:
			if (resumeOnFocus) {
				resumeOnFocus = false;
				playSongAt(queueManager.getCurrentIndex());
			}
			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
		case AudioManager.AUDIOFOCUS_LOSS:
			if (playing) {
				resumeOnFocus = true;
				pausePlayback();
			}
			break;
		}
	}

	/**
	 * Returns true only when the system grants focus, and false when no listener is set.
	 */
	private boolean requestAudioFocus() {
		if (focusListener != null) {
			int focusResult = audioManager
					.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
							AudioManager.AUDIOFOCUS_GAIN);
			return (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == focusResult);
		}
		return false;
	}

	/**
	 * Focus is given up and the session released first; the player is then released, or just
	 * paused when closed from the media controls, before the receivers, pending fades and media
	 * observer are removed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		audioManager.abandonAudioFocus(this);
		if (mediaSession != null) {
			mediaSession.release();
		}
		if (stopOnDestroy) {
			releasePlayer();
		} else if (VlcPlayback.isPlaying()) {
			// The fade-out cancelled below may not have reached 0 yet, so the kept player is
			// paused here.
			VlcPlayback.getPlayer().pause();
		}
		broadcastAction("updatePlayerDestroy");
		unregisterProgressReceiver();
		unregisterReceiver(headsetReceiver);
		fadeInHandler.removeCallbacks(fadeInRunnable);
		fadeOutHandler.removeCallbacks(fadeOutRunnable);
		queueManager.unregisterMediaObserver();
		// The progress thread sees this after its current sleep and exits, so it may run up to
		// about 500 ms longer.
		destroyed = true;
	}

	private void releasePlayer() {
		VlcPlayback.release();
	}

	/**
	 * Starts the polling thread that publishes progress while a song is prepared and playing.
	 */
	private void startProgressThread() {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				// Polls every 500 ms until the service is destroyed. Exceptions are caught so the
				// loop never ends on an error.
				while (!destroyed) {
					try {
						Thread.sleep(500);
						if (MusicPlayerNewService.this.isPrepared
								&& VlcPlayback.isPlaying()) {
							// Filled before it is published, as the main thread reads it.
							TimeRange progress = new TimeRange();
							progress.setPosition((long) (VlcPlayback.getPlayer()
									.getPosition() * VlcPlayback.getPlayer()
									.getLength()));
							progress.setDuration(VlcPlayback.getPlayer()
									.getLength());
							playbackProgress = progress;
							// The queue manager and the app handler both get the same TimeRange
							// instance.
							queueManager.setTimeRange(progress);
							postToHandler(progress);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		thread.start();
	}

	/**
	 * Sends what=0 with the object as payload; when AppHelper.handler is null the update is
	 * dropped.
	 */
	private void postToHandler(Object object) {
		if (AppHelper.handler != null) {
			Message msg = AppHelper.handler.obtainMessage(0, object);
			AppHelper.handler.sendMessage(msg);
		}
	}

	private void registerProgressReceiver() {
		// Unregistering first keeps repeated calls from registering the receiver twice.
		unregisterProgressReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("updatePlayerProgress");
		LocalBroadcastManager broadcastManager = LocalBroadcastManager
				.getInstance(MusicPlayerNewService.this);
		broadcastManager.registerReceiver(progressReceiver, filter);
	}

	private void unregisterProgressReceiver() {
		try {
			LocalBroadcastManager broadcastManager = LocalBroadcastManager
					.getInstance(MusicPlayerNewService.this);
			// Exceptions, such as one raised when the receiver was never registered, are caught
			// and logged.
			broadcastManager.unregisterReceiver(progressReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean supportsMediaSession() {
		// True on API 14 and above.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	/**
	 * Builds the session with a media button receiver component, an initial playing state and
	 * transport flags; any exception is swallowed, which can leave mediaSession null.
	 */
	private void initMediaSession() {
		componentName = new ComponentName(getApplicationContext(),
				(new LockScreenBroadcast()).getReceiverName());
		try {
			if (mediaSession == null) {
				mediaSession = new MediaSessionCompat(this, "PlayerService",
						componentName, null);
				mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
						.setState(PlaybackStateCompat.STATE_PLAYING, 0L,
								0.0f)
						.setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE
								| PlaybackStateCompat.ACTION_SKIP_TO_NEXT
								| PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)
						.build());
			}

			mediaSession
					.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
							| MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
			mediaSession.setActive(true);
		} catch (Exception e) {

		}
	}

	private void updateMediaSession(Song song) {
		if (mediaSession != null) {
			// Album art is loaded from the MediaStore album art URI for the song's album id, with
			// a bundled drawable as fallback when nothing loads.
			Bitmap bitmap = AppHelper.loadBitmap(MusicPlayerNewService.this,
					"content://media/external/audio/albumart/" + song.getAlbumId());
			if (bitmap == null) {
				bitmap = AppHelper.loadBitmapFromResource(
						MusicPlayerNewService.this, R.drawable.cover_art_1);
			}

			mediaSession.setMetadata(new MediaMetadataCompat.Builder()
					.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, song.getArtist())
					.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, song.getAlbum())
					.putString(MediaMetadataCompat.METADATA_KEY_TITLE, song.getTitle())
					.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, song.getDuration())
					.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap)
					.build());

			mediaSession.setActive(true);
			// Focus is requested again each time metadata is updated, with the service as
			// listener.
			audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN);
		}
	}

	/**
	 * Reposted by fadeIn and cancelled by pause, by the Playing event and by onDestroy.
	 */
	private Runnable fadeInRunnable = new Runnable() {

		@Override
		public void run() {
			fadeIn();
		}
	};

	private Runnable fadeOutRunnable = new Runnable() {

		@Override
		public void run() {
			fadeOut();
		}
	};

	/**
	 * Shared by both fades on VLC's volume scale, moving one step per post with a 1 ms delay: from
	 * 100, a fade-out reaches 0 after 100 steps and then pauses.
	 */
	int fadeVolume = 0;

	/**
	 * Steps up only while both VlcPlayback and the player report playing, stopping at 100; if
	 * playback stops midway, the volume stays where it was.
	 */
	public void fadeIn() {
		try {
			if (VlcPlayback.isPlaying() && VlcPlayback.getPlayer().isPlaying()) {
				fadeVolume++;
				VlcPlayback.getPlayer().setVolume(fadeVolume);
				if (fadeVolume < 100) {
					fadeInHandler.postDelayed(fadeInRunnable, 1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * When the player is not playing, nothing changes, so no pause is issued and the volume is
	 * left as it was.
	 */
	public void fadeOut() {
		try {
			if (VlcPlayback.isPlaying() && VlcPlayback.getPlayer().isPlaying()) {
				fadeVolume--;
				VlcPlayback.getPlayer().setVolume(fadeVolume);
				if (fadeVolume > 0) {
					fadeOutHandler.postDelayed(fadeOutRunnable, 1);
				} else {
					VlcPlayback.getPlayer().pause();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * A blank action stops the service. An empty queue is first filled with all sorted songs,
	 * loading them when the album list is empty, and starts at index 0. Actions are matched
	 * without regard to case, and unknown ones do nothing.
	 */
	public void handleAction() {
		if (!AppHelper.isBlank(action)) {
			Log.i("MusicPlayerService", "onReady");
			// check if queue is empty
			if (queueManager.getPlaylist().size() == 0) {
				if (app.getComponent().getSongsByAlbum().size() == 0) {
					SongQuery.loadAllSongs(this, app.getComponent()
							.getSongsByAlbum());
				}
				app.getComponent().replacePlaylist(app.getComponent().getSortedSongs(), 0);
			}
			if (action.equalsIgnoreCase("com.brasavan.vumusic.action.play")) {
				Log.i("MusicPlayerService", "playSong");
				playSongAt(queueManager.getCurrentIndex());
			} else if (action
					.equalsIgnoreCase("com.brasavan.vumusic.action.pause")) {
				pausePlayback();
			} else if (action.equalsIgnoreCase("com.brasavan.vumusic.action.next")) {
				playNext(true);
			} else if (action
					.equalsIgnoreCase("com.brasavan.vumusic.action.previous")) {
				playPrevious();
			} else if (action
					.equalsIgnoreCase("com.brasavan.vumusic.action.cross")) {
				stopPlayback();
			} else if (action
					.equalsIgnoreCase("com.brasavan.vumusic.action.closefrommedia")) {
				// Cleared before stopPlayback so that the onDestroy it triggers pauses the shared
				// player instead of releasing it.
				stopOnDestroy = false;
				stopPlayback();

			} else if (action
					.equalsIgnoreCase("com.brasavan.vumusic.action.stopreleasefrommedia")) {
				stopPlayback();
			} else if (action.equalsIgnoreCase("com.brasavan.vumusic.action.open")) {
				Intent intent = new Intent(getApplicationContext(),
						ActivityMusicPlayerUI.class);
				// NEW_TASK is needed to start an activity from a service context.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		} else {
			stopSelf();
		}
	}

	/**
	 * Pauses on headset unplug, state 0, and marks the pause for resumption on focus gain;
	 * plug-in, state 1, and a missing state, -1, take no action.
	 */
	class HeadsetReceiver extends BroadcastReceiver {
		private HeadsetReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// the first (sticky) headset broadcast after registering is ignored
			if (!skipFirstHeadsetEvent) {
				skipFirstHeadsetEvent = true;
			} else {
				if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
					switch (intent.getIntExtra("state", -1)) {
					case 0:
						if (playing) {
							resumeOnFocus = true;
							pausePlayback();
						}
						break;
					case 1:
						break;
					}
				}
			}
		}
	}
}
