/*
 * Kinds of tile data a tile source can support.
 */
package com.torrerio.services.components.commontypes;

public enum TileType {
    Vector,
    UTFGrid
}
