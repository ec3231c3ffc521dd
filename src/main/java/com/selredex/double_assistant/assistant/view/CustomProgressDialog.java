/*
 * Loading dialog that shows an animated image and an optional message, and can close itself after
 * a timeout. The content layout is set in the constructor. When setTimeout is called before show,
 * show posts a delayed message that dismisses the dialog, and dismiss removes any message still
 * pending.
 */
package com.selredex.double_assistant.assistant.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.selredex.double_assistant.R;

/**
 * 自定义进度条对话框
 * 
 */
public class CustomProgressDialog extends Dialog {

	public static final int DEFAULTTIMEOUT = 10000;

	public CustomProgressDialog(Context context) {
		super(context, R.style.dialog);
		init();

	}

	private void init() {
		setContentView(R.layout.customprogressdialog);

	}

	/**
	 * 获取自定义的对话框,默认为圆圈形式显示
	 * 
	 * @param context
	 */
	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog customProgressDialog = new CustomProgressDialog(context);
		// Sets again the layout that the constructor already set, then centers the window and
		// makes it fully opaque.
		customProgressDialog.setContentView(R.layout.customprogressdialog);
		customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		WindowManager.LayoutParams lp = customProgressDialog.getWindow().getAttributes();
		lp.alpha = 1f;// 透明度
		return customProgressDialog;
	}

	/**
	 * 窗口焦点变化时启动加载动画
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		ImageView imageView = (ImageView) findViewById(R.id.loadingImageView);
		AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
		// Runs on every focus change, gained or lost, and expects the image's background to be an
		// AnimationDrawable.
		animationDrawable.start();
	}

	/**
	 * 设置显示的消息文字
	 * 
	 * @param strMessage
	 */
	public CustomProgressDialog setMessage(String strMessage) {
		TextView tvMsg = (TextView) findViewById(R.id.id_tv_loadingmsg);

		// Returns this either way, so calls can still be chained when the message view is missing.
		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}

		return this;
	}

	private final int DISMISSMESSAGE = 0x1;
	/**
	 * -1 means no timeout; any other value is in milliseconds, for example DEFAULTTIMEOUT gives
	 * 10000 ms.
	 */
	private int timeOut = -1;

	// 超时后关闭对话框
	@SuppressLint("HandlerLeak")
	private Handler mTimeoutHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (isShowing()) {
				dismiss();
			}
		};
	};

	public void setTimeout(int timeOut) {
		this.timeOut = timeOut;
	}

	@Override
	public void show() {
		if (timeOut != -1) {
			mTimeoutHandler.sendEmptyMessageDelayed(DISMISSMESSAGE, timeOut);
		}
		super.show();
	};

	@Override
	public void dismiss() {
		if (timeOut != -1) {
			mTimeoutHandler.removeMessages(DISMISSMESSAGE);
		}
		super.dismiss();
	}

}
