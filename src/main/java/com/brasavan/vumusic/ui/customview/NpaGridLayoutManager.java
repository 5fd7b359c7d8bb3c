/*
 * Lays out RecyclerView items in spanCount columns, turning off the predictive animation pass.
 */
package com.brasavan.vumusic.ui.customview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

// GridLayoutManager without predictive item animations.
public class NpaGridLayoutManager extends GridLayoutManager {

    public NpaGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // Returning false makes RecyclerView skip its pre-layout pass for predictive animations.
        return false;
    }
}
