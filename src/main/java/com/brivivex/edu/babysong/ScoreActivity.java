/*
 * Shows the user's locally stored score balance and a four-row list of ways to gain or spend
 * score. Tapping a row is routed by position in onItemClick: row 0 shows a Baidu interstitial
 * whose click credits 5 points, row 1 grants a 30-point daily bonus, and rows 2 and 3 spend 50 or
 * 500 points to switch ads off for a day or for good. All state lives in local preferences read
 * and written through Tools and UserUtil, chiefly UserScore, DailyFreeScore, noad_date and the
 * stored date strings. After every score change the balance label is rebuilt from the preference,
 * never from a cached field.
 */
package com.brivivex.edu.babysong;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.InterstitialAdListener;
import com.brivivex.edu.babysong.apiModel.PublicInterfaceUtil;
import com.brivivex.edu.babysong.util.Tools;
import com.brivivex.edu.babysong.util.UserUtil;
import com.mobclick.android.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreActivity extends Activity implements AdapterView.OnItemClickListener{
	InterstitialAd interAd;
	boolean isAdShow 		= true;
	String userBalanceText;
	TextView tvBalance;
	
	int iCurrDianleScore = 0;
	int dianleStartScore = 0;

	private CornerListView chargeListView = null;
	/**
	 * Row order matters: onItemClick picks the action by list position, so rows 0 to 3 must stay
	 * winfree, dailyfree, delads_day and delads_all in that order.
	 */
	private List<Map<String, Object>> chargeListData = null;
	private ListViewAdapter chargeAdapter = null;

	Boolean isReturnDianle = false;

	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
		// Keeps the screen on for as long as this window is showing.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.score_activity);

		tvBalance		= (TextView) findViewById(R.id.tvScoreBalance);
		userBalanceText	= getResources().getString(R.string.activity_balance);
		tvBalance.setText(userBalanceText.replace("@score@", String.valueOf(Tools.getLocalPrefByInt(ScoreActivity.this,"UserScore"))));

		// score list
		chargeListView = (CornerListView) this.findViewById(R.id.charge_list);

		// 装备数据
		chargeListData = new ArrayList<Map<String, Object>>();

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("icon", R.drawable.bt_winfree);
		map.put("title", getResources().getString(R.string.activity_winfree));
		map.put("description", getResources().getString(R.string.activity_winfree_description));
		chargeListData.add(map);

		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("icon", R.drawable.bt_dailyfree);
		map1.put("title", getResources().getString(R.string.activity_dailyfree));
		map1.put("description", getResources().getString(R.string.activity_dailyfree_description));
		chargeListData.add(map1);

		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("icon", R.drawable.bt_delads);
		map2.put("title", getResources().getString(R.string.activity_delads_day));
		map2.put("description", getResources().getString(R.string.activity_delads_day_description));
		chargeListData.add(map2);

		// The "remove all ads" row reuses the one-day icon; only its title and description differ.
		Map<String, Object> map3 = new HashMap<String, Object>();
		map3.put("icon", R.drawable.bt_delads);
		map3.put("title", getResources().getString(R.string.activity_delads_all));
		map3.put("description", getResources().getString(R.string.activity_delads_all_description));
		chargeListData.add(map3);

		// 6.装配适配器
		chargeAdapter = new ListViewAdapter(chargeListData, this);
		chargeListView.setAdapter(chargeAdapter);

		// 7.响应事件选择
		chargeListView.setOnItemClickListener(this);

		iCurrDianleScore = Tools.getLocalPrefByInt(this, "DianleScore");

        // The interstitial is built only when the isAdShow preference is true; otherwise interAd
        // stays null, which is why row 0 checks it before showing.
        if(Tools.getLocalPrefByBool(this, "isAdShow")){
			interAd = new InterstitialAd(this);
			interAd.setListener(new InterstitialAdListener(){

				@Override
				public void onAdClick(InterstitialAd arg0) {
					Log.i("InterstitialAd", "onAdClick");
					// Refuses the 5-point reward only when both hold: the stored date equals
					// today's string in this pattern and DailyFreeScore is above 5. For example,
					// counter 6 with a matching date gives the "already" toast, while counter 6
					// with an older date still pays out and raises the counter to 7.
					// DailyFreeScore is also the counter row 1 checks, so any ad-click reward
					// makes row 1 refuse.
					SimpleDateFormat formatDate = new SimpleDateFormat("yyyyMMDD");
			        if(Tools.getLocalPref(ScoreActivity.this, "get_winads_score_time").equals(formatDate.format(new Date()))
			        		&& Tools.getLocalPrefByInt(ScoreActivity.this, "DailyFreeScore")>5){
			    		String toastStr = getResources().getString(R.string.toast_score_dailyfree_already);
			    		Toast.makeText(ScoreActivity.this, toastStr, Toast.LENGTH_SHORT).show();
			        }else{
						UserUtil.setUserScoreByLocal(ScoreActivity.this, 5);

						tvBalance.setText(userBalanceText.replace("@score@", String.valueOf(Tools.getLocalPrefByInt(ScoreActivity.this, "UserScore"))));
				        String toastStr = getResources().getString(R.string.toast_score_win).replace("@score@", "5");
				        Toast.makeText(ScoreActivity.this, toastStr, Toast.LENGTH_SHORT).show();
						Tools.setLocalPrefByInt(ScoreActivity.this,"DailyFreeScore",Tools.getLocalPrefByInt(ScoreActivity.this,"DailyFreeScore")+1);
						// The date is stored in the same pattern it is compared with above, so the
						// next click's comparison lines up.
						Tools.setLocalPref(ScoreActivity.this, "get_winads_score_time", formatDate.format(new Date()));
			        }
				}

				@Override
				public void onAdDismissed() {
					Log.i("InterstitialAd", "onAdDismissed");
					// Loads a fresh ad as soon as the last one is dismissed, so the next tap on
					// row 0 has one ready.
					interAd.loadAd();
				}

				@Override
				public void onAdFailed(String arg0) {
					Log.i("InterstitialAd", "onAdFailed");
				}

				@Override
				public void onAdPresent() {
					Log.i("InterstitialAd", "onAdPresent");
				}

				@Override
				public void onAdReady() {
					Log.i("InterstitialAd", "onAdReady");
				}
            });
			// The first load starts here; showAd in onItemClick can only display what loadAd has
			// fetched.
			interAd.loadAd();
        }
    }
	
	@Override
	  public void onResume() {
		super.onResume();
		// Resume and pause are reported to the analytics agent in pairs, so each lifecycle method
		// forwards to it after calling super.
		MobclickAgent.onResume(this);
	  }
	  
	  @Override
	  public void onPause() 
	  {
		  super.onPause();
		  MobclickAgent.onPause(this);
	  } 

		@Override
		public void onItemClick(AdapterView<?> parentview, View view, int position, long id) {        	
			// Position comes straight from the list, so case 0 to 3 match the four rows added in
			// onCreate.
			switch(position){
			case 0:
				// the interstitial only exists when ads are enabled
				if(interAd != null){
					interAd.showAd(this);
				}
				break;
			case 1:
		        // Two gates run in order: any positive DailyFreeScore refuses first, then a
		        // get_free_score_time equal to today's string refuses as well. Within this file
		        // the counter is only raised or set to 1, never lowered.
		        if(Tools.getLocalPrefByInt(ScoreActivity.this, "DailyFreeScore")>0){
		    		String toastStr = getResources().getString(R.string.toast_score_dailyfree_already);
		    		Toast.makeText(ScoreActivity.this, toastStr, Toast.LENGTH_SHORT).show();
		        }else{
			        SimpleDateFormat formatDate = new SimpleDateFormat("yyyyMMDD");
			        if(Tools.getLocalPref(this, "get_free_score_time").equals(formatDate.format(new Date()))){
			    		String toastStr = getResources().getString(R.string.toast_score_dailyfree_already);
			    		Toast.makeText(ScoreActivity.this, toastStr, Toast.LENGTH_SHORT).show();
			    		break;
			        }else{
			          	// 获得手机平台的IMEI
			        	String sIMEI = Tools.getLocalDeviceId(this);
			        	// The device id is sent through PublicInterfaceUtil and its result is not
			        	// used; the 30 points are credited locally right after.
			        	PublicInterfaceUtil.updateUserGetFreeScoreByJson(sIMEI);

						UserUtil.setUserScoreByLocal(ScoreActivity.this, 30);

						tvBalance.setText(userBalanceText.replace("@score@", String.valueOf(Tools.getLocalPrefByInt(ScoreActivity.this, "UserScore"))));
				        String toastStr = getResources().getString(R.string.toast_score_win).replace("@score@", "30");
				        Toast.makeText(ScoreActivity.this, toastStr, Toast.LENGTH_SHORT).show();
						// Setting the counter to 1 makes the first gate above refuse on every
						// later tap of this row.
						Tools.setLocalPrefByInt(ScoreActivity.this,"DailyFreeScore",1);
			        }
		        }
				break;
			case 2:
				delDayADS();
				break;
			case 3:
				// Last case, so no break is needed.
				delAllADS();
			}
		}
		
		/**
		 * Adapts the list of row maps to listview_item_score rows; each map must hold an Integer
		 * drawable id under "icon" and Strings under "title" and "description", or the casts in
		 * getView fail.
		 */
		public class ListViewAdapter extends BaseAdapter {
			private List<Map<String, Object>> items;
			private LayoutInflater inflater;

			public ListViewAdapter(List<Map<String, Object>> items, Context context) {
				this.items = items;
				this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}

			public int getCount() {
				return items.size();
			}

			public Object getItem(int position) {
				return items.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View contentView, ViewGroup parent) {
				if (contentView == null) {
					// Inflates only when no recycled view is passed in; the lines below overwrite
					// all three fields every time, so a recycled row never shows the data of an
					// earlier position.
					contentView = inflater.inflate(R.layout.listview_item_score, null);
				}
				ImageView icon = (ImageView) contentView.findViewById(R.id.setting_list_item_icon);
				icon.setImageResource((Integer) items.get(position).get("icon"));

				TextView title = (TextView) contentView.findViewById(R.id.setting_list_item_title);
				title.setText((String) items.get(position).get("title"));
				TextView description = (TextView) contentView.findViewById(R.id.setting_list_item_description);
				description.setText((String) items.get(position).get("description"));
				return contentView;
			}
		}
	    
	    /**
	     * Checks run in order: the "99999999" value that delAllADS stores wins first, then a
	     * noad_date equal to today, then a balance under 50. For example, UserScore 49 gives the
	     * no-score toast, while 50 opens the dialog and a confirm leaves 0.
	     */
	    public void delDayADS() {
	    	SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMdd");
	    	String sCurrentTime = formatter.format(new Date());
	    	
	    	if(Tools.getLocalPref(this, "noad_date").equals("99999999")){
	    		Toast.makeText(this, this.getResources().getString(R.string.activity_delads_all_already), Toast.LENGTH_SHORT).show();
	        }else if(Tools.getLocalPref(this, "noad_date").equals(sCurrentTime)){
	    		Toast.makeText(this, this.getResources().getString(R.string.activity_delads_day_already), Toast.LENGTH_SHORT).show();
	        }else if(Tools.getLocalPrefByInt(this, "UserScore")<50){
	    		Toast.makeText(this, this.getResources().getString(R.string.activity_delads_day_noscore), Toast.LENGTH_SHORT).show();
	        }else{
	        	AlertDialog.Builder ad = new AlertDialog.Builder(this);
	        	// Swallows the search key; together with setCancelable(false), the dialog can be
	        	// closed only through its two buttons.
	        	ad.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface paramDialogInterface,
							int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_SEARCH)
							return true;
						return false;
					}	        		
	        	});
	        	ad.setCancelable(false);
	        	ad.setTitle(this.getResources().getString(R.string.dialog_button_buy));
	        	ad.setMessage(this.getResources().getString(R.string.activity_delads_day_confirm));
	        	ad.setPositiveButton(this.getResources().getString(R.string.dialog_button_confirm), new DialogInterface.OnClickListener() {
	        		public void onClick(DialogInterface dialog, int which) {
	                    // Today's date is taken again at confirm time, not taken from the check
	                    // above, so noad_date records the day the purchase was confirmed.
	                    SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMdd");
	                    String sCurrentTime = formatter.format(new Date());
	                    UserUtil.setUserScoreByLocal(ScoreActivity.this, -50);
					    tvBalance.setText(userBalanceText.replace("@score@", String.valueOf(Tools.getLocalPrefByInt(ScoreActivity.this, "UserScore"))));
	        			Tools.setLocalPref(ScoreActivity.this, "noad_date", sCurrentTime);
	        			// Marking noad_date and clearing isBannerShow are the only ad effects
	        			// here; whatever reads them is elsewhere.
	        			Tools.setLocalPrefByBool(ScoreActivity.this, "isBannerShow",false);
	        			
	        			Toast.makeText(ScoreActivity.this, ScoreActivity.this.getResources().getString(R.string.activity_delads_day_ok), Toast.LENGTH_SHORT).show();
	        		}
	        	});
	        	ad.setNegativeButton(this.getResources().getString(R.string.dialog_button_cancel), new DialogInterface.OnClickListener() {
	        		// Cancel only closes the dialog; no score or preference changes.
	        		public void onClick(DialogInterface dialog, int which) {
	        		}
	        	});
	        	ad.show();
	        }
	    }

	    /**
	     * Costs 500 points. It checks only the "99999999" noad_date and the balance, so a one-day
	     * removal bought today does not block buying the permanent one.
	     */
	    public void delAllADS() {
	    	if(Tools.getLocalPref(this, "noad_date").equals("99999999")){
	    		Toast.makeText(this, this.getResources().getString(R.string.activity_delads_all_already), Toast.LENGTH_SHORT).show();
	        }else if(Tools.getLocalPrefByInt(this, "UserScore")<500){
	    		Toast.makeText(this, this.getResources().getString(R.string.activity_delads_all_noscore), Toast.LENGTH_SHORT).show();
	        }else{
	        	AlertDialog.Builder ad = new AlertDialog.Builder(this);
	        	ad.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface paramDialogInterface,
							int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_SEARCH)
							return true;
						return false;
					}	        		
	        	});
	        	ad.setCancelable(false);
	        	ad.setTitle(this.getResources().getString(R.string.dialog_button_buy));
	        	ad.setMessage(this.getResources().getString(R.string.activity_delads_all_confirm));
	        	ad.setPositiveButton(this.getResources().getString(R.string.dialog_button_confirm), new DialogInterface.OnClickListener() {
	        		public void onClick(DialogInterface dialog, int which) {
	                    UserUtil.setUserScoreByLocal(ScoreActivity.this, -500);
					    tvBalance.setText(userBalanceText.replace("@score@", String.valueOf(Tools.getLocalPrefByInt(ScoreActivity.this, "UserScore"))));
	        			// Storing this value makes the first check in both delDayADS and delAllADS
	        			// refuse any later purchase.
	        			Tools.setLocalPref(ScoreActivity.this, "noad_date", "99999999");
	        			Tools.setLocalPrefByBool(ScoreActivity.this, "isBannerShow",false);
	        			
	        			Toast.makeText(ScoreActivity.this, ScoreActivity.this.getResources().getString(R.string.activity_delads_all_ok), Toast.LENGTH_SHORT).show();
	        		}
	        	});
	        	ad.setNegativeButton(this.getResources().getString(R.string.dialog_button_cancel), new DialogInterface.OnClickListener() {
	        		public void onClick(DialogInterface dialog, int which) {
	        		}
	        	});
	        	ad.show();
	        }
	    }
}
