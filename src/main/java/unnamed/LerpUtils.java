/*
 * Fractions outside 0..1 extrapolate. The int version rounds the offset: lerp(0, 10, 0.25f) = 0 +
 * round(2.5) = 3.
 */
package unnamed;

// Linear interpolation from start (fraction 0) to end (fraction 1).
public class LerpUtils {

    public static int lerp(int start, int end, float fraction) {
        return start + Math.round((end - start) * fraction);
    }

    public static float lerp(float start, float end, float fraction) {
        return start + (end - start) * fraction;
    }
}
