/*
 * Plays one flash item in a WebView, preferring the URL of a locally downloaded copy over the URL
 * passed in the starting intent. onCreate first reads the extras and opens the shared database
 * helpers, then sets up ads and builds a Handler that drives the progress dialogs and the
 * player-install outcome. After that it offers to install the flash player if one is missing, and
 * finally runs initWebView, loadurl, initButton and hideButton in that order. Four overlay buttons
 * share iFlashID with next/previous navigation, which updates the user's play log, reports it to
 * the server and reloads the WebView. The download button deducts ten points when the isAdShow
 * preference is set.
 */
package com.brivivex.edu.babysong;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.InterstitialAdListener;
import com.brivivex.edu.babysong.ModelBean.FlashModelBean;
import com.brivivex.edu.babysong.ModelBean.UserLogModelBean;
import com.brivivex.edu.babysong.apiModel.FlashInterfaceUtil;
import com.brivivex.edu.babysong.dbModel.DatabaseUtil;
import com.brivivex.edu.babysong.dbModel.FlashDbUtil;
import com.brivivex.edu.babysong.dbModel.MyFlashDbUtil;
import com.brivivex.edu.babysong.util.AdsUtil;
import com.brivivex.edu.babysong.util.DownloadUtil;
import com.brivivex.edu.babysong.util.Tools;
import com.brivivex.edu.babysong.util.UserUtil;
import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FlashPlayActivity extends Activity {
	/* 播放文件URL */
	private String sPlayUrl;
	/**
	 * Identifies the item now playing; playNextOrPrivFlash replaces it, and the like and download
	 * buttons read it at click time, so they always act on the current item.
	 */
	private int iFlashID;
	private String sFlashName;
	/* 从儿歌娃娃跳转过来 */
	boolean isFromBaby;
	/* 是否显示广告 */
	Boolean isAdShow;
	/* WEB 控件 */
	WebView mWebView;
	/* 按钮控件 */
	ImageView shareButton;
	ImageView goodButton;
	ImageView nextButton;
	ImageView privButton;
	
	/* 次序播放 */
	MyFlashDbUtil mMyFlashDB; 
	/*数据库工具类*/
	SQLiteDatabase mDatabase;
	FlashDbUtil mFlashDB;
	
	/*广告盒子*/
	FrameLayout framePlayer;
    /**
     * Created only when the stored isAdShow preference is true; its listener shows the ad as soon
     * as the ad data arrives.
     */
    InterstitialAd        interAd;
    Boolean IsADSFinished = false;

	/* 下载FLSH工具类 */
    DownloadUtil mDownloadFlash;

	final String mimeType = "text/html";
	final String encoding = "utf-8";

	/**
	 * Assigned in onCreate before loadurl first runs, because loadurl posts through it; message
	 * codes: 0 shows pd, 1 hides pd, 98 shows pBar, 99 reports a failed player download, 100
	 * installs the downloaded file.
	 */
	Handler handler;
	/**
	 * Created anew by every initWebView call; handler messages 0 and 1 use whichever instance was
	 * created last.
	 */
	ProgressDialog pd;
	/**
	 * Spinner shown while the flash player downloads, driven by handler messages 98, 99 and 100.
	 */
	private ProgressDialog pBar;
	ProgressBar pbDownload;
	
	/* 下载文件路径 */
	String filename;
	String fileEx, fileNa;
	/* 文件下载总长度 */
	int fileSize;
	int downLoadFileSize;
	TextView tvDownloadSize;
	
	boolean isDownloading = false;
	
	int iUserScore = -1;
	int iMarketID;
	String sMarketName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on for as long as this window is shown, so playback is not interrupted
		// by the display timing out.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.flash_play);
		/* 读取从儿歌娃娃过来的参数 */
		Bundle bundle = getIntent().getExtras();
		// The starting intent must carry extras; a missing flash_id reads as 0 and a missing
		// isBaby as false.
		iFlashID = bundle.getInt("flash_id");
		sFlashName = bundle.getString("flash_name");
		sPlayUrl = bundle.getString("flash_play_url");
		isFromBaby = bundle.getBoolean("isBaby");
		/*独立数据库连接池*/
		this.mDatabase = DatabaseUtil.getDatabases(this);
		this.mFlashDB = new FlashDbUtil(this, mDatabase);
		this.mMyFlashDB = new MyFlashDbUtil(this, mDatabase);
		mDownloadFlash = new DownloadUtil(this, mFlashDB, mMyFlashDB, null);
		
		/*查找本地是否已经下载过，如果有，则直接播放*/
		FlashModelBean tempMyFlashModel = mMyFlashDB.getFlashDataByFlashID(iFlashID);
		// A local record with a play URL overrides the URL from the intent, so downloaded items
		// play from the device.
		if(tempMyFlashModel != null && tempMyFlashModel.getFlash_Play_URL() != null) {
			sPlayUrl = tempMyFlashModel.getFlash_Play_URL();
		}
		/* 读取是否显示广告的参数 */
		isAdShow = bundle.getBoolean("isAdShow");
		framePlayer = (FrameLayout) findViewById(R.id.frame_player);
		// The banner is added in every case; the preference only chooses between the interstitial
		// and the window ad.
		AdsUtil.getShowBannerAds(this, framePlayer);
		/* Ads根据不同的设置 */
		if (Tools.getLocalPrefByBool(this, "isAdShow")) {
			interAd = new InterstitialAd(this);
			interAd.setListener(new InterstitialAdListener() {

				@Override
				public void onAdClick(InterstitialAd interstitialAd) {
					// It is called when ad is clicked
					Log.i("InterstitialAd", "onAdClick");
				}

				@Override
				public void onAdDismissed() {
					// It is called when user close ad
					Log.i("InterstitialAd", "onAdDismissed");
				}

				@Override
				public void onAdFailed(String reason) {
					// It is called when ad request is failed
					Log.i("InterstitialAd", "onAdFailed");
				}

				@Override
				public void onAdPresent() {
					// It is called when ad is shown
					Log.i("InterstitialAd", "onAdPresent");

				}

				@Override
				public void onAdReady() {
					// It is called when ad data is received
					Log.i("InterstitialAd", "onAdReady");
					// Showing the ad here rather than right after loadAd guarantees the ad data
					// has been received first.
					interAd.showAd(FlashPlayActivity.this); // just call show after received
				}
			});

			// Need to call loadAd to request AD data
			interAd.loadAd();
		}
		else
		{
			AdsUtil.getShowWindowAds(this, framePlayer);
		}
		/* 线程控制 */
		handler = new android.os.Handler() {
			public void handleMessage(Message msg) {

				// Messages are dropped if the handler's thread has been interrupted.
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case 0:
						pd.show();
						break;
					case 1:
						pd.hide();
						break;
					case 98:
						pBar.show();
						break;
					case 99:
						// Download failure: the spinner is hidden and the dialog's confirm button
						// closes the activity.
						pBar.hide();
						AlertDialog.Builder adFail = new AlertDialog.Builder(
								FlashPlayActivity.this);
						adFail.setTitle(getResources().getString(
								R.string.dialog_title_prompt));
						adFail.setMessage(getResources().getString(
								R.string.dialog_error_download_network));
						adFail.setPositiveButton(getResources().getString(
								R.string.dialog_button_confirm),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										finish();
									}
								});
						adFail.show();
						break;
					case 100:
						// msg.obj must be the File of the downloaded package; the installer is
						// launched before the confirmation dialog appears.
						InstallAPK((File) msg.obj);
						AlertDialog.Builder adOK = new AlertDialog.Builder(
								FlashPlayActivity.this);
						adOK.setTitle(getResources().getString(
								R.string.dialog_title_prompt));
						adOK.setMessage(getResources().getString(
								R.string.dialog_loading_donwload_flashplayer_ok));
						adOK.setPositiveButton(getResources().getString(
								R.string.dialog_button_confirm),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										finish();
									}
								});
						adOK.show();
						pBar.hide();
						break;
					default:
						break;
					}
				}
				// Every message, handled or not, is still passed to the base Handler.
				super.handleMessage(msg);
			}

		};
		// pBar is built after the handler, but only messages 98 to 100 touch it, and the download
		// that leads to them starts from a dialog click after onCreate has returned.
		pBar = new ProgressDialog(this);
		pBar.setMessage(getResources()
				.getString(R.string.dialog_loading_donwload_flashplayer));
		pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		/* 1.判断设备中是否有Flash，如果没有则下载 */
		if (!DownloadUtil.checkFlash(this)) {
			AlertDialog.Builder ad = new AlertDialog.Builder(
					FlashPlayActivity.this);
			ad.setTitle(getResources().getString(R.string.dialog_title_back));
			ad.setMessage(getResources().getString(
					R.string.dialog_error_notexist_flashplay));
			ad.setPositiveButton(
					getResources().getString(R.string.dialog_button_install),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The handler is passed to the downloader, so the download's progress
							// and result come back as messages 98, 99 and 100.
							DownloadUtil.downLoadFile(handler);
							MobclickAgent.onEvent(FlashPlayActivity.this, "Flash_Uninstall", "Song_install");
						}
					});
			ad.setNegativeButton(
					getResources().getString(R.string.dialog_button_cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							MobclickAgent.onEvent(FlashPlayActivity.this, "Flash_Uninstall", "Song_uninstall");
							finish();
						}
					});
			ad.show();
		}
		/* 2.初始化WebView控件 */
		initWebView();
		/* 3.开始播放 */
		loadurl(mWebView, sPlayUrl);
		/* 4.初始化按钮 */
		initButton();
		// The buttons start visible, so this call schedules them to be hidden after 5 seconds.
		hideButton(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		/*
		 * 菜单栏，使用相对路径的的intent
		 */
		menu.add(1, R.string.menu_setup, 1, R.string.menu_setup)
				.setIcon(android.R.drawable.ic_menu_manage)
				.setIntent(
						new Intent(this, SetupActivity.class).putExtra(
								"isAdShow", isAdShow));
		// The score and remove-ads entries both open ScoreActivity and appear only while the
		// isAdShow preference is set.
		if (Tools.getLocalPrefByBool(this, "isAdShow")) {
			menu.add(1, R.string.menu_score, 2, R.string.menu_score)
					.setIcon(R.drawable.menu_score)
					.setIntent(
							new Intent(this, ScoreActivity.class).putExtra(
									"isAdShow", isAdShow));

			menu.add(1, R.string.menu_delads, 2, R.string.menu_delads)
					.setIcon(R.drawable.menu_delads)
					.setIntent(
							new Intent(this, ScoreActivity.class).putExtra(
									"isAdShow", isAdShow));
		}
		menu.add(1, R.string.menu_faq, 3, R.string.menu_faq)
				.setIcon(android.R.drawable.ic_menu_help)
				.setIntent(
						new Intent(this, FaqActivity.class).putExtra("isAdShow",
								isAdShow));
		menu.add(1, R.string.menu_about, 4, R.string.menu_about)
				.setIcon(android.R.drawable.ic_menu_info_details)
				.setIntent(
						new Intent(this, AboutActivity.class).putExtra(
								"isAdShow", isAdShow));
		return true;
	}

	/*
	 * 继承生命周期
	 */
	@Override
	public void onResume() {
		super.onResume();
		// getMethod finds only public methods, and any reflection failure is ignored, so on
		// platforms without this method the call simply does nothing.
		callHiddenWebViewMethod("onResume");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// When the activity is finishing, loading a blank page stops the current content before
		// the content view is swapped for an empty FrameLayout.
		if (isFinishing()) {
			mWebView.loadUrl("about:blank");
			setContentView(new FrameLayout(this));
		}
		callHiddenWebViewMethod("onPause");
		MobclickAgent.onPause(this);
	}

	private void callHiddenWebViewMethod(String name) {
		if (mWebView != null) {
			try {
				Method method = WebView.class.getMethod(name);
				method.invoke(mWebView);
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Teardown goes blank page, software layer on API 11 and later, cache and view clear, then
		// destroy; super.onDestroy runs last, after the WebView is gone.
		mWebView.loadUrl("about:blank");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		mWebView.clearCache(false);
		mWebView.clearView();
		mWebView.destroy();
		super.onDestroy();
	}

	public void initWebView() {
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage(getResources()
				.getString(R.string.dialog_flash_play_loading));
		mWebView = (WebView) findViewById(R.id.webview);
		// Clearing the view and cache (the false keeps disk files) here matters when
		// playNextOrPrivFlash calls initWebView again for a new item.
		mWebView.clearCache(false);
		mWebView.clearView();
		// 硬件加速
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
				&& !mWebView.isHardwareAccelerated()) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		// **************让WEBVIEW支持JAVASCRIPT，默认屏蔽*************** //
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Plugins are enabled together with JavaScript so that embedded flash content can run
		// inside the page.
		mWebView.getSettings().setPluginsEnabled(true);
		/*
		 * 显示内置滚动条
		 */
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		// **************让页面继续在当前窗口打开*************** //
		mWebView.setWebViewClient(new WebViewClient() {
			// Every link goes back through loadurl, which also shows the loading dialog, and
			// returning true keeps the navigation inside this WebView.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				loadurl(view, url);
				// 返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器
				return true;
			}

		});

		// **************让页面内置进度条*************** //
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Only full progress sends message 1, which hides the loading dialog that loadurl
				// opened.
				if (progress == 100) {
					handler.sendEmptyMessage(1);
				}

				super.onProgressChanged(view, progress);
			}
		});
		mWebView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				// Each finger-down toggles the overlay buttons; returning false still lets the
				// WebView handle the touch.
				case MotionEvent.ACTION_DOWN:
					hideButton(false);
					break;
				}
				return false;
			}

		});
	}

	/*
	 * 按返回键时，提示是否退出
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Back always asks for confirmation and is consumed here; every other key goes to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ConfirmExit();// 按下返回键提示用户是否退出
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/*
	 * 显示自定义消息对话框
	 */
	public void ConfirmExit() {
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle(getResources().getString(R.string.dialog_title_back));
		ad.setMessage(getResources().getString(R.string.dialog_back_confirm));
		// 退出按钮
		ad.setPositiveButton(
				getResources().getString(R.string.dialog_button_yes),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		// 取消按钮，点击后退出询问对话框
		ad.setNegativeButton(
				getResources().getString(R.string.dialog_button_no),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		ad.show();// 显示对话框
	}

	/*
	 * WebView只能在UI线程调用，把加载指定URL放入UI线程的消息队列
	 */
	public void loadurl(final WebView view, final String url) {
		// The runnable runs on the thread that owns handler, which was created in onCreate;
		// message 0 is queued behind this runnable, so the dialog opens after loadUrl has been
		// called.
		handler.post(new Runnable() {
			public void run() {
				handler.sendEmptyMessage(0);// 执行耗时的方法之前发送消息，显示对话框
				view.loadUrl(url);
			}
		});
	}

	/*
	 * 初始化图像按钮，并根据Flash是否存在判断使用分享还是下载操作
	 */
	public void initButton() {
		/* 分享按钮 or 下载按钮 */
		if (isFromBaby || mMyFlashDB.isExistsByFlashID(iFlashID)) {
			shareButton = new ImageView(this);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(100,
					100);
			params.topMargin = 0;
			params.gravity = Gravity.RIGHT | Gravity.TOP;
			shareButton.setBackgroundResource(R.drawable.button_share);
			shareButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("image/*");
					intent.putExtra(Intent.EXTRA_SUBJECT, "分享 ");
					intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_text));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// A chooser with the activity title lets the user pick the app that shares the
					// fixed share text.
					startActivity(Intent.createChooser(intent, getTitle()));
					MobclickAgent.onEvent(FlashPlayActivity.this, "Flash_Share", "");
				}
			});
			addContentView(shareButton, params);
		} else {
			shareButton = new ImageView(this);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(100,
					100);
			params.topMargin = 0;
			params.gravity = Gravity.RIGHT | Gravity.TOP;
			shareButton.setBackgroundResource(R.drawable.button_download);
			shareButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The record to download comes from mFlashDB (not the local table) and is
					// looked up at click time for the current iFlashID.
					FlashModelBean uDownloadFlash =  mFlashDB.getFlashDataByFlashID(iFlashID);
					downloadFlashDataToLocal(uDownloadFlash);
				}
			});
			addContentView(shareButton, params);
		}
		/* 喜欢按钮 */
		goodButton = new ImageView(this);
		FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(100,
				100);
		params1.topMargin = 0;
		params1.gravity = Gravity.LEFT | Gravity.TOP;
		goodButton.setBackgroundResource(R.drawable.button_good);
		goodButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A like counts only when a log row exists for this user and item; a second like
				// shows the already-liked toast instead.
				int iUserID = Tools.getLocalPrefByInt(FlashPlayActivity.this, "UserID");
				if (mFlashDB.isExistsByFlashIDAndUserID(iUserID, iFlashID)) {
					if (!mFlashDB.isUserFlashGooded(iUserID, iFlashID)) {
						// Items with an ID of 10000 or more still get the success toast, but the
						// database and the server are not updated for them.
						if(iFlashID<10000){
							mFlashDB.updateUserFlashGoodCount(iUserID, iFlashID);
							/* 更新到服务器 */
							FlashInterfaceUtil.updateFlashLogDataByJson(
									FlashPlayActivity.this, 
									Tools.getLocalPref(FlashPlayActivity.this, "CookieVal"),
									Tools.getLocalPref(FlashPlayActivity.this, "AccessToken"),
									mFlashDB.getUserLogInfo(iUserID, iFlashID), 
									true);
						}
						Toast toast = Toast.makeText(FlashPlayActivity.this, getResources().getString(R.string.toast_flash_play_good_ok), Toast.LENGTH_SHORT);
						toast.show();
					}
					else{
						Toast toast = Toast.makeText(FlashPlayActivity.this, getResources().getString(R.string.toast_flash_play_is_gooded), Toast.LENGTH_SHORT);
						toast.show();
					}
				} else {
					Toast toast = Toast.makeText(FlashPlayActivity.this, getResources().getString(R.string.toast_flash_play_good_noexists), Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		});
		addContentView(goodButton, params1);
		/* 播放下一个 */
		nextButton = new ImageView(this);
		FrameLayout.LayoutParams nextparams = new FrameLayout.LayoutParams(100,
				100);
		nextparams.topMargin = 0;
		nextparams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
		nextButton.setBackgroundResource(R.drawable.button_next);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playNextOrPrivFlash(true);
				MobclickAgent.onEvent(FlashPlayActivity.this, "Flash_Next", "");
			}
		});
		addContentView(nextButton, nextparams);
		
		/* 播放上一个 */
		privButton = new ImageView(this);
		FrameLayout.LayoutParams privparams = new FrameLayout.LayoutParams(100,
				100);
		privparams.topMargin = 0;
		privparams.gravity = Gravity.LEFT | Gravity.BOTTOM;
		privButton.setBackgroundResource(R.drawable.button_priv);
		privButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playNextOrPrivFlash(false);
				MobclickAgent.onEvent(FlashPlayActivity.this, "Flash_Priv", "");
			}
		});
		addContentView(privButton, privparams);
	}
	/*
	 * 播放上一个或下一个
	 * @param isNext 是否播放下一个
	 */
	public void playNextOrPrivFlash(boolean isNext){
		// The neighbour is looked up in the local table relative to the current iFlashID.
		FlashModelBean nextFlashModel;
		if(isNext){
			nextFlashModel = mMyFlashDB.getNextFlashDataByFlashID(iFlashID);
		}
		else{
			nextFlashModel  = mMyFlashDB.getPrivFlashDataByFlashID(iFlashID);
		}
		// A null result means there is no neighbour in that direction; the toast shows and nothing
		// else changes.
		if(nextFlashModel == null) {
			Toast toast = Toast.makeText(FlashPlayActivity.this, getResources().getString(R.string.toast_flash_play_local_noflash), Toast.LENGTH_SHORT);
			toast.show();
		}
		else{
			// The fields are updated before anything else, so later like and download clicks act
			// on the new item.
			iFlashID = nextFlashModel.getFlash_ID();
			sFlashName = nextFlashModel.getFlash_Name();
			sPlayUrl = nextFlashModel.getFlash_Play_URL();
			int iUserID = Tools.getLocalPrefByInt(this, "UserID");
			// For IDs below 10000 an existing log row has its play count raised; otherwise a new
			// row is inserted with the values 1, 1 and 0 and the current date.
			if(iFlashID<10000){
				if (mFlashDB.isExistsByFlashIDAndUserID(iUserID, nextFlashModel.getFlash_ID())) {
					mFlashDB.updateUserFlashPlayCount(iUserID, nextFlashModel.getFlash_ID());
				}
				else{
					mFlashDB.insertUserLogInfo(
							new UserLogModelBean(
									iUserID, nextFlashModel.getFlash_ID(), 
									1, 1, 0, Tools.getNowDate()));
				}
				// The row is read again after the update, so the server receives the counts as
				// they now stand.
				UserLogModelBean mUserLog = mFlashDB.getUserLogInfo(iUserID, nextFlashModel.getFlash_ID());
				FlashInterfaceUtil.setFlashLogDataByJson(
						this, Tools.getLocalPref(this, "CookieVal"), Tools.getLocalPref(this, "AccessToken"), mUserLog, true);
			}
			// The WebView is set up again, which also creates a new loading dialog, before the new
			// URL is loaded.
			initWebView();
			loadurl(mWebView, sPlayUrl);
		}
	}
	/*
	 * 安装Flash
	 */
	private void InstallAPK(File flashPath) {
		// ACTION_VIEW with the package-archive MIME type hands the file to the system installer;
		// NEW_TASK starts that installer in its own task.
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(flashPath),
				"application/vnd.android.package-archive");
		startActivity(intent);

	}
	/*
	 * 下载Flash数据到本机
	 */
	public void downloadFlashDataToLocal(FlashModelBean mFlashDownlaod) {
		/* 积分判断 扣除10分积分*/
		if (Tools.getLocalPrefByBool(this, "isAdShow")) {
			// With 25 points the check passes, -10 is passed to UserUtil and the download starts;
			// with 9 points the no-points dialog appears instead.
			if (Tools.getLocalPrefByInt(this, "UserScore") < 10) {
				AlertDialog.Builder ad = new AlertDialog.Builder(this);
				ad.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						// The search key is swallowed, and setCancelable(false) below blocks back,
						// so only the two buttons can close the dialog.
						if (keyCode == KeyEvent.KEYCODE_SEARCH) {
							return true;
						} else {
							return false;
						}
					}
				});
				ad.setCancelable(false);
				ad.setTitle(getResources()
						.getString(R.string.dialog_noscore_title));
				ad.setMessage(getResources().getString(
						R.string.frame_noscore_text));
				ad.setPositiveButton(
						getResources().getString(R.string.dialog_button_yes),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent();

								intent.setClass(FlashPlayActivity.this,
										ScoreActivity.class);
								// Yes opens ScoreActivity, where the user can get points; no just
								// closes the dialog.
								startActivity(intent);
							}
						});
				ad.setNegativeButton(
						getResources().getString(R.string.dialog_button_no),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
				ad.show();
			} else {
				/* 设置用户积分 */
				UserUtil.setUserScoreByLocal(this, -10);
				mDownloadFlash.downloadFlashData(mFlashDownlaod);
			}
		} else {
			// Without the isAdShow preference the download starts directly and no points are
			// taken.
			mDownloadFlash.downloadFlashData(mFlashDownlaod);
		}
	}

	/*
	 * 隐藏按钮事件：按钮可见时隐藏，不可见时先显示，10秒后再次隐藏
	 * 
	 * @param isInit
	 * 是否为初始页面，按钮可见时为真则在5秒后隐藏，为假则立即隐藏
	 */
	public void hideButton(boolean isInit) {
		// nextButton's visibility stands for all four buttons, which are always shown and hidden
		// together.
		if (nextButton.getVisibility() == View.VISIBLE) {
			if (isInit) {
				// A new Handler bound to the calling thread's looper runs the hide after 5000 ms.
				final Handler handler = new Handler();
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						shareButton.setVisibility(View.INVISIBLE);
						goodButton.setVisibility(View.INVISIBLE);
						nextButton.setVisibility(View.INVISIBLE);
						privButton.setVisibility(View.INVISIBLE);
					}
				};
				handler.postDelayed(runnable, 5 * 1000);
			} else {
				// A tap while the buttons are visible hides them all at once.
				shareButton.setVisibility(View.INVISIBLE);
				goodButton.setVisibility(View.INVISIBLE);
				nextButton.setVisibility(View.INVISIBLE);
				privButton.setVisibility(View.INVISIBLE);
			}
		} else {
			// A tap while they are hidden shows all four and schedules them to hide again 10000 ms
			// later.
			shareButton.setVisibility(View.VISIBLE);
			goodButton.setVisibility(View.VISIBLE);
			nextButton.setVisibility(View.VISIBLE);
			privButton.setVisibility(View.VISIBLE);

			final Handler handler = new Handler();
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					shareButton.setVisibility(View.INVISIBLE);
					goodButton.setVisibility(View.INVISIBLE);
					nextButton.setVisibility(View.INVISIBLE);
					privButton.setVisibility(View.INVISIBLE);
				}
			};
			handler.postDelayed(runnable, 10 * 1000);
		}

	}
}
