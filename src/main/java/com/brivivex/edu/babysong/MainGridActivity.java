/*
 * Shows the locally stored songs as a grid of icons and titles, plays looping background music and
 * switches the layout background every 300 ms. onCreate loads the song list from the local
 * database once. getData turns it into the alGridData rows that MyAdapter reads by position, and
 * mFlashModel keeps the same order, so a tapped position leads back to its record. Playing a song
 * first records a per-user play log locally and sends it to the server, then opens the player
 * screen. The back key asks for confirmation before the process ends.
 */
package com.brivivex.edu.babysong;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivivex.edu.babysong.ModelBean.FlashModelBean;
import com.brivivex.edu.babysong.ModelBean.UserLogModelBean;
import com.brivivex.edu.babysong.apiModel.FlashInterfaceUtil;
import com.brivivex.edu.babysong.dbModel.DatabaseUtil;
import com.brivivex.edu.babysong.dbModel.FlashDbUtil;
import com.brivivex.edu.babysong.dbModel.MyFlashDbUtil;
import com.brivivex.edu.babysong.util.AdsUtil;
import com.brivivex.edu.babysong.util.NotifyDialogUtil;
import com.brivivex.edu.babysong.util.Tools;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainGridActivity extends Activity implements AdapterView.OnItemClickListener{
	
	/**
	 * Screen size in pixels, read in onCreate and used to scale the setup button and the grid
	 * font.
	 */
	int iScreenWidth,iScreenHeight;
	private MediaPlayer player;
	/**
	 * Taken from the launching intent and passed on unchanged to every screen this activity
	 * starts.
	 */
	private Boolean isAdShow;
	
	private SQLiteDatabase mDatabase;
	private FlashDbUtil dbHelper;
	private MyFlashDbUtil mMyFlashDb;
    private List<FlashModelBean> mFlashModel;

	private GridView gridView;
	private RelativeLayout mainLayout;
	/**
	 * One map per song, with keys "icon" (a Bitmap) and "title" (a String), in the same order as
	 * mFlashModel.
	 */
	List<Map<String, Object>> alGridData;
    /**
     * Created on the main thread, so runnables posted from the background thread run on the UI
     * thread.
     */
    private Handler handler = null; 
    /**
     * Ends the background loop. It is set only when the user confirms exit.
     */
    private boolean isExited = false;
    /**
     * Holds 0 or 1 and decides which of the two backgrounds the next toggle shows.
     */
    private int iMainLayoutBGID = 0;
    
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.update(this);
		// requestWindowFeature must come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);   
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  
		setContentView(R.layout.main_grid_activity);
		
		mainLayout = (RelativeLayout)findViewById(R.id.mainGridLayout);
		
        handler = new Handler();  
        // Posts runnableUi every 300 ms until isExited is set, so one full two-image cycle takes
        // 600 ms.
        new Thread(){  
        	public void run(){  
        		while(!isExited){  
	        		handler.post(runnableUi);  
	        		try{  
	        			Thread.sleep(300);  
	        		}catch(InterruptedException e){  
	        			e.printStackTrace();  
        			}               	
        		}  
        	}  
        }.start();          
       
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		iScreenHeight = mDisplayMetrics.heightPixels;
		iScreenWidth = mDisplayMetrics.widthPixels;
		
		// Read from the launching intent and forwarded to the player, the menu targets and the
		// store intent.
		isAdShow = getIntent().getExtras().getBoolean("isAdShow");
		
		// Both helpers share this one database handle.
		mDatabase = DatabaseUtil.getDatabases(this);
		dbHelper = new FlashDbUtil(this,mDatabase);
		mMyFlashDb = new MyFlashDbUtil(this,mDatabase);
		
        //本地加载课程信息
		mFlashModel = mMyFlashDb.getMyFlashAllDataByLocal();
		
		// With no local songs only this dialog is shown, and its button closes the screen. The
		// grid, music, ads and setup button are never set up.
		if(mFlashModel.size() == 0){
			AlertDialog.Builder ad = new AlertDialog.Builder(this);
			ad.setTitle(getResources().getString(R.string.dialog_title_prompt));
			ad.setMessage(getResources().getString(R.string.dialog_error_loaddata));
			ad.setPositiveButton(getResources().getString(R.string.dialog_button_yes), 
					new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int i) {
					finish();
				}
			});
			ad.show();		
		}else{
			
			TextView tvFlashCount = (TextView)findViewById(R.id.tvFlashCount);
			String sCurrentStat = getResources().getString(R.string.home_user_download_stat);
			// The "@count@" placeholder is replaced by the list size, so 12 songs put "12" into
			// the text.
			tvFlashCount.setText(sCurrentStat.replace("@count@",String.valueOf(mFlashModel.size())));
			
			alGridData = new ArrayList<Map<String, Object>>();
			// The empty list created above is replaced by the result of getData.
			alGridData = getData(mFlashModel);
			
			gridView = (GridView)findViewById(R.id.gvFlashList);
			MyAdapter adapter = new MyAdapter(this);
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(this);
			
			//add setup button
			ImageView  setupButton = new ImageView(this);
			// Sized as a fraction of the screen. On an 1800x1280 screen, 89/900 and 97/640 give
			// 178 by 194 pixels, and the 50/900 margin gives 100. Multiplying before dividing
			// keeps integer rounding small.
			FrameLayout.LayoutParams params =   
				new FrameLayout.LayoutParams(iScreenWidth*89/900, iScreenHeight*97/640);  
			params.topMargin = 0;
			params.rightMargin = iScreenWidth*50/900;
			params.gravity = Gravity.TOP | Gravity.RIGHT;
			setupButton.setBackgroundResource(R.drawable.button_manager);
			setupButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setClass(MainGridActivity.this,MainActivity.class);
					startActivity(intent);
				}
			});
			// addContentView lays the button over the layout set by setContentView.
			addContentView(setupButton, params);
			
			//Play background music
			player = MediaPlayer.create(this,R.raw.bg);
			player.setLooping(true);
			player.start();
			
			AdsUtil.getShowBannerAds(this, mainLayout);	
			
			NotifyDialogUtil.showDelAdsDialog(this);
		}	
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The position indexes mFlashModel directly because the grid rows were built in the same
		// order.
		playFlashStartActivity(position);
		MobclickAgent.onEvent(this,"Story_Button_Play",mFlashModel.get(position).getFlash_Name());
	}
	
    /**
     * Builds one grid row per song record. It returns null for null input and an empty list for an
     * empty one.
     */
    private List<Map<String, Object>> getData(List<FlashModelBean> mLocalFlash){  
        
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();  
        if(mLocalFlash != null){
            for(int i=0;i<mLocalFlash.size();i++){
            	Map<String, Object> map = new HashMap<String, Object>();
                // If the play URL contains "android_asset" after its first character, the icon is
                // a bundled drawable looked up by the name in the icon URL field. Otherwise the
                // stored icon is fetched from the database by song ID. A match at index 0 takes
                // the database branch.
                if(mLocalFlash.get(i).getFlash_Play_URL().indexOf("android_asset")>0){
                	map.put("icon", BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(mLocalFlash.get(i).getFlash_Icon_URL(), "drawable", getPackageName())));
                }else{
                	map.put("icon", mMyFlashDb.getIconByFlashID(mLocalFlash.get(i).getFlash_ID()));  
                }
                map.put("title", mLocalFlash.get(i).getFlash_Name());  
                list.add(map);  
            }	
        }else{
        	list = null;  
        }   
        return list;  
    } 
    
    /**
     * Caches a cell's child views so that recycled cells skip findViewById.
     */
    public final class ViewHolder{  
        public ImageView icon;  
        public TextView title;  
    }
    
    /**
     * Reads the outer activity's alGridData, so the item count equals that list's size.
     */
    public class MyAdapter extends BaseAdapter{

    	private LayoutInflater mInflater;
    	
    	public MyAdapter(Context context){
    		this.mInflater = LayoutInflater.from(context);
    	}
    	@Override
    	public int getCount() {
    		return alGridData.size();
    	}
    
    	@Override
    	public Object getItem(int position) {
    		return null;
    	}
    
    	@Override
    	public long getItemId(int position) {
    		return 0;
    	}
    
    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		ViewHolder holder = null;
    		// On first use a cell is inflated and its holder is attached as the tag. A recycled
    		// cell reuses that tag.
    		if(convertView == null){
    			
    			holder=new ViewHolder();   
    			convertView = mInflater.inflate(R.layout.flash_gridview_item, null);   
    			holder.title=(TextView)convertView.findViewById(R.id.title);   
    			holder.icon=(ImageView)convertView.findViewById(R.id.icon);   
    			convertView.setTag(holder);
    		}else{
    			holder = (ViewHolder)convertView.getTag();
    		}
    		
    		holder.title.setText((String)alGridData.get(position).get("title"));
    		// The font size is recomputed from the screen size for every cell bound.
    		holder.title.setTextSize(Tools.getFontSize(Tools.FONT_SIZE_BASE_VALUE_CONTENT, iScreenWidth, iScreenHeight));
    		holder.icon.setImageBitmap((Bitmap)alGridData.get(position).get("icon"));
    		
    		return convertView;
    	}
    	
    }
    
    /**
     * Logs a play of the song at mCurrentPos for the user ID stored in preferences, pushes the
     * log, then opens FlashPlayActivity for that song.
     */
    public void playFlashStartActivity(int mCurrentPos){
        
        //记录点播日志
        int iUserID = Tools.getLocalPrefByInt(this,"UserID");
        // An existing log row for this user and song is updated. Otherwise a new row is inserted
        // stamped with Tools.getNowDate().
        if(dbHelper.isExistsByFlashIDAndUserID(iUserID, mFlashModel.get(mCurrentPos).getFlash_ID())){
        	dbHelper.updateUserFlashPlayCount(iUserID, mFlashModel.get(mCurrentPos).getFlash_ID());
        } else {
        	dbHelper.insertUserLogInfo(new UserLogModelBean(iUserID,mFlashModel.get(mCurrentPos).getFlash_ID(),1,1,0,Tools.getNowDate()));
        }

        //服务器日志推送     
        UserLogModelBean mUserLog = dbHelper.getUserLogInfo(iUserID, mFlashModel.get(mCurrentPos).getFlash_ID());
        // The log is sent with the cookie and access token kept in local preferences.
        FlashInterfaceUtil.setFlashLogDataByJson(this,
                Tools.getLocalPref(this,"CookieVal"),
                Tools.getLocalPref(this,"AccessToken"),
                mUserLog,true);
        
        // The player screen receives the ad flag, the song ID, name and play URL, and isBaby,
        // which is always true here.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isAdShow", isAdShow);
        bundle.putInt("flash_id", mFlashModel.get(mCurrentPos).getFlash_ID());
        bundle.putString("flash_name",mFlashModel.get(mCurrentPos).getFlash_Name());
        bundle.putString("flash_play_url",mFlashModel.get(mCurrentPos).getFlash_Play_URL());
        bundle.putBoolean("isBaby",true);
        intent.putExtras(bundle);
        intent.setClass(MainGridActivity.this,FlashPlayActivity.class);
		startActivity(intent);
    }

	@Override
	public void onResume() {
		super.onResume();
		// Resumes the music paused in onPause. The player is null when no songs were loaded.
		if(player != null){
			player.start();
		}
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		if(player != null){
			player.pause();
		}
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		// Frees the player before the process is ended.
		if(player != null){
			player.release();
		}
		System.exit(0);
		super.onDestroy();
	};
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Each item carries an Intent, so selecting it starts that screen without any
		// item-selection handling. Item IDs reuse the string resource IDs.
		menu.add(Menu.FIRST, R.string.menu_manager_content, 1, R.string.menu_manager_content).setIcon(R.drawable.tab_category)
		.setIntent(new Intent(MainGridActivity.this,MainActivity.class).putExtra("isAdShow",isAdShow));
		menu.add(Menu.FIRST,R.string.menu_setup,2,R.string.menu_setup).setIcon(android.R.drawable.ic_menu_manage)
		.setIntent(new Intent(MainGridActivity.this,SetupActivity.class).putExtra("isAdShow",isAdShow));
		// Uses the stored "isAdShow" preference, not the field. Both items added here open
		// ScoreActivity.
		if(Tools.getLocalPrefByBool(this,"isAdShow")){
			menu.add(Menu.FIRST,R.string.menu_score,2,R.string.menu_score).setIcon(R.drawable.menu_score)
			.setIntent(new Intent(MainGridActivity.this,ScoreActivity.class).putExtra("isAdShow",isAdShow));
			menu.add(Menu.FIRST,R.string.menu_delads,3,R.string.menu_delads).setIcon(R.drawable.menu_delads)
			.setIntent(new Intent(MainGridActivity.this,ScoreActivity.class).putExtra("isAdShow",isAdShow));
		}
		menu.add(Menu.FIRST,R.string.menu_faq,5,R.string.menu_faq).setIcon(android.R.drawable.ic_menu_help)
		 .setIntent(new Intent(MainGridActivity.this,FaqActivity.class).putExtra("isAdShow",isAdShow));
		menu.add(Menu.FIRST,R.string.menu_about,6,R.string.menu_about).setIcon(android.R.drawable.ic_menu_info_details)
		.setIntent(new Intent(MainGridActivity.this,AboutActivity.class).putExtra("isAdShow",isAdShow));
		return true;
	}

    /**
     * Returns true only when the named package is installed. The lookup throws
     * NameNotFoundException otherwise.
     */
    public boolean checkFlash(){
    	boolean isExistFlash = false;
    	
    	PackageManager packageManager = getPackageManager();
    	try { 
    		packageManager.getApplicationInfo("com.adobe.flashplayer", 0); 
    		isExistFlash = true; 
    		} 
    	catch (PackageManager.NameNotFoundException e) { 
    		isExistFlash = false;
    	}
    	
		return isExistFlash; 
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
	    // The back key is consumed and replaced by the exit dialog. Other keys get the default
	    // handling.
	    if(keyCode == KeyEvent.KEYCODE_BACK){	    	
	    	ConfirmExit();
	    	return true;
	    }else{
	   		return super.onKeyDown(keyCode, event);
	    }

	}	
	/**
	 * Confirm sets isExited to stop the background loop, finishes and ends the process. The
	 * neutral button opens this app's store page. Cancel only closes the dialog.
	 */
	public void ConfirmExit(){
		AlertDialog.Builder ad = new AlertDialog.Builder(this); 
		ad.setTitle(getResources().getString(R.string.dialog_title_exit)); 
		ad.setMessage(getResources().getString(R.string.dialog_back_confirm_comment).replace("@appname@",getResources().getString(R.string.app_name))); 
		ad.setPositiveButton(getResources().getString(R.string.dialog_button_confirm), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
				 isExited =true;
				 finish();
				 System.exit(0);
			} 
		}); 
		ad.setNeutralButton(getResources().getString(R.string.dialog_button_comment), new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int i) { 
				
	            // The store page is chosen by this app's package name. If no app can handle the
	            // URI, the exception is caught and printed.
	            Uri uri = Uri.parse("market://details?id=" + getPackageName());
	            Intent iMarket = new Intent(Intent.ACTION_VIEW, uri);
	            Bundle bundle = new Bundle();
	            bundle.putBoolean("isAdShow",isAdShow);            
	            iMarket.putExtras(bundle);
	            try {
	            	startActivity(iMarket);
	            } catch (ActivityNotFoundException e) {
	            	e.printStackTrace();
	            }
			} 
		});
		ad.setNegativeButton(getResources().getString(R.string.dialog_button_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
			} 
		}); 
		ad.show();
	} 
	
    /**
     * Runs on the UI thread through the handler and flips the background on each call. State 0
     * shows the second image and sets 1, and state 1 shows the first image and sets 0.
     */
    Runnable  runnableUi=new  Runnable(){  
        @Override  
        public void run() {  
        	if(iMainLayoutBGID == 0){
        		mainLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_main_grid_2));         		
        		iMainLayoutBGID = 1;
        	}else{
        		mainLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_main_grid_1));
        		iMainLayoutBGID = 0;
        	}            
        } 
    }; 
}
