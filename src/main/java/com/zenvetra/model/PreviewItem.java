/*
 * Holds one preview entry: an image, given either as a URI or as a drawable resource id, and its
 * text.
 */
package com.zenvetra.model;

import android.net.Uri;

import java.io.File;
import java.util.Scanner;

public class PreviewItem {
    
    private int                 imageResId;
    private Uri                 imageUri;
    private String              text;

    public PreviewItem(Uri img, String textFilePath) {
        imageUri = img;
        text = "";
        // Each line gets a trailing newline; if reading fails, the stack trace is printed and text
        // keeps the lines read so far.
        try {
            File f = new File(textFilePath);
            Scanner sc = new Scanner(f);
            while(sc.hasNextLine()) {
                text += sc.nextLine() + "\n";
            }
            sc.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public PreviewItem(int img, String text) {
        this.imageResId = img;
        this.text = text;
    }

    public int getImageResId() {
        return this.imageResId;
    }
    
    public Uri getImageUri() {
        return this.imageUri;
    }

    public String getText() {
        return this.text;
    }
}
