/*
 * Kinds of song list, each paired with a fixed integer code from 0 to 9 that getCode returns.
 */
package unnamed;

public enum ListType {

    SONG(0), ARTIST(1), ALBUM(2), PLAYLIST(3), FAVORITE(4), QUEUE(5), GENERS(6),
    MOSTPLAYED(7), RECENTPLAYED(8), PLAYLISTFAVOURITE(9);

    private final int code;

    ListType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
