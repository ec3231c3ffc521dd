/*
 * Shows one image in a zoomable frame that also holds a GIF player and a progress bar, loading
 * either a local file or a URL. Both public load methods first call resetView and then reach
 * loadImage. loadImage sends GIF data to the GIF player, decodes other files into the PhotoView
 * through AQuery, and shows a centered failure drawable when the file is null or missing. URL
 * loads go through FileLoadQuery.downFile and call loadImage from its callback. Listeners set with
 * setOnClickListener are relayed to the GIF player and to taps on the PhotoView.
 */
package com.selredex.double_assistant.imagebrowse.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.androidquery.AbstractAQuery;
import com.ant.liao.GifView;
import com.selredex.double_assistant.R;
import com.selredex.double_assistant.common.query.FileCallBack;
import com.selredex.double_assistant.common.query.FileLoadQuery;
import com.selredex.double_assistant.util.ImageUtil;
import com.selredex.double_assistant.util.ToolUtil;

import java.io.File;
import java.io.FileInputStream;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class TouchImageView extends FrameLayout {

    private PhotoView mImageView;

    private ProgressBar mProgressBar;

    private GifView gifView;

    /**
     * Taken from the first element of ToolUtil.getWindWindAndHeight and passed to AQuery as the
     * target width when decoding still images.
     */
    private int screenWidth;

    public TouchImageView(Context context) {
        super(context);
        init();
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Called by every constructor; inflates the layout into this frame, and the three child views
     * must exist in common_image_touch_view under these ids for the casts and later calls to work.
     */
    private void init() {
        screenWidth = ToolUtil.getWindWindAndHeight(getContext())[0];
        View view = LayoutInflater.from(getContext()).inflate(
                R.layout.common_image_touch_view, this);
        mImageView = (PhotoView) view.findViewById(R.id.common_image);
        mProgressBar = (ProgressBar) view
                .findViewById(R.id.common_img_loading);
        gifView = (GifView) view.findViewById(R.id.common_img_gif);
        // Gives the bar a determinate 0 to 100 range, so it can show loading progress as a
        // percentage rather than spin.
        mProgressBar.setIndeterminate(false);
        mProgressBar.setMax(100);
    }

    /**
     * Puts the view in its loading state, with the image and GIF hidden and the progress bar
     * shown; a non-null default bitmap is shown in the PhotoView as a placeholder until loadImage
     * replaces it.
     */
    private void resetView(Bitmap defaultImgBitmap) {
        mImageView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        gifView.setVisibility(View.GONE);
        if (defaultImgBitmap != null) {
            mImageView.setVisibility(View.VISIBLE);
            mImageView.setImageBitmap(defaultImgBitmap);
        }
    }

    public void loadFielImage(AbstractAQuery<?> aq, File file,
                              Bitmap defaultImgBitmap) {
        resetView(defaultImgBitmap);
        loadImage(aq, file);
    }

    private void loadImage(AbstractAQuery<?> aq, File file) {
        try {
            if (file != null && file.exists()) {
                // ImageUtil.isGif reads the first three characters of the file and can throw
                // IOException, which the catch below prints.
                if (ImageUtil.isGif(file)) {
                    gifView.setVisibility(View.VISIBLE);
                    gifView.setGifImage(new FileInputStream(file));
                    mImageView.setZoomable(false);
                } else {
                    // The tap listener reads onClickListener when a tap happens, so a listener set
                    // after loading still receives taps.
                    mImageView
                            .setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                                public void onViewTap(View view, float x,
                                                      float y) {
                                    if (onClickListener != null)
                                        onClickListener.onClick(view);
                                }
                            });
                    aq.id(mImageView)
                            .progress(mProgressBar)
                            .image(file, true,
                                    screenWidth, null);
                }
            } else {
                // Null or missing file: the failure drawable is shown at its own size, centered in
                // the frame, with zoom turned off.
                LayoutParams params = new LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                mImageView.setLayoutParams(params);
                aq.id(mImageView)
                        .progress(mProgressBar)
                        .image(R.drawable.common_fail_img);
                mImageView.setVisibility(View.VISIBLE);
                mImageView.setZoomable(false);
            }
            mProgressBar.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null or empty url skips the download and goes straight to the failure image by calling
     * loadImage with a null file. Otherwise the progress bar is attached to the shared AQuery
     * before downFile runs, and the callback hands the downloaded file to loadImage, which also
     * covers a null or missing file.
     */
    public void loadUrlImage(final FileLoadQuery fileLoadQuery,
                             String url, String cacheFileDir, Bitmap defaultImgBitmap) {
        resetView(defaultImgBitmap);
        if (url == null || "".equals(url)) {
            Log.e("ImageLoadingView", "image url is null.");
            loadImage(fileLoadQuery.getAbstractAQuery(), null);
        } else {
            fileLoadQuery.getAbstractAQuery().progress(
                    mProgressBar);
            fileLoadQuery.downFile(url, cacheFileDir,
                    new FileCallBack() {
                        public void callback(File file) {
                            loadImage(
                                    fileLoadQuery.getAbstractAQuery(), file);
                        }
                    });
        }
    }

    /**
     * Clears the PhotoView drawable, so this view no longer references the bitmap it was showing.
     */
    public void cleanup() {
        mImageView.setImageDrawable(null);
    }

    private OnClickListener onClickListener;

    /**
     * Besides the frame itself, the listener goes straight to the GIF player and is kept for the
     * PhotoView tap relay set up in loadImage.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        gifView.setOnClickListener(l);
        onClickListener = l;
    }

}
