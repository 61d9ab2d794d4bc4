/*
 * Static helpers shared by the app: typed reads and writes of one private SharedPreferences file,
 * a connectivity check, today's date string, bitmap scaling that never returns its input, font
 * scaling by screen size, and a device ID with fallbacks. Every preference write commits
 * synchronously.
 */
package com.brivivex.edu.babysong.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * 公共工具：本地配置（一个SharedPreferences文件）、网络状态、日期、图片缩放、字体大小、设备ID。
 */
public class Tools {

	// 所有本地配置都存放在这一个文件中
	private static final String PREF_FILE_NAME = "babysong_pref";

	// 内容文字的基准字号（sp），对应短边为480像素的屏幕
	public static final int FONT_SIZE_BASE_VALUE_CONTENT = 16;
	private static final int FONT_SIZE_BASE_SCREEN = 480;

	private static SharedPreferences getPref(Context context) {
		// Every helper looks the file up by name on each call; MODE_PRIVATE limits it to this app.
		return context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
	}

	// 读取字符串配置，未设置时返回""
	public static String getLocalPref(Context context, String sKey) {
		return getPref(context).getString(sKey, "");
	}

	public static void setLocalPref(Context context, String sKey, String sValue) {
		// commit() writes the change before returning, so each setter blocks the calling thread
		// briefly.
		getPref(context).edit().putString(sKey, sValue).commit();
	}

	// 读取布尔配置，未设置时返回false
	public static boolean getLocalPrefByBool(Context context, String sKey) {
		return getPref(context).getBoolean(sKey, false);
	}

	public static void setLocalPrefByBool(Context context, String sKey, boolean bValue) {
		getPref(context).edit().putBoolean(sKey, bValue).commit();
	}

	// 读取整数配置，未设置时返回0
	public static int getLocalPrefByInt(Context context, String sKey) {
		return getPref(context).getInt(sKey, 0);
	}

	public static void setLocalPrefByInt(Context context, String sKey, int iValue) {
		getPref(context).edit().putInt(sKey, iValue).commit();
	}

	// 当前是否有已连接的网络
	public static boolean getNetworkStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return false;
		// No active network gives null, which counts as offline.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 今天的日期，格式与FlashDbUtil日志表中的日期一致（yyyy-MM-dd），
	 * 也作为time_create参数原样拼入接口URL，所以不能含空格。
	 */
	public static String getNowDate() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		return df.format(new Date());
	}

	/**
	 * 缩放图片，传入null时返回null。
	 * 调用者（AsyncLoadBitmapCache）缩放后会recycle原图，尺寸相同时createScaledBitmap
	 * 可能直接返回原图，所以此时返回一份拷贝。
	 */
	public static Bitmap createScaledBitmap(Bitmap bitmap, int iWidth, int iHeight) {
		if (bitmap == null)
			return null;
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, iWidth, iHeight, true);
		// Bitmap.createScaledBitmap returns the same object when no scaling is needed, so a copy
		// is made and callers always get a separate bitmap.
		if (scaled == bitmap)
			scaled = bitmap.copy(bitmap.getConfig(), false);
		return scaled;
	}

	/**
	 * 按屏幕大小换算字号：以屏幕短边480像素为基准按比例缩放，
	 * 例如基准16在短边720的屏幕上为24，在短边320的屏幕上为10。
	 */
	public static int getFontSize(int iBaseValue, int iScreenWidth, int iScreenHeight) {
		int iShortSide = Math.min(iScreenWidth, iScreenHeight);
		// Multiplies before dividing so precision is kept until the end. For example, 16 * 800 /
		// 480 = 26 after integer truncation.
		return iBaseValue * iShortSide / FONT_SIZE_BASE_SCREEN;
	}

	/**
	 * 本机设备ID（代替IMEI用于注册和积分接口）。
	 * 先取IMEI（新系统上可能无权限或为null），再取ANDROID_ID，都没有时生成一个UUID保存在配置中。
	 */
	public static String getLocalDeviceId(Context context) {
		String sDeviceId = null;
		// A SecurityException or any other failure here only falls through to the next source.
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null)
				sDeviceId = tm.getDeviceId();
		} catch (Exception e) {
			sDeviceId = null;
		}
		// An empty string is treated like null at each step.
		if (sDeviceId == null || sDeviceId.length() == 0) {
			try {
				sDeviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			} catch (Exception e) {
				sDeviceId = null;
			}
		}
		if (sDeviceId == null || sDeviceId.length() == 0) {
			// The generated UUID is stored, so later calls return the same 32 hex characters
			// (dashes removed) while the first two sources stay empty.
			sDeviceId = getLocalPref(context, "LocalDeviceUUID");
			if (sDeviceId.length() == 0) {
				sDeviceId = UUID.randomUUID().toString().replace("-", "");
				setLocalPref(context, "LocalDeviceUUID", sDeviceId);
			}
		}
		return sDeviceId;
	}
}
