/*
 * Stand-in for the map library's offline tile layer (the map renderer is not to be had): the
 * path names a tile file relative to external storage; the stand-in draws no tiles, so a
 * missing file is no error.
 */
package com.torrerio.android.maps;

import android.content.Context;

public class MBTilesLayerView extends LayerView {
    public MBTilesLayerView(Context context, String path) {
        super(context);
    }

    public void setCRS(CoordinateReferenceSystem crs) {
    }
}
