/*
 * A serializable snapshot of a video's name, duration, thumbnail directory, creation date and
 * reference flag, with no setters, so values stay as constructed.
 */
package com.zenvetra.model;

import java.io.Serializable;
import java.util.Date;

public class TempVideoData implements Serializable {

    private static final long serialVersionUID = 34567417638L;

    private String name = "";
    private String thumbDir = "";
    private int durationInt;
    private Date createDate;
    private boolean refVideo;

    /**
     * Stores the arguments as given; the duration is kept only as a plain int with no formatted
     * string form.
     */
    public TempVideoData(String name, int duration, String thumbnailDir, Date createDate, boolean isRefVideo) {
        this.name = name;
        this.durationInt = duration;
        this.thumbDir = thumbnailDir;
        this.refVideo = isRefVideo;
        this.createDate = createDate;
    }

    public String getName() {
        return name;
    }

    public String getThumbDir() {
        return thumbDir;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public int getDurationInt() {
        return durationInt;
    }

    public boolean isRefVideo() {
        return refVideo;
    }
}
