/*
 * Loads bundled plist-format asset text files into static lists of reference-video entries, PDF
 * stroke entries and PDF message strings, each filled at most once because the loaders run only
 * while their list is still null. readPlistFile reads an asset into a buffer, loadMapFromPlist or
 * loadArrayFromPlist parse it with xmlwise Plist, and parseMapText or parseArrayText turn each
 * entry into a model object through a prototype's prepare method. The getters return null until
 * the matching loader has run. loadPdfMessage with a list argument instead prefers rows from the
 * message database and seeds that table from the asset when it is empty.
 */
package com.zenvetra.utils;

import android.database.Cursor;

import com.daldenix.utils.MLog;
import com.daldenix.utils.ZappaApplication;
import com.zenvetra.database.DbUtility;
import com.zenvetra.database.PdfMessageDbAdapter;
import com.zenvetra.model.PlistPdfStroke;
import com.zenvetra.model.PlistRefVideo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import xmlwise.Plist;
import xmlwise.XmlParseException;

public class PlistUtility {
	
	/**
	 * Load plist data and store to the corresponding static variables (must be invoked before use)
	 */

	public static final String TAG_DICT = "<dict>", TAG_DICT_END = "</dict>", TAG_KEY = "<key>", TAG_KEY_END = "</key>", TAG_STRING = "<string>", TAG_STRING_END = "</string>";
	
	// Reference video
	public static final String KEY_FILENAME = "filename", KEY_FLAWS = "flaws", KEY_SYNC_POINT = "sync_point", KEY_NAME= "name", KEY_DESCRIPTION = "description";
	public static final String KEY_CATEGORY = "category", KEY_ORDER = "order", KEY_STEP = "steps", KEY_DURATION = "duration";	
	public static final String PLIST_REFERENCE_VIDEO = "ReferenceShots.txt";	
	/**
	 * Stays null until loadRefVideo runs, and getRefVideos hands out this same list.
	 */
	private static ArrayList<PlistRefVideo> refVideos = null;
	
	public static void loadRefVideo() {
		
		MLog.a("PlistUtility - loadRefVideo START");
		
		// The list is assigned before parsing, so a second call finds it non-null and parses
		// nothing.
		if (refVideos == null) {
			refVideos = new ArrayList<PlistRefVideo>();
			Map<String, Object> plstMap = loadMapFromPlist(PLIST_REFERENCE_VIDEO);
			// The fresh PlistRefVideo serves only as a prototype; its prepare builds each object
			// that is added.
			parseMapText(refVideos, plstMap, new PlistRefVideo());
			// The order comes from PlistRefVideo's own comparison, not from the key order of the
			// parsed map.
			Collections.sort(refVideos);
		}
		
	}
	
	// PDF stroke
	public static final String PLIST_PDF_STROKE = "ReportMessage.txt", KEY_ITEMS = "items";	
	private static ArrayList<PlistPdfStroke> pdfStrokes = null;
	private static ArrayList<String> pdfStages = null;
	
	public static void loadPdfStroke() {
		if (pdfStrokes == null) {
			pdfStrokes = new ArrayList<PlistPdfStroke>();
			ArrayList plstArray = loadArrayFromPlist(PLIST_PDF_STROKE);			
			// The root must be an array whose elements are dictionaries, each handed to
			// PlistPdfStroke.prepare.
			parseArrayText(pdfStrokes, plstArray, new PlistPdfStroke());
		}
	}
	
	public static void loadPdfMessage() {
		if (pdfStages == null) {
			pdfStages = new ArrayList<String>();
			// Reads the same asset as loadPdfStroke, but treats each array element as a plain
			// String.
			ArrayList plstArray = loadArrayFromPlist(PLIST_PDF_STROKE);			
			for(Object obj : plstArray) {
				String msg = (String) obj;
				pdfStages.add(msg);
			}
		}
	}
	
