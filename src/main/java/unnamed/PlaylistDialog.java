/*
 * Dialog for naming a new playlist from a list of songs, or for renaming an existing one. Callers
 * choose the mode with setRenaming and setOriginalName before show(), which fills in the title and
 * name field for that mode. The done button checks the trimmed name and rejects a name that
 * already exists. It then creates or renames through PlaylistManager, closes the dialog, notifies
 * the optional listener and sends a local "playlistCreated" broadcast.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brasavan.vumusic.android.R;

import java.io.File;
import java.util.ArrayList;

public class PlaylistDialog extends Dialog {

    private ArrayList<Song> songs;
    private EditText nameEdit;
    private Button doneButton, cancelButton;
    private Context context;
    private TextView titleText;
    private boolean renaming;
    private String originalName;
    private ActionCallback listener;

    public PlaylistDialog(Context context, ArrayList<Song> songs, ActionCallback listener) {
        super(context);
        this.context = context;
        this.songs = songs;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_create_playlist);

        // Copies the current window attributes and changes only the size, so the dialog spans the
        // screen width and is as tall as its content.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(layoutParams);
        setCancelable(true);
        setup();
    }

    @Override
    public void show() {
        super.show();

        // These views exist only after super.show() has run onCreate on the first show. In rename
        // mode originalName must be non-null, and the cursor is placed after its last character,
        // for example at position 4 for "Rock".
        if (isRenaming()) {
            titleText.setText(R.string.rename_playlist);
            nameEdit.setText(getOriginalName());
            nameEdit.setSelection(getOriginalName().length());
        } else {
            nameEdit.setText("");

            titleText.setText(R.string.create_playlist);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clears the field so the next show starts from the text its mode sets.
        nameEdit.setText("");
    }

    private void setup() {
        bindViews();
        setListeners();
    }

    private void setListeners() {
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameEdit.getText().toString().trim();

                // A name that AppHelper.isBlank rejects does nothing: the dialog stays open and no
                // message is shown.
                if (!AppHelper.isBlank(name)) {

                    if (isRenaming()) {
                        final File filePath = new File(M3uPlaylistFile.MUSIC_DIR, name + ".m3u");
                        // When the new name differs from the original only in letter case, for
                        // example "Rock" to "rock", the file existence check is skipped and the
                        // rename goes ahead.
                        if(name.equalsIgnoreCase(getOriginalName())){
                            PlaylistManager.renamePlaylist(context, getOriginalName(), name);
                        }else{

                            if(filePath.exists()){
                                Toast.makeText(context, context.getString(R.string.same_name_already_exists), Toast.LENGTH_SHORT).show();
                                return;
                            } else{
                                PlaylistManager.renamePlaylist(context, getOriginalName(), name);
                            }
                        }

                    } else {

                        // New playlists are checked with PlaylistManager.playlistExists rather
                        // than the .m3u file test used for renames.
                        if(PlaylistManager.playlistExists(name)){
                            Toast.makeText(context, context.getString(R.string.same_name_already_exists), Toast.LENGTH_SHORT).show();
                            return;
                        } else{

                            // The analytics event is logged only for a newly created playlist,
                            // before its songs are added.
                            AnalyticsEvent event = new AnalyticsEvent();
                            event.setName(name );
                            Analytics.logEvent(context,"Playlist",event);
                            PlaylistManager.addSongsToPlaylist(context, name, songs, false);
                        }

                    }
                    // This runs for every name created or renamed above; a duplicate keeps the
                    // dialog open.
                    dismiss();
                    if (listener != null) {
                        listener.onConfirm();
                    }
                    // The broadcast goes through LocalBroadcastManager, so only receivers
                    // registered within this app get it. It is sent after renames as well as after
                    // creations.
                    Intent intent = new Intent();
                    intent.setAction("playlistCreated");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel tells the listener before dismissing, the reverse of the order used by
                // the done button.
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
            }
        });
    }


    private void bindViews() {
        doneButton = (Button) findViewById(R.id.btnDone);
        cancelButton = (Button) findViewById(R.id.btnCancel);
        nameEdit = (EditText) findViewById(R.id.etPlaylistName);
        titleText = (TextView) findViewById(R.id.tvTitle);
    }

    public boolean isRenaming() {
        return renaming;
    }

    public void setRenaming(boolean renaming) {
        this.renaming = renaming;
    }

    public String getOriginalName() {
        return originalName;
    }

    public void setOriginalName(String originalName) {
        this.originalName = originalName;
    }

}
