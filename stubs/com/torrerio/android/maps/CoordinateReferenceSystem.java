/*
 * Stand-in for the map library's coordinate reference system (the map renderer is not to be
 * had); the stand-in map draws lon/lat whatever the wkid.
 */
package com.torrerio.android.maps;

public class CoordinateReferenceSystem {
    public int wkid;
}
