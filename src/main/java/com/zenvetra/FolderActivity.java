/*
 * Lists video folders so the user can open one, move the selected video into one, or pick one for
 * a camera import, and lets the user add, rename and delete their own folders. It runs either as a
 * dialog-styled activity or inside a PopoverView hosted by an owner activity. For the popover,
 * initPopoverView must come before popoverViewDidShow, which then calls init. folderNames backs
 * the adapter and is rebuilt from refFolders, defaultFolders and the name-sorted userFolders
 * loaded from the folder database. In standalone mode a choice goes back through setResult. In
 * popover mode it goes straight to LaunchActivity.
 */
package com.zenvetra;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.daldenix.utils.Command;
import com.daldenix.utils.GeneralViewUtils;
import com.daldenix.utils.MLog;
import com.daldenix.view.popoverview.PopoverView;
import com.zenvetra.database.DbUtility;
import com.zenvetra.database.FolderDbAdapter;
import com.zenvetra.database.VideoDbAdapter;
import com.zenvetra.model.FolderListAdapter;
import com.zenvetra.model.VideoData;
import com.zenvetra.utils.FolderUtility;
import com.zenvetra.view.InputFolderNameDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(resName="activity_folder")
public class FolderActivity extends Activity implements AdapterView.OnItemClickListener, PopoverView.PopoverViewDelegate{

    public static final String NEED_RELOAD = "NeedReload";
    public static final String VIDEO_NAME = "videoName";
    /**
     * This key carries the int mode into the activity, and it carries the chosen folder name as a
     * String in result intents (openFolder, IntroScreenActivity).
     */
    public static final String MODE = "Mode";
    public static final int MODE_OPEN_FOLDER = 90;
    public static final int MODE_ADD_TO_FOLDER = 91;
    public static final int MODE_CHOOSE_FOLDER_FOR_CAMERA_IMPORT = 92;
    
    public static final String LIST_MODE = "List Mode";
    public static final int LIST_MODE_ALL_FOLDER = 80;
    public static final int LIST_MODE_RESTRICTED_FOLDER = 81;
    
    @ViewById(resName = "folder_list")
    protected ListView folderList;
    
    @Extra(LIST_MODE)
    protected int listMode;
   
    //For add to folder and select folder 
    @Extra(MODE)
    protected int mode;
    public static final String CALLER_ACTIVITY = "CALLER_ACTIVITY";
    
    /**
     * This is non-null only after initPopoverView, and hasOwner uses it to choose between popover
     * and standalone behaviour throughout.
     */
    private Activity ownerActivity;
    
	private FolderListAdapter folderAdapter;
	/**
	 * folderNames holds the same Folder instances as the three source lists. Folder does not
	 * override equals, so removeAll(userFolders) strips exactly those user instances.
	 */
	private ArrayList<Folder> folderNames, userFolders, refFolders, defaultFolders;
	
