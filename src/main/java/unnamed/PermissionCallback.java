/*
 * PermissionRequest calls exactly one of these per answer, giving the refused names on denial.
 */
package unnamed;

import java.util.ArrayList;

// Answer to a PermissionRequest: all granted, or the permissions refused.
public interface PermissionCallback {
    void onGranted();

    void onDenied(ArrayList<String> deniedPerms);
}
