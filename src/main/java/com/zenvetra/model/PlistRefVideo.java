/*
 * Describes one reference video built from a plist entry, whose key becomes the name and whose map
 * supplies the file name, category, duration, description, order, sync point and numbered steps.
 * Only the keyed prepare builds an instance; the single-argument form returns null. compareTo
 * sorts by category, then by order, then by file name.
 */
package com.zenvetra.model;

import com.zenvetra.utils.PlistUtility;

import java.util.Map;

public class PlistRefVideo extends PlistUtility.PlistObject implements Comparable<PlistRefVideo>{
	
	// ================== VARIABLES ==================

	private String name;
	private String fileName;
	private String category;
	private String duration;
	private String description;
	private int syncPoint;
	private String[] steps;
	private int order = 0;
	
	
	@Override
	public PlistRefVideo prepare(String key, Map<String, Object> fileInfo) {
		return new PlistRefVideo(key, fileInfo);
	}
	
	@Override
	public PlistRefVideo prepare(Map<String, Object> fileInfo) {
		return null;
	}
	
	public PlistRefVideo(){
	}
	
	public PlistRefVideo(String key, Map<String, Object> fileInfo){
		name = key;
		Object fileObject = fileInfo.get("filename");
		
		if(fileObject==null){
			// Without a "filename" value the name is lowercased and its spaces become underscores,
			// so the key "Front Swing" gives "front_swing".
			fileName = name.toLowerCase().replace(' ', '_');
		}else{
			fileName = fileObject.toString();
		}
		
		Object categoryObj = fileInfo.get("category");
		if(categoryObj!=null){
			this.category = categoryObj.toString();
		}
		
		Object durationObj = fileInfo.get("duration");
		if(durationObj != null){
			this.duration = durationObj.toString();
		}
		
		Object descriptionObj = fileInfo.get("description");
		if(descriptionObj != null){
			this.description = descriptionObj.toString();
		}
		
		Object orderObj = fileInfo.get("order");
		if(orderObj != null){
			// Parsed from its text, so a value such as "1.0" throws NumberFormatException; a
			// missing "order" key leaves the default 0.
			this.order = Integer.parseInt(orderObj.toString());
		}
		// "sync_point" is required: a missing key throws NullPointerException. The value is
		// multiplied by 1000 and truncated, so "1.5" becomes 1500 and "0.0019" becomes 1.
		this.syncPoint = (int)(Float.parseFloat(fileInfo.get("sync_point").toString())*1000.0f);
		Map stepArray = (Map)fileInfo.get("steps");
		if(stepArray != null){
			// Steps must be keyed "1" to "n" with no gaps: with keys "1" and "3" the array has two
			// slots, the lookup of "2" returns null and toString throws NullPointerException.
			steps = new String[stepArray.keySet().size()];
			for(int i = 1; i<=steps.length; i++){
				String stepKey = ""+i;
				String stepStr = stepArray.get(stepKey).toString();
				steps[i-1] = stepStr;
			}
		}
	}
	
	
	// ================== GETTER VÀ SETTER =================

	public String getFileName() {
		return fileName;
	}

	public String getName() {
		return name;
	}

	public String getCategory() {
		return category;
	}

	public String getDuration() {
		return duration;
	}
	
	public String getDescription(){
		return description;
	}
	
	public int getSyncPoint(){
		return syncPoint;
	}
	
	public String[] getSteps(){
		return steps;
	}
	
	@Override
	public String toString(){
		return fileName;
	}
	
	public int getOrder(){
		return order;
	}
	
	// ============================ UTILITY =========================
	@Override
	public int compareTo(PlistRefVideo other) {
		// Categories decide only when both are non-null and different; if either is null, ordering
		// falls through to order and then to fileName. For example, with equal categories and
		// orders 2 and 5 the result is -3, so the order-2 video sorts first.
		if(category!=null && other.category!=null && category.compareTo(other.category) != 0){   
	        return category.compareTo(other.category);   
	    }else if(order == other.order){
	    	return fileName.compareTo(other.fileName);
	    }else {   
	        return order - other.order;   
	    }
	}
}
