/*
 * Takes a file extension from a path string without touching the file system.
 */
package com.selredex.double_assistant.util;

import java.io.File;

public class FileUtil {

    /**
     * The part of the file name after its last dot, without the dot: "a/b.png" gives "png". A name
     * without a dot, or a null path, gives "".
     */
    public static String getFileExtension(String filePath) {
        if (filePath == null) {
            return "";
        }
        int dot = filePath.lastIndexOf('.');
        int separator = filePath.lastIndexOf(File.separatorChar);
        // A dot before the last separator belongs to a directory name: for "a.d/b" the dot is at 1
        // and the separator at 3, so "" comes back rather than "d/b".
        if (dot == -1 || dot < separator) {
            return "";
        }
        return filePath.substring(dot + 1);
    }
}
