/*
 * Draws a round progress indicator entirely in onDraw from a few fields: the progress, two show
 * flags and an optional image read from android:src. The constructor prepares four paints sized
 * for the screen density. Every setter calls invalidate, so the next frame repaints the disc, the
 * wedge, the ring, then the image and the text on top, in that order.
 */
package com.selredex.double_assistant.assistant.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A round download indicator: a translucent disc whose pie sector grows clockwise from the top
 * with the progress (0 to 100), with an outline ring. It can also show the percentage as text and
 * the image given as android:src in the layout, both in its centre.
 */
public class ProgressPieView extends View {

    private static final int MAX = 100;

    private int progress = 0;
    private boolean showText = true;
    private boolean showImage = true;
    private Drawable image;

    private Paint backgroundPaint;
    private Paint progressPaint;
    private Paint strokePaint;
    private Paint textPaint;
    private RectF innerRect = new RectF();

    public ProgressPieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A one-entry attribute array, so index 0 below is android:src.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.src});
        image = a.getDrawable(0);
        // The TypedArray must be recycled once the drawable has been read.
        a.recycle();

        float density = getResources().getDisplayMetrics().density;
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(Color.argb(0x66, 0, 0, 0));
        backgroundPaint.setStyle(Paint.Style.FILL);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(Color.argb(0x99, 0xff, 0xff, 0xff));
        progressPaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        // A 2 dp ring, for example 4 px at density 2.
        strokePaint.setStrokeWidth(2 * density);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    /**
     * Values outside 0 to 100 are clamped.
     */
    public void setProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        } else if (progress > MAX) {
            progress = MAX;
        }
        // Redrawing only on a real change means repeated updates with the same value cost nothing.
        if (this.progress != progress) {
            this.progress = progress;
            invalidate();
        }
    }

    public void setShowText(boolean showText) {
        this.showText = showText;
        invalidate();
    }

    public void setShowImage(boolean showImage) {
        this.showImage = showImage;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int width = getWidth() - left - getPaddingRight();
        int height = getHeight() - top - getPaddingBottom();
        int diameter = Math.min(width, height);
        // Leaves nothing drawn while the view has no room yet, for example before layout or with
        // padding larger than the view.
        if (diameter <= 0) {
            return;
        }
        float cx = left + width / 2f;
        float cy = top + height / 2f;
        float strokeWidth = strokePaint.getStrokeWidth();
        // Pulling the radius in by half the stroke keeps the whole ring inside the content box,
        // since a stroke is centred on its path; a 48 px diameter with a 4 px stroke gives radius
        // 22.
        float radius = diameter / 2f - strokeWidth / 2f;

        canvas.drawCircle(cx, cy, radius, backgroundPaint);
        innerRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // Float arithmetic keeps partial degrees: progress 25 gives 90 and progress 33 gives
        // 118.8.
        float sweep = 360f * progress / MAX;
        // Starting at -90 degrees puts zero at the top, and useCenter true closes the arc to the
        // centre so it fills as a pie wedge.
        canvas.drawArc(innerRect, -90f, sweep, true, progressPaint);
        canvas.drawCircle(cx, cy, radius, strokePaint);

        if (showImage && image != null) {
            int w = image.getIntrinsicWidth();
            int h = image.getIntrinsicHeight();
            // The image is fitted into a box no larger than radius by radius, which lies fully
            // inside the circle; a 22 px radius caps a 48 by 48 image at 22 by 22.
            int max = (int) radius;
            // An image without a natural width or height also gets the cap.
            if (w <= 0 || w > max) {
                w = max;
            }
            if (h <= 0 || h > max) {
                h = max;
            }
            int l = (int) (cx - w / 2f);
            int t = (int) (cy - h / 2f);
            image.setBounds(l, t, l + w, t + h);
            image.draw(canvas);
        }
        if (showText) {
            String text = progress + "%";
            // The ascent is negative, so this shifts the baseline to centre the glyphs vertically;
            // with ascent -11 and descent 3 the baseline sits 4 px below cy.
            float baseline = cy - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(text, cx, baseline, textPaint);
        }
    }
}
