/*
 * A ContentObserver that logs at wtf level when it is constructed; the one-argument onChange
 * forwards to the empty two-argument onChange and then logs the selfChange flag, and nothing else
 * happens on a change.
 */
package unnamed;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

public class FileChangeObserver extends ContentObserver {

    public FileChangeObserver(Handler handler) {
        super(handler);
        Log.wtf("FileAddDeleteUpdateObserver","IN");
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {

    }
    @Override
    public void onChange(boolean selfChange) {
        this.onChange(selfChange, null);
        Log.wtf("FileAddDeleteUpdateObserver","selfChange - "+selfChange);
    }
}
