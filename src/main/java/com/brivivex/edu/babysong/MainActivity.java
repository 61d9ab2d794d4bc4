/*
 * Hosts five tabs (home, category, search, top and more), each running its own activity, and
 * slides a marker view under the current tab. composeLayout builds each tab's icon-and-label view
 * and appends the icon to imageList, so index i matches the i-th tab added. onTabChanged resets
 * every icon, highlights the chosen one by that index and calls moveTopSelect. The marker's first
 * move waits on a delayed handler message, and mCurSelectTabIndex carries the previous tab from
 * one move to the next. While the ad preference is on, an interstitial ad is loaded at start and
 * may be shown on back presses before the exit dialog.
 */
package com.brivivex.edu.babysong;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.InterstitialAdListener;
import com.brivivex.edu.babysong.util.Tools;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class MainActivity extends TabActivity implements
		TabHost.OnTabChangeListener {

	/**
	 * Created only if isAdShow was true in onCreate; a new ad is loaded each time a shown ad is
	 * dismissed.
	 */
	InterstitialAd interAd;
	private Boolean  isAdShow;

	private TabHost thFlashList;
	private TabWidget tabWidget;
	/**
	 * Index of the tab the marker last moved to. moveTopSelect animates from here and then updates
	 * it.
	 */
	private int mCurSelectTabIndex = 0;
	private final int INIT_SELECT = 0;
	/**
	 * Delay in milliseconds before the first marker move.
	 */
	private final int DELAY_TIME = 500;

	/**
	 * Both arrays have five entries in the order the tabs are added. composeLayout starts each tab
	 * with tab_icon_normal, and onTabChanged puts tab_icon_normal on every tab, then
	 * tab_icon_selected on the chosen one.
	 */
	int[] tab_icon_selected = { R.drawable.tab_home, R.drawable.tab_category,
			R.drawable.tab_search, R.drawable.tab_top, R.drawable.tab_more };
	int[] tab_icon_normal = { R.drawable.tab_home_select,
			R.drawable.tab_category_select, R.drawable.tab_search_select,
			R.drawable.tab_top_select, R.drawable.tab_more_select };

	/**
	 * Tab icon views in tab order, filled by composeLayout. It must hold five entries before
	 * onTabChanged runs, since that method reads indexes 0 to 4.
	 */
	public List<ImageView> imageList = new ArrayList<ImageView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// activity初次启动时check一下更新
		MobclickAgent.update(this);
		
		setContentView(R.layout.main_activity);
		isAdShow=Tools.getLocalPrefByBool(this, "isAdShow");
		
		//插屏
		if(isAdShow){
			// 创建插屏广告组件
			interAd = new InterstitialAd(this);
			// 设置广告监听器
			interAd.setListener(new InterstitialAdListener() {

				public void onAdClick(InterstitialAd arg0) {
					// 当用户点击广告时回调
					Log.i("InterstitialAd", "onAdClick");
				}

				public void onAdDismissed() {
					// 插屏广告已经消失
					Log.i("InterstitialAd", "onAdDismissed");
					// 当插屏广告要消失时请调用loadAd方法载入下一条广告
					interAd.loadAd();
				}

				public void onAdFailed(String arg0) {
					// 广告请求失败 , 参数arg0是一个字符串，说明失败的原因
					Log.i("InterstitialAd", "onAdFailed");
				}

				public void onAdPresent() {
					// 插屏广告已经成功显示
					Log.i("InterstitialAd", "onAdPresent");
				}

				public void onAdReady() {
					// 插屏广告已经缓存完毕，可以调用
					Log.i("InterstitialAd", "onAdReady");
				}
			});
			// 请求广告
			interAd.loadAd();
		}

		// Tabs must be added in this order, because imageList indexes and the indexes passed to
		// moveTopSelect follow it.
		thFlashList = getTabHost();
		thFlashList
				.addTab(thFlashList.newTabSpec(getString(R.string.tab_name_home) )	//首页
						.setIndicator(
								composeLayout(getString(R.string.tab_name_home),
										tab_icon_normal[0]))
						.setContent(new Intent(this, HomeActivity.class)));
		thFlashList
				.addTab(thFlashList.newTabSpec(getString(R.string.tab_name_cate))	//分类
						.setIndicator(
								composeLayout(getString(R.string.tab_name_cate),
										tab_icon_normal[1]))
						.setContent(new Intent(this, CategoryGroupActivity.class)));
		thFlashList
				.addTab(thFlashList.newTabSpec(getString(R.string.tab_name_search))	//搜索
						.setIndicator(
								composeLayout(
										getString(R.string.tab_name_search),
										tab_icon_normal[2]))
						.setContent(new Intent(this, SearchActivity.class)));
		thFlashList
				.addTab(thFlashList.newTabSpec(getString(R.string.tab_name_top))	//排行
						.setIndicator(
								composeLayout(getString(R.string.tab_name_top),
										tab_icon_normal[3]))
						.setContent(new Intent(this, TopActivity.class)));
		thFlashList
				.addTab(thFlashList.newTabSpec(getString(R.string.tab_name_more))	//更多
						.setIndicator(
								composeLayout(getString(R.string.tab_name_more),
										tab_icon_normal[4]))
						.setContent(new Intent(this, SetupActivity.class)));

		thFlashList.setBackgroundResource(R.drawable.bg_bar);
		
		// Queues the first marker move. The change listener is attached after setCurrentTab(0), so
		// that call does not reach onTabChanged.
		initCurSelectTab();
		

		thFlashList.setCurrentTab(0);
		thFlashList.setOnTabChangedListener(this);

	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		menu.add(1, R.string.menu_setup, 1,
				R.string.menu_setup).setIcon(
				android.R.drawable.ic_menu_manage).setIntent(
				new Intent(this, SetupActivity.class).putExtra(
						"isAdShow", isAdShow)); // 设置
		// The score and remove-ads items depend on the current preference value, read again each
		// time the menu is built.
		if (Tools.getLocalPrefByBool(this, "isAdShow")) {
		    menu.add(1, R.string.menu_score, 2,
                    R.string.menu_score).setIcon(R.drawable.menu_score)
                    .setIntent(
                            new Intent(this, ScoreActivity.class).putExtra(
                                    "isAdShow", isAdShow)); // 打分
            menu.add(1, R.string.menu_delads, 3,
                    R.string.menu_delads).setIcon(R.drawable.menu_delads)
                    .setIntent(
                            new Intent(this, ScoreActivity.class).putExtra(
                                    "isAdShow", isAdShow)); // 去广告
        }
		menu.add(1, R.string.menu_setup_download_package, 4, R.string.menu_setup_download_package).setIcon(
				R.drawable.menu_setup_download_package).setIntent(
				new Intent(this, SetupActivity.class).putExtra("isAdShow",isAdShow)); // 同步离线包
		menu.add(1, R.string.menu_faq, 5, R.string.menu_faq).setIcon(
				android.R.drawable.ic_menu_help).setIntent(
				new Intent(this, FaqActivity.class).putExtra("isAdShow", isAdShow)); // 常见问题
		menu.add(1, R.string.menu_about, 6, R.string.menu_about).setIcon(
				android.R.drawable.ic_menu_info_details).setIntent(
				new Intent(this, AboutActivity.class).putExtra("isAdShow", isAdShow)); // 关于

		return true;
	}
	

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ConfirmExit();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	public void ConfirmExit() {
		// Exits are counted only while isBannerShow is set. Starting from 1, presses raise the
		// count to 2, 3 and 4, and the fourth press finds 4 > 3, tries the ad and resets the count
		// to 1.
		if(Tools.getLocalPrefByBool(this, "isBannerShow")){
			if(Tools.getLocalPrefByInt(this, "exitCount")>3){
				if(Tools.getLocalPrefByBool(this, "isAdShow")){
					// If no ad is cached yet, one is requested instead, so it can be shown on a
					// later qualifying exit.
					if (interAd.isAdReady()) {
						// 显示插屏广告
						interAd.showAd(this);
					} else {
						// 载入广告
						interAd.loadAd();
					}
				}
				
				Tools.setLocalPrefByInt(this, "exitCount", 1);
			}else{
				Tools.setLocalPrefByInt(this, "exitCount", Tools.getLocalPrefByInt(this, "exitCount")+1);
			}
		}
		
		// The exit dialog is shown on every back press, whether or not an ad was shown first.
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle(getResources().getString(R.string.dialog_title_exit)); // 退出
		// Replaces the @appname@ placeholder in the message with the app's name.
		ad.setMessage(getResources().getString(R.string.dialog_back_confirm_comment).replace("@appname@", getResources().getString(R.string.app_name)));
			ad.setPositiveButton(getResources().getString(R.string.dialog_button_confirm),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int i) {
							finish();
							// System.exit ends the whole process, including the activities running
							// in the tabs.
							System.exit(0);
						}
					});

			ad.setNeutralButton(getResources().getString(R.string.dialog_button_comment),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int i) {
							// Opens this app's page in a store app by package name. If no app can
							// handle the intent, ActivityNotFoundException is caught and printed.
							Intent iMarket = new Intent(Intent.ACTION_VIEW,
									Uri.parse("market://details?id="
											+ getPackageName()));
							try {
								startActivity(iMarket);
							} catch (ActivityNotFoundException e) {
								e.printStackTrace();
							}
						}
					});

			ad.setNegativeButton(getResources().getString(R.string.dialog_button_cancel), new DialogInterface.OnClickListener() {

				// Does nothing, so the button only closes the dialog.
				public void onClick(DialogInterface dialog, int which) {
				}

			});

			ad.show();

	}

	/**
	 * Handles only INIT_SELECT, moving the marker to tab 0 once the delay has passed.
	 */
	Handler initSelectTabHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT_SELECT:
				MainActivity.this.moveTopSelect(0);
				break;
			}
			super.handleMessage(msg);
		}
	};

	public void initCurSelectTab() {
		Message msg = new Message();
		msg.what = INIT_SELECT;
		// The delay gives the tab widget time to lay out, so the left and width values read in
		// moveTopSelect are measured ones.
		this.initSelectTabHandle.sendMessageDelayed(msg, DELAY_TIME);
	}

	public void onTabChanged(String tabId) {
		imageList.get(0).setImageDrawable(
				getResources().getDrawable(tab_icon_normal[0]));
		imageList.get(1).setImageDrawable(
				getResources().getDrawable(tab_icon_normal[1]));
		imageList.get(2).setImageDrawable(
				getResources().getDrawable(tab_icon_normal[2]));
		imageList.get(3).setImageDrawable(
				getResources().getDrawable(tab_icon_normal[3]));
		imageList.get(4).setImageDrawable(
				getResources().getDrawable(tab_icon_normal[4]));
		if (tabId.equalsIgnoreCase(getString(R.string.tab_name_home))) {	//首页
			imageList.get(0).setImageDrawable(
					getResources().getDrawable(tab_icon_selected[0]));
			moveTopSelect(0);
		} else if (tabId.equalsIgnoreCase(getString(R.string.tab_name_cate))) {	//分类
			imageList.get(1).setImageDrawable(
					getResources().getDrawable(tab_icon_selected[1]));
			moveTopSelect(1);
		} else if (tabId.equalsIgnoreCase(getString(R.string.tab_name_search))) {	//搜索
			imageList.get(2).setImageDrawable(
					getResources().getDrawable(tab_icon_selected[2]));
			moveTopSelect(2);
		} else if (tabId.equalsIgnoreCase(getString(R.string.tab_name_top))) {	//排行
			imageList.get(3).setImageDrawable(
					getResources().getDrawable(tab_icon_selected[3]));
			moveTopSelect(3);
		} else if (tabId.equalsIgnoreCase(getString(R.string.tab_name_more))) {	//更多
			imageList.get(4).setImageDrawable(
					getResources().getDrawable(tab_icon_selected[4]));
			moveTopSelect(4);
		}
	}
	
	public void moveTopSelect(int selectIndex) {

		View mTopSelect = findViewById(R.id.tab_top_select);
		// Centers the marker under a tab. With 96-pixel tabs and a 60-pixel marker, moving from
		// tab 0 to tab 2 gives startMid 48, startLeft 18, endMid 240 and endLeft 210.
		int startMid = getTabWidget().getChildAt(mCurSelectTabIndex).getLeft()
				+ (getTabWidget().getChildAt(mCurSelectTabIndex).getWidth() / 2);
		int startLeft = startMid - (mTopSelect.getWidth() / 2);

		int endMid = getTabWidget().getChildAt(selectIndex).getLeft()
				+ (getTabWidget().getChildAt(selectIndex).getWidth() / 2);
		int endLeft = endMid - (mTopSelect.getWidth() / 2);

		// TranslateAnimation takes offsets from the view's laid-out position. With the marker's
		// left at 0, the example above slides it from 18 to 210.
		TranslateAnimation animation = new TranslateAnimation(startLeft,
				endLeft - mTopSelect.getLeft(), 0, 0);
		animation.setDuration(200); // 动画时间(毫秒)
		animation.setFillAfter(true); // 设置是否保持动画运行之后的状态
		// Keeps the marker drawn above the other views in its parent.
		mTopSelect.bringToFront();
		mTopSelect.startAnimation(animation);
		// Recorded so the next move starts from this tab.
		mCurSelectTabIndex = selectIndex;

		Log.i("fs", "endMid  " + endMid + "  startLeft  " + startLeft
				+ "  endLeft" + (endLeft - mTopSelect.getLeft()));
	}

	/**
	 * Builds a vertical layout: the icon with a 5-pixel top margin, then a single-line, centered
	 * white label at text size 10. Each call appends its icon to imageList, so the order of calls
	 * sets the tab indexes.
	 */
	public View composeLayout(String s, int i) {

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lp;
		ImageView iv = new ImageView(this);
		imageList.add(iv);
		iv.setImageResource(i);
		lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 5, 0, 0);
		layout.addView(iv, lp);

		TextView tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setSingleLine(true);
		tv.setText(s);
		tv.setTextColor(0xffffffff);
		tv.setTextSize(10);
		lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.addView(tv, lp);

		return layout;

	}

}
