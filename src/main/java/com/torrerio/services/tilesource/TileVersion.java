/*
 * Mutable description of one tile version: its name, its parent version, and whether it starts
 * empty or holds only changed tiles.
 */
package com.torrerio.services.tilesource;

/**
 * 瓦片版本描述。
 */
public class TileVersion {
    public String name;
    /**
     * 前一版本的名称，null 表示无版本的初始瓦片。
     */
    public String parent;
    /**
     * Read by FileTileset, which falls back to the parent only for Incremental versions.
     */
    public VersionUpdate update;

    public TileVersion(String name, String parent, VersionUpdate update) {
        this.name = name;
        this.parent = parent;
        this.update = update;
    }
}
