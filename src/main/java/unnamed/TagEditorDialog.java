/*
 * A full-screen dialog for editing a song's title, album and artist, which also renames the song's
 * file to match the new title. The constructor records the song's values before any edit. onCreate
 * sizes the window, binds the views, sets the listeners, fills the fields and logs a page view.
 * Submit checks the three fields in order, writes the new values into the Song, and calls
 * renameSong on the app component. On success the caller is told through onConfirm; on failure the
 * Song gets its old values back. Cancel dismisses the dialog and calls onCancel.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.brasavan.vumusic.android.R;
import com.brasavan.vumusic.application.TheApplication;

import java.io.File;

public class TagEditorDialog extends Dialog {

    private Context context;
    private TheApplication app;
    private EditText trackNameField, albumField, artistField, genresField;
    private Button submitButton, cancelButton;
    private String originalAlbum, originalArtist, originalGenre, trackName;
    private Song song;
    private ImageView artView;

    /**
     * onConfirm fires only after a successful rename and onCancel only from the cancel button.
     * Closing with back, which setCancelable(true) allows, calls neither.
     */
    private ActionCallback callback;

    /**
     * The originals are captured before any edit, so renameSong receives the values the song had
     * when the dialog opened. albumField pairs with the song's album and artistField with its
     * artist, and originalAlbum and originalArtist follow the same pairing.
     */
    public TagEditorDialog(Context context, Song song, TheApplication app, ActionCallback callback) {
        super(context);
        // A transparent window background means only the layout's own content is drawn, without
        // the default dialog background.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.context = context;
        this.app = app;
        this.song = song;
        trackName = song.getTitle();
        originalAlbum = song.getAlbum();
        originalArtist = song.getArtist();
        originalGenre = song.getGenre();

        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, which is why this comes ahead
        // of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tag_editor_new);
        // Width is set to match the parent and height to wrap content. setLayout below then sets
        // both to match the parent, so the window ends up filling the screen.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getWindow().getAttributes());
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setCancelable(true);
        setupUi();

        AnalyticsEvent evt = new AnalyticsEvent();
        evt.setLabel("Tag Editor");
        Analytics.logEvent(context, "Page View", evt);

    }

    private void setupUi() {
        initUi();
    }

    public void initUi() {
        // The views are bound first, because setListeners and populateFields both use these
        // fields.
        bindViews();
        setListeners();
        populateFields();
    }

    private void bindViews() {
        trackNameField = (EditText) findViewById(R.id.etTrackName);
        albumField = (EditText) findViewById(R.id.etAlbum);
        artistField = (EditText) findViewById(R.id.etArtist);
        genresField = (EditText) findViewById(R.id.etGenres);
        submitButton = (Button) findViewById(R.id.btnSubmit);
        cancelButton = (Button) findViewById(R.id.btnCancel);

        artView = (ImageView) findViewById(R.id.img_view);
    }

    private void populateFields() {
        if (song != null) {
            // trackName still holds the title captured by the constructor at this point.
            trackNameField.setText(trackName);
            albumField.setText(song.getAlbum());
            artistField.setText(song.getArtist());
            // The album art is loaded from the media store's album-art content URI for the song's
            // album id.
            String str = "content://media/external/audio/albumart/" + song.getAlbumId();
            AppHelper.loadImageInto(context, str, artView);
        }
    }

    private void setListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the caller is told of the cancel.
                TagEditorDialog.this.dismiss();
                callback.onCancel();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AnalyticsEvent evt = new AnalyticsEvent();
                evt.setLabel("Tag Editor");
                Analytics.logEvent(context, "Clicks", evt);
                // The trimmed input replaces trackName, which then names the new file and is
                // passed to renameSong.
                trackName = trackNameField.getText().toString().trim();
                // The fields are checked in the order title, album, artist. The first blank one
                // shows its toast and leaves the dialog open so the user can correct it.
                if (AppHelper.isBlank(trackName)) {
                    Toast.makeText(context, context.getResources().getString(R.string.please_enter_trackname), Toast.LENGTH_LONG).show();
                } else {
                    String strAlbum = albumField.getText().toString().trim();
                    if (AppHelper.isBlank(strAlbum)) {
                        Toast.makeText(context, context.getResources().getString(R.string.please_enter_albumname), Toast.LENGTH_LONG).show();
                    } else {
                        String artistStr = artistField.getText().toString().trim();
                        if (AppHelper.isBlank(artistStr)) {
                            Toast.makeText(context, context.getResources().getString(R.string.please_enter_artistname), Toast.LENGTH_LONG).show();
                        } else {

                            // The file is renamed after the new track name in the same folder
                            String oldPath = song.getPath();
                            File oldFile = new File(oldPath);
                            // Example: with path "/music/old.mp3" and title "New Song", newPath
                            // becomes "/music/New Song.mp3". The extension is always ".mp3".
                            String newPath = oldFile.getParentFile().getAbsolutePath();
                            newPath = newPath + "/" + trackName + ".mp3";
                            File newFile = new File(newPath);

                            // The old title is kept so the Song can be restored if the rename
                            // fails.
                            String oldTitle = song.getTitle();
                            song.setTitle(trackName);
                            song.setPath(newPath);
                            song.setAlbum(strAlbum);
                            song.setArtist(artistStr);

                            if (albumField.getText().toString().trim().equalsIgnoreCase("")) {
                                song.setAlbum(originalAlbum);
                            }
                            if (artistField.getText().toString().trim().equalsIgnoreCase("")) {
                                song.setArtist(originalArtist);
                            }

                            // renameSong receives the Song already holding the new values, along
                            // with the pre-edit originals, and shows its own toast on failure.
                            if (app.getComponent().renameSong(context, oldFile, newFile, newPath, song,
                                    originalAlbum, originalArtist,
                                    originalGenre, trackName)) {
                                // The caller is notified before the saved toast appears.
                                callback.onConfirm();
                                Toast.makeText(context, R.string.text_saved, Toast.LENGTH_LONG).show();
                            } else {
                                // Nothing was saved: the song keeps what its file and row still hold.
                                song.setTitle(oldTitle);
                                song.setPath(oldPath);
                                song.setAlbum(originalAlbum);
                                song.setArtist(originalArtist);
                            }
                            // The dialog closes whether the rename succeeded or not; a validation
                            // failure never gets this far.
                            TagEditorDialog.this.dismiss();
                        }
                    }
                }
            }

        });
    }
}
