/*
 * Contract for one tile set, typed by its metadata class and the tile info class it stores and
 * returns. It covers metadata, versions, checking, reading and writing single tiles, and removing
 * tiles by region, by list or all at once; put reports failure through PutTileFailedException.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.Rectangle2D;

import java.util.List;

@SuppressWarnings("UnusedDeclaration")
public interface Tileset<T extends MetaData, V extends TileInfo<?>> {
    String LATESTVERSIONNAME = "$latest";

    /**
     * 获取瓦片集的元数据
     */
    T getMetaData();

    /**
     * 返回tileset描述
     */
    TilesetDesc getTilesetDesc();

    /**
     * 获取瓦片集名称
     */
    String getName();

    boolean append(double[] scaleDenominators, double[] resolutions, Rectangle2D bounds, String mapName);

    void close();

    /**
     * 判定瓦片是否存在
     */
    boolean exists(Tile tile);

    /**
     * 获取指定瓦片的瓦片信息。
     */
    V get(Tile tile);

    /**
     * 获取瓦片集的所有版本描述信息
     */
    List<TileVersion> getVersions();

    /**
     * 返回创建的version
     */
    TileVersion createTileVersion(String previousTileVersion,String versionName, VersionUpdate updateType);


    /**
     * 将指定的瓦片添加到瓦片集中。
     */
    void put(V tileInfo) throws PutTileFailedException;

    /**
     * 清除指定范围内的瓦片
     *
     * @param bounds 瓦片数据覆盖的地理范围
     */
    void clear(Rectangle2D bounds);

    void delete(List<Tile> tiles);

    void deleteAll();
}
