/*
 * Drives an empty-state alert inside a layout that the caller has already inflated. The
 * constructor looks up the alert's views once, and later calls only change their visibility, text
 * and images. showAlertType maps a type key to a title, message, icon and background, and hands
 * them to updateAlert, which makes the alert visible and applies them. setAlertVisible shows or
 * hides the alert on its own; hiding uses GONE, so the alert also stops taking up layout space.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasavan.vumusic.android.R;

public class AlertView {

    private LinearLayout alertLayout;
    private ImageView alertIcon;
    private ImageView alertBackground;
    private ImageView refreshIcon;
    private TextView  titleText, messageText;
    private Context context;

    /**
     * The inflated layout must contain every alert view id looked up in bindViews, or the later
     * setters will fail on a null view.
     */
    public AlertView(Context context, View inflatedLayout) {
        this.context = context;
        init(inflatedLayout);
    }

    //-----------------------------------------------------------------------
    // Private methods

    /**
     * Initialises the controller by binding the views.
     */
    private void init(View inflatedLayout) {
        bindViews(inflatedLayout);
    }

    private void bindViews(View layout) {
        alertIcon = (ImageView) layout.findViewById(R.id.alertIconIv);
        alertBackground = (ImageView) layout.findViewById(R.id.alertBgIv);
        refreshIcon = (ImageView) layout.findViewById(R.id.refreshIv);
        titleText  = (TextView) layout.findViewById(R.id.alertTitleTv);
        messageText = (TextView) layout.findViewById(R.id.alertMsgTv);
        alertLayout = (LinearLayout) layout.findViewById(R.id.alertLayout);
    }

    public void setAlertVisible(boolean visible) {
        if (visible) {
            alertLayout.setVisibility(View.VISIBLE);
        } else {
            alertLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The key must be non-null and is compared case-sensitively. "music", "playlist" and
     * "playlistFav" share the message and icon, each has its own title, and "playlistFav" also has
     * its own background. Any other key, such as "Music", keeps the empty strings and passes 0 for
     * both drawable ids.
     */
    public void showAlertType(String type) {

        String message = "", title = "";
        int alertIconVal = 0, alertBackgroundVal = 0;
        alertLayout.setVisibility(View.VISIBLE);
        if (type.equals("music")) {
            message = context.getResources().getString(R.string.vu_tunes_alert_msg);
            title = context.getResources().getString(R.string.vu_tunes_alert_title);
            alertIconVal = R.drawable.no_media_vu_tunes_icon;
            alertBackgroundVal = R.drawable.no_media_vutunes_bg;
        } else if (type.equals("playlist")) {
            message = context.getResources().getString(R.string.vu_tunes_alert_msg);
            title = context.getResources().getString(R.string.playlist_alert_title);
            alertIconVal = R.drawable.no_media_vu_tunes_icon;
            alertBackgroundVal = R.drawable.no_media_vutunes_bg;
        } else if (type.equals("playlistFav")) {
            message = context.getResources().getString(R.string.vu_tunes_alert_msg);
            title = context.getResources().getString(R.string.playlist_fav_alert_title);
            alertIconVal = R.drawable.no_media_vu_tunes_icon;
            alertBackgroundVal = R.drawable.no_media_playlist_fav;
        }
        updateAlert(title, message, alertIconVal, alertBackgroundVal);
    }

    private void updateAlert(String title, String message, int alertIconVal, int alertBackgroundVal) {
        alertLayout.setVisibility(View.VISIBLE);
        messageText.setText(message);
        titleText.setText(title);
        alertBackground.setImageResource(alertBackgroundVal);
        alertIcon.setImageResource(alertIconVal);
    }

}
