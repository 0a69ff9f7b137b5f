/*
 * Stand-in for the image grid widget's adapter (the widget is not on Maven Central): holds the
 * pictures a NineGridView shows and refreshes the grid when they change.
 */
package com.lzy.ninegrid;

import android.content.Context;

import java.util.List;

public class NineGridViewAdapter {

    protected Context context;
    private List<ImageInfo> imageInfo;
    private NineGridView gridView;

    public NineGridViewAdapter(Context context, List<ImageInfo> imageInfo) {
        this.context = context;
        this.imageInfo = imageInfo;
    }

    public List<ImageInfo> getImageInfo() {
        return imageInfo;
    }

    public void setImageInfoList(List<ImageInfo> imageInfo) {
        this.imageInfo = imageInfo;
        if (gridView != null) {
            gridView.setAdapter(this);
        }
    }

    void attach(NineGridView gridView) {
        this.gridView = gridView;
    }

    /** A tap on the picture at index; the plain adapter does nothing. */
    protected void onImageItemClick(Context context, int index, List<ImageInfo> imageInfo) {
    }
}
