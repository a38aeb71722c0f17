package com.zenvetra.model;

/**
 * A named VideoList, plus a header that only the grid view uses.
 */
public class FolderSection {
	/** The name of the section. */
	public String name;
	
	/** The video list associated with the section. */
	public VideoList list;

	
	/**
	 * The header for the grid item view.
	 * Not used for the list view.
	 */
	public String header;

	
	
	/**
	 * The constructor.
	 * @param name - The name of the section.
	 * @param list - The video list available in this section. 
	 */
	public FolderSection(String name, VideoList list){
		this.name = name;
		this.list = list;
		// Without an explicit header, the section name doubles as the grid header.
		header = name;
	}
	
	/**
	 * The constructor.
	 * @param name - The name of the section.
	 * @param list - The video list available in this section.
	 * @param header - The header for the grid item view. 
	 */
	public FolderSection(String name, VideoList list, String header){
		this.name = name;
		this.list = list;
		this.header = header;
	}
}
