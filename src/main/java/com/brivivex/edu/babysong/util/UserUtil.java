/*
 * Each method is a thin pass-through to PublicInterfaceUtil with the device ID added.
 * getInterfaceToken comes first, because its cookie and token are what getUserIDByRegister and
 * getUserScoreByServer take. setUserScoreByServer sends only the device ID and the delta.
 * setUserScoreByLocal makes no network call and only touches shared preferences.
 */
package com.brivivex.edu.babysong.util;

import android.content.Context;

import com.brivivex.edu.babysong.apiModel.PublicInterfaceUtil;

/**
 * 用户相关：接口令牌、注册取得用户ID、积分（服务器和本地）。
 * 服务器以设备ID（Tools.getLocalDeviceId）识别用户。
 */
public class UserUtil {

	/**
	 * 用接口账号获取令牌，返回 {cookie, token}。
	 * 取得令牌时PublicInterfaceUtil同时把它们存入配置CookieVal、AccessToken；失败时token为""，已存的不变。
	 */
	public static String[] getInterfaceToken(Context context, String sCookieVal) {
		return PublicInterfaceUtil.getAccessTokenByJson(context, sCookieVal,
				PublicInterfaceUtil.INTERFACE_USER_NAME, PublicInterfaceUtil.INTERFACE_USER_PASSWORD);
	}

	/**
	 * 按设备ID查找用户，找不到则注册（服务器送REGISTER_FREE_SCORE积分），返回用户ID。
	 * 网络或接口失败时返回0，调用者下次启动时会再次注册。
	 */
	public static int getUserIDByRegister(Context context, String sCookieVal, String sAccessToken) {
		// The device ID is read once, so the lookup and the registration are keyed on the same
		// value.
		String sIMEI = Tools.getLocalDeviceId(context);
		int iUserID = PublicInterfaceUtil.getUserIDByJson(context, sCookieVal, sAccessToken, sIMEI);
		// Only a result of 0 triggers registration; if registration also fails, its 0 passes
		// straight through.
		if (iUserID == 0) {
			iUserID = PublicInterfaceUtil.setUserRegisterByJson(context, sCookieVal, sAccessToken, sIMEI, "", "", "", 0, 0);
		}
		return iUserID;
	}

	// 从服务器读取用户积分，失败时为0
	public static int getUserScoreByServer(Context context, String sCookieVal, String sAccessToken) {
		return PublicInterfaceUtil.getUserScoreByJson(context, sCookieVal, sAccessToken, Tools.getLocalDeviceId(context));
	}

	// 把积分变化量（可为负）提交到服务器
	public static boolean setUserScoreByServer(Context context, int iScore) {
		return PublicInterfaceUtil.updateUserScoreByJson(Tools.getLocalDeviceId(context), iScore);
	}

	/**
	 * 本地积分变化（可为负）：UserScore为当前余额，
	 * UserLocalScore为尚未提交到服务器的变化量，下次联网启动时由StartActivity提交并清零。
	 */
	public static void setUserScoreByLocal(Context context, int iScore) {
		// For example, with UserScore 25 and iScore -10 the balance becomes 15.
		Tools.setLocalPrefByInt(context, "UserScore", Tools.getLocalPrefByInt(context, "UserScore") + iScore);
		// The same delta is added here, so a UserLocalScore of 0 becomes -10 until it is
		// submitted.
		Tools.setLocalPrefByInt(context, "UserLocalScore", Tools.getLocalPrefByInt(context, "UserLocalScore") + iScore);
	}
}
