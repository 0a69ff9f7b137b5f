/*
 * Integer codes for a load state, from init 0 through reading, ready and error to outofdate 4,
 * assigned by StatusManager.
 */
package fensaro.panzhou.xg.Data;

public class Status {
    /** 初始状态 */
    public static final int init = 0;
    /** 正在读取 */
    public static final int reading = 1;
    /** 就绪 */
    public static final int ready = 2;
    /** 错误 */
    public static final int error = 3;
    /**过期**/
    public static final int outofdate =4;

}
