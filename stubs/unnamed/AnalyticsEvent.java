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

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder("AnalyticsEvent{");
        if (action != null) s.append(" action=").append(action);
        if (album != null) s.append(" album=").append(album);
        if (artist != null) s.append(" artist=").append(artist);
        if (category != null) s.append(" category=").append(category);
        if (label != null) s.append(" label=").append(label);
        if (name != null) s.append(" name=").append(name);
        if (output != null) s.append(" output=").append(output);
        if (page != null) s.append(" page=").append(page);
        if (playedSeconds != 0) s.append(" playedSeconds=").append(playedSeconds);
        if (source != null) s.append(" source=").append(source);
        if (totalSeconds != 0) s.append(" totalSeconds=").append(totalSeconds);
        if (screenName != null) s.append(" screenName=").append(screenName);
        if (interactive) s.append(" interactive");
        if (nonInteraction) s.append(" nonInteraction");
        return s.append(" }").toString();
    }
}
