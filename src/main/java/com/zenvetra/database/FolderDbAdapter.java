/*
 * Stores folder names in one table with an id, a name and an isRef flag, and supports insert,
 * rename, delete and lookup by name. upgrade() moves the rows into a table with the latest schema:
 * it creates a temporary table, reads the old rows through a cursor limited to columns both
 * schemas share, drops the old table, renames the new one into place and reinserts the rows. It
 * then adds each reference folder from PropertiesLoader that has no row yet, flagged as a
 * reference.
 */
package com.zenvetra.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.daldenix.utils.MLog;
import com.daldenix.utils.PropertiesLoader;

import java.util.ArrayList;

public class FolderDbAdapter extends AppDbAdapter{
	
	public static final String KEY_ID = "id";
	public static final String KEY_NAME = "name";
	public static final String KEY_IS_REF = "isRef";

	public static final String FOLDER_DB_NAME = "FolderDB";
	public static final String FOLDER_DB_TABLE = "FolderTable";
	public static final int FOLDER_DB_VERSION = 1;
	
	public static final String[] TABLE_HEADER = {KEY_ID, KEY_NAME, KEY_IS_REF};
	
	public static final int IDX_ID = 0;
	public static final int IDX_NAME = 1;
	public static final int IDX_IS_REF = 2;
	
	public FolderDbAdapter(String dbName, String dbTable, int dbVersion) {
		super(dbName, dbTable, dbVersion);
	}
	
	/**
	 * Only the name is set, so isRef takes its column default of 0.
	 */
	public long insertFolder(String name) {
		
		ContentValues record = makeRecord(name);
		
		return	db.insert(dbTable, null, record);
	}
	
	public long insertFolder(String name, boolean isReference) {
		MLog.a("FolderDbAdapter - insertFolder: " + name + " - isReference: " + isReference);
		
		ContentValues record = makeRecord(name, isReference);
		
		return	db.insert(dbTable, null, record);
	}
	
	public long insertFolder(Cursor cursor) {
		
		MLog.a("FolderDbAdapter - insertFolder with Cursor");

		ContentValues record = makeRecord(cursor);
		
		return	db.insert(dbTable, null, record);
	}
	
	public boolean deleteFolder(String name) {
		return	db.delete(dbTable, KEY_NAME + "=?", new String[] {String.valueOf(name)}) > 0;
	}
	
	/**
	 * The record holds only the name, so id and isRef keep their values; every row named oldName
	 * is renamed.
	 */
	public boolean updateFolder(String oldName, String newName) {

		MLog.a("FolderDbAdapter - updateFolder: " + "OldName" + oldName + " - NewName: " + newName);
		ContentValues record = makeRecord(newName);
		
		return	db.update(dbTable, record, KEY_NAME + "=?", new String[] {String.valueOf(oldName)}) > 0;
	}
	
	public Cursor getFolderByName(String name) {
		Cursor cursor = db.query(true, dbTable, TABLE_HEADER, KEY_NAME + "=?", new String[] {String.valueOf(name)}, null, null, null, null);
		
		if( cursor != null )
			cursor.moveToFirst();
		return cursor;
	}
	
