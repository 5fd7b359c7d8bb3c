/*
 * Shows a two-button confirmation dialog with a caller-supplied message and reports the choice to
 * an ActionCallback. Views are bound and listeners attached in onCreate, after the content layout
 * is set. Each button dismisses the dialog first and then calls onConfirm or onCancel on the
 * listener.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.brasavan.vumusic.android.R;

public class ConfirmationDialog extends Dialog {

    private Context context;
    private Button selectButton, discardButton;
    private TextView messageText, titleText, disclaimerText;
    /**
     * Called without a null check, so it must be non-null.
     */
    private ActionCallback listener;
    private String message;

    public ConfirmationDialog(Context context, String message, ActionCallback listener) {
        super(context);
        // A transparent window background leaves only the layout's own drawing visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setType(8);
        this.context = context;
        this.listener = listener;
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before content is added to the window, which is
        // why it comes before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirmation_dialog);
        populate();
    }

    private void populate() {
        bindViews();
        setListeners();
        messageText.setText(message);
    }

    private void bindViews() {
        selectButton = (Button) findViewById(R.id.select);
        discardButton = (Button) findViewById(R.id.discard);
        messageText = (TextView) findViewById(R.id.msgTv);
        titleText = (TextView) findViewById(R.id.tvTitle);
        disclaimerText = (TextView) findViewById(R.id.dialog_disclaimer);
    }

    private void setListeners() {
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is already closed when onConfirm runs.
                dismiss();
                listener.onConfirm();
            }
        });

        discardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Discard mirrors select: dismiss first, then onCancel.
                dismiss();
                listener.onCancel();
            }
        });
    }


}
