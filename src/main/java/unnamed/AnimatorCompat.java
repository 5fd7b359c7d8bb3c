package unnamed;

import android.view.animation.Interpolator;

/**
 * Public facade over an AnimatorImpl. Every call is forwarded unchanged, so behaviour depends
 * entirely on the impl supplied.
 */
public class AnimatorCompat {

    public interface AnimatorListener {

        void onAnimationStart(final AnimatorCompat animation);

        void onAnimationEnd(final AnimatorCompat animation);

        void onAnimationCancel(final AnimatorCompat animation);

    }

    public interface AnimatorProvider {

        AnimatorCompat getAnimator();

    }

    public interface EndAction {

        void run(final AnimatorCompat animator);

    }

    /**
     * No-op listener, so callers override only the callbacks they need.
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
     * Backend contract. Its callbacks carry no animator argument; the facade adds itself when
     * forwarding.
     */
    abstract static class AnimatorImpl {

        interface ImplListener {
            void onStart();

            void onEnd();

            void onCancel();

        }

        interface ImplEndAction {

            void run();

        }

        abstract void start();

        abstract void cancel();

        abstract void end();

        abstract void setInterpolator(final Interpolator interpolator);

        abstract void setListener(final ImplListener listener);

        abstract void setEndAction(final ImplEndAction endAction);

        abstract void setPosition(final int x, final int y);

        abstract int getPosition();

        abstract float getRotation();

        abstract void setScale(final float x, final float y);

        abstract float getScale();

        abstract void setStartDelay(final long delay);

        abstract long getStartDelay();

        abstract boolean isRunning();

    }

    private final AnimatorImpl impl;

    /**
     * Package-private, so only classes in this package create instances.
     */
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
     * Wraps the listener so callbacks receive this facade rather than the impl. Passing null
     * clears the impl's listener.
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
     * Same wrapping as setListener, so the action gets this facade. Passing null clears the end
     * action.
     */
    public void setEndAction(final EndAction endAction) {
        if (endAction != null) {
            this.impl.setEndAction(new AnimatorImpl.ImplEndAction() {
                @Override
                public void run() {
                    endAction.run(AnimatorCompat.this);
                }
            });
        } else {
            this.impl.setEndAction(null);
        }
    }

    public void setPosition(final int x, final int y) {
        this.impl.setPosition(x, y);
    }

    public int getPosition() {
        return this.impl.getPosition();
    }

    public float getRotation() {
        return this.impl.getRotation();
    }

    public void setScale(final float x, final float y) {
        this.impl.setScale(x, y);
    }

    public float getScale() {
        return this.impl.getScale();
    }

    public void setStartDelay(final long delay) {
        this.impl.setStartDelay(delay);
    }

    public long getStartDelay() {
        return this.impl.getStartDelay();
    }

    public boolean isRunning() {
        return this.impl.isRunning();
    }

}
