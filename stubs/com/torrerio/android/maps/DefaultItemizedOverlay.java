/*
 * Stand-in for the map library's default marker overlay (the map renderer is not to be had).
 */
package com.torrerio.android.maps;

import android.graphics.drawable.Drawable;

public class DefaultItemizedOverlay extends ItemizedOverlay {
    public DefaultItemizedOverlay(Drawable marker) {
        super(marker);
    }

    public void addItem(OverlayItem item) {
        items.add(item);
    }
}
