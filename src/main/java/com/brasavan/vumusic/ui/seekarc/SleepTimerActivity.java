/*
 * Lets the user pick a sleep timer length in minutes on a SeekArc and schedules it. The arc and
 * label start at 60, and the change listener copies each new progress value into minutes and the
 * label. Pressing the set button logs an analytics click, shows a toast, hands the chosen time to
 * SleepTimerScheduler and closes the activity.
 */
package com.brasavan.vumusic.ui.seekarc;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.brasavan.vumusic.android.R;

import unnamed.Analytics;
import unnamed.AnalyticsEvent;
import unnamed.SleepTimerScheduler;

public class SleepTimerActivity extends Activity {

    /**
     * onCreate takes its layout from this overridable method, and that layout must contain the
     * seekArcVal, seekArcProgressVal and set ids.
     */
    protected int getLayoutId() {
        return R.layout.holo_sample;
    }

    private SeekArc seekArc;
    private TextView timerText;
    /**
     * Starts at 60 to match the initial label and arc, and only the arc listener changes it
     * afterwards.
     */
    private int minutes = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        seekArc = (SeekArc) findViewById(R.id.seekArcVal);
        timerText = (TextView) findViewById(R.id.seekArcProgressVal);
        Button set = (Button) findViewById(R.id.set);
        timerText.setText("60 min");
        // The listener is attached after this call, so the label and minutes are set by hand
        // rather than through onProgressChanged.
        seekArc.setProgress(60, true);

        set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvent event = new AnalyticsEvent();
                event.setLabel("Sleep Timer");
                Analytics.logEvent(SleepTimerActivity.this,"Clicks", event);
                Toast.makeText(SleepTimerActivity.this, R.string.toast_timer_set, Toast.LENGTH_SHORT).show();
                startSleepTimer();
                // The activity closes right after scheduling, so the timer must not depend on this
                // activity staying alive.
                finish();
            }
        });
        seekArc.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekArc seekArc) {
            }

            @Override
            public void onStartTrackingTouch(SeekArc seekArc) {
            }

            @Override
            public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
                // A progress of 0 stores 0 minutes, which schedules a timer of 0 ms.
                minutes = progress;
                timerText.setText(String.valueOf(progress) + " min");
            }
        });
    }

    private void startSleepTimer() {
        // Minutes converted to milliseconds
        SleepTimerScheduler.schedule(this, minutes * 60 * 1000);
    }
}
