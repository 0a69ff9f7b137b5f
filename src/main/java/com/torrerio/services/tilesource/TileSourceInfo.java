/*
 * Serializable base class for tile source settings. It stores a source type, and each subclass
 * must report the tile types it supports and return a copy of itself.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.TileType;

import java.io.Serializable;

/**
 * 瓦片源信息；子类以 getType 给出自己的类型。构造时不调用 setType（子类的 setType 只收自己的类型）。
 */
public abstract class TileSourceInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private TileSourceType type;

    public TileSourceType getType() {
        return type;
    }

    public void setType(TileSourceType type) {
        this.type = type;
    }

    public abstract TileType[] getSupportedTileTypes();

    public abstract TileSourceInfo copy();
}
