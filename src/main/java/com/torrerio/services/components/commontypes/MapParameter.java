/*
 * Serializable set of public fields describing one map output: name, geographic and view bounds,
 * center, projection, scale, pixel viewer and image flag. The constructor sets only the name;
 * every other field keeps its Java default.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * 地图输出的参数配置。
 */
public class MapParameter implements Serializable {
    private static final long serialVersionUID = 1L;

    public String name;
    public Rectangle2D bounds;
    public Point2D center;
    public PrjCoordSys prjCoordSys;
    public Unit coordUnit;
    public boolean cacheEnabled;
    public boolean visibleScalesEnabled;
    public double[] visibleScales;
    public Rectangle viewer;
    public Rectangle2D viewBounds;
    public double scale;
    public boolean returnImage;

    public MapParameter(String mapName) {
        this.name = mapName;
    }
}
