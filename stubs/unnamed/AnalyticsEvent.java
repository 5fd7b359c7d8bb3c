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

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOutput() {
        return output;
    }

    public void setOutput(String output) {
        this.output = output;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public int getPlayedSeconds() {
        return playedSeconds;
    }

    public void setPlayedSeconds(int playedSeconds) {
        this.playedSeconds = playedSeconds;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getTotalSeconds() {
        return totalSeconds;
    }

    public void setTotalSeconds(int totalSeconds) {
        this.totalSeconds = totalSeconds;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public boolean isInteractive() {
        return interactive;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public boolean isNonInteraction() {
        return nonInteraction;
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
