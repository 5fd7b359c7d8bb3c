/*
 * Builder-style request: set the callback, rationale and permissions, then call request().
 * request() checks each permission and asks PermissionHelper only for the missing ones. It keeps
 * those in asked so onResult can match each grant result to its name.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Asks for runtime permissions from an activity (a FragmentActivity) and reports to its callback;
 * already granted permissions are reported at once, and a denial shows the rationale as a toast.
 */
public class PermissionRequest {

    private final Context context;
    private PermissionCallback callback;
    private String rationale;
    private String[] permissions;
    /**
     * Only the permissions actually asked, in the order asked.
     */
    private String[] asked;

    public PermissionRequest(Context context) {
        this.context = context;
    }

    public PermissionRequest setCallback(PermissionCallback callback) {
        this.callback = callback;
        return this;
    }

    public PermissionRequest setRationale(String rationale) {
        this.rationale = rationale;
        return this;
    }

    public PermissionRequest setPermissions(String[] permissions) {
        this.permissions = permissions;
        return this;
    }

    public void request() {
        ArrayList<String> missing = new ArrayList<>();
        // permissions and callback must be set before this; a null one makes it throw.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // If everything is already granted, the callback runs at once and no dialog appears.
        if (missing.isEmpty()) {
            callback.onGranted();
        } else {
            asked = missing.toArray(new String[missing.size()]);
            PermissionHelper.request(context, this, asked);
        }
    }

    // Results come in the order asked.
    void onResult(int[] grantResults) {
        ArrayList<String> denied = new ArrayList<>();
        // Example: READ is already granted, so asked is [WRITE]; results [DENIED] give denied =
        // [WRITE].
        for (int i = 0; i < asked.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(asked[i]);
            }
        }
        if (denied.isEmpty()) {
            callback.onGranted();
        } else {
            // The toast shows on every denial, before the callback runs.
            Toast.makeText(context, rationale, Toast.LENGTH_LONG).show();
            callback.onDenied(denied);
        }
    }
}
