/*
 * Opens a file read-only through RandomAccessFile, positioned at nPos. getFileLength reports the
 * file's total length, or 0 if that length cannot be read.
 */
package fensaro.panzhou.xg.Media;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 以只读方式打开文件，从指定位置开始读取
 */
public class FileAccessEx {

	private RandomAccessFile oSavedFile;

	public FileAccessEx(String sName, long nPos) throws IOException {
		oSavedFile = new RandomAccessFile(sName, "r");
		oSavedFile.seek(nPos);
	}

	public long getFileLength() {
		try {
			return oSavedFile.length();
		} catch (IOException e) {
			return 0;
		}
	}
}
