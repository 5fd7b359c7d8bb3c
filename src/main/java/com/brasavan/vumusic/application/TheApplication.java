package com.brasavan.vumusic.application;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Build;

import unnamed.SongQuery;
import unnamed.abn;
import unnamed.xy;
import unnamed.MusicQueueManager;
import unnamed.qe;
import unnamed.xr;
import unnamed.xz;
import unnamed.yk;

public class TheApplication extends Application {

	private MusicQueueManager component;

	public static TheApplication instance;

	static private JobScheduler jobScheduler;

	@Override
	public void onCreate() {

		super.onCreate();
		abn.a(this, new qe());
		// The static instance is set before components load, so getInstance() already returns this
		// application while the songs are being loaded below.
		instance = this;
		initComponents();
		initImageLoader(TheApplication.this);

		// JobScheduler exists only from API 21 (Lollipop); on older devices jobScheduler stays
		// null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			initJobScheduler();
		}

	}

	protected void initComponents() {

		setComponent(new MusicQueueManager(this));
		SongQuery.loadAllSongs(this, getComponent().getSongsByAlbum());
	}

	public static void initImageLoader(Context context) {

		xz.a config = new xz.a(
				context);
		config.a(3);
		config.a();
		config.a(new xr());
		config.b(52428800);
		config.a(yk.LIFO);
		config.b();

		xy.a().a(config.c());

	}

	/**
	 * Synchronized lazy creation: callers never get null, and concurrent first calls through here
	 * build only one manager.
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

		jobScheduler = (JobScheduler) getSystemService (JOB_SCHEDULER_SERVICE);
	}
}
