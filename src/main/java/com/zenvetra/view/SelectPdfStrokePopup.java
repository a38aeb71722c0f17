/*
 * Builds a bottom-aligned popup listing stroke names loaded by PlistUtility, keeps the chosen
 * stroke, and tells the CaptureActivity when the user picks one. The name list and the selection
 * both index PlistUtility.pdfStrokes() in the same order, so a row position maps straight to its
 * stroke. StageAdapter and updateStageList are static helpers for a list where stage headers are
 * followed by their flaws. Both adapters share switchSelectedColor for row colors.
 */
package com.zenvetra.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldenix.utils.GeneralViewUtils;
import com.zenvetra.R;
import com.zenvetra.model.PlistPdfStroke;
import com.zenvetra.piccapture.CaptureActivity;
import com.zenvetra.utils.PlistUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SelectPdfStrokePopup {
	
	public static final String STROKE = "STROKE";
	public static final String STAGE = "STAGE";
	
	private PlistPdfStroke selectedStroke;
	
	private ListView strokeList;
	
	private RelativeLayout view;
    private ArrayList<String> strokes;
	private StrokeAdapter strokeAdapter;
	private CaptureActivity act;
	
	public class StrokeAdapter extends ArrayAdapter<String> implements AdapterView.OnItemClickListener {
		
		public StrokeAdapter(Context c, List<String> list) {
			super(c, android.R.layout.simple_list_item_1, list);
		}
		
		@Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        TextView v = (TextView) super.getView(position, convertView, parent);
	        if(!GeneralViewUtils.isTablet(act))
	        	v.setTextSize(12);
	        
	        String text = v.getText().toString();
	        switchSelectedColor(selectedStroke.getName(), text, v, false);
	        
	        return v;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			notifyDataSetChanged();
			
			// ArrayAdapter uses the position as the row id, so the id indexes pdfStrokes()
			// directly.
			setSelectedStroke((int) id);
			act.onStrokeSelected();
		}
	}
	
	public static class StageAdapter extends ArrayAdapter<String> {
		
		private ArrayList<String> stageNames = new ArrayList<String>();
		
		/**
		 * Text of the selected row. It is compared by exact string, so two rows with the same text
		 * are both highlighted.
		 */
		public String selectedText = "";
		
		public StageAdapter(Context c, List<String> list) {
			super(c, android.R.layout.simple_list_item_1, list);
		}
		
		@Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        TextView v = (TextView) super.getView(position, convertView, parent);
	        v.setTextSize(14);
	        v.setPadding(2, 2, 2, 2);
	        String text = v.getText().toString();
	       	switchSelectedColor(selectedText, text, v, isHeaderSelected(text));
	       	
	        return v;
		}
		
		/**
		 * True when t is one of the stage header names; it does not look at the selection.
		 */
		public boolean isHeaderSelected(String t) {
			for(String name : stageNames)
				if(t.equals(name))
					return true;
			
			return false;
		}

		public ArrayList<String> getStageNames() {
			return stageNames;
		}
	}
	
	public SelectPdfStrokePopup(CaptureActivity activity) {
		act = activity;
		view = new RelativeLayout(activity);
		GeneralViewUtils.inflateViewGroup(activity, view, R.layout.activity_select_pdf_stroke);
		
		PlistUtility.loadPdfStroke();
		
		strokeList = (ListView) view.findViewById(R.id.stroke_lst);
		
		strokes = new ArrayList<String>();
		for(PlistPdfStroke os : PlistUtility.pdfStrokes())
			strokes.add(os.getName());
		
		strokeAdapter = new StrokeAdapter(activity, strokes);
		strokeList.setAdapter(strokeAdapter);
		strokeList.setOnItemClickListener(strokeAdapter);
		
		// Starts on the first stroke, so at least one stroke must be loaded or get(0) throws.
		setSelectedStroke(0);
	}
	
	public void setupViewHeight() {
		// The popup takes a third of the display height in portrait and half in landscape; for
		// example, a 1920-pixel-tall portrait display gives 640.
		int perc = GeneralViewUtils.isPortrait(act) ? 3 : 2;
		//get device view height
		Display display = act.getWindowManager().getDefaultDisplay(); 
		int height = display.getHeight() / perc;
		//set height, align bottom
		RelativeLayout.LayoutParams viewLp = new RelativeLayout.LayoutParams(
									  			 ViewGroup.LayoutParams.MATCH_PARENT,
									  			 height);
		viewLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		view.setLayoutParams(viewLp);
		//set strokeList height
		strokeList.getLayoutParams().height = height;
	}
	
	public static void updateStageList(ArrayList<Map> stageList, ArrayList<String> stages, 
									   ArrayList<String> stageNames) {
		// Flattens each map into its "name" followed by its "flaws" list, and records names
		// separately so headers can be told apart. One map named "A" with flaws x and y adds A, x,
		// y to stages and A to stageNames. Each map needs a "flaws" list, since addAll of null
		// throws.
		for(Map m : stageList) {
			//add stages
			String stageName = (String) m.get("name");
			stageNames.add(stageName);
			stages.add(stageName);
			stages.addAll((ArrayList<String>) m.get("flaws"));
		}
	}
	
	private static void switchSelectedColor(String selectedText, String currText, 
											TextView v, boolean isHeader) {
		// Both colors are set on every branch because list rows are recycled, and a reused view
		// would otherwise keep old colors. Selection wins over header styling.
		if(selectedText.equals(currText)) {
			v.setBackgroundColor(Color.BLUE);
			v.setTextColor(Color.WHITE);
		} else {
			if(isHeader) {
				v.setBackgroundColor(Color.GRAY);
				v.setTextColor(Color.WHITE);
			} else {
				v.setBackgroundColor(Color.WHITE);
				v.setTextColor(Color.BLACK);
			}
		}
	}
	
	private void setSelectedStroke(int position) {
		selectedStroke = PlistUtility.pdfStrokes().get(position);
	}
	
	public RelativeLayout getView() {
		return view;
	}
	
	public PlistPdfStroke getSelectedStroke() {
		return selectedStroke;
	}
}
