package unnamed;

/**
 * Start and end times as raw longs; no ordering between them is enforced.
 */
public class TimeRange {

    long startTime, endTime;

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
