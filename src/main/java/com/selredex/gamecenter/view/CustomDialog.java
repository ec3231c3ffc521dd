/*
 * Confirm-style dialog with a title, a scrollable message and left and right buttons, built from
 * one layout. Constructors and setters only store texts, listeners, a mode and an optional custom
 * view. onCreate, which runs when the dialog is first shown, copies them into the views, so
 * changes made after that first show do not reach the screen. A click on either button dismisses
 * the dialog first and then calls the matching CustomDialog.OnClickListener, if one is set.
 */
package com.selredex.gamecenter.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selredex.gamecenter.R;
import com.selredex.double_assistant.util.StringUtil;

public class CustomDialog extends Dialog implements android.view.View.OnClickListener{
	
	private String title;
	
	private String leftText;

	private String rightText;

	/**
	 * Message text; it is not shown when a custom view has been set.
	 */
	private String prompt;
	
	public CustomDialog(Context context) {
		super(context, R.style.common_alertDialog);
		this.context = context;
		this.layoutRes = R.layout.common_custom_dialog;
	}
	
	/**
	 * negativeButtonListener belongs to the left button and positiveButtonListener to the right
	 * one. The dismiss listener runs on every dismiss, including the one each button click
	 * triggers.
	 */
	public CustomDialog(Context context, String title, String msg, String leftText, OnClickListener negativeButtonListener, String rightText, OnClickListener positiveButtonListener,
			DialogInterface.OnDismissListener listener) {
		super(context, R.style.common_alertDialog);
		this.context = context;
		this.layoutRes = R.layout.common_custom_dialog;
		this.negativeButtonListener = negativeButtonListener;
		this.positiveButtonListener = positiveButtonListener;
		this.title = title;
		this.prompt = msg;
		this.rightText = rightText;
		this.leftText = leftText;
		super.setOnDismissListener(listener);
	}

	public CustomDialog(Context context, String title, String msg, String leftText, OnClickListener negativeButtonListener, String rightText, OnClickListener positiveButtonListener) {
		this(context, title, msg, leftText, negativeButtonListener, rightText, positiveButtonListener, null);
	}
	
	/**
	 * Shortcut for a message-only dialog: title and listeners stay unset, so both buttons just
	 * dismiss.
	 */
	public CustomDialog(Context context, int textStringId){
		super(context, R.style.common_alertDialog);
		this.prompt = context.getResources().getString(textStringId);
		this.context = context;
		this.layoutRes = R.layout.common_custom_dialog;
	}
	
	Context context;
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutRes);
        rightBtn = (Button)findViewById(R.id.common_confirm_btn);
        leftBtn = (Button)findViewById(R.id.common_cancel_btn);
        titleText = (TextView)findViewById(R.id.common_custome_title);
        promptText = (TextView)findViewById(R.id.common_custome_context);  
        // When StringUtil.isEmpty reports a text empty, that view keeps the layout's own text.
        if(!StringUtil.isEmpty(rightText)){
        	rightBtn.setText(rightText);
        }
        if(!StringUtil.isEmpty(leftText)){
        	leftBtn.setText(leftText);
        }
        if(!StringUtil.isEmpty(title)){
        	titleText.setText(title);
        }
        contentLayout = (LinearLayout)findViewById(R.id.common_custome_layout);
        // A custom view takes the prompt's layout params and replaces everything in the content
        // layout, so the prompt text is not shown in that case.
        if(customView != null){
        	customView.setLayoutParams(promptText.getLayoutParams());
        	contentLayout.removeAllViews();
        	contentLayout.addView(customView);
        }else{
        	promptText.setText(prompt);
        }
        promptText.setMovementMethod(ScrollingMovementMethod.getInstance()); 
        
        rightBtn.setOnClickListener(this);
        leftBtn.setOnClickListener(this);
        // Alert mode hides the left button and leaves a single confirm button.
        if(DIALOG_ALERT == model){
        	leftBtn.setVisibility(View.GONE);
        }
    }
	
	/**
	 * Display mode; only DIALOG_ALERT changes anything in onCreate.
	 */
	private int model;
	
	public static final int DIALOG_ALERT = 1;
	
	public void setModel(int model) {
		this.model = model;
	}

	public void setRightText(int resId){
		this.rightText = context.getResources().getString(resId);
	}
	
	public void setRightText(String rightText){
		this.rightText = rightText;
	}
	public void setLeftText(int resId){
		this.leftText = context.getResources().getString(resId);
	}
	
	public void setLeftText(String leftText){
		this.leftText = leftText;
	}
	
	/**
	 * Stores the message text for the prompt view; it does not touch the context field.
	 */
	public void setContext(String context){
		prompt = context;
	}
	
	public void setContext(int promptId){
		prompt = this.context.getResources().getString(promptId);
	}
	
	public void setTitle(String title){
		this.title = title;
	}

	/**
	 * Overrides Dialog.setTitle(int) so that it only stores the resolved string; the platform
	 * window title is not set, and the text reaches titleText in onCreate.
	 */
	@Override
	public void setTitle(int titleId) {
		title = context.getResources().getString(titleId);
	}

	int layoutRes;

	private Button rightBtn;
	private Button leftBtn;
	private TextView titleText;
	private TextView promptText;
	private LinearLayout contentLayout;
	private View customView;

	public interface OnClickListener {
		public void onClick(CustomDialog dialog);
	}

	public OnClickListener positiveButtonListener;
	public OnClickListener negativeButtonListener;

	public void setPositiveButtonListener(OnClickListener positiveButtonListener) {
		this.positiveButtonListener = positiveButtonListener;
	}
	
	public void setNegativeButtonListener(OnClickListener negativeButtonListener) {
		this.negativeButtonListener = negativeButtonListener;
	}
	
	public void setView(View customView) {
		this.customView = customView;
	}
	
	/**
	 * Each button dismisses the dialog before its listener runs; with a null listener the click
	 * only dismisses.
	 */
	public void onClick(View v) {
		if(v.getId() == R.id.common_confirm_btn){
			dismiss();
			if (positiveButtonListener != null) {
				positiveButtonListener.onClick(CustomDialog.this);
			}
		} else if(v.getId() == R.id.common_cancel_btn){
			dismiss();
			if (negativeButtonListener != null) {
				negativeButtonListener.onClick(CustomDialog.this);
			}
		}
	}

	/**
	 * titleText is assigned in onCreate, so showTitle and hideTitle work only after the dialog has
	 * been shown once.
	 */
	public void showTitle() {
		titleText.setVisibility(View.VISIBLE);
	}

	public void hideTitle() {
		titleText.setVisibility(View.GONE);
	}
}
