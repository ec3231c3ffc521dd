/*
 * Progress bar that paints a text label centred over itself. setProgress derives the label from
 * the progress percentage, and setText sets it directly. The constructors that take an
 * AttributeSet size the font at 12.5 sp, while the Context-only one leaves fontSize at 0 until
 * setFontSize. setFontColor and setFontSize rebuild mPaint from the current colour and size.
 */
package com.selredex.gamecenter.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.selredex.gamecenter.R;

public class ItemProgress extends ProgressBar {
	String text;

	private float fontSize; 
	/**
	 * Initialised after the ProgressBar constructor returns, before the constructor bodies here
	 * build the Paint.
	 */
	private int fontColor = getResources().getColor(R.color.main_bg); 
	Paint mPaint;

	public ItemProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		initText(context);
	}

	public ItemProgress(Context context) {
		super(context);
		initText();
	}
	public ItemProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initText(context);
	}
	
	public int getFontColor() {
		return fontColor;
	}

	public void setFontColor(int fontColor) {
		this.fontColor = fontColor;
		initText();
	}

	public float getFontSize() {
		return fontSize;
	}

	public void setFontSize(Context context, float fontSize) {
		this.fontSize = sp2px(context, fontSize);
		initText();
	}
	
	@Override
	public synchronized void setProgress(int progress) {
		// The label follows every progress change made through this method.
		setText(progress);
		super.setProgress(progress);
	}
	
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Rect rect = new Rect();
		// These bounds are overwritten by getTextBounds on the next line, so only the text bounds
		// decide placement.
		rect.set(rect.centerX(), rect.centerY() - 30, rect.centerX() + rect.width(), rect.centerY() + rect.height());
		this.mPaint.getTextBounds(this.text, 0, this.text.length(), rect);
		// Subtracting the text bounds' centre puts the glyphs at the view's centre both ways; text
		// must already hold a value from setProgress or setText.
		int x = getWidth() / 2 - rect.centerX();
		int y = getHeight() / 2 - rect.centerY();
		canvas.drawText(this.text, x, y, this.mPaint);
	 
	}
	
	private void initText() {
		this.mPaint = new Paint();
		this.mPaint.setColor(fontColor);
		this.mPaint.setTextSize(fontSize);
	}
	
	private void initText(Context c) {
		fontSize = sp2px(c, 12.5f);
		this.mPaint = new Paint();
		this.mPaint.setColor(fontColor);
		this.mPaint.setTextSize(fontSize);
	}
	
	public static int sp2px(Context c, float spValue) {
		final float fontScale = c.getResources().getDisplayMetrics().scaledDensity;
		// Adds 0.5 before truncating, which rounds, e.g. 12.5 sp at scaledDensity 3.0 gives 37.5 +
		// 0.5 = 38 px.
		return (int) (spValue * fontScale + 0.5f);
	}

	private void setText(int progress) {
		// 设置进度条中文字提示
		int percent = (progress * 100) / this.getMax();
		// Both 0 and 100 or more show the install label instead of a percentage.
		if(percent==100 || percent > 100){
			this.text = "安装";
		} else {
			if (percent == 0) {
				this.text = "安装";
			} else if (percent < 0) {
				 // Negative percents are shown offset by 100, e.g. -30 displays 70%.
				 this.text = String.valueOf(percent + 100) + "%"; 
			} else {
				 this.text = String.valueOf(percent) + "%";
			}
		}
	}
	
	/**
	 * Unlike the int overload, this redraws right away through invalidate.
	 */
	public void setText(String s) {
		this.text = s;
		invalidate();
	}
}
