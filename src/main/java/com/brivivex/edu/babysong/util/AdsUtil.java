/*
 * Decides whether ads should appear and attaches banner or full-screen ads to the caller's
 * layouts. getADSShow checks the app's UMENG_CHANNEL meta-data and version name against a remote
 * JSON list. The banner and interstitial methods read the same channel plus the local preferences
 * isAdShow and isBannerShow through Tools. When isAdShow is true, banners use AdView, and
 * otherwise only the anzhi_market channel gets an AdBanner. Interstitials go through
 * CoverAdComponent when either condition holds, and the three banner overloads differ mainly in
 * container type and layout params.
 */
package com.brivivex.edu.babysong.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.adfeiwo.banner.AdBanner;
import com.adfeiwo.banner.RecevieAdListener;
import com.baidu.mobads.AdSize;
import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.brivivex.edu.babysong.R;
import com.feiwo.coverscreen.CoverAdComponent;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdsUtil {

	static public final String KEY_LEADBOLT_SID = "YOUR_LEADBOLT_SID";
	static public final String KEY_WAPS_WAPSID = "YOUR_WAPS_WAPSID";
	static public final int KEY_DIANJIN_APPID = 0;
	static public final String KEY_DIANJIN_APPKEY = "YOUR_DIANJIN_APPKEY";
	static public final String KEY_BAIDU_APPSID = "YOUR_BAIDU_APPSID";
	static public final String KEY_BAIDU_APPSEC = "YOUR_BAIDU_APPSEC";
	static public final String KEY_DIANDONG_APPSEC = "YOUR_DIANDONG_APPSEC";
	static public final int DOWNLOAD_NEED_POINTS = 50;

	/**
	 * Ids returned by getADSMarketID; any channel name it does not recognise maps to
	 * MARKET_NORMAL.
	 */
	static public final int MARKET_NORMAL = 0;
	static public final int MARKET_HIAPK = 1;
	static public final int MARKET_GFAN = 2;
	static public final int MARKET_GM = 3;
	static public final int MARKET_ANZHI = 4;
	
	// string -> int 应用市场id
	public static int getADSMarketID(String sMarketName)
	{
		// Matches exact, case-sensitive names, so "91_market" and "hiapk_market" both give
		// MARKET_HIAPK (1) while "HiAPK_market" gives MARKET_NORMAL (0); the name must be non-null
		// because equals is called on it.
		int iMarketID;
		if (sMarketName.equals("hiapk_market") || sMarketName.equals("91_market"))
			iMarketID = MARKET_HIAPK;
		else if (sMarketName.equals("gfan_market"))
			iMarketID = MARKET_GFAN;
		else if (sMarketName.equals("gm_market"))
			iMarketID = MARKET_GM;
		else if (sMarketName.equals("anzhi_market"))
			iMarketID = MARKET_ANZHI;
		else 
			iMarketID = MARKET_NORMAL;
		
		return iMarketID;
	}
	
	// 获取网络开关控制的Ads使能开关
	public static boolean getADSShow(Context context, String sUrlPath)
	{
		// These defaults stay in place when the package lookup throws NameNotFoundException.
		String sMarketName = "";
		String sVersionName = "";
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
			        context.getPackageName(), PackageManager.GET_META_DATA); 
			// Reads the same meta-data key as the banner and interstitial methods, so all of them
			// agree on the channel.
			sMarketName = ai.metaData.getString("UMENG_CHANNEL");
		
			PackageManager pm = context.getPackageManager();
			PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(),
			        PackageManager.GET_CONFIGURATIONS);
			// versionName is compared as a plain string, so "1.0" and "1.0.0" count as different
			// versions.
			sVersionName = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Declared outside the try so the finally block can disconnect on every exit, including
		// the early return false inside the loop.
		HttpURLConnection conn = null;
		try {
			URL url = new URL(sUrlPath);

			conn = (HttpURLConnection) url.openConnection();
			// Only the read is bounded, at 5000 ms, and the connect timeout keeps its default; the
			// request runs on the calling thread, which waits until the whole body is read.
			conn.setReadTimeout(5000);
			conn.setRequestMethod("GET");

			InputStream is = conn.getInputStream();
			byte[] data = readInputStream(is);
			// Bytes are turned into text with the platform default charset.
			String json = new String(data);
			JSONObject jsonData = new JSONObject(json);
			
			// Expects a top-level object holding an "ads" array whose entries each carry string
			// fields n and v; a missing key throws and lands in the catch below.
			JSONArray array = jsonData.getJSONArray("ads");
		
			// ads are hidden when this channel and version are listed
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);

				// Both fields must match: an entry {"n":"gfan_market","v":"1.2"} hides ads only
				// for a gfan_market build with version 1.2, not for other versions on that
				// channel.
				if (item.getString("n").equals(sMarketName) && item.getString("v").equals(sVersionName))
					return false;
			}

			return true;

		} catch (Exception e) {
			// Every failure (bad URL, timeout, non-JSON body, missing key) counts as "show ads",
			// so ads are hidden only after a successful response that contains a matching entry.
			return true;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
	
	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, then closes it; a 2500-byte
	 * body is read as 1024, 1024 and 452 bytes.
	 */
	public static byte[] readInputStream(InputStream inStream) throws Exception{
	       ByteArrayOutputStream outStream = new ByteArrayOutputStream();
	       byte[] buffer = new byte[1024];
	       int len = -1;
	       while( (len=inStream.read(buffer))!=-1){
	           outStream.write(buffer, 0, len);
	       }
	       inStream.close();
	       return outStream.toByteArray();
	}
	
	// 显示嵌入式的ADs
	public static void getShowBannerAds(final Context context, LinearLayout linearLayout_oAdlayout)
	{
		final Context mContext = context;
		// The final copy lets the anonymous listener below collapse this container when loading
		// fails.
		final LinearLayout adLayout = linearLayout_oAdlayout;

		String sMarketName = "";
		try {
			ApplicationInfo ai = mContext.getPackageManager().getApplicationInfo(
					mContext.getPackageName(), PackageManager.GET_META_DATA); 
			sMarketName = ai.metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	// A true isAdShow with a false isBannerShow adds nothing, and the anzhi_market branch is
	// reached only when isAdShow is false.
	if (Tools.getLocalPrefByBool(context, "isAdShow"))
		{
			if (Tools.getLocalPrefByBool(context, "isBannerShow"))
			{
				adLayout.setVisibility(View.VISIBLE);
				// The id and secret come from string resources and are set on the context before
				// the AdView is built.
				AdView.setAppSid(mContext, mContext.getResources().getString(R.string.baidu_sid));
				AdView.setAppSec(mContext, mContext.getResources().getString(R.string.baidu_sec));	
				AdView adView = new AdView(mContext, AdSize.Banner, null);
				adView.setListener(new AdViewListener() {

		            @Override
		            public void onAdSwitch() {
		                Log.w("", "onAdSwitch");
		            }

		            @Override
		            public void onAdShow(JSONObject info) {
		                Log.w("", "onAdShow " + info.toString());
		            }

		            @Override
		            public void onAdReady(AdView adView) {
		                Log.w("", "onAdReady " + adView);
		            }

		            @Override
		            public void onAdFailed(String reason) {
		            	// Collapsing both the ad view and its container gives the banner's space
		            	// back to the rest of the LinearLayout.
		            	adView.setVisibility(View.GONE);
		            	adLayout.setVisibility(View.GONE);
		                Log.w("", "onAdFailed " + reason);
		            }

		            @Override
		            public void onAdClick(JSONObject info) {
		                Log.w("", "onAdClick " + info.toString());
		            }

		            @Override
		            public void onVideoStart() {
		                Log.w("", "onVideoStart");
		            }

		            @Override
		            public void onVideoFinish() {
		                Log.w("", "onVideoFinish");
		            }

		            @Override
		            public void onVideoClickAd() {
		            	 Log.w("", "onVideoFinish");
		            }

		            @Override
		            public void onVideoClickClose() {
		            	 Log.w("", "onVideoFinish");
		            }

		            @Override
		            public void onVideoClickReplay() {
		            	 Log.w("", "onVideoFinish");
		            }

		            @Override
		            public void onVideoError() {
		            	 Log.w("", "onVideoFinish");
		            }
		        });
			
				// Full width and content height make the banner span the LinearLayout's row.
				adLayout.addView(adView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		}
/*###############################安智网APP嵌入式广告SDK开始###############################*/
		else if (sMarketName.equals("anzhi_market"))
		{
			adLayout.setVisibility(View.VISIBLE);

			AdBanner adviewLayout = new AdBanner(mContext,480,80);
			adviewLayout.setAppKey(mContext.getResources().getString(R.string.anzhi_key));
			FrameLayout.LayoutParams paramsAnzhi = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
			paramsAnzhi.gravity = Gravity.BOTTOM| Gravity.CENTER_HORIZONTAL;// 底部并居中
			
			RecevieAdListener adListenerAnzhi = new RecevieAdListener() {

				@Override
				public void onSucessedRecevieAd(AdBanner adBanner) {   //广告条收到广告回调事件
				}

				@Override
				public void onFailedToRecevieAd(AdBanner adBanner) {  //广告条未收到广告回调事件
				}
			};
			// The receive listener built above is not attached to the banner here, so its empty
			// callbacks are never registered by this overload.
			adLayout.addView(adviewLayout,paramsAnzhi );
			
			adviewLayout.setVisibility(View.VISIBLE);
	
		}
/*###############################安智网嵌入式广告SDK结束###############################*/
	}
	
	// 显示嵌入式的ADs
	public static void getShowBannerAds(final Context context, RelativeLayout relativeLayout_oAdlayout)
	{
		final Context mContext = context;
		final RelativeLayout adLayout = relativeLayout_oAdlayout;

		String sMarketName = "";
		try {
			ApplicationInfo ai = mContext.getPackageManager().getApplicationInfo(
					mContext.getPackageName(), PackageManager.GET_META_DATA); 
			sMarketName = ai.metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
/*###############################百度APP嵌入式广告SDK开始###############################*/	

	if (Tools.getLocalPrefByBool(context, "isAdShow"))
		{
			// Same decision as the LinearLayout overload, but this AdView gets no listener, so a
			// failed load leaves the container visible.
			if (Tools.getLocalPrefByBool(context, "isBannerShow"))
			{
				adLayout.setVisibility(View.VISIBLE);
				AdView.setAppSid(mContext, mContext.getResources().getString(R.string.baidu_sid));
				AdView.setAppSec(mContext, mContext.getResources().getString(R.string.baidu_sec));	
				AdView adView = new AdView(mContext, AdSize.Banner, null);
				
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					    RelativeLayout.LayoutParams.WRAP_CONTENT,
					    RelativeLayout.LayoutParams.WRAP_CONTENT);
				// ALIGN_PARENT_BOTTOM together with CENTER_HORIZONTAL pins the banner to the
				// bottom centre of the RelativeLayout, whatever other children it holds.
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

				adLayout.addView(adView,params);
			}
		}
/*###############################百度嵌入式广告SDK结束###############################*/
/*###############################安智网APP嵌入式广告SDK开始###############################*/
		else if (sMarketName.equals("anzhi_market"))
		{
			adLayout.setVisibility(View.VISIBLE);

			AdBanner adviewLayout = new AdBanner(mContext,480,80);
			adviewLayout.setAppKey(mContext.getResources().getString(R.string.anzhi_key));
			RelativeLayout.LayoutParams  paramsAnzhi = new RelativeLayout.LayoutParams(
				    RelativeLayout.LayoutParams.WRAP_CONTENT,
				    RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Same bottom-centre placement rules as the AdView branch above.
			paramsAnzhi.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			paramsAnzhi.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			adLayout.addView(adviewLayout, paramsAnzhi);
			
			RecevieAdListener adListenerAnzhi = new RecevieAdListener() {

				@Override
				public void onSucessedRecevieAd(AdBanner adBanner) {   //广告条收到广告回调事件
				}

				@Override
				public void onFailedToRecevieAd(AdBanner adBanner) {  //广告条未收到广告回调事件
				}
			};
			// Registers the receive listener on the banner; both callbacks are empty, so success
			// or failure changes nothing on screen.
			adviewLayout.setRecevieAdListener(adListenerAnzhi); //设置广告条拉取广告事件监听
			
			adviewLayout.setVisibility(View.VISIBLE);
	
		}
/*###############################安智网嵌入式广告SDK结束###############################*/
	}
	
	// 显示嵌入式的ADs
	public static void getShowBannerAds(final Context context, FrameLayout frameLayout_oAdlayout)
	{
		final Context mContext = context;
		final FrameLayout adLayout = frameLayout_oAdlayout;

		String sMarketName = "";
		try {
			ApplicationInfo ai = mContext.getPackageManager().getApplicationInfo(
					mContext.getPackageName(), PackageManager.GET_META_DATA); 
			sMarketName = ai.metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	if (Tools.getLocalPrefByBool(context, "isAdShow"))
		{
			// Same decision as the other banner overloads; with FrameLayout, placement depends
			// only on the gravity set below.
			if (Tools.getLocalPrefByBool(context, "isBannerShow"))
			{
				adLayout.setVisibility(View.VISIBLE);
				AdView.setAppSid(mContext, mContext.getResources().getString(R.string.baidu_sid));
				AdView.setAppSec(mContext, mContext.getResources().getString(R.string.baidu_sec));	
				AdView adView = new AdView(mContext, AdSize.Banner, null);
				// FrameLayout has no layout rules, so gravity alone decides where the banner sits.
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.BOTTOM| Gravity.CENTER_HORIZONTAL;// 底部并居中

				adLayout.addView(adView,params);
			}
		}
/*###############################安智网APP嵌入式广告SDK开始###############################*/
		else if (sMarketName.equals("anzhi_market"))
		{
			// Reached only when isAdShow is false and the channel is exactly anzhi_market.
			adLayout.setVisibility(View.VISIBLE);

			AdBanner adviewLayout = new AdBanner(mContext,480,80);
			adviewLayout.setAppKey(mContext.getResources().getString(R.string.anzhi_key))	;
			
			FrameLayout.LayoutParams paramsAnzhi = new FrameLayout.LayoutParams(
			        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			paramsAnzhi.gravity = Gravity.BOTTOM| Gravity.CENTER_HORIZONTAL;// 底部并居中
			
			RecevieAdListener adListenerAnzhi = new RecevieAdListener() {

				@Override
				public void onSucessedRecevieAd(AdBanner adBanner) {   //广告条收到广告回调事件
				}

				@Override
				public void onFailedToRecevieAd(AdBanner adBanner) {  //广告条未收到广告回调事件
				}
			};
			adLayout.addView(adviewLayout,paramsAnzhi );
			adviewLayout.setVisibility(View.VISIBLE);
	
		}
/*###############################安智网嵌入式广告SDK结束###############################*/
	}
	
	// 显示插屏的ADs
	public static void getShowWindowAds(final Context context, FrameLayout mainLayout)
	{
		String sMarketName = "";
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA); 
			sMarketName = ai.metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	// Both branches make the same two calls, so an interstitial is shown when isAdShow is true or,
	// failing that, when the channel is anzhi_market.
	if (Tools.getLocalPrefByBool(context, "isAdShow"))
		{
			// Each call initialises the component with the key again before showAd, so every
			// display repeats the setup.
			CoverAdComponent.init(context,context.getResources().getString(R.string.anzhi_key));//初始化插屏广告
			CoverAdComponent.showAd(context);
		}
/*###############################安智网插屏广告SDK开始###############################*/
		else if (sMarketName.equals("anzhi_market"))
		{
			CoverAdComponent.init(context,context.getResources().getString(R.string.anzhi_key));//初始化插屏广告
			CoverAdComponent.showAd(context);
		}
/*###############################安智网插屏广告SDK结束###############################*/

	}
	
	// 显示插屏的ADs
	public static void getShowWindowAds(final Context context, RelativeLayout mainLayout)
	{
		String sMarketName = "";
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA); 
			sMarketName = ai.metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	// Same decision and calls as the FrameLayout overload; only the parameter type differs.
	if (Tools.getLocalPrefByBool(context, "isAdShow"))
		{
			CoverAdComponent.init(context,context.getResources().getString(R.string.anzhi_key));//初始化插屏广告
			CoverAdComponent.showAd(context);
		}
/*###############################安智网插屏广告SDK开始###############################*/
		else if (sMarketName.equals("anzhi_market"))
		{
			CoverAdComponent.init(context,context.getResources().getString(R.string.anzhi_key));//初始化插屏广告
			CoverAdComponent.showAd(context);
		}
/*###############################安智网插屏广告SDK结束###############################*/
	}
}
