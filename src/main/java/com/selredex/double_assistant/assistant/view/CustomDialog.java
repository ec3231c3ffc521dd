/*
 * Two-button dialog whose title, prompt and button texts are stored by the constructors or setters
 * and applied only in onCreate, so they must be set before the dialog is first shown. A click on
 * either button dismisses the dialog and then calls the matching listener of the nested
 * OnClickListener type, which receives the dialog itself. Setting model to DIALOG_ALERT hides the
 * left button, and a custom view can replace the prompt area.
 */
package com.selredex.double_assistant.assistant.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
public class CustomDialog extends Dialog implements android.view.View.OnClickListener {

	/**
	 * This is the only value of model that onCreate checks; the default 0 shows both buttons.
	 */
	public static final int DIALOG_ALERT = 1;
	private int model;
	private String title;
	private String prompt;
	private String rightText;
	private String leftText;
	private Button rightBtn;
	private Button leftBtn;
	private TextView titleText;
	private TextView promptText;
	public OnClickListener positiveButtonListener;
	public OnClickListener negativeButtonListener;
	Context context;
	/**
	 * Every constructor sets it to the common dialog layout, so all instances inflate the same
	 * view ids.
	 */
	int layoutRes;
	private LinearLayout contentLayout;
	private View customView;

	/**
	 * 自定义对话框
	 * 
	 * @param context
	 */
	public CustomDialog(Context context) {
		super(context, R.style.common_alertDialog);
		this.context = context;
		layoutRes = R.layout.common_custom_dialog;
	}

	public CustomDialog(Context context, int TextID) {
		super(context, R.style.common_alertDialog);
		prompt = context.getResources().getString(TextID);
		this.context = context;
		layoutRes = R.layout.common_custom_dialog;
	}

	public CustomDialog(Context context, String title, String prompt, String leftText, OnClickListener negativeButtonListener, String rightText, OnClickListener positiveButtonListener) {
		this(context, title, prompt, leftText, negativeButtonListener, rightText, positiveButtonListener, null);
	}

	/**
	 * The dismiss listener, which may be null, is registered at once, unlike the texts, which wait
	 * for onCreate.
	 */
	public CustomDialog(Context context, String title, String prompt, String leftText, OnClickListener negativeButtonListener, String rightText, OnClickListener positiveButtonListener, DialogInterface.OnDismissListener dismissListener) {
		super(context, R.style.common_alertDialog);
		this.context = context;
		layoutRes = R.layout.common_custom_dialog;
		this.negativeButtonListener = negativeButtonListener;
		this.positiveButtonListener = positiveButtonListener;
		this.title = title;
		this.prompt = prompt;
		this.rightText = rightText;
		this.leftText = leftText;
		this.setOnDismissListener(dismissListener);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutRes);
		rightBtn = (Button) findViewById(R.id.common_confirm_btn);
		leftBtn = (Button) findViewById(R.id.common_cancel_btn);
		titleText = (TextView) findViewById(R.id.common_custome_title);
		promptText = (TextView) findViewById(R.id.common_custome_context);
		// Empty or missing texts leave the labels defined in the layout in place.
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
		if (customView != null) {
			// The custom view takes the prompt text view's layout params, then replaces everything
			// inside the content layout.
			customView.setLayoutParams(promptText.getLayoutParams());
			contentLayout.removeAllViews();
			contentLayout.addView(customView);
		} else {
			promptText.setText(prompt);
		}
		promptText.setMovementMethod(ScrollingMovementMethod.getInstance());
		rightBtn.setOnClickListener(this);
		leftBtn.setOnClickListener(this);
		// Read only at creation, so calling setModel after the first show does not change the
		// buttons.
		if (DIALOG_ALERT == model) {
			leftBtn.setVisibility(View.GONE);
		}
	}

	public void setModel(int model) {
		this.model = model;
	}

	public void setRightText(int positiveButtonText) {
		rightText = context.getResources().getString(positiveButtonText);
	}

	public void setRightText(String positiveButtonText) {
		rightText = positiveButtonText;
	}

	public void setLeftText(int negativeButtonText) {
		this.leftText = context.getResources().getString(negativeButtonText);
	}

	public void setLeftText(String negativeButtonText) {
		this.leftText = negativeButtonText;
	}

	public void setContext(String prompt) {
		this.prompt = prompt;
	}

	public void setContext(int resId) {
		prompt = context.getResources().getString(resId);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Overrides Dialog.setTitle(int) without calling it, so the window title is not set; the
	 * string is only kept for onCreate.
	 */
	public void setTitle(int title) {
		this.title = context.getResources().getString(title);
	}

	public void setPositiveButtonListener(OnClickListener positiveListener) {
		positiveButtonListener = positiveListener;
	}

	public void setNegativeButtonListener(OnClickListener negativeListener) {
		negativeButtonListener = negativeListener;
	}

	public void setView(View customView) {
		this.customView = customView;
	}

	public void onClick(View v) {
		if (v.getId() == R.id.common_confirm_btn) {
			// The dialog is dismissed before the callback, so a listener never has to close it
			// itself.
			dismiss();
			if (positiveButtonListener != null) {
				positiveButtonListener.onClick(this);
			}
		} else if (v.getId() == R.id.common_cancel_btn) {
			dismiss();
			if (negativeButtonListener != null) {
				negativeButtonListener.onClick(this);
			}
		}
	}

	/**
	 * The title view is bound in onCreate, so showTitle and hideTitle work only after the dialog
	 * has been created.
	 */
	public void showTitle() {
		titleText.setVisibility(View.VISIBLE);
	}

	public void hideTitle() {
		titleText.setVisibility(View.GONE);
	}

	/**
	 * Separate from View.OnClickListener, which is why the class names the Android interface in
	 * full when it implements it.
	 */
	public interface OnClickListener {
		public abstract void onClick(CustomDialog customDialog);
	}
}
