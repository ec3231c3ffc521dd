// Stand-in for com.ant.liao.GifView (a GIF view library not available from Maven Central): a view
// that plays a GIF given as a stream through android.graphics.Movie, scaled to fit and centred,
// looping while it is shown; when Movie can't decode the data it shows the first frame as a bitmap.
package com.ant.liao;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifView extends View {

    private static final String TAG = "GifView";

    private Movie movie;

    private Bitmap still;

    private long movieStart;

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Movie draws only on a software canvas.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Reads the GIF from the stream (and closes it), then plays it from its first frame.
     */
    public void setGifImage(InputStream is) {
        movie = null;
        still = null;
        movieStart = 0;
        byte[] data = readAll(is);
        if (data != null && data.length > 0) {
            try {
                movie = Movie.decodeByteArray(data, 0, data.length);
            } catch (RuntimeException | LinkageError e) {
                Log.w(TAG, "Movie can't decode the GIF", e);
            }
            if (movie != null && (movie.width() <= 0 || movie.height() <= 0)) {
                movie = null;
            }
            if (movie == null) {
                still = BitmapFactory.decodeByteArray(data, 0, data.length);
            }
        }
        requestLayout();
        invalidate();
    }

    private static byte[] readAll(InputStream is) {
        if (is == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8 * 1024];
        try {
            int read;
            while ((read = is.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } catch (IOException e) {
            Log.w(TAG, "can't read the GIF", e);
            return null;
        } finally {
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
    }

    private int contentWidth() {
        return movie != null ? movie.width() : still != null ? still.getWidth() : 0;
    }

    private int contentHeight() {
        return movie != null ? movie.height() : still != null ? still.getHeight() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = contentWidth() + getPaddingLeft() + getPaddingRight();
        int h = contentHeight() + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(w, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(h, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int cw = contentWidth();
        int ch = contentHeight();
        int availW = getWidth() - getPaddingLeft() - getPaddingRight();
        int availH = getHeight() - getPaddingTop() - getPaddingBottom();
        if (cw <= 0 || ch <= 0 || availW <= 0 || availH <= 0) {
            return;
        }
        float scale = Math.min((float) availW / cw, (float) availH / ch);
        float left = getPaddingLeft() + (availW - cw * scale) / 2f;
        float top = getPaddingTop() + (availH - ch * scale) / 2f;
        canvas.save();
        canvas.translate(left, top);
        canvas.scale(scale, scale);
        if (movie != null) {
            long now = SystemClock.uptimeMillis();
            if (movieStart == 0) {
                movieStart = now;
            }
            int duration = movie.duration();
            movie.setTime(duration > 0 ? (int) ((now - movieStart) % duration) : 0);
            movie.draw(canvas, 0, 0);
        } else {
            canvas.drawBitmap(still, 0, 0, null);
        }
        canvas.restore();
        if (movie != null && movie.duration() > 0 && getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
