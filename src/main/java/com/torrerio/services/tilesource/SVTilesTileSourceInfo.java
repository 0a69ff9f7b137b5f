/*
 * Tile source settings for the SVTiles type, identified by an output path and offering only vector
 * tiles. Equality and hashing both use the type plus the path as returned by
 * Tool.getUniqueAbsoluteFilePath, not the raw string, so the two stay consistent for hash-based
 * collections.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.util.Tool;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class SVTilesTileSourceInfo extends TileSourceInfo {
    private static final long serialVersionUID = -4229375402674169361L;
    private String outputPath;

    public String getOutputPath() {
        return outputPath;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    @Override
    public TileSourceType getType() {
        return TileSourceType.SVTiles;
    }

    @Override
    public void setType(TileSourceType type) {
        // Anything but SVTiles, including null, throws an IllegalArgumentException without a
        // message.
        if (TileSourceType.SVTiles.equals(type)) {
            super.setType(type);
        } else {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public TileType[] getSupportedTileTypes() {
        return new TileType[]{TileType.Vector};
    }

    @Override
    public int hashCode() {
        // Hashes the same two values equals compares; a null path or type is simply left out of
        // the hash.
        HashCodeBuilder builder = new HashCodeBuilder(120000003, 120000005);
        if (null != outputPath) {
            builder.append(Tool.getUniqueAbsoluteFilePath(outputPath));
        }

        if (null != getType()) {
            builder.append(getType());
        }
        return builder.toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (null != obj) {
            if (obj == this) {
                result = true;
            } else if (obj instanceof SVTilesTileSourceInfo) {
                SVTilesTileSourceInfo other = (SVTilesTileSourceInfo) obj;
                result = new EqualsBuilder()
                        .append(getType(), other.getType())
                        .append(Tool.getUniqueAbsoluteFilePath(getOutputPath()),
                                Tool.getUniqueAbsoluteFilePath(other.getOutputPath())).isEquals();
            }
        }
        return result;
    }

    @Override
    public TileSourceInfo copy() {
        // Only the type and output path are carried into the new instance.
        SVTilesTileSourceInfo info = new SVTilesTileSourceInfo();
        info.setType(TileSourceType.SVTiles);
        info.outputPath = outputPath;
        return info;
    }
}