	/**
	 * Appends to the caller's list without clearing it, and seeds the database from the asset only
	 * when the table has no rows, so later calls read the stored messages instead.
	 */
	public static void loadPdfMessage(ArrayList<String> pdfStages) {
		PdfMessageDbAdapter mDbAdapter = DbUtility.openPdfMessageDb();
		Cursor c = mDbAdapter.getAllItems();
		if (c.moveToFirst()) {
			do {
				// Column index 1 of each row is taken as the message text.
				pdfStages.add(c.getString(1));				
			} while (c.moveToNext());
		} else {
			ArrayList plstArray = loadArrayFromPlist(PLIST_PDF_STROKE);			
			for(Object obj : plstArray) {
				String msg = (String) obj;
				pdfStages.add(msg);
				// Each asset message is also inserted, so the next call takes the database branch.
				mDbAdapter.insertMessage(msg);
			}
		}
		// The cursor is closed before the adapter that produced it.
		c.close();
		mDbAdapter.close();
	}
	
	
	// -------------- PARSE PLIST UTILITY METHOD ---------------------------	
	private static StringBuffer readPlistFile(String filePath) {
		
		Scanner scanner;
		try {
			// Returns null when the asset cannot be opened, and both parse helpers receive that
			// null.
			InputStream is = ZappaApplication.getAppContext().getAssets().open(filePath);
			scanner = new Scanner(is);
		} catch (IOException e1) {
			e1.printStackTrace();
			return null;
		}
		
	
		// Read in content					
		StringBuffer strBuffer = new StringBuffer();
		String content;
		// hasNext looks for another token, so trailing lines holding only whitespace are not
		// appended; this does not change the parsed XML.
		while (scanner.hasNext()) {
			content = scanner.nextLine();
			strBuffer.append(content).append("\n");
		}
		
		if (scanner != null)
			scanner.close();
		return strBuffer;
	}
	
	@SuppressWarnings("unchecked")
	private static Map<String, Object> loadMapFromPlist(String filePath) {
		
		// Read plist file
		StringBuffer strBuffer = readPlistFile(filePath);
		// Stays null when the asset could not be read or the XML failed to parse.
		Map<String, Object> root = null;
		try {
			if (strBuffer != null)
				root = Plist.fromXml(strBuffer.toString());
		} catch (XmlParseException e) {
			e.printStackTrace();
		}
		return root;		
	}
	
	@SuppressWarnings("rawtypes")
	private static ArrayList loadArrayFromPlist(String filePath) {
		
		// Read plist file
		StringBuffer strBuffer = readPlistFile(filePath);		
		ArrayList root = null;
		
		try {
			// The cast assumes the plist root is an array.
			root = (ArrayList) Plist.objectFromXml(strBuffer.toString());
		} catch (XmlParseException e) {
			e.printStackTrace();
		}		
		return root;
	}	
	
	
	/**
	 * Each top-level key becomes one object, built from its key and its nested dictionary; the
	 * resulting order follows the map's iteration.
	 */
	private static <T extends PlistObject> void parseMapText(ArrayList<T> list, Map<String, Object> plstMap, T obj) {
		Set<String> root = plstMap.keySet();
		for(String key : root) {
			T t = (T) obj.prepare(key, (Map<String, Object>) plstMap.get(key));
			list.add(t);
		}
	}
	
	private static <T extends PlistObject> void parseArrayText(ArrayList<T> list, ArrayList plstArray, T obj) {
		for(Object map : plstArray) {			
			T t = (T) obj.prepare((Map<String, Object>) map);
			list.add(t);
		}	
	}	
	
	
	/**
	 * Prototype contract: the keyed overload serves dictionary roots and the single-map overload
	 * serves array elements.
	 */
	public static abstract class PlistObject {
		public abstract PlistObject prepare(String key, Map<String, Object> map);
		public abstract PlistObject prepare(Map<String, Object> map);
	}
	
	public static ArrayList<PlistRefVideo> getRefVideos() {
		return refVideos;
	}
	
	public static ArrayList<PlistPdfStroke> pdfStrokes() {		
		return pdfStrokes;
	}
	
	public static ArrayList<String> getPdfStages() {
		return pdfStages;
	}
	
}
