/*
 * Describes the grid of one tile set: its origin, tile size in pixels, bounds, and two arrays,
 * resolutions and scaleDenominators, that are read at the same index, so level i has resolution
 * resolutions[i] and scale 1:scaleDenominators[i]. The instance methods answer grid questions from
 * these fields: whether a view rectangle lands exactly on a tile, which scale belongs to a
 * resolution and back, which block of tiles covers a region, and which map output settings
 * reproduce one tile. Subclasses supply the tile set id and copy(), which appendMetaData uses to
 * merge extra levels and bounds into a new object.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.PrjCoordSysType;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.TileMatrix;
import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.components.commontypes.Unit;

import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Fields are public and read directly by the methods below; the original point must be set before
 * tile or getTileMatrix is called.
 */
public abstract class MetaData {
    private TileType tileType;
    /**
     * 瓦片集的数据范围。
     */
    public Rectangle2D bounds;
    /**
     * 地图名称或构成该瓦片集所需的地图集合的名称。
     */
    public String mapName;
    /**
     * 构建切片的原点。
     */
    public Point2D originalPoint;
    /**
     * 地图坐标系统。
     */
    public PrjCoordSys prjCoordSys;
    /**
     * 切片规则版本。
     */
    public String tileRuleVersion;
    /**
     * 可视比例尺分母集合
     */
    public double[] scaleDenominators;
    /**
     * 产生瓦片集对应的地图的哈希值。
     */
    public String mapStatusHashCode;
    /**
     * 瓦片宽度，单位：像素
     */
    public int tileWidth;
    /**
     * 瓦片高度，单位：像素
     */
    public int tileHeight;

    /**
     * 地图输出的参数配置，见{@link com.torrerio.services.components.commontypes.MapParameter MapParameter}。
     */
    public MapParameter mapParameter;

    /**
     * 瓦片数据的分辨率。
     */
    public double[] resolutions;

    /**
     * Two metadata objects are compatible when getTilesetId returns equal strings; a null argument
     * gives false.
     */
    public boolean isCompatible(MetaData metaData) {
        return metaData == null ? false : getTilesetId().equals(metaData.getTilesetId());
    }

    /**
     * Returns null when the view is off the tile grid in column or row. Example: origin x 0,
     * view left 512, width 256 gives column 2.
     */
    public Tile tile(Rectangle2D viewBounds, Rectangle imageSize,String versionName) {
        // Map units per pixel, for example a view 512 units wide drawn at 256 pixels gives 2.
        double resolution = viewBounds.width() / imageSize.getWidth();
        double dColumnIndex = (viewBounds.getLeft() - originalPoint.x) / viewBounds.width();
        // Rows count downward from the origin's y, and the row step is the view width too, so the
        // view is taken as square.
        double dRowIndex = (originalPoint.y - viewBounds.getTop()) / viewBounds.width();
        // Rounding gives the nearest whole index, and the tolerance check below decides whether
        // that index is used or the tile is rejected.
        long columnIndex = Math.round(dColumnIndex);
        long rowIndex = Math.round(dRowIndex);
        Tile tile;
        // The tile is rejected when either index misses the grid by more than 1e-6.
        if (Math.abs(dColumnIndex - columnIndex) > 0.000001 ||
                Math.abs(dRowIndex - rowIndex) > 0.000001) {
            tile = null;
        } else {
            tile = new Tile(columnIndex, rowIndex, resolution,versionName);
            tile.viewBounds = viewBounds;
        }
        return tile;
    }

    /**
     * Gets the scale denominator stored at the position MathUtil.getMatchedIndex finds for the
     * resolution, or -1 when resolutions is null or empty, nothing matches, or that position is
     * past the end of scaleDenominators.
     */
    public double findScaleDenominatorByResolution(double resolution) {
        double scaleDenominator = -1;
        if (this.resolutions == null || resolutions.length == 0) {
            return scaleDenominator;
        }

        int position = MathUtil.getMatchedIndex(resolutions, resolution);
        // -1表示没找到
        if (position == -1 || position >= scaleDenominators.length) {
            return scaleDenominator;
        }

        scaleDenominator = scaleDenominators[position];
        return scaleDenominator;
    }

    /**
     * Mirrors findScaleDenominatorByResolution with the arrays swapped, returning -1 in the same
     * cases.
     */
    public double findResolutionByScaleDenominator(double scaleDenominator) {
        double resolution = -1;
        if (this.scaleDenominators == null || scaleDenominators.length == 0) {
            return resolution;
        }

        int position = MathUtil.getMatchedIndex(scaleDenominators, scaleDenominator);
        // -1表示没找到
        if (position == -1 || position >= resolutions.length) {
            return resolution;
        }
        resolution = resolutions[position];
        return resolution;
    }

    /**
     * 获取该视图范围内关联的瓦片矩阵
     */
    public TileMatrix getTileMatrix(double resolution, Rectangle2D bounds) {
        // Stays null unless the resolution is one of the configured levels as judged by
        // MathUtil.containsDouble.
        TileMatrix tileRange = null;
        if (this.resolutions == null ||
                this.resolutions.length <= 0) {
            return tileRange;
        }
        if (!MathUtil.containsDouble(this.resolutions, resolution)) {
            return tileRange;
        }

        // Ground span of one tile, for example 256 pixels at resolution 2 is 512 map units; the
        // same span serves rows, so tileHeight is not used.
        double tileWidth = this.tileWidth * resolution;
        // Start indices round down and end indices round up so partly covered tiles are included:
        // with origin x 0 and span 512, left 600 gives 600/512 = 1.17, floor 1, and right 1100
        // gives 2.15, ceil 3.
        int columnFrom = (int)Math.floor((bounds.getLeft() - originalPoint.x) / tileWidth);
        int rowFrom = (int)Math.floor((originalPoint.y - bounds.getTop()) / tileWidth);
        int columnTo = (int)Math.ceil((bounds.getRight() - originalPoint.x) / tileWidth);
        int rowTo = (int)Math.ceil((originalPoint.y - bounds.getBottom()) / tileWidth);
        // The last two arguments are spans, so the example above passes 3 - 1 = 2 columns.
        tileRange = new TileMatrix(columnFrom, rowFrom, columnTo - columnFrom, rowTo - rowFrom);
        return tileRange;
    }

