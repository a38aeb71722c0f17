/*
 * Shared base for import lists whose rows can be ticked. A checked array indexed by position
 * drives how each check box is drawn, and an insertion-ordered set records which positions are
 * marked for sharing. Check boxes are shown and enabled only while isEmailMode is set. Subclasses
 * call prepareCheckBox from getView after filling in their own row text.
 */
package com.zenvetra.model;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.zenvetra.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public abstract class ImportVideoAdapter<T> extends ArrayAdapter<T>{

	public LinkedHashSet<Integer> sharedIndexs;
	public boolean isEmailMode;
	public boolean[] checked;
	protected int viewResId;
	
	public ImportVideoAdapter(Context context, int viewResId, ArrayList<T> videoList) {
		super(context, viewResId, videoList);
		this.viewResId = viewResId;

		sharedIndexs = new LinkedHashSet<Integer>();
		// Sized to the list at construction, so any position at or beyond that size throws
		// ArrayIndexOutOfBoundsException until notifyDataSetChanged resizes it.
		checked = new boolean[videoList.size()];
	}

	protected void prepareCheckBox(RelativeLayout view, final int pos){
		//set up check box
		CheckBox checkBox = (CheckBox)view.findViewById(R.id.check_box);
		checkBox.setFocusable(false);	
		// The tick is taken from the array, not from the recycled view, so a reused row does not
		// show the previous item's state.
		if(isEmailMode){
			//reset
			checkBox.setChecked(checked[pos]);
			if(checked[pos]){
				checkBox.setButtonDrawable(android.R.drawable.checkbox_on_background);
			}else{
				checkBox.setButtonDrawable(android.R.drawable.checkbox_off_background);
			}
			checkBox.setAlpha(1.0f);
			checkBox.setEnabled(true);
		}else{
			checkBox.setChecked(false);
			checkBox.setAlpha(0.0f);
			checkBox.setEnabled(false);
		}		
	}
	
	@Override
	public void notifyDataSetChanged(){
		super.notifyDataSetChanged();
		// Rebuilt at the new count with every entry false, so all ticks are cleared whenever the
		// data changes; sharedIndexs is not touched here.
		checked = new boolean[getCount()];
	}
	
	public void updateShareState(CheckBox sharedCb, boolean isShared, int pos){
		if(isShared){
			sharedIndexs.add(pos);
			sharedCb.setButtonDrawable(android.R.drawable.checkbox_on_background);
		}else{
			sharedIndexs.remove(pos);
			sharedCb.setButtonDrawable(android.R.drawable.checkbox_off_background);
		}
		
		// The array is kept in step with the set so that the tick is redrawn correctly when the
		// row scrolls back into view.
		checked[pos] = isShared;
	}
	
	public void addSharedIndex(int index){
		sharedIndexs.add(index);
	}
	
	public void removeSharedIndex(int index){
		sharedIndexs.remove(index);
	}
	
}
