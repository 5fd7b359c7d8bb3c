/*
 * When an alarm broadcast arrives, tells MusicPlayerNewService to stop and release its media by
 * sending it an intent whose "action" extra names that command.
 */
package com.brasavan.vumusic.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.brasavan.vumusic.service.MusicPlayerNewService;

public class AlarmReciever extends BroadcastReceiver
{


	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("Alarm called", "ALARM");
		sendStopReleaseAction(context);
	}

	/**
	 * The service reads the command from the "action" extra, not from Intent.setAction.
	 */
	public void sendStopReleaseAction(Context context){

		Intent serviceIntent = new Intent(context, MusicPlayerNewService.class);
		serviceIntent.putExtra("action", "com.brasavan.vumusic.action.stopreleasefrommedia");
		context.startService(serviceIntent);
	}
}