	@Override
	public void upgrade() {

		// db must be open, or this returns null and the next step throws.
		String[] upgradeTableCommand = upgradeTableCommand(dbTable);
		
		ArrayList<String> commonCols = new ArrayList<String>();
		Cursor cursor = null;
		
		// Only commands 0 and 1, dropping and creating the temporary table, run now; command 2,
		// the insert-select, is not run, and rows are copied through the cursor below instead.
		db.execSQL(upgradeTableCommand[0]);
		db.execSQL(upgradeTableCommand[1]);
		
		String[] oldColumns;
		
		try {
			
			Cursor oldCursor = db.query(dbTable, null, null, null, null, null, null);
			oldColumns = oldCursor.getColumnNames();
			MLog.a("GET OLD TABLE COLUMN");
			
			if(oldCursor.moveToFirst()) do {
				MLog.a("OLD TABLE - " + oldCursor.getString(1));
			}while(oldCursor.moveToNext());
			oldCursor.close();
			
		} catch (Exception e) {
			
			e.printStackTrace();
			oldColumns = new String[0];
		}
		
		
		// Common columns keep tableHeader order. Example: an old table with only id and name gives
		// {id, name}, so isRef is not read.
		for(String newCol : tableHeader()) {
			
			for(String oldCol : oldColumns) {
				if(oldCol.equals(newCol)) {
					commonCols.add(oldCol);
					break;
				}
			}
			
		}
		
		try {
			String[] comCols = new String[commonCols.size()];
			for(int i = 0; i < comCols.length; i++) {
				comCols[i] = commonCols.get(i);
			}
			
			MLog.a("COMMON COLS : " + comCols);
			
			// If this query throws, cursor stays null, no rows are copied and "EMPTY CURSOR" is
			// logged. The loop below reads the cursor while the old table still exists.
			cursor = db.query(dbTable, comCols, null, null, null, null, null);
			
			MLog.a("CURSOR WITH COMMON COLS : " + cursor);
			
			if(cursor.moveToFirst()) do {
				MLog.a("OLD TABLE - " + cursor.getString(1));
			}while(cursor.moveToNext());
			
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
		// Commands 3 and 4 drop the old table and rename the temporary one to dbTable, so
		// insertFolder then writes into the new table.
		db.execSQL(upgradeTableCommand[3]);
		db.execSQL(upgradeTableCommand[4]);
		
		if(cursor != null && cursor.moveToFirst()) do {
			MLog.a("INSERT TO NEW - " + cursor.getString(1));
			// Ids are not copied; each row gets a new autoincremented id.
			insertFolder(cursor);
		}while(cursor.moveToNext());
		else MLog.a("EMPTY CURSOR");
		
		if(cursor != null)
			cursor.close();
		
		// Reference folders that the copied rows lack are inserted with isRef = 1.
		ArrayList<PropertiesLoader.ReferenceFolder> refFolders = PropertiesLoader.getReferenceFolders();
		
		for(PropertiesLoader.ReferenceFolder rf : refFolders) {
			// Only titles with no matching row are inserted, with isRef set to 1.
			Cursor existing = getFolderByName(rf.getTitle());
			if(existing.getCount() == 0)
				insertFolder(rf.getTitle(), true);
			existing.close();
		}
	}
	
	private ContentValues makeRecord(String name) {
		ContentValues record = new ContentValues();
		record.put(KEY_NAME, name);
		return record;
	}
	
	private ContentValues makeRecord(String name, boolean isReference) {
		ContentValues record = new ContentValues();
		record.put(KEY_NAME, name);
		// With the three-element TABLE_HEADER this check always holds.
		if(TABLE_HEADER.length == 3)
			record.put(KEY_IS_REF, isReference ? 1 : 0);
		return record;
	}
	
	private ContentValues makeRecord(Cursor cursor) {
		ContentValues record = new ContentValues();
		// Positions refer to the cursor built in upgrade: position 1 is the name when both id and
		// name were common. If the old table lacked isRef, reading position 2 throws and the catch
		// stores 0.
		record.put(KEY_NAME, cursor.getString(IDX_NAME));
		
		try {
			if(TABLE_HEADER.length == 3)
				record.put(KEY_IS_REF, cursor.getInt(IDX_IS_REF));
		} catch (Exception e) {
			record.put(KEY_IS_REF, 0);
		}
		
		return record;
	}

	@Override
	public String createLatestTableCommand(String dbTable) {
		return	"create table " + dbTable +
				" (" + KEY_ID + " integer primary key autoincrement, " +
				KEY_NAME + " text not null," +
				KEY_IS_REF + " integer default 0" + ");";
	}

	@Override
	public String createTableCommand(String dbTable) {
		
		// TABLE_HEADER has three entries, so this returns the latest schema.
		return	(TABLE_HEADER.length == 3) ? 
					createLatestTableCommand(dbTable) : 
					"create table " + dbTable +
					" (" + KEY_ID + " integer primary key autoincrement, " +
					KEY_NAME + " text not null" + ");";
	}

	@Override
	public String dropTableCommand(String dbTable) {
		
		return	"drop table if exists " + dbTable;
	}

	@Override
	public String[] tableHeader() {
		
		return TABLE_HEADER;
	}
	
}
