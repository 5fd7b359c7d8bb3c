/*
 * A non-cancelable spinner dialog that replaces the ProgressDialog layout with its own and can
 * tint the spinner. The progress bar is looked up in onCreate, which runs during the first show(),
 * so show() can reach it after calling super.show().
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Window;
import android.widget.ProgressBar;

import com.brasavan.vumusic.android.R;
import com.brasavan.vumusic.application.TheApplication;

public class LoadingDialog extends ProgressDialog {

    public ProgressBar progressBar;
    private int progress = 0;
    private Context context;
    private String[] loadingMessages;
    private int messageIndex = 0;
    private int messageIntervalMs = 5000;
    private int tintColor;
    private TheApplication app;

    //-----------------------------------------------------------------------
    // Constructor

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        loadingMessages = context.getResources().getStringArray(R.array.loading_messages);
        app = (TheApplication) context.getApplicationContext();
    }

    @Override
    public void show() {
        // super.show() has to come first. On the first call it runs onCreate, which assigns
        // progressBar; before that the field is null.
        super.show();
        messageIndex = 0;
        // Zero means no tint. Any other colour is drawn over the spinner with SRC_ATOP.
        if(tintColor != 0)
            progressBar.getIndeterminateDrawable().setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress_bar);
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimationShare;
        setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // Back presses and touches outside the dialog do not close it.
        setCancelable(false);
    }
}
