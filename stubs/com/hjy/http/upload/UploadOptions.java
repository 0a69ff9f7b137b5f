/*
 * Stand-in for the upload helper library's UploadOptions (not on Maven Central): the options of
 * an upload, built with a Builder that takes the image preprocessor.
 */
package com.hjy.http.upload;

import com.hjy.http.upload.preprocessor.ImagePreProcessor;

public class UploadOptions {

    private final ImagePreProcessor preProcessor;

    private UploadOptions(Builder builder) {
        preProcessor = builder.preProcessor;
    }

    public static class Builder {
        private ImagePreProcessor preProcessor;

        public Builder setPreProcessor(ImagePreProcessor preProcessor) {
            this.preProcessor = preProcessor;
            return this;
        }

        public UploadOptions build() {
            return new UploadOptions(this);
        }
    }
}
