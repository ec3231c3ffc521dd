/*
 * Holds one set of share content in a process-wide singleton: initShare stores it and each
 * showShare call reads it, so the last initShare's content is sent until it is replaced. showShare
 * maps the platform name to an app package, checks that the app is installed, builds a text or
 * image intent from the stored fields, then starts it directly or through a chooser. The platform
 * name only selects the app, so the intent is the same for WeChat and Moments, and for QQ and
 * QZone.
 */
package com.selredex.sharelibrary;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

/**
 * Shares one stored content (title, text with link, optional image) to WeChat, WeChat Moments, QQ
 * or QZone through an Android ACTION_SEND intent aimed at that platform's app.
 */
public class ShareUtils {

    private static final String TAG = "ShareUtils";

    /**
     * The two app packages; they choose which app receives the intent and which not-installed
     * toast is shown.
     */
    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    /**
     * Authority of the FileProvider through which the image is handed to the other app; the
     * image goes along only when the manifest declares such a provider covering its file.
     */
    private static final String FILE_PROVIDER_SUFFIX = ".fileprovider";

    /**
     * Created lazily in getInstance, which is synchronized so two threads cannot create two
     * instances.
     */
    private static ShareUtils instance;

    private String title;
    private String text;
    private String imagePath;
    private String url;
    private String site;

    private ShareUtils() {
    }

    public static synchronized ShareUtils getInstance() {
        if (instance == null) {
            instance = new ShareUtils();
        }
        return instance;
    }

    /**
     * Stores the content later shares send.
     *
     * @param imagePath image file to attach, may be null or not (yet) exist
     * @param url       link appended to the text
     * @param site      name of the sharing app, the title of the share picker
     */
    public void initShare(Activity activity, String title, String text, String imagePath, String url, String site) {
        this.title = title;
        this.text = text;
        this.imagePath = imagePath;
        this.url = url;
        this.site = site;
    }

    /**
     * Opens the platform app's share screen with the stored content, or shows a toast when the
     * app is not installed.
     *
     * @param platform a ShareName value
     * @param silent   true starts the app's share screen directly; false lets the user pick among
     *                 the app's share targets (e.g. chat or Moments)
     */
    public void showShare(Activity activity, String platform, boolean silent) {
        String packageName = getPackageName(platform);
        // An unknown or null platform name is logged and ignored, with no toast shown.
        if (packageName == null) {
            Log.w(TAG, "unknown platform " + platform);
            return;
        }
        if (!isInstalled(activity, packageName)) {
            // Any package other than WeChat's gets the QQ message, which holds because
            // getPackageName returns only these two.
            Toast.makeText(activity, WECHAT_PACKAGE.equals(packageName) ? "未安装微信" : "未安装QQ",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        // Restricting the package limits resolution to that app, so the chooser lists only that
        // app's share screens.
        intent.setPackage(packageName);
        if (!TextUtils.isEmpty(title)) {
            // The title is sent as both extras, because receiving apps may read either one.
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_TITLE, title);
        }
        // Always set, even to an empty string when there is neither text nor url.
        intent.putExtra(Intent.EXTRA_TEXT, getShareText());
        Uri imageUri = getImageUri(activity);
        if (imageUri != null) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            // Grants the receiving activity read access to the content URI, without which it could
            // not open the image.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain");
        }

        try {
            if (silent) {
                activity.startActivity(intent);
            } else {
                // site becomes the chooser's title.
                activity.startActivity(Intent.createChooser(intent, site));
            }
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no share screen in " + packageName, e);
            Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns null for any other string, including null.
     */
    private static String getPackageName(String platform) {
        if (ShareName.WECHAT_NAME.getValue().equals(platform)
                || ShareName.WECHATMOMENTS_NAME.getValue().equals(platform)) {
            return WECHAT_PACKAGE;
        }
        if (ShareName.QQ_NAME.getValue().equals(platform)
                || ShareName.QZONE_NAME.getValue().equals(platform)) {
            return QQ_PACKAGE;
        }
        return null;
    }

    private static boolean isInstalled(Activity activity, String packageName) {
        try {
            // A NameNotFoundException means the app is not installed; flags of 0 request no extra
            // package details.
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * With text "T" and url "U" the result is "T\nU"; if only one is present it is returned alone,
     * and if neither is, the result is "".
     */
    private String getShareText() {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(text)) {
            sb.append(text);
        }
        if (!TextUtils.isEmpty(url)) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(url);
        }
        return sb.toString();
    }

    /**
     * @return a content URI of the image, or null when there is no image file or no provider
     * serves it (the share then carries text only)
     */
    private Uri getImageUri(Activity activity) {
        if (TextUtils.isEmpty(imagePath)) {
            return null;
        }
        File file = new File(imagePath);
        // isFile rejects both missing paths and directories.
        if (!file.isFile()) {
            return null;
        }
        try {
            // The authority is the app's own package plus the suffix, e.g. package p.q gives
            // p.q.fileprovider; FileProvider throws when no configured path covers the file.
            return FileProvider.getUriForFile(activity, activity.getPackageName() + FILE_PROVIDER_SUFFIX, file);
        } catch (RuntimeException e) {
            Log.w(TAG, "image not shared: no file provider for " + imagePath, e);
            return null;
        }
    }
}
