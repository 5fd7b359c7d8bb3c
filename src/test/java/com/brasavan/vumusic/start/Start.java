/*
 * Runs the whole app under Robolectric from a plain command line. main hands its two arguments to
 * the test through system properties, runs the test with JUnitCore, and sets the exit code from
 * the result. The test has to build the scene in a fixed order. The songs are copied and the media
 * provider registered before the launcher activity is built, so the library exists when the screen
 * starts. Then the permission is granted, the main looper is drained, the decor view is drawn, and
 * the view tree is walked for its texts.
 */
package com.brasavan.vumusic.start;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brasavan.vumusic.android.R;
import com.brasavan.vumusic.host.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: plays the phone's part. It boots the app from its manifest, puts copies of the given
 * music files on the emulated storage, fills the media-store stand-in from them, opens the
 * launcher activity, taps the storage-permission button and Allow as a user would, writes a PNG
 * of the screen and prints the texts that show.
 * Usage: Start MUSIC_FOLDER [PNG_FILE]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * JUnit creates the test class itself and cannot pass it parameters, so the properties carry
     * the arguments instead. With no arguments the folder is "music" and the image goes to
     * target/screen.png.
     */
    public static void main(String[] args) {
        System.setProperty("start.music", args.length > 0 ? args[0] : "music");
        System.setProperty("start.png", args.length > 1 ? args[1] : "target/screen.png");
        // Running through JUnitCore lets RobolectricTestRunner set up the emulated Android
        // environment, which a plain main does not have.
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Each failure's stack trace has already been printed above. The exit status is 0 only
        // when the test passed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The phone's storage holds copies, so deleting or renaming a song never touches the given
        // folder; its media store scans them.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File music = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MUSIC);
        music.mkdirs();
        // listFiles gives null when the folder is missing or is not a directory; then nothing is
        // copied and the library stays empty. Only top-level files are copied, and subfolders are
        // skipped.
        File[] given = new File(System.getProperty("start.music")).listFiles();
        if (given != null) {
            for (File file : given) {
                if (file.isFile()) {
                    Files.copy(file.toPath(), new File(music, file.getName()).toPath());
                }
            }
        }
        MediaStoreProvider provider = new MediaStoreProvider();
        // The provider is filled from the copies, not from the given folder, so every path it
        // reports lies on the emulated storage.
        provider.addFolder(music);
        // Registered under the media authority, the provider answers MediaStore queries made
        // through the content resolver. It must be in place before the activity is built.
        ShadowContentResolver.registerProviderInternal("media", provider);

        // The launcher class is read from the manifest's launch intent rather than named in code,
        // and that same intent is handed to the activity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start and resume and makes it visible. The
        // idle that follows runs what setup posted to the main looper.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        ShadowLooper.idleMainLooper();

        // The user taps the storage-permission panel's button, then Allow.
        View allow = activity.findViewById(R.id.btn_ok);
        // The button is tapped only while it is shown, so this whole step is skipped when the
        // panel is hidden.
        if (allow.isShown()) {
            allow.performClick();
            ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
            shadowOf(app).grantPermissions(asked.requestedPermissions);
            // A new int array is all zeros, which equals PackageManager.PERMISSION_GRANTED, so
            // every requested permission is reported as granted.
            int[] granted = new int[asked.requestedPermissions.length];
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        }
        // Several idle rounds give the work set off by the grant, and whatever it posts in turn,
        // time to finish before the screen is drawn.
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper();
        }

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. A zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("start.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
        // The texts are printed after the image path, in view-tree order.
        printTexts(root);
    }

    /**
     * Walks the tree depth first and prints every shown TextView that has text; buttons are
     * included because they extend TextView. Views inside a hidden group are still visited but
     * never printed, since isShown checks every ancestor.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