	/**
	 * Set by insert, delete and rename, and reported to the caller under NEED_RELOAD so it can
	 * refresh its own folder views.
	 */
	private boolean needReload;
	private PopoverView popoverView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GeneralViewUtils.toDialogActivity(this, R.layout.activity_folder);
		getWindow().setBackgroundDrawable(null);
	}
	
	@AfterViews
    protected void init(){
    	needReload = false;
    	MLog.a("list mode: " + listMode);
    	// When hosted by a popover and already built, the lists are kept across shows and only the
    	// adapter is reattached to the new ListView. Standalone launches always rebuild.
    	if (!hasOwner() || folderNames == null){
    		folderNames = new ArrayList<Folder>();
        	userFolders = new ArrayList<Folder>();
        	
        	refFolders = FolderUtility.getRefFolderNames();
        	
        	defaultFolders = new ArrayList<Folder>();
        	// Reports is left out when moving a video or choosing a camera-import folder, so it
        	// cannot be chosen as a target.
        	if (mode != MODE_CHOOSE_FOLDER_FOR_CAMERA_IMPORT && mode != MODE_ADD_TO_FOLDER)
        		defaultFolders.add(new Folder("Reports", false));
        	defaultFolders.add(new Folder("Favourite Videos", false));
        	defaultFolders.add(new Folder("My Videos", false));
        	loadFolders();
        	if(hasOwner())
        		folderAdapter = new FolderListAdapter(getOwnerActivity(),folderNames,this);
        	else
        		folderAdapter = new FolderListAdapter(this,folderNames);
    	}
    	// In popover mode folderList is replaced in popoverViewDidShow, so the adapter must be set
    	// again on every show.
    	folderList.setAdapter(folderAdapter);
    	folderList.setOnItemClickListener(this);
    }
	
	private void loadFolders(){
		FolderDbAdapter db = DbUtility.openFolderDb();
		Cursor c = db.getAllItems();
		userFolders.clear();
		if(c.moveToFirst()){
			do{
				// A row is kept only when the header has three columns and column 2 is 0. Column 1
				// supplies the folder name.
				if(FolderDbAdapter.TABLE_HEADER.length == 3 && c.getInt(2) == 0)
		    		userFolders.add(new Folder(c.getString(1), true));
		    }while(c.moveToNext());
		}
		c.close();
		db.close();
		// The first two rows that pass the filter are dropped. With fewer than two, remove(0)
		// throws IndexOutOfBoundsException.
		userFolders.remove(0);
		userFolders.remove(0);
		sortAllFolders();
	}

	/**
	 * The user folders are removed from the tail of folderNames, the new one is added, and the
	 * tail is re-sorted and re-appended, so "All", reference and default entries stay in front.
	 * Duplicate names are not checked here; existsFolderName offers that check.
	 */
	public void insertNewFolder(String name){
	    FolderDbAdapter db = DbUtility.openFolderDb();
		db.insertFolder(name);
		db.close();
		folderNames.removeAll(userFolders);
		userFolders.add(new Folder(name, true));
		updateUserFolders();
		folderAdapter.notifyDataSetChanged();
		needReload = true;
		if(hasOwner())
			LaunchActivity.getCurrInstance().reloadFolders();
	}
	
	/**
	 * Removes the first user folder with this name from the database and the list, then moves
	 * every video that was in it to "My Videos".
	 */
	public void deleteFolder(final String folderName){
		needReload = true;
	    FolderDbAdapter db = DbUtility.openFolderDb();
	    db.deleteFolder(folderName);
	    db.close();
	    
		folderNames.removeAll(userFolders);
	    for(int i = 0; i < userFolders.size(); i++){
			Folder f = userFolders.get(i);
			if(f.name.equals(folderName)){
				userFolders.remove(i);
				break;
			}
		}
	    updateUserFolders();
		folderAdapter.notifyDataSetChanged();
		
		updateFolderOfVideos(folderName, "My Videos");
		if(hasOwner())
			((LaunchActivity)getOwnerActivity()).reloadFolders();
	}
	
	/**
	 * The database row and the videos' folder field are updated first. Then the Folder object is
	 * renamed in place, and since folderNames holds that same instance, the remove-and-reappend
	 * step re-sorts it under its new name.
	 */
	public void renameFolder(String oldName, final String newName){
		FolderDbAdapter folderDb = DbUtility.openFolderDb();
		folderDb.updateFolder(oldName, newName);
		folderDb.close();
		updateFolderOfVideos(oldName, newName);
		for(int i = 0; i < userFolders.size(); i++){
			Folder f = userFolders.get(i);
			if(f.name.equals(oldName)){
				f.name = newName;
				break;
			}
		}
	    folderNames.removeAll(userFolders);
		updateUserFolders();
		folderAdapter.notifyDataSetChanged();
		needReload = true;
		if(hasOwner())
			((LaunchActivity)getOwnerActivity()).reloadFolders();
	};
	
	/**
	 * This only appends, so callers must first remove userFolders from folderNames, or the user
	 * folders would appear twice.
	 */
	private void updateUserFolders(){
		Collections.sort(userFolders,new NameComparator());
		folderNames.addAll(userFolders);
	}
	
	/**
	 * Every video in oldName is rewritten with newName and thumbId reset to 0. If there are no
	 * matches, only the cursor and database are closed.
	 */
	private void updateFolderOfVideos(String oldName, String newName){
		VideoDbAdapter videoDb =  DbUtility.openUserVideoDb();
		videoDb.open();
		Cursor c = videoDb.getVideoByFolder(oldName);
		if(c.getCount() > 0)
			if(c.moveToFirst()){
				do{
					VideoData video = new VideoData(c, false);
					video.setThumbId(0);
					video.folder = newName;
					videoDb.updateVideo(video);
				}while(c.moveToNext());
			}
		c.close();
		videoDb.close();
	}
	
	@Click(resName = "edit_btn")
	public void editClicked(View view){
	    // Edit mode lists only user folders. Leaving it rebuilds the front of the list as "All"
	    // and the reference folders (list-all mode only) or the customisable reference folders
	    // (when moving a video), then the defaults, ahead of the user
	    // folders still in the list.
	    folderAdapter.inEditMode = !folderAdapter.inEditMode;
	    final Button edit_btn = (Button)view;
	    if(folderAdapter.inEditMode){
	    	folderNames.clear();
		    folderNames.addAll(userFolders);
		    edit_btn.setText("Done Edit");
	    }else{
	    	folderNames.addAll(0, defaultFolders);
	    	if (listMode == LIST_MODE_ALL_FOLDER) {
	        	folderNames.addAll(0,refFolders);
		    	folderNames.add(0, new Folder("All", false));
	    	}else if(mode == MODE_ADD_TO_FOLDER){
	    		// i advances with each insert, so the customisable reference folders keep their
	    		// refFolders order ahead of the defaults, which matches sortAllFolders.
	    		int i = 0;
	    		for(Folder f : refFolders)
	    			if(f.customisable)
	    				folderNames.add(i++, f);
	    	}
		    edit_btn.setText("Edit");
	    }
	    folderAdapter.notifyDataSetChanged();
	}
	
	@Click(resName = "add_folder_btn")
	public void addFolderClicked(View view){
	    final InputFolderNameDialog dialog;
	    // On a tablet the dialog is tied to the owner activity. getOwnerActivity falls back to
	    // this activity when there is no owner.
	    if(GeneralViewUtils.isTablet(getOwnerActivity()))
    	    dialog = new InputFolderNameDialog(getOwnerActivity(), this);
	    else
    	    dialog = new InputFolderNameDialog(this);
	    dialog.show();
	}
	
	public void deleteBtnClicked(final String folderName){
		// The folder is deleted only when the user confirms, through Command.perform.
		final Dialog dialog = 
		GeneralViewUtils.showConfirmDialog(getOwnerActivity(), "Do you want to delete folder '" + folderName + "'", new Command() {
			
			@Override
			public void perform() {
				deleteFolder(folderName);
			}
		}).create();
		dialog.show();
	}
	
	@Click(resName = "done_btn")
	public void doneClicked(View view){
		if(hasOwner())
			popoverView.dismissPopover(true);
		else{
			// Standalone mode acts only here, on the ticked row. With no selection (pos < 0), the
			// activity simply closes as on back.
			int pos = folderAdapter.getSelectedPos();
	        if (pos < 0) {
				if(hasOwner())
					popoverView.dismissPopover(true);
				else
					onBackPressed();
	            return;
	        }
	        if (mode == MODE_ADD_TO_FOLDER) {
	            String oldFolderName = LaunchActivity.getSelectedVideo().folder;
				String newFolderName = folderAdapter.getItem(pos).name;
	            // Choosing the video's current folder closes the activity without setting a
	            // result.
	            if (oldFolderName.equals(newFolderName))//if 'move to' and 'move from' is the same folder
	                finish();
	            else if (!isDefaultFolder(newFolderName)|| (newFolderName.equals("Favourite Videos") || newFolderName.equals("My Videos")))
	                addToFolder(newFolderName, oldFolderName);
	        }else if(mode == MODE_OPEN_FOLDER){
	        	openFolder(folderAdapter.getItem(pos).name); 
	        }else if(mode == MODE_CHOOSE_FOLDER_FOR_CAMERA_IMPORT){
	        	chooseFolder(pos);
	        }
		}
	}
	
	/**
	 * The name is read from folderNames and the result from the adapter at the same index. The
	 * folder is returned as the result only if it passes the same default-folder filter used in
	 * doneClicked.
	 */
	private void chooseFolder(int position){
		String folderName = folderNames.get(position).name;
		if(!isDefaultFolder(folderName) || (folderName.equals("Favourite Videos") || folderName.equals("My Videos")))
		openFolder(folderAdapter.getItem(position).name);
	}
	
	public boolean existsFolderName(String name){
		FolderDbAdapter folderDb = DbUtility.openFolderDb();
		Cursor c = folderDb.getFolderByName(name);
		// True when the name lookup returns at least one row. A null cursor counts as not found.
		boolean exists = (c != null && c.moveToFirst());
		if(c != null)
			c.close();
		folderDb.close();
		return exists;
	}
	
	/**
	 * Sets the selected video's folder to newFolderName and writes that video back to the user
	 * video database.
	 */
	public static void addToFolder(Activity activity, final String newFolderName, String  oldFolderName){
		VideoDbAdapter videoDb =  DbUtility.openUserVideoDb();
		LaunchActivity.getSelectedVideo().folder = newFolderName;
		videoDb.updateVideo(LaunchActivity.getSelectedVideo());
		videoDb.close();
	}
	
	private void addToFolder(final String newFolderName, final String oldFolderName){
		addToFolder(getOwnerActivity(), newFolderName, oldFolderName);
		if(hasOwner())
			popoverView.dismissPopover(true);
		else{
			// No result is set before finish, so a caller waiting for one receives
			// RESULT_CANCELED.
			finishActivity(mode);
			finish();
		}
	}
	
	private void openFolder(String folderName){
		if(hasOwner())
			popoverView.dismissPopover(true);
		else{
			final Intent data = new Intent();
			// The folder name travels under the MODE key, alongside whether folders were edited.
			data.putExtra(MODE, folderName);
			data.putExtra(NEED_RELOAD, needReload);
			setResult(RESULT_OK,data);
			finishActivity(mode);
			finish();
		}
	}
	
	private boolean isDefaultFolder(String name) {
		for(Folder f : defaultFolders)
			if(f.name.equals(name))
				return true;
		return false;
	}
	
	@Override
	public void onBackPressed() {
		if(hasOwner())
			popoverView.dismissPopover(true);
		else{
			// Only open-folder mode returns RESULT_OK on back, with NEED_RELOAD but no folder
			// name, so the caller can refresh after edits. Other modes finish without a result.
			if(mode == MODE_OPEN_FOLDER){
				Intent intent = new Intent();
				intent.putExtra(NEED_RELOAD, needReload);
				setResult(RESULT_OK,intent);
				finishActivity(mode);
			}
	        finish();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    if(folderAdapter.inEditMode){
	    	// The row id is used as an index into folderNames, so this depends on the adapter's
	    	// item id matching the list position.
	    	String folderName = folderNames.get((int)id).name;
	        // Default folders cannot be renamed. Only user folders open the rename dialog.
	        if(!isDefaultFolder(folderName)){
	        	final InputFolderNameDialog dialog;
	        	if(hasOwner())
		    	    dialog = new InputFolderNameDialog(getOwnerActivity(), folderName, this);
	        	else
		    	    dialog = new InputFolderNameDialog(this, folderName);
	    	    dialog.show();
	        }
	    }else{
	    	// Standalone mode only ticks the row and waits for Done. Popover mode acts at once and
	    	// leaves the popover open.
	    	showTickAtIndex((int)id);
	        if(hasOwner()){
	        	int pos = folderAdapter.getSelectedPos();
	            if (pos < 0)
	                return;
	            LaunchActivity la = LaunchActivity.currInstance;
	            MLog.a("PARENT ACTIVITY - " + la);
	            if (mode == MODE_ADD_TO_FOLDER){
	                VideoData video = LaunchActivity.getSelectedVideo();
	            	String oldFolderName = video.folder;
					String newFolderName = folderAdapter.getItem(pos).name;
	                if (oldFolderName.equals(newFolderName))//if 'move to' and 'move from' is the same folder
	                    return;
	                // Unlike doneClicked, this path applies no default-folder filter. It moves the
	                // video and then has LaunchActivity reload its folders.
	                addToFolder(this,newFolderName,oldFolderName);
	                la.reloadFolders();
	            }else if(mode == MODE_OPEN_FOLDER ){
	            	la.openFolder(folderAdapter.getItem(pos).name,needReload); 
	            }
	        }
	    }
	}
	
	private void showTickAtIndex(int index){
	    folderAdapter.setSelectedPos(index);
	    folderAdapter.notifyDataSetChanged();
	}
	
	/**
	 * The order is "All" and all reference folders (list-all mode) or only the customisable ones
	 * (add mode), then the defaults, then the user folders sorted by NameComparator.
	 */
	public void sortAllFolders(){
    	Collections.sort(userFolders, new NameComparator());
		folderNames.clear();
        if (listMode == LIST_MODE_ALL_FOLDER) {
        	folderNames.add(new Folder("All", false));
        	folderNames.addAll(refFolders);
        }else if(mode == MODE_ADD_TO_FOLDER)
        	for(Folder f : refFolders)
        		if(f.customisable)
        			folderNames.add(f);
        
        folderNames.addAll(defaultFolders);
        folderNames.addAll(userFolders);
	}
	
	/**
	 * Must be called before the popover is shown. The mode and listMode passed here replace the
	 * intent extras, which a hosted instance never receives.
	 */
	public void initPopoverView(Activity ownerActivity, int mode, int listMode){
		this.ownerActivity = ownerActivity;
		this.mode = mode;
		this.listMode = listMode;
	}
	
	@Override
	public void popoverViewWillShow(PopoverView view) {
		
	}
	
	@Override
	public void popoverViewDidShow(PopoverView view) {
		popoverView = view;
		// The views come from the popover's first child, and the three buttons are wired to the
		// same handlers that @Click binds in standalone mode.
		final View rootView = view.getPopoverView().getChildAt(0);
		folderList = (ListView)rootView.findViewById(R.id.folder_list);
		final Button doneBtn = (Button)rootView.findViewById(R.id.done_btn);
		final Button editBtn = (Button)rootView.findViewById(R.id.edit_btn);
		final Button addFolderBtn = (Button)rootView.findViewById(R.id.add_folder_btn);
		doneBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doneClicked(doneBtn);
			}
		});
		editBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editClicked(editBtn);
			}
		});
		addFolderBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addFolderClicked(addFolderBtn);
			}
		});
		init();
	}
	
	@Override
	public void popoverViewWillDismiss(PopoverView view) {
		// Because init reuses folderNames when hosted, dismissing while still in edit mode would
		// leave only the user folders for the next show. Clicking Edit restores the full list
		// first.
		if(folderAdapter.inEditMode){
			final View rootView = view.getPopoverView().getChildAt(0);
			Button editBtn = (Button)rootView.findViewById(R.id.edit_btn);
			editBtn.performClick();
		}
	}
	
	@Override
	public void popoverViewDidDismiss(PopoverView view) {
		
	}

	public Activity getOwnerActivity() {
		return ownerActivity != null ? ownerActivity : this;
	}

	public boolean hasOwner() {
		return ownerActivity != null;
	}

	/**
	 * Orders names in descending, case-sensitive String order. For example,
	 * compare("Alpha","Beta") gets a negative compareTo and returns 1, so Beta sorts before Alpha.
	 */
	public static class NameComparator implements Comparator<Folder>{

		@Override
		public int compare(Folder lhs, Folder rhs) {
			int equalResult =  lhs.name.compareTo(rhs.name);
			if(equalResult ==0)
				return 0;
			return equalResult > 0 ? -1 : 1;
		}
		
	}
	
	/**
	 * Without an equals override, list removal and contains match by instance, not by name.
	 */
	public static class Folder{
		
		public Folder(String name, boolean removable){
			this.name =  name;
			this.removable = removable;
		}
		
		public Folder(String name, boolean removable, boolean customisable){
			this(name,removable);
			this.customisable = customisable;
		}
		
		public Folder(String name, boolean removable, boolean customisable, boolean ref){
			this(name,removable,customisable);
			this.ref = ref;
		}

		/**
		 * refers to Reference folders
		 */
		public boolean ref;
		
		/**
		 * Reference folders with this flag are the only ones offered when moving a video to a
		 * folder.
		 */
		public boolean customisable;
		
		public String name;
		
		/**
		 * true if it is a user-created folder */
		public boolean removable;
		
	}

}
