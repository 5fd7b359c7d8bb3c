/*
 * Builds a column of a rotated SeekBar above a frequency label and maps seek bar progress 0..400
 * to band gain as (progress - 200) / 10. setValue and a drag both change the seek bar's progress.
 * Its change callback turns that progress into gain and hands it to the BandValueListener.
 */
package com.brasavan.vumusic.ui.customview;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import unnamed.BandValueListener;

/**
 * Vertical slider for one equalizer band, -20 to +20 dB in 0.1 dB steps, labelled with its
 * frequency. Every change, set or dragged, goes to the listener.
 */
public class EqualizerBar extends LinearLayout {

    /**
     * Half the progress span: 200 steps of 0.1 dB is 20 dB on each side of the midpoint.
     */
    private static final int RANGE = 200;
    private SeekBar seekBar;
    private TextView label;
    private BandValueListener listener;

    public EqualizerBar(Context context, float frequency) {
        super(context);
        setOrientation(VERTICAL);
        seekBar = new SeekBar(context);
        seekBar.setMax(2 * RANGE);
        // Progress 200 is 0 dB, the flat starting value.
        seekBar.setProgress(RANGE);
        // The seek bar is turned upright and made as long as its box is high.
        seekBar.setRotation(270);
        // onMeasure runs before layout, so on each pass the seek bar's width is set to the height
        // the box is offered. Rotated about its centre and centred by gravity, the bar then spans
        // the box from top to bottom.
        FrameLayout box = new FrameLayout(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                seekBar.getLayoutParams().width = MeasureSpec.getSize(heightMeasureSpec);
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        };
        box.addView(seekBar, new FrameLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Height 0 with weight 1 gives the box all the height the label leaves.
        addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        // Above 1000 Hz the label shows whole kHz: 1500f gives Math.round(1.5f) = 2, shown as 2
        // kHz, while 250f stays 250 Hz.
        label.setText(frequency < 1000 ? Math.round(frequency) + " Hz" : Math.round(frequency / 1000) + " kHz");
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    listener.onValueChanged(getValue());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void setValue(float value) {
        // -3.5 dB becomes 200 + round(-35) = 165. Values past ±20 dB fall outside 0..400, and the
        // seek bar pins them to its ends.
        seekBar.setProgress(Math.round(value * 10) + RANGE);
    }

    private float getValue() {
        // Inverse of setValue: progress 165 gives (165 - 200) / 10 = -3.5 dB.
        return (seekBar.getProgress() - RANGE) / 10f;
    }

    public void setListener(BandValueListener listener) {
        this.listener = listener;
    }
}
