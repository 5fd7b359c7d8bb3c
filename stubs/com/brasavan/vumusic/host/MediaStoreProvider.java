/*
 * Unlike Android's media store, no storage permission is checked and no change is ever notified:
 * observers of media URIs never hear of inserts, updates or deletes, and query cursors carry no
 * notification URI.
 */
package com.brasavan.vumusic.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.Arrays;

/**
 * Stand-in for the device's media store (the "media" content provider of a phone, which the JVM
 * host lacks): audio rows, genres and genre members in an in-memory SQLite database.
 *
 * Fill it with addFolder(dir) or scan(file), one row per audio file read by AudioFileInfo, and
 * register it for "media" (Robolectric: ShadowContentResolver.registerProviderInternal); it needs
 * no Context, so both can precede the app's start, as on a phone. URIs ("external" or any other volume name):
 *   .../audio/media             query, insert, update, delete
 *   .../audio/media/#           query, update, delete, getType
 *   .../audio/genres            query (genres that have songs)
 *   .../audio/genres/#/members  query: that genre's audio rows, plus audio_id and genre_id
 * Audio columns: _id, _data, title, artist, album, album_id, artist_id, genre, genre_id, duration,
 * is_music, mime_type. album_id, artist_id and genre_id are kept per name. An insert fills the
 * columns it is not given from the file at _data, as a scan would. A "name" value in an update
 * is taken as the row's genre name. No album art: opening .../audio/albumart/# fails with
 * FileNotFoundException, as for an album without art.
 */
public class MediaStoreProvider extends ContentProvider {

