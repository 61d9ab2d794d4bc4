/*
 * Shows three paged lists of flash items (best, new, hot) as pages of a ViewPager, with a cursor
 * image that slides under three tab headers. Each page of items is fetched from
 * FlashInterfaceUtil, inserted into the local database through mFlashDB, and then read back from
 * the local database to build adapter rows. Each list keeps a page counter, a bean list and an
 * adapter whose rows must stay in the same order, because clicks read the bean at row position
 * minus one. Pull-down refresh steps back a page and pull-up load steps forward; both run one
 * second later on the main-thread handler, and both clear and refill the list. Item clicks either
 * download, which costs score when the isAdShow pref is set, or open FlashPlayActivity; a one-time
 * dialog decides which.
 */
package com.brivivex.edu.babysong;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivivex.edu.babysong.ModelBean.FlashModelBean;
import com.brivivex.edu.babysong.apiModel.FlashInterfaceUtil;
import com.brivivex.edu.babysong.dbModel.CategoryDbUtil;
import com.brivivex.edu.babysong.dbModel.DatabaseUtil;
import com.brivivex.edu.babysong.dbModel.FlashDbUtil;
import com.brivivex.edu.babysong.dbModel.MyFlashDbUtil;
import com.brivivex.edu.babysong.util.AdsUtil;
import com.brivivex.edu.babysong.util.DownloadUtil;
import com.brivivex.edu.babysong.util.ListAdapterUtil;
import com.brivivex.edu.babysong.util.NotifyDialogUtil;
import com.brivivex.edu.babysong.util.Tools;
import com.brivivex.edu.babysong.util.UserUtil;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 精选首页
 */

