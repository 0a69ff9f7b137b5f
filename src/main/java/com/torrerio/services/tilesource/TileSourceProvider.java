/*
 * Contract a TileSource delegates to: connect with type-specific info, look up, list or refresh
 * tilesets, and disconnect.
 */
package com.torrerio.services.tilesource;

public interface TileSourceProvider<T> {
    Tileset getTileset(MetaData metaData, boolean create);

    Tileset getTileset(String name);

    Tileset<?, ?>[] getTilesets();

    boolean connect(T tileSourceInfo);

    boolean disConnect();

    boolean isConnected();

    void refresh();
}
