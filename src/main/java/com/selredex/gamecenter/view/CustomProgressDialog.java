/*
 * Loading dialog with an animated image and an optional message that can dismiss itself after a
 * timeout. When timeOut is not -1, show schedules a delayed message on mTimeoutHandler, and the
 * handler dismisses the dialog if it is still showing. dismiss cancels that pending message.
 * setTimeout must therefore be called before show to have any effect.
 */
package com.selredex.gamecenter.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.selredex.gamecenter.R;

public class CustomProgressDialog extends Dialog {
	
	/**
	 * Ten seconds in milliseconds, a value callers can pass to setTimeout.
	 */
	public static final int DEFAULTTIMEOUT = 10 * 1000 ;
	private int timeOut;
	
	public CustomProgressDialog(Context context) {
		super(context , R.style.dialog);
		// -1 means no automatic dismissal.
		timeOut = -1;
		init();
	}

	private void init() {
		setContentView(R.layout.customprogressdialog);
	}

	public static CustomProgressDialog createDialog(Context context){
		CustomProgressDialog customProgressDialog = new CustomProgressDialog(context);
		customProgressDialog.setContentView(R.layout.customprogressdialog);
		// Centres the window and makes it fully opaque.
		customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		customProgressDialog.getWindow().getAttributes().alpha = 1.0f;
		return customProgressDialog;
	}
	
	/**
	 * Restarts the frame animation on every focus change; loadingImageView's background must be an
	 * AnimationDrawable or the cast throws.
	 */
	public void onWindowFocusChanged(boolean hasFocus){
		
		ImageView imageView = (ImageView) findViewById(R.id.loadingImageView);
		AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
		animationDrawable.start();
	}
	
 	/**
 	 * Returns this for chaining; leaves the view unchanged when the layout has no message
 	 * TextView.
 	 */
 	public CustomProgressDialog setMessage(String strMessage){
		TextView tvMsg = (TextView)findViewById(R.id.id_tv_loadingmsg);
		
		if (tvMsg != null){
			tvMsg.setText(strMessage);
		}
		
		return this;
	}
	 
public 	void setTimeout(int timeout) {
		timeOut = timeout;
	}
	
	private final int DISMISSMESSAGE = 1;
	/**
	 * Created without a Looper argument, so it runs on the thread that built the dialog. The
	 * isShowing check skips dismissal when the dialog is already closed.
	 */
	private Handler mTimeoutHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (CustomProgressDialog.this.isShowing()) {
				CustomProgressDialog.this.dismiss();
			}
		};
	};
	
	public void show() {
		if (-1 != timeOut) {
			mTimeoutHandler.sendEmptyMessageDelayed(DISMISSMESSAGE, timeOut);
		}
		super.show();
	};
	
	public void dismiss() {
		if (-1 != timeOut) {
			mTimeoutHandler.removeMessages(DISMISSMESSAGE);
		}
		super.dismiss();
	}
}
