/*
 * Tile source settings for the UTFGrid type, identified by an output directory path and offering
 * only UTFGrid tiles. Equality and hashing both use the type plus the path passed through
 * Tool.getUniqueAbsoluteFilePath, so equal objects give equal hashes. The type is fixed: getType
 * ignores any stored value and setType refuses other types.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.util.Tool;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class UTFGridTileSourceInfo extends TileSourceInfo {
    private static final long serialVersionUID = 1L;
    private String outputPath;

    public UTFGridTileSourceInfo() {
    }

    /**
     * The path is stored as given and not checked here.
     */
    public UTFGridTileSourceInfo(String outputPath) {
        this.outputPath = outputPath;
    }

    /**
     * 获取输出目录路径
     *
     * @return 输出目录路径
     */
    public String getOutputPath() {
        return outputPath;
    }

    /**
     * 设置输出目录路径
     */
    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    @Override
    public TileSourceType getType() {
        // Always reports UTFGrid, whatever the base class holds.
        return TileSourceType.UTFGrid;
    }

    @Override
    public void setType(TileSourceType type) {
        // Any other type, or null, throws an IllegalArgumentException with no message.
        if (TileSourceType.UTFGrid.equals(type)) {
            super.setType(type);
        } else {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public int hashCode() {
        // Null path or type is skipped, so two objects with no path and the same type hash alike,
        // matching equals.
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
            } else if (obj instanceof UTFGridTileSourceInfo) {
                UTFGridTileSourceInfo other = (UTFGridTileSourceInfo) obj;
                // Both paths go through Tool.getUniqueAbsoluteFilePath before comparing, so
                // different spellings of a path compare by that method's result.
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
        UTFGridTileSourceInfo info = new UTFGridTileSourceInfo();
        info.setType(TileSourceType.UTFGrid);
        info.outputPath = this.outputPath;
        return info;
    }

    @Override
    public TileType[] getSupportedTileTypes() {
        return new TileType[]{TileType.UTFGrid};
    }
}
