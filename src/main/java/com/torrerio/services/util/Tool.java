/*
 * Turns a path string into one stable absolute form so that paths can be compared as strings.
 */
package com.torrerio.services.util;

import java.io.File;
import java.io.IOException;

public class Tool {
    /**
     * 规范化的绝对路径，同一目录的不同写法得到同一字符串；null 返回 null。
     */
    public static String getUniqueAbsoluteFilePath(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            // If canonical resolution fails with an I/O error, this falls back to the absolute
            // path, which keeps any "." or ".." segments.
            return file.getAbsolutePath();
        }
    }
}
