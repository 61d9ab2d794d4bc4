/*
 * Shows one category's flash items in two swipeable tabs, a "new" list (type 1) and a "hot" list
 * (type 2), each a DragListView. Each load fetches a page through FlashInterfaceUtil, stores each
 * bean with FlashDbUtil, rereads that page from the local database and turns each bean into a row
 * map while appending it to itemsDataNew or itemsDataHot, so click positions map back to beans.
 * iPageNew and iPageHot track the page shown: load-more advances it and refresh steps back. Clicks
 * play or download according to stored preferences, and a download may cost score.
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
import com.brivivex.edu.babysong.util.Tools;
import com.brivivex.edu.babysong.util.UserUtil;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles the refresh, load-more and item-click callbacks for both lists itself; each callback
 * tells the lists apart by the view ID it receives.
 */
public class FlashListActivity extends Activity implements DragListView.OnRefreshLoadingMoreListener, AdapterView.OnItemClickListener {
	
	/**
	 * Opened in onCreate and shared by the three database helpers; closed in onDestroy.
	 */
	SQLiteDatabase database;
	
	private ViewPager mPager;
	
	private List<View> listViews; 
	private ImageView cursor; 
	private TextView t1, t2; 
	/**
	 * Left margin in pixels that centres the tab underline under the first tab; set in
	 * InitImageView.
	 */
	private int offset = 0; 
	/**
	 * Pager page currently selected, 0 for new and 1 for hot, used to choose the direction of the
	 * underline animation.
	 */
	private int currIndex = 0; 
	/**
	 * Width in pixels of the underline bitmap.
	 */
	private int bmpW; 
	
	private Handler handler = new Handler();
	
	/**
	 * Items per page requested from the remote interface; refresh and load-more treat a list
	 * holding fewer than this as not a full page.
	 */
	private static final int PAGESIZE = 10;
	//软件底部广告栏
	LinearLayout adLayout;
	
	ListAdapterUtil mListviewAdapterNew, mListviewAdapterHot;
	
	DragListView mListviewNew, mListviewHot;
	
	/**
	 * Beans in the same order as the new list's adapter rows; cleared together with the adapter
	 * before each reload so that a row position minus one indexes it.
	 */
	List<FlashModelBean> itemsDataNew = new ArrayList<FlashModelBean>(); 
	List<Map<String, Object>> mapDataNew = new ArrayList<Map<String, Object>>();
	/**
	 * Same role as itemsDataNew, for the hot list.
	 */
	List<FlashModelBean> itemsDataHot = new ArrayList<FlashModelBean>(); 
	List<Map<String, Object>> mapDataHot = new ArrayList<Map<String, Object>>();
	/**
	 * Zero-based page index of each list; shown one-based through setCurrentPage.
	 */
	int iPageNew = 0;
	int iPageHot = 0;
	
	FlashDbUtil mFlashDB;
	MyFlashDbUtil mMyFlashDB;
	DownloadUtil mDownloadFlash;
	CategoryDbUtil mCategoryDB;
	
