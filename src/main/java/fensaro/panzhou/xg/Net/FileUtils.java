/*
 * Returns the primary external storage directory from Environment, whether or not the storage is
 * currently mounted.
 */
package fensaro.panzhou.xg.Net;

import android.os.Environment;

import java.io.File;

public class FileUtils {

	/**
	 * 外部存储根目录
	 */
	public static File getSDPath() {
		return Environment.getExternalStorageDirectory();
	}
}
