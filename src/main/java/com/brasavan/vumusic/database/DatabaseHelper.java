/*
 * Keeps per-song play statistics in an OrmLite SQLite database with a single AutoPlaylist table.
 * recordPlay, toggleFavourite and isFavourite each look up the one row for a song by songId, then
 * update it, create it or read it. The three list methods return every row, either sorted by play
 * count or by timestamp, or filtered to favourites. Every DAO call goes through getPlaylistDao,
 * which creates the DAO once and reuses it.
 */
package com.brasavan.vumusic.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.brasavan.vumusic.android.R;
import com.brasavan.vumusic.entity.EntityTableAutoPlaylist;

import java.sql.SQLException;
import java.util.List;

import unnamed.Song;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private Dao<EntityTableAutoPlaylist, Integer> playlistDao = null;

    public DatabaseHelper(Context context) {
        // Schema version 1 and a prebuilt OrmLite config from raw resources; raising the version
        // would route existing databases to onUpgrade.
        super(context, "vumusic.db", null, 1, R.raw.vunow_ormlite_config);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {

        // A failed table creation is only logged, so later queries on this table would then throw
        // SQLException to callers.
        try {

             /* codes for playlist table start */
			TableUtils.createTable(connectionSource, EntityTableAutoPlaylist.class);
            /* codes for playlist table ends */

        } catch (SQLException exception) {
            android.util.Log.e(DatabaseHelper.class.getName(), "Unable to create databases", exception);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }


    // Data access object for the auto playlist table
    public Dao<EntityTableAutoPlaylist, Integer> getPlaylistDao() throws SQLException {

        // The DAO is built lazily on first use and cached for the helper's lifetime.
        if (playlistDao == null) {
            playlistDao = getDao(EntityTableAutoPlaylist.class);
        }
        return playlistDao;
    }

    /**
     * Adds one play for the song and stamps it with the current time; a song with two earlier
     * plays goes from count 2 to 3.
     */
    public void recordPlay(Song song) throws SQLException {

        Dao<EntityTableAutoPlaylist, Integer> dao = getPlaylistDao();

        QueryBuilder<EntityTableAutoPlaylist, Integer> queryBuilder = dao.queryBuilder();
        Where<EntityTableAutoPlaylist, Integer> where = queryBuilder.where();
        where.eq("songId", song.getId());

        PreparedQuery<EntityTableAutoPlaylist> preparedQuery = queryBuilder.prepare();

        List<EntityTableAutoPlaylist> list = dao.query(preparedQuery);

        // songId is unique in the table, so the list holds at most one row.
        if (list.size() > 0) {

            EntityTableAutoPlaylist playlist = list.get(0);
            playlist.setCount(playlist.getCount() + 1);
            playlist.setTimeStamp(System.currentTimeMillis());
            dao.update(playlist);
        } else {

            EntityTableAutoPlaylist playlist = new EntityTableAutoPlaylist();
            playlist.setCount(1);
            playlist.setFavourite(false);
            // The song id is narrowed to int to fit the column, so ids outside int range would
            // wrap.
            playlist.setSongId((int) song.getId());
            playlist.setTimeStamp(System.currentTimeMillis());

            dao.create(playlist);
        }
    }

    /**
     * Flips the favourite flag; a song never seen before is created as favourite with count 0 and
     * timestamp 0.
     */
    public void toggleFavourite(Song song) throws SQLException {

        QueryBuilder<EntityTableAutoPlaylist, Integer> queryBuilder = getPlaylistDao().queryBuilder();
        Where<EntityTableAutoPlaylist, Integer> where = queryBuilder.where();
        where.eq("songId", song.getId());

        PreparedQuery<EntityTableAutoPlaylist> preparedQuery = queryBuilder.prepare();

        List<EntityTableAutoPlaylist> list = getPlaylistDao().query(preparedQuery);

        if (list.size() > 0) {

            EntityTableAutoPlaylist playlist = list.get(0);
            playlist.setFavourite(!playlist.isFavourite());
            getPlaylistDao().update(playlist);
        } else {

            // Count and timestamp keep their defaults of 0 here, so this row sorts last in
            // getRecentlyPlayed and among the least played.
            EntityTableAutoPlaylist playlist = new EntityTableAutoPlaylist();
            playlist.setFavourite(true);
            playlist.setSongId((int) song.getId());
            getPlaylistDao().create(playlist);
        }
    }

    /**
     * Returns false when the song has no row, without creating one.
     */
    public boolean isFavourite(Song song) throws SQLException {

        boolean favourite = false;

        QueryBuilder<EntityTableAutoPlaylist, Integer> queryBuilder = getPlaylistDao().queryBuilder();
        Where<EntityTableAutoPlaylist, Integer> where = queryBuilder.where();
        where.eq("songId", song.getId());

        PreparedQuery<EntityTableAutoPlaylist> preparedQuery = queryBuilder.prepare();

        List<EntityTableAutoPlaylist> list = getPlaylistDao().query(preparedQuery);

        if (list.size() > 0) {

            EntityTableAutoPlaylist playlist = list.get(0);
            favourite = playlist.isFavourite();
        }

        return favourite;
    }

    /**
     * Highest play count first, across all rows including never-played favourites.
     */
    public List<EntityTableAutoPlaylist> getMostPlayed() throws SQLException{

        QueryBuilder<EntityTableAutoPlaylist, Integer> queryBuilder = getPlaylistDao().queryBuilder();
        queryBuilder.orderBy("count", false);

        PreparedQuery<EntityTableAutoPlaylist> preparedQuery = queryBuilder.prepare();

        return getPlaylistDao().query(preparedQuery);
    }


    /**
     * Newest timestamp first; rows made only by toggleFavourite carry timestamp 0 and come last.
     */
    public List<EntityTableAutoPlaylist> getRecentlyPlayed() throws SQLException{

        QueryBuilder<EntityTableAutoPlaylist, Integer> queryBuilder = getPlaylistDao().queryBuilder();
        queryBuilder.orderBy("timestamp", false);

        PreparedQuery<EntityTableAutoPlaylist> preparedQuery = queryBuilder.prepare();

        return getPlaylistDao().query(preparedQuery);
    }

    /**
     * Only rows with favourite true, in no stated order.
     */
    public List<EntityTableAutoPlaylist> getFavourites()  throws SQLException{

        QueryBuilder<EntityTableAutoPlaylist, Integer> queryBuilder = getPlaylistDao().queryBuilder();
        Where<EntityTableAutoPlaylist, Integer> where = queryBuilder.where();
        where.eq("favourite", true);

        PreparedQuery<EntityTableAutoPlaylist> preparedQuery = queryBuilder.prepare();

        return getPlaylistDao().query(preparedQuery);
    }

}
