/*
 * A ProgressBar that draws its percentage as centered text over the bar. setProgress turns each
 * value into a label before passing it on, and onDraw measures that label with the shared Paint
 * and draws it at the view's center. The Paint is rebuilt whenever color or size changes, with
 * size given in sp.
 */
package com.selredex.gamecenter.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.selredex.gamecenter.R;

/**
 * 更新下载进度条
 */
public class UpdateProgress extends ProgressBar {

	String text;
	Paint mPaint;
	private int fontColor=getResources().getColor(R.color.item_progress_text_color);
	private float fontSize;
	

	public UpdateProgress(Context context) {
		super(context);
		
		initText(context);

	}

	public UpdateProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		initText(context);

	}

	public UpdateProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initText(context);

	}
	/**
	 * @return 字体颜色
	 */
	public int getFontColor() {
		return fontColor;
	}

	/**
	 * 设置字体颜色
	 * @param fontColor
	 */
	public void setFontColor(int fontColor) {
		this.fontColor = fontColor;
		// A new Paint takes the new color on the next draw.
		initText();
	}

	/**
	 * @return 字体大小
	 */
	public float getFontSize() {
		return fontSize;
	}

	/**
	 * 设置字体大小
	 * @param context
	 * @param fontSize 字体大小
	 */
	public void setFontSize(Context context,float fontSize) {
		this.fontSize = sp2px(context, fontSize);
		initText();
	}

	/**
	 * 设置进度条进度
	 * @param progress 进度
	 */
	@Override
	public synchronized void setProgress(int progress) {

		// The label is updated first, so any redraw the superclass triggers already shows it.
		setText(progress);
		super.setProgress(progress);

	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Rect rect = new Rect();

		rect.set(rect.centerX(), rect.centerY() - 30 , rect.centerX() +rect. width(), rect.centerY() + rect.height());
		

		

		mPaint.getTextBounds(this.text, 0, this.text.length(), rect);

		// Subtracting the text bounds' center centers the text; width 200 with bounds center 20
		// gives x 80.
		int x = (getWidth() / 2) - rect.centerX();

		int y = (getHeight() / 2) - rect.centerY();

		canvas.drawText(this.text, x, y, this.mPaint);

	}

	private void initText() {


		this.mPaint = new Paint();

		this.mPaint.setColor(fontColor);

		this.mPaint.setTextSize(fontSize);

	}

	private void initText(Context context) {
		fontSize=sp2px(context, 12.5f);
		this.mPaint = new Paint();

		this.mPaint.setColor(fontColor);

		this.mPaint.setTextSize(fontSize);

	}

	public static int sp2px( Context context , float spValue)
	{
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		// Rounds to the nearest pixel: 12.5sp at scaledDensity 3 is 37.5 + 0.5, giving 38.
		return ( int ) (spValue * fontScale + 0.5f) ;
	}

	private void setText(int progress) {

		// With max 200 and progress 50 this is 25, shown as "25%"; at 100 the label becomes a
		// blank space; a negative value such as -30 is shown as "70%".
		int percent = (progress * 100) / this.getMax();

		if (percent < 0) {

			this.text = String.valueOf(percent + 100) + "%";

		} else if (percent == 100) {

			this.text = " ";

		} else {
			this.text = String.valueOf(percent) + "%";

		}

	}

	/**
	 * 设置文字
	 * @param text 文字
	 */
	public void setText(String text) {	this.text =text ; invalidate();  }
}
