/*
 * Keeps the user's search history through AppHelper storage: a list that stops growing at ten
 * entries for one search case and an unbounded set for the other, reached through one lazily
 * created shared instance.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;

public class SearchHistory {
    private static SearchHistory instance = null;
    private HashSet<String> recentSearches;
    private ArrayList<String> mostSearches;
    private static int listIndex = -1;
    private static int evictIndex = -1;

    String searchItems[] = new String[10];
    int searchCount = 0;

    public static SearchHistory getInstance() {
        if (instance == null)
            instance = new SearchHistory();

        return instance;
    }

    /**
     * Any searchcase other than the two matched strings, compared ignoring case, saves nothing.
     */
    public void saveSearch(Context context, String searchItem, String searchcase) {
        if (searchcase.equalsIgnoreCase("MOST SERACH")) {
            mostSearches = AppHelper.getStringList(context, AppHelper.RECENTLY_PLAYED_SEARCH_KEY);
            AppHelper.saveRecentlyPlayed(context, addToSearchList(searchItem, mostSearches));
        } else if (searchcase.equalsIgnoreCase("RECENT SEARCH")) {
            recentSearches = (HashSet<String>) AppHelper.getStringSet(context, AppHelper.SEARCH_KEY);
            if (searchcase.equalsIgnoreCase("RECENT SEARCH")) {
                recentSearches.add(searchItem);
                AppHelper.saveSearchSet(context, recentSearches);
            }
        }
    }

    /**
     * Once the list holds ten or more items, a new item overwrites the slot at evictIndex, which
     * is static and cycles 0 to 9 across calls: with ten items, the next new searches replace
     * slots 0, 1, 2 and so on, wrapping after 9. An item already present leaves the list
     * unchanged.
     */
    public ArrayList<String> addToSearchList(String searchItem, ArrayList<String> searchList) {
        if (searchList == null) {
            searchList = new ArrayList<>();
            listIndex = -1;
        } else
            listIndex = searchList.size() - 1;

        if (!searchList.contains(searchItem)) {
            if (listIndex < 9) {
                listIndex++;
                searchList.add(searchItem);
            } else {
                if (evictIndex == 9)
                    evictIndex = -1;

                evictIndex++;
                searchList.remove(evictIndex);
                searchList.add(evictIndex, searchItem); // replace the element
            }
        }

        return searchList;
    }
}
