/*
 * Shows a paged list of flash items for one list kind, chosen by the launching intent's
 * "data_type" (1 to 6, where 6 is a search on "data_param"). Each page is fetched from the remote
 * interface and written into the local flash table. The same page is then read back from the local
 * database and shown through the adapter, so the screen shows stored rows rather than the raw
 * response. Pulling down steps back one page and pulling up moves forward one, each replacing the
 * list after a one-second delay on the main-thread handler. A click plays or downloads the item,
 * depending on a stored preference that the user is asked for the first time.
 */
package com.brivivex.edu.babysong;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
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

public class FlashListTopActivity extends Activity implements DragListView.OnRefreshLoadingMoreListener, AdapterView.OnItemClickListener {
	/**
	 * Runs the delayed first-load, refresh and load-more runnables on the main thread; onDestroy
	 * clears its queue.
	 */
	private Handler handler = new Handler();
	/**
	 * One database handle shared by every DB helper below; it is closed in onDestroy.
	 */
	SQLiteDatabase mDatabase;
	LinearLayout adLayout;
	FlashDbUtil mFlashDB;
	MyFlashDbUtil mMyFlashDB;
	CategoryDbUtil mCategoryDB;
	DownloadUtil mDownloadFlash;
	
    //new data listview
	DragListView mListviewNew;
	ListAdapterUtil mListviewAdapterNew;
	/**
	 * Beans for the rows now shown, in the same order as the adapter's maps; click position p
	 * reads index p-1 because row 0 is the list header.
	 */
	List<FlashModelBean> itemsDataNew = new ArrayList<FlashModelBean>();
	/**
	 * Backing list handed to the adapter; rows reach it only through the adapter's addItem and
	 * cleanItem.
	 */
	List<Map<String,Object>> mapDataNew = new ArrayList<Map<String,Object>>();
	
	/**
	 * Rows requested per remote page; a page holding fewer rows than this is treated as the last
	 * one in onLoadMore and onRefresh.
	 */
	final static private int PAGESIZE = 10;
    /**
     * Zero-based index of the page on screen; the page label shows iPageNew+1, so page 0 is
     * labelled "1".
     */
    int iPageNew = 0;
    int iPageHot = 0;
    /**
     * Stays 0 until onCreate reads the extra; with 0 or any value outside 1 to 6, every switch
     * below falls through, giving an empty title and no rows.
     */
    int iDataType = 0;
    String sDataParam = "";
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		setContentView(R.layout.flash_listview_simple);
		
		//init db
    	mDatabase = DatabaseUtil.getDatabases(this);
    	mFlashDB = new FlashDbUtil(this, mDatabase);
    	mMyFlashDB = new MyFlashDbUtil(this, mDatabase);
    	mCategoryDB = new CategoryDbUtil(this, mDatabase);
    	mDownloadFlash = new DownloadUtil(this, mFlashDB, mMyFlashDB, null);
    	
    	//get data type
		Bundle bundle = this.getIntent().getExtras();
		// The list kind picked here drives the title, the remote fetch and the local query, so it
		// must be set before initListView and the delayed load.
		iDataType = bundle.getInt("data_type");
		sDataParam = bundle.getString("data_param");
		
		//set ads
		adLayout = (LinearLayout) findViewById(R.id.adLinearLayout);
		AdsUtil.getShowBannerAds(this, adLayout);
		
		//set title
		TextView t1 = (TextView) findViewById(R.id.text1);
		t1.setText(getListTitleByDataType());
		
		//initial listview
    	initListView();
    	
