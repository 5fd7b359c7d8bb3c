package unnamed;

/**
 * A playback position and the track's duration as raw longs; no ordering between them is
 * enforced.
 */
public class TimeRange {

    long duration, position;

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
