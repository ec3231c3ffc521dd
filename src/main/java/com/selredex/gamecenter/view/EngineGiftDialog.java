/*
 * Full-screen translucent popup offering a gift pack for the game named in Setting.gameName.
 * Tapping the gift area calls the registered EngineGiftClickListener and closes the popup. Tapping
 * the delete icon stores 2 as the game gift show count through BidToolsPreference and closes it.
 */
package com.selredex.gamecenter.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selredex.gamecenter.R;
import com.selredex.gamecenter.common.BidToolsPreference;
import com.selredex.gamecenter.common.Setting;

public class EngineGiftDialog extends Dialog implements View.OnClickListener {

	public interface EngineGiftClickListener {
		
		public void onEngineGiftClickListener();
	}

	public EngineGiftDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.context = context;
		this.layoutRes = R.layout.engine_gift_dialog;
	}

	private Context context;
	/**
	 * The gift text is built from Setting.gameName when the dialog is first created, so a later
	 * change to that name does not update it.
	 */
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutRes);
        findViewById(R.id.rl_engine_gift).setOnClickListener(this);
        findViewById(R.id.iv_gift_delete).setOnClickListener(this);
        ((TextView)findViewById(R.id.tv_gift_text)).setText("获得《" + Setting.gameName + "》大礼包");
    }

	private int layoutRes;

	private EngineGiftClickListener engineGiftClickListener;
	
	public void onClick(View v) {
		// engineGiftClickListener must be set before this click, because it is called without a
		// null check.
		if(v.getId() == R.id.rl_engine_gift){
			engineGiftClickListener.onEngineGiftClickListener();
			dismiss();
		} else if (v.getId() == R.id.iv_gift_delete){
			BidToolsPreference.setGameGiftShowTimes(context, 2);
			dismiss();
		}
	}

	public void setEngineGiftClickListener(
			EngineGiftClickListener onClickListener) {
		this.engineGiftClickListener = onClickListener;
	}
}
