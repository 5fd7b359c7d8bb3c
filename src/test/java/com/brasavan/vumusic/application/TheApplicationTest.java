/*
 * Runs onCreate again on the booted app, then checks that the image loader is ready and the three
 * songs are grouped by album and sorted.
 */
package com.brasavan.vumusic.application;

import com.brasavan.vumusic.Phone;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TheApplicationTest extends Phone {

    @Test
    public void startLoadsTheLibraryAndStartsTheImageLoader() {
        app.onCreate();

        assertTrue(ImageLoader.getInstance().isInited());
        assertEquals(2, app.getComponent().getSongsByAlbum().get("First Album").size());
        assertEquals(1, app.getComponent().getSongsByAlbum().get("Second Album").size());
        // Night Drive is second both by title and by file name.
        assertEquals("Night Drive", app.getComponent().getSortedSongs().get(1).getTitle());
    }
}
