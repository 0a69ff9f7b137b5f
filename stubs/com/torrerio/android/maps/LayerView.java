/*
 * Stand-in for the map library's layer (the map renderer is not to be had): the stand-in map
 * keeps its layers and draws none of them.
 */
package com.torrerio.android.maps;

import android.content.Context;

public class LayerView {
    public LayerView(Context context) {
    }
}
