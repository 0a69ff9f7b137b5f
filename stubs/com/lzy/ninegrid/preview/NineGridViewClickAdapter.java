/*
 * Stand-in for the image grid widget's click adapter (the widget is not on Maven Central): a tap
 * on a picture opens its big image in the device's picture viewer.
 */
package com.lzy.ninegrid.preview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridViewAdapter;

import java.util.List;

public class NineGridViewClickAdapter extends NineGridViewAdapter {

    public NineGridViewClickAdapter(Context context, List<ImageInfo> imageInfo) {
        super(context, imageInfo);
    }

    @Override
    protected void onImageItemClick(Context context, int index, List<ImageInfo> imageInfo) {
        // The widget opens its own preview screen instead.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(imageInfo.get(index).bigImageUrl), "image/*");
        context.startActivity(intent);
    }
}
