/*
 * Dialog that shows an app's cached icon and a recommendation text. Its views are bound in
 * onCreate, so setIvIcon and setRecommend must run after the dialog has been created, for example
 * after show.
 */
package com.selredex.double_assistant.assistant.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.selredex.double_assistant.R;
import com.selredex.double_assistant.util.IconUtils;

public class DBDialog extends Dialog {

	private ImageView iv_icon;

	private TextView tv_recommend;

	public DBDialog(Context context) {
		this(context, R.style.common_alertDialog); // 采用该对话框样式显示
	}

	public DBDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_start_app); // 设置对话框内容
		iv_icon = (ImageView) findViewById(R.id.app_icon);
		tv_recommend = (TextView) findViewById(R.id.tv_recommend);
	}

	public void setIvIcon(String pkgName) {
		String path = IconUtils.getIconPath(getContext(), pkgName);
		// Decodes the icon file found by package name; if the file cannot be decoded the bitmap is
		// null and the image view is cleared.
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		iv_icon.setImageBitmap(bitmap);
	}

	public void setRecommend(String content) {
		tv_recommend.setText(content);
	}

}
