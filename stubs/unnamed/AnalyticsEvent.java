/*
 * Holds the fields set on an event before Analytics.logEvent. This stub has no getters, and its
 * logEvent logs only the category argument, so none of these values leaves the object.
 */
package unnamed;

/**
 * Stand-in for the analytics service's event (its server is not reachable from the host): a plain
 * bean of the fields the app sets on an event before Analytics.logEvent.
 */
public class AnalyticsEvent {

    private String action;
    private String album;
    private String artist;
    private String category;
    private String label;
    private String name;
    private String output;
    private String page;
    private int playedSeconds;
    private String source;
    private int totalSeconds;
    private String screenName;
    private boolean interactive;
    private boolean nonInteraction;

    public void setAction(String action) {
        this.action = action;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOutput(String output) {
        this.output = output;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public void setPlayedSeconds(int playedSeconds) {
        this.playedSeconds = playedSeconds;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTotalSeconds(int totalSeconds) {
        this.totalSeconds = totalSeconds;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public void setNonInteraction(boolean nonInteraction) {
        this.nonInteraction = nonInteraction;
    }
}