    public abstract String getTilesetId();

    /**
     * 获得TileType
     */
    public TileType getTileType() {
        return tileType;
    }

    /**
     * 设置TileType
     */
    public void setTileType(TileType tileType) {
        this.tileType = tileType;
    }

    public abstract MetaData copy();

    /**
     * Changes go into the object from copy(); a null argument keeps the copied field as it is, and
     * non-null ones are unioned with the existing levels or bounds.
     */
    public MetaData appendMetaData(double[] scaleDenominators, double[] resolutions, Rectangle2D bounds) {
        MetaData mergedMetaData = this.copy();
        if (scaleDenominators != null) {
            mergedMetaData.scaleDenominators = MathUtil.unionDoubles(mergedMetaData.scaleDenominators, scaleDenominators);
        }
        if (resolutions != null) {
            mergedMetaData.resolutions = MathUtil.unionDoubles(mergedMetaData.resolutions, resolutions);
        }
        if (bounds != null) {
            mergedMetaData.bounds = Rectangle2D.union(new Rectangle2D[]{mergedMetaData.bounds, bounds});
        }
        return mergedMetaData;
    }

    /**
     * Arrays are copied with Arrays.copyOf and the point, coordinate system and bounds through
     * copy constructors; a null for any of these leaves the current field untouched, while
     * mapStatusHashCode and mapParameter are assigned as given, including null.
     */
    void initialize(String mapName, int tileWidth, int tileHeight, double[] resolutions, double[] scaleDenominators, Point2D originalPoint,
                    PrjCoordSys prjCoordSys,
                    String mapStatusHashCode, Rectangle2D bounds, MapParameter mapParameter, String tileRuleVersion) {
        this.mapName = mapName;
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        if (resolutions != null) {
            this.resolutions = Arrays.copyOf(resolutions, resolutions.length);
        }
        if (scaleDenominators != null) {
            this.scaleDenominators = Arrays.copyOf(scaleDenominators, scaleDenominators.length);
        }
        if (originalPoint != null) {
            this.originalPoint = new Point2D(originalPoint);
        }
        if (prjCoordSys != null) {
            this.prjCoordSys = new PrjCoordSys(prjCoordSys);
        }
        if (bounds != null) {
            this.bounds = new Rectangle2D(bounds);
        }
        if (tileRuleVersion != null) {
            this.tileRuleVersion = tileRuleVersion;
        }
        this.mapStatusHashCode = mapStatusHashCode;
        this.mapParameter = mapParameter;
    }

    /**
     * Bounds must be set, since it is copied and its center used.
     */
    public MapParameter toMapParameter() {
        MapParameter mapParameter = new MapParameter(mapName);

        // 如果没有指定就全局范围，由这里指定
        mapParameter.bounds = new Rectangle2D(bounds);
        mapParameter.center = mapParameter.bounds.center();
        if (this.prjCoordSys != null) {
            mapParameter.prjCoordSys = new PrjCoordSys(this.prjCoordSys);
        } else {
            // 没有坐标系则指定一个坐标系。
            PrjCoordSys prjCoordSys = new PrjCoordSys();
            // Without a coordinate system the map is treated as a planar, non-earth system in
            // meters.
            prjCoordSys.name = "Plane coordinate system---m";
            prjCoordSys.coordUnit = Unit.METER;
            prjCoordSys.type = PrjCoordSysType.PCS_NON_EARTH;
            mapParameter.prjCoordSys = prjCoordSys;
        }
        mapParameter.coordUnit = mapParameter.prjCoordSys.coordUnit;
        mapParameter.cacheEnabled = false;
        mapParameter.visibleScalesEnabled = true;
        mapParameter.center = bounds.center();
        // Scale settings are filled only when both level arrays have entries.
        if (ArrayUtils.isNotEmpty(scaleDenominators) && ArrayUtils.isNotEmpty(this.resolutions)) {
            mapParameter.visibleScales = new double[scaleDenominators.length];
            for (int i = 0; i < scaleDenominators.length; i++) {
                // Visible scales are reciprocals, so a denominator of 5000 becomes 0.0002.
                mapParameter.visibleScales[i] = 1.0 / scaleDenominators[i];
            }
            mapParameter.viewer = new Rectangle(0, 0, tileWidth, tileHeight);
            // The view covers one tile at the first resolution around the bounds center, for
            // example 256 pixels at resolution 2 spans 512 units, 256 each side of center.
            double dTileSizeWidth = tileWidth * resolutions[0];
            double dTileSizeHeight = tileHeight * resolutions[0];
            mapParameter.viewBounds = new Rectangle2D(mapParameter.center.x - dTileSizeWidth / 2.0, mapParameter.center.y - dTileSizeHeight / 2.0,
                    mapParameter.center.x + dTileSizeWidth / 2.0, mapParameter.center.y + dTileSizeHeight / 2.0);
            mapParameter.scale = mapParameter.visibleScales[0];
        }
        mapParameter.returnImage = false;
        return mapParameter;
    }
}
