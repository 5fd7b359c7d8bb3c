/*
 * Draws a grey full-circle track and a blue progress arc inside the largest centred square, and
 * turns touches into progress from the touch angle. Every progress change, by touch or by code,
 * passes through setProgress. setProgress clamps the value, tells the listener and redraws.
 * onTouchEvent brackets a drag with the listener's start and stop calls.
 */
package com.brasavan.vumusic.ui.seekarc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Circular slider: a full track circle and a progress arc clockwise from the top; touching sets
 * the progress by angle, from 0 to 100.
 */
public class SeekArc extends View {

    public interface OnSeekArcChangeListener {
        void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekArc seekArc);

        void onStopTrackingTouch(SeekArc seekArc);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    /**
     * Fixed at 100, so progress is a percentage of a full turn.
     */
    private final int max = 100;
    private int progress;
    private OnSeekArcChangeListener listener;

    public SeekArc(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        // Stroke widths are in dp, scaled by the screen density.
        trackPaint.setStrokeWidth(4 * density);
        trackPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(8 * density);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.rgb(0x21, 0x96, 0xF3));
    }

    public void setOnSeekArcChangeListener(OnSeekArcChangeListener listener) {
        this.listener = listener;
    }

    public void setProgress(int progress, boolean fromUser) {
        // Out-of-range input is pinned, so 130 becomes 100 and -5 becomes 0. The listener hears
        // every call, even when the value is unchanged.
        this.progress = Math.max(0, Math.min(max, progress));
        if (listener != null) {
            listener.onProgressChanged(this, this.progress, fromUser);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A stroke reaches half its width past its path. Insetting by the full progress stroke
        // width keeps the thick, round-capped arc inside the view.
        float inset = progressPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2f, top = (getHeight() - size) / 2f;
        arcRect.set(left + inset, top + inset, left + size - inset, top + size - inset);
        canvas.drawArc(arcRect, 0, 360, false, trackPaint);
        // Canvas angles run clockwise from three o'clock, so -90 starts at the top. Progress 25
        // sweeps 90 degrees, ending at three o'clock.
        canvas.drawArc(arcRect, -90, 360f * progress / max, false, progressPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                updateFromTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                updateFromTouch(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                break;
        }
        // Taking every event keeps the move and up events of the gesture coming to this view.
        return true;
    }

    // The angle is measured clockwise from the top of the circle.
    private void updateFromTouch(MotionEvent event) {
        // atan2(dx, up) where up is centre y minus touch y. A touch right of centre gives 90
        // degrees (progress 25), below gives 180 (50), and left gives -90, which becomes 270 (75).
        double angle = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
        // Just left of the top the angle nears 360 and rounds to 100.
        setProgress((int) Math.round((angle < 0 ? angle + 360 : angle) * max / 360), true);
    }
}
