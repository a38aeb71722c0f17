/*
 * Stores and reads video records in one SQLite table per adapter instance, such as the reference
 * or user video table, through Android's database API. Writes go through three makeRecord
 * overloads that turn a VideoData, a positioned Cursor or loose fields into ContentValues keyed by
 * the KEY_ constants, and then insert, update by id, name or path, or delete. Reads project
 * TABLE_HEADER, so the IDX_ constants give column positions in every returned cursor. Overrides
 * give the base adapter the create and drop statements and an upgrade step that copies
 * descriptions from plist data into the reference table.
 */
package com.zenvetra.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;

import com.zenvetra.model.PlistRefVideo;
import com.zenvetra.model.VideoData;
import com.zenvetra.utils.PlistUtility;

import java.util.ArrayList;
import java.util.Arrays;

public class VideoDbAdapter extends AppDbAdapter {
    /**
     * Positions follow TABLE_HEADER with id at 0, so they are only valid for cursors whose
     * projection is TABLE_HEADER, as in the queries below; IDX_HIDDEN is 14, the last of 15
     * columns.
     */
    public static final int IDX_NAME           = 1;
    public static final int IDX_DATE           = 2;
    public static final int IDX_DURATION_STR   = 3;
    public static final int IDX_DURATION_INT   = 4;
    public static final int IDX_SYNCPOINT_STR  = 5;
    public static final int IDX_SYNCPOINT_INT  = 6;
    public static final int IDX_THUMB_DIR      = 7;
    public static final int IDX_PATH           = 8;
    public static final int IDX_ROTATION       = 9;
    public static final int IDX_FOLDER         = 10;
    public static final int IDX_FILENAME       = 11;
    public static final int IDX_ORDER          = 12;
    public static final int IDX_DESCRIPTION    = 13;
    public static final int IDX_HIDDEN         = 14;

    public static final String KEY_NAME         = "name";
    public static final String KEY_DATE         = "date";
    public static final String KEY_DURATION_STR = "durationStr";
    public static final String KEY_DURATION_INT = "durationInt";
    public static final String KEY_SYNCPOINT_STR= "syncPointStr";
    public static final String KEY_SYNCPOINT_INT= "syncPointInt";
    public static final String KEY_THUMB_DIR    = "thumbDir";
    public static final String KEY_PATH         = "path";
    public static final String KEY_ROTATION     = "rotation";
    public static final String KEY_FOLDER       = "folder";
    public static final String KEY_FILE_NAME    = "filename";
    public static final String KEY_ORDER        = "video_order";
    public static final String KEY_DESCRIPTION  = "description";
    public static final String KEY_HIDDEN       = "hidden";

    public static final int REF_VIDEO_DB_VERSION = 1;
    public static final String REF_VIDEO_DB_NAME = "RefVideoDB";
    public static final String REF_VIDEO_DB_TABLE = "RefVideoTable";

    public static final int USR_VIDEO_DB_VERSION = 1;
    public static final String USR_VIDEO_DB_NAME = "UserVideoDB";
    public static final String USR_VIDEO_DB_TABLE = "UsrVideoTable";

    /**
     * This is the projection for every query here and the source of column order; makeRecord and
     * createLatestTableCommand also check it to decide whether the description and hidden columns
     * are written and created, so removing a name changes both the records and the schema.
     */
    private static final String[] TABLE_HEADER = new String[] {
        "id", KEY_NAME, KEY_DATE,
        KEY_DURATION_STR, KEY_DURATION_INT,
        KEY_SYNCPOINT_STR, KEY_SYNCPOINT_INT,
        KEY_THUMB_DIR, KEY_PATH, KEY_ROTATION,
        KEY_FOLDER, KEY_FILE_NAME, KEY_ORDER, KEY_DESCRIPTION, KEY_HIDDEN};

    public VideoDbAdapter(String dbName, String tableName, int version) {
        super(dbName, tableName, version);
    }

    /**
     * No id is put into the record, so SQLite assigns the next autoincrement value; insert returns
     * that row id, or -1 if the insert fails.
     */
    public long insertVideo(VideoData videoData) {
        // id auto increased
        return db.insert(dbTable, null, makeRecord(videoData));
    }

    public boolean deleteVideoById(int id) {
        // The id is an int concatenated into the clause, so no quoting is needed; the result is
        // true when at least one row was removed.
        return db.delete(dbTable, "id=" + id, null) > 0;
    }

