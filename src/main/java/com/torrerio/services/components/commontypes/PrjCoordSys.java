/*
 * Serializable projected coordinate system holding a name, unit and type. The copy constructor
 * assigns all three fields, and since they are a String and enums, the copy shares no mutable
 * state.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * 投影坐标系。
 */
public class PrjCoordSys implements Serializable {
    private static final long serialVersionUID = 1L;

    public String name;

    public Unit coordUnit;

    public PrjCoordSysType type;

    public PrjCoordSys() {
    }

    public PrjCoordSys(PrjCoordSys prjCoordSys) {
        this.name = prjCoordSys.name;
        this.coordUnit = prjCoordSys.coordUnit;
        this.type = prjCoordSys.type;
    }
}
