/*
 * Checks duration text: 3725000 ms is 1 h 2 min 5 s, and the minutes show unpadded, as 1:2:05.
 */
package unnamed;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SongQueryTest {

    @Test
    public void durationsShowHoursOnlyWhenThereAreAny() {
        assertEquals("3:05", SongQuery.formatDuration(185000));
        assertEquals("1:2:05", SongQuery.formatDuration(3725000));
        assertEquals(0.5f, SongQuery.durationRatio(90500, 181999), 0.01f);
    }
}
