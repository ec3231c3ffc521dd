/*
 * A two-button dialog built from the update_custom_dialog layout, with a title, a scrollable
 * prompt or a caller-supplied view, a progress bar and a finished label. Constructors and setters
 * only store text, listeners, the custom view and the mode in fields. onCreate runs on the first
 * show: it looks up the views and copies those fields into them, so anything set later is not
 * shown. Button clicks go through onClick to the matching OnClickListener, which gets the dialog
 * itself. The progress, title and finished-label methods use views found in onCreate, so they work
 * only after the dialog has been shown.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selredex.gamecenter.R;
import com.selredex.double_assistant.util.StringUtil;

/**
 * 自定义对话框
 */
public class UpdateCustomDialog extends Dialog implements android.view.View.OnClickListener {

    /**
     * 展示的文字内容
     */
    private String prompt;
    /**
     * Applied to the title view in onCreate only when non-empty; otherwise the layout's own title
     * stays.
     */
    private String title;

    /**
     * 两个按钮显示的文字
     */
    private String rightText;
    /**
     * Empty or null texts leave the layout's default button labels in place.
     */
    private String leftText;

    /**
     * 确定按钮的回调接口
     */
    public OnClickListener positiveButtonListener;

    /**
     * 取消按钮的回调接口
     */
    public OnClickListener negativeButtonListener;

    /**
     * 对话框的布局
     */
    int layoutRes;
    /**
     * Confirm button; its clicks go to positiveButtonListener.
     */
    private Button rightBtn;

    /**
     * Used to resolve string resource ids in the int-taking setters.
     */
    Context context;

    /**
     * 取消按钮
     */
    private Button leftBtn;

    /**
     * 标题
     */
    private TextView titleText;

    /**
     * 展示的内容
     */
    private TextView promptText;
    /**
     * Finished label, toggled by setDownloadComplete; null until onCreate has run.
     */
    private TextView tv_finish;

    /**
     * 自定义布局
     */
    private View customView;

    /**
     * Holds the prompt view; a custom view replaces all of its children.
     */
    private LinearLayout contentLayout;
    /**
     * Progress bar handed out by getUpdate_progress; null before the first show.
     */
    private ProgressBar update_progress;
    /**
     * Compared with DIALOG_ALERT in onCreate; any other value, including the default 0, keeps both
     * buttons.
     */
    private int model;

    /**
     * Leaves all texts and listeners null, so the layout defaults show unless setters run before
     * show().
     */
    public UpdateCustomDialog(Context context) {
        super(context, R.style.common_alertDialog);
        this.context = context;
        layoutRes = R.layout.update_custom_dialog;
    }

    /**
     * @param context
     * @param textId  资源文件id
     */
    public UpdateCustomDialog(Context context, int textId) {
        super(context, R.style.common_alertDialog);
        // The resource is resolved here, once; a later setContext call replaces it.
        this.prompt = context.getResources().getString(textId);
        this.context = context;
        layoutRes = R.layout.update_custom_dialog;
    }

    /**
     * 构造器
     *
     * @param context                  上下文
     * @param title                    对话框标题
     * @param negativeButtonText       取消按钮上的文字
     * @param negativeButtonListener   取消按钮回调接口
     * @param positiveButtonText       确定按钮上的文字
     * @param positiveButtonListener   确定按钮回调接口
     * @param text                     对话框展示的文字
     */
    public UpdateCustomDialog(Context context,String title,String text, String negativeButtonText, OnClickListener negativeButtonListener, String positiveButtonText,
           OnClickListener positiveButtonListener) {
        // Delegates with a null dismiss listener.
        this(context,title,text, negativeButtonText, negativeButtonListener, positiveButtonText, positiveButtonListener, null);
    }

