/*
 * Stores learning-step texts as rows of video name and content, with several rows per name. The
 * constructor swaps the helper built by AppDbAdapter for a LearnStepDBhelper, so opening uses that
 * helper's own version and create statement rather than STEP_DB_VERSION and createTableCommand.
 * upgrade() forces that helper's version-2 pass, which replaces placeholder step texts with those
 * from the plist.
 */
package com.zenvetra.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.zenvetra.model.VideoData;

public class LearnStepDbAdapter extends AppDbAdapter{
	public static final String KEY_ID = "id";
	public static final String KEY_NAME = "name";
	public static final String KEY_CONTENT = "content";

	public static final String STEP_DB_NAME = "StepDB";
	public static final String STEP_DB_TABLE = "StepTable";
	public static final int STEP_DB_VERSION = 1;
	
	public static final String[] TABLE_HEADER = {KEY_ID, KEY_NAME, KEY_CONTENT};
	
	public static final int IDX_ID = 0;
	public static final int IDX_NAME = 1;
	public static final int IDX_CONTENT = 2;

	public LearnStepDbAdapter(String dbName, String dbTable, int dbVersion) {
		super(dbName, dbTable, dbVersion);
		// Replaces the DBHelper the superclass made, before open() is called; the commands passed
		// to the superclass are not used for opening.
		dbHelper = new DbUtility.LearnStepDBhelper(context);
	}
	
	public long insertStep(String name, String content) {
		
		ContentValues record = makeRecord(name, content);
		
		return	db.insert(dbTable, null, record);
	}

	/**
	 * One row per step, all under the video's name; null steps insert nothing.
	 */
	public void insertStep(VideoData videoData) {
		String name = videoData.getName();
		String[] steps = videoData.steps;
		if(steps != null)
			for (String step : steps) 
				insertStep(name, step);

	}
	
	public boolean deleteStep(int id) {
		// The id is joined into the where clause as a number.
		return	db.delete(dbTable, KEY_ID + "=" + id, null) > 0;
	}
	
	public boolean deleteStep(String name, String content) {
		return	db.delete(dbTable, KEY_NAME + "=?" + " AND " + KEY_CONTENT + "=?", new String[] {String.valueOf(name), String.valueOf(content)}) > 0;
	}
	
	public boolean deleteAllSteps(String name) {
		return	db.delete(dbTable, KEY_NAME + "=?", new String[] {String.valueOf(name)}) > 0;
	}
	
	public boolean updateStep(int id, String name, String content) {
		
		ContentValues record = makeRecord(name, content);
		
		return	db.update(dbTable, record, KEY_ID + "=" + id, null) > 0;
	}
	
	public boolean updateStep(int id, VideoData videoData) {
		// Writes the video's created-date string, not a step, into the content column.
		return	db.update(dbTable, makeRecord(videoData), KEY_ID + "=" + id, null) > 0;
	}
	
	public boolean updateStep(String name, String content) {
		ContentValues record = makeRecord(name, content);
		// Every row with this name gets the same content, so a name with three steps ends with
		// three identical rows.
		return db.update(dbTable, record, KEY_NAME + "=?", new String[] {String.valueOf(name)}) > 0;
	}
	
	/**
	 * Replaces the rows of this name with one row per step. Returns false at the first failed
	 * insert, or when steps is null. Rows already written are kept.
	 */
	public boolean updateStep(VideoData videoData) {
		boolean allUpdated = false;
		String name = videoData.getName();
		String[] steps = videoData.steps;
		if(steps != null) {
			deleteAllSteps(name);
			for (String step : steps) 
				if(insertStep(name, step) == -1) return allUpdated;
			
			allUpdated = true;
		}
		return allUpdated;
	}
	
	private ContentValues makeRecord(String name, String content) {
		ContentValues record = new ContentValues();
		record.put(KEY_NAME, name);
		record.put(KEY_CONTENT, content);
		
		return record;
	}
	
	private ContentValues makeRecord(VideoData videoData) {
		ContentValues record = new ContentValues();
		record.put(KEY_NAME, videoData.getName());
		record.put(KEY_CONTENT, videoData.getCreatedDateStr());
		
		return record;
	}
	
	public Cursor getSteps(String name) throws SQLException {
		// distinct covers the whole row including id, so repeated texts under one name all come
		// back; the cursor starts on the first row when there is one.
		Cursor cursor = db.query(true, dbTable, TABLE_HEADER, KEY_NAME + "=?", new String[] {String.valueOf(name)}, null, null, null, null);
		if( cursor != null )
			cursor.moveToFirst();
		return cursor;
	}
	
	@Override
	public void upgrade() {
		// The 1 and 2 only make the helper run its version-2 pass on the open database.
		dbHelper.onUpgrade(db, 1, 2);
	}

	@Override
	public String createTableCommand(String dbTable) {
		return	"create table " + dbTable +
				" (" + KEY_ID + " integer primary key autoincrement, " +
				KEY_NAME + " text not null, " + 
				KEY_CONTENT + " text not null" + ");";
	}

	@Override
	public String dropTableCommand(String dbTable) {
		return	"drop table if exists " + dbTable;
	}

	@Override
	public String[] tableHeader() {
		return TABLE_HEADER;
	}

	@Override
	public String createLatestTableCommand(String dbTable) {
		// Returning null only affects upgradeTableCommand, which this adapter's upgrade() does not
		// call.
		return null;
	}
}
