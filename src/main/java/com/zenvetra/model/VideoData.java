/*
 * Describes one video: its name, duration and sync point in both text and millisecond form, file
 * path and URI, thumbnail directory, rotation, creation date, visibility and order. It is built
 * either from a database cursor row or from a local file URI, and the setters keep paired fields
 * in step, such as path and uri or the date string and Date. The uri is transient, so after
 * deserialization getUri rebuilds it lazily from path.
 */
package com.zenvetra.model;

import android.database.Cursor;
import android.net.Uri;

import com.daldenix.utils.VideoAndFileUtils;
import com.zenvetra.utils.VideoUtility;
import com.zenvetra.utils.ViewUtility;

import java.io.File;
import java.io.Serializable;
import java.util.Date;

/**
 * The class for a video
 *
 */
public class VideoData implements Serializable {

    private static final long serialVersionUID = 8205070534567417638L;
    public static final String IS_REF_VIDEO = "IsRefVideo";
    public static final int NAME_INDEX = 0;
    public static final int DURATION_INDEX = 0;
    private String name = "";
    private String durationStr = "";
    private String syncPointStr = "";
    private String path = "";
    private String thumbDir = "";
    private String createdDateStr = "";
    /**
     * A value of -1 means visible; any value of 0 or more marks the video hidden, as isHidden
     * checks.
     */
    public int hidden = -1;
    private int durationInt;
    private int syncPointInt = -1;
    private int thumbId = 0;
    private int rotation = 0;
    public int resourceId = -1;
    private Date createDate;
    private boolean refVideo;
    private transient Uri uri;
    public String[] steps;
    private int order;
    public String folder;
    public String fileName;
    public String description;

    /**
     * Columns are read by fixed index from 1 to 14, with column 0 unused; the first exception
     * stops reading and is swallowed, leaving later fields at their defaults.
     */
    public VideoData(Cursor cursor, boolean isRef) {
        refVideo = isRef;
        try {
            name = cursor.getString(1);
            createdDateStr = cursor.getString(2);
            durationStr = cursor.getString(3);
            durationInt = cursor.getInt(4);
            syncPointStr = cursor.getString(5);
            syncPointInt = cursor.getInt(6);
            path = cursor.getString(8);
            thumbDir = cursor.getString(7);
            folder = cursor.getString(10);
            rotation = cursor.getInt(9);
            fileName = cursor.getString(11);
            order = cursor.getInt(12);
            // Parsing comes last, so an unparsable date leaves only createDate unset.
            uri = Uri.parse(path);
            description = cursor.getString(13);
            hidden = cursor.getInt(14);
            createDate = VideoUtility.DATE_FORMAT.parse(createdDateStr);
        } catch (Exception ignore) {
        }
    }

    public VideoData(String name, int duration, String thumbnailDir, Uri localFileUri, boolean isRefVideo, boolean requireConvertToDuration,
                     String rawFileName) {
        try {
            // When converting, the integer duration is kept and formatted as text; otherwise
            // durationStr is just the number's digits and durationInt stays 0.
            if (requireConvertToDuration) {
                // strip the extension; keep the full name if there is none
                try {
                    // For "clip.mp4" the name becomes "clip".
                    this.name = name.substring(0, name.indexOf(".mp"));
                } catch (Exception e) {
                    this.name = name;
                }
                durationInt = duration;
                durationStr = VideoAndFileUtils.parseDuration(duration);
            } else {
                this.name = name;
                durationStr = duration + "";
            }

            thumbDir = thumbnailDir;
            path = localFileUri.toString();
            uri = localFileUri;
            fileName = rawFileName;
            refVideo = isRefVideo;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Set after the try so a new video counts as visible even if construction failed partway.
        hidden = -1;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public boolean isFileExisted() {
        return new File(path).exists();
    }

    public String getRawFileName() {
        return this.fileName;
    }

    public int getOrder() {
        return order;
    }
    /**
     * Learn mode is available exactly when a steps array has been assigned, even an empty one.
     */
    public boolean isSupportedLearnMode() {
        return steps != null;
    }

    /**
     * @return the current rotation of the video, 0 if there isn't rotation
     */
    public int getRotation() {
        // A rotation read from the file itself wins when it is 0 or more; otherwise the stored
        // rotation is returned.
        int degree = VideoAndFileUtils.getVideoRotation(path);
        return degree > -1 ? degree : rotation;
    }

    /**
     * set the rotation for this video, current rotation, not actual rotation
     */
    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setSyncPoint(int milSec) {
        syncPointStr = ViewUtility.timeStringForMillisecond(milSec);
        syncPointInt = milSec;
    }

    public String getName() {
        return name;
    }

    public void setName(String videoItemName) {
        this.name = videoItemName;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
        // The path is derived from the URI so both stay consistent.
        this.path = VideoAndFileUtils.getRealPathFromURI(this.uri);
    }

    public Uri getUri() {
        // Rebuilds the transient URI from path on first access, which matters after
        // deserialization; an empty path yields null.
        if (uri == null && path != null && !path.isEmpty()) {
            uri = Uri.parse(path);
        }
        return uri;
    }

    public String getDurationStr() {
        return durationStr;
    }

    public int getDurationInt() {
        return durationInt;
    }

    public String getSyncPointStr() {
        return syncPointStr;
    }

    public int getSyncPointInt() {
        return syncPointInt;
    }

    public String getThumbDir() {
        return thumbDir;
    }

    public void setThumbDir(String thumbDir) {
        this.thumbDir = thumbDir;
    }

    public void setPath(String path) {
        this.path = path;
        // Unlike setUri, this parses the path directly into a URI rather than resolving one from
        // the other.
        uri = Uri.parse(path);
    }

    public String getPath() {
        return path;
    }

    public int getThumbId() {
        return thumbId;
    }

    public void setThumbId(int thumbId) {
        this.thumbId = thumbId;
    }

    public void setRefVideo(boolean isRef) {
        this.refVideo = isRef;
    }

    public boolean isRefVideo() {
        return refVideo;
    }

    public boolean isHidden() {
        return hidden >= 0;
    }

    public String getCreatedDateStr() {
        return createdDateStr;
    }

    public void setCreatedDateStr(String date) {
        createdDateStr = date;

        // If parsing fails, the string is still stored while createDate keeps its earlier value.
        try {
            createDate = VideoUtility.DATE_FORMAT.parse(date);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setCreatedDate(Date date) {
        createDate = date;
        createdDateStr = VideoUtility.DATE_FORMAT.format(date);
    }

    public Date getCreatedDate() {
        return createDate;
    }

    @Override
    public String toString() {
        return "name: " + name + " date: " + createDate;
    }
}