    private static final int AUDIO = 1;
    private static final int AUDIO_ID = 2;
    private static final int GENRES = 3;
    private static final int MEMBERS = 4;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("media", "*/audio/media", AUDIO);
        MATCHER.addURI("media", "*/audio/media/#", AUDIO_ID);
        MATCHER.addURI("media", "*/audio/genres", GENRES);
        MATCHER.addURI("media", "*/audio/genres/#/members", MEMBERS);
    }

    // Made with the provider, so that it can be filled before the app (and any Context) exists.
    private final SQLiteOpenHelper helper = new SQLiteOpenHelper(null, null, null, 1) {
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT,"
                    + " artist TEXT, album TEXT, album_id INTEGER, artist_id INTEGER, genre TEXT, genre_id INTEGER,"
                    + " duration INTEGER DEFAULT 0, is_music INTEGER DEFAULT 1, mime_type TEXT)");
            db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)");
            db.execSQL("CREATE TABLE artists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)");
            db.execSQL("CREATE TABLE genres (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)");
            db.execSQL("CREATE VIEW genre_list AS SELECT _id, name FROM genres"
                    + " WHERE _id IN (SELECT genre_id FROM audio)");
            db.execSQL("CREATE VIEW genre_members AS SELECT audio.*, _id AS audio_id FROM audio");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    };

    /** Adds every audio file under dir (sub-folders too, in name order); returns how many. */
    public int addFolder(File dir) {
        int count = 0;
        File[] files = dir.listFiles();
        if (files == null) {
            return 0;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                count += addFolder(file);
            } else if (scan(file) != null) {
                count++;
            }
        }
        return count;
    }

    /** Adds one audio file; returns the row's URI, or null if not audio. */
    public Uri scan(File file) {
        if (!file.isFile() || !AudioFileInfo.isAudio(file)) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
        return insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table;
        String[] where;
        switch (MATCHER.match(uri)) {
            case AUDIO:
            case AUDIO_ID:
                table = "audio";
                where = audioWhere(uri, selection);
                break;
            case GENRES:
                table = "genre_list";
                where = new String[]{selection};
                break;
            case MEMBERS:
                table = "genre_members";
                where = new String[]{"genre_id = ?", uri.getPathSegments().get(3), selection};
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return helper.getReadableDatabase().query(table, projection, whereClause(where),
                whereArgs(where, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (MATCHER.match(uri) != AUDIO) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        ContentValues row = new ContentValues(values);
        String path = row.getAsString(MediaStore.Audio.Media.DATA);
        AudioFileInfo info = path == null ? null : AudioFileInfo.read(new File(path));
        if (info != null) {
            putIfAbsent(row, MediaStore.Audio.Media.TITLE, info.title);
            putIfAbsent(row, MediaStore.Audio.Media.ARTIST, info.artist);
            putIfAbsent(row, MediaStore.Audio.Media.ALBUM, info.album);
            putIfAbsent(row, MediaStore.Audio.Media.GENRE, info.genre);
            putIfAbsent(row, MediaStore.Audio.Media.MIME_TYPE, info.mimeType);
            if (!row.containsKey(MediaStore.Audio.Media.DURATION)) {
                row.put(MediaStore.Audio.Media.DURATION, info.durationMs);
            }
        }
        putIfAbsent(row, MediaStore.Audio.Media.ARTIST, AudioFileInfo.UNKNOWN);
        putIfAbsent(row, MediaStore.Audio.Media.ALBUM, AudioFileInfo.UNKNOWN);
        SQLiteDatabase db = helper.getWritableDatabase();
        resolveIds(db, row);
        long id = db.insert("audio", null, row);
        if (id < 0) {
            return null;
        }
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] where = audioWhere(uri, selection);
        ContentValues row = new ContentValues(values);
        if (row.containsKey("name")) {
            String genre = row.getAsString("name");
            row.remove("name");
            if (genre != null) {
                row.put(MediaStore.Audio.Media.GENRE, genre);
            }
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        resolveIds(db, row);
        return row.size() == 0 ? 0
                : db.update("audio", row, whereClause(where), whereArgs(where, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] where = audioWhere(uri, selection);
        return helper.getWritableDatabase().delete("audio", whereClause(where), whereArgs(where, selectionArgs));
    }

    /** The audio row's MIME type (the app asks only about one audio row). */
    @Override
    public String getType(Uri uri) {
        // For a collection URI this gives the first row's MIME type, or null when there are no
        // rows, where Android gives the directory type vnd.android.cursor.dir/audio.
        Cursor c = query(uri, new String[]{MediaStore.Audio.Media.MIME_TYPE}, null, null, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /** The where parts for an audio URI: the caller's selection, and the row id for an item URI. */
    private static String[] audioWhere(Uri uri, String selection) {
        switch (MATCHER.match(uri)) {
            case AUDIO:
                return new String[]{selection};
            case AUDIO_ID:
                return new String[]{"_id = ?", uri.getLastPathSegment(), selection};
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /** {selection} or {own clause, its argument, selection}: the clauses joined with AND. */
    private static String whereClause(String[] where) {
        String selection = where[where.length - 1];
        if (where.length == 1) {
            return selection;
        }
        return selection == null || selection.isEmpty() ? where[0] : where[0] + " AND (" + selection + ")";
    }

    /** The URI's argument (if any) first, as its clause comes first; then the caller's. */
    private static String[] whereArgs(String[] where, String[] selectionArgs) {
        if (where.length == 1) {
            return selectionArgs;
        }
        String[] args = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
        args[0] = where[1];
        if (selectionArgs != null) {
            System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
        }
        return args;
    }

    /** Sets album_id, artist_id and genre_id from the names being written, one id per name. */
    private static void resolveIds(SQLiteDatabase db, ContentValues row) {
        if (row.containsKey(MediaStore.Audio.Media.ALBUM)) {
            row.put(MediaStore.Audio.Media.ALBUM_ID, idFor(db, "albums", row.getAsString(MediaStore.Audio.Media.ALBUM)));
        }
        if (row.containsKey(MediaStore.Audio.Media.ARTIST)) {
            row.put(MediaStore.Audio.Media.ARTIST_ID, idFor(db, "artists", row.getAsString(MediaStore.Audio.Media.ARTIST)));
        }
        if (row.containsKey(MediaStore.Audio.Media.GENRE)) {
            row.put(MediaStore.Audio.Media.GENRE_ID, idFor(db, "genres", row.getAsString(MediaStore.Audio.Media.GENRE)));
        }
    }

    private static Long idFor(SQLiteDatabase db, String table, String name) {
        if (name == null) {
            return null;
        }
        Cursor c = db.query(table, new String[]{"_id"}, "name = ?", new String[]{name}, null, null, null);
        try {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        } finally {
            c.close();
        }
        ContentValues values = new ContentValues();
        values.put("name", name);
        return db.insert(table, null, values);
    }

    private static void putIfAbsent(ContentValues row, String key, String value) {
        if (row.getAsString(key) == null && value != null) {
            row.put(key, value);
        }
    }
}
