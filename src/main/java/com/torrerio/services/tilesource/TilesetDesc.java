/*
 * Serializable description of a tile set holding only its name.
 */
package com.torrerio.services.tilesource;

import java.io.Serializable;

public class TilesetDesc implements Serializable {
    private static final long serialVersionUID = 2229048375766409041L;

    public String name;

    public TilesetDesc() {
    }

    public TilesetDesc(TilesetDesc tileSetDesc) {
        // Copying from null is rejected with an IllegalArgumentException.
        if (tileSetDesc == null) {
            throw new IllegalArgumentException();
        }
        name = tileSetDesc.name;
    }
}
