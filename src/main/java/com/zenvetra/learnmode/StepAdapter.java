/*
 * Turns each step string into a numbered, newly built StepTextView, and asks LearnModeActivity for
 * the current position so that row gets the border.
 */
package com.zenvetra.learnmode;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The adapter for the step list.
 */
public class StepAdapter extends ArrayAdapter<String> {
    private LearnModeActivity act;

    public StepAdapter(LearnModeActivity activity, int textViewResourceId, String[] objects)
    {
        super(activity, textViewResourceId, objects);
        act = activity;
    }

    public StepAdapter(LearnModeActivity activity, int textViewResourceId, List<String> objects)
    {
        super(activity, textViewResourceId, objects);
        act = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Context ctx = this.getContext();
        // A new view is made on every call and convertView is not reused, so each row reflects the
        // latest selection after notifyDataSetChanged.
        StepTextView textView = new StepTextView(ctx);

        // move the first tab onto a new line
        String text = this.getItem(position).replaceFirst("\t", "\n  ");
        String [] textLines = (position+1 + ". " + text).split("\n");
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append(textLines[0]);
        for(int i=1;i<textLines.length;++i)
            strBuffer.append("\n").append(". ").append(textLines[i]);

        textView.setText(strBuffer.toString());

        textView.selected = position == act.getSelectedPosition();

        return textView;
    }
}
