/*
 * A placeholder video entry with a fixed display name and hidden set to -1.
 */
package com.zenvetra.model;

public class FakeVideoData extends VideoData{
	
	public FakeVideoData(){
		super(null, true);
		hidden=-1;
	}
	
	@Override
	public String getName(){
		return "Download More Video";
	}

}
