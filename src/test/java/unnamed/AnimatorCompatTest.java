/*
 * Drives AnimatorCompat, backed by ValueAnimatorImpl, on Robolectric's main-looper clock.
 * animator() builds a 0-to-1000 animation of 205 ms whose listeners append to calls and values.
 * Each test then advances the looper by set amounts and reads isRunning and getAnimatedIntValue at
 * known points.
 */
package unnamed;

import android.os.Looper;

import com.brasavan.vumusic.Phone;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AnimatorCompatTest extends Phone {

    /**
     * Callback names in firing order. JUnit builds a new instance for each test, so both lists
     * start empty every time.
     */
    private final List<String> calls = new ArrayList<>();
    private final List<Integer> values = new ArrayList<>();

    private AnimatorCompat animator() {
        final AnimatorCompat animator = new AnimatorCompat(new ValueAnimatorImpl());
        animator.setIntValues(0, 1000);
        animator.setDuration(205);
        animator.setListener(new AnimatorCompat.AnimatorListener() {
            @Override public void onAnimationStart(AnimatorCompat a) { calls.add("start"); }
            @Override public void onAnimationEnd(AnimatorCompat a) { calls.add("end"); }
            @Override public void onAnimationCancel(AnimatorCompat a) { calls.add("cancel"); }
        });
        animator.setUpdateListener(new AnimatorCompat.AnimatorUpdateListener() {
            @Override public void onAnimationUpdate(AnimatorCompat a) { values.add(a.getAnimatedIntValue()); }
        });
        return animator;
    }

    @Test
    public void runsToTheEndValueOnTheClock() {
        AnimatorCompat animator = animator();
        animator.start();
        // 100 of the 205 ms have passed, so the value must lie strictly inside the range, being
        // neither the start nor the end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(animator.isRunning());
        int middle = animator.getAnimatedIntValue();
        assertTrue(middle > 0 && middle < 1000);

        // 100 + 150 = 250 ms is past the 205 ms duration, so the run has finished exactly on 1000,
        // and the first and last updates seen were 0 and 1000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertFalse(animator.isRunning());
        assertEquals(1000, animator.getAnimatedIntValue());
        assertEquals(Arrays.asList("start", "end"), calls);
        assertEquals(Integer.valueOf(0), values.get(0));
        assertEquals(Integer.valueOf(1000), values.get(values.size() - 1));
    }

    @Test
    public void cancelStopsWhereItIs() {
        AnimatorCompat animator = animator();
        animator.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        animator.cancel();
        int stopped = animator.getAnimatedIntValue();
        // These 200 ms would carry an uncancelled run past its end, yet the value must stay where
        // cancel left it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        assertFalse(animator.isRunning());
        // Cancel is expected to report cancel and then end as well.
        assertEquals(Arrays.asList("start", "cancel", "end"), calls);
        assertEquals(stopped, animator.getAnimatedIntValue());
        assertTrue(stopped < 1000);
    }
}
