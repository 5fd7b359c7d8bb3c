/*
 * Shows a storage-permission panel only when the platform needs that permission and write access
 * is not yet granted, fills its picture and text for the requested screen, and makes the allow
 * button ask for read and write storage access. A granted request is announced through a local
 * broadcast, so screens waiting for storage can react and reload.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasavan.vumusic.android.R;

import java.util.ArrayList;

public class MusicPermissionView {

    static public void setupPermissionView(final Context context, String permissionDialog, RelativeLayout panel, TextView message, ImageView image, TextView allow) {
        // When needsStoragePermission is false the grant check is skipped entirely and the panel
        // stays hidden.
        if (PermissionHelper.needsStoragePermission()) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED)
                panel.setVisibility(View.GONE);
            else {
                panel.setVisibility(View.VISIBLE);
            }
        } else
            panel.setVisibility(View.GONE);

        // Only "Music" sets the picture and text; any other value leaves both views as they were,
        // and a null value throws from the string switch.
        switch (permissionDialog) {
            case "Music":
                image.setImageResource(R.drawable.music_dummy_screen);
                message.setText(R.string.permission_text_music);
                break;
        }

        allow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionRequest mPermissionRequest = new PermissionRequest(context)
                        .setCallback(new PermissionCallback() {
                            @Override
                            public void onGranted() {
                                // tell listeners that storage access was granted
                                Intent intent = new Intent();
                                intent.setAction("permission_write_external_storage");
                                // Only receivers registered with LocalBroadcastManager in this
                                // process get this action; the panel itself is not hidden here.
                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                            }

                            // A denial does nothing, so the panel stays visible for another tap.
                            @Override
                            public void onDenied(ArrayList<String> deniedPerms) {
                            }
                        })
                        .setRationale("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                        .setPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE});
                mPermissionRequest.request();
            }
        });
    }
}
