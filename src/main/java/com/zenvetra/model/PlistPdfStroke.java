/*
 * Holds one stroke entry read from a plist map: its name, and a list of stage maps taken from the
 * "items" key. Only the single-argument prepare builds an instance; the keyed form returns null.
 */
package com.zenvetra.model;

import com.zenvetra.utils.PlistUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

public class PlistPdfStroke extends PlistUtility.PlistObject implements Serializable {
	
	// ================== VARIABLES ==================
	private static final long serialVersionUID = 0;

	private String name;
	private ArrayList<Map> stages;
	
	@Override
	public PlistPdfStroke prepare(String key, Map<String, Object> fileInfo) {
		return null;
	}
	
	@Override
	public PlistPdfStroke prepare(Map<String, Object> fileInfo) {
		return new PlistPdfStroke(fileInfo);
	}
	
	public PlistPdfStroke(){
	}
	
	public PlistPdfStroke(Map<String, Object> fileInfo){
		name = (String)fileInfo.get("name");
		// Unchecked cast: a missing "items" key leaves stages null, and a value that is not an
		// ArrayList throws ClassCastException.
		stages = (ArrayList<Map>) fileInfo.get("items");
	}
	
	// ================== GETTER VÀ SETTER =================

	public String getName() {
		return name;
	}

	public ArrayList<Map> getStages() {
		return stages;
	}
}
