/*
 * Block of tile indices fixed at construction. Columns run from columnFrom to
 * columnFrom+columns-1, and rows run the same way; for example, from 4 with 3 columns covers 4, 5
 * and 6.
 */
package com.torrerio.services.components.commontypes;

/**
 * 瓦片矩阵：从 (columnFrom, rowFrom) 起 columns 列、rows 行，不含终点。
 */
public class TileMatrix {
    public final int columnFrom;
    public final int rowFrom;
    public final int columns;
    public final int rows;

    public TileMatrix(int columnFrom, int rowFrom, int columns, int rows) {
        this.columnFrom = columnFrom;
        this.rowFrom = rowFrom;
        this.columns = columns;
        this.rows = rows;
    }
}
