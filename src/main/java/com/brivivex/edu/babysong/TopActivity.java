/*
 * Shows a four-row list screen in which each row opens FlashListTopActivity with its own data_type
 * from 1 to 4. The rows come from setListData and are drawn by the inner ListViewAdapter. Row taps
 * are handled in onItemClick. A Handler built in onCreate reacts to message codes 98, 99 and 100
 * by showing the spinner, reporting a download error, or starting an APK install and confirming
 * it. The Back key is intercepted to show an exit dialog with exit, rate and cancel choices.
 */
package com.brivivex.edu.babysong;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivivex.edu.babysong.util.Tools;
import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own list click listener, so onItemClick below receives every row tap.
 */
public class TopActivity extends Activity implements AdapterView.OnItemClickListener
{
	
	/**
	 * Starts true and nothing here changes it; it only feeds the empty branch in ConfirmExit and
	 * the bundle sent with the market intent, while row taps read the stored preference instead.
	 */
	boolean isAdShow = true;
	int iCurrDianleScore = 0;
	
	//设置ListView的视图控件
	private CornerListView cornerListView = null;
	//设置ListView的适配对象
	private List<Map<String, Object>> listData = null;
	//新建ListView的适配器
	private ListViewAdapter adapter = null;
	
	/**
	 * Created once in onCreate and only shown or hidden afterwards, so it is reused across
	 * messages.
	 */
	private ProgressDialog pBar;
	/**
	 * Created in onCreate on the main thread, so handleMessage runs there and may safely touch the
	 * dialogs and start activities.
	 */
	Handler handler;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
		 super.onCreate(savedInstanceState);
		 // The screen stays on for as long as this window is visible.
		 this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	        setContentView(R.layout.setup_activity);
		  //获取ListView
        cornerListView = (CornerListView) findViewById(R.id.setting_list);
        //填充数据
        setListData();
        // setListData must run before this line, because the adapter keeps the listData reference;
        // with null, getCount would throw on the first layout pass.
        adapter = new ListViewAdapter(listData, this);
        cornerListView.setAdapter(adapter);
        //对ListView进行事件监听
        cornerListView.setOnItemClickListener(this);
	        
  	  TextView t1 = (TextView)findViewById(R.id.text1);
  	  t1.setText(getResources().getString(R.string.tab_name_top));
  	  
  	// Spinner style with a fixed message; it stays hidden until a message with code 98 arrives.
  	pBar = new ProgressDialog(this);
	  
