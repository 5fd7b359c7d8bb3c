/*
 * Saves and restores a LibVLC equalizer through a private SharedPreferences file. save writes the
 * on/off flag and the preset index; when on, it also writes the preamp and the band amps joined as
 * text. load builds a new equalizer from those values.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 * Keeps the enabled equalizer (preamp and comma-separated band amps) and the selected preset
 * position in preferences; a null equalizer saves the switched-off state.
 */
public class EqualizerStore {

    private static final String PREFS_NAME = "equalizer";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void save(Context context, MediaPlayer.Equalizer equalizer, int preset) {
        SharedPreferences.Editor edit = getPrefs(context).edit();
        // With a null equalizer the earlier preamp and bands stay in the file, but load ignores
        // them because enabled is false.
        edit.putBoolean("enabled", equalizer != null);
        edit.putInt("preset", preset);
        if (equalizer != null) {
            StringBuilder bands = new StringBuilder();
            for (int i = 0; i < MediaPlayer.Equalizer.getBandCount(); i++) {
                // Bands are written in band order, for example 3.0,-1.5,0.0.
                bands.append(i == 0 ? "" : ",").append(equalizer.getAmp(i));
            }
            edit.putFloat("preamp", equalizer.getPreAmp());
            edit.putString("bands", bands.toString());
        }
        // apply() updates the in-memory preferences at once and writes the file in the background.
        edit.apply();
    }

    // Null when the equalizer is switched off.
    public static MediaPlayer.Equalizer load(Context context) {
        SharedPreferences prefs = getPrefs(context);
        if (!prefs.getBoolean("enabled", false)) {
            return null;
        }
        MediaPlayer.Equalizer equalizer = MediaPlayer.Equalizer.create();
        equalizer.setPreAmp(prefs.getFloat("preamp", 0f));
        String[] bands = prefs.getString("bands", "").split(",");
        // Stops at the shorter of the stored list and the player's band count. Extra stored values
        // are dropped, and bands with no stored value keep what create() gave them.
        for (int i = 0; i < bands.length && i < MediaPlayer.Equalizer.getBandCount(); i++) {
            equalizer.setAmp(i, Float.parseFloat(bands[i]));
        }
        return equalizer;
    }

    public static int getPreset(Context context) {
        return getPrefs(context).getInt("preset", 0);
    }

    // Audio-only playback; no flag value adds an option.
    public static void applyOptions(Media media, Context context, int flags) {
        media.addOption(":no-video");
    }
}
