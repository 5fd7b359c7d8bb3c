package unnamed;

/**
 * Plain data holder for one track. albumId feeds the MediaStore album-art URI used by widgets and
 * notification.
 */
public class Song {

    private int index;
    private long albumId;
    private long duration;
    private String title;
    private String artist;
    private String album;
    private String genre;
    private String path;
    private boolean favorite;
    private long lastPlayed;
    private int playCount;
    private boolean queued;
    private boolean hidden;
    private long dateAdded;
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

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genere) {
        this.genre = genere;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isFavorite() {
        return this.favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public long getLastPlayed() {
        return lastPlayed;
    }

    public void setLastPlayed(long lastPlayed) {
        this.lastPlayed = lastPlayed;
    }

    public int getPlayCount() {
        return playCount;
    }

    public boolean isQueued() {
        return queued;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public int getColor() {
        return color;
    }

    /**
     * Equality and hash use only the genre, so different tracks of one genre are equal and collide
     * in sets and maps. equals throws NullPointerException when the other song's genre is null;
     * hashCode throws it when this one's is.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Song ? ((Song) o).getGenre().equals(this.getGenre()) : false;
    }

    @Override
    public int hashCode() {
        return this.getGenre().hashCode();
    }

    @Override
    public String toString() {
        // Returns only the duration, e.g. "215000" for a duration of 215000.
        return "" + duration;
    }

}
