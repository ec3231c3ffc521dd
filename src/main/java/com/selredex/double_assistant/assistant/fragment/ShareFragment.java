/*
 * Builds the invite-friends share screen: on view setup it makes sure a share icon is in the image
 * cache and registers the title, text, icon path, link and site name with ShareUtils. It then
 * wires a back button and four share buttons. A missing icon is copied from the app assets on a
 * pool thread, so the screen does not wait for disk work. Each share click opens the matching
 * platform, records a click event and locks that button for 1500 ms, until a DisabledRunnable
 * posted on the handler turns it back on.
 */
package com.selredex.double_assistant.assistant.fragment;

import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;

import com.zensalio.analytics.biz.PiwikTrackUtil;
import com.selredex.double_assistant.R;
import com.selredex.double_assistant.common.BaseFragment;
import com.selredex.double_assistant.common.CacheFileManager;
import com.selredex.double_assistant.common.CacheType;
import com.selredex.double_assistant.common.threadpool.ThreadPoolProxyFactory;
import com.selredex.sharelibrary.ShareName;
import com.selredex.sharelibrary.ShareUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 邀请好友Fragment -->矮人助手分享界面
 * 
 */

public class ShareFragment extends BaseFragment implements OnClickListener {
	RelativeLayout share_wechat;
	RelativeLayout share_wechatmoments;
	RelativeLayout share_qq;
	RelativeLayout share_qzone;
	
	/**
	 * The leading slash serves both as a File child name and in plain string concatenation, so a
	 * cache dir of ".../images" gives ".../images/share_icon.png" in both places.
	 */
	public final String SHAREICON_NAME = "/share_icon.png";
	
	/**
	 * Created with the fragment and bound to that thread's looper; the delayed re-enable runnables
	 * run there.
	 */
	Handler handler = new Handler();
	
	@Override
	protected int setLayoutId() {
		return R.layout.share_fragment;
	}

	@Override
	protected void initView(View view) {

		// Share content is registered once per view creation, before any button can be clicked.
		initShare();

		view.findViewById(R.id.share_back).setOnClickListener(this);

		share_wechat = (RelativeLayout) view.findViewById(R.id.share_wechat);
		share_wechatmoments = (RelativeLayout) view.findViewById(R.id.share_wechatmoments);
		share_qq = (RelativeLayout) view.findViewById(R.id.share_qq);
		share_qzone = (RelativeLayout) view.findViewById(R.id.share_qzone);

		share_wechat.setOnClickListener(this);
		share_wechatmoments.setOnClickListener(this);
		share_qq.setOnClickListener(this);
		share_qzone.setOnClickListener(this);

	}

	/**
	 * 注入短信分享内容和网页分享内容
	 */
	private void initShare() {
		
		try {
			File file = new File(CacheFileManager.getInstance().getCacheDir(CacheType.Cache.images), SHAREICON_NAME);
			// The copy starts only when the icon is absent, so an icon that is already cached is
			// never rewritten here.
			if (!file.exists()) {
				ThreadPoolProxyFactory.createNormalThreadPoolProxy().execute(new Runnable() {
					@Override
					public void run() {
						try {
							copyShareIcon(CacheFileManager.getInstance().getCacheDir(CacheType.Cache.images));
						} catch (Exception e) {
							System.out.print("copy="+e.getMessage());
							e.printStackTrace();
						}
					}
				});
			}
		} catch (Exception e) {
			System.out.print("check="+e.getMessage());
			e.printStackTrace();
		}

		String imgPath = null;
		try {
			// Built from the same directory and name that the copy writes to; the path string is
			// passed on without waiting for the pool thread to finish.
			imgPath = CacheFileManager.getInstance().getCacheDir(CacheType.Cache.images)+SHAREICON_NAME;
		} catch (Exception e) {
			e.printStackTrace();
		}
		String shareUrl = getResources().getString(R.string.assistant_share_link_url);// 分享链接
		String shareTitle = getResources().getString(R.string.assistant_share_title);// 分享标题
		String shareSite = getResources().getString(R.string.app_name);// 分享站点名称
		String shareText = getResources().getString(R.string.assistant_share_text);// 分享文本
		// The activity and all five strings go to the share library in one call; the click
		// handlers below only pick a platform and rely on this earlier registration.
		ShareUtils.getInstance().initShare(getActivity(), shareTitle, shareText, imgPath, shareUrl, shareSite);
	}
	
