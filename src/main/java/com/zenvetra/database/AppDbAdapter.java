/*
 * Base for adapters that each wrap one SQLite table: subclasses supply the create, drop and
 * latest-schema SQL, the column list and an upgrade step, and the constructor hands these to a
 * DbUtility.DBHelper. open() must run before any query, because db stays null until then.
 * getAllItems retries once after the subclass's upgrade() when the first query throws.
 */
package com.zenvetra.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.daldenix.utils.MLog;
import com.daldenix.utils.ZappaApplication;

import java.util.Arrays;

public abstract class AppDbAdapter {

	public static final String KEY_ID = "id";
	
	public static final int IDX_ID = 0;
	
	protected final Context context = ZappaApplication.getAppContext();
	
	protected String dbTable;
	
	protected SQLiteOpenHelper dbHelper;
	
	protected SQLiteDatabase db;
	
	public AppDbAdapter(String dbName, String dbTable, int dbVersion) {
		
		this.dbTable = dbTable;
		// db is still null during construction, so upgradeTableCommand returns null here and the
		// helper gets no upgrade commands.
		this.dbHelper = new DbUtility.DBHelper(context, dbName, dbVersion, 
				createTableCommand(dbTable), 
				dropTableCommand(dbTable), 
				upgradeTableCommand(dbTable));
	}
	
	public abstract String createTableCommand(String dbTable);
	public abstract String createLatestTableCommand(String dbTable);
	public abstract String dropTableCommand(String dbTable);
	public abstract String[] tableHeader();
	public abstract void upgrade();
	
	// Commands that copy the table into a temporary table with the latest schema and swap it in
	public String[] upgradeTableCommand(String dbTable) {
		String[] commands;
		
		// The temporary name appends 2, so "FolderTable" becomes "FolderTable2".
		String tmpTableName = dbTable + 2;
		
		String createCmd = createLatestTableCommand(tmpTableName);
		
		if(db == null) {
			commands = null;
		}
		else {
			
			Cursor oldCursor = db.query(dbTable, null, null, null, null, null, null);
			String[] oldColumns = oldCursor.getColumnNames();
			oldCursor.close();
			MLog.a("GET OLD TABLE COLUMN");
			
			// The first old column is always kept; later ones only when tableHeader lists them.
			// Example: old columns id, name, extra with header id, name, isRef give "id, name".
			String columnList = oldColumns[0];
			
			for(int index = 1; index < oldColumns.length; index++) {
				
				if(Arrays.asList(tableHeader()).contains(oldColumns[index]))
					columnList += ", " + oldColumns[index];
			}
			
			String insertNewTableCmd = "insert into " + tmpTableName + " (" + columnList + ")";
			
			insertNewTableCmd += " select " + columnList + " from " + dbTable;
			
			String dropOldTblCmd = "drop table " + dbTable;
			
			String renameTblCmd = "alter table " + tmpTableName + " rename to " + dbTable;
			
			// The order matters: drop any leftover temporary table, create it, copy the shared
			// columns, drop the old table, then rename; FolderDbAdapter.upgrade runs these by
			// index.
			commands = new String[] {dropTableCommand(tmpTableName),
									createCmd,
									insertNewTableCmd,
									dropOldTblCmd,
									renameTblCmd};
		}
		
		
		return commands;
		
	}

	public AppDbAdapter open() throws SQLiteException {
		db = dbHelper.getWritableDatabase();
		return this;
	}
	
	public void close() {
		dbHelper.close();
	}
	
	public Cursor getItemById(int id) throws SQLiteException {
		
		// The id is spliced into the selection in quotes; moveToFirst leaves the cursor on the
		// first row when there is one.
		Cursor cursor = db.query(true, dbTable, tableHeader(), KEY_ID + "='" + id + "'", null, null, null, null, null);
		if( cursor != null )
			cursor.moveToFirst();
		return cursor;
	}
	
	public Cursor getAllItems() {
		Cursor cursor;
		try {
			cursor = db.query(dbTable, tableHeader(), null, null, null, null, null);
		} catch (SQLiteException e) {
			// upgrade() rebuilds the table to the subclass's schema; if the retry also fails, the
			// exception propagates to the caller.
			upgrade();
			cursor = db.query(dbTable, tableHeader(), null, null, null, null, null);
		}
		
		return cursor;
	}
}
