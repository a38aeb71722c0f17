package com.zenvetra.model;

import android.app.Activity;

import com.daldenix.utils.PropertiesLoader;

import java.util.ArrayList;

/**
 * Adapter for the reference video list that appends a fake VideoData item when more downloads are possible
 */
public class RefVideoAdapter extends VideoListAdapter {

    /**
     * The passed list is changed in place. An empty list never gets a fake item, and reusing the
     * same list never adds a second one.
     */
    public RefVideoAdapter(Activity context, int viewResourceId, ArrayList<VideoData> videoList) {
        super(context, viewResourceId, videoList);

        // if downloads are possible and the list doesn't end with a fake item yet, append one
        if (PropertiesLoader.isCanDownloadMore() && videoList.size() > 0
                && !(videoList.get(videoList.size() - 1) instanceof FakeVideoData)) {
            videoList.add(new FakeVideoData());
        }
    }
}
