package fensaro.panzhou.xg.util;

/**
 * 屏蔽 Home 键的开关：work 有权限，disableHome 已关闭屏蔽
 */
public class HomeKey {
	/**
	 * Plain public statics that start false; readers see whatever was last assigned.
	 */
	public static boolean work = false;
	public static boolean disableHome = false;
}
