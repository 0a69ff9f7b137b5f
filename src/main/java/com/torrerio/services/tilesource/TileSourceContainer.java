package com.torrerio.services.tilesource;

/**
 * 瓦片源容器；TileSource 以本类作日志名称。
 */
public class TileSourceContainer {
}
