/*
 * A ProgressBar that paints a percentage label centred over the bar. setProgress turns each value
 * into a label before the bar updates, and setText(String) can replace the label until the next
 * progress change. One Paint holds the label's colour and size. It is rebuilt whenever either
 * changes, starting from the 12.5sp default set by every constructor.
 */
package com.selredex.double_assistant.assistant.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.selredex.double_assistant.R;

/**
 * 功能描述：升级页的自定义进度条
 */
public class UpdateProgress extends ProgressBar{
	
	String text;
	/**
	 * Read in the field initializer, after the ProgressBar constructor and before initText, so the
	 * first Paint gets this colour.
	 */
	private int fontColor=getResources().getColor(R.color.item_progress_text_color);
	private float fontSize;
	Paint mPaint;

	public int getFontColor() {
		return fontColor;
	}

	public void setFontColor(int fontColor) {
		// Rebuilding the Paint does not invalidate, so the change appears on the next redraw.
		this.fontColor = fontColor;
		initText();
	}

	public float getFontSize() {
		return fontSize;
	}

	public void setFontSize(Context context, float fontSize) {
	    this.fontSize= UpdateProgress.sp2px(context, fontSize);
		initText();
	}

	@Override
	public synchronized void setProgress(int progress) {
		// The label is set before ProgressBar stores the value, so any redraw that triggers shows
		// the new text.
		setText(progress);
		super.setProgress(progress);

	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 绘制字体
		Rect rect = new Rect();
		rect.set(rect.centerX(), rect.centerY()-30, rect.centerX()+rect.width(), rect.centerY()+rect.height());
		// getTextBounds replaces rect with bounds relative to the baseline. Offsetting by their
		// centre puts the text's middle at the view's middle: bounds (0,-20)-(60,0) in a 300x40
		// view draw at 120, 30.
		mPaint.getTextBounds(text, 0, text.length(), rect);
		int x = (getWidth() / 2) - rect.centerX();
		int y = (getHeight() / 2) - rect.centerY();
		canvas.drawText(text, x, y, mPaint);
	}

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
	 * 初始化要画入的text
	 */
	private void initText() {

		mPaint = new Paint();
		mPaint.setColor(fontColor);
		mPaint.setTextSize(fontSize);

	}

	private void initText(Context context) {

		fontSize= UpdateProgress.sp2px(context, 12.5f);

		mPaint = new Paint();

		mPaint.setColor(fontColor);

		mPaint.setTextSize(fontSize);

	}

	/**
	 * 画text的转换方法
	 */
	public static int sp2px(Context context, float spValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;// 屏幕的逻辑密度   
		// Rounds to the nearest pixel: 12.5sp at scaledDensity 2.0 gives 25.5, truncated to 25.
		return (int) (spValue * fontScale + 0.5f);
	}
	/**
	 * 这个是对应相应的进度显示,比如进度是100的时候显示空白，其余显示百分比
	 * @param progress
	 */
   private void setText(int progress){
	   // Integer percent, so max must not be zero. Exactly 100 shows a single space, hiding the
	   // label. Zero shows "0%" and values above 100 print as they are, so 150 shows "150%". A
	   // negative value is counted back from 100, so -30 shows "70%".
	   int number = progress*100/getMax();
		   if (number<0){
			   text=String.valueOf(100+number)+"%";
		   }else if(number==100){
		   		text = " ";
		   }else{
			   text=String.valueOf(number)+"%";
		   }
   }
	//对外接口，直接设置显示的文字
	public void setText(String text){
		   this.text=text;
		   // Invalidates so the new text is drawn at once.
		   invalidate();
	}
	
}
