/*
 * Lets a selection listener take EcoGallery as its parent without depending on the framework's
 * AdapterView type; EcoGallery implements it.
 */
package com.brasavan.vumusic.ui.customview;

import android.view.View;
import android.widget.Adapter;

// The adapter view side of EcoGallery, as its selection listener sees it.
public interface EcoGalleryAdapterView<T extends Adapter> {

    interface OnItemSelectedListener {
        void onItemSelected(EcoGalleryAdapterView<?> parent, View view, int position, long id);

        void onNothingSelected(EcoGalleryAdapterView<?> parent);
    }
}
