/*
 * One AutoPlaylist row per song, holding its play count, favourite flag and last-play time, mapped
 * by OrmLite annotations; DatabaseHelper reads and writes these rows by songId.
 */
package com.brasavan.vumusic.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "AutoPlaylist")
public class EntityTableAutoPlaylist implements Serializable {
	
	/* Id saved for each row entry */
    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField(columnName = "count")
    private int count;

    @DatabaseField(columnName = "favourite")
    private boolean favourite;

    /**
     * The unique constraint lets DatabaseHelper treat the first query match as the only one.
     */
    @DatabaseField(columnName = "songId", unique = true)
    private int songId;

    /**
     * Milliseconds from System.currentTimeMillis(), written on each recorded play and used to sort
     * recent plays.
     */
    @DatabaseField(columnName = "timestamp")
    private long timeStamp;

    public int getSongId() {
        return songId;
    }

    public void setSongId(int songId) {
        this.songId = songId;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTimeStamp(long timeStamp) {

        this.timeStamp = timeStamp;
    }

    @Override
    public String toString(){

        // Example output: "42 : true : 3 : 1500000000000".
        return songId + " : " + favourite + " : " + count + " : " + timeStamp;
    }
}