public class HomeActivity extends Activity implements 
	DragListView.OnRefreshLoadingMoreListener,
	AdapterView.OnItemClickListener {

	/**
	 * Turns a bean's category ID into the category name shown in each row.
	 */
	CategoryDbUtil mCategoryDB; 
	FlashDbUtil mFlashDB; // 资源本地DB数据处理类
	MyFlashDbUtil mMyFlashDB; // 我的下载本地DB数据处理类
	/**
	 * Built from both DB helpers, so it must be created after them; downloadFlashDataToLocal hands
	 * it the chosen bean.
	 */
	DownloadUtil mDownloadFlash;
	DragListView mListviewFlashBest; // 最佳Tab中的 ListView
	DragListView mListviewFlashNew; // 最新Tab中的 ListView
	DragListView mListviewFlashHot; // 最热Tab中的 ListView
	/**
	 * Container passed to AdsUtil in onCreate to hold the banner.
	 */
	LinearLayout adLayout; //广告联盟条幅放置层
	
	/**
	 * Beans behind each list, in adapter row order. onItemClick reads index position - 1, so every
	 * row must be added through addFlashMapData, which appends here, and this list must be cleared
	 * whenever the adapter is cleared.
	 */
	List<FlashModelBean> itemsFlashDataBest = new ArrayList<FlashModelBean>(); // ScrollView滚行内容聚合列表对象
	List<FlashModelBean> itemsFlashDataNew = new ArrayList<FlashModelBean>(); // ScrollView滚行内容聚合列表对象
	List<FlashModelBean> itemsFlashDataHot = new ArrayList<FlashModelBean>(); // ScrollView滚行内容聚合列表对象
	/**
	 * Row maps handed to each ListAdapterUtil by initAdapter; after that this class changes rows
	 * only through the adapter.
	 */
	List<Map<String, Object>> mapFlashDataBest = new ArrayList<Map<String, Object>>(); // ScrollView滚行内容聚合列表对象
	List<Map<String, Object>> mapFlashDataNew = new ArrayList<Map<String, Object>>(); // ScrollView滚行内容聚合列表对象
	List<Map<String, Object>> mapFlashDataHot = new ArrayList<Map<String, Object>>(); // ScrollView滚行内容聚合列表对象
	ListAdapterUtil mListviewAdapterFlashBest;
	ListAdapterUtil mListviewAdapterFlashNew;
	ListAdapterUtil mListviewAdapterFlashHot;
	/**
	 * Zero-based page numbers; each list shows iPage + 1 as its current page. loadData increments
	 * the counter before fetching and loadPrivData decrements it before reading, so after either
	 * call it names the page just requested.
	 */
	public int iPageFlashBest = 0; // 最佳列表当前页码
	public int iPageFlashNew = 0; // 最新列表当前页码
	public int iPageFlashHot = 0; // 最热列表当前页码

	/**
	 * Rows requested per server page. It is also the threshold for a full page: load-more runs
	 * only when a list holds at least this many rows, and refresh on page 0 refetches only when it
	 * holds fewer.
	 */
	private static final int PAGESIZE = 10;

	/**
	 * Takes messages with what == 1 whose obj is a Bitmap and whose data bundle holds "ImageUrl".
	 * It looks for a view tagged with that string in the Best list, then New, then Hot, and sets
	 * the bitmap on the first match. If no list has a view with that tag, the bitmap is not shown.
	 */
	Handler imageMsgHandler = new Handler() {
		// 在Handler中获取消息，重写handleMessage()
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 1:
					if (msg.obj != null) {
						// Search order matters: a match in Best stops the lookup, so an equal tag
						// in New or Hot would not receive this bitmap.
						ImageView imageViewByTag = (ImageView) mListviewFlashBest
								.findViewWithTag(msg.getData().getString("ImageUrl"));
						if (imageViewByTag != null) {
							imageViewByTag.setImageBitmap((Bitmap) msg.obj);
						}else{
							ImageView imageViewByTagNew = (ImageView) mListviewFlashNew
									.findViewWithTag(msg.getData().getString("ImageUrl"));
							if (imageViewByTagNew != null) {
								imageViewByTagNew.setImageBitmap((Bitmap) msg.obj);
							}else{
								ImageView imageViewByTagHot = (ImageView) mListviewFlashHot
										.findViewWithTag(msg.getData().getString("ImageUrl"));
								if (imageViewByTagHot != null) {
									imageViewByTagHot.setImageBitmap((Bitmap) msg.obj);
								}
							}
						}
					}
					break;
				}
				super.handleMessage(msg);
			}
		}
	};

	/**
	 * Tab headers; clicking one selects the page with the same index.
	 */
	private TextView t1, t2, t3; // 页卡头标
	private ImageView cursor; // 动画图片
	/**
	 * Left margin that centres the cursor under the first tab; InitImageView computes it.
	 */
	private int offset = 0; // 动画图片偏移量
	/**
	 * Page the cursor currently sits under; onPageSelected uses it as the animation's starting
	 * point.
	 */
	private int currIndex = 0; // 当前页卡编号
	/**
	 * Width of the title_tab_line bitmap. MyOnPageChangeListener reads it and offset when it is
	 * constructed, so InitImageView must run before InitViewPager.
	 */
	private int bmpW; // 动画图片宽度
	private ViewPager mPager; // 页卡内容
	private List<View> listViews; // Tab页面列表
	/**
	 * Main-thread handler that runs the delayed first load and the refresh and load-more
	 * runnables; onDestroy removes everything still pending on it.
	 */
	private Handler handler = new Handler();
	private Boolean isAdShow=true;  //是否显示广告

	/**
	 * Single handle shared by the three DB helpers, opened in onCreate and closed in onDestroy.
	 */
	SQLiteDatabase mDatabase;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MobclickAgent.update(this);
		
		setContentView(R.layout.tab_home);

		// Opened before the helpers because each helper receives this handle.
		mDatabase = DatabaseUtil.getDatabases(this);
		
		 mFlashDB = new FlashDbUtil(this, mDatabase); 
		 mMyFlashDB = new MyFlashDbUtil(this, mDatabase);
		 mCategoryDB = new CategoryDbUtil(this,mDatabase);
		 mDownloadFlash = new DownloadUtil(this, mFlashDB, mMyFlashDB, null);
		
		adLayout = (LinearLayout) findViewById(R.id.adLinearLayout);
		AdsUtil.getShowBannerAds(this, adLayout);
		
		// InitImageView must come before InitViewPager, which creates the page listener that reads
		// bmpW and offset.
		InitTextView();
		InitImageView();
		InitViewPager();

		// Runs one second later on the main thread. Each list first loads page 0, then its item
		// count is set from the server count for category ID 0 (the same call for all three
		// lists), and then it leaves the loading state that initListView set. Finally, the user's
		// item count on the server is compared with the local count: for example, 12 on the server
		// and 9 locally gives a toast with "@count@" replaced by 3. No toast appears when the
		// local count is equal or larger.
		handler.postDelayed(new Runnable() {
			public void run() {
				// 加载最佳的资源数据到本地
				loadBestDataAndRefreshList(0);
				mListviewFlashBest.setItemCount(FlashInterfaceUtil.getFlashCountByCID(0));
				mListviewFlashBest.updateLoadMoreViewState(DragListView.DListViewLoadingMore.LV_NORMAL);
				// 加载最新的资源数据到本地
				loadNewDataAndRefreshList(0);
				mListviewFlashNew.setItemCount(FlashInterfaceUtil.getFlashCountByCID(0));
				mListviewFlashNew.updateLoadMoreViewState(DragListView.DListViewLoadingMore.LV_NORMAL);
				// 加载最热的资源数据到本地
				loadHotDataAndRefreshList(0);
				mListviewFlashHot.setItemCount(FlashInterfaceUtil.getFlashCountByCID(0));
				mListviewFlashHot.updateLoadMoreViewState(DragListView.DListViewLoadingMore.LV_NORMAL);
				// 比较服务器与本地的我的资源数量，提示可恢复的历史数据
				int iCountByService=FlashInterfaceUtil.getMyFlashCountByUserID(Tools.getLocalPrefByInt(HomeActivity.this, "UserID"));
				int iCountByLocal=mMyFlashDB.getMyFlashCountByLocal();
				if (iCountByLocal<iCountByService){
					Toast.makeText(HomeActivity.this, getResources().getString(R.string.toast_history_data_restore).replace("@count@", String.valueOf(iCountByService-iCountByLocal)),
							Toast.LENGTH_LONG).show();
				}
			}
		}, 1000);
		
		//判断是否显示去广告字样
	    NotifyDialogUtil.showDelAdsDialog(HomeActivity.this);
	}

	/**
	 * Back opens the exit confirmation instead of finishing; returning true consumes the key.
	 * Other keys fall through to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				ConfirmExit();// 按返回键时确认是否退出
				ret = true;
				break;
			default:
				ret = super.onKeyDown(keyCode, event);
				break;
		}
		return ret;
	}

	/**
	 * Whether and how the app exits is decided inside NotifyDialogUtil.
	 */
	public void ConfirmExit() {
		NotifyDialogUtil.showConfirmExitDialog(HomeActivity.this);
	}

	@Override
	public void onDestroy() {
		// Closing the shared handle ends use of mFlashDB, mMyFlashDB and mCategoryDB. Nothing may
		// query them after this, so the delayed first load is removed first.
		handler.removeCallbacksAndMessages(null);
		mDatabase.close();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		for(int i = 0; i < 10; i++) {  
            System.gc();  
          
        }  
		super.onPause();
		// Paired with MobclickAgent.onResume in onResume.
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		for(int i = 0; i < 10; i++) {  
            System.gc();  
          
        }  
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * 初始化页卡头标
	 */
	private void InitTextView() {
		// The header indices 0, 1 and 2 match the order in which InitViewPager adds the pages.
		t1 = (TextView) findViewById(R.id.text1);
		t2 = (TextView) findViewById(R.id.text2);
		t3 = (TextView) findViewById(R.id.text3);

		t1.setOnClickListener(new MyOnClickListener(0));
		t2.setOnClickListener(new MyOnClickListener(1));
		t3.setOnClickListener(new MyOnClickListener(2));
	}

	/**
	 * 初始化ViewPager
	 */
	private void InitViewPager() {
		// For each page, the layout is inflated and its list field is assigned before
		// initListView, because initListView configures that field.
		mPager = (ViewPager) findViewById(R.id.vPager);
		listViews = new ArrayList<View>();
		LayoutInflater mInflater = getLayoutInflater();
		View view = mInflater.inflate(R.layout.vp_draglistview_best, null);
		mListviewFlashBest = (DragListView) view.findViewById(R.id.listviewBest);
		initListView(0);
		listViews.add(view);
		view = mInflater.inflate(R.layout.vp_draglistview_new, null);
		mListviewFlashNew = (DragListView) view.findViewById(R.id.listviewNew);
		initListView(1);
		listViews.add(view);
		view = mInflater.inflate(R.layout.vp_draglistview_hot, null);
		mListviewFlashHot = (DragListView) view.findViewById(R.id.listviewHot);
		initListView(2);
		listViews.add(view);
		// The three pages are fixed; the adapter serves them from listViews.
		mPager.setAdapter(new MyPagerAdapter(listViews));
		mPager.setCurrentItem(0);
		// Constructed here, after InitImageView, so its fields one and two are computed from the
		// real offset and bmpW.
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * 初始化头标ImageView
	 */
	private void InitImageView() {
		cursor = (ImageView) findViewById(R.id.cursor);
		// The bitmap is decoded only to read its width.
		bmpW = BitmapFactory.decodeResource(getResources(),
				R.drawable.title_tab_line).getWidth();// 获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// Example: a 480 px wide screen and a 60 px bitmap give 480 / 3 = 160 and (160 - 60) / 2 =
		// 50, so the cursor starts 50 px in, centred in the first third.
		offset = (screenW / 3 - bmpW) / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		// Only the starting position is set through the image matrix; later moves are
		// TranslateAnimations kept with fill-after.
		cursor.setImageMatrix(matrix);// 设置动画初始位置
	}

	/** 头标点击监听 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// Selecting the page triggers MyOnPageChangeListener.onPageSelected, which moves the
			// cursor.
			mPager.setCurrentItem(index);
		}
	};

	/**
	 * ViewPager切换监听方法
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Distance from the cursor's spot in one third to the same spot in the next. With offset
		 * 50 and bmpW 60, one is 160 and two is 320.
		 */
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;// 页卡1 -> 页卡3 偏移量

		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * The start and end X positions come from currIndex and the new page. Page 1 ends at one
		 * and page 2 ends at two; a move that starts from page 0 begins at offset. For example,
		 * going from page 2 to page 1 with one = 160 animates from 320 to 160.
		 */
		public void onPageSelected(int arg0) {
			Animation animation = null;
			switch (arg0) {
				case 0:
					switch (currIndex) {
						case 1:
							animation = new TranslateAnimation(one, 0, 0, 0);
							break;
						case 2:
							animation = new TranslateAnimation(two, 0, 0, 0);
							break;
					}
					break;
				case 1:
					switch (currIndex) {
						case 0:
							animation = new TranslateAnimation(offset, one, 0, 0);
							break;
						case 2:
							animation = new TranslateAnimation(two, one, 0, 0);
							break;
					}
					break;
				case 2:
					switch (currIndex) {
						case 0:
							animation = new TranslateAnimation(offset, two, 0, 0);
							break;
						case 1:
							animation = new TranslateAnimation(one, two, 0, 0);
							break;
					}
					break;
			}
			// Recorded before the animation starts, so the next selection begins from this page.
			currIndex = arg0;
			// The view itself is never moved; without fill-after the cursor would jump back when
			// the animation ends.
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			cursor.startAnimation(animation);
		}
	}

	/**
	 * 填充ViewPager的数据适配器
	 */
	public class MyPagerAdapter extends PagerAdapter {
		/**
		 * The same list as listViews. Views stay in it after destroyItem, so instantiateItem can
		 * re-add the same instance.
		 */
		public List<View> mPageListViews;

		public MyPagerAdapter(List<View> mListViews) {
			mPageListViews = mListViews;
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(mPageListViews.get(arg1));
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {
			return mPageListViews.size();
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(mPageListViews.get(arg1), 0);
			return mPageListViews.get(arg1);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == (arg1);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved; restoreState ignores its input.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}

	/**
	 * Wires one list: it creates the adapter, shows page iPage + 1 (1 at startup), makes this
	 * activity the refresh, load-more and click listener, and shows the loading state until the
	 * delayed first load sets LV_NORMAL. A type other than 0, 1 or 2 does nothing.
	 */
	public void initListView(int iListType) {
		switch(iListType) {
			case 0:	
				//初始化Adapter
				initAdapter(iListType);
				mListviewFlashBest.setAdapter(mListviewAdapterFlashBest);
				mListviewFlashBest.setCurrentPage(String.valueOf(iPageFlashBest+1));
				mListviewFlashBest.setOnRefreshListener(this);			
				mListviewFlashBest.setOnItemClickListener(this);
				mListviewFlashBest.updateLoadMoreViewState(DragListView.DListViewLoadingMore.LV_LOADING);
				break;
			case 1:
				//初始化Adapter
				initAdapter(iListType);
				mListviewFlashNew.setAdapter(mListviewAdapterFlashNew);
				mListviewFlashNew.setCurrentPage(String.valueOf(iPageFlashNew+1));
				mListviewFlashNew.setOnRefreshListener(this);
				mListviewFlashNew.setOnItemClickListener(this);
				mListviewFlashNew.updateLoadMoreViewState(DragListView.DListViewLoadingMore.LV_LOADING);
				break;
			case 2:	
				//初始化Adapter
				initAdapter(iListType);
				mListviewFlashHot.setAdapter(mListviewAdapterFlashHot);
				mListviewFlashHot.setCurrentPage(String.valueOf(iPageFlashHot+1));
				mListviewFlashHot.setOnRefreshListener(this);
				mListviewFlashHot.setOnItemClickListener(this);
				mListviewFlashHot.updateLoadMoreViewState(DragListView.DListViewLoadingMore.LV_LOADING);
				break;
		}
	}
	
	/**
     * 资源LIST子项点击事件监听
     */
	@Override
	public void onItemClick(AdapterView<?> parentview, View view,
			int position, long id) {
		// Rows with id -1 and position 0 are ignored. Data rows start at position 1, so row 1 maps
		// to bean index 0.
		if (id != -1) {
			if (position >= 1) {
				// The parent's view ID selects the bean list and the list type passed on to
				// playFlashStartActivity.
				switch(parentview.getId()) {
					case R.id.listviewBest:	
						// ClickIsDownload is stored by the first-click dialog. If the item's flash
						// ID is already in mMyFlashDB, only a toast is shown, with "@flash@"
						// replaced by the item's name; otherwise the item is downloaded.
						if(Tools.getLocalPrefByBool(HomeActivity.this, "ClickIsDownload")) {
							if(mMyFlashDB.isExistsByFlashID(itemsFlashDataBest.get(position - 1).getFlash_ID())) {
								Toast.makeText(
										HomeActivity.this, getResources().getString(R.string.flash_download_flash_exists).replace("@flash@", itemsFlashDataBest.get(position - 1).getFlash_Name()),
										Toast.LENGTH_SHORT).show();
							}else{
								downloadFlashDataToLocal(itemsFlashDataBest.get(position - 1));
							}
						}else{
							// 跳转到播放页面 
							playFlashStartActivity(position - 1, 0);
						}
						break;
					case R.id.listviewNew:	
						if(Tools.getLocalPrefByBool(HomeActivity.this, "ClickIsDownload")) {
							if(mMyFlashDB.isExistsByFlashID(itemsFlashDataNew.get(position - 1).getFlash_ID())) {
								Toast.makeText(
										HomeActivity.this, getResources().getString(R.string.flash_download_flash_exists).replace("@flash@", itemsFlashDataNew.get(position - 1).getFlash_Name()),
										Toast.LENGTH_SHORT).show();
							}else{
								downloadFlashDataToLocal(itemsFlashDataNew.get(position - 1));
							}
						}else{
							// 跳转到播放页面  
							playFlashStartActivity(position - 1, 1);
						}
						break;
					case R.id.listviewHot:	
						if(Tools.getLocalPrefByBool(HomeActivity.this, "ClickIsDownload")) {
							if(mMyFlashDB.isExistsByFlashID(itemsFlashDataHot.get(position - 1).getFlash_ID())) {
								Toast.makeText(
										HomeActivity.this, getResources().getString(R.string.flash_download_flash_exists).replace("@flash@", itemsFlashDataHot.get(position - 1).getFlash_Name()),
										Toast.LENGTH_SHORT).show();
							}else{
								downloadFlashDataToLocal(itemsFlashDataHot.get(position - 1));
							}
						}else{
							// 跳转到播放页面  
							playFlashStartActivity(position - 1, 2);
						}
						break;
				}
			}
		}
	}
	
	/**
	 * Each adapter wraps its list's map list and receives imageMsgHandler for thumbnails.
	 * initListView calls this once per list.
	 */
	private void initAdapter(int iListType) {
		switch(iListType) {
			case 0:	
				mListviewAdapterFlashBest = new ListAdapterUtil(mapFlashDataBest, HomeActivity.this, imageMsgHandler);
				break;
			case 1:
				mListviewAdapterFlashNew = new ListAdapterUtil(mapFlashDataNew, HomeActivity.this, imageMsgHandler);
				break;
			case 2:	
				mListviewAdapterFlashHot = new ListAdapterUtil(mapFlashDataHot, HomeActivity.this, imageMsgHandler);
				break;
		}
	}
	
	/**
     * 上拉加载下一页资源，存储到本地后再从本地读取
     */
	public void loadData(int iListType) {
		// Advances the counter, fetches that page from the server, inserts each bean into the
		// local DB, then reads the same page back from the local DB and appends the rows. If the
		// server returns null, the counter still moves forward and nothing is added. Callers clear
		// the bean list and adapter first. The second argument (5, 1 or 2) for each list matches
		// the first-load and refresh calls.
		switch(iListType) {
		case 0:	
			iPageFlashBest++;
			List<FlashModelBean> arrListFlashBest = new ArrayList<FlashModelBean>();		
			arrListFlashBest = FlashInterfaceUtil.getFlashDataByJson(0, 5, PAGESIZE, iPageFlashBest);
			if (arrListFlashBest != null) {
				for (int i = 0; i < arrListFlashBest.size(); i++) {
					mFlashDB.insertFlashInfo(arrListFlashBest.get(i));
				}
				// The rows come from the local DB read, not from the fetched beans, so they show
				// the records stored for this page.
				arrListFlashBest = mFlashDB.getFlashDataByLocalDB(0, 5, iPageFlashBest);
				for (int i = 0; i < arrListFlashBest.size(); i++) {
					mListviewAdapterFlashBest.addItem(addFlashMapData(arrListFlashBest.get(i), iListType));
				}
			}
			break;
		case 1:
			iPageFlashNew++;
			List<FlashModelBean> arrListFlashNew = new ArrayList<FlashModelBean>();
			arrListFlashNew = FlashInterfaceUtil.getFlashDataByJson(0, 1, PAGESIZE, iPageFlashNew);
			if (arrListFlashNew != null) {
				for (int i = 0; i < arrListFlashNew.size(); i++) {
					mFlashDB.insertFlashInfo(arrListFlashNew.get(i));
				}
				arrListFlashNew = mFlashDB.getFlashDataByLocalDB(0, 1, iPageFlashNew);
				for (int i = 0; i < arrListFlashNew.size(); i++) {
					mListviewAdapterFlashNew.addItem(addFlashMapData(arrListFlashNew.get(i), iListType));
				}
			}
			break;
		case 2:
			iPageFlashHot++;
			List<FlashModelBean> arrListFlashHot = new ArrayList<FlashModelBean>();
			arrListFlashHot = FlashInterfaceUtil.getFlashDataByJson(0, 2, PAGESIZE, iPageFlashHot);
			if (arrListFlashHot != null) {
				for (int i = 0; i < arrListFlashHot.size(); i++) {
					mFlashDB.insertFlashInfo(arrListFlashHot.get(i));
				}
				arrListFlashHot = mFlashDB.getFlashDataByLocalDB(0, 2, iPageFlashHot);
				for (int i = 0; i < arrListFlashHot.size(); i++) {
					mListviewAdapterFlashHot.addItem(addFlashMapData(arrListFlashHot.get(i), iListType));
				}
			}
			break;
		}
	}
	
	/**
     * 向上滑动页面时，读取本地存储上一页的资源
     */
	public void loadPrivData(int iListType) {
		// No server call: the previous page is read only from the local DB. onRefresh calls this
		// only when the counter is above 0, so the page index stays non-negative.
		switch(iListType) {
			case 0:	
				iPageFlashBest--;
				List<FlashModelBean> arrListFlashBest = new ArrayList<FlashModelBean>();		
				arrListFlashBest = mFlashDB.getFlashDataByLocalDB(0, 5, iPageFlashBest);
				for (int i = 0; i < arrListFlashBest.size(); i++) {
					// Inserting at index i keeps the rows in DB order. The bean list is appended
					// in the same order, so with both lists cleared beforehand the indexes line
					// up.
					mListviewAdapterFlashBest.addItem(i, addFlashMapData(arrListFlashBest.get(i), iListType));
				}
				break;
			case 1:
				iPageFlashNew--;
				List<FlashModelBean> arrListFlashNew = new ArrayList<FlashModelBean>();
				arrListFlashNew = mFlashDB.getFlashDataByLocalDB(0, 1, iPageFlashNew);
				for (int i = 0; i < arrListFlashNew.size(); i++) {
					mListviewAdapterFlashNew.addItem(i, addFlashMapData(arrListFlashNew.get(i), iListType));
				}
				break;
			case 2:
				iPageFlashHot--;
				List<FlashModelBean> arrListFlashHot = new ArrayList<FlashModelBean>();
				arrListFlashHot = mFlashDB.getFlashDataByLocalDB(0, 2, iPageFlashHot);
				for (int i = 0; i < arrListFlashHot.size(); i++) {
					mListviewAdapterFlashHot.addItem(i, addFlashMapData(arrListFlashHot.get(i), iListType));
				}
				break;
		}
	}
	
	/**
     * 记录资源数据，并生成ListAdapter使用的列表项
     */
	public Map<String, Object> addFlashMapData(FlashModelBean mLocalData, int iListType) {
		// The bean is appended to its list even when it is null, so bean indexes stay aligned with
		// adapter rows; a null bean returns a null map. A type other than 0, 1 or 2 stores the
		// bean nowhere and leaves icon_tag empty.
		String icon_tag="";
		switch(iListType) {
			case 0:	
				itemsFlashDataBest.add(mLocalData);
				icon_tag="0";
				break;
			case 1:	
				itemsFlashDataNew.add(mLocalData);
				icon_tag="1";
				break;
			case 2:	
				itemsFlashDataHot.add(mLocalData);
				icon_tag="2";
				break;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		if (mLocalData!=null){
			map.put("icon", mLocalData.getFlash_Icon_URL());
			// The list digit is put in front of the URL. For example, the same icon URL gives "0"
			// + URL in Best and "1" + URL in New, so icon_tag differs between lists.
			map.put("icon_tag", icon_tag+mLocalData.getFlash_Icon_URL());
			map.put("title", mLocalData.getFlash_Name());
			map.put("play_count", String.valueOf(mLocalData.getCount_Play()));
			map.put("create_date", mLocalData.getTime_Create());
			// Each row costs one category-name lookup in the local DB.
			map.put("category_name", mCategoryDB.getNameByCategoryID(mLocalData.getCategory_ID()));
			map.put("good_count", String.valueOf(mLocalData.getCount_Good()));
		}else{
			map=null;
		}
		
		return map;
	}
	
	/**
	 * 跳转到播放页面 
	 * 
	 */
	public void playFlashStartActivity(int mCurrentPos, int iListType) {
		// Until IsNotFirstPlay is true, the choice dialog is shown instead. Both of its buttons
		// set the pref, so after either choice later clicks skip the dialog.
		if(!Tools.getLocalPrefByBool(HomeActivity.this, "IsNotFirstPlay")){
			showDialogChoosePlayOrDownload(mCurrentPos, iListType);
		}else{
			int iFlashID = 0;
			String sFlashName = "";
			String sFlashUrl = "";
			switch(iListType) {
				case 0:	
					iFlashID=itemsFlashDataBest.get(mCurrentPos).getFlash_ID();
					sFlashName=itemsFlashDataBest.get(mCurrentPos).getFlash_Name();
					sFlashUrl=itemsFlashDataBest.get(mCurrentPos).getFlash_Play_URL();
					break;
				case 1:	
					iFlashID=itemsFlashDataNew.get(mCurrentPos).getFlash_ID();
					sFlashName=itemsFlashDataNew.get(mCurrentPos).getFlash_Name();
					sFlashUrl=itemsFlashDataNew.get(mCurrentPos).getFlash_Play_URL();
					break;
				case 2:	
					iFlashID=itemsFlashDataHot.get(mCurrentPos).getFlash_ID();
					sFlashName=itemsFlashDataHot.get(mCurrentPos).getFlash_Name();
					sFlashUrl=itemsFlashDataHot.get(mCurrentPos).getFlash_Play_URL();
					break;
			}
			
			// The play count is updated for the stored UserID before the player starts.
			mFlashDB.updateUserFlashPlayCount(Tools.getLocalPrefByInt(HomeActivity.this, "UserID"), iFlashID);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// Extras read by FlashPlayActivity; isBaby is always false from this screen.
			bundle.putBoolean("isAdShow", Tools.getLocalPrefByBool(HomeActivity.this, "isAdShow"));
			bundle.putInt("flash_id", iFlashID);
			bundle.putString("flash_name", sFlashName);
			bundle.putString("flash_play_url", sFlashUrl);
			bundle.putBoolean("isBaby", false);
			intent.putExtras(bundle);
			intent.setClass(HomeActivity.this, FlashPlayActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * 对话框问播放或者下载 
	 * 
	 */
	public void showDialogChoosePlayOrDownload(final int mCurrentPos, final int iListType) {
		// The download button saves the choice and downloads the item. The play button saves the
		// choice and calls playFlashStartActivity again, which now takes its play branch because
		// IsNotFirstPlay has just been set.
		AlertDialog.Builder ad = new AlertDialog.Builder(HomeActivity.this);
		ad.setTitle(getResources().getString(R.string.dialog_title_exit));
		ad.setMessage(getResources().getString(R.string.dialog_listclick_choose));
		ad.setPositiveButton(getResources().getString(R.string.button_listclick_choose_download),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int i) {
						Tools.setLocalPrefByBool(HomeActivity.this, "IsNotFirstPlay", true);
						Tools.setLocalPrefByBool(HomeActivity.this, "ClickIsDownload", true);
						switch(iListType) {
							case 0:	
								downloadFlashDataToLocal(itemsFlashDataBest.get(mCurrentPos));
								break;
							case 1:	
								downloadFlashDataToLocal(itemsFlashDataNew.get(mCurrentPos));
								break;
							case 2:	
								downloadFlashDataToLocal(itemsFlashDataHot.get(mCurrentPos));
								break;
						}
					}
				});
		ad.setNeutralButton(getResources().getString(R.string.button_listclick_choose_play), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int i) {
						Tools.setLocalPrefByBool(HomeActivity.this, "IsNotFirstPlay", true);
						Tools.setLocalPrefByBool(HomeActivity.this, "ClickIsDownload", false);
						// 播放Flash到资源播放页面
						playFlashStartActivity(mCurrentPos, iListType);
					}
				});
		ad.show();
	}
	
	/**
     * 加载下载资源到本地存储之中
     * 
     * @param mFlashDownlaod
     *            下载的资源数据
     * @return void
     */
	public void downloadFlashDataToLocal(FlashModelBean mFlashDownlaod) {
		// With isAdShow set, each download costs 10 score. A score of 25 pays 10 and downloads,
		// leaving 15; a score of 9 shows a dialog that offers ScoreActivity. The score change is
		// made before the download is started. Without isAdShow, downloads are free.
		if (Tools.getLocalPrefByBool(HomeActivity.this, "isAdShow")) {	
			if (Tools.getLocalPrefByInt(HomeActivity.this, "UserScore") >= 10) {
				UserUtil.setUserScoreByLocal(HomeActivity.this, -10);
				// 下载Flash到本地配置表中
				mDownloadFlash.downloadFlashData(mFlashDownlaod);
			}else {
				AlertDialog.Builder ad = new AlertDialog.Builder(HomeActivity.this);
				// The search key is swallowed. Together with setCancelable(false), the dialog
				// closes only through its buttons.
				ad.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_SEARCH) {
							return true; // 拦截
						}

						return false;
					}
				});

				ad.setCancelable(false);
				ad.setTitle(getResources().getString(R.string.dialog_noscore_title));
				ad.setMessage(getResources().getString(R.string.frame_noscore_text));
				ad.setPositiveButton(getResources().getString(R.string.dialog_button_yes),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int i) {
								Intent intent = new Intent();
								intent.setClass(HomeActivity.this,ScoreActivity.class);
								HomeActivity.this.startActivity(intent);
							}
						});
				ad.setNegativeButton(getResources().getString(R.string.dialog_button_no), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int i) {
							}
						});
				ad.show();
			}
		} else {
			// 下载Flash到本地配置表中
			mDownloadFlash.downloadFlashData(mFlashDownlaod);
		}
	}
	
	/**
     * 下拉刷新页面
     * 
     * @param viewID
     *            页面视图ID
     * @return void
     */  
	@Override
	public void onRefresh(final int viewID) {
		// Pull-down handling runs one second later. Above page 0, the list is cleared and the
		// previous page is shown from the local DB: for example, iPage 2 (page 3) becomes iPage 1
		// (page 2). On page 0, the list is refetched from the server only if it holds fewer than
		// PAGESIZE rows; a full first page is left as it is. The list is told the refresh is
		// complete in every case.
		switch(viewID) {
			case R.id.listviewBest:	
				handler.postDelayed(new Runnable() {
					public void run() {
						if (iPageFlashBest>0){
							// removeAll on itself empties the bean list. It must be cleared
							// together with the adapter's cleanItem so indexes stay aligned.
							itemsFlashDataBest.removeAll(itemsFlashDataBest);
							mListviewAdapterFlashBest.cleanItem();
							loadPrivData(0);
							mListviewFlashBest.setCurrentPage(String.valueOf(iPageFlashBest+1));
							mListviewAdapterFlashBest.notifyDataSetChanged();
							// Row 1 is the first data row, as the position - 1 mapping in
							// onItemClick shows.
							mListviewFlashBest.setSelection(1);
						}else{
							if (itemsFlashDataBest.size()<PAGESIZE) {
								itemsFlashDataBest.removeAll(itemsFlashDataBest);
								mListviewAdapterFlashBest.cleanItem();
								List<FlashModelBean> arrListFlashBest = new ArrayList<FlashModelBean>();		
								arrListFlashBest = FlashInterfaceUtil.getFlashDataByJson(0, 5, PAGESIZE, 0);
								if (arrListFlashBest != null) {
									for (int i = 0; i < arrListFlashBest.size(); i++) {
										mFlashDB.insertFlashInfo(arrListFlashBest.get(i));
									}
									arrListFlashBest = mFlashDB.getFlashDataByLocalDB(0, 5, 0);
									for (int i = 0; i < arrListFlashBest.size(); i++) {
										mListviewAdapterFlashBest.addItem(addFlashMapData(arrListFlashBest.get(i), 0));
									}
								}
								mListviewFlashBest.setCurrentPage(String.valueOf(iPageFlashBest+1));
								mListviewAdapterFlashBest.notifyDataSetChanged();
								mListviewFlashBest.setSelection(1);
							}
						}
						mListviewFlashBest.onRefreshComplete();
					}
				}, 1000);
				
				break;
			case R.id.listviewNew:	
				handler.postDelayed(new Runnable() {
					public void run() {
						if (iPageFlashNew>0){
							itemsFlashDataNew.removeAll(itemsFlashDataNew);
							mListviewAdapterFlashNew.cleanItem();
							loadPrivData(1);
							mListviewFlashNew.setCurrentPage(String.valueOf(iPageFlashNew+1));
							mListviewAdapterFlashNew.notifyDataSetChanged();
							mListviewFlashNew.setSelection(1);
						}else{
							if (itemsFlashDataNew.size()<PAGESIZE) {
								itemsFlashDataNew.removeAll(itemsFlashDataNew);
								mListviewAdapterFlashNew.cleanItem();
								List<FlashModelBean> arrListFlashNew = new ArrayList<FlashModelBean>();		
								arrListFlashNew = FlashInterfaceUtil.getFlashDataByJson(0, 1, PAGESIZE, 0);
								if (arrListFlashNew != null) {
									for (int i = 0; i < arrListFlashNew.size(); i++) {
										mFlashDB.insertFlashInfo(arrListFlashNew.get(i));
									}
									arrListFlashNew = mFlashDB.getFlashDataByLocalDB(0, 1, 0);
									for (int i = 0; i < arrListFlashNew.size(); i++) {
										mListviewAdapterFlashNew.addItem(addFlashMapData(arrListFlashNew.get(i), 1));
									}
								}
								mListviewFlashNew.setCurrentPage(String.valueOf(iPageFlashNew+1));
								mListviewAdapterFlashNew.notifyDataSetChanged();
								mListviewFlashNew.setSelection(1);
							}
						}
						mListviewFlashNew.onRefreshComplete();
					}
				}, 1000);
				
				break;
			case R.id.listviewHot:	
				handler.postDelayed(new Runnable() {
					public void run() {
						if (iPageFlashHot>0){
							itemsFlashDataHot.removeAll(itemsFlashDataHot);
							mListviewAdapterFlashHot.cleanItem();
							loadPrivData(2);
							mListviewFlashHot.setCurrentPage(String.valueOf(iPageFlashHot+1));
							mListviewAdapterFlashHot.notifyDataSetChanged();
							mListviewFlashHot.setSelection(1);
						}else{
							if (itemsFlashDataHot.size()<PAGESIZE) {
								itemsFlashDataHot.removeAll(itemsFlashDataHot);
								mListviewAdapterFlashHot.cleanItem();
								List<FlashModelBean> arrListFlashHot = new ArrayList<FlashModelBean>();		
								arrListFlashHot = FlashInterfaceUtil.getFlashDataByJson(0, 2, PAGESIZE, 0);
								if (arrListFlashHot != null) {
									for (int i = 0; i < arrListFlashHot.size(); i++) {
										mFlashDB.insertFlashInfo(arrListFlashHot.get(i));
									}
									arrListFlashHot = mFlashDB.getFlashDataByLocalDB(0, 2, 0);
									for (int i = 0; i < arrListFlashHot.size(); i++) {
										mListviewAdapterFlashHot.addItem(addFlashMapData(arrListFlashHot.get(i), 2));
									}
								}
								mListviewFlashHot.setCurrentPage(String.valueOf(iPageFlashHot+1));
								mListviewAdapterFlashHot.notifyDataSetChanged();
								mListviewFlashHot.setSelection(1);
							}
						}
						mListviewFlashHot.onRefreshComplete();
					}
				}, 1000);
				
				break;
		}
	}
	
	/**
     * 上拉加载页面
     * 
     * @param viewID
     *            页面视图ID
     * @return void
     */  
	@Override
	public void onLoadMore(final int viewID) {
		// Pull-up handling runs one second later and loads the next page only when the list holds
		// at least PAGESIZE rows. For example, 10 rows on iPage 0 lead to iPage 1 being fetched,
		// while 7 rows load nothing. Either way, the list is told loading is complete and given
		// false.
		switch(viewID) {
			case R.id.listviewBest:	
				handler.postDelayed(new Runnable() {
					public void run() {
						// A loaded next page replaces the rows rather than adding to them, so both
						// lists are cleared before loadData.
						if (itemsFlashDataBest.size()>=PAGESIZE) {
					        itemsFlashDataBest.removeAll(itemsFlashDataBest);
					        mListviewAdapterFlashBest.cleanItem();
					        loadData(0);
					        mListviewFlashBest.setCurrentPage(String.valueOf(iPageFlashBest+1));
					        mListviewAdapterFlashBest.notifyDataSetChanged(); 
					        mListviewFlashBest.setSelection(1);
						}		 
						mListviewFlashBest.onLoadMoreComplete(false);
					}
				}, 1000);

				break;
			case R.id.listviewNew:	
				handler.postDelayed(new Runnable() {
					public void run() {
						if (itemsFlashDataNew.size()>=PAGESIZE) {
					        itemsFlashDataNew.removeAll(itemsFlashDataNew);
					        mListviewAdapterFlashNew.cleanItem();
					        loadData(1);
					        mListviewFlashNew.setCurrentPage(String.valueOf(iPageFlashNew+1));
					        mListviewAdapterFlashNew.notifyDataSetChanged(); 
					        mListviewFlashNew.setSelection(1);
						}		 
						mListviewFlashNew.onLoadMoreComplete(false);
					}
				}, 1000);

				break;
			case R.id.listviewHot:	
				handler.postDelayed(new Runnable() {
					public void run() {
						if (itemsFlashDataHot.size()>=PAGESIZE) {
					        itemsFlashDataHot.removeAll(itemsFlashDataHot);
					        mListviewAdapterFlashHot.cleanItem();
					        loadData(2);
					        mListviewFlashHot.setCurrentPage(String.valueOf(iPageFlashHot+1));
					        mListviewAdapterFlashHot.notifyDataSetChanged(); 
					        mListviewFlashHot.setSelection(1);
						}		 
						mListviewFlashHot.onLoadMoreComplete(false);
					}
				}, 1000);

				break;
		}
	}
	
	/**
     * 初始化读取最佳数据
     * 
     * @return void
     */
	public void loadBestDataAndRefreshList(int iPageNum){
		// Appends rows without clearing and leaves iPageFlashBest unchanged; onCreate calls it
		// with 0, the counter's starting value. A null server result adds no rows, but the list is
		// still notified and row 1 is selected.
		List<FlashModelBean> arrListFlashBest = new ArrayList<FlashModelBean>();		
		arrListFlashBest = FlashInterfaceUtil.getFlashDataByJson(0, 5, PAGESIZE, iPageNum);
		if (arrListFlashBest != null) {
			for (int i = 0; i < arrListFlashBest.size(); i++) {
				mFlashDB.insertFlashInfo(arrListFlashBest.get(i));
			}
			arrListFlashBest = mFlashDB.getFlashDataByLocalDB(0, 5, iPageNum);
			for (int i = 0; i < arrListFlashBest.size(); i++) {
				mListviewAdapterFlashBest.addItem(addFlashMapData(arrListFlashBest.get(i), 0));
			}			     	
		}
		mListviewAdapterFlashBest.notifyDataSetChanged();
		mListviewFlashBest.setSelection(1);
	}
	
	/**
     * 初始化读取最新数据
     * 
     * @return void
     */
	public void loadNewDataAndRefreshList(int iPageNum){
		// Same steps as loadBestDataAndRefreshList, for the New list with 1 as the second
		// argument; iPageFlashNew is unchanged.
		List<FlashModelBean> arrListFlashNew = new ArrayList<FlashModelBean>();		
		arrListFlashNew = FlashInterfaceUtil.getFlashDataByJson(0, 1, PAGESIZE, iPageNum);
		if (arrListFlashNew != null) {
			for (int i = 0; i < arrListFlashNew.size(); i++) {
				mFlashDB.insertFlashInfo(arrListFlashNew.get(i));
			}
			arrListFlashNew = mFlashDB.getFlashDataByLocalDB(0, 1, iPageNum);
			for (int i = 0; i < arrListFlashNew.size(); i++) {
				mListviewAdapterFlashNew.addItem(addFlashMapData(arrListFlashNew.get(i), 1));
			}			     	
		}
		mListviewAdapterFlashNew.notifyDataSetChanged();
		mListviewFlashNew.setSelection(1);
	}
	
	/**
     * 初始化读取最热数据
     * 
     * @return void
     */
	public void loadHotDataAndRefreshList(int iPageNum){
		// Same steps as loadBestDataAndRefreshList, for the Hot list with 2 as the second
		// argument; iPageFlashHot is unchanged.
		List<FlashModelBean> arrListFlashHot = new ArrayList<FlashModelBean>();		
		arrListFlashHot = FlashInterfaceUtil.getFlashDataByJson(0, 2, PAGESIZE, iPageNum);
		if (arrListFlashHot != null) {
			for (int i = 0; i < arrListFlashHot.size(); i++) {
				mFlashDB.insertFlashInfo(arrListFlashHot.get(i));
			}
			arrListFlashHot = mFlashDB.getFlashDataByLocalDB(0, 2, iPageNum);
			for (int i = 0; i < arrListFlashHot.size(); i++) {
				mListviewAdapterFlashHot.addItem(addFlashMapData(arrListFlashHot.get(i), 2));
			}			     	
		}
		mListviewAdapterFlashHot.notifyDataSetChanged();
		mListviewFlashHot.setSelection(1);
	}
}
