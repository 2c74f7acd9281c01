/*
 * Replacement for the TakePhoto library's image record (com.jph.takephoto.model.TImage), which no registry
 * serves. Written from the app's calls (getOriginalPath).
 */
package com.jph.takephoto.model;

import java.io.Serializable;

public class TImage implements Serializable {

    private String originalPath;
    private String compressPath;

    public static TImage of(String originalPath) {
        TImage image = new TImage();
        image.originalPath = originalPath;
        return image;
    }

    /** The picked or captured image file. */
    public String getOriginalPath() {
        return originalPath;
    }

    /** The compressed copy, or null when compression was not enabled or failed. */
    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }

    public boolean isCompressed() {
        return compressPath != null;
    }
}
