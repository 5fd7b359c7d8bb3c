/*
 * start marks the animator running and resets the fraction. startRunning records the start time,
 * fires an update and then the start callbacks, and schedules onFrame. Each onFrame recomputes the
 * fraction from the elapsed uptime over duration, passes it through the interpolator and notifies
 * update listeners. It stops rescheduling once the duration has passed. end jumps the fraction to
 * 1, while cancel stops where the fraction is.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.ArrayList;

/**
 * Drives a fraction from 0 to 1 on the main looper in 10 ms steps; getAnimatedIntValue and
 * getAnimatedFloatValue interpolate their stored pairs with it.
 */
class ValueAnimatorImpl extends AnimatorCompat.AnimatorImpl {

    /**
     * Shared by every instance; removeCallbacks is given this instance's frameCallback, so
     * cancelling one animator leaves the others' frames queued.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean running;
    private final int[] intValues = new int[2];
    private final float[] floatValues = new float[2];
    private long startTime;
    private long duration = 200L;
    /**
     * Set to AccelerateDecelerateInterpolator by start when null; setting null after start makes
     * onFrame use the raw elapsed ratio.
     */
    private Interpolator interpolator;
    private float fraction;
    private ArrayList<ImplListener> listeners;
    private ArrayList<ImplUpdateListener> updateListeners;

    private final Runnable frameCallback = new Runnable() {
        @Override
        public void run() {
            onFrame();
        }
    };

    @Override
    public void start() {
        // A second start while running is ignored, keeping the current start time and fraction.
        if (running) {
            return;
        }

        if (interpolator == null) {
            interpolator = new AccelerateDecelerateInterpolator();
        }

        running = true;
        fraction = 0f;

        startRunning();
    }

    final void startRunning() {
        startTime = SystemClock.uptimeMillis();

        // The update fires before the start callbacks, so update listeners first see fraction 0.
        notifyUpdate();
        notifyStart();

        mainHandler.postDelayed(frameCallback, 10);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    @Override
    public void setListener(ImplListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<ImplListener>();
        }
        // Appends rather than replaces, so registering the same listener twice notifies it twice.
        listeners.add(listener);
    }

    @Override
    public void setUpdateListener(ImplUpdateListener updateListener) {
        if (updateListeners == null) {
            updateListeners = new ArrayList<ImplUpdateListener>();
        }
        updateListeners.add(updateListener);
    }

    @Override
    public void setIntValues(int start, int end) {
        intValues[0] = start;
        intValues[1] = end;
    }

    @Override
    public int getAnimatedIntValue() {
        // Uses the already interpolated fraction, so animated values follow the easing curve, not
        // linear time.
        return LerpUtils.lerp(intValues[0], intValues[1], getAnimatedFraction());
    }

    @Override
    public void setFloatValues(float start, float end) {
        floatValues[0] = start;
        floatValues[1] = end;
    }

    @Override
    public float getAnimatedFloatValue() {
        return LerpUtils.lerp(floatValues[0], floatValues[1], getAnimatedFraction());
    }

    @Override
    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public void cancel() {
        // Runs whether or not the animator is running, so listeners get onCancel and onEnd on
        // every call; unlike end, the fraction is left where it stopped.
        running = false;

        mainHandler.removeCallbacks(frameCallback);

        notifyCancel();
        notifyEnd();
    }

    @Override
    public float getAnimatedFraction() {
        return fraction;
    }

    @Override
    public void end() {
        // Calling end on a stopped animator does nothing, so no second onEnd is sent.
        if (!running) {
            return;
        }

        running = false;

        mainHandler.removeCallbacks(frameCallback);

        // Forces the fraction to 1 so the final update reports the end values.
        fraction = 1f;

        notifyUpdate();
        notifyEnd();
    }

    @Override
    public long getDuration() {
        return duration;
    }

    final void onFrame() {
        if (running) {
            // With duration 200 and 50 ms elapsed, elapsed is 0.25, and AccelerateDecelerate gives
            // cos(1.25π)/2 + 0.5 ≈ 0.146.
            float elapsed = RangeUtils.clamp((float) (SystemClock.uptimeMillis() - startTime) / duration, 0f, 1f);
            fraction = interpolator != null ? interpolator.getInterpolation(elapsed) : elapsed;

            notifyUpdate();

            // Uses a fresh uptime reading. On the final frame the elapsed ratio has normally
            // clamped to 1, so the last update reports the end fraction before onEnd.
            if (SystemClock.uptimeMillis() >= startTime + duration) {
                running = false;
                notifyEnd();
            }
        }

        if (running) {
            mainHandler.postDelayed(frameCallback, 10);
        }
    }

    private void notifyUpdate() {
        if (updateListeners != null) {
            // The count is read once, so a listener added during notification is called on the
            // next round.
            final int N = updateListeners.size();
            for (int i = 0; i < N; i++) {
                updateListeners.get(i).onUpdate();
            }
        }
    }

    private void notifyStart() {
        if (listeners != null) {
            final int N = listeners.size();
            for (int i = 0; i < N; i++) {
                listeners.get(i).onStart();
            }
        }
    }

    private void notifyCancel() {
        if (listeners != null) {
            final int N = listeners.size();
            for (int i = 0; i < N; i++) {
                listeners.get(i).onCancel();
            }
        }
    }

    private void notifyEnd() {
        if (listeners != null) {
            final int N = listeners.size();
            for (int i = 0; i < N; i++) {
                listeners.get(i).onEnd();
            }
        }
    }

}