    public boolean deleteVideoByFilePath(String path) {
        // String.valueOf turns a null path into the text "null", so a null argument only matches
        // rows whose path is literally "null"; the same holds for every String.valueOf argument
        // below.
        return db.delete(dbTable, KEY_PATH + "=?", new String[] {String.valueOf(path)}) > 0;
    }

    public boolean deleteVideoByFileName(String name) {
        return db.delete(dbTable, KEY_FILE_NAME + "=?", new String[] {String.valueOf(name)}) > 0;
    }

    /**
     * Writes all fields of the row with this id; the hidden column is set to -1 through makeRecord
     * whatever value it held.
     */
    public boolean updateVideo(int rowId, String name, String date,
                               String durationStr, int durationInt,
                               String syncPointStr, int syncPointInt, String thumb,
                               String path, int rotation,
                               String folder, String filename, int order, String description) {
        ContentValues args = makeRecord(name,
                date, durationStr, durationInt,
                syncPointStr, syncPointInt, thumb,
                path, rotation,
                folder, filename, order, description);
        return db.update(dbTable, args, "id=" + rowId, null) > 0;
    }

    public boolean updateVideo(int rowId, VideoData videoData) {
        return db.update(dbTable, makeRecord(videoData), "id=" + rowId, null) > 0;
    }

    /**
     * The row is found by the same path that is written, so this overload cannot move a record to
     * a new path; every row with that path gets these values and its hidden column set to -1.
     */
    public boolean updateVideo(String name, String date,
                               String durationStr, int durationInt,
                               String syncPointStr, int syncPointInt, String thumb,
                               String path, int rotation,
                               String folder, String filename, int order, String description) {
        ContentValues args = makeRecord(name, date,
                durationStr, durationInt,
                syncPointStr, syncPointInt, thumb,
                path, rotation,
                folder, filename, order, description);
        return db.update(dbTable, args, KEY_PATH + "=?", new String[] {String.valueOf(path)}) > 0;
    }

    /**
     * Matches on name only, so every row sharing the name, even in another folder, is overwritten
     * with this video's values, path included.
     */
    public boolean updateVideo(VideoData videoData) {
        return db.update(dbTable, makeRecord(videoData), KEY_NAME + "=?",
                new String[] {String.valueOf(videoData.getName())}) > 0;
    }

    /**
     * The cursor must sit on a row read with the TABLE_HEADER projection, such as a getVideoByName
     * result; every row with that name is rewritten from it.
     */
    public boolean updateVideo(Cursor video) {
        return db.update(dbTable, makeRecord(video), KEY_NAME + "=?",
                new String[] {String.valueOf(video.getString(IDX_NAME))}) > 0;
    }

    /**
     * Rows are found by oldPath and receive videoData's own path, so after a rename the record
     * moves from oldPath to the new path.
     */
    public boolean updateVideoFilePath(VideoData videoData, String oldPath) {
        return db.update(dbTable, makeRecord(videoData), KEY_PATH + "=?",
                new String[] {String.valueOf(oldPath)}) > 0;
    }

    /**
     * Builds every column except id, so inserts get a fresh id and updates keep the existing one.
     */
    private ContentValues makeRecord(VideoData videoData) {
        ContentValues args = new ContentValues();
        args.put(KEY_NAME, videoData.getName());
        args.put(KEY_DATE, videoData.getCreatedDateStr());
        args.put(KEY_DURATION_STR, videoData.getDurationStr());
        args.put(KEY_DURATION_INT, videoData.getDurationInt());
        args.put(KEY_SYNCPOINT_STR, videoData.getSyncPointStr());
        args.put(KEY_SYNCPOINT_INT, videoData.getSyncPointInt());
        args.put(KEY_THUMB_DIR, videoData.getThumbDir());
        args.put(KEY_PATH, videoData.getPath());
        args.put(KEY_ROTATION, videoData.getRotation());
        args.put(KEY_FOLDER, videoData.folder);
        args.put(KEY_FILE_NAME, videoData.getRawFileName());
        args.put(KEY_ORDER, videoData.getOrder());
        // TABLE_HEADER lists both description and hidden, so both checks here pass and both
        // columns are written; a null description is stored as an empty string to satisfy the not
        // null column.
        if (Arrays.asList(TABLE_HEADER).contains(KEY_DESCRIPTION)) {
            args.put(KEY_DESCRIPTION, (videoData.description != null) ? videoData.description : "");
        }

        if (Arrays.asList(TABLE_HEADER).contains(KEY_HIDDEN)) {
            args.put(KEY_HIDDEN, videoData.hidden);
        }
        return args;
    }

