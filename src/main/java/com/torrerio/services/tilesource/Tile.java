/*
 * Address of one tile. Column, row, resolution and version name are final and set at construction;
 * viewBounds is a public mutable field that the constructor leaves null.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.Rectangle2D;

/**
 * 一张瓦片的位置：列、行（自原点向下）、分辨率和版本名（null 或 Tileset.LATESTVERSIONNAME 指最新版本）。
 */
public class Tile {
    public final long column;
    public final long row;
    public final double resolution;
    public final String versionName;
    /**
     * 瓦片覆盖的地理范围。
     */
    public Rectangle2D viewBounds;

    public Tile(long column, long row, double resolution, String versionName) {
        this.column = column;
        this.row = row;
        this.resolution = resolution;
        this.versionName = versionName;
    }
}