	/**
	 * Category read from the launching intent's "cate_id" extra, so the intent must carry extras.
	 */
	int currCategoryID = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flash_listview);

		currCategoryID = getIntent().getExtras().getInt("cate_id");
		
		database = DatabaseUtil.getDatabases(this);
		mFlashDB = new FlashDbUtil(this, database);
		mMyFlashDB = new MyFlashDbUtil(this, database);
		mCategoryDB = new CategoryDbUtil(this, database);
		mDownloadFlash = new DownloadUtil(this, mFlashDB, mMyFlashDB, null);
		
		//软件底部广告栏
		adLayout = (LinearLayout)findViewById(R.id.adLinearLayout);
		AdsUtil.getShowBannerAds(this, adLayout);
		
		// InitImageView must run before InitViewPager, because MyOnPageChangeListener computes its
		// distances from offset and bmpW when it is constructed there.
		InitTextView();
		InitImageView();
		InitViewPager();
		
		// After one second, loads page 0 of both lists and gives each the category's total item
		// count. It relies on the pager having already created both pages, since mListviewNew,
		// mListviewHot and their adapters are only assigned in MyPagerAdapter.instantiateItem.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				int count = FlashInterfaceUtil.getFlashCountByCID(currCategoryID);
				
				List<FlashModelBean> arrListFlashNew = new ArrayList<FlashModelBean>();
				arrListFlashNew = FlashInterfaceUtil.getFlashDataByJson(currCategoryID, 1, PAGESIZE, 0);
				if (arrListFlashNew != null) {
					for (int i=0; i<arrListFlashNew.size(); i++) {
						mFlashDB.insertFlashInfo(arrListFlashNew.get(i));
					}
					// Rows come from the local database rather than from the fetched beans, so the
					// list shows what the store holds for that page; when the fetch returns null
					// nothing is added.
					arrListFlashNew = mFlashDB.getFlashDataByLocalDB(currCategoryID, 1, 0);
					for (int i=0; i<arrListFlashNew.size(); i++) {
						mListviewAdapterNew.addItem(addNewDataToMap(arrListFlashNew.get(i)));
					}
				}
				mListviewAdapterNew.notifyDataSetChanged();
				// Selects row 1, the first item after row 0 of the DragListView.
				mListviewNew.setSelection(1);				
				mListviewNew.setItemCount(count);
				// Clears the loading state that initListView set.
				mListviewNew.updateLoadMoreViewState(DragListView.DListViewLoadingMore.LV_NORMAL);
				
				List<FlashModelBean> arrListFlashHot = new ArrayList<FlashModelBean>();
				arrListFlashHot = FlashInterfaceUtil.getFlashDataByJson(currCategoryID, 2, PAGESIZE, 0);
				if (arrListFlashHot != null) {
					for (int i=0; i<arrListFlashHot.size(); i++) {
						mFlashDB.insertFlashInfo(arrListFlashHot.get(i));
					}
					arrListFlashHot = mFlashDB.getFlashDataByLocalDB(currCategoryID, 2, 0);
					mListviewAdapterHot.cleanItem();
					for (int i=0; i<arrListFlashHot.size(); i++) {
						mListviewAdapterHot.addItem(addHotDataToMap(arrListFlashHot.get(i)));
					}
				}
				mListviewAdapterHot.notifyDataSetChanged();
				mListviewHot.setSelection(1);				
				mListviewHot.setItemCount(count);
				mListviewHot.updateLoadMoreViewState(DragListView.DListViewLoadingMore.LV_NORMAL);
				
			}
		}, 1000L);
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Home is reported as consumed; Back skips the superclass handling and is reported as not
		// handled here.
		switch(keyCode){
		case KeyEvent.KEYCODE_HOME:
			return true;
		case KeyEvent.KEYCODE_BACK:
			return false;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	public void onDestroy() {
		// Pending delayed loads and refreshes are cancelled before the database closes, so none of
		// them runs against a closed database.
		handler.removeCallbacksAndMessages(null);
		database.close();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pause and resume are also reported to MobclickAgent.
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Switches the pager to the tab index given at construction; attached to the two tab titles.
	 */
	public class MyOnClickListener implements View.OnClickListener { 
        private int index = 0;
        public MyOnClickListener(int i) { 
            index = i; 
        } 
        public void onClick(View v) { 
            mPager.setCurrentItem(index); 
        }; 
    };
	
	/**
	 * Slides the cursor underline between the two tabs. one is the distance from one tab's
	 * underline to the next: with a 480 px screen and an 80 px bitmap, offset is (240 - 80) / 2 =
	 * 80 and one is 80 * 2 + 80 = 240, half the screen. Both values are fixed when the listener is
	 * built.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{ 
		int one = offset * 2 + bmpW;
		int two = one * 2;
        @SuppressWarnings("deprecation")
		public void onPageSelected(int arg0) { 
            Animation animation = null; 
            switch (arg0) { 
	            case 0: 
		            // Returning from the hot tab slides from one back to 0; leaving the new tab
		            // slides from offset to one.
		            if (currIndex == 1) { 
		                animation = new TranslateAnimation(one, 0, 0, 0); 
		            } 
		            break; 
	            case 1: 
		            if (currIndex == 0) { 
		                animation = new TranslateAnimation(offset, one, 0, 0); 
		            } 			    		
		            break; 
	            } 
	            currIndex = arg0;		    	
	            // fillAfter keeps the underline at the animation's end position.
	            animation.setFillAfter(true);
	            animation.setDuration(300);
	            cursor.startAnimation(animation);
       } 
        public void onPageScrollStateChanged(int arg0) {} 
        public void onPageScrolled(int arg0, float arg1, int arg2) {} 
    }; 
    
    /**
     * Serves the two inflated page views; each time a page is instantiated, its DragListView is
     * looked up and wired to a freshly built adapter through initListView.
     */
    public class MyPagerAdapter extends PagerAdapter{ 
    	public List<View> mListViews; 

        public MyPagerAdapter(List<View> mListViews) { 
         this.mListViews = mListViews; 
        } 

        public void destroyItem(View arg0, int arg1, Object arg2) { 
         ((ViewPager) arg0).removeView(mListViews.get(arg1)); 
        } 

        public void finishUpdate(View arg0) {} 

        public int getCount() { 
         return mListViews.size(); 
        } 

        public Object instantiateItem(View arg0, int arg1){            
        	switch (arg1) {
	            case 0:
	            		mListviewNew = (DragListView)(mListViews.get(arg1).findViewById(R.id.listviewNew));
	            		initListView(true);
	            	break;
	            case 1:
	            		mListviewHot = (DragListView)(mListViews.get(arg1).findViewById(R.id.listviewHot));
	            		initListView(false);
	            	break;
        	}

    		((ViewPager) arg0).addView(mListViews.get(arg1), 0);
            return mListViews.get(arg1);
        } 

        /**
         * An identity check works because instantiateItem returns the page view itself as the key.
         */
        public boolean isViewFromObject(View arg0, Object arg1) { 
         return arg0 == arg1; 
        } 

        public void restoreState(Parcelable arg0, ClassLoader arg1) { 

        } 

        /**
         * No pager state is saved.
         */
        public Parcelable saveState() { 
           return null; 
        } 

        public void startUpdate(View arg0) {} 
    };    
		
	/**
	 * Sets the two tab titles and makes clicking either one switch the pager to that tab.
	 */
	private void InitTextView() { 
		t1 = (TextView) findViewById(R.id.text1); 
		t2 = (TextView) findViewById(R.id.text2);
		
		t1.setText(getResources().getString(R.string.tab_flash_title1));
		t2.setText(getResources().getString(R.string.tab_flash_title2));
		
		t1.setOnClickListener(new MyOnClickListener(0)); 
		t2.setOnClickListener(new MyOnClickListener(1)); 
	}

	/**
	 * Inflates the new and hot page layouts in that order, so pager position 0 is new and 1 is
	 * hot, matching the cases in instantiateItem and onPageSelected.
	 */
	private void InitViewPager() { 
		mPager = (ViewPager) findViewById(R.id.vPager); 
		listViews = new ArrayList<View>(); 
		
		LayoutInflater mInflater = getLayoutInflater(); 
		listViews.add(mInflater.inflate(R.layout.vp_listview_new, null)); 
		listViews.add(mInflater.inflate(R.layout.vp_listview_hot, null)); 
		
		mPager.setAdapter(new MyPagerAdapter(listViews)); 
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener()); 
	}

	private void InitImageView() {
		cursor = (ImageView) findViewById(R.id.cursor); 
		// The bitmap is decoded only to read its width.
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.title_tab_line).getWidth(); 
		DisplayMetrics dm = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
		int screenW = dm.widthPixels; 
		// Each tab is half the screen wide; offset is the gap on each side of the bitmap within
		// that half.
		offset = (screenW / 2 - bmpW) / 2; 
		Matrix matrix = new Matrix(); 
		matrix.postTranslate(offset, 0); 
		cursor.setImageMatrix(matrix);
	}
	
	/**
	 * Attaches the adapter, shows the one-based page number, registers this activity for refresh,
	 * load-more and clicks, and leaves the list in the loading state until the first load
	 * finishes.
	 */
	public void initListView(boolean bIsNew){
		if (bIsNew) {
			initAdapter(true);
			mListviewNew.setAdapter(mListviewAdapterNew);
			mListviewNew.setCurrentPage(String.valueOf(iPageNew+1));
			mListviewNew.setOnRefreshListener(this);
			mListviewNew.setOnItemClickListener(this);
			mListviewNew.updateLoadMoreViewState(DragListView.DListViewLoadingMore.LV_LOADING);
		}else{	
			initAdapter(false);
			mListviewHot.setAdapter(mListviewAdapterHot);
			mListviewHot.setCurrentPage(String.valueOf(iPageHot+1));
			mListviewHot.setOnRefreshListener(this);
			mListviewHot.setOnItemClickListener(this);
			mListviewHot.updateLoadMoreViewState(DragListView.DListViewLoadingMore.LV_LOADING);
		}
	}

	/**
	 * Row 0 and rows with id -1 are not items; item rows start at 1, so tapping position 3 opens
	 * itemsDataNew.get(2). With ClickIsDownload set, a tap downloads unless MyFlashDbUtil already
	 * has that flash, in which case a toast names it; otherwise the tap plays.
	 */
	public void onItemClick(AdapterView<?> parentview, View view, int position, long id) {
		if (id==-1 || position<1)	return;
		
		switch (parentview.getId()) {
			case R.id.listviewNew:
				if (Tools.getLocalPrefByBool(this, "ClickIsDownload")) {
					if (mMyFlashDB.isExistsByFlashID(itemsDataNew.get(position-1).getFlash_ID())) {
						String FlashName = itemsDataNew.get(position-1).getFlash_Name();
						Toast.makeText(FlashListActivity.this, getResources().getString(R.string.flash_download_flash_exists).replace("@flash@", FlashName), Toast.LENGTH_SHORT).show();
					}else{
						downloadFlashDataToLocal(itemsDataNew.get(position-1));
					}
				}else{
					playFlashStartActivity(position-1, true);
				}
				break;
			case R.id.listviewHot:
				if (Tools.getLocalPrefByBool(this, "ClickIsDownload")) {
					if (mMyFlashDB.isExistsByFlashID(itemsDataHot.get(position-1).getFlash_ID())) {
						String FlashName = itemsDataHot.get(position-1).getFlash_Name();
						Toast.makeText(FlashListActivity.this, getResources().getString(R.string.flash_download_flash_exists).replace("@flash@", FlashName), Toast.LENGTH_SHORT).show();
					}else{
						downloadFlashDataToLocal(itemsDataHot.get(position-1));
					}
				}else{
					playFlashStartActivity(position-1, false);
				}
				break;
		}
	}
	
	/**
	 * Each adapter draws its rows from mapDataNew or mapDataHot and reports loaded icons through
	 * imageMsgHandler.
	 */
	private void initAdapter(boolean bIsNew){
		if (bIsNew) {
			mListviewAdapterNew = new ListAdapterUtil(mapDataNew,this, imageMsgHandler);
		}else{
			mListviewAdapterHot = new ListAdapterUtil(mapDataHot,this, imageMsgHandler);
		}
	}
	
	/**
	 * Advances the page index before fetching, so the first load-more after page 0 fetches page 1.
	 * On a null fetch the index still advances and nothing is added.
	 */
	public void loadData(boolean bIsNew){
		if (bIsNew) {
			iPageNew += 1;
			List<FlashModelBean> arrListFlashNew = new ArrayList<FlashModelBean>();
			arrListFlashNew = FlashInterfaceUtil.getFlashDataByJson(currCategoryID, 1, PAGESIZE, iPageNew);
			if (arrListFlashNew != null) {
				for (int i=0; i<arrListFlashNew.size(); i++) {
					mFlashDB.insertFlashInfo(arrListFlashNew.get(i));
				}
				arrListFlashNew = mFlashDB.getFlashDataByLocalDB(currCategoryID, 1, iPageNew);
				for (int i=0; i<arrListFlashNew.size(); i++) {
					mListviewAdapterNew.addItem(addNewDataToMap(arrListFlashNew.get(i)));
				}
			}
		}else{			
			iPageHot += 1;
			List<FlashModelBean> arrListFlashHot = new ArrayList<FlashModelBean>();
			arrListFlashHot = FlashInterfaceUtil.getFlashDataByJson(currCategoryID, 2, PAGESIZE, iPageHot);
			if (arrListFlashHot != null) {
				for (int i=0; i<arrListFlashHot.size(); i++) {
					mFlashDB.insertFlashInfo(arrListFlashHot.get(i));
				}
				arrListFlashHot = mFlashDB.getFlashDataByLocalDB(currCategoryID, 2, iPageHot);
				for (int i=0; i<arrListFlashHot.size(); i++) {
					mListviewAdapterHot.addItem(addHotDataToMap(arrListFlashHot.get(i)));
				}
			}
		}
	}
	
	/**
	 * Steps back one page, reading it from the local database only; inserting at index i keeps the
	 * database order in the emptied adapter.
	 */
	public void loadPrivData(boolean bIsNew){
		if (bIsNew) {
			iPageNew -= 1;
			List<FlashModelBean> arrListFlashNew = new ArrayList<FlashModelBean>();
			arrListFlashNew = mFlashDB.getFlashDataByLocalDB(currCategoryID, 1, iPageNew);
			for (int i=0; i<arrListFlashNew.size(); i++) {
				mListviewAdapterNew.addItem(i,addNewDataToMap(arrListFlashNew.get(i)));
			}
		}else{			
			iPageHot -= 1;
			List<FlashModelBean> arrListFlashHot = new ArrayList<FlashModelBean>();
			arrListFlashHot = mFlashDB.getFlashDataByLocalDB(currCategoryID, 2, iPageHot);
			for (int i=0; i<arrListFlashHot.size(); i++) {
				mListviewAdapterHot.addItem(i,addHotDataToMap(arrListFlashHot.get(i)));
			}
		}
	}
	
	/**
	 * Appends the bean to itemsDataNew even when it is null, keeping it aligned with the adapter
	 * rows, and then returns a null map. The category column is looked up by the bean's category
	 * ID.
	 */
	private Map<String,Object> addNewDataToMap(FlashModelBean mLocalData){

		itemsDataNew.add(mLocalData);
		
		Map<String, Object> map = new HashMap<String, Object>();
		if (mLocalData!=null) {
			map.put("icon",mLocalData.getFlash_Icon_URL());
			// The "0" prefix makes the tag for a given icon URL differ from the hot list's "1"
			// prefix.
			map.put("icon_tag", "0" + mLocalData.getFlash_Icon_URL());
			map.put("title", mLocalData.getFlash_Name());
			map.put("play_count", String.valueOf(mLocalData.getCount_Play()));
			map.put("create_date", mLocalData.getTime_Create());
			map.put("category_name", mCategoryDB.getNameByCategoryID(mLocalData.getCategory_ID()));
			map.put("good_count", String.valueOf(mLocalData.getCount_Good()));
		}else{
			map=null;
		}
		return map;
	}
	
	/**
	 * Same as addNewDataToMap for the hot list, with a "1" prefix on the icon tag.
	 */
	private Map<String,Object> addHotDataToMap(FlashModelBean mLocalData){
		
		itemsDataHot.add(mLocalData);
		
		Map<String, Object> map = new HashMap<String, Object>();
		if (mLocalData!=null) {
			map.put("icon",mLocalData.getFlash_Icon_URL());
			map.put("icon_tag", "1" + mLocalData.getFlash_Icon_URL());
			map.put("title", mLocalData.getFlash_Name());
			map.put("play_count", String.valueOf(mLocalData.getCount_Play()));
			map.put("create_date", mLocalData.getTime_Create());
			map.put("category_name", mCategoryDB.getNameByCategoryID(mLocalData.getCategory_ID()));
			map.put("good_count", String.valueOf(mLocalData.getCount_Good()));
		}else{
			map=null;
		}
		return map;
	}
	
	/**
	 * The first play ever shows the play/download chooser instead. After that it plays directly,
	 * bumping the play count for the stored "UserID" before starting the player.
	 */
	public void playFlashStartActivity(int mCurrentPos, boolean bIsNew) {
		if (!Tools.getLocalPrefByBool(this, "IsNotFirstPlay")) {
			showDialogChoosePlayOrDownload(mCurrentPos, bIsNew);
		}else{
			int FlashID;
			String VideoUrl = "", FlashName;
			if (bIsNew) {
				FlashID = itemsDataNew.get(mCurrentPos).getFlash_ID();
				FlashName = itemsDataNew.get(mCurrentPos).getFlash_Name();
				VideoUrl = itemsDataNew.get(mCurrentPos).getFlash_Play_URL();
				mFlashDB.updateUserFlashPlayCount(Tools.getLocalPrefByInt(this, "UserID"), FlashID);
			}else{
				FlashID = itemsDataHot.get(mCurrentPos).getFlash_ID();
				FlashName = itemsDataHot.get(mCurrentPos).getFlash_Name();				
				VideoUrl = itemsDataHot.get(mCurrentPos).getFlash_Play_URL();
				mFlashDB.updateUserFlashPlayCount(Tools.getLocalPrefByInt(this, "UserID"), FlashID);				
			}
			// FlashPlayActivity receives the flash ID, name and play URL plus the current isAdShow
			// preference, with isBaby set to false.
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putBoolean("isAdShow", Tools.getLocalPrefByBool(this, "isAdShow"));
			bundle.putInt("flash_id", FlashID);
			bundle.putString("flash_name", FlashName);
			bundle.putString("flash_play_url", VideoUrl);
			bundle.putBoolean("isBaby", false);
			intent.putExtras(bundle);
			intent.setClass(FlashListActivity.this, FlashPlayActivity.class);
			startActivity(intent);
		}
    }
	
	/**
	 * Shown only while IsNotFirstPlay is unset, and both buttons set it. Download also sets
	 * ClickIsDownload so later taps download directly in onItemClick; Play clears it. The dialog
	 * is built on the parent activity as its context.
	 */
	public void showDialogChoosePlayOrDownload(final int mCurrentPos, final boolean bIsNew) {
        AlertDialog.Builder ad = new AlertDialog.Builder(this.getParent());
        ad.setTitle(getResources().getString(R.string.dialog_title_exit));
        ad.setMessage(getResources().getString(R.string.dialog_listclick_choose));
        ad.setPositiveButton(getResources().getString(R.string.button_listclick_choose_download),  new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
				Tools.setLocalPrefByBool(FlashListActivity.this, "IsNotFirstPlay", true);				
				Tools.setLocalPrefByBool(FlashListActivity.this, "ClickIsDownload", true);
				if (bIsNew) {
					downloadFlashDataToLocal(itemsDataNew.get(mCurrentPos));
				}else{
					downloadFlashDataToLocal(itemsDataHot.get(mCurrentPos));
				}
			}
		});
        ad.setNeutralButton(getResources().getString(R.string.button_listclick_choose_play), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
				Tools.setLocalPrefByBool(FlashListActivity.this, "IsNotFirstPlay", true);
				Tools.setLocalPrefByBool(FlashListActivity.this, "ClickIsDownload", false);
				// The preference is set before this call, so it takes the playing branch instead
				// of showing the dialog again.
				playFlashStartActivity(mCurrentPos, bIsNew);
			}
		});
        ad.show();
        
	}
	
	/**
	 * With isAdShow set, a download costs 10 score: below 10 a dialog that cannot be cancelled
	 * offers ScoreActivity; otherwise 10 is deducted before the download starts, so a score of 25
	 * becomes 15. Without isAdShow the download is free.
	 */
	public void downloadFlashDataToLocal(FlashModelBean mFlashDownlaod) {
		if (Tools.getLocalPrefByBool(this, "isAdShow")) {
			if (Tools.getLocalPrefByInt(this, "UserScore") < 10) {
		        AlertDialog.Builder ad = new AlertDialog.Builder(FlashListActivity.this);
		        ad.setOnKeyListener(new DialogInterface.OnKeyListener() {
		            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		                // The search key is consumed while this dialog is shown.
		                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
		                    return true;
		                }
		                return false;
		            }
		        });
		        ad.setCancelable(false);		        
		        ad.setTitle(FlashListActivity.this.getResources().getString(R.string.dialog_noscore_title));
		        ad.setMessage(FlashListActivity.this.getResources().getString(R.string.frame_noscore_text));
		        ad.setPositiveButton(FlashListActivity.this.getResources().getString(R.string.dialog_button_yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int i) {
						Intent intent = new Intent();
						intent.setClass(FlashListActivity.this, ScoreActivity.class);
						FlashListActivity.this.startActivity(intent);
					}
				});
		        ad.setNegativeButton(FlashListActivity.this.getResources().getString(R.string.dialog_button_no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int i) {
					}
				});
		        ad.show();
			}else{
				UserUtil.setUserScoreByLocal(FlashListActivity.this, -10);
				mDownloadFlash.downloadFlashData(mFlashDownlaod);
			}
		}else{
			mDownloadFlash.downloadFlashData(mFlashDownlaod);
		}
	}
	
	/**
	 * After one second: past page 0, the list is replaced by the previous page from the local
	 * store; at page 0 with fewer than PAGESIZE items, page 0 is fetched again remotely; at page 0
	 * with a full page nothing is reloaded. onRefreshComplete runs in every case.
	 */
	public void onRefresh(int viewID) {
        // Do work to refresh the list here.
		switch (viewID) {
			case R.id.listviewNew:
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (iPageNew > 0){
							// Items and adapter rows are cleared together so positions stay
							// aligned after the reload.
							itemsDataNew.removeAll(itemsDataNew);
							mListviewAdapterNew.cleanItem();
							loadPrivData(true);
							mListviewNew.setCurrentPage(String.valueOf(iPageNew+1));
							mListviewAdapterNew.notifyDataSetChanged();
							mListviewNew.setSelection(1);
						}else if (itemsDataNew.size()<PAGESIZE) {
							itemsDataNew.removeAll(itemsDataNew);
							mListviewAdapterNew.cleanItem();

							List<FlashModelBean> arrListFlashNew = new ArrayList<FlashModelBean>();
							arrListFlashNew = FlashInterfaceUtil.getFlashDataByJson(currCategoryID, 1, PAGESIZE, 0);
							if (arrListFlashNew != null) {
								for (int i=0; i<arrListFlashNew.size(); i++) {
									mFlashDB.insertFlashInfo(arrListFlashNew.get(i));
								}
								arrListFlashNew = mFlashDB.getFlashDataByLocalDB(currCategoryID, 1, 0);
								for (int i=0; i<arrListFlashNew.size(); i++) {
									mListviewAdapterNew.addItem(addNewDataToMap(arrListFlashNew.get(i)));
								}
							}
							mListviewNew.setCurrentPage(String.valueOf(iPageNew+1));
							mListviewAdapterNew.notifyDataSetChanged();
							mListviewNew.setSelection(1);
						}
						mListviewNew.onRefreshComplete();
					}
				}, 1000);
				break;
			case R.id.listviewHot:
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (iPageHot > 0){
							itemsDataHot.removeAll(itemsDataHot);
							mListviewAdapterHot.cleanItem();
							loadPrivData(false);
							mListviewHot.setCurrentPage(String.valueOf(iPageHot+1));
							mListviewAdapterHot.notifyDataSetChanged();
							mListviewHot.setSelection(1);
						}else if (itemsDataHot.size()<PAGESIZE) {
							itemsDataHot.removeAll(itemsDataHot);
							mListviewAdapterHot.cleanItem();
							
							List<FlashModelBean> arrListFlashHot = new ArrayList<FlashModelBean>();
							arrListFlashHot = FlashInterfaceUtil.getFlashDataByJson(currCategoryID, 2, PAGESIZE, 0);						
							if (arrListFlashHot != null) {
								for (int i=0; i<arrListFlashHot.size(); i++) {
									mFlashDB.insertFlashInfo(arrListFlashHot.get(i));
								}
								arrListFlashHot = mFlashDB.getFlashDataByLocalDB(currCategoryID, 2, 0);
								for (int i=0; i<arrListFlashHot.size(); i++) {
									mListviewAdapterHot.addItem(addHotDataToMap(arrListFlashHot.get(i)));
								}
							}
							mListviewHot.setCurrentPage(String.valueOf(iPageHot+1));
							mListviewAdapterHot.notifyDataSetChanged();
							mListviewHot.setSelection(1);
						}
						mListviewHot.onRefreshComplete();
					}
				}, 1000);
				break;
		}
	}
 
	/**
	 * After one second, a list holding at least PAGESIZE items is replaced by the next page; a
	 * shorter list is left unchanged. onLoadMoreComplete(false) runs in every case.
	 */
	public void onLoadMore(int viewID) {
		
		switch (viewID) {
			case R.id.listviewNew:
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (itemsDataNew.size()<PAGESIZE) {
						}else{
							// Clearing before loadData matters because addNewDataToMap appends to
							// itemsDataNew.
							itemsDataNew.removeAll(itemsDataNew);
							mListviewAdapterNew.cleanItem();
							loadData(true);
							mListviewNew.setCurrentPage(String.valueOf(iPageNew+1));
							mListviewAdapterNew.notifyDataSetChanged();
							mListviewNew.setSelection(1);
						}
						mListviewNew.onLoadMoreComplete(false);
					}
				}, 1000);
				break;
			case R.id.listviewHot:
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (itemsDataHot.size()<PAGESIZE) {
						}else{
							itemsDataHot.removeAll(itemsDataHot);
							mListviewAdapterHot.cleanItem();
							loadData(false);
							mListviewHot.setCurrentPage(String.valueOf(iPageHot+1));
							mListviewAdapterHot.notifyDataSetChanged();
							mListviewHot.setSelection(1);
						}
						mListviewHot.onLoadMoreComplete(false);
					}
				}, 1000);
				break;
		}
	}
	
	/**
	 * 图片加载线程返回主线程后更新界面所用方法
	 */
	Handler imageMsgHandler = new Handler() { 
		@Override 
		public void handleMessage(Message msg) { 
			if (!Thread.currentThread().isInterrupted()) {
				// Message 1 carries the loaded bitmap in obj and the image view's tag under
				// "ImageUrl"; both lists are searched because the tag may belong to either, and a
				// list without a matching view is skipped.
				switch (msg.what) { 
					case 1: 
						if (msg.obj != null) {
							ImageView bindImageView = (ImageView) mListviewNew.findViewWithTag(msg.getData().getString("ImageUrl"));
							if (bindImageView != null) {
								bindImageView.setImageBitmap((Bitmap) msg.obj);
							}
							//B区更新
							bindImageView = (ImageView) mListviewHot.findViewWithTag(msg.getData().getString("ImageUrl"));
							if (bindImageView != null) {
								bindImageView.setImageBitmap((Bitmap) msg.obj);
							}
						} 
						break; 
				} 
				super.handleMessage(msg); 
			}
			
		} 
	};
}