    /**
     * Reads by fixed IDX_ positions, so the cursor must be positioned on a row and use the
     * TABLE_HEADER column order.
     */
    private ContentValues makeRecord(Cursor video) {
        ContentValues args = new ContentValues();
        args.put(KEY_NAME, video.getString(IDX_NAME));
        args.put(KEY_DATE, video.getString(IDX_DATE));
        args.put(KEY_DURATION_STR, video.getString(IDX_DURATION_STR));
        args.put(KEY_DURATION_INT, video.getInt(IDX_DURATION_INT));
        args.put(KEY_SYNCPOINT_STR, video.getString(IDX_SYNCPOINT_STR));
        args.put(KEY_SYNCPOINT_INT, video.getInt(IDX_SYNCPOINT_INT));
        args.put(KEY_THUMB_DIR, video.getString(IDX_THUMB_DIR));
        args.put(KEY_PATH, video.getString(IDX_PATH));
        args.put(KEY_ROTATION, video.getInt(IDX_ROTATION));
        args.put(KEY_FOLDER, video.getString(IDX_FOLDER));
        args.put(KEY_FILE_NAME, video.getString(IDX_FILENAME));
        args.put(KEY_ORDER, video.getInt(IDX_ORDER));
        if (Arrays.asList(TABLE_HEADER).contains(KEY_DESCRIPTION)) {
            // A null description from the cursor becomes an empty string, matching the VideoData
            // overload.
            args.put(KEY_DESCRIPTION, (video.getString(IDX_DESCRIPTION) != null)
                    ? video.getString(IDX_DESCRIPTION) : "");
        }

        if (Arrays.asList(TABLE_HEADER).contains(KEY_HIDDEN)) {
            args.put(KEY_HIDDEN, video.getInt(IDX_HIDDEN));
        }
        return args;
    }

    /**
     * Field-by-field variant used by the explicit updateVideo overloads; unlike the other two it
     * never takes a hidden value from its input.
     */
    private ContentValues makeRecord(String name, String date,
                                     String durationStr, int durationInt,
                                     String syncPointStr, int syncPointInt, String thumb,
                                     String path, int rotation,
                                     String folder, String filename, int order, String description) {
        ContentValues args = new ContentValues();
        args.put(KEY_NAME, name);
        args.put(KEY_DATE, date);
        args.put(KEY_DURATION_STR, durationStr);
        args.put(KEY_DURATION_INT, durationInt);
        args.put(KEY_SYNCPOINT_STR, syncPointStr);
        args.put(KEY_SYNCPOINT_INT, syncPointInt);
        args.put(KEY_THUMB_DIR, thumb);
        args.put(KEY_PATH, path);
        args.put(KEY_ROTATION, rotation);
        args.put(KEY_FOLDER, folder);
        args.put(KEY_FILE_NAME, filename);
        args.put(KEY_ORDER, order);
        if (Arrays.asList(TABLE_HEADER).contains(KEY_DESCRIPTION)) {
            args.put(KEY_DESCRIPTION, (description != null) ? description : "");
        }
        // Hidden flag is reset to its default
        args.put(KEY_HIDDEN, -1);
        return args;
    }

