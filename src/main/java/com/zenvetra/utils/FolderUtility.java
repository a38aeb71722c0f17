/*
 * Builds the folder sections shown to the user from the folder table and the reference folders
 * loaded by PropertiesLoader. Learn Mode is kept at index 0, user folders follow, and one section
 * per reference folder is appended at the end. The Learn Mode video list is filled only after the
 * database is closed, and the section sees the videos because it holds that same list object. The
 * name-list helpers return fixed labels around the reference folder titles.
 */
package com.zenvetra.utils;

import static com.daldenix.utils.PropertiesLoader.getReferenceFolders;

import android.database.Cursor;

import com.daldenix.utils.PropertiesLoader;
import com.daldenix.utils.PropertiesLoader.ReferenceFolder;
import com.zenvetra.FolderActivity.Folder;
import com.zenvetra.database.DbUtility;
import com.zenvetra.database.FolderDbAdapter;
import com.zenvetra.model.FolderSection;
import com.zenvetra.model.VideoData;
import com.zenvetra.model.VideoList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class FolderUtility {
	public static ArrayList<FolderSection> getAllFolder(boolean isSortByDate) {
		ArrayList<FolderSection> sections = new ArrayList<>();
		// Convenience form that starts from an empty list.
		return getAllFolder(sections, isSortByDate);
	}

	/**
	 * Appends to the given list without clearing it.
	 */
	public static ArrayList<FolderSection> getAllFolder(ArrayList<FolderSection> sections, boolean isSortByDate) {
		FolderDbAdapter folderDb = DbUtility.openFolderDb();
		Cursor folderCursor = folderDb.getAllItems();
		ArrayList<ReferenceFolder> refFolders = PropertiesLoader.getReferenceFolders();
		HashMap<String, VideoList> userVideoInRef = new HashMap<>(refFolders.size());
		VideoList learnVideos = new VideoList();
		// Empty table means first use: seed the default folders and return only the three fixed
		// user sections before the reference sections are added.
		if (folderCursor.getCount() <= 0) {
			folderDb.insertFolder("Learn Mode", true);
			folderDb.insertFolder("My Videos");
			folderDb.insertFolder("Favourite Videos");
			// Reference folders get their own rows only when TABLE_HEADER has three entries.
			if (FolderDbAdapter.TABLE_HEADER.length == 3) {
				for (ReferenceFolder rf : refFolders) {
					folderDb.insertFolder(rf.getTitle(), true);
				}
			}
			sections.add(new FolderSection("Learn Mode", learnVideos));
			sections.add(new FolderSection("My Videos", new VideoList())); 
			sections.add(new FolderSection("Favourite Videos", new VideoList())); 
		} else {
			folderCursor.moveToFirst();
			do {
				// Column 1 holds the folder name.
				String name = folderCursor.getString(1);
				boolean isRef = false;
				if (!name.equals("Learn Mode")) {
					for (ReferenceFolder folder : refFolders) {
						if (folder.getTitle().equals(name)) {
							isRef = true;
							break;
						}
					}
					// User videos stored under a reference folder's name are held back and merged
					// into that reference section below.
					if (isRef) {
						userVideoInRef.put(name, VideoUtility.getVideosFromFolder(name, isSortByDate));
					} else {
						sections.add(new FolderSection(name, VideoUtility.getVideosFromFolder(name, isSortByDate)));
					}
				} else {
					//Set Learn Mode files
					sections.add(0, new FolderSection("Learn Mode", learnVideos));
				}
			} while(folderCursor.moveToNext());
			//check if Learn mode videos are shown or not, if not inserted Learn folder
			if (!sections.get(0).name.equals("Learn Mode")) {
				// With no Learn Mode row, one is inserted without the extra flag and its section
				// put first, since sortFolders removes index 0 as Learn Mode.
				folderDb.insertFolder("Learn Mode");
				sections.add(0, new FolderSection("Learn Mode", learnVideos));
			}
			// Runs before reference sections are added, so those stay unsorted at the tail in
			// config order.
			sortFolders(sections);
		}
		folderCursor.close();
		folderDb.close();
		VideoList refVideos = VideoUtility.getRefVideos();
		//Post load videos
		for (int i = 0; i < refVideos.size(); i++) {
			VideoData video = refVideos.get(i);
			// Only videos with steps go to Learn Mode, and they can still also appear in a
			// reference folder below.
			if (video.steps != null){
				learnVideos.add(video);
			}
		}
		for (ReferenceFolder f : refFolders) {
			VideoList theseRefVideos = new VideoList();
			String title = f.getTitle();
			for (int i = 0; i < refVideos.size(); i++) {
				VideoData video = refVideos.get(i);
				// A video with no folder is claimed by the first reference folder processed and
				// its folder field is set, so later folders skip it; with folders A and B, it
				// lands in A.
				if (video.folder == null) {
					video.folder = title;
					theseRefVideos.add(video);
				} else if (video.folder.equals(title)) {
					theseRefVideos.add(video);
				}
			}
			//user data for videos in reference folder
			VideoList vl = userVideoInRef.get(title);
			if (vl != null) {
				theseRefVideos.addAll(vl);
			}
			sections.add(new FolderSection(title, theseRefVideos, f.getHeader()));
		}
		return sections;
	}

	/**
	 * Expects Learn Mode at index 0. Sorts the rest in reverse name order, then moves My Videos
	 * and Favourite Videos to the end in that order. A missing one is added as a null entry.
	 */
	static public void sortFolders(ArrayList<FolderSection> sections) {
		//sort folders in reverse alphabetical order
		FolderSection learnSec = sections.remove(0);
		FolderSection myVideoSec = null;
		FolderSection favSec = null;
		Collections.sort(sections, new NameComparator());
		//accomodate ordering of My Videos and Favourites Videos
		for (int i = 0; i < sections.size(); i++) {
			String name = sections.get(i).name;
			if (name.equals("My Videos")) {
				myVideoSec = sections.get(i);
			} else if (name.equals("Favourite Videos")) {
				favSec = sections.get(i);
			}
		}
		sections.remove(myVideoSec);
		sections.remove(favSec);
		sections.add(myVideoSec);
		sections.add(favSec);
		sections.add(0, learnSec);
	}

	static public class NameComparator implements Comparator<FolderSection> {
		@Override
		public int compare(FolderSection lhs, FolderSection rhs) {
			int result = lhs.name.compareTo(rhs.name);
			// Inverts the string order: for "B" and "A" the result is positive, giving -1, so "B"
			// sorts first.
			return result == 0 ? 0 : result > 0 ? -1 : 1;
		}
	}

	/**
	 * True when index is among the last N slots, where N is the reference folder count: with size
	 * 10 and 3 folders, index 7 gives 2, which is true, and index 6 gives 3, which is false.
	 */
	public static boolean isReferenceFolderInArray(int arraySize, int index) {
		return (arraySize-index-1) < getReferenceFolders().size();
	}
	
	public static ArrayList<String> getFolderButtonNames() {
		ArrayList<String> items = new ArrayList<>(PropertiesLoader.getReferenceFolders().size()+5);
		// "All" first, then reference titles in config order, then the fixed labels.
		items.add("All");
		ArrayList<ReferenceFolder> refFolders = getReferenceFolders();
		for (ReferenceFolder rf : refFolders) {
			items.add(rf.getTitle());
		}
		items.add("Favourite Videos");
		items.add("My Videos");
		items.add("My Folders");
		items.add("Reports");
		items.add("Learn Mode");
		return items;
	}

	/**
	 * Same labels as the button list minus Learn Mode, with Reports before My Folders; every entry
	 * is flagged false.
	 */
	public static ArrayList<Folder> getFolderNames() {
		ArrayList<Folder> items = new ArrayList<>(PropertiesLoader.getReferenceFolders().size()+5);
		items.add(new Folder("All", false)); 
		ArrayList<ReferenceFolder> refFolders = getReferenceFolders();
		for (ReferenceFolder rf : refFolders) {
			items.add(new Folder(rf.getTitle(), false));
		}
		items.add(new Folder("Favourite Videos", false));
		items.add(new Folder("My Videos", false));
		items.add(new Folder("Reports", false));
		items.add(new Folder("My Folders", false));
		return items;
	}

	public static ArrayList<Folder> getRefFolderNames() {
		ArrayList<Folder> items = new ArrayList<>(PropertiesLoader.getReferenceFolders().size());
		ArrayList<ReferenceFolder> refFolders = getReferenceFolders();
		for (ReferenceFolder rf : refFolders) {
			// Carries each reference folder's customizable flag through to the Folder.
			items.add(new Folder(rf.getTitle(), false, rf.isCustomizable()));
		}
		return items;
	}
}
