/*
 * Shows the settings screen and handles each choice made on it. setListData builds the menu rows
 * in a fixed order, and two extra rows are added when the stored "isAdShow" preference is true.
 * ListViewAdapter turns those rows into list items. onItemClick reacts by row position: it opens
 * dialogs that write preferences, starts other activities, downloads song packages, or starts the
 * player download. The player download reports back through the Handler built in onCreate. The
 * database helpers opened there are also used by DownloadPackage, so onCreate must have run before
 * any row is clicked.
 */
package com.brivivex.edu.babysong;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivivex.edu.babysong.ModelBean.FlashModelBean;
import com.brivivex.edu.babysong.apiModel.FlashInterfaceUtil;
import com.brivivex.edu.babysong.dbModel.DatabaseUtil;
import com.brivivex.edu.babysong.dbModel.FlashDbUtil;
import com.brivivex.edu.babysong.dbModel.MyFlashDbUtil;
import com.brivivex.edu.babysong.util.DownloadUtil;
import com.brivivex.edu.babysong.util.Tools;
import com.brivivex.edu.babysong.util.UserUtil;
import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SetupActivity extends Activity implements OnItemClickListener  {
	/**
	 * Always true here; it is only copied into the extras of the store-rating intent and never
	 * read from preferences.
	 */
	boolean isAdShow = true;
	int iCurrDianleScore = 0;
	/**
	 * A spinner shown while the player file downloads (code 98) and hidden on failure or success.
	 */
	private ProgressDialog pBar;//下载进度条
	/**
	 * Built in onCreate on the UI thread, so handleMessage runs there and may touch dialogs.
	 * DownloadUtil.downLoadFile posts to it with codes 98 (downloading), 99 (failed) and 100
	 * (done, with the File in obj).
	 */
	Handler handler;
	private CornerListView cornerListView = null;
	/**
	 * The row order here must match the position cases in onItemClick; position 3 must stay "my
	 * kids", for example.
	 */
	private List<Map<String, Object>> listData = null;
	private ListViewAdapter adapter = null;
	/**
	 * One database handle shared by both helpers below. They are passed to each DownloadUtil that
	 * DownloadPackage creates.
	 */
	SQLiteDatabase mDatabase;
	FlashDbUtil mFlashDB;
	MyFlashDbUtil mMyFlashDB;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//保持屏幕常亮
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.setup_activity);
		
		mDatabase = DatabaseUtil.getDatabases(this);
		mFlashDB = new FlashDbUtil(this, mDatabase);
		mMyFlashDB = new MyFlashDbUtil(this, mDatabase);
		
		cornerListView = (CornerListView) findViewById(R.id.setting_list);
		// Must run before the adapter is built, because the adapter keeps this exact list
		// reference.
		setListData();//为ListView填充数据
		adapter = new ListViewAdapter(listData,this);//构建适配器
		cornerListView.setAdapter(adapter);
		cornerListView.setOnItemClickListener(this);
		
		pBar = new ProgressDialog(this); 
		pBar.setMessage(getResources().getString(R.string.dialog_loading_donwload_flashplayer)); 
		pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		//用来接收下载程序包结果提示
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// An interrupted thread drops the message silently, but it is still passed on to
				// super.
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case 98: //下载中
						pBar.show();
						break;
					case 99: //下载失败
						pBar.hide();
						AlertDialog.Builder adFail = new AlertDialog.Builder(SetupActivity.this); 
						adFail.setTitle(SetupActivity.this.getResources().getString(R.string.dialog_title_prompt));
						adFail.setMessage(SetupActivity.this.getResources().getString(R.string.dialog_error_download_network));
						adFail.setPositiveButton(SetupActivity.this.getResources().getString(R.string.dialog_button_confirm), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int i) {
							}
						});
						adFail.show();
						break;
					case 100: //下载成功
						// msg.obj must be a File for code 100, or this cast throws. The installer
						// is launched first, and the success dialog is then shown over this
						// activity.
						InstallAPK((File)msg.obj);
						AlertDialog.Builder adOK = new AlertDialog.Builder(SetupActivity.this); 
						adOK.setTitle(SetupActivity.this.getResources().getString(R.string.dialog_title_prompt));
						adOK.setMessage(SetupActivity.this.getResources().getString(R.string.dialog_loading_donwload_flashplayer_ok));
						adOK.setPositiveButton(SetupActivity.this.getResources().getString(R.string.dialog_button_confirm), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int i) {
							}
						});
						adOK.show();
						pBar.hide();
						break;
					default:
						break;
					}
				}
				super.handleMessage(msg);
			}
		};
	}
	
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parentview, View view, int position,
			long id) {
		Intent intent = new Intent();
		// Positions follow setListData. Positions 9 and 10 exist only when "isAdShow" is true, and
		// both open ScoreActivity.
		switch(position){
		case 0:
			final String[] items = getResources().getStringArray(R.array.item_setup_start);
			new AlertDialog.Builder(this).setTitle(getResources().getString((R.string.dialog_setup_start))).setItems(items, new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int which) {
	        		switch(which){
	        		case 0:
	        			// Choice 0 stores false under "StartManagerInterface" and choice 1 stores
	        			// true. The toasts report that the baby interface was opened or closed.
	        			Tools.setLocalPrefByBool(SetupActivity.this, "StartManagerInterface", false);
	        			Toast.makeText(SetupActivity.this, getResources().getString(R.string.toast_setup_startbabyinterface_open), Toast.LENGTH_SHORT).show();
	        			break;
	        		case 1:
	        			Tools.setLocalPrefByBool(SetupActivity.this, "StartManagerInterface", true);
	        			Toast.makeText(SetupActivity.this, getResources().getString(R.string.toast_setup_startbabyinterface_close), Toast.LENGTH_SHORT).show();
	        			break;
	        		}
	        	}
	        }).show();
			break;
		case 1:
			final String[] items1 = getResources().getStringArray(R.array.item_setup_listclick);
			new AlertDialog.Builder(this).setTitle(getResources().getString((R.string.dialog_setup_listclick))).setItems(items1, new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int which) {
	        		switch(which){
	        		case 0:
	        			// Both choices mark "IsNotFirstPlay" true; only "ClickIsDownload" differs
	        			// between them.
	        			Tools.setLocalPrefByBool(SetupActivity.this, "IsNotFirstPlay", true);
	        			Tools.setLocalPrefByBool(SetupActivity.this, "ClickIsDownload", true);
	        			Toast.makeText(SetupActivity.this, getResources().getString(R.string.toast_setup_fastdownload_open), Toast.LENGTH_SHORT).show();
	        			break;
	        		case 1:
	        			Tools.setLocalPrefByBool(SetupActivity.this, "IsNotFirstPlay", true);
	        			Tools.setLocalPrefByBool(SetupActivity.this, "ClickIsDownload", false);
	        			Toast.makeText(SetupActivity.this, getResources().getString(R.string.toast_setup_fastdownload_close), Toast.LENGTH_SHORT).show();
	        			break;
	        		}
	        	}
	        }).show();
			break;
		case 2:
			final String[] items2 = getResources().getStringArray(R.array.item_setup_download);
			new AlertDialog.Builder(this).setTitle(getResources().getString((R.string.dialog_setup_download))).setItems(items2, new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int which) {
	        		switch(which){
	        		// Choices 0–2 request 10 songs and 3–5 request 30, with the type cycling 1, 2,
	        		// 3. For example, choice 4 calls DownloadPackage(2,30), the newest 30.
	        		case 0: //最热10首
	        			DownloadPackage(1,10);
	        			break;
	        		case 1: //最新10首
	        			DownloadPackage(2,10);
	        			break;
	        		case 2: //最好听10首
	        			DownloadPackage(3,10);
	        			break;
	        		case 3: //最热30首
	        			DownloadPackage(1,30);
	        			break;
	        		case 4: //最新30首
	        			DownloadPackage(2,30);
	        			break;
	        		case 5: //最好听30首
	        			DownloadPackage(3,30);
	        			break;
	        		}
	        	}
	        }).show();
			break;
		case 3:
			intent = new Intent().setClass(this, MyFlashActivity.class);
			startActivity(intent);
			break;
		case 4:
			intent = new Intent().setClass(this, AboutActivity.class);
			startActivity(intent);
			break;
		case 5:
			intent = new Intent().setClass(this, FaqActivity.class);
			startActivity(intent);
			break;
		case 6:
			// The store link is built from this app's own package name. If no app can open a
			// market URI, the exception is only printed and nothing is shown to the user.
			Intent iMarket=new Intent("android.intent.action.VIEW",Uri.parse("market://details?id="+this.getPackageName()));
			Bundle bundle = new Bundle();
			bundle.putBoolean("isAdShow", isAdShow);//设置参数
            iMarket.putExtras(bundle);
			try {
				startActivity(iMarket);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			break;
		case 7:
			Intent intentSharer = new Intent(Intent.ACTION_SEND);
			intentSharer.setType("image/*");
			intentSharer.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.menu_share));
			intentSharer.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_text));
			// The share intent is launched through a chooser titled with the activity title, so
			// the user picks the target app.
			intentSharer.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent.createChooser(intentSharer, getTitle()));
			break;
		case 8:
			// If the player is already present, only a toast is shown. Otherwise the download runs
			// on another thread, and all results arrive through handler.
			if(DownloadUtil.checkFlash(this)){
				Toast.makeText(this, this.getResources().getString(R.string.dialog_error_exist_flashplay), Toast.LENGTH_SHORT).show();
			}else{
				//新线程下载程序包方法
				DownloadUtil.downLoadFile(handler);
			}
			break;			
		case 9:
			intent = new Intent().setClass(this, ScoreActivity.class);
			startActivity(intent);
			break;
		case 10:
			intent = new Intent().setClass(this, ScoreActivity.class);
			startActivity(intent);
			break;
		}
		
	}
	
	/**
	 * Builds 9 rows, or 11 when the "isAdShow" preference is true. Each row is a map with an
	 * Integer "icon" drawable id and a String "title".
	 */
	private void setListData() {
		listData = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("icon", R.drawable.menu_setup_start);
		map.put("title", getResources().getString(R.string.menu_setup_start));
		listData.add(map);
		map = new HashMap<String, Object>();
		map.put("icon", R.drawable.menu_setup_download);
		map.put("title", getResources().getString(R.string.menu_setup_listclick));
		listData.add(map);
		map = new HashMap<String, Object>();
		map.put("icon", R.drawable.menu_setup_download_package);
		map.put("title", getResources().getString(R.string.menu_setup_download_package));
		listData.add(map);
		map = new HashMap<String, Object>();
		map.put("icon", R.drawable.tab_mykids);
		map.put("title", getResources().getString(R.string.tab_name_mykids));
		listData.add(map);
		map = new HashMap<String, Object>();
		map.put("icon", R.drawable.menu_about);
		map.put("title", getResources().getString(R.string.menu_about));
		listData.add(map);
		map = new HashMap<String, Object>();
		map.put("icon", R.drawable.menu_faq);
		map.put("title", getResources().getString(R.string.menu_faq));
		listData.add(map);
		map = new HashMap<String, Object>();
		map.put("icon", R.drawable.menu_comment);
		map.put("title", getResources().getString(R.string.menu_comment));
		listData.add(map);
		map = new HashMap<String, Object>();
		map.put("icon", R.drawable.menu_share);
		map.put("title", getResources().getString(R.string.menu_share));
		listData.add(map);
		map = new HashMap<String, Object>();
		map.put("icon", R.drawable.menu_flash);
		map.put("title", getResources().getString(R.string.menu_flash));
		listData.add(map);
		if(Tools.getLocalPrefByBool(SetupActivity.this, "isAdShow")){//如果弹出广告
			map = new HashMap<String, Object>();
			map.put("icon", R.drawable.menu_score);
			map.put("title", getResources().getString(R.string.menu_score));
			listData.add(map);
			map = new HashMap<String, Object>();
			map.put("icon", R.drawable.menu_delads);
			map.put("title", getResources().getString(R.string.menu_delads));
			listData.add(map);
		}
	}
	
	//adapter
	public class ListViewAdapter extends BaseAdapter {
		private List<Map<String, Object>> items;
		private LayoutInflater inflater;

		public ListViewAdapter(List<Map<String, Object>> items, Context context) {
			this.items = items;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public int getCount() {
			return items.size();
		}
		@Override
		public Object getItem(int position) {
			return items.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			// A recycled row view is reused as-is, and only its icon and title are reset.
			if (null == contentView) {
				contentView = inflater.inflate(R.layout.listview_item_setup, null);
			}
			ImageView icon = (ImageView) contentView.findViewById(R.id.setting_list_item_icon);
			// The map values must stay an Integer and a String, or these casts throw when the row
			// is drawn.
			icon.setImageResource((Integer) items.get(position).get("icon"));
			TextView title = (TextView) contentView.findViewById(R.id.setting_list_item_title);
			title.setText((String) items.get(position).get("title"));
			return contentView;
		}

	}
	
	//安装apk   
	private void InstallAPK(	File flashPath){ 
		Intent intent = new Intent(); 
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		intent.setAction(android.content.Intent.ACTION_VIEW); 
		intent.setDataAndType(Uri.fromFile(flashPath), "application/vnd.android.package-archive"); 
		startActivity(intent);
	} 
	
	//下载指定类型的程序包
	private void DownloadPackage(int iDataType,int iDataCount){
		int minScore;
		// The cost is 80 points for up to 10 songs and 200 for anything larger. For example,
		// DownloadPackage(3,30) needs 200 points.
		if(iDataCount <= 10){
			minScore = 80;
		}else{
			minScore = 200;
		}
		// When the "isAdShow" preference is false, the score check is skipped and the download
		// proceeds for free.
		if(Tools.getLocalPrefByBool(SetupActivity.this, "isAdShow")){
			//判断积分是否足够，积分足够就扣除积分下载歌曲
			if(Tools.getLocalPrefByInt(SetupActivity.this, "UserScore") < minScore){
				AlertDialog.Builder ad = new AlertDialog.Builder(SetupActivity.this);  
				ad.setOnKeyListener(new DialogInterface.OnKeyListener() {   //监听手机键盘搜索键按下 
					@Override  
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {  
						// Consuming the search key, together with setCancelable(false), keeps the
						// dialog open until the user presses Yes or No.
						if (keyCode == KeyEvent.KEYCODE_SEARCH) {  
							return true;  
						}else{
							return false;  
						}
					}
				});
				ad.setCancelable(false);
				ad.setTitle(getResources().getString(R.string.dialog_noscore_title));
				// The "@num@" placeholder in the message is replaced with the required score, such
				// as 80.
				ad.setMessage(getResources().getString(R.string.dialog_noscore_download).replace("@num@", String.valueOf(minScore)));
				ad.setPositiveButton(getResources().getString(R.string.dialog_button_yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int i) {
						Intent intent = new Intent();
						intent.setClass(SetupActivity.this, ScoreActivity.class);
						startActivity(intent);	
					}
				});
				ad.setNegativeButton(getResources().getString(R.string.dialog_button_no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int i) {
					}
				});
				ad.show();
				return;
			}else{				
				// Points are deducted by passing a negative amount. This happens before the song
				// list is fetched, so a null list later still costs the points.
				UserUtil.setUserScoreByLocal(SetupActivity.this, (0-minScore));
			}
		}
		//开始下载
		List<FlashModelBean> arrListFlash = new ArrayList<FlashModelBean>();
		DownloadUtil subDownloadFlash;
		switch (iDataType) {
		case 1: //最热10或30首
			// iDataType 1 passes 2 as the second argument, type 2 passes 1, and type 3 passes 3.
			// The count is forwarded unchanged.
			arrListFlash = FlashInterfaceUtil.getFlashDataByJson(0, 2, iDataCount, 0);
			if(arrListFlash != null){
				// One DownloadUtil serves the whole package, and downloadFlashData is called once
				// per song in list order.
				subDownloadFlash = new DownloadUtil(this, mFlashDB, mMyFlashDB, null);
				for(int i=0;i<arrListFlash.size();i++){
					subDownloadFlash.downloadFlashData(arrListFlash.get(i));
				}
			}
			break;
		case 2: //最新10或30首
			arrListFlash = FlashInterfaceUtil.getFlashDataByJson(0, 1, iDataCount, 0);
			if(arrListFlash != null){
				subDownloadFlash = new DownloadUtil(this, mFlashDB, mMyFlashDB, null);
				for(int i=0;i<arrListFlash.size();i++){
					subDownloadFlash.downloadFlashData(arrListFlash.get(i));
				}
			}
			break;
		case 3: //最好听10或30首
			arrListFlash = FlashInterfaceUtil.getFlashDataByJson(0, 3, iDataCount, 0);
			if(arrListFlash != null){
				subDownloadFlash = new DownloadUtil(this, mFlashDB, mMyFlashDB, null);
				for(int i=0;i<arrListFlash.size();i++){
					subDownloadFlash.downloadFlashData(arrListFlash.get(i));
				}
			}
			break;
		}
	}
}
