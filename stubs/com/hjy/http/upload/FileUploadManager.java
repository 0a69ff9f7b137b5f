/*
 * Stand-in for the upload helper library's FileUploadManager (not on Maven Central).
 * Only the member the app calls: the shared instance.
 */
package com.hjy.http.upload;

public class FileUploadManager {

    private static final FileUploadManager INSTANCE = new FileUploadManager();

    public static FileUploadManager getInstance() {
        return INSTANCE;
    }
}
