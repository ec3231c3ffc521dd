/*
 * Removes a file tree recursively, children before the directory that holds them.
 */
package com.selredex.double_assistant.util;

import java.io.File;

public class FileUtils {

    /**
     * Deletes a file, or a directory with everything under it. True when nothing is left.
     */
    public static boolean deleteDir(File dir) {
        if (dir == null || !dir.exists()) {
            return true;
        }
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    // The children's results are not checked here; a child left behind makes the
                    // directory's own delete fail, so the return value still shows it.
                    deleteDir(child);
                }
            }
        }
        return dir.delete();
    }
}
