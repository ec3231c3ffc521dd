/*
 * Caches app icons as PNG files and builds composite launcher icons. An icon comes either from a
 * Drawable or from an APK archive; the archive's icon is loaded through PackageManager and then
 * takes the same Drawable path. drawableToBitmap turns any Drawable into a Bitmap, for saving or
 * for compositing. getIconPath, which saveIcon writes to and readers read from, is built on
 * getIconDir, which creates the folder on first use so the output stream can open.
 */
package com.selredex.double_assistant.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * App icons kept as PNG files, one per package, in the "icons" folder of the app's cache
 * directory, and the bitmaps built from them.
 */
public class IconUtils {

    private static final String ICON_DIR = "icons";

    /**
     * Path of the saved icon of a package: <cache dir>/icons/<packageName>.png. The file exists
     * only after saveIcon succeeded for that package.
     */
    public static String getIconPath(Context context, String packageName) {
        // Calling this also creates the icons folder if it is missing; package "com.a" maps to
        // <cache dir>/icons/com.a.png.
        return new File(getIconDir(context), packageName + ".png").getAbsolutePath();
    }

    /**
     * Saves the drawable as the package's icon file, replacing an older one.
     */
    public static void saveIcon(Context context, Drawable icon, String packageName) {
        if (icon == null || packageName == null) {
            return;
        }
        // A BitmapDrawable's own bitmap is compressed directly and is never recycled or modified
        // here.
        Bitmap bitmap = drawableToBitmap(icon);
        File file = new File(getIconPath(context, packageName));
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // A failed write can leave a partial file; deleting it keeps the icon path empty
            // instead of holding a broken image.
            file.delete();
        } finally {
            // Closing in finally releases the stream whether or not compress or flush threw.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Saves the icon of the APK file at apkPath as the package's icon file. Nothing is saved when
     * the file is not a readable APK.
     */
    public static void saveIcon(Context context, String apkPath, String packageName) {
        if (apkPath == null || !new File(apkPath).exists()) {
            return;
        }
        PackageManager pm = context.getPackageManager();
        // Flags 0 parses only the basic manifest data; a file that is not a valid APK gives null,
        // and the check below stops there.
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, 0);
        if (info == null || info.applicationInfo == null) {
            return;
        }
        ApplicationInfo applicationInfo = info.applicationInfo;
        // An archive's resources are read from these paths; without them loadIcon gives the
        // default icon.
        applicationInfo.sourceDir = apkPath;
        applicationInfo.publicSourceDir = apkPath;
        // The drawable goes through the first saveIcon, so the same file path and the same cleanup
        // on failure apply.
        saveIcon(context, applicationInfo.loadIcon(pm), packageName);
    }

    /**
     * The drawable's own bitmap when it is a BitmapDrawable, else the drawable drawn at its
     * intrinsic size (1x1 when it has none).
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // Callers get the drawable's own bitmap, shared rather than copied; a BitmapDrawable with
        // no bitmap falls through and is drawn instead.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size, such as colors, report -1; clamping to 1 keeps
        // createBitmap from getting a zero or negative size.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds are saved and restored because the drawable may also be shown elsewhere;
        // drawing it at 0,0 without restoring would move or resize it there.
        Rect oldBounds = drawable.copyBounds();
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        drawable.setBounds(oldBounds);
        return bitmap;
    }

    /**
     * Converts each non-null drawable with drawableToBitmap and passes the pair to the Bitmap
     * overload; a null stays null, so either layer can be left out.
     */
    public static Bitmap combinationBitmap(Context context, Drawable icon, Drawable mark) {
        return combinationBitmap(context, icon == null ? null : drawableToBitmap(icon),
                mark == null ? null : drawableToBitmap(mark));
    }

    /**
     * A launcher-sized square icon: the app icon filling it, with the mark scaled to half the
     * size in its bottom-right corner. A missing app icon leaves only the mark.
     */
    public static Bitmap combinationBitmap(Context context, Bitmap icon, Bitmap mark) {
        // The system's launcher icon size in pixels, which changes with screen density.
        int size = context.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
        if (size <= 0) {
            // Fallback size: the icon's larger side, or 96 px when there is no icon either.
            size = icon != null ? Math.max(icon.getWidth(), icon.getHeight()) : 96;
        }
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        if (icon != null) {
            // A null source rect draws the whole bitmap scaled into the square; the paint's filter
            // flag smooths that scaling.
            canvas.drawBitmap(icon, null, new Rect(0, 0, size, size), paint);
        }
        if (mark != null) {
            int markSize = size / 2;
            // Example: size 96 gives markSize 48 and the rect 48,48 to 96,96, the bottom-right
            // quarter; an odd size of 97 gives markSize 48 and a rect starting at 49.
            canvas.drawBitmap(mark, null, new Rect(size - markSize, size - markSize, size, size), paint);
        }
        return result;
    }

    private static File getIconDir(Context context) {
        File dir = new File(context.getCacheDir(), ICON_DIR);
        if (!dir.exists()) {
            // If mkdirs fails, opening the FileOutputStream later throws, and saveIcon's catch
            // handles it.
            dir.mkdirs();
        }
        return dir;
    }
}
