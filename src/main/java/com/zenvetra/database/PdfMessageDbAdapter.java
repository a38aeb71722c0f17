/*
 * Keeps an ordered list of message strings in a column named "name", with id serving as the
 * position. insertMessageIntoPosition opens a slot by renumbering ids and then moves the newly
 * inserted row into it.
 */
package com.zenvetra.database;

import android.content.ContentValues;

public class PdfMessageDbAdapter extends AppDbAdapter{
	
	public static final String KEY_ID = "id";
	public static final String KEY_MESSAGE = "name";

	public static final String PDF_MSG_DB_NAME = "PdfMessageDB";
	public static final String PDF_MSG_DB_TABLE = "PdfMessageTable";
	public static final int PDF_MSG_DB_VERSION = 1;
	
	public static final String[] TABLE_HEADER = {KEY_ID, KEY_MESSAGE};
	
	public static final int IDX_ID = 0;
	public static final int IDX_MESSAGE = 1;
	
	public PdfMessageDbAdapter(String dbName, String dbTable, int dbVersion) {
		super(dbName, dbTable, dbVersion);
	}
	
	public long insertMessage(String msg) {
		
		ContentValues record = makeRecord(msg);
		
		return	db.insert(dbTable, null, record);
	}
	
	public long insertMessageIntoPosition(String msg, int position) {
		long id = -1;
		
		try{
			// Ids at or above position are made negative first, so shifting them up by one never
			// collides with an existing id. Example: ids 1, 2, 3 and position 2 become 1, -3, -4,
			// then 1, 3, 4; the insert gets a fresh id such as 5, which is then set to 2.
			String updateCmd = "update " + PDF_MSG_DB_TABLE + " set " + KEY_ID + " = -(" + KEY_ID + " + 1) where " + KEY_ID + " >= " + position;
			db.execSQL(updateCmd);
			updateCmd = "update " + PDF_MSG_DB_TABLE + " set " + KEY_ID + " = -" + KEY_ID + " where " + KEY_ID + " < 0";
			db.execSQL(updateCmd);
			id = insertMessage(msg);
			updateCmd = "update " + PDF_MSG_DB_TABLE + " set " + KEY_ID + " = " + position + " where " + KEY_ID + " = " + id;
			db.execSQL(updateCmd);	
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		return	id;
	}
	
	public boolean deleteMessage(String msg) {
		// Deletes every row with this text; the remaining ids are not renumbered, so a gap is
		// left.
		return	db.delete(dbTable, KEY_MESSAGE + "=?", new String[] {String.valueOf(msg)}) > 0;
	}
	
	public boolean deleteAllMessages() {
		return	db.delete(dbTable, null, null) > 0;
	}
	
	public boolean updateMessage(String oldMsg, String newMsg) {
		ContentValues record = makeRecord(newMsg);
		
		return	db.update(dbTable, record, KEY_MESSAGE + "=?", new String[] {String.valueOf(oldMsg)}) > 0;
	}
	
	private ContentValues makeRecord(String msg) {
		ContentValues record = new ContentValues();
		record.put(KEY_MESSAGE, msg);
		return record;
	}

	@Override
	public void upgrade() {
		dbHelper.onUpgrade(db, 1, 2);
	}

	@Override
	public String createTableCommand(String dbTable) {
		return	"create table " + dbTable +
				" (" + KEY_ID + " integer primary key autoincrement, " +
				KEY_MESSAGE + " text not null" + ");";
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
		return null;
	}
}
