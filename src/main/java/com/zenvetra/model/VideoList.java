/*
 * A list of videos that also keeps a separate list of its non-hidden items, rebuilt on demand.
 */
package com.zenvetra.model;

import java.util.ArrayList;
import java.util.Collection;

public class VideoList extends ArrayList<VideoData> {
    private static final long serialVersionUID = 111111111111111111L;
    public int hiddenItemCount;
    protected ArrayList<VideoData> visibleItems;
    public boolean customisableFolder;

    public VideoList() {
        super();
        visibleItems = new ArrayList<VideoData>();
    }

    public VideoList(Collection<? extends VideoData> collection) {
        super(collection);
        visibleItems = new ArrayList<VideoData>();
    }

    public VideoList(int size) {
        super(size);
        visibleItems = new ArrayList<VideoData>(size);
    }

    public ArrayList<VideoData> updateVisibleItems() {
        // The old list is cleared before being replaced, so a list returned by an earlier call
        // becomes empty.
        visibleItems.clear();
        visibleItems = new ArrayList<VideoData>(this.size());

        for (int i = 0; i < this.size(); i++) {
            VideoData item = this.get(i);
            if (!item.isHidden()) {
                visibleItems.add(item);
            }
        }

        return visibleItems;
    }

    /**
     * Returns the cached list without rebuilding it; it stays empty until updateVisibleItems runs,
     * even for a list built from a collection.
     */
    public ArrayList<VideoData> getVisibleItems() {
        return visibleItems;
    }

    public VideoData getVisibleItemAt(int position) {
        return updateVisibleItems().get(position);
    }
}
