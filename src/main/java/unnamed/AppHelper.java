/*
 * Static helpers for an Android music app: a check for whether a service is running, colour
 * darkening, image loading through Glide and Universal Image Loader, setting a song as the phone
 * ringtone through MediaStore, and reading and writing settings. Settings go to three
 * SharedPreferences stores. The pre-amp and equalizer bands go to the file named by PREFS_NAME,
 * JSON string lists go to the default preferences, and string sets go to a file named by
 * TIME_BOMB_KEY. The same key in different stores therefore holds separate values.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brasavan.vumusic.android.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class AppHelper {
    public static String PREFS_NAME = "myPref";
    public static String PRE_AMP_KEY = "custom_pre_amp";
    public static String EQUALIZER_BANDS_KEY = "custom_equalizer_bands";
    public static String SEARCH_KEY = "SAVE_SEARCH";
    public static String RECENTLY_PLAYED_SEARCH_KEY = "SAVE_SEARCH_FOR_RECENTLY_PLAYED";
    public static String TIME_BOMB_KEY = "TIME_BOMB";
    public static Handler handler;
    /**
     * Reassigned to the TIME_BOMB_KEY store by getStringSet and saveSearchSet on each call; the
     * other methods use getPrefs or local variables instead.
     */
    public static SharedPreferences preferences;


    private static SharedPreferences getPrefs(Context c) {
        return c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static void saveString(Context c, String key, String value) {
        SharedPreferences.Editor edit = getPrefs(c).edit();
        edit.putString(key, value);
        // commit writes synchronously, so the caller waits until the value is on disk.
        edit.commit();
    }

    private static String getString(Context c, String key) {
        // Returns null when the key was never saved, so getEqualizerBands yields null until
        // setEqualizerBands has run.
        return getPrefs(c).getString(key, null);
    }

    private static void saveFloat(Context c, String key, float value) {
        SharedPreferences.Editor edit = getPrefs(c).edit();
        edit.putFloat(key, value);
        edit.commit();
    }

    private static float getFloat(Context c, String key) {
        // Defaults to 0f, so getPreAmp returns 0 before any value is saved.
        return getPrefs(c).getFloat(key, 0f);
    }

    public static boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Compares fully qualified class names, so a service class with the same simple name in
        // another package does not match.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static int darken(int colour) {
        float factor = 0.8f;
        float[] hsv = new float[3];
        Color.colorToHSV(colour, hsv);
        // Only the value (brightness) channel is scaled, keeping hue and saturation: V = 1.0
        // becomes 0.8 and V = 0.5 becomes 0.4. HSVToColor(hsv) returns an opaque colour, so the
        // input's alpha is not kept.
        hsv[2] *= factor;
        return Color.HSVToColor(hsv);
    }

    public static boolean isBlank(String str) {
        // Whitespace-only input counts as blank: "  " trims to length 0 and returns true.
        return str == null || str.trim().length() <= 0;
    }

    public static void loadImageInto(Context context, String url, ImageView imageView) {
        // The cover_art_1 drawable shows until the URL loads, and centerCrop fills the view by
        // cropping whatever overflows.
        Glide.with(context).load(url).placeholder(R.drawable.cover_art_1).centerCrop().into(imageView);

    }

    public static Bitmap loadBitmapFromResource(Context context, int resourceId) {

        return ImageLoader.getInstance().loadImageSync("drawable://" + resourceId);
    }

    public static Bitmap loadBitmap(Context context, String url) {

        return ImageLoader.getInstance().loadImageSync(url);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static void setRingtone(Context context, Song song) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // startActivity returns at once, so the second canWrite check runs before the user can
            // grant access on the opened screen; the ringtone is set only when permission was
            // already held, and otherwise the call has to be repeated after granting.
            if (!Settings.System.canWrite(context)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + context.getPackageName()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            if (Settings.System.canWrite(context)) {
                applyRingtone(context, song);
            }
        } else {
            // Below M there is no runtime WRITE_SETTINGS check, so the ringtone is applied
            // directly.
            applyRingtone(context, song);
        }
    }

    private static void applyRingtone(Context context, Song song) {
        String[] projection = {MediaStore.Audio.AudioColumns._ID};
        String[] columnPath = {song.getPath()};
        ContentResolver cr = context.getContentResolver();
        Uri uri;
        // The value of song.getPath() is matched against the DATA column; an existing row's id is
        // reused, otherwise a row is inserted with that value and the title.
        Cursor cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Audio.AudioColumns.DATA + " = ? ", columnPath, null);
        if (cursor != null && cursor.getCount() >= 1) {
            // Only the first matching row's id is used when several rows share the same DATA
            // value.
            cursor.moveToNext();
            long id = cursor.getLong(0);
            uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
        } else {
            ContentValues cv = new ContentValues();
            cv.put(MediaStore.Audio.AudioColumns.DATA, song.getPath());
            cv.put(MediaStore.Audio.AudioColumns.TITLE, song.getTitle());
            uri = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cv);
        }
        if (cursor != null)
            cursor.close();
        // The toast is shown after setting the URI, whichever branch produced it.
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
        Toast.makeText(context, R.string.toast_ringtone_chaned, Toast.LENGTH_SHORT).show();
    }

    public static void setPreAmp(Context c, float value) {
        saveFloat(c, PRE_AMP_KEY, value);
    }

    public static float getPreAmp(Context c) {
        return getFloat(c, PRE_AMP_KEY);
    }

    public static void setEqualizerBands(Context c, String values) {
        saveString(c, EQUALIZER_BANDS_KEY, values);
    }

    public static String getEqualizerBands(Context c) {
        return getString(c, EQUALIZER_BANDS_KEY);
    }

    /**
     * Reads a list that saveRecentlyPlayed stored as a JSON array. A missing key gives a null json
     * string, and Gson returns null for it, so callers get null rather than an empty list.
     */
    public static ArrayList<String> getStringList(Context context, String key) {
        ArrayList<String> list;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String json = preferences.getString(key, null);
        Gson converter = new Gson();
        // The anonymous TypeToken subclass keeps the generic type ArrayList<String>, so Gson
        // builds a list of String elements.
        list = converter.fromJson(json, new TypeToken<ArrayList<String>>() {
        }.getType());
        return list;
    }

    public static Set<String> getStringSet(Context context, String key) {
        Set<String> stringSet = new HashSet<>();
        preferences = context.getSharedPreferences(TIME_BOMB_KEY, Context.MODE_PRIVATE);
        // Returns the stored set, or the new empty set when the key is absent; SharedPreferences
        // does not allow the returned stored set to be modified, so callers must copy it before
        // changing it.
        stringSet = preferences.getStringSet(key, stringSet);
        return stringSet;
    }

    public static void saveSearchSet(Context context, HashSet<String> timeBombSet) {
        preferences = context.getSharedPreferences(TIME_BOMB_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // The key is removed and applied first, and the new set is then put and applied with the
        // same editor; both apply calls write asynchronously. The set is read back through
        // getStringSet(context, SEARCH_KEY).
        editor.remove(SEARCH_KEY);
        editor.apply();
        editor.putStringSet(SEARCH_KEY, timeBombSet);
        editor.apply();
    }

    public static void saveRecentlyPlayed(Context context, ArrayList<String> searchList) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        Gson converter = new Gson();
        // The list becomes a JSON array string, for example ["a","b"], which getStringList parses
        // back under RECENTLY_PLAYED_SEARCH_KEY.
        String json = converter.toJson(searchList);
        editor.putString(RECENTLY_PLAYED_SEARCH_KEY, json);
        editor.commit();
    }
}
