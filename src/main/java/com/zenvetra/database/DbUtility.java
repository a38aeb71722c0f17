/*
 * Opens the app's SQLite adapters and holds the two SQLiteOpenHelper classes they use. Each open*
 * factory builds an adapter and opens it before returning, so the caller gets a writable database
 * and must close it. DBHelper runs whatever create, drop and upgrade SQL an adapter hands it.
 * LearnStepDBhelper fixes its own schema and version and, on moving to version 2, rewrites
 * placeholder step texts using the reference-video plist and the reference-video folders on disk.
 */
package com.zenvetra.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenvetra.model.PlistRefVideo;
import com.zenvetra.utils.PlistUtility;
import com.zenvetra.utils.VideoProcessingUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class DbUtility {

	public static VideoDbAdapter openRefVideoDb() {
		VideoDbAdapter dbAdapter = new VideoDbAdapter("RefVideoDB", 
			"RefVideoTable", 1);
		
		dbAdapter.open();
		
		return dbAdapter;
	}
	
	public static VideoDbAdapter openUserVideoDb() {
		VideoDbAdapter dbAdapter = new VideoDbAdapter("UserVideoDB", 
			"UsrVideoTable", 1);
		
		dbAdapter.open();
		
		return dbAdapter;
	}
	
	public static LearnStepDbAdapter openLearnStepDb() {
		LearnStepDbAdapter dbAdapter = new LearnStepDbAdapter(LearnStepDbAdapter.STEP_DB_NAME, 
			LearnStepDbAdapter.STEP_DB_TABLE, LearnStepDbAdapter.STEP_DB_VERSION);
		
		dbAdapter.open();
		
		return dbAdapter;
	}

	public static FolderDbAdapter openFolderDb() {
		FolderDbAdapter dbAdapter = new FolderDbAdapter(FolderDbAdapter.FOLDER_DB_NAME, 
			FolderDbAdapter.FOLDER_DB_TABLE, FolderDbAdapter.FOLDER_DB_VERSION);
		
		dbAdapter.open();
		
		return dbAdapter;
	}
	
	public static PdfMessageDbAdapter openPdfMessageDb() {
		PdfMessageDbAdapter dbAdapter = new PdfMessageDbAdapter(PdfMessageDbAdapter.PDF_MSG_DB_NAME, 
			PdfMessageDbAdapter.PDF_MSG_DB_TABLE, PdfMessageDbAdapter.PDF_MSG_DB_VERSION);
		
		dbAdapter.open();
		
		return dbAdapter;
	}
	
	
	public static class DBHelper extends SQLiteOpenHelper {
		
		private String createTableCommand;
		private String dropTableCommand;
		/**
		 * Package-visible and replaceable through upgrade(), unlike the other two commands.
		 */
		String[] upgradeTableCommand;
		
		public DBHelper(Context context, String dbName, int dbVersion, 
				String createTblCmd, String dropTblCmd, String[] upgradeTblCmd) {
			super(context, dbName, null, dbVersion);
			createTableCommand = createTblCmd;
			dropTableCommand = dropTblCmd;
			upgradeTableCommand = upgradeTblCmd;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			try {
				// A failed create is only printed, so the database can open without the table.
				db.execSQL(createTableCommand);
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
			// Without upgrade commands, or when the version does not rise, the table is dropped
			// and recreated empty; AppDbAdapter's constructor passes null here, so its existing
			// rows are discarded on a version change.
			if(upgradeTableCommand == null || oldVersion >= newVersion) {
				db.execSQL(dropTableCommand);
				onCreate(db);
			}
			else {
				
				// Null entries are skipped; the rest run in array order.
				for(String cmd : upgradeTableCommand) {
					if(cmd != null)
						db.execSQL(cmd);
				}
				
			}
		}
		
		public void upgrade(String[] upgradeCmd, SQLiteDatabase db) {
			upgradeTableCommand = upgradeCmd;
			// The 1 and 2 only select the command path, since 1 < 2; a null array still drops and
			// recreates the table.
			onUpgrade(db, 1, 2);
		}
	}

	@SuppressWarnings("deprecation")
	public static class LearnStepDBhelper extends SQLiteOpenHelper {

		private static final String DATABASE_NAME = LearnStepDbAdapter.STEP_DB_NAME;
		private static final String STEP_TABLE = LearnStepDbAdapter.STEP_DB_TABLE;
		/**
		 * The helper opens with this version, not with LearnStepDbAdapter.STEP_DB_VERSION.
		 */
		private static final int CURRENT_VERSION = 2;
		
		
		public LearnStepDBhelper(Context context) {
			super(context, DATABASE_NAME, null, CURRENT_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			try {
				db.execSQL("create table " + STEP_TABLE + 
						" (id integer primary key autoincrement, name text not null, content text not null);");
			} catch (SQLException ex) {
				ex.printStackTrace();
			}

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
			// Each version after oldVersion up to newVersion is applied in turn; only version 2
			// has work, so going from 1 to 2 runs that case once.
			for(int version = oldVersion + 1; version <= newVersion; version++) {
			
				switch(version) {
				
				case 2:
					
					// Replace placeholder step texts (video name + step number) with the real steps from the plist
					ArrayList<PlistRefVideo> plistRefVideos = PlistUtility.getRefVideos();
					HashMap<String, PlistRefVideo> plistRefVideoMap = new HashMap<String, PlistRefVideo>();
					PlistRefVideo ref;
					for(PlistRefVideo ref_ : plistRefVideos) {
						plistRefVideoMap.put(ref_.getFileName(), ref_);
					}
					
					String refVideoDirPath = VideoProcessingUtils.getRefVideoDir();
					
					File refVideoDir = new File(refVideoDirPath);
					
					String[] paths = refVideoDir.list();
					
					for(String path : paths) {
						// Entries ending in .mp4 or starting with "__" are skipped; each other
						// entry is treated as a package folder whose path is the reference
						// directory path, the entry name and a '/'.
						if(path.endsWith(".mp4") || path.startsWith("__"))
							continue;
						
						String packageDirPath = refVideoDirPath + path + '/';
						File packageDir = new File(packageDirPath);
						
						String[] items = packageDir.list();
						if(items == null)
							continue;
						
						for(String item : items) {
							
							if(item.endsWith(".mp4")) {
								// For "intro.mp4" the key is "intro".
								String key = item.split("\\.mp4")[0];
								
								ref = plistRefVideoMap.get(key);
								if(ref == null)
									continue;
								
								String[] refSteps = ref.getSteps();
								
								
								// Rows are matched by content alone, whatever their name. Example:
								// key "intro" with three steps rewrites rows whose content is
								// "intro1", "intro2" and "intro3" to steps[0], steps[1] and
								// steps[2].
								for(int stepNumber = 1; stepNumber <= refSteps.length; stepNumber++) {
									
									String trueStep = refSteps[stepNumber - 1];
									String falseStep = key + stepNumber;
									
									ContentValues content = new ContentValues();
									content.put(LearnStepDbAdapter.KEY_CONTENT, trueStep);
									db.update(STEP_TABLE, content, LearnStepDbAdapter.KEY_CONTENT + " = ?", new String[] {falseStep});
								}
							}
						}
						
					}
					break;
				}
			}
		}
	}
}