	  pBar.setMessage(getResources().getString(R.string.dialog_loading_donwload_flashplayer));
	  pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	  
      handler = new Handler() 
      {
          @Override   
          public void handleMessage(Message msg)
          {   
              if (!Thread.currentThread().isInterrupted())
              {   
                  // Codes: 98 shows the spinner, 99 handles a failure, and 100 handles a finished
                  // download.
                  switch (msg.what)
                     {
                         case 99:   
                        	 // The spinner is hidden before the error dialog, so the two never
                        	 // stack.
                        	 pBar.hide();  
                           	AlertDialog.Builder adFail = new AlertDialog.Builder(TopActivity.this);
                            adFail.setTitle(getResources().getString(R.string.dialog_title_prompt));
                            adFail.setMessage(getResources().getString(R.string.dialog_error_download_network));
                            adFail.setPositiveButton(getResources().getString(R.string.dialog_button_confirm), 
                            new DialogInterface.OnClickListener()
                            {
                                    
                                           
                                                // The confirm button has no action of its own;
                                                // pressing it only closes the dialog.
                                                public void onClick(DialogInterface dialog, int i)
                                                {
                                                }
                                            });
                            	adFail.show();
                                 break;
                         case 100:  
                        	  // msg.obj must be a File, or the cast throws. The install screen is
                        	  // started before the success dialog is built, and the spinner is
                        	  // hidden last.
                        	  InstallAPK((File)msg.obj); 
           	             	AlertDialog.Builder adOK = new AlertDialog.Builder(TopActivity.this);
                            adOK.setTitle(getResources().getString(R.string.dialog_title_prompt));
                            adOK.setMessage(getResources().getString(R.string.dialog_loading_donwload_flashplayer_ok));
                            adOK.setPositiveButton(getResources().getString(R.string.dialog_button_confirm), 
                            new DialogInterface.OnClickListener()
                            {
                                    
                                           
                                                public void onClick(DialogInterface dialog, int i)
                                                {
                                                }
                                            });
                            	adOK.show();
                                  
                                 pBar.hide();
                            break;
                         case 98:   
                        	 pBar.show();   
                        	 break;
                     }   
              }   
              // Always passes the message on to the base Handler, whatever its code.
              super.handleMessage(msg);   
          }       
      };
	        
    }
	public void onResume() {

 		super.onResume();		
 		// Each onResume report is paired with the onPause report below, so the analytics library
 		// sees matching session starts and ends.
 		MobclickAgent.onResume(this);
 		}
 		public void onPause() {
 		  	super.onPause();
 		  	MobclickAgent.onPause(this);
 		  }
		
	@Override
	public void onItemClick(AdapterView<?> parentview, View view, int position,
			long id)
	{
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		
		// Each row maps to data_type position + 1; for example, the third row (position 2,
		// top_list_good) sends 3. The case order must match the row order built in setListData.
		// data_param is always empty.
		switch(position)
		{
			case 0:
				// The flag is read from stored preferences through Tools, not from the isAdShow
				// field.
				bundle.putBoolean("isAdShow", Tools.getLocalPrefByBool(TopActivity.this, "isAdShow"));
				bundle.putInt("data_type", 1);
				bundle.putString("data_param", "");
				intent.putExtras(bundle);
				intent.setClass(TopActivity.this, FlashListTopActivity.class); 
				startActivity(intent);
				break;
			case 1:
				bundle.putBoolean("isAdShow", Tools.getLocalPrefByBool(TopActivity.this, "isAdShow"));
				bundle.putInt("data_type", 2);
				bundle.putString("data_param", "");
				intent.putExtras(bundle);
				intent.setClass(TopActivity.this, FlashListTopActivity.class); 
				startActivity(intent);
				break;
			case 2:
				bundle.putBoolean("isAdShow", Tools.getLocalPrefByBool(TopActivity.this, "isAdShow"));
				bundle.putInt("data_type", 3);
				bundle.putString("data_param", "");
				intent.putExtras(bundle);
				intent.setClass(TopActivity.this, FlashListTopActivity.class); 
				startActivity(intent);
				break;
			case 3:
				bundle.putBoolean("isAdShow", Tools.getLocalPrefByBool(TopActivity.this, "isAdShow"));
				bundle.putInt("data_type", 4);
				bundle.putString("data_param", "");
				intent.putExtras(bundle);
				intent.setClass(TopActivity.this, FlashListTopActivity.class); 
				startActivity(intent);
				break;
			// The list has exactly four rows, so this branch is reached only if rows are added
			// without a matching case.
			default:
				break;
			
		}
		
	}
	
    /**
     * 设置ListView显示的内容列表
     */
    private void setListData()
    {
        // Each row is a map with an Integer drawable id under "icon" and a String under "title";
        // the adapter casts to exactly these types.
        listData = new ArrayList<Map<String, Object>>();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("icon", R.drawable.top_new);
        map.put("title", getResources().getString(R.string.top_list_new));
        listData.add(map);
         // A new map is created for each row, so rows never share one entry.
         map = new HashMap<String, Object>();
        map.put("icon", R.drawable.top_play);
        map.put("title", getResources().getString(R.string.top_list_hot));
        listData.add(map);
        map = new HashMap<String, Object>();
        map.put("icon", R.drawable.top_good);
        map.put("title", getResources().getString(R.string.top_list_good));
        listData.add(map);
        map = new HashMap<String, Object>();
        map.put("icon", R.drawable.top_download);
        map.put("title", getResources().getString(R.string.top_list_download));
        listData.add(map);
    }
    
    /**
     * 自定义一个ListView适配器
     * 
     * **/
    public class ListViewAdapter extends BaseAdapter
    {
        /** 数据列表 */
        private List<Map<String, Object>> items;
        /** 布局填充组件*/
        private LayoutInflater inflater;
        
        /**
         * The adapter stores a reference to the caller's list, not a copy, so edits to listData
         * show up after the adapter is refreshed.
         */
        public ListViewAdapter(List<Map<String, Object>> items, Context context) 
        {
            this.items = items;
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * 获取列表项个数
         * @return  列表项个数
         */
        @Override
        public int getCount()
        {

            return items.size();
        }

        /**
         * 获取指定索引处的列表项内容
         * @param position  列表项索引
         * 
         * @return 指定索引处的列表项对象
         */
        @Override
        public Object getItem(int position)
        {

            return items.get(position);
        }

        /**
         * 获取指定索引处的列表项Id值
         * @param position  列表项索引
         * 
         * @return 指定索引处的列表项Id值
         */
        @Override
        public long getItemId(int position)
        {

            // The id is just the position, since rows have no ids of their own.
            return position;
        }

        /**
         * 获取指定索引处的列表项视图
         * @param position      列表项索引
         * @param contentView   重用的Item布局视图
         * @param parent        列表项父对象
         * 
         * @return 指定索引处的列表项视图
         */
        @Override
        public View getView(int position, View contentView, ViewGroup parent)
        {
            // A recycled row view is reused, and a new one is inflated only when none is passed
            // in; either way, both the icon and the title are set again.
            if (null == contentView)
            {
                contentView = inflater.inflate(R.layout.listview_item_top, null);
            }
            ImageView icon = (ImageView)contentView.findViewById(R.id.setting_list_item_icon);
            // Throws ClassCastException if a row stores something other than an Integer icon or a
            // String title.
            icon.setImageResource((Integer)items.get(position).get("icon"));
            TextView title = (TextView)contentView.findViewById(R.id.setting_list_item_title);
            title.setText((String)items.get(position).get("title"));
            
            return contentView;
        }
    }
    
    
    /**
     * Asks the system to open the file as an Android package archive, which starts the installer.
     * FLAG_ACTIVITY_NEW_TASK starts it in its own task.
     */
    private void InstallAPK(File flashPath) {
    	Intent intent = new Intent();
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	intent.setAction(android.content.Intent.ACTION_VIEW);
    	intent.setDataAndType(Uri.fromFile(flashPath), "application/vnd.android.package-archive");
    	startActivity(intent);
    	}
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
			
		// For Back, the method returns true so the key is consumed and the activity is not
		// finished until the dialog's confirm button is pressed; other keys keep their default
		// handling.
		boolean bRet = false;
		
		 if (keyCode == KeyEvent.KEYCODE_BACK)
	     {
			 ConfirmExit();
			 bRet = true;
	     }else
	     {
	    		bRet = super.onKeyDown(keyCode, event);
	     }
	    return bRet;
	}
	
	public void ConfirmExit()
	{
		if (isAdShow)
		{
			
		}
			
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle(getResources().getString(R.string.dialog_title_exit));
		// The "@appname@" placeholder in the message is replaced with the app_name string.
		ad.setMessage(getResources().getString(R.string.dialog_back_confirm_comment).replace("@appname@", getResources().getString(R.string.app_name)));
		ad.setPositiveButton(getResources().getString(R.string.dialog_button_confirm), new DialogInterface.OnClickListener()
		{
		public void onClick(DialogInterface dialog, int i) 
		{
				// Closes this activity, then ends the whole process with System.exit(0).
				finish();
				System.exit(0);
				
		}
		});
		
		ad.setNeutralButton(getResources().getString(R.string.dialog_button_comment), new DialogInterface.OnClickListener()
		{
		public void onClick(DialogInterface dialog, int i) 
		{
			        // Opens the store's details page for this app's own package. If no app can
			        // handle the market URI, the ActivityNotFoundException is caught and only
			        // printed.
			        Intent iMarket=new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + getPackageName()));
			        Bundle bundle = new Bundle();
			        bundle.putBoolean("isAdShow", isAdShow);
        			iMarket.putExtras(bundle);
			        try {
			        	startActivity(iMarket);
			        } catch (ActivityNotFoundException e) {
			        	e.printStackTrace();
			        }
		}
		});
		// The cancel button only closes the dialog, leaving the app open.
		ad.setNegativeButton(getResources().getString(R.string.dialog_button_cancel), new DialogInterface.OnClickListener()
		{
		public void onClick(DialogInterface dialog, int i) 
		{
		}
		});
		ad.show();
	}
}
