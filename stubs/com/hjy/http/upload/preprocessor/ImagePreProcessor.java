/*
 * Stand-in for the upload helper library's ImagePreProcessor (not on Maven Central): holds the
 * cache folder and the largest width and height an image is scaled to before upload.
 */
package com.hjy.http.upload.preprocessor;

import java.io.File;

public class ImagePreProcessor {

    private final File cacheDir;
    private final int maxWidth;
    private final int maxHeight;

    public ImagePreProcessor(File cacheDir, int maxWidth, int maxHeight) {
        this.cacheDir = cacheDir;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }
}
