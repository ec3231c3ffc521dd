/*
 * Builds the home screen that lists saved apps in a paged grid and recommends other apps in a
 * strip below it. initData seeds mDatas with the packages from addOtherBean and one entry that
 * later inserts keep at the end. It then loads saved apps on a background thread and hands them to
 * the main thread through handler, where initMovePic cuts the list into pages of PAGE_SIZE with
 * one dot per page. A server list of hot apps is split into grid entries and a recommendation
 * pool, which getShowAppBean shows five at a time. Adding, launching and removing apps change
 * mDatas and then call refreshGridView, and download events from EventBus move apps from the pool
 * into the grid.
 */
package com.selredex.double_assistant.assistant.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.zensalio.analytics.biz.PiwikTrackUtil;
import com.zensalio.analytics.common.Setting;
import com.selredex.double_assistant.R;
import com.selredex.double_assistant.assistant.activity.AppListActivity;
import com.selredex.double_assistant.assistant.activity.ShareActivity;
import com.selredex.double_assistant.assistant.adapter.AppMoveAdapter;
import com.selredex.double_assistant.assistant.adapter.HomeRecommentAdapter;
import com.selredex.double_assistant.assistant.runnable.AddDBAppTask;
import com.selredex.double_assistant.assistant.view.CustomProgressDialog;
import com.selredex.double_assistant.assistant.view.DBDialog;
import com.selredex.double_assistant.assistant.view.DoublePageView;
import com.selredex.double_assistant.bdyy.activity.SearchActivity;
import com.selredex.double_assistant.biz.CallDexCode;
import com.selredex.double_assistant.biz.DoubleAppInfoBizImpl;
import com.selredex.double_assistant.common.BaseFragment;
import com.selredex.double_assistant.common.BidToolsPreference;
import com.selredex.double_assistant.common.BizCallback;
import com.selredex.double_assistant.dao.DBAssistantAppDao;
import com.selredex.double_assistant.dao.DBAssistantAppDaoImpl;
import com.selredex.double_assistant.dao.DBLocalAppDaoImpl;
import com.selredex.double_assistant.entity.LocalAppInfoBean;
import com.selredex.double_assistant.util.ArrayUtils;
import com.selredex.double_assistant.util.FileUtils;
import com.selredex.double_assistant.util.IconUtils;
import com.selredex.double_assistant.util.LocalAppUtil;
import com.selredex.double_assistant.util.UIUtils;
import com.selredex.download.dao.AppDao;
import com.selredex.download.dao.AppDaoImpl;
import com.selredex.download.entity.AppDownloadEvent;
import com.selredex.download.entity.AppInfoBean;
import com.selredex.gamecenter.MainActivity;
import com.selredex.gamecenter.activity.MustDownInstallActivity;
import com.selredex.umstatistics.UMEvent;
import com.selredex.umstatistics.UmStatisticsUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener for the header and bottom buttons, and as the page listener that
 * moves the highlighted dot in ll_point.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener,
		ViewPager.OnPageChangeListener {
	/**
	 * Request code for AppListActivity; onActivityResult reacts only to this code together with
	 * RESULT_OK.
	 */
	public static final int REQUESE_ADDAPP = 0;
	private GridView recommetGv;
	private HomeRecommentAdapter recommentAdapter;
	private List<View> pageListView = new ArrayList<View>();
	/**
	 * Apps per grid page; a list of 13 entries becomes two pages, the second holding one app.
	 */
	private final int PAGE_SIZE = 12;
	private ViewPager home_viewpager;
	private AppMoveAdapter appMoveAdapter;
	private RelativeLayout changeLayout;
	private LinearLayout ll_point;
	private DBDialog dbDialog;
	private LinearLayout ll_ad_tittle;
	private TextView redText;
	private RelativeLayout rl_bottom_gift;
	private RelativeLayout rl_bottom_game;
	/**
	 * Grid entries in display order: packages pinned by addOtherBean first, then saved and added
	 * apps, with the first bean created in addOtherBean kept last because inserts go to size() -
	 * 1.
	 */
	private List<LocalAppInfoBean> mDatas;
	private DBLocalAppDaoImpl localAppDao;
	private DBAssistantAppDao assistantAppDao;
	private AppDao appDao;
	private CustomProgressDialog customProgressDialog;
	/**
	 * Created on the main thread, so runnables posted from GetDBAppByDataBase run there.
	 */
	private Handler handler = new Handler();
	private GetDBAppByDataBase getDBAppByDataBase;
	// 广告Bean
	private List<AppInfoBean> appInfoBeans = new ArrayList<AppInfoBean>();
	/**
	 * Recommendations now in the strip, never more than five after a getShowAppBean call.
	 */
	private List<AppInfoBean> showAppInfoBeans = new ArrayList<AppInfoBean>();
	// 广告遍历开始位置
	private int lastIndex = 0;
	private String listIds = "101";
	/**
	 * Index of the dot now enabled, so onPageSelected can turn it off when another page is
	 * selected.
	 */
	private int previousEnabledPosition = 0;
	/**
	 * Set while the launch dialog is up, so onResume closes it when the fragment comes back to the
	 * front.
	 */
	private boolean isShow = false;
	/**
	 * Number of packages addOtherBean placed at the front of mDatas, from zero to two.
	 */
	private  int gameIndex = 0;

	@Override
	protected int setLayoutId() {
		return R.layout.home_fragment;
	}

	/**
	 * Binds the pager to pageListView, which initMovePic and refreshGridView fill later, and keeps
	 * the add dialog from closing on outside touches.
	 */
	@Override
	protected void initView(View view) {
		recommetGv = (GridView) view.findViewById(R.id.recomment_app_gv);
		ll_ad_tittle = (LinearLayout) view.findViewById(R.id.ll_ad_tittle);
		rl_bottom_gift = (RelativeLayout) view.findViewById(R.id.rl_bottom_gift);
		rl_bottom_game = (RelativeLayout) view.findViewById(R.id.rl_bottom_game);
		home_viewpager = (ViewPager) view.findViewById(R.id.home_viewpager);
		redText = (TextView) view.findViewById(R.id.tv_red_number);
		appMoveAdapter = new AppMoveAdapter(pageListView);
		home_viewpager.setAdapter(appMoveAdapter);
		home_viewpager.addOnPageChangeListener(this);
		changeLayout = (RelativeLayout) view.findViewById(R.id.main_change_other);
		ll_point = (LinearLayout) view.findViewById(R.id.ll_bottom_point);
		changeLayout.setOnClickListener(this);
		view.findViewById(R.id.iv_down).setOnClickListener(this);
		view.findViewById(R.id.iv_share).setOnClickListener(this);
		view.findViewById(R.id.iv_main_add).setOnClickListener(this);
		view.findViewById(R.id.iv_main_game).setOnClickListener(this);
		view.findViewById(R.id.iv_main_gift).setOnClickListener(this);
		view.findViewById(R.id.head_search_rl).setOnClickListener(this);
		dbDialog = new DBDialog(getContext());
		dbDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Used only when no stored answer enables the bottom entries. On HTTP 200 with a body
	 * containing "1" it shows both entries and stores the body, so later initData calls take the
	 * stored path. It then loads hot apps; any other answer leaves the entries unchanged.
	 */
	private void initTab() {
		DoubleAppInfoBizImpl appInfoBiz=new DoubleAppInfoBizImpl(getActivity());
		appInfoBiz.getDoubleTabConfig(new AjaxCallback<String>(){

			@Override
			public void callback(String url, String object, AjaxStatus status) {
				super.callback(url, object, status);
				if (status.getCode() == 200){
					if (!TextUtils.isEmpty(object)&&object.contains("1")){
						rl_bottom_gift.setVisibility(View.VISIBLE);
						rl_bottom_game.setVisibility(View.VISIBLE);
						BidToolsPreference.setShowGameCenter(getActivity(),object);
						getNonBusinessApp();
					}
				}
			}
		});
	}

	/**
	 * The DAOs are created before addOtherBean because it saves the pinned packages. The
	 * background load starts only after addOtherBean, so mDatas already has the last entry that
	 * the posted insert at size() - 1 relies on. Hot apps are fetched either at once, when the
	 * stored config contains "1", or after initTab confirms it.
	 */
	@Override
	protected void initData() {
		assistantAppDao = new DBAssistantAppDaoImpl();
		appDao = new AppDaoImpl();
		localAppDao = new DBLocalAppDaoImpl();
		customProgressDialog = CustomProgressDialog.createDialog(getActivity());
		mDatas = new ArrayList<LocalAppInfoBean>();
		addOtherBean();
		recommentAdapter = new HomeRecommentAdapter(getActivity(),
				R.layout.home_recomment_app_item,listIds);
		// The adapter and the fragment both receive EventBus events until onDestroy unregisters
		// them.
		EventBus.getDefault().register(recommentAdapter);
		EventBus.getDefault().register(this);
		recommetGv.setAdapter(recommentAdapter);

		getDBAppByDataBase = new GetDBAppByDataBase();
		new Thread(getDBAppByDataBase).start();
		String isShowGame=BidToolsPreference.getShowGameCenter(getActivity());
		if(!TextUtils.isEmpty(isShowGame)&&isShowGame.contains("1")){
			rl_bottom_gift.setVisibility(View.VISIBLE);
			rl_bottom_game.setVisibility(View.VISIBLE);
			getNonBusinessApp();
		}else{
			initTab();
		}
	}


	/**
	 * The "aaa" bean is added first and each pinned package goes to index 0, so that bean ends up
	 * last; with both packages installed the order is wx, qq, "aaa". Each pinned package is also
	 * saved to assistantAppDao, which is why GetDBAppByDataBase strips them from its results.
	 */
	private void addOtherBean(){
		LocalAppInfoBean bean = new LocalAppInfoBean();
		bean.packageName = "aaa";
		mDatas.add(bean);
		LocalAppInfoBean infoBeanQQ = LocalAppUtil.isInstalled(getActivity(),
				getResources().getString(R.string.qq_package));
		LocalAppInfoBean infoBeanWC = LocalAppUtil.isInstalled(getActivity(),
				getResources().getString(R.string.wx_package));
		if (infoBeanQQ != null) {
			mDatas.add(0, infoBeanQQ);
			assistantAppDao.saveApp(infoBeanQQ);
			gameIndex++;
		}
		if (infoBeanWC != null) {
			mDatas.add(0, infoBeanWC);
			assistantAppDao.saveApp(infoBeanWC);
			gameIndex++;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(recommentAdapter);
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void initEvent() {
	}

	/**
	 * The download, game and gift buttons log a click statistic before navigating; the gift button
	 * opens the same activity as the game button, adding home_select_key 3.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_search_rl:
			startActivity(new Intent(getActivity(), SearchActivity.class));
			break;
		case R.id.iv_down:
			Map<String, String> downMap = new HashMap<String, String>();
			downMap.put(UMEvent.CLICK_EVENT, UMEvent.CLICK);
			UmStatisticsUtils.onEventValue(getActivity(),
					UMEvent.ID_CLICK_DOWN_MANAGER, downMap, 1);
			startDownManager();
			break;
		case R.id.iv_share:
			startActivity(new Intent(getContext(), ShareActivity.class));
			break;
		case R.id.main_change_other:
			doChange();
			break;
		case R.id.iv_main_game:
			Map<String, String> gameMap = new HashMap<String, String>();
			gameMap.put(UMEvent.CLICK_EVENT, UMEvent.CLICK);
			UmStatisticsUtils.onEventValue(getActivity(), UMEvent.ID_CLICK_GAME, gameMap,
					1);
			startActivity(new Intent(getActivity(), MainActivity.class));
			break;
		case R.id.iv_main_add:
			startAppListActivity();
			break;
		case R.id.iv_main_gift:
			Map<String, String> giftMap = new HashMap<String, String>();
			giftMap.put(UMEvent.CLICK_EVENT, UMEvent.CLICK);
			UmStatisticsUtils.onEventValue(getActivity(), UMEvent.ID_CLICK_GIFT, giftMap,
					1);
			Intent intent = new Intent(getActivity(), MainActivity.class);
			intent.putExtra("home_select_key", 3);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * The chosen app comes back in onActivityResult under REQUESE_ADDAPP.
	 */
	public void startAppListActivity() {
		Intent intent = new Intent(Setting.context, AppListActivity.class);
		startActivityForResult(intent, REQUESE_ADDAPP);
	}

	/**
	 * Moves to the next window of five recommendations; because the strip holds at most five, the
	 * new window replaces the old one.
	 */
	private void doChange() {
		getShowAppBean(5);
		recommentAdapter.setDatas(showAppInfoBeans);
	}

	private void startDownManager() {
		Intent intent = new Intent(getActivity(), MustDownInstallActivity.class);
		startActivity(intent);
	}

	/**
	 * A picked app is added with false for AddDBAppTask's flag, whereas addDBApp passes true.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUESE_ADDAPP:
			switch (resultCode) {
			case Activity.RESULT_OK:
				LocalAppInfoBean bean = (LocalAppInfoBean) data
						.getSerializableExtra(AppListActivity.ADD_APP);
				dbDialog.show();
				dbDialog.setIvIcon(bean.packageName);
				dbDialog.setRecommend(UIUtils.getString(R.string.add_app));
				new Thread(new AddDBAppTask(bean, false,this)).start();
				break;

			default:
				break;
			}
			break;
		}
	}

	/**
	 * The package manager's launch intent is tried first, and the one from CallDexCode only when
	 * that is null. With neither, the dialog is closed at once instead of waiting for onResume or
	 * onStop.
	 */
	public void startDBApp(String packageName) {
		dbDialog.show();
		dbDialog.setIvIcon(packageName);
		dbDialog.setRecommend(UIUtils.getString(R.string.starting_app));
		isShow = true;
		PiwikTrackUtil.getAppTracker().trackEventAppClick(getActivity(),
				"page", "ck", "打开双开应用:" + packageName);
		Intent intent = getContext().getPackageManager().getLaunchIntentForPackage(
				packageName);

		if (intent == null) {
			intent = CallDexCode.getIntent(packageName);
		}

		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			CallDexCode.startDB(intent);
		}else{
			dismissDialog();
		}
	}

	/**
	 * Same as the picker path but passes true, matching the isStart flag that makes addDBSuccess
	 * launch the app once it is added.
	 */
	public void addDBApp(LocalAppInfoBean bean) {
		dbDialog.show();
		dbDialog.setIvIcon(bean.packageName);
		dbDialog.setRecommend(UIUtils.getString(R.string.add_app));
		new Thread(new AddDBAppTask(bean, true,this)).start();
	}

	/**
	 * The launch and add dialogs are closed whenever the fragment stops.
	 */
	@Override
	public void onStop() {
		super.onStop();
		dismissDialog();
	}

	/**
	 * Moves the app from the saved list back to the local list, deletes its directory under Plugin
	 * and its package through CallDexCode, then drops it from the grid. Removal from mDatas goes
	 * by the bean's equals, so the listed object or an equal one must be passed.
	 */
	public void removeDB(LocalAppInfoBean appInfoBean) {
		assistantAppDao.deleteAppByPackageName(appInfoBean.packageName);
		PiwikTrackUtil.getAppTracker().trackEventAppClick(getActivity(), "page",
				"ck", appInfoBean.name + "删除双开:" + appInfoBean.packageName);
		localAppDao.saveApp(appInfoBean);
		deleteCacheFile(appInfoBean.packageName);
		CallDexCode.deletePackage(appInfoBean.packageName, null);
		mDatas.remove(appInfoBean);
		refreshGridView();
	}

	/**
	 * The app is removed from both the saved list and the download records, and the user is told
	 * to download it again.
	 */
	public void removeLocal(LocalAppInfoBean appInfoBean) {
		Toast.makeText(getContext(), "安装包已经删除，请重新下载", Toast.LENGTH_LONG)
				.show();
		mDatas.remove(appInfoBean);
		assistantAppDao.deleteAppByPackageName(appInfoBean.packageName);
		appDao.deleteAppByPackageName(appInfoBean.packageName);
		refreshGridView();
	}


	/**
	 * 删除缓存
	 * @param packageName
	 */
	private void deleteCacheFile(String packageName) {
		// For example, a dataDir of /data/data/x gives /data/data/x/Plugin/<packageName>; nothing
		// is deleted when that directory is absent.
		String path = getContext().getApplicationInfo().dataDir + "/Plugin/"
				+ packageName;
		File file = new File(path);
		if (file.exists()) {
			FileUtils.deleteDir(file);
		}

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * Relies on ll_point holding one dot per page, which initMovePic and refreshGridView keep in
	 * step with pageListView.
	 */
	@Override
	public void onPageSelected(int position) {
		ll_point.getChildAt(position).setEnabled(true);
		ll_point.getChildAt(previousEnabledPosition).setEnabled(false);
		previousEnabledPosition = position;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * Slices listData into page views of PAGE_SIZE; with 13 entries and page 2, page 0 gets items
	 * 0 to 11 and page 1 gets item 12. A page whose slice would be empty gets a new empty list.
	 * The first dot is enabled and the adapter notified once, after all pages exist.
	 */
	private void initMovePic(int page, List<LocalAppInfoBean> listData) {
		// Pages and dots that refreshGridView built before the saved apps arrived are rebuilt.
		pageListView.clear();
		ll_point.removeAllViews();
		for (int num = 0; num < page; num++) {
			int start = num * PAGE_SIZE;
			int end = (num + 1) * PAGE_SIZE;
			if (end >= listData.size()){
				end = listData.size();
			}
			List<LocalAppInfoBean> pageData = null;
			if (start==end){
				pageData = new ArrayList<LocalAppInfoBean>();
			}else{
				pageData = listData.subList(start, end);
			}
			DoublePageView doublePageView = new DoublePageView(getActivity(),
					pageData, this);
			doublePageView
					.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
			pageListView.add(doublePageView);
			addImgPoint(num);
		}
		previousEnabledPosition = 0;
		ll_point.getChildAt(previousEnabledPosition).setEnabled(true);
		appMoveAdapter.notifyDataSetChanged();
	}

	/**
	 * Dots start disabled, so only the one that onPageSelected or initMovePic enables is
	 * highlighted; every dot after the first gets a left margin.
	 */
	private void addImgPoint(int num){
		ImageView view = new ImageView(getActivity());
		view.setBackgroundResource(R.drawable.main_point_bg);
		view.setEnabled(false);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		if (num != 0) {
			lp.leftMargin = (int) getActivity().getResources().getDimension(
					R.dimen.point_left_margin);
		}
		view.setLayoutParams(lp);
		ll_point.addView(view);
	}

	/**
	 * Rounds the page count up, reuses existing page views by giving them fresh slices of mDatas,
	 * and creates a view and dot only for pages that don't exist yet. For example, going from 12
	 * to 13 entries adds a second page and dot, and going back to 12 removes both in the trimming
	 * step below.
	 */
	private void refreshGridView() {
		int size = mDatas.size();
		int page = 0;
		if (size%PAGE_SIZE == 0){
			page = size/PAGE_SIZE;
		}else {
			page = size/PAGE_SIZE+1;
		}
		for (int num = 0; num < page; num++) {
			int start = num * PAGE_SIZE;
			int end = (num + 1) * PAGE_SIZE;
			if (end >= mDatas.size()){
				end = mDatas.size();
			}
			List<LocalAppInfoBean> pageData = mDatas.subList(start, end);
			if (pageListView.size() < num+1) {
				DoublePageView doublePageView = new DoublePageView(getActivity(),
						pageData, this);
				doublePageView
						.setLayoutParams(new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT));
				pageListView.add(doublePageView);
				appMoveAdapter.notifyDataSetChanged();
				addImgPoint(num);
			}else{
				((DoublePageView) (pageListView.get(num)))
						.notifyDataSetChanged(pageData);
			}
		}
		// Pages past the new count hold stale slices: they are dropped, then their dots.
		if (pageListView.size() > page) {
			pageListView.subList(page, pageListView.size()).clear();
			appMoveAdapter.notifyDataSetChanged();
			while (ll_point.getChildCount() > page) {
				ll_point.removeViewAt(page);
			}
		}
	}



	/**
	 * 添加应用的回调
	 * @param bean
	 * @param isStart
	 */
	public void addDBSuccess(LocalAppInfoBean bean, boolean isStart) {
		// Inserted before the last entry only when the package isn't listed yet; either way it is
		// marked installed, saved and the grid redrawn.
		if (ArrayUtils.isContains(mDatas, bean.packageName) == -1) {
			mDatas.add(mDatas.size() - 1, bean);
		}
		bean.isDBInstalled = true;
		assistantAppDao.saveApp(bean);
		refreshGridView();
		if (isStart) {
			startDBApp(bean.packageName);
		}
	}

	private void getGameInfo(){
		DoubleAppInfoBizImpl appInfoBiz = new DoubleAppInfoBizImpl(getActivity());
		appInfoBiz.getGameInfo(new BizCallback<AppInfoBean>() {
			@Override
			public void callback(int status, String errorCode, String msg,final AppInfoBean result) {
				if (result!=null){
					LocalAppInfoBean bean = new LocalAppInfoBean();
					bean.iconPath = result.appIconUrl;
					bean.packageName=result.appPackageName;
					bean.name=result.appName;
					mDatas.add(gameIndex,bean);
					refreshGridView();
				}
			}
		});
	}

	/**
	 *非营运应用
	 */
	private void getNonBusinessApp() {
		DoubleAppInfoBizImpl appInfoBiz = new DoubleAppInfoBizImpl(getActivity());
		appInfoBiz.getDoubleHot(new BizCallback<List<AppInfoBean>>() {
			@Override
			public void callback(int status, String errorCode, String msg,
								 List<AppInfoBean> result) {
				// Apps already saved are skipped. An app with status APP_STATUS_UNINSTALL and a
				// savePath goes straight into the grid, with an icon saved from that file. Any
				// other app that is not APP_STATUS_INSTALL joins the recommendation pool.
				if (result != null && result.size() > 0) {
					for (int i = 0; i < result.size(); i++) {
						AppInfoBean appInfoBean = result.get(i);
						if (assistantAppDao.getAppByPackageName(appInfoBean.appPackageName) == null) {
							if (appInfoBean.appStatus == AppInfoBean.APP_STATUS_UNINSTALL && !TextUtils.isEmpty(appInfoBean.savePath)) {
								LocalAppInfoBean bean = new LocalAppInfoBean();
								IconUtils.saveIcon(getContext(), appInfoBean.savePath, appInfoBean.appPackageName);
								bean.iconPath = IconUtils.getIconPath(getContext(), appInfoBean.appPackageName);
								bean.packageName = appInfoBean.appPackageName;
								bean.name = appInfoBean.appName;
								mDatas.add(mDatas.size() - 1, bean);
								assistantAppDao.saveApp(bean);
							} else if (appInfoBean.appStatus != AppInfoBean.APP_STATUS_INSTALL) {
								appInfoBeans.add(appInfoBean);
							}
						}
					}
					// The grid is refreshed once after the loop. The strip is set up only when the
					// pool is not empty, and the change button is hidden when five or fewer apps
					// mean one window already shows them all.
					refreshGridView();
					if (appInfoBeans == null || appInfoBeans.size() <= 0) {
						return;
					}
					if (appInfoBeans.size() <= 5) {
						changeLayout.setVisibility(View.INVISIBLE);
					}
					ll_ad_tittle.setVisibility(View.VISIBLE);
					getShowAppBean(5);
					recommentAdapter.setDatas(showAppInfoBeans);
				}
			}
		});
	}

	/**
	 * Advances a window of count items over appInfoBeans starting at lastIndex. The shown list is
	 * cleared whenever adding count items would exceed five. Near the end it takes only the
	 * remainder and wraps lastIndex to 0. For example, with 12 items, lastIndex 10 and count 5,
	 * items 10 and 11 are shown and lastIndex becomes 0. With 4 shown and count 1, one more item
	 * is appended, which refills the strip to five.
	 */
	private void getShowAppBean(int count) {
		if (appInfoBeans.size() <= 5) {
		}
		if (showAppInfoBeans.size() + count > 5) {
			showAppInfoBeans.clear();
		}
		// The cursor can reach the end after onEventMainThread shrinks the pool; for example, pool
		// 6 with lastIndex 5, after removing index 5, leaves lastIndex equal to size, so it
		// restarts at 0 with an empty strip.
		if (lastIndex >= appInfoBeans.size()) {
			lastIndex = 0;
			showAppInfoBeans.clear();
		}
		if (lastIndex + count > appInfoBeans.size()) {
			for (int i = lastIndex; i < appInfoBeans.size(); i++) {
				showAppInfoBeans.add(appInfoBeans.get(i));
			}
			lastIndex = 0;
		} else {
			for (int i = lastIndex; i < lastIndex + count; i++) {
				showAppInfoBeans.add(appInfoBeans.get(i));
			}
			lastIndex = lastIndex + count;
		}
	}

	/**
	 * Reads all saved apps off the main thread and removes the two pinned packages, which
	 * addOtherBean already put at the front and saved, so they are not listed twice. Only the
	 * insert and the page build are posted to handler.
	 */
	class GetDBAppByDataBase implements Runnable {

		@Override
		public void run() {
			final List<LocalAppInfoBean> beans = assistantAppDao.getAllApp();
			if (beans != null && beans.size() > 0) {
				int qq_index = ArrayUtils.isContains(beans, getResources().getString(R.string.qq_package));
				if (qq_index != -1){
					beans.remove(qq_index);
				}
				int wx_index = ArrayUtils.isContains(beans, getResources().getString(R.string.wx_package));
				if (wx_index != -1){
					beans.remove(wx_index);
				}
			}
			handler.post(new Runnable() {

				@Override
				public void run() {
					// Inserted before the placeholder so it stays last, on the main thread like every
					// other change to mDatas.
					if (beans != null) {
						mDatas.addAll(mDatas.size() - 1, beans);
					}
					// Same round-up as refreshGridView: 25 entries give three pages.
					int size = mDatas.size();
					int page = 0;
					if (size%PAGE_SIZE == 0){
						page = size/PAGE_SIZE;
					}else {
						page = size/PAGE_SIZE+1;
					}
					initMovePic(page, mDatas);
				}
			});
		}

	}

	/**
	 * EventBus calls this on the main thread because of its onEventMainThread name. The badge
	 * refreshes for every APP_STATUS_UNINSTALL event, but the lists change only when the app is in
	 * the pool.
	 */
	public void onEventMainThread(AppDownloadEvent event) {
		// A recommended app that reaches status 4 moves from the pool into the grid, and the strip
		// is refilled by one item while the pool holds apps it does not show.
		if (event.getBean().appStatus == AppInfoBean.APP_STATUS_UNINSTALL) {
			setRedPoint();
			int index = ArrayUtils.isContains(appInfoBeans,
					event.getBean().appPackageName);
			if (index != -1) {
				// Removing an item before the cursor shifts later items down by one, so the
				// cursor moves back too. For example, with lastIndex 5 and index 2 removed, the
				// next item is now at 4.
				if (index<lastIndex){
					lastIndex--;
				}
				appInfoBeans.remove(index);

				// Dropping a shown app leaves a gap, for example 4 of 5, which getShowAppBean(1)
				// appends to because 4 + 1 is not over five.
				int idx = ArrayUtils.isContains(showAppInfoBeans,
						event.getBean().appPackageName);
				if (idx != -1) {
					showAppInfoBeans.remove(idx);
				}
				LocalAppInfoBean bean = new LocalAppInfoBean();
				IconUtils.saveIcon(getContext(), event.getBean().savePath,
						event.getBean().appPackageName);
				bean.iconPath = IconUtils.getIconPath(getContext(),
						event.getBean().appPackageName);
				bean.name = event.getBean().appName;
				bean.packageName = event.getBean().appPackageName;
				mDatas.add(mDatas.size() - 1, bean);
				refreshGridView();
				if (appInfoBeans.size() > showAppInfoBeans.size()) {
					getShowAppBean(1);
				}
				recommentAdapter.setDatas(showAppInfoBeans);
			}
		}
	}

	/**
	 * Refreshes the badge on every return and closes the launch dialog if startDBApp left it open.
	 */
	@Override
	public void onResume() {
		super.onResume();
		setRedPoint();
		if (isShow){
			dismissDialog();
		}
	}

	/**
	 * Clears isShow even when no dialog is showing, so onResume won't try to close it again.
	 */
	public void dismissDialog() {
		isShow = false;
		if (dbDialog != null && dbDialog.isShowing()) {
			dbDialog.dismiss();
		}
	}

	/**
	 * Skipped until initView has found the badge; appDao is created here when initData has not
	 * created it yet.
	 */
	private void setRedPoint() {
		if (redText!=null) {
			if (appDao == null) {
				appDao = new AppDaoImpl();
			}
			// The badge shows how many downloaded apps are not installed yet and is hidden when there
			// are none.
			int redNumber = appDao.getAppNumByStatus(AppInfoBean.APP_STATUS_UNINSTALL);
			if (redNumber > 0) {
				redText.setVisibility(View.VISIBLE);
				redText.setText(""+redNumber);
			} else {
				redText.setVisibility(View.INVISIBLE);
			}
		}
	}
}