    public Cursor getVideoByName(String name) throws SQLException {
        // A distinct query over the full header for rows whose name matches.
        Cursor mCursor =
                db.query(true, dbTable, TABLE_HEADER,
                        KEY_NAME + "=?", new String[] {String.valueOf(name)},
                        null, null, null, null);
        if(mCursor != null) {
            // Moving to the first row lets callers read columns at once; when nothing matches the
            // cursor is empty and moveToFirst returns false, so callers must check getCount or the
            // move before reading, and they must close the cursor.
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor getVideoByPath(String path) throws SQLException {
        // Same pattern as getVideoByName, keyed on the path column; the caller owns and closes the
        // cursor.
        Cursor mCursor =
                db.query(true, dbTable, TABLE_HEADER,
                        KEY_PATH + "=?", new String[] {String.valueOf(path)},
                        null, null, null, null);
        if(mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor getVideoByFolder(String folder) throws SQLException {
        Cursor mCursor;
        try {
            mCursor = db.query(true,
                    dbTable, TABLE_HEADER,
                    KEY_FOLDER + "=?", new String[] {String.valueOf(folder)},
                    null, null, null, null);
        }
        catch (SQLiteException e) {
            // On an SQLite error the table is upgraded and the same query is retried once; an
            // exception from the retry reaches the caller.
            upgrade();
            mCursor = db.query(true,
                    dbTable, TABLE_HEADER,
                    KEY_FOLDER + "=?", new String[] {String.valueOf(folder)},
                    null, null, null, null);
        }
        if(mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    @Override
    public String createLatestTableCommand(String tableName) {
        // Text columns are not null with an empty-string default, so an insert that omits one
        // stores an empty string instead of failing.
        String createStr = "create table " + tableName +
                " (id integer primary key autoincrement, "
                + KEY_NAME + " text not null default '', "
                + KEY_DATE + " text not null default '', "
                + KEY_DURATION_STR + " text not null default '', "
                + KEY_DURATION_INT + " integer, "
                + KEY_SYNCPOINT_STR + " text not null default '', "
                + KEY_SYNCPOINT_INT + " integer, "
                + KEY_THUMB_DIR + " text, "
                + KEY_PATH + " text not null default '', "
                + KEY_ROTATION + " integer, "
                + KEY_FOLDER + " text, "
                + KEY_FILE_NAME + " text not null default '', "
                + KEY_ORDER + " integer";

        if (Arrays.asList(TABLE_HEADER).contains(KEY_DESCRIPTION)) {
            createStr += ", " + KEY_DESCRIPTION + " text not null default ''";
        }

        // The hidden column defaults to -1, the same value the field-by-field makeRecord writes.
        if (Arrays.asList(TABLE_HEADER).contains(KEY_HIDDEN)) {
            createStr += ", " + KEY_HIDDEN + " integer default -1";
        }
        return createStr + ");";
    }

    @Override
    public void upgrade() {
        // The version step from 1 to 2 runs for both tables; the description pass below only runs
        // for the reference table.
        dbHelper.onUpgrade(db, 1, 2);
        if (dbTable.equals(REF_VIDEO_DB_TABLE)) {
            Cursor cs = getAllItems();
            if (cs.moveToFirst()) {
                ArrayList<PlistRefVideo> plistRefVideos = new ArrayList<>(PlistUtility.getRefVideos());
                ArrayList<VideoData> updatedVideos = new ArrayList<>();
                do {
                     // Each row becomes a VideoData, and its description is taken from the first
                     // plist entry whose name equals the video name and whose category equals its
                     // folder.
                     VideoData videoData = new VideoData(cs, true);
                     // Take the description from the matching plist entry
                     for (int i = 0; i < plistRefVideos.size(); i++) {
                         PlistRefVideo plistRefVideo = plistRefVideos.get(i);
                         if (plistRefVideo.getName().equals(videoData.getName()) &&
                            plistRefVideo.getCategory().equals(videoData.folder)) {
                            videoData.description = plistRefVideo.getDescription();
                            // The matched entry is removed so it cannot serve a later row; with
                            // two plist entries for name A in category C, the first A/C row gets
                            // the first description and the second row the other.
                            plistRefVideos.remove(i);
                            break;
                         }
                     }
                     // This writes back by row id, so only this row receives this
                     // description.
                     updateVideo(cs.getInt(cs.getColumnIndexOrThrow("id")), videoData);
                     updatedVideos.add(videoData);
                }
                while (cs.moveToNext());
                cs.close();
                if (plistRefVideos.size() > 0) {
                    return;
                }
                return;
            }
            // An empty table only needs its cursor closed.
            cs.close();
        }
    }

    @Override
    public String createTableCommand(String tableName) {
        // Without the description column the legacy schema is used
        if(TABLE_HEADER.length < 14) {
            return "create table " + tableName +
                    " (id integer primary key autoincrement, "
                    + KEY_NAME + " text not null, "
                    + KEY_DATE + " text not null, "
                    + KEY_DURATION_STR + " text not null, "
                    + KEY_DURATION_INT + " integer, "
                    + KEY_SYNCPOINT_STR + " text not null, "
                    + KEY_SYNCPOINT_INT + " integer, "
                    + KEY_THUMB_DIR + " text , "
                    + KEY_PATH + " text not null, "
                    + KEY_ROTATION + " integer, "
                    + KEY_FOLDER + " text not null, "
                    + KEY_FILE_NAME + " text not null, "
                    + KEY_ORDER + " integer);";
        } else {
            return createLatestTableCommand(tableName);
        }
    }

    @Override
    public String dropTableCommand(String tableName) {
        // "if exists" makes dropping an absent table succeed without an error.
        return "drop table if exists " + tableName;
    }

    @Override
    public String[] tableHeader() {
        // Returns the shared array itself, so a caller that writes to it changes the projection
        // and column checks used throughout this class.
        return TABLE_HEADER;
    }
}
