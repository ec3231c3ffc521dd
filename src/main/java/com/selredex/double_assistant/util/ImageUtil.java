/*
 * Static helpers for image files: GIF detection by header, image detection by file extension, and
 * decoding a local file into a memory-saving Bitmap. The three isGif overloads apply the same
 * test. The File version opens its own stream, the resource version opens a raw resource, and the
 * InputStream version reads the stream and closes it.
 */
package com.selredex.double_assistant.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ImageUtil {

    public static boolean isGif(File file) throws IOException {
        boolean isGif = false;
        if (file.exists()) {
            InputStream in = new FileInputStream(file);
            BufferedReader buffread = new BufferedReader(
                    new InputStreamReader(in));
            char[] gifChar = new char[3];
            // GIF data starts with the ASCII letters GIF, so the first three characters are
            // compared ignoring case; an empty file reads -1 and gives false.
            if (buffread.read(gifChar) != -1) {
                String gifFlag = new String(gifChar);
                if ("gif".equalsIgnoreCase(gifFlag)) {
                    isGif = true;
                }
            }
            buffread.close();
        }
        return isGif;
    }

    /**
     * Closes the given stream through the reader, so the caller can't reuse it afterwards; a null
     * stream gives false.
     */
    public static boolean isGif(InputStream in) throws IOException {
        boolean isGif = false;
        if (in != null) {
            BufferedReader buffread = new BufferedReader(
                    new InputStreamReader(in));
            char[] gifChar = new char[3];
            if (buffread.read(gifChar) != -1) {
                String gifFlag = new String(gifChar);
                if ("gif".equalsIgnoreCase(gifFlag)) {
                    isGif = true;
                }
            }
            buffread.close();
        }
        return isGif;
    }

    public static boolean isGif(Context context, int resourceId)
            throws IOException {
        boolean isGif = false;
        if (context != null) {
            InputStream in = context.getResources().openRawResource(resourceId);
            isGif = isGif(in);
        }
        return isGif;
    }

    // 判断文件是否为图片
    public static boolean isImage(String filePath) {
        // Decides only by extension, accepting png, jpg, jpeg or gif in any case, and never looks
        // at the contents.
        String extensionStr = FileUtil.getFileExtension(filePath);
        return "png".equalsIgnoreCase(extensionStr) || "jpg".equalsIgnoreCase(extensionStr)
                || "jpeg".equalsIgnoreCase(extensionStr) || "gif".equalsIgnoreCase(extensionStr);
    }

    /**
     * Returns null when the path doesn't exist or decoding fails; decode errors are swallowed.
     */
    public static Bitmap getBitmapFromLoacal(String bitmapPath) {
        Bitmap retBitMap = null;
        InputStream in = null;
        File bitMapFile = new File(bitmapPath);
        if (bitMapFile.exists()) {
            try {
                in = new FileInputStream(bitMapFile);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // RGB_565 stores 2 bytes per pixel instead of 4 and drops alpha, so a 1000 by 1000
                // image needs about 2 MB instead of 4 MB.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inPurgeable = true;
                options.inInputShareable = true;
                retBitMap = BitmapFactory.decodeStream(in, null, options);
            } catch (Exception e) {
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return retBitMap;
    }
}
