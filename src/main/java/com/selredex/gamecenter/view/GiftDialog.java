/*
 * Shows a gift activation code and one action button whose label and behaviour depend on the
 * related app's state. The button opens the app when it is installed, installs it when it is only
 * downloaded, and opens its web page otherwise. setContent works out that state, either by
 * matching the title against the game in Setting and checking that its package is installed, or by
 * asking AppStatusUtil. initContent writes the matching texts once the views exist. A button tap
 * copies the code to the clipboard, runs the action and dismisses the dialog.
 */
package com.selredex.gamecenter.view;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.selredex.download.AppStatusUtil;
import com.selredex.download.dao.AppDaoImpl;
import com.selredex.download.entity.AppInfoBean;
import com.selredex.download.entity.AppStatusBean;
import com.selredex.gamecenter.R;
import com.selredex.gamecenter.activity.WebActivity;
import com.selredex.gamecenter.common.BidToolsPreference;
import com.selredex.gamecenter.common.Setting;
import com.selredex.gamecenter.util.AppUtil;

/**
 * Call setCode and setContent before show(); a shown-before dialog takes the new code too, and setContent
 * decides the button's action.
 */
public class GiftDialog extends Dialog implements View.OnClickListener {

	/**
	 * Read in onCreate and by setCode, and copied to the clipboard on a button tap.
	 */
	private String code;

	private TextView tvCode;
	
	private TextView tvContent;
	
	private TextView tvButton;
	
	private Context context;
	
	private String packageName;
	
	private String urlPath;
	
	private String title;
	
	/**
	 * Decides the texts and the click action; while it is null, before any setContent call, the
	 * button only dismisses.
	 */
	private AppStatusBean appStatusBean;
	
	private AppDaoImpl appDao;

	public GiftDialog(Context context) {
		super(context, R.style.common_alertDialog);
		this.context = context;
		this.layoutRes = R.layout.gift_dialog;
		appDao = new AppDaoImpl();
	}


	private int layoutRes;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutRes);
		tvCode = (TextView) findViewById(R.id.tv_activation_code);
		// Applies a code set before show; codes set later are applied by setCode itself.
		tvCode.setText(context.getResources().getString(R.string.gift_activation_code_text) + code);
		tvContent = (TextView) findViewById(R.id.tv_hint);
		tvButton = (TextView) findViewById(R.id.tv_button);
		tvButton.setOnClickListener(this);
		// Applies content from an earlier setContent call, now that the views exist.
		initContent();
		
	}
	
	private void initContent() {
		// Before onCreate the views are null, so this returns early and onCreate repeats the call
		// later.
		if (tvContent == null || tvButton == null) {
			return;
		}
		Resources resource = context.getResources();
		// A null state, before any setContent call, leaves the layout's default texts.
		if (appStatusBean != null) {
			// status 5: installed, status 4: downloaded but not installed
			if (appStatusBean.getStatus() == AppInfoBean.APP_STATUS_INSTALL) {
				setContent(resource.getString(R.string.gift_hint_inst), resource.getString(R.string.gift_button_inst));
			} else if (appStatusBean.getStatus() == AppInfoBean.APP_STATUS_UNINSTALL){
				setContent(resource.getString(R.string.gift_hint_uninst), resource.getString(R.string.gift_button_uninst));
			} else {
				// Any other status, including not downloaded, gets the download wording.
				setContent(resource.getString(R.string.gift_hint_undownload), resource.getString(R.string.gift_button_undownload));
			}
		}
	}
	
	private void setContent(String hint, String button) {
		tvContent.setText(hint);
		tvButton.setText(button);
	}
	
	public void setCode(String code) {
		this.code = code;
		if (tvCode != null) {
			tvCode.setText(context.getResources().getString(R.string.gift_activation_code_text) + code);
		}
	}

	public void setContent(String packageName, String packageTitle, String url, String title) {
		this.packageName = packageName;
		this.urlPath = url;
		this.title = title;
		// Titles match when either contains the other, e.g. game name Alpha Saga and packageTitle
		// Alpha; both Setting fields and the title must be non-empty. A match stores 2 as the gift
		// show count even when the game turns out not to be installed.
		if (!TextUtils.isEmpty(Setting.gameName) && !TextUtils.isEmpty(Setting.gamePackageName) && !TextUtils.isEmpty(packageTitle) && (Setting.gameName.contains(packageTitle) || packageTitle.contains(Setting.gameName))) {
			BidToolsPreference.setGameGiftShowTimes(context, 2);
			if (AppStatusUtil.isInstalled(context, Setting.gamePackageName)) {
				// Uses the configured game package rather than the packageName argument, so the
				// button opens that package.
				appStatusBean = new AppStatusBean(Setting.gamePackageName);
				appStatusBean.setStatus(AppInfoBean.APP_STATUS_INSTALL);
				initContent();
				return;
			}
		}
		// Otherwise the state of the given package comes from AppStatusUtil, and the bean it
		// returns replaces the one created here.
		appStatusBean = new AppStatusBean(packageName);
		appStatusBean = AppStatusUtil.getAppStatus(context, appStatusBean);
		initContent();
	}
	
	public void onClick(View view) {
		if (view.getId() == R.id.tv_button) {
			if (appStatusBean != null) {
				ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        		// The code is copied for every status, before the chosen action runs.
        		cm.setText(code);
        		Toast.makeText(context, context.getResources().getString(R.string.gift_copy_code), Toast.LENGTH_SHORT).show();
	            if (appStatusBean.getStatus() == AppInfoBean.APP_STATUS_INSTALL) {
	        		AppUtil.openApp(context, appStatusBean.getPackageName());
	            } else if (appStatusBean.getStatus() == AppInfoBean.APP_STATUS_UNINSTALL){
	            	AppUtil.instApp(context, appStatusBean.getPackageName());
	            } else {
	            	// For any other status, opens WebActivity with the url and title stored by
	            	// setContent.
	            	Intent intent = new Intent(context, WebActivity.class);
	            	intent.putExtra("web_url_key", urlPath);// 链接url
	            	intent.putExtra("web_detail_title_key", title);// 标题
	            	context.startActivity(intent);
	            }
			}
			// Dismisses even when no state was set and nothing else happened.
			dismiss();
		}
	}
}
