package com.torrerio.services.tilesource;

/**
 * 新版本与前一版本的关系。
 */
public enum VersionUpdate {
    /**
     * 新版本从空开始。
     */
    Full,
    /**
     * 新版本只存变化的瓦片，其余从前一版本读。
     */
    Incremental
}
