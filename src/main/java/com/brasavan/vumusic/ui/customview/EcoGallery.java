/*
 * Gallery whose selection callbacks go to an EcoGalleryAdapterView.OnItemSelectedListener, so
 * listeners written for that interface work with this framework widget.
 */
package com.brasavan.vumusic.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

// Horizontal, selectable strip of items (the framework's Gallery) reporting to an EcoGalleryAdapterView listener.
public class EcoGallery extends Gallery implements EcoGalleryAdapterView<SpinnerAdapter> {

    public EcoGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemSelectedListener(final EcoGalleryAdapterView.OnItemSelectedListener listener) {
        // The listener is wrapped in a framework listener. Each callback passes this gallery as
        // the parent in place of the AdapterView, with position and id unchanged, and a later call
        // replaces the wrapper.
        super.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemSelected(EcoGallery.this, view, position, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                listener.onNothingSelected(EcoGallery.this);
            }
        });
    }
}
