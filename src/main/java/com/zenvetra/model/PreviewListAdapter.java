/*
 * Binds PreviewItem entries to rows built from the preview_item layout, showing each item's image
 * and text.
 */
package com.zenvetra.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvetra.R;

import java.util.ArrayList;

public class PreviewListAdapter extends ArrayAdapter<PreviewItem> {
    private int viewResourceId = R.layout.preview_item;

    public PreviewListAdapter(Context context, ArrayList<PreviewItem> objects) {
        super(context, R.layout.preview_item, objects);
    }


    public PreviewListAdapter(Context context, PreviewItem[] objects) {
        super(context, R.layout.preview_item, objects);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PreviewItem item = getItem(position);
        RelativeLayout view = null;

        // A fresh row is a new RelativeLayout with the layout inflated into it; a recycled
        // convertView is cast back to RelativeLayout, so it must have come from this adapter.
        if (convertView == null) {
            view = new RelativeLayout(getContext());
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi.inflate(viewResourceId, view, true);
        } else {
            view = (RelativeLayout) convertView;
        }

        // A non-null URI wins; otherwise the resource id is shown, which stays 0 for an item made
        // with the URI constructor and a null URI.
        if(item.getImageUri() != null) {
            ((ImageView) view.findViewById(R.id.image)).setImageURI(item.getImageUri());
        } else {
            ((ImageView) view.findViewById(R.id.image)).setImageResource(item.getImageResId());
        }

        ((TextView) view.findViewById(R.id.text)).setText(item.getText());

        return view;
    }
}
