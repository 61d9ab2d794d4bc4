/*
 * Shows the current user's saved flash cards from the local database in a paged list with
 * pull-to-refresh, and offers to download cards the server reports but the device lacks. onCreate
 * opens one SQLiteDatabase shared by the flash, my-flash and category helpers and the downloader.
 * It compares the server count with the local count, then posts a delayed load of the first page
 * on the main-thread Handler. DragListView callbacks drive paging: onLoadMore moves forward
 * through loadData, and onRefresh steps back through loadPrivData or reloads page 0. Each page
 * replaces the list contents, and onDestroy cancels pending runnables before closing the database.
 */
package com.brivivex.edu.babysong;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivivex.edu.babysong.ModelBean.FlashModelBean;
import com.brivivex.edu.babysong.apiModel.FlashInterfaceUtil;
import com.brivivex.edu.babysong.dbModel.CategoryDbUtil;
import com.brivivex.edu.babysong.dbModel.DatabaseUtil;
import com.brivivex.edu.babysong.dbModel.FlashDbUtil;
import com.brivivex.edu.babysong.dbModel.MyFlashDbUtil;
import com.brivivex.edu.babysong.util.AdsUtil;
import com.brivivex.edu.babysong.util.DownloadUtil;
import com.brivivex.edu.babysong.util.MyListAdapterUtil;
import com.brivivex.edu.babysong.util.Tools;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyFlashActivity extends Activity implements DragListView.OnRefreshLoadingMoreListener,
		AdapterView.OnItemClickListener{
	
	/**
	 * All delayed work (initial load, restore, refresh, load-more) is posted here, so it runs on
	 * the main thread and can be cancelled together in onDestroy.
	 */
	private Handler handler = new Handler();
	
	/**
	 * Page size passed to server queries and used as the threshold for paging: a list holding
	 * fewer than 10 items is treated as the last page.
	 */
	private static final int PAGESIZE = 10;	// 每页的大小
	
	/**
	 * One connection shared by every helper below; it is closed in onDestroy, so no helper may run
	 * after that.
	 */
	SQLiteDatabase mDatabase;
	FlashDbUtil mFlashDB;
	MyFlashDbUtil mMyFlashDB;
	
	CategoryDbUtil mCategoryDB;
	
	LinearLayout adLayout;	// Banner广告
	
	DragListView mListviewNew;
	MyListAdapterUtil mListviewAdapterNew;	
	/**
	 * Beans shown on the current page, in display order; click positions are offset by one against
	 * this list, hence position - 1 in onItemClick.
	 */
	List<FlashModelBean> itemsDataNew=new ArrayList<FlashModelBean>();
	/**
	 * Row maps handed to the adapter; onItemClick removes from this list at the same index as
	 * itemsDataNew, so the two must stay aligned.
	 */
	List<Map<String, Object>> mapDataNew=new ArrayList<Map<String,Object>>();	
	/**
	 * Zero-based index of the page on display; the list view labels it as iPageNew + 1.
	 */
	int iPageNew=0;
	int iPageHot=0;
	int iUserID=0;
	/**
	 * Index into itemsDataNew of the card chosen for deletion, kept in a field so the dialog's
	 * confirm callback can read it later.
	 */
	int iItemClickID=0;
	
	DownloadUtil mDownloadFlash;
	ProgressDialog downloadProgress;
	/**
	 * Server-side card count for this user, kept in a field so the restore runnable can request
	 * that many cards in one call.
	 */
	int itemCount;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.flash_listview_simple);

		mDatabase = DatabaseUtil.getDatabases(this);
		mFlashDB = new FlashDbUtil(this, mDatabase);
		mMyFlashDB = new MyFlashDbUtil(this, mDatabase);
		mCategoryDB = new CategoryDbUtil(this, mDatabase);
		mDownloadFlash = new DownloadUtil(this, mFlashDB, mMyFlashDB, null);
		
		// User ID from local preferences, passed to every server call below.
		iUserID = Tools.getLocalPrefByInt(this, "UserID"); 
		
		// 加载Banner广告
		adLayout = (LinearLayout) findViewById(R.id.adLinearLayout);
		AdsUtil.getShowBannerAds(this, adLayout);
		
		// 标题栏文字
		TextView t1 = (TextView)findViewById(R.id.text1);
		t1.setText(getResources().getString(R.string.tab_name_mykids));
		
		initListView();	// 最新数据列表
			
		// 按用户ID从服务器获取此用户拥有的闪卡个数
		itemCount = FlashInterfaceUtil.getMyFlashCountByUserID(Tools.getLocalPrefByInt(this, "UserID"));
		// A higher server count means some cards exist only remotely; e.g. server 12 and local 9
		// prompt a restore of 3.
		int localCount = mMyFlashDB.getMyFlashCountByLocal();
		
		if (localCount < itemCount){
			// 如果云端的闪卡数量大于本地的闪卡数量，则需要下载补足	
			
			// 弹出选项对话框
			AlertDialog.Builder ad=new AlertDialog.Builder(this);
			ad.setTitle(getResources().getString(R.string.dialog_title_prompt));
			// The "@count@" placeholder in the message is replaced with the difference.
			ad.setMessage(getResources().getString(R.string.dialog_history_data_restore).replace("@count@", String.valueOf(itemCount - localCount)));
			ad.setPositiveButton(
					getResources().getString(R.string.dialog_button_confirm),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int i) {
							// 如果点击了OK，则开启等待
				            downloadProgress = new ProgressDialog(MyFlashActivity.this);  
				            downloadProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
				            downloadProgress.setMessage(getResources().getString(R.string.dialog_history_data_restore_downloading));
				            downloadProgress.show();
				               
				            // The fetch runs one second later on the main thread, after the
				            // spinner is shown; asking for itemCount cards at page 0 covers all of
				            // them in one request.
				            handler.postDelayed(new Runnable() {
				                @Override
				                public void run() { 
									List<FlashModelBean> arrListFlash = new ArrayList<FlashModelBean>();
									arrListFlash = FlashInterfaceUtil.getMyFlashDataByJson(iUserID, itemCount, 0);
									if(arrListFlash != null)
									{
										for (int i = 0; i < arrListFlash.size(); i++) {
											// 本地不存在的闪卡则下载
											if(!mMyFlashDB.isExistsByFlashID(arrListFlash.get(i).getFlash_ID())){
												mDownloadFlash.downloadFlashData(arrListFlash.get(i));
											}
										}
										
										// 提示下载完成信息
										downloadProgress.setMessage(getResources().getString(R.string.dialog_history_data_restore_ok));
										// The completion message stays visible for one second
										// before the spinner is hidden.
										handler.postDelayed(new Runnable() {
											public void run() {
												downloadProgress.hide(); 
											}
										}, 1000);
									} // End arrListFlash != null
									else
									{
										// A null server list hides the spinner without a
										// completion message.
										downloadProgress.hide();
									}
				                }}, 1000);
							}
						});
				ad.setNegativeButton(
						getResources().getString(R.string.dialog_button_cancel),
						new DialogInterface.OnClickListener() {
		
							@Override
							public void onClick(DialogInterface dialog, int i) {
								
							}
						});
			ad.show(); 			
		}

		// 启动延时加载
		handler.postDelayed(new Runnable(){
			public void run() {
				// 加载本地数据
				
				// 按分页从数据库获取相应分区的数据
				int localCount = mMyFlashDB.getMyFlashCountByLocal();		
				List<FlashModelBean> arrListFlash = new ArrayList<FlashModelBean>();
				arrListFlash = mMyFlashDB.getMyFlashDataByLocal(0);
				
				for (int i = 0; i < arrListFlash.size(); i++) {
					mListviewAdapterNew.addItem(addNewDataToMap(arrListFlash.get(i)));
				}
				mListviewAdapterNew.notifyDataSetChanged();
				// Scrolls to position 1, matching the one-row offset used in onItemClick.
				mListviewNew.setSelection(1);
				
				// The local total is given to the list view, and LV_NORMAL replaces the loading
				// state set in initListView.
				mListviewNew.setItemCount(localCount);
				// 加载完成，显示点击加载更多
				mListviewNew.updateLoadMoreViewState(DragListView.DListViewLoadingMore.LV_NORMAL);

			}
		}, 1000);		
	}	
	
	@Override
	public void onDestroy() {
	      // Drops every pending runnable so none touches the database after it is closed below.
	      handler.removeCallbacksAndMessages(null);
	      // 关闭数据库
	      mDatabase.close(); 
		
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		for (int i=0; i < 10;i++){
			System.gc();
		}
		super.onPause();
		
		//友盟统计
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onResume() {
		for (int i=0; i < 10;i++){
			System.gc();
		}
		super.onResume();
		
		//友盟统计
		MobclickAgent.onResume(this);
	}
	
	/**
	 * Binds the adapter and registers this activity for refresh, load-more and clicks; it must run
	 * before the delayed first load, which adds to mListviewAdapterNew. The load-more view shows
	 * loading until that load finishes.
	 */
	public void initListView(){
		
		mListviewNew = (DragListView)findViewById(R.id.listviewFlash);  
		mListviewAdapterNew = new MyListAdapterUtil(mapDataNew, this, mMyFlashDB);
		mListviewNew.setAdapter(mListviewAdapterNew);
		mListviewNew.setCurrentPage(String.valueOf(iPageNew+1));
		mListviewNew.setOnRefreshListener(this);
		mListviewNew.setOnItemClickListener(this);
     
		// 显示正在载中
		mListviewNew.updateLoadMoreViewState(DragListView.DListViewLoadingMore.LV_LOADING);
	}

	@Override
	public void onItemClick(AdapterView<?> parentview, View view,
			int position, long id) {
		
		// Ignores position 0 and rows with id -1; e.g. position 3 selects itemsDataNew index 2.
		if (id != -1 && position >= 1){
			iItemClickID = position - 1;
		
			AlertDialog.Builder ad=new AlertDialog.Builder(this);
			ad.setTitle(getResources().getString(R.string.dialog_delete_title));
			// The "@name@" placeholder is replaced with the card's name.
			ad.setMessage(getResources().getString(R.string.dialog_delete_prompt).replace("@name@", itemsDataNew.get(iItemClickID).getFlash_Name()));
			ad.setPositiveButton(
					getResources().getString(R.string.dialog_delete_confirm),
					new DialogInterface.OnClickListener() {
		
						@Override
						public void onClick(DialogInterface dialog, int i) {
							
							// 网络数据删除
							FlashInterfaceUtil.deleteFlashLogDataByJson(iUserID, itemsDataNew.get(iItemClickID).getFlash_ID());
							
							// 本地数据删除
					        mMyFlashDB.deleteFlash(itemsDataNew.get(iItemClickID).getFlash_ID());
					        itemsDataNew.remove(iItemClickID);
					        mapDataNew.remove(iItemClickID);
					        mListviewAdapterNew.notifyDataSetChanged();
					        // The total is fetched again from the server after deletion and given
					        // to the list view.
					        int itemCount = FlashInterfaceUtil.getMyFlashCountByUserID(iUserID);
					        mListviewNew.setItemCount(itemCount);

						}
					});
			ad.setNegativeButton(
					getResources().getString(R.string.dialog_delete_cancel),
					new DialogInterface.OnClickListener() {
		
						@Override
						public void onClick(DialogInterface dialog, int i) {
							
						}
					});
			ad.show(); 
		}
	}


	// 数据加载
	public void loadData(boolean isFlash){
		// Advances the page, asks the server for that page (PAGESIZE cards) and downloads any
		// missing locally, then shows the page as read from the local database. On a null server
		// response the download step is skipped and the page still comes from local data. The
		// caller clears both lists first.
		iPageNew ++;
		
		List<FlashModelBean> arrListVideo = new ArrayList<FlashModelBean>();
		arrListVideo = FlashInterfaceUtil.getMyFlashDataByJson(iUserID, PAGESIZE, iPageNew);
		if(arrListVideo != null)
		{
			for (int i = 0; i < arrListVideo.size(); i++) {
				// 本地不存在的闪卡则下载
				if(!mMyFlashDB.isExistsByFlashID(arrListVideo.get(i).getFlash_ID())){
					mDownloadFlash.downloadFlashData(arrListVideo.get(i));
				}	    
			}
		}

    	// 从本地加载分页要显示的数据
		arrListVideo = mMyFlashDB.getMyFlashDataByLocal(iPageNew);				
		for (int i = 0; i < arrListVideo.size(); i++) {
			mListviewAdapterNew.addItem(addNewDataToMap(arrListVideo.get(i)));	
		}
	}
	
	public void loadPrivData(boolean isFlash){
		// Steps back one page and reads it only from the local database; onRefresh calls this only
		// when iPageNew > 0, so the index stays at 0 or above. Inserting at index i keeps the
		// query order.
		iPageNew --;		
	
		// 按分页从数据库获取相应分区的数据
		List<FlashModelBean> arrListVideo = new ArrayList<FlashModelBean>();
		arrListVideo = mMyFlashDB.getMyFlashDataByLocal(iPageNew);
		
		for (int i = 0; i < arrListVideo.size(); i++) {
			mListviewAdapterNew.addItem(i, addNewDataToMap(arrListVideo.get(i)));							
		}				
	}
	
	/**
	 * Appends the bean to itemsDataNew even when it is null, and builds the adapter row, resolving
	 * the category ID to a name through mCategoryDB. A null bean yields a null map.
	 */
	private Map<String, Object> addNewDataToMap(FlashModelBean mLocalData){
		
		itemsDataNew.add(mLocalData);
		
		Map<String, Object> map = new HashMap<String, Object>();
		if (mLocalData != null){
			map.put("id",mLocalData.getFlash_ID()); 
			map.put("icon", mLocalData.getFlash_Icon_URL());
			map.put("title", mLocalData.getFlash_Name());
			// Counts are stored as strings for display.
			map.put("play_count", String.valueOf(mLocalData.getCount_Play()));
			map.put("create_date", mLocalData.getTime_Create());
			map.put("category_name",mCategoryDB.getNameByCategoryID(mLocalData.getCategory_ID()));
			map.put("good_count",String.valueOf(mLocalData.getCount_Good()));	
		}
		else {
			map = null;
		}
		return map;
	}
	

	@Override
	public void onRefresh(int viewID) {
		
		handler.postDelayed(new Runnable(){
            public void run() {
            	// Past the first page, pull-to-refresh goes back one page.
            	if (iPageNew > 0)
            	{
            		// 页不为0时，刷新为刷新上页内容
		            // 清除列表
		            itemsDataNew.removeAll(itemsDataNew);
		            // 清空列表项
		            mListviewAdapterNew.cleanItem();
					
					loadPrivData(true);
					
					mListviewNew.setCurrentPage(String.valueOf(iPageNew+1));
		            mListviewAdapterNew.notifyDataSetChanged();
		            mListviewNew.setSelection(1);
            	} 
            	else if (itemsDataNew.size() < PAGESIZE)
            	{
            		// 第0页时，刷新应该为第0页内容
            		// 清除列表
		            itemsDataNew.removeAll(itemsDataNew);
		            // 清空列表项
		            mListviewAdapterNew.cleanItem();
		            
		    		// On page 0 with fewer than PAGESIZE items, refresh re-fetches page 0 from the
		    		// server, downloads missing cards and rebuilds from local data. On page 0 with
		    		// a full page, nothing is reloaded.
		    		List<FlashModelBean> arrListFlash = new ArrayList<FlashModelBean>();
		    		arrListFlash = FlashInterfaceUtil.getMyFlashDataByJson(iUserID, PAGESIZE, 0);
		    		if(arrListFlash != null)
		    		{
		    			for (int i = 0; i < arrListFlash.size(); i++) {
		    				// 本地不存在的闪卡则下载
		    				if(!mMyFlashDB.isExistsByFlashID(arrListFlash.get(i).getFlash_ID())){
		    					mDownloadFlash.downloadFlashData(arrListFlash.get(i));
		    				}	    
		    			}
		    		}

		    	    // 从本地加载分页要显示的数据
		    		arrListFlash = mMyFlashDB.getMyFlashDataByLocal(iPageNew);				
		    		for (int i = 0; i < arrListFlash.size(); i++) {
		    			mListviewAdapterNew.addItem(addNewDataToMap(arrListFlash.get(i)));						
		    		}
            		
            		mListviewNew.setCurrentPage(String.valueOf(iPageNew+1));
		            mListviewAdapterNew.notifyDataSetChanged();
		            mListviewNew.setSelection(1);
            	}
				// Called on every branch, including when nothing was reloaded.
				mListviewNew.onRefreshComplete();								
			}
		}, 1000);
		
		
	}

	@Override
	public void onLoadMore(int viewID) {
		
		handler.postDelayed(new Runnable() {
			public void run() {
				
				// Loads the next page only when the current one is full; e.g. with 7 items on
				// display only completion is signalled.
				if (itemsDataNew.size() >= PAGESIZE){
					// 清除列表
		            itemsDataNew.removeAll(itemsDataNew);
		            // 清空列表项
		            mListviewAdapterNew.cleanItem();
					
					loadData(true);
					
					mListviewNew.setCurrentPage(String.valueOf(iPageNew+1));
		            mListviewAdapterNew.notifyDataSetChanged();
		            mListviewNew.setSelection(1);
				}
	            // Passes false on every path.
	            mListviewNew.onLoadMoreComplete(false);
			}
		}, 1000);
		
		
	}
}
