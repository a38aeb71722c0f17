/*
 * Describes a saved report as a folder path, deriving its display name and the paths of a PDF and
 * a JPEG thumbnail inside that folder; delete hands the folder path to a file utility.
 */
package com.zenvetra.model;

import com.daldenix.utils.VideoAndFileUtils;

import java.io.File;
import java.io.Serializable;

public class Report implements Serializable {
    private static final long serialVersionUID = 888888888888L;
    private String name;
    private String filePath;
    private String pdfPath;
    private String thumbPath;

    /**
     * For "/data/reports/R1" the name is "R1", the PDF "/data/reports/R1/R1.pdf" and the thumbnail
     * "/data/reports/R1/R1.jpg".
     */
    public Report(String filePath) {
        this.filePath = filePath;
        this.name = new File(filePath).getName();
        String noExt = filePath + "/" + this.name;
        this.pdfPath = noExt + ".pdf";
        this.thumbPath = noExt + ".jpg";
    }

    public void delete() {
        VideoAndFileUtils.deleteFile(this.filePath);
    }

    /**
     * Recomputes every derived path, so a moved or renamed folder keeps them in step.
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
        this.name = new File(filePath).getName();
        String noExt = filePath + "/" + this.name;
        this.pdfPath = noExt + ".pdf";
        this.thumbPath = noExt + ".jpg";
    }

    public String getFilePath() {
        return this.filePath;
    }

    public String getName() {
        return this.name;
    }

    public String getPdfPath() {
        return this.pdfPath;
    }

    public String getThumbPath() {
        return this.thumbPath;
    }

    @Override
    public String toString() {
        return "name: " + this.name;
    }
}
