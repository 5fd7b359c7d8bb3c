/*
 * Turns touches on a view into left and right swipe callbacks. onTouch feeds every event to a
 * GestureDetector, whose listener classifies flings. Subclasses override onSwipeLeft and
 * onSwipeRight, which do nothing here.
 */
package unnamed;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeListener implements View.OnTouchListener {

    private final GestureDetector detector;

    public SwipeListener(Context context) {
        detector = new GestureDetector(context, new SwipeGestureListener());
    }

    final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

        private SwipeGestureListener() {
        }

        /**
         * Returning true claims the down event, so onTouch returns true and the later move and up
         * events reach the detector; without it no fling would be seen.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean handled = false;
            float deltaX = e2.getX() - e1.getX();
            float deltaY = e2.getY() - e1.getY();
            // Only mostly horizontal swipes that pass the distance and velocity thresholds count.
            if (Math.abs(deltaX) > Math.abs(deltaY)) {
                // With deltaX 150, deltaY 40 and velocityX 300, onSwipeRight is called; with
                // deltaX -150 it is onSwipeLeft; a deltaX of 80 is ignored.
                if (Math.abs(deltaX) > 100.0F
                        && Math.abs(velocityX) > 100.0F) {
                    if (deltaX > 0) {
                        onSwipeRight();
                    } else {
                        onSwipeLeft();
                    }
                    handled = true;
                }
            }
            return handled;
        }

    }

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return detector.onTouchEvent(event);
    }
}
