/*
 * Holds at most one waiting PermissionRequest in a static field. request() stores it, makes sure
 * the headless ResultFragment is attached to the activity and asks through that fragment. The
 * system's answer then lands in the fragment, which clears the field and hands the grant results
 * to the stored request.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

/**
 * Runtime storage permission. A PermissionRequest waits here while the system asks; the answer
 * comes back through a headless fragment added to the asking activity.
 */
public class PermissionHelper {

    /**
     * The same code serves every request, and the fragment does not check it.
     */
    private static final int REQUEST_CODE = 7;
    private static final String FRAGMENT_TAG = "permission_request";
    /**
     * A second request made before the first is answered replaces it, and the first request's
     * callback is then never called.
     */
    private static PermissionRequest pending;

    // Runtime permissions exist from API 23 (Marshmallow).
    public static boolean needsStoragePermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    // Asks for storage access with no one waiting for the answer.
    public static void requestStoragePermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
    }

    // Forgets the request waiting for an answer, so a late answer reaches no one.
    public static void clearPermissionRequest() {
        pending = null;
    }

    static void request(Context context, PermissionRequest request, String[] permissions) {
        pending = request;
        // The context must be a FragmentActivity, or this cast throws.
        FragmentManager manager = ((FragmentActivity) context).getSupportFragmentManager();
        Fragment fragment = manager.findFragmentByTag(FRAGMENT_TAG);
        // The fragment is reused when an earlier request already added it.
        if (fragment == null) {
            fragment = new ResultFragment();
            // Committed now rather than queued, because a fragment must be attached to its
            // activity before requestPermissions is called on it.
            manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
        }
        fragment.requestPermissions(permissions, REQUEST_CODE);
    }

    // Headless fragment that receives the system's answer.
    public static class ResultFragment extends Fragment {
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            PermissionRequest request = pending;
            // Cleared before the callback, so a new request started from inside the callback is
            // not wiped.
            pending = null;
            if (request != null) {
                request.onResult(grantResults);
            }
        }
    }
}
