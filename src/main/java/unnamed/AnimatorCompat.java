/*
 * Wraps a platform-specific animator behind one API. Every public method forwards straight to the
 * AnimatorImpl given at construction. Listeners are wrapped so that callbacks receive this
 * AnimatorCompat rather than the backend. The constructor is package-private, so instances are
 * made inside this package, and the impl passed there is used without a null check.
 */
package unnamed;

import android.view.animation.Interpolator;

public class AnimatorCompat {

    /**
     * Public callbacks for start, end and cancel; each receives the facade that fired it.
     */
    public interface AnimatorListener {

        void onAnimationStart(final AnimatorCompat animation);

        void onAnimationEnd(final AnimatorCompat animation);

        void onAnimationCancel(final AnimatorCompat animation);

    }

    /**
     * Lets a type hand out the animator it owns.
     */
    public interface AnimatorProvider {

        AnimatorCompat getAnimator();

    }

    public interface AnimatorUpdateListener {

        void onAnimationUpdate(final AnimatorCompat animator);

    }

    /**
     * Empty implementations, so callers override only the callbacks they need.
     */
    public static class AnimatorListenerAdapter implements AnimatorListener {

        @Override
        public void onAnimationStart(AnimatorCompat animation) {
        }

        @Override
        public void onAnimationEnd(AnimatorCompat animation) {
        }

        @Override
        public void onAnimationCancel(AnimatorCompat animation) {
        }

    }

    /**
     * Backend contract that each concrete animator fills in. Its listeners take no arguments
     * because the facade adds itself when it relays them.
     */
    abstract static class AnimatorImpl {

        interface ImplListener {
            void onStart();

            void onEnd();

            void onCancel();

        }

        interface ImplUpdateListener {

            void onUpdate();

        }

        abstract void start();

        abstract void cancel();

        abstract void end();

        abstract void setInterpolator(final Interpolator interpolator);

        abstract void setListener(final ImplListener listener);

        abstract void setUpdateListener(final ImplUpdateListener updateListener);

        abstract void setIntValues(final int start, final int end);

        abstract int getAnimatedIntValue();

        abstract float getAnimatedFraction();

        abstract void setFloatValues(final float start, final float end);

        abstract float getAnimatedFloatValue();

        abstract void setDuration(final long duration);

        abstract long getDuration();

        abstract boolean isRunning();

    }

    /**
     * Set once in the constructor and never replaced, so every call goes to one backend.
     */
    private final AnimatorImpl impl;

    AnimatorCompat(final AnimatorImpl impl) {
        this.impl = impl;
    }

    public void start() {
        this.impl.start();
    }

    public void cancel() {
        this.impl.cancel();
    }

    public void end() {
        this.impl.end();
    }

    public void setInterpolator(final Interpolator interpolator) {
        this.impl.setInterpolator(interpolator);
    }

    /**
     * A null listener clears the backend listener; otherwise each call installs a new wrapper that
     * forwards start, end and cancel with this facade as the argument.
     */
    public void setListener(final AnimatorListener listener) {
        if (listener != null) {
            this.impl.setListener(new AnimatorImpl.ImplListener() {
                @Override
                public void onStart() {
                    listener.onAnimationStart(AnimatorCompat.this);
                }

                @Override
                public void onEnd() {
                    listener.onAnimationEnd(AnimatorCompat.this);
                }

                @Override
                public void onCancel() {
                    listener.onAnimationCancel(AnimatorCompat.this);
                }
            });
        } else {
            this.impl.setListener(null);
        }
    }

    /**
     * Same wrapping as setListener, so the update listener gets this facade. Passing null clears
     * the update listener.
     */
    public void setUpdateListener(final AnimatorUpdateListener updateListener) {
        if (updateListener != null) {
            this.impl.setUpdateListener(new AnimatorImpl.ImplUpdateListener() {
                @Override
                public void onUpdate() {
                    updateListener.onAnimationUpdate(AnimatorCompat.this);
                }
            });
        } else {
            this.impl.setUpdateListener(null);
        }
    }

    /**
     * Start and end go to the backend unchanged; progress is read back with getAnimatedIntValue or
     * getAnimatedFraction.
     */
    public void setIntValues(final int start, final int end) {
        this.impl.setIntValues(start, end);
    }

    public int getAnimatedIntValue() {
        return this.impl.getAnimatedIntValue();
    }

    public float getAnimatedFraction() {
        return this.impl.getAnimatedFraction();
    }

    public void setFloatValues(final float start, final float end) {
        this.impl.setFloatValues(start, end);
    }

    public float getAnimatedFloatValue() {
        return this.impl.getAnimatedFloatValue();
    }

    /**
     * The duration is passed through as given; getDuration reads it back from the backend.
     */
    public void setDuration(final long duration) {
        this.impl.setDuration(duration);
    }

    public long getDuration() {
        return this.impl.getDuration();
    }

    public boolean isRunning() {
        return this.impl.isRunning();
    }

}
