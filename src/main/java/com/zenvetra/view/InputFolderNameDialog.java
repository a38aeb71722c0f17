/*
 * Asks for a folder name and creates a new folder or renames oldName, depending on whether oldName
 * was given. The four constructors differ only in where the FolderActivity comes from, a cast of
 * the context or an explicit argument, and in whether oldName is set. A name that already exists
 * brings up an alert and keeps the dialog open.
 */
package com.zenvetra.view;

import android.app.Activity;
import android.widget.EditText;

import com.daldenix.utils.GeneralViewUtils;
import com.zenvetra.FolderActivity;

public class InputFolderNameDialog extends InputTextDialog implements InputTextDialog.OkListener{

	private String oldName;
	private FolderActivity act;

	public InputFolderNameDialog(Activity context) {
		super(context, "Enter the name for the folder");
		// Throws ClassCastException if the context is not a FolderActivity; the other constructors
		// avoid the cast by taking the FolderActivity directly.
		act = (FolderActivity) context;
		oldName = null;
		listener = this;
	}
	
	public InputFolderNameDialog(Activity context, String oldName){
		super(context, "Enter the name for the folder");
		act = (FolderActivity) context;
		this.oldName = oldName;
		listener = this;
	}
	
	public InputFolderNameDialog(Activity context, FolderActivity folderManager){
		super(context, "Enter the name for the folder");
		act = folderManager;
		oldName = null;
		listener = this;
	}
	
	public InputFolderNameDialog(Activity context, String oldName, FolderActivity folderManager){
		super(context, "Enter the name for the folder");
		act = folderManager;
		this.oldName = oldName;
		listener = this;
	}
	
	@Override
	public void show(){
		super.show();
		// Must come after super.show(), which clears the field; prefilling earlier would be wiped.
		if (oldName==null)
			edtxt.setText("");
		else edtxt.setText(oldName);
	}
	
	@Override
	public void onClick(CusDialog dialog, EditText edtxt) {
		String name = edtxt.getText().toString();
		if (act.existsFolderName(name)){
			GeneralViewUtils.showAlertDialog(activity, "Folder Name already exists, please enter another name.").show();
		}
		else{
			if (oldName==null)
				act.insertNewFolder(name);
			else if (!oldName.equals(name))
				act.renameFolder(oldName, name);
			dismiss();
		}
	}
	
}