	/** 
     * 把assets中的icon.png复制到缓存图片目录作为分享图标
     */ 
	private void copyShareIcon(String path) throws IOException {
        // Parent directories are created first so that createNewFile and the output stream do not
        // fail on a fresh cache.
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(path,SHAREICON_NAME);
        if (!file.exists() ) {  
            file.createNewFile();  
        }  
        // Opened outside the try, so if opening fails there is nothing to close; once it is open,
        // the finally block closes it.
        OutputStream myOutput = new FileOutputStream(file);
        InputStream myInput = null;
        try {
            myInput = getActivity().getAssets().open("icon.png");    
            // Copies in 1 KB chunks until read returns -1; writing only length bytes keeps a short
            // final chunk, for example 300 bytes, from carrying old buffer data.
            byte[] buffer = new byte[1024];    
            int length = myInput.read(buffer);    
            while ( length != -1) {    
                myOutput.write(buffer, 0, length);    
                length = myInput.read(buffer);    
            }    
            myOutput.flush();
        } catch (IOException e) {
            // A partial icon is removed so that the next start copies it again.
            file.delete();
            throw e;
        } finally {
            if (myInput != null) {
                myInput.close();
            }
            myOutput.close();
        }
    }


	@Override
	public void onClick(View view) {
		// Each share case follows the same order: open the share, log the click, then lock the
		// button.
		switch (view.getId()) {
		case R.id.share_back:
			getActivity().finish();
			break;
		case R.id.share_wechat:
			ShareUtils.getInstance().showShare(getActivity(), ShareName.WECHAT_NAME.getValue(), false);
			// The event label is "share:" followed by the platform's value from ShareName.
			PiwikTrackUtil.getAppTracker().trackEventAppClick(getActivity(), "page", "ck", "share:" + ShareName.WECHAT_NAME.getValue());
			// Locking the button right after launching stops repeated taps from opening several
			// share screens until it is re-enabled 1500 ms later.
			share_wechat.setEnabled(false);
			handler.postDelayed(new DisabledRunnable(share_wechat), 1500);
			break;
		case R.id.share_wechatmoments:
			ShareUtils.getInstance().showShare(getActivity(), ShareName.WECHATMOMENTS_NAME.getValue(), false);
			PiwikTrackUtil.getAppTracker().trackEventAppClick(getActivity(), "page", "ck", "share:" + ShareName.WECHATMOMENTS_NAME.getValue());
			share_wechatmoments.setEnabled(false);
			handler.postDelayed(new DisabledRunnable(share_wechatmoments), 1500);
			break;
		case R.id.share_qq:
			ShareUtils.getInstance().showShare(getActivity(), ShareName.QQ_NAME.getValue(), false);
			PiwikTrackUtil.getAppTracker().trackEventAppClick(getActivity(), "page", "ck", "share:" + ShareName.QQ_NAME.getValue());
			share_qq.setEnabled(false);
			handler.postDelayed(new DisabledRunnable(share_qq), 1500);
			break;
		case R.id.share_qzone:
			ShareUtils.getInstance().showShare(getActivity(), ShareName.QZONE_NAME.getValue(), false);
			PiwikTrackUtil.getAppTracker().trackEventAppClick(getActivity(), "page", "ck", "share:" + ShareName.QZONE_NAME.getValue());
			share_qzone.setEnabled(false);
			handler.postDelayed(new DisabledRunnable(share_qzone), 1500);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Being static, it keeps a reference only to the layout it re-enables, not to the fragment.
	 */
	private static class DisabledRunnable implements Runnable {
		RelativeLayout tempRL;
		
		public DisabledRunnable(RelativeLayout tempRL) {
			this.tempRL = tempRL;
		}
		
		@Override
		public void run() {
			tempRL.setEnabled(true);
		}
	}
}
