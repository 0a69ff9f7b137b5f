/*
 * Case-insensitive suffix test of a file name against a list of endings; for example, "A.JPG"
 * matches ".jpg". A null name or null array gives false, and null entries are skipped.
 */
package fensaro.panzhou.xg.Net;

public class OpenFileIntent {

	/**
	 * 文件名是否以数组中的某个后缀结尾（不区分大小写）
	 */
	public static boolean checkEndsWithInStringArray(String checkItsEnd, String[] fileEndings) {
		if (checkItsEnd == null || fileEndings == null) {
			return false;
		}
		String name = checkItsEnd.toLowerCase();
		for (String ending : fileEndings) {
			if (ending != null && name.endsWith(ending.toLowerCase())) {
				return true;
			}
		}
		return false;
	}
}
