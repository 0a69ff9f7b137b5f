/*
 * Shared string constants: a UTF-8 charset name, a server tag, two XML configuration file names
 * and two coordinate-system type names.
 */
package fensaro.panzhou.xg.Patrol.util;

public class Constants {

    public static final String UTF8 = "utf-8";
    public static final String ISERVER_TAG = "iserver";
    public static final String INIT_CONFIG_FILE_NAME = "init_mapresourceinfo.xml";
    public static final String CONFIG_FILE_NAME = "mapresourceinfos.xml";
    public final static String PCS_NON_EARTH = "PCS_NON_EARTH";//地理坐标系
    public final static String DEFAULT_PRJCOORDSYS_TYPE = "PCS_EARTH_LONGITUDE_LATITUDE";//默认的投影坐标系

}
