/*
 * Paints an ImageView's drawable as a filled circle through a BitmapShader instead of letting
 * ImageView draw it. onDraw gets a bitmap from getBitmap, works out a centre-crop matrix for the
 * padded content area, and fills the largest circle that fits with the shader. Drawables that are
 * not BitmapDrawables are first rendered into a bitmap, which is reused across frames while both
 * the drawable and the size it was rendered at stay the same.
 */
package com.selredex.double_assistant.assistant.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its image as a circle: the image is scaled to cover the content area
 * (centre crop) and drawn inside the largest circle that fits. Used by the assistant and the game
 * center.
 */
public class RoundImageView extends ImageView {

    /**
     * FILTER_BITMAP_FLAG smooths the scaled bitmap.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Matrix shaderMatrix = new Matrix();
    /**
     * Bitmap drawn from a drawable that is not a BitmapDrawable, kept while that drawable and the
     * view size stay the same.
     */
    private Drawable cachedDrawable;
    /**
     * Holds the bitmap rendered from cachedDrawable; it is only handed back when cachedDrawable is
     * the same object and the width and height match.
     */
    private Bitmap cachedBitmap;

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int width = getWidth() - left - getPaddingRight();
        int height = getHeight() - top - getPaddingBottom();
        if (drawable == null || width <= 0 || height <= 0) {
            return;
        }
        Bitmap bitmap = getBitmap(drawable, width, height);
        // A BitmapDrawable may carry no bitmap, and an empty bitmap would divide by zero in the
        // scale below.
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            return;
        }
        // Centre crop: scale so the bitmap covers the content area, centred in it.
        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // The larger scale makes the bitmap cover both sides, with the overflow split evenly: a
        // 200 by 100 bitmap in a 100 by 100 area gets scale 1 and dx = left - 50, so 50 px are cut
        // off each side.
        float dx = left + (width - bitmap.getWidth() * scale) / 2f;
        float dy = top + (height - bitmap.getHeight() * scale) / 2f;
        shaderMatrix.setScale(scale, scale);
        shaderMatrix.postTranslate(dx, dy);
        // CLAMP only matters at the rounding edges, because the scaled bitmap already covers the
        // content area.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(shaderMatrix);
        paint.setShader(shader);
        // Carries over any colour filter set through ImageView, which this drawing path would
        // otherwise ignore.
        paint.setColorFilter(getColorFilter());
        // The circle's diameter is the shorter side, so a wide area shows a circle centred with
        // empty space left and right.
        float radius = Math.min(width, height) / 2f;
        canvas.drawCircle(left + width / 2f, top + height / 2f, radius, paint);
    }

    /**
     * Returns the drawable's own bitmap when it has one; otherwise renders it at its natural size,
     * or at the content size when it has none.
     */
    private Bitmap getBitmap(Drawable drawable, int width, int height) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
        // For a drawable with no natural size, the content size is part of the key, so a resized
        // view renders it again.
        if (drawable == cachedDrawable && cachedBitmap != null
                && cachedBitmap.getWidth() == w && cachedBitmap.getHeight() == h) {
            return cachedBitmap;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The drawable's bounds are saved and restored around the off-screen render, so
        // ImageView's own layout of the drawable is not disturbed.
        Rect oldBounds = drawable.copyBounds();
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        drawable.setBounds(oldBounds);
        cachedDrawable = drawable;
        cachedBitmap = bitmap;
        return bitmap;
    }
}
