package com.torrerio.services.tilesource;

/**
 * 瓦片源类型；名称即 impl/tilesourceProviders.xml 中提供者 bean 的名称。
 */
public enum TileSourceType {
    /**
     * Renaming a constant breaks the provider bean lookup by name.
     */
    SVTiles,
    UTFGrid
}
