/*
 * Takes the ORMLite helper from OpenHelperManager on the first getDatabaseHelper() call and gives
 * it back in onDestroy. OpenHelperManager counts these takes, so each activity that took one
 * releases exactly one.
 */
package com.brasavan.vumusic.ui.activity;

import android.support.v7.app.AppCompatActivity;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

/**
 * AppCompatActivity that holds the ORMLite helper H (the class named by the subclass's type
 * argument) from its first use until onDestroy.
 */
public abstract class BaseActivity<H extends OrmLiteSqliteOpenHelper> extends AppCompatActivity {

    private H helper;

    @SuppressWarnings("unchecked")
    public H getDatabaseHelper() {
        if (helper == null) {
            helper = (H) OpenHelperManager.getHelper(this);
        }
        return helper;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Release only if taken, so an activity that never used the database leaves the shared
        // count alone.
        if (helper != null) {
            OpenHelperManager.releaseHelper();
            helper = null;
        }
    }
}
