/*
 * Plain data holder for one track, filled through setters. The widgets and the notification read
 * its title, album, artist, album id and playing flag.
 */
package unnamed;

public class Song {

    private int index;
    /**
     * Album id used to build the MediaStore album-art URI for the widgets and the notification.
     */
    private long albumId;
    private long id;
    private String title;
    private String album;
    private String artist;
    private String path;
    private String genre;
    /**
     * Per-song playing flag; the widgets show pause only when this flag and the component's
     * playing state are both true.
     */
    private boolean playing;
    private long duration;
    private int playCount;
    private boolean queued;
    /**
     * Selection flag with its own setter, separate from the playing flag.
     */
    private boolean selected;
    private long artistId;
    private int color;

    public void setIndex(int index) {
        this.index = index;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setArtistId(long artistId) {
        this.artistId = artistId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public boolean isPlaying() {
        return this.playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getPlayCount() {
        return playCount;
    }

    public boolean isQueued() {
        return queued;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getColor() {
        return color;
    }

    /**
     * Equality and hash use only the file path, so two rows for one file are equal and collide
     * in sets and maps. equals throws NullPointerException when the other song's path is null;
     * hashCode throws it when this one's is.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Song ? ((Song) o).getPath().equals(this.getPath()) : false;
    }

    @Override
    public int hashCode() {
        return this.getPath().hashCode();
    }

    @Override
    public String toString() {
        // Returns only the MediaStore id, e.g. "215" for an id of 215.
        return "" + id;
    }

}
