/*
 * Sets up process-wide state when the app process starts: crash reporting, a static reference to
 * itself, the shared MusicQueueManager with songs loaded into it, the image loader and, on
 * Lollipop or later, the job scheduler. Other classes reach the queue manager through
 * getComponent(), which LockScreenBroadcast uses to read the playing state.
 */
package com.brasavan.vumusic.application;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Build;

import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import io.fabric.sdk.android.Fabric;
import unnamed.SongQuery;
import unnamed.MusicQueueManager;

public class TheApplication extends Application {

	private MusicQueueManager component;

	public static TheApplication instance;

	static private JobScheduler jobScheduler;

	@Override
	public void onCreate() {

		super.onCreate();
		// Crash reporting starts before any other setup, so failures in the later init steps can
		// still be reported.
		Fabric.with(this, new Crashlytics());
		// Set before initComponents so anything it triggers can already use getInstance().
		instance = this;
		initComponents();
		initImageLoader(TheApplication.this);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			initJobScheduler();
		}

	}

	protected void initComponents() {

		setComponent(new MusicQueueManager(this));
		// Needs the manager created on the line above, since songs are loaded into its by-album
		// store.
		SongQuery.loadAllSongs(this, getComponent().getSongsByAlbum());
	}

	public static void initImageLoader(Context context) {

		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
				context);
		config.threadPriority(3);
		config.denyCacheImageMultipleSizesInMemory();
		config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		// 52428800 bytes is 50 × 1024 × 1024, a 50 MB disk cache.
		config.diskCacheSize(52428800);
		// LIFO loads the most recently requested image first.
		config.tasksProcessingOrder(QueueProcessingType.LIFO);
		config.writeDebugLogs();

		ImageLoader.getInstance().init(config.build());

	}

	/**
	 * Synchronized so two threads cannot each see null and build separate managers; normally
	 * onCreate has already set it.
	 */
	public synchronized MusicQueueManager getComponent() {
		if (component == null) {
			setComponent(new MusicQueueManager(this));
		}
		return component;
	}

	public void setComponent(MusicQueueManager component) {
		this.component = component;
	}


	static public Context getInstance(){
		return instance;
	}

	public void initJobScheduler(){

		// JobScheduler only exists from API 21, which is why onCreate checks the SDK version
		// first.
		jobScheduler = (JobScheduler) getSystemService (JOB_SCHEDULER_SERVICE);
	}
}
