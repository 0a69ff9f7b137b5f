/*
 * Pairs a tile with its data of any type in two final fields.
 */
package com.torrerio.services.tilesource;

/**
 * 瓦片及其数据。
 */
public class TileInfo<T> {
    public final Tile tile;
    public final T data;

    public TileInfo(Tile tile, T data) {
        this.tile = tile;
        this.data = data;
    }
}
