/*
 * Example: clamp(1.5f, 0f, 1f) is 1f, and NaN passes through unchanged.
 */
package unnamed;

// Keeps a value within [min, max].
public class RangeUtils {

    public static float clamp(float value, float min, float max) {
        return value < min ? min : (value > max ? max : value);
    }
}