    /**
     * 构造器
     *
     * @param context                  上下文
     * @param title                    对话框标题
     * @param negativeButtonText       取消按钮上的文字
     * @param negativeButtonListener   取消按钮回调接口
     * @param positiveButtonText       确定按钮上的文字
     * @param positiveButtonListener   确定按钮回调接口
     * @param text                     对话框展示的文字
     * @param onDismissListener        关闭对话框回调
     */
    public UpdateCustomDialog(Context context,String title, String text, String negativeButtonText, OnClickListener negativeButtonListener, String positiveButtonText,
    		OnClickListener positiveButtonListener, DialogInterface.OnDismissListener onDismissListener) {
        super(context, R.style.common_alertDialog);
        this.context = context;
        layoutRes = R.layout.update_custom_dialog;
        this.negativeButtonListener = negativeButtonListener;
        this.positiveButtonListener = positiveButtonListener;
        this.title=title;
        this.prompt = text;
        this.rightText = positiveButtonText;
        this.leftText = negativeButtonText;
        // Passing null here leaves the dialog with no dismiss callback.
        setOnDismissListener(onDismissListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutRes);
        rightBtn = (Button) findViewById(R.id.common_confirm_btn);
        update_progress = (ProgressBar)findViewById(R.id.update_progress);
        tv_finish=(TextView)findViewById(R.id.tv_finish);
        leftBtn = (Button) findViewById(R.id.common_cancel_btn);
        titleText = (TextView) findViewById(R.id.common_custome_title);
        promptText = (TextView) findViewById(R.id.common_custome_context);

        // Empty or null texts keep the layout's default text instead of blanking the view.
        if (!StringUtil.isEmpty(this.rightText)) rightBtn.setText(this.rightText);
        if (!StringUtil.isEmpty(this.leftText)) leftBtn.setText(this.leftText);
        if (!StringUtil.isEmpty(this.title)) titleText.setText(this.title);
        contentLayout = (LinearLayout) findViewById(R.id.common_custome_layout);
        // A custom view takes the prompt's layout params and replaces everything in contentLayout,
        // so prompt is ignored.
        if (customView != null) {
            customView.setLayoutParams(promptText.getLayoutParams());
            contentLayout.removeAllViews();
            contentLayout.addView(customView);
        } else {
            promptText.setText(this.prompt);
        }
        // Lets long prompt text scroll inside the text view instead of growing the dialog.
        promptText.setMovementMethod(ScrollingMovementMethod.getInstance());
        rightBtn.setOnClickListener(this);
        leftBtn.setOnClickListener(this);
        // Alert mode hides the cancel button, leaving only the confirm button.
        if(DIALOG_ALERT==model){
        	leftBtn.setVisibility(View.GONE);
        }
    }

    /**
     * 设置对话框模式
     * @param model 模式
     */
    public void setModel(int model) {
    	this.model = model;
	}
    /**
     * 设置确定按钮文字
     *
     * @param resId 资源文件id
     */
    public void setRightText(int resId) {
        this.rightText = context.getResources().getString(resId);
    }

    /**
     * 设置确定按钮文字
     *
     * @param text 文字
     */
    public void setRightText(String text) {
        this.rightText = text;
    }

    /**
     * 设置取消按钮文字
     *
     * @param resId 资源文件id
     */
    public void setLeftText(int resId) {
        this.leftText = context.getResources().getString(resId);
    }

    /**
     * 设置取消按钮文字
     *
     * @param text 文字
     */
    public void setLeftText(String text) {
        this.leftText = text;
    }

    /**
     * 设置对话框显示的文字
     *
     * @param text 文字
     */
    public void setContext(String text) {
        // Stored only; has no visible effect once onCreate has run.
        prompt = text;

    }

    /**
     * 设置对话框显示的文字
     *
     * @param resId 资源文件id
     */
    public void setContext(int resId) {
        this.prompt = context.getResources().getString(resId);
    }
    /**
     * A String argument picks this overload over Dialog.setTitle(CharSequence); it only stores the
     * title for onCreate.
     */
    public void setTitle(String title) {
    	this.title=title;
    	
    }

    /**
     * 设置对话框标题
     *
     * @param resId 资源文件id
     */
    @Override
    public void setTitle(int resId) {
        // Does not call the superclass, so the window title is not set; the value shows only in
        // the layout's title view.
        this.title = context.getResources().getString(resId);
    }
    /**
     * 设置对话框确定按钮点击回调
     *
     * @param positiveButtonListener 点击后的回调
     */
    public void setPositiveButtonListener(OnClickListener positiveButtonListener) {
        this.positiveButtonListener = positiveButtonListener;
    }

    /**
     * 设置对话框取消按钮点击回调
     *
     * @param negativeButtonListener 点击后的回调
     */
    public void setNegativeButtonListener(OnClickListener negativeButtonListener) {
        this.negativeButtonListener = negativeButtonListener;
    }

    /**
     * 设置对话框显示的customView
     *
     * @param v 自定义的view
     */
    public void setView(View v) {
        // Must be set before the first show; onCreate is where it is placed.
        this.customView = v;
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id; the dialog does not dismiss itself, so listeners must call
        // dismiss when needed.
        if (v.getId() == R.id.common_confirm_btn) {
            if (positiveButtonListener != null) positiveButtonListener.onClick(this);
        } else if (v.getId() == R.id.common_cancel_btn) {
            if (negativeButtonListener != null) negativeButtonListener.onClick(this);
        }
    }

    /**
     * 按钮点击回调的接口
     */
    public static interface OnClickListener {
        void onClick(UpdateCustomDialog dialog);
    }
    /**
     * 获得更新进度条
     * @return 更新进度条
     */
	public ProgressBar getUpdate_progress() {
		return update_progress;
	}
	/**
     * 显示标题
     */
    public void showTitle(){
    	titleText.setVisibility(View.VISIBLE);
    }
    /**
     * 隐藏标题
     */
    public void hideTitle(){
    	titleText.setVisibility(View.GONE);
    }
    /**
     * 设置是否显示下载完成
     * @param isComplete 是否下载完成
     */
    public void setDownloadComplete(boolean isComplete){
    	// INVISIBLE rather than GONE keeps the label's space, so the layout does not shift when it
    	// appears.
    	tv_finish.setVisibility(isComplete?View.VISIBLE:View.INVISIBLE);
    }
    public final static int  DIALOG_ALERT = 1;
}
