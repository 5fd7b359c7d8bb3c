/*
 * Fills the most-search history to ten entries and checks what further saves do.
 */
package unnamed;

import com.brasavan.vumusic.Phone;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

public class SearchHistoryTest extends Phone {

    @Test
    public void mostSearchesKeepTenAndOverwriteInTurn() {
        SearchHistory history = SearchHistory.getInstance();
        for (int i = 0; i < 10; i++) {
            history.saveSearch(app, "song" + i, "MOST SERACH");
        }
        // The repeat of song3 takes no slot. song10 and song11 then overwrite slots 0 and 1 in
        // turn, leaving song9 at slot 9.
        history.saveSearch(app, "song3", "MOST SERACH");
        history.saveSearch(app, "song10", "MOST SERACH");
        history.saveSearch(app, "song11", "MOST SERACH");

        ArrayList<String> saved = AppHelper.getStringList(app, AppHelper.RECENTLY_PLAYED_SEARCH_KEY);
        assertEquals(10, saved.size());
        assertEquals("song10", saved.get(0));
        assertEquals("song11", saved.get(1));
        assertEquals("song9", saved.get(9));
    }
}
