/*
 * Schedules one broadcast to AlarmReciever ms milliseconds from now on the time-since-boot clock,
 * waking the device if it is asleep.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.brasavan.vumusic.controller.AlarmReciever;

// Sets the sleep-timer alarm that reaches AlarmReciever; a new timer replaces the old one.
public class SleepTimerScheduler {

    public static void schedule(Context context, long ms) {
        // Request code 0 and the same intent give the same PendingIntent on every call. That is
        // why set() replaces the earlier alarm instead of adding one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(context, AlarmReciever.class), PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + ms, pendingIntent);
    }
}
