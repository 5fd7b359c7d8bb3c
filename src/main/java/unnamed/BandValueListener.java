/*
 * One-method callback that EqualizerBar calls on each slider value change.
 */
package unnamed;

// Receives an equalizer band's new value in dB.
public interface BandValueListener {
    void onValueChanged(float value);
}
