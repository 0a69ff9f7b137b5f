/*
 * Checked exception for a tile that could not be stored. It carries a message and, optionally, the
 * underlying cause.
 */
package com.torrerio.services.tilesource;

public class PutTileFailedException extends Exception {
    private static final long serialVersionUID = 1L;

    public PutTileFailedException(String message) {
        super(message);
    }

    public PutTileFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
