/*
 * Enum of projected coordinate system kinds; it declares one constant.
 */
package com.torrerio.services.components.commontypes;

public enum PrjCoordSysType {
    /**
     * 平面坐标系（非地球坐标系）。
     */
    PCS_NON_EARTH
}