    	//load data
    	handler.postDelayed(new Runnable(){  
            @Override  
            public void run() {   //load new data
            	// Total item count for category 0, handed to the list view through setItemCount.
            	int itemCount = FlashInterfaceUtil.getFlashCountByCID(0);
            	List<FlashModelBean> arrListFlash = new ArrayList<FlashModelBean>();
            	
            	//get interface data
            	arrListFlash = getInterfaceDataByDataType(0);
            	// On a null remote result nothing is stored or shown, but the view is still
            	// refreshed and its footer set back to normal.
            	if (arrListFlash != null) {
            		for (int i=0;i<arrListFlash.size();i++){
	            		mFlashDB.insertFlashInfo(arrListFlash.get(i));
	            	}
            		//load page 1 local data
					arrListFlash = getLocalDataByDataType(0);
            		for (int i=0;i<arrListFlash.size();i++){
            			mListviewAdapterNew.addItem(addNewDataToMap(arrListFlash.get(i)));
	            	}
            	}
            	
            	//update listview
            	mListviewAdapterNew.notifyDataSetChanged();
            	// Selecting position 1 puts the first data row at the top, past header row 0.
            	mListviewNew.setSelection(1);
            	mListviewNew.setItemCount(itemCount);
            	mListviewNew.updateLoadMoreViewState(DragListView.DListViewLoadingMore.LV_NORMAL);
            } 
        }, 1000);
    }
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  { 
    	if(keyCode==KeyEvent.KEYCODE_BACK)
    	{
    		this.finish();
    		return true;   
    	}
    	else
    	{
    		return super.onKeyDown(keyCode, event);
    	}
    }    
    
    @Override
    public void onDestroy() {
    	// Pending delayed loads are dropped before the database is closed, so none can query a
    	// closed database.
    	handler.removeCallbacksAndMessages(null);
    	mDatabase.close();
    	super.onDestroy(); 
    } 
    
    public void onPause() {
    	for(int i=0;i<10;i++){
    		System.gc();
    	}
    	super.onPause();
    	// Analytics session pause, paired with the onResume call below.
    	MobclickAgent.onPause(this);   
    } 

    public void onResume() {
    	for(int i=0;i<10;i++){
    		System.gc();
    	}
    	super.onResume();
    	MobclickAgent.onResume(this);   
    }
    
    public void initListView() {
		mListviewNew = (DragListView) findViewById(R.id.listviewFlash);
		// imageMsgHandler is a field initializer, so it already exists when onCreate reaches this
		// line; the adapter uses it to deliver loaded icons.
		mListviewAdapterNew = new ListAdapterUtil(mapDataNew,FlashListTopActivity.this,imageMsgHandler);
		mListviewNew.setAdapter(mListviewAdapterNew);
		mListviewNew.setCurrentPage(String.valueOf(iPageNew+1));
		
        mListviewNew.setOnRefreshListener(this);   
        mListviewNew.setOnItemClickListener(this);
        // The footer stays in the loading state until the delayed first load sets LV_NORMAL.
        mListviewNew.updateLoadMoreViewState(DragListView.DListViewLoadingMore.LV_LOADING);
    }
    
    public void onItemClick(AdapterView<?> parentview, View view, int position, long id) {
		// Position 0 and rows with id -1 are skipped; for example, position 3 opens itemsDataNew
		// index 2.
		if(id!=-1 && position>=1) {
			// The stored choice comes from the first-click dialog; until the user picks, it reads
			// false, so clicks go to the play path.
			boolean isDownload = Tools.getLocalPrefByBool(this, "ClickIsDownload");
			if (isDownload) {   //download flash
            	// An already-downloaded item only shows a toast, with its name put in place of
            	// "@flash@" in the message.
            	if(mMyFlashDB.isExistsByFlashID(itemsDataNew.get(position-1).getFlash_ID())) {
            		Toast.makeText(this, getResources().getString(R.string.flash_download_flash_exists).
							replace("@flash@", itemsDataNew.get(position-1).getFlash_Name()), Toast.LENGTH_SHORT).show();
            	} else {
            		downloadFlashDataToLocal(itemsDataNew.get(position-1));
            	}
            } else {   //play flash
            	playFlashStartActivity(position-1, true);
            }
		}
    }
    
	/**
	 * Moves one page forward, stores the remote rows, then appends that page from the local store.
	 * The caller must clear both lists first. The page index goes up even when the remote call
	 * returns null, and in that case no rows are added.
	 */
	public void loadData(boolean isFlash) {
		//load net data
		iPageNew++;
		List<FlashModelBean> arrListVideo = new ArrayList<FlashModelBean>();
		
		//get interface data
		arrListVideo = getInterfaceDataByDataType(iPageNew);
		if (arrListVideo != null) {
    		for (int i=0;i<arrListVideo.size();i++){
        		mFlashDB.insertFlashInfo(arrListVideo.get(i));
        	}
			
    		//load current page local data
			arrListVideo = getLocalDataByDataType(iPageNew);
    		
    		for (int i=0;i<arrListVideo.size();i++){
    			mListviewAdapterNew.addItem(addNewDataToMap(arrListVideo.get(i)));
        	}
    	}
	}
	
	/**
	 * Moves one page back using only the local store, with no remote call; the caller clears both
	 * lists first, so inserting at index i keeps the same order as itemsDataNew.
	 */
	public void loadPrivData(boolean isFlash) {
		//load previous page
		iPageNew--;
		List<FlashModelBean> arrListVideo = new ArrayList<FlashModelBean>();
		
		//get local data
		arrListVideo = getLocalDataByDataType(iPageNew);
		for (int i=0;i<arrListVideo.size();i++){
			mListviewAdapterNew.addItem(i, addNewDataToMap(arrListVideo.get(i)));
    	}	
	}
	
    /**
     * The bean is added to itemsDataNew even when it is null, which keeps that list index-aligned
     * with the adapter entries; a null bean yields a null map.
     */
    private Map<String, Object> addNewDataToMap(FlashModelBean mLocalData) {
    	itemsDataNew.add(mLocalData);
    	Map<String, Object> map = new HashMap<String, Object>();
    	if(mLocalData!=null)  {
    		map.put("icon",mLocalData.getFlash_Icon_URL());
	        // The icon URL doubles as the view tag that imageMsgHandler searches for with
	        // findViewWithTag.
	        map.put("icon_tag",mLocalData.getFlash_Icon_URL());
	        map.put("title", mLocalData.getFlash_Name());
	        map.put("play_count", String.valueOf(mLocalData.getCount_Play()));
	        map.put("create_date", mLocalData.getTime_Create());
	        // Category name is resolved through the local category table.
	        map.put("category_name", mCategoryDB.getNameByCategoryID(mLocalData.getCategory_ID()));
	        map.put("good_count", String.valueOf(mLocalData.getCount_Good()));
    	}
        else {
        	map = null;
        }
        return map;
    }
    
    public void playFlashStartActivity(int mCurrentPos, boolean iListType) {
    	// Until either dialog button has been pressed, every play attempt opens the choice dialog
    	// instead of playing.
    	boolean isNotFirstPlay = Tools.getLocalPrefByBool(this, "IsNotFirstPlay");
    	if (!isNotFirstPlay) {
    		showDialogChoosePlayOrDownload(mCurrentPos, iListType);
    	} else {
    		int iFlashID = itemsDataNew.get(mCurrentPos).getFlash_ID();
	    	String sFlashName = itemsDataNew.get(mCurrentPos).getFlash_Name();
	    	String sFlashUrl = itemsDataNew.get(mCurrentPos).getFlash_Play_URL();
	    	
	    	// Play count is updated for the user id stored in preferences, before the player
	    	// starts.
	    	mFlashDB.updateUserFlashPlayCount(Tools.getLocalPrefByInt(this, "UserID"), iFlashID);
	    	
	    	//start play activity
	    	Intent intent = new Intent();
	    	Bundle bundle = new Bundle();
	    	bundle.putBoolean("isAdShow", Tools.getLocalPrefByBool(this, "isAdShow"));
	    	bundle.putInt("flash_id", iFlashID);
	    	bundle.putString("flash_name", sFlashName);
	    	bundle.putString("flash_play_url", sFlashUrl);
	    	// Extras read by FlashPlayActivity; this list always sends isBaby as false.
	    	bundle.putBoolean("isBaby", false);
	    	intent.putExtras(bundle);
	    	intent.setClass(FlashListTopActivity.this, FlashPlayActivity.class);
	    	startActivity(intent);
		}
    }
    
    /**
     * Both buttons set IsNotFirstPlay, so after a choice the dialog does not come back. Positive
     * saves download mode and downloads; neutral saves play mode and re-enters
     * playFlashStartActivity, which now passes its check. Dismissing the dialog sets nothing, so
     * the next click shows it again.
     */
    public void showDialogChoosePlayOrDownload(final int mCurrentPos, final boolean iListType) {
        AlertDialog.Builder ad=new AlertDialog.Builder(this);
        ad.setTitle(getResources().getString(R.string.dialog_title_exit));
        ad.setMessage(getResources().getString(R.string.dialog_listclick_choose));
        ad.setPositiveButton(getResources().getString(R.string.button_listclick_choose_download),new DialogInterface.OnClickListener() {
	         public void onClick(DialogInterface dialog,int i) {
	        	 Tools.setLocalPrefByBool(FlashListTopActivity.this, "IsNotFirstPlay", true);
	        	 Tools.setLocalPrefByBool(FlashListTopActivity.this, "ClickIsDownload", true);
	        	 
	        	 downloadFlashDataToLocal(itemsDataNew.get(mCurrentPos));
	         }
         }); 
        ad.setNeutralButton(getResources().getString(R.string.button_listclick_choose_play),new DialogInterface.OnClickListener() {
	         public void onClick(DialogInterface dialog,int i) {
        		 Tools.setLocalPrefByBool(FlashListTopActivity.this, "IsNotFirstPlay", true);
	        	 Tools.setLocalPrefByBool(FlashListTopActivity.this, "ClickIsDownload", false);
	        	 
	        	 playFlashStartActivity(mCurrentPos, iListType);
	         }
         });
        ad.show();
    }
    
    public void downloadFlashDataToLocal(FlashModelBean mFlashDownlaod) {
		// With ads enabled, a download costs 10 score; with ads off it starts at once at no cost.
		if (Tools.getLocalPrefByBool(FlashListTopActivity.this, "isAdShow")) {
	    	// A score of 9 opens the no-score dialog; a score of 10 or more takes the else branch.
	    	if (Tools.getLocalPrefByInt(FlashListTopActivity.this, "UserScore") < 10) {  //实时读取用户积分
		    	AlertDialog.Builder ad=new AlertDialog.Builder(FlashListTopActivity.this);
			    // The search key is consumed so it cannot act on the dialog while it is shown.
			    ad.setOnKeyListener(new DialogInterface.OnKeyListener() {
		            @Override  
		            public boolean onKey(DialogInterface dialog,int keyCode,KeyEvent event) {
		                if (keyCode == KeyEvent.KEYCODE_SEARCH ) {
		                    return true;  
		                }else{
		                    return false; 
		                }  
		            }  
		        });  
		        // Not cancelable, so the user must answer yes (open ScoreActivity) or no.
		        ad.setCancelable(false); 
		        ad.setTitle(getResources().getString(R.string.dialog_noscore_title));  
		        ad.setMessage(getResources().getString(R.string.frame_noscore_text));                  
		        ad.setPositiveButton(getResources().getString(R.string.dialog_button_yes),new DialogInterface.OnClickListener() {
		         public void onClick(DialogInterface dialog,int i) {
		        	 Intent intent = new Intent();
				     intent.setClass(FlashListTopActivity.this, ScoreActivity.class);
				     startActivity(intent);
		         }
		         });
			     ad.setNegativeButton(getResources().getString(R.string.dialog_button_no),new DialogInterface.OnClickListener() {
			         // No closes the dialog without downloading.
			         public void onClick(DialogInterface dialog,int i) {}
			     });
			     ad.show();  
	    	} else {
	    		// Calls UserUtil.setUserScoreByLocal with -10 before the download starts.
	    		UserUtil.setUserScoreByLocal(FlashListTopActivity.this, -10);
		    	
		    	//local db add download
		    	mDownloadFlash.downloadFlashData(mFlashDownlaod);
	    	}
		} else {
	    	//local db add download
	    	mDownloadFlash.downloadFlashData(mFlashDownlaod);
		}
    }
    
    /**
     * Pull-down handler: after one second it shows the previous page if there is one; otherwise it
     * may reload page 0.
     */
    @Override
    public void onRefresh(int viewID) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Beyond the first page, both lists are emptied and the previous page is rebuilt
                // from the local store.
                if(iPageNew>0) {  //last page data
                	// removeAll on itself empties the list; the adapter is cleared as well so the
                	// two stay aligned.
                	itemsDataNew.removeAll(itemsDataNew);
    				mListviewAdapterNew.cleanItem(); 
                    
                    loadPrivData(true);
                	mListviewNew.setCurrentPage(String.valueOf(iPageNew+1));
            		mListviewAdapterNew.notifyDataSetChanged();
            		mListviewNew.setSelection(1);
                } else if(itemsDataNew.size()<PAGESIZE){  //first page load again
                	itemsDataNew.removeAll(itemsDataNew);
    				mListviewAdapterNew.cleanItem();
    				List<FlashModelBean> arrListFlash = new ArrayList<FlashModelBean>();
    				
                	//get interface data
                	arrListFlash = getInterfaceDataByDataType(0);
                	if (arrListFlash != null) {
                		for (int i=0;i<arrListFlash.size();i++){
    	            		mFlashDB.insertFlashInfo(arrListFlash.get(i));
    	            	}
                		//load page 1 local data
    					arrListFlash = getLocalDataByDataType(iPageNew);
                		for (int i=0;i<arrListFlash.size();i++){
                			mListviewAdapterNew.addItem(addNewDataToMap(arrListFlash.get(i)));
    	            	}
                	}
    				
					mListviewNew.setCurrentPage(String.valueOf(iPageNew+1));
					mListviewAdapterNew.notifyDataSetChanged();
					mListviewNew.setSelection(1);
                }
                // Refresh is marked complete in every branch, including when nothing was reloaded.
                mListviewNew.onRefreshComplete();
            }
        }, 1000);
    }
    
    @Override  
    public void onLoadMore(int viewID) {  
        handler.postDelayed(new Runnable() {  
            @Override  
            public void run() { 
            	// Only a full page (10 rows) leads to a fetch; with 7 rows, for example, the list
            	// stays as it is and only the footer completes.
            	if(itemsDataNew.size()>=PAGESIZE) {
            		itemsDataNew.removeAll(itemsDataNew);
            		mListviewAdapterNew.cleanItem();
            		loadData(true);
	            	mListviewNew.setCurrentPage(String.valueOf(iPageNew+1));
	            	mListviewAdapterNew.notifyDataSetChanged();
	            	mListviewNew.setSelection(1);
            	}
            	// The load-more footer is completed in both cases, with false passed in.
            	mListviewNew.onLoadMoreComplete(false);
            }  
        }, 1000); 
    }
    
    
    /**
     * Gets bitmaps for message what 1, with the bitmap in obj and its URL under "ImageUrl". It
     * sets the bitmap on the ImageView tagged with that URL. If no view with that tag is found,
     * the bitmap is dropped; other message codes are ignored.
     */
    Handler imageMsgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
					case 1:
						if (msg.obj != null) {   //image load
							//new image
							ImageView imageViewByTagNew = (ImageView) mListviewNew.findViewWithTag(msg.getData().getString("ImageUrl"));
							if (imageViewByTagNew != null) {
								imageViewByTagNew.setImageBitmap((Bitmap) msg.obj);
						    }
						}
						break;
					default:
						break;
				}
				super.handleMessage(msg);
			}
		}
    };
    
    /**
     * Types 1 to 5 fetch category 0 with the type as the list kind, and type 6 searches on
     * sDataParam. Any other type returns an empty list, not null, so callers store and show
     * nothing.
     */
    public List<FlashModelBean> getInterfaceDataByDataType(int iPageNum) {
    	List<FlashModelBean> returnListFlash = new ArrayList<FlashModelBean>();
    	switch (iDataType) {
			case 1://最新列表
				returnListFlash = FlashInterfaceUtil.getFlashDataByJson(0, 1, PAGESIZE, iPageNum);
				break;
			case 2://热门列表
				returnListFlash = FlashInterfaceUtil.getFlashDataByJson(0, 2, PAGESIZE, iPageNum);
				break;
			case 3://推荐列表
				returnListFlash = FlashInterfaceUtil.getFlashDataByJson(0, 3, PAGESIZE, iPageNum);
				break;
			case 4://下载列表
				returnListFlash = FlashInterfaceUtil.getFlashDataByJson(0, 4, PAGESIZE, iPageNum);
				break;
			case 5:
				returnListFlash = FlashInterfaceUtil.getFlashDataByJson(0, 5, PAGESIZE, iPageNum);
				break;
			case 6://搜索列表
				returnListFlash = FlashInterfaceUtil.searchFlashDataByJson(sDataParam, PAGESIZE, iPageNum);
				break;
		}
    	return returnListFlash;
    }
    
    /**
     * Local counterpart with the same type mapping; no page size is passed here, so the local page
     * length is set by FlashDbUtil.
     */
    public List<FlashModelBean> getLocalDataByDataType(int iPageNum) {
    	List<FlashModelBean> returnListFlash = new ArrayList<FlashModelBean>();
    	switch (iDataType) {
			case 1://最新列表
				returnListFlash = mFlashDB.getFlashDataByLocalDB(0, 1, iPageNum);
				break;
			case 2://热门列表
				returnListFlash = mFlashDB.getFlashDataByLocalDB(0, 2, iPageNum);
				break;
			case 3://推荐列表
				returnListFlash = mFlashDB.getFlashDataByLocalDB(0, 3, iPageNum);
				break;
			case 4://下载列表
				returnListFlash = mFlashDB.getFlashDataByLocalDB(0, 4, iPageNum);
				break;
			case 5:
				returnListFlash = mFlashDB.getFlashDataByLocalDB(0, 5, iPageNum);
				break;
			case 6://搜索列表
				returnListFlash = mFlashDB.searchFlashDataByLocalDB(sDataParam, iPageNum);
				break;
		}
    	return returnListFlash;
    }
    
    /**
     * Title for the list kind; a search for "abc" shows the search label followed by "--abc", and
     * an unknown type gives an empty title.
     */
    public String getListTitleByDataType() {
    	String returnTitle = "";
    	switch (iDataType) {
			case 1://最新列表
				returnTitle = getResources().getString(R.string.top_list_new) ;
				break;
			case 2://热门列表
				returnTitle = getResources().getString(R.string.top_list_hot) ;
				break;
			case 3://推荐列表
				returnTitle = getResources().getString(R.string.top_list_good) ;
				break;
			case 4://下载列表
				returnTitle = getResources().getString(R.string.top_list_download) ;
				break;
			case 5:
				returnTitle = getResources().getString(R.string.tab_home_title1) ;
				break;
			case 6://搜索列表
				returnTitle = getResources().getString(R.string.tab_name_search) + "--" + sDataParam;
				break;
		}
    	return returnTitle;
    }
}
