/*
 * Replacement for the TakePhoto library's compression settings (com.jph.takephoto.compress.CompressConfig),
 * which no registry serves. Written from the app's calls: Builder().setMaxSize(bytes).setMaxPixel(px).create().
 */
package com.jph.takephoto.compress;

import java.io.Serializable;

public class CompressConfig implements Serializable {

    private int maxSize = 100 * 1024;
    private int maxPixel = 1200;

    private CompressConfig() {
    }

    /** Largest file size of the result, in bytes. */
    public int getMaxSize() {
        return maxSize;
    }

    /** Largest width or height of the result, in pixels. */
    public int getMaxPixel() {
        return maxPixel;
    }

    public static class Builder {
        private final CompressConfig config = new CompressConfig();

        public Builder setMaxSize(int maxSize) {
            config.maxSize = maxSize;
            return this;
        }

        public Builder setMaxPixel(int maxPixel) {
            config.maxPixel = maxPixel;
            return this;
        }

        public CompressConfig create() {
            return config;
        }
    }
}
