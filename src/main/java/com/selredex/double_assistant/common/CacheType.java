/*
 * Lists the cache kinds; each constant's name is used as its directory's name.
 */
package com.selredex.double_assistant.common;

/**
 * Kinds of files CacheFileManager keeps, each in its own directory.
 */
public class CacheType {

    /**
     * Renaming a constant changes the directory its files are kept in.
     */
    public enum Cache {
        /** Downloaded application packages ("<package>.apk"). */
        apps,
        /** Images: downloaded pictures and the share icon. */
        images
    }
}
