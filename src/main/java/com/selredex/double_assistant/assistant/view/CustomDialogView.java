/*
 * Uses the same layout and text handling as CustomDialog, but has no alert mode and no constructor
 * that takes texts and listeners. Texts, the content string and a custom view are stored by
 * setters and applied only in onCreate. Unlike CustomDialog, a button click does not dismiss the
 * dialog: it only calls the matching listener, which has to close the dialog if needed.
 */
package com.selredex.double_assistant.assistant.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selredex.double_assistant.R;
import com.selredex.double_assistant.util.StringUtil;

/**
 * 自定义对话框
 * 
 */
public class CustomDialogView extends Dialog implements android.view.View.OnClickListener {
	private String title;
	private String content;
	private String rightText;
	private String leftText;
	private Button rightBtn;
	private Button leftBtn;
	private TextView titleText;
	private TextView contentText;
	public OnClickListener positiveButtonListener;
	public OnClickListener negativeButtonListener;
	private Context context;
	private int layoutRes;
	private LinearLayout contentLayout;
	private View customView;

	/**
	 * 自定义对话框
	 * 
	 * @param context
	 */
	public CustomDialogView(Context context) {
		super(context, R.style.common_alertDialog);
		this.context = context;
		layoutRes = R.layout.common_custom_dialog;
	}

	/**
	 * Resolves the content string from the resource id at once, using the given context before it
	 * is stored in the field.
	 */
	public CustomDialogView(Context context, int textId) {
		super(context, R.style.common_alertDialog);
		content = context.getResources().getString(textId);
		this.context = context;
		layoutRes = R.layout.common_custom_dialog;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutRes);
		rightBtn = (Button) findViewById(R.id.common_confirm_btn);
		leftBtn = (Button) findViewById(R.id.common_cancel_btn);
		titleText = (TextView) findViewById(R.id.common_custome_title);
		contentText = (TextView) findViewById(R.id.common_custome_context);
		if (!StringUtil.isEmpty(rightText)) {
			rightBtn.setText(rightText);
		}
		if (!StringUtil.isEmpty(leftText)) {
			leftBtn.setText(leftText);
		}
		if (!StringUtil.isEmpty(title)) {
			titleText.setText(title);
		}
		contentLayout = (LinearLayout) findViewById(R.id.common_custome_layout);
		// A custom view takes the content text view's layout params and becomes the only child of
		// the content layout.
		if (customView != null) {
			customView.setLayoutParams(contentText.getLayoutParams());
			contentLayout.removeAllViews();
			contentLayout.addView(customView);
		} else {
			contentText.setText(content);
		}
		contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
		rightBtn.setOnClickListener(this);
		leftBtn.setOnClickListener(this);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setRightText(String positiveButtonText) {
		rightText = positiveButtonText;
	}

	public void setLeftText(String negativeButtonText) {
		leftText = negativeButtonText;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Overrides Dialog.setTitle(int) without calling it, so the id is only resolved and kept for
	 * the custom title view.
	 */
	@Override
	public void setTitle(int resId) {
		title = context.getResources().getString(resId);
	}

	public void setRightText(int resId) {
		rightText = context.getResources().getString(resId);
	}

	public void setLeftText(int resId) {
		leftText = context.getResources().getString(resId);
	}

	public void setContent(int resId) {
		content = context.getResources().getString(resId);
	}

	public void setView(View customView) {
		this.customView = customView;
	}

	public void setPositiveButtonListener(OnClickListener positiveListener) {
		positiveButtonListener = positiveListener;
	}

	public void setNegativeButtonListener(OnClickListener negativeListener) {
		negativeButtonListener = negativeListener;
	}

	public void onClick(View v) {
		// There is no dismiss here, so the dialog stays open after either button unless the
		// listener closes it; with no listener the button does nothing.
		if (v.getId() == R.id.common_confirm_btn) {
			if (positiveButtonListener != null) {
				positiveButtonListener.onClick(this);
			}
		} else if (v.getId() == R.id.common_cancel_btn) {
			if (negativeButtonListener != null) {
				negativeButtonListener.onClick(this);
			}
		}
	}

	/**
	 * The listener receives this dialog, so a handler can dismiss or read it.
	 */
	public interface OnClickListener {
		public abstract void onClick(CustomDialogView customDialog);
	}
}
