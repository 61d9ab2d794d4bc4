/*
 * Wraps the remote HTTP API used for song lists, play/download/like logs and user registration in
 * static helpers. Each request builds a URL, opens an HttpURLConnection with a 5-second read
 * timeout, buffers the whole body through readInputStream and checks the JSON err_code, where 0
 * means success. The log insert/update and registration calls react to err_code 10001 by calling
 * getAccessTokenByJson, which stores the new cookie and token through Tools.setLocalPref, and then
 * repeat themselves once with a null context. Network or parsing failures reach callers as null
 * lists, an id of 0 or false.
 */
package com.brivivex.edu.babysong.apiModel;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.brivivex.edu.babysong.ModelBean.FlashModelBean;
import com.brivivex.edu.babysong.ModelBean.UserLogModelBean;
import com.brivivex.edu.babysong.util.Tools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class InterfaceUtil
{
	/**
	 * Account credentials that the token-renewal branches pass to getAccessTokenByJson; they are
	 * public and non-final, so other code can set them before any renewal runs.
	 */
	public static String INTERFACE_USER_NAME = "YOUR_INTERFACE_USER_NAME";
	public static String INTERFACE_USER_PASSWORD = "YOUR_INTERFACE_USER_PASSWORD";
	/**
	 * Sent as cid by getFlashDataByJson and getFlashCountByCID; being mutable, changing it
	 * switches the category both calls query.
	 */
	public static int CATEGORY_PARENT_ID = 2;
	
	/**
	 * Logs in with the given account and returns a two-element array of cookie then token, either
	 * of which is an empty string when the server omits it or the request fails. The cookie comes
	 * from the set-cookie response header and the token from data.token. Callers pass element 0 as
	 * the next cookie and element 1 as the next token.
	 */
	public static String[] getAccessTokenByJson(Context context, String sCookieVal, String sUserName, String sPassword)
	{
		String sAccessToken = "";
		String cookieVal = "";
		// 账号和密码放在POST请求体里发送，不放进URL
		String sUrlPath = "http://api-host.example/index.php?m=api&_table=user&_interface=get_token";
		HttpURLConnection conn = null;
		try
		{
			URL url = new URL(sUrlPath);
			conn = (HttpURLConnection)url.openConnection();
			conn.setReadTimeout(5000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("cookie", sCookieVal);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setDoOutput(true);
			// The body must be written before getInputStream, which sends the request; Uri.encode
			// keeps an & or = inside the name or password from splitting the form fields.
			conn.getOutputStream().write(("account=" + Uri.encode(sUserName) + "&password=" + Uri.encode(sPassword)).getBytes());
			InputStream inStream = conn.getInputStream();
			// Headers are read after getInputStream so the response has arrived; a response
			// without set-cookie gives null, which is normalised to an empty string.
			cookieVal = conn.getHeaderField("set-cookie");
			if(cookieVal == null)
			{
				cookieVal = "";
			}
			byte[] data = readInputStream(inStream);
			String json = new String(data);
        	JSONObject jsonData = new JSONObject(json);
        	if(jsonData.getInt("err_code") == 0)
        	{
        		sAccessToken = jsonData.getJSONObject("data").getString("token");
        	}
		}
		catch(Exception e)
		{
		}
		finally
		{
			if(conn != null)
			{
				conn.disconnect();
			}
		}
		// The array is built before the pref check, so a failed login still returns the cookie
		// with an empty token, and the stored values are left untouched.
		String[] result = new String[]{cookieVal, sAccessToken};
		// 取不到令牌时不覆盖已存的cookie和令牌
		if(!sAccessToken.equals(""))
		{
			Tools.setLocalPref(context, "CookieVal", cookieVal);
			Tools.setLocalPref(context, "AccessToken", sAccessToken);
		}
		return result;
	}
	
	//iTopType:0 => getFlashListNew; 1 => getFlashListHot; 2 => getFlashListUp; 3 => getFlashListDown
	public static List<FlashModelBean> getFlashDataByJson(int iTopType, int iPageSize, int iPageNum)
	{
		String sUrlPath;
		// startnum is an item offset, not a page index: iPageSize 20 and iPageNum 3 give startnum
		// 60, so iPageNum counts from 0.
		switch(iTopType)
		{
			case 0:
				sUrlPath = "http://api-host.example/index.php?m=api&_table=flash_list_babys&_interface=get_new_list&cid=" + CATEGORY_PARENT_ID + "&startnum=" + iPageSize*iPageNum + "&pagesize=" + iPageSize;
				break;
			case 1:
				sUrlPath = "http://api-host.example/index.php?m=api&_table=flash_list_babys&_interface=get_play_list&cid=" + CATEGORY_PARENT_ID + "&startnum=" + iPageSize*iPageNum + "&pagesize=" + iPageSize;
				break;
			case 2:
				sUrlPath = "http://api-host.example/index.php?m=api&_table=flash_list_babys&_interface=get_good_list&cid=" + CATEGORY_PARENT_ID + "&startnum=" + iPageSize*iPageNum + "&pagesize=" + iPageSize;
				break;
			case 3:
				sUrlPath = "http://api-host.example/index.php?m=api&_table=flash_list_babys&_interface=get_download_list&cid=" + CATEGORY_PARENT_ID + "&startnum=" + iPageSize*iPageNum + "&pagesize=" + iPageSize;
				break;
			// Any iTopType outside 0 to 3 falls back to the same list as 0.
			default:
				sUrlPath = "http://api-host.example/index.php?m=api&_table=flash_list_babys&_interface=get_new_list&cid=" + CATEGORY_PARENT_ID + "&startnum=" + iPageSize*iPageNum + "&pagesize=" + iPageSize;
		}
		
		
		List<FlashModelBean> listFlashBean = new ArrayList<FlashModelBean>();
		HttpURLConnection conn = null;
        try
		{
			URL url = new URL(sUrlPath);
			conn = (HttpURLConnection)url.openConnection();
			conn.setReadTimeout(5000);
			conn.setRequestMethod("GET");
			InputStream inStream = conn.getInputStream();
			byte[] data = readInputStream(inStream);
			String json = new String(data);
        	JSONObject jsonData = new JSONObject(json);
        	if(jsonData.getInt("err_code") == 0)
        	{
	        	// Unlike the category call, these items sit directly in the data array rather than
	        	// under data.items.
	        	JSONArray array = jsonData.getJSONArray("data");
	     
	        	for(int i = 0; i < array.length(); i ++)
	        	{
	            	JSONObject item = array.getJSONObject(i);
	            	// flash_name and description are URL-decoded; the other strings are kept as
	            	// sent. A literal 0 is passed for the constructor slot between order_id and
	            	// count_play rather than a value from the item.
	            	listFlashBean.add(new FlashModelBean(item.getInt("id"), URLDecoder.decode(item.getString("flash_name")), item.getString("flash_name_en"), item.getString("file_name"), item.getInt("file_type"), item.getInt("category_id"), item.getString("url_icon"), item.getString("url_sample"), item.getString("url_play"), item.getString("url_download"), URLDecoder.decode(item.getString("description")), item.getInt("order_id"), 0, item.getInt("count_play"), item.getInt("count_download"), item.getInt("count_good"), item.getString("time_create"))); 
	        	}
        	}
        	else
        	{
        		// A non-zero err_code gives null, whereas a successful but empty data array gives
        		// an empty list.
        		listFlashBean = null;
        	}
		}
		catch(Exception e)
		{
			// A missing key or non-integer field in any one item discards the whole page, not just
			// that item.
			return null;
		}
		finally
		{
			if(conn != null)
			{
				conn.disconnect();
			}
		}
		return listFlashBean;	
	}
	
	/**
	 * Looks up one song by id with the same parsing as getFlashDataByJson, so the result is a list
	 * that may hold zero or several items, or null on any error.
	 */
	public static List<FlashModelBean> getFlashDataByFlashIDByJson(int iFlashID)
	{
		String sUrlPath = "http://api-host.example/index.php?m=api&_table=flash_list_babys&_interface=get_flash_by_flashid&flash_id=" + iFlashID;
		
		List<FlashModelBean> listFlashBean = new ArrayList<FlashModelBean>();
		HttpURLConnection conn = null;
        try
		{
			URL url = new URL(sUrlPath);
			conn = (HttpURLConnection)url.openConnection();
			conn.setReadTimeout(5000);
			conn.setRequestMethod("GET");
			InputStream inStream = conn.getInputStream();
			byte[] data = readInputStream(inStream);
			String json = new String(data);
        	JSONObject jsonData = new JSONObject(json);
        	if(jsonData.getInt("err_code") == 0)
        	{
	        	JSONArray array = jsonData.getJSONArray("data");
	     
	        	for(int i = 0; i < array.length(); i ++)
	        	{
	            	JSONObject item = array.getJSONObject(i);
	            	listFlashBean.add(new FlashModelBean(item.getInt("id"), URLDecoder.decode(item.getString("flash_name")), item.getString("flash_name_en"), item.getString("file_name"), item.getInt("file_type"), item.getInt("category_id"), item.getString("url_icon"), item.getString("url_sample"), item.getString("url_play"), item.getString("url_download"), URLDecoder.decode(item.getString("description")), item.getInt("order_id"), 0, item.getInt("count_play"), item.getInt("count_download"), item.getInt("count_good"), item.getString("time_create"))); 
	        	}

        	}
        	else
        	{
        		listFlashBean = null;
        	}
		}
		catch(Exception e)
		{
			return null;
		}
		finally
		{
			if(conn != null)
			{
				conn.disconnect();
			}
		}
		return listFlashBean;	
	}

	/**
	 * Parses an XML feed from sUrlPath with a pull parser instead of JSON. A bean is created at
	 * each item start tag, filled from the child tags it recognises and appended at the matching
	 * item end tag; tags outside an item are ignored because the bean is null there.
	 */
	public static List<FlashModelBean> getFlashDataByXml(String sUrlPath)
	{
		List<FlashModelBean> listFlashBean = new ArrayList<FlashModelBean>();
		FlashModelBean FlashBean = null;
        try
        {
        	URL respXML = new URL(sUrlPath);       
        	XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
        	XmlPullParser parser = parserCreator.newPullParser();         
        	// The whole response is buffered before parsing; a null encoding lets the parser
        	// detect the encoding from the XML itself.
        	parser.setInput(new ByteArrayInputStream(readInputStream(respXML.openStream())), null);
        	int parserEvent = parser.getEventType();
        	while (parserEvent != XmlPullParser.END_DOCUMENT)
        	{
        		switch(parserEvent)
        		{
        			case XmlPullParser.START_DOCUMENT:
        				break;
        			case XmlPullParser.START_TAG:
        				String name = parser.getName();
        				if("item".equals(name))
        				{
        					FlashBean = new FlashModelBean();
        				}
        				if(FlashBean != null)
        				{
        					if("id".equals(name))
        					{
        						// nextText moves the parser onto the element's end tag, so the
        						// parser.next() at the loop bottom continues past it. A
        						// non-numeric value makes new Integer throw, which ends the whole
        						// parse with null.
        						FlashBean.setFlash_ID(new Integer(parser.nextText()));
        					}
        					if("file_name".equals(name))
        					{
        						FlashBean.setFlash_File_Name(parser.nextText());
        					}
        					if("file_type".equals(name))
        					{
        						FlashBean.setFlash_File_Type(new Integer(parser.nextText()));
        					}
        					if("name".equals(name))
        					{
        						FlashBean.setFlash_Name(parser.nextText());
        					}
        					if("name_en".equals(name))
        					{
        						FlashBean.setFlash_Name_En(parser.nextText());
        					}
        					if("category_id".equals(name))
        					{
        						FlashBean.setCategory_ID(new Integer(parser.nextText()));
        					}        				
        					if("icon_url".equals(name))
        					{
        						FlashBean.setFlash_Icon_URL(parser.nextText());
        					}
        					if("sample_url".equals(name))
        					{
        						FlashBean.setFlash_Sample_URL(parser.nextText());
        					}
        					if("play_url".equals(name))
        					{
        						FlashBean.setFlash_Play_URL(parser.nextText());
        					}
        					if("download_url".equals(name))
        					{
        						FlashBean.setFlash_Download_URL(parser.nextText());
        					}
        					if("description".equals(name))
        					{
        						FlashBean.setFlash_Desc(parser.nextText());
        					}
        					if("order".equals(name))
        					{
        						FlashBean.setOrder_ID(new Integer(parser.nextText()));
        					}
        					if("count_play".equals(name))
        					{
        						FlashBean.setCount_Play(new Integer(parser.nextText()));
        					}
        					if("count_download".equals(name))
        					{
        						FlashBean.setCount_Download(new Integer(parser.nextText()));
        					}
        					if("count_good".equals(name))
        					{
        						FlashBean.setCount_Good(new Integer(parser.nextText()));
        					}
        					if("time_create".equals(name))
        					{
        						FlashBean.setTime_Create(parser.nextText());
        					}
        				}
        				break;
        			case XmlPullParser.END_TAG:
        				if("item".equals(parser.getName()))
        				{
        					listFlashBean.add(FlashBean);
        					FlashBean = null;
        				}
        				break;
        		}
        		parserEvent = parser.next();
        	}
        }
        catch (Exception e)
        {
        	// String.valueOf turns a null exception message into the text "null" before logging.
        	Log.println(Log.ERROR, "interface error", String.valueOf(e.getMessage()));
        	return null;
        }
        return listFlashBean;
	}
	
	/**
	 * Returns the song count for CATEGORY_PARENT_ID, read from flash_count of the first data
	 * element. A non-zero err_code, an empty array and any exception all return 0, so callers
	 * cannot tell an error from an empty category.
	 */
	public static int getFlashCountByCID()
	{
		String sUrlPath = "http://api-host.example/index.php?m=api&_table=flash_list_babys&_interface=get_flash_count_by_cid&cid=" + CATEGORY_PARENT_ID;
		int flashCount = 0;
		HttpURLConnection conn = null;
		try
		{
			URL url = new URL(sUrlPath);
			conn = (HttpURLConnection)url.openConnection();
			conn.setReadTimeout(5000);
			conn.setRequestMethod("GET");
			InputStream inStream = conn.getInputStream();
			byte[] data = readInputStream(inStream);
			String json = new String(data);
        	JSONObject jsonData = new JSONObject(json);
        	if(jsonData.getInt("err_code") == 0)
        	{
	        	JSONArray array = jsonData.getJSONArray("data");
	        	if(array.length() > 0)
	        	{
	        		flashCount = array.getJSONObject(0).getInt("flash_count");
	        	}
        	}
		}
		catch(Exception e)
		{
			return flashCount;
		}
		finally
		{
			if(conn != null)
			{
				conn.disconnect();
			}
		}
		return flashCount;
	}
	
	/**
	 * Sends one user's play, download and like counts for a song as a new log record and returns
	 * true on success. When isCheckUpdate is set and the insert is rejected, it falls back to
	 * updateFlashLogDataByJson with isCheckInsert false, so the fallback goes one way and cannot
	 * bounce back here.
	 */
	public static Boolean setFlashLogDataByJson(Context context, String sCookieVal, String sAccessToken, UserLogModelBean mUserLog, boolean isCheckUpdate)
	{
		String sUrlPath = "http://api-host.example/index.php?m=api&_table=flash_list_user_log&_interface=insert&token=" + sAccessToken + "&user_id=" + mUserLog.getUser_ID() + "&flash_id=" + mUserLog.getFlash_ID() + "&count_play=" + mUserLog.getCount_Play() + "&count_download=" + mUserLog.getCount_Download() + "&count_good=" + mUserLog.getCount_Good();
		boolean sendOK = false;
		HttpURLConnection conn = null;
		try
		{
			URL url = new URL(sUrlPath);
			conn = (HttpURLConnection)url.openConnection();
			conn.setReadTimeout(5000);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("cookie", sCookieVal);
			InputStream inStream = conn.getInputStream();
			byte[] data = readInputStream(inStream);
			String json = new String(data);
        	JSONObject jsonData = new JSONObject(json);
        	if(jsonData.getInt("err_code") == 0)
        	{
        		sendOK = true;
        	}
        	else if(jsonData.getInt("err_code") == 10001 && context != null)
        	{
        		// 10001: fetch a new token and retry once (the retry passes a null context, so it renews no more)
        		String[] aAccessToken = getAccessTokenByJson(context, sCookieVal, INTERFACE_USER_NAME, INTERFACE_USER_PASSWORD);
        		// The retry keeps isCheckUpdate, so a rejected retry can still fall back to
        		// update, but with a null context that update cannot renew the token again.
        		sendOK = setFlashLogDataByJson(null, aAccessToken[0], aAccessToken[1], mUserLog, isCheckUpdate);
        	}
        	else if(isCheckUpdate)
        	{
        		// Reached for any non-zero err_code except 10001 with a non-null context. The
        		// update reuses the current cookie and token, and its false flag stops it from
        		// calling the insert again.
        		sendOK = updateFlashLogDataByJson(context, sCookieVal, sAccessToken, mUserLog, false);
        	}
		}
		catch(Exception e)
		{
		}
		finally
		{
			if(conn != null)
			{
				conn.disconnect();
			}
		}
		// An exception leaves sendOK false, so network errors and server rejections look the same
		// to the caller.
		return sendOK;
	}
	
	/**
	 * Mirrors setFlashLogDataByJson for the update interface: on a rejection other than a
	 * renewable 10001 it falls back to inserting when isCheckInsert is set, passing false so the
	 * insert does not come back here. It also sends time_create, Uri-encoded so spaces or colons
	 * in the timestamp cannot break the query.
	 */
	public static Boolean updateFlashLogDataByJson(Context context, String sCookieVal, String sAccessToken, UserLogModelBean mUserLog, boolean isCheckInsert)
	{
		String sUrlPath = "http://api-host.example/index.php?m=api&_table=flash_list_user_log&_interface=update&token=" + sAccessToken + "&user_id=" + mUserLog.getUser_ID() + "&flash_id=" + mUserLog.getFlash_ID() + "&count_play=" + mUserLog.getCount_Play() + "&count_download=" + mUserLog.getCount_Download() + "&count_good=" + mUserLog.getCount_Good() + "&time_create=" + Uri.encode(mUserLog.getTime_Create());
		boolean sendOK = false;
		HttpURLConnection conn = null;
		try
		{
			URL url = new URL(sUrlPath);
			conn = (HttpURLConnection)url.openConnection();
			conn.setReadTimeout(5000);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("cookie", sCookieVal);			
			InputStream inStream = conn.getInputStream();
			byte[] data = readInputStream(inStream);
			String json = new String(data);
        	JSONObject jsonData = new JSONObject(json);
        	if(jsonData.getInt("err_code") == 0)
        	{
        		sendOK = true;
        	}
        	else if(jsonData.getInt("err_code") == 10001 && context != null)
        	{
        		// 10001: fetch a new token and retry once (the retry passes a null context, so it renews no more)
        		String[] aAccessToken = getAccessTokenByJson(context, sCookieVal, INTERFACE_USER_NAME, INTERFACE_USER_PASSWORD);
        		sendOK = updateFlashLogDataByJson(null, aAccessToken[0], aAccessToken[1], mUserLog, isCheckInsert);
        	}
        	else if(isCheckInsert)
        	{
        		// context is passed on, so the insert can still renew the token if it meets 10001.
        		sendOK = setFlashLogDataByJson(context, sCookieVal, sAccessToken, mUserLog, false);
        	}
		}
		catch(Exception e)
		{
		}
		finally
		{
			if(conn != null)
			{
				conn.disconnect();
			}
		}
		return sendOK;
	}
	
	/**
	 * Registers a device user and returns the new id, or 0 when the request fails or the reply
	 * holds no item. A null sUserName or sUserIcon becomes an empty string before encoding; sIMEI
	 * goes into the query without encoding.
	 */
	public static int setUserRegisterByJson(Context context, String sCookieVal, String sAccessToken, String sIMEI, String sUserName, String sPhoneNum, String sUserIcon, double nLong, double nLat)
	{
		if(sUserName == null)
		{
			sUserName = "";
		}
		if(sUserIcon == null)
		{
			sUserIcon = "";
		}
		String sUrlPath = "http://api-host.example/index.php?m=api&_table=flash_list_users&_interface=insert&token=" + sAccessToken + "&user_imei=" + sIMEI + "&user_name=" + Uri.encode(sUserName) + "&user_phone=" + Uri.encode(sPhoneNum) + "&user_icon=" + Uri.encode(sUserIcon) + "&user_reg_long=" + String.valueOf(nLong) + "&user_reg_lat=" + String.valueOf(nLat);
		int userID = 0;
		HttpURLConnection conn = null;
		try
		{
			URL url = new URL(sUrlPath);
			conn = (HttpURLConnection)url.openConnection();
			conn.setReadTimeout(5000);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("cookie", sCookieVal);
			InputStream inStream = conn.getInputStream();
			byte[] data = readInputStream(inStream);
			String json = new String(data);
        	JSONObject jsonData = new JSONObject(json);
        	if(jsonData.getInt("err_code") == 0)
        	{
	        	JSONArray array = jsonData.getJSONArray("data");
	     
	        	// If data holds several items, each pass overwrites userID, so the last item's id
	        	// is returned.
	        	for(int i = 0; i < array.length(); i ++)
	        	{
	            	JSONObject item = array.getJSONObject(i);
	            	userID = item.getInt("id"); 
	        	}
        	}
        	else if(jsonData.getInt("err_code") == 10001 && context != null)
        	{
        		// 10001: fetch a new token and retry once (the retry passes a null context, so it renews no more)
        		String[] aAccessToken = getAccessTokenByJson(context, sCookieVal, INTERFACE_USER_NAME, INTERFACE_USER_PASSWORD);
        		// The retry receives the already-normalised name and icon, so its null checks
        		// change nothing.
        		userID = setUserRegisterByJson(null, aAccessToken[0], aAccessToken[1], sIMEI, sUserName, sPhoneNum, sUserIcon, nLong, nLat);
        	}
		}
		catch(Exception e)
		{
			// Returns the id set so far: normally 0, but an earlier item's id if a later item
			// fails to parse.
			return userID;
		}
		finally
		{
			if(conn != null)
			{
				conn.disconnect();
			}
		}
		return userID;
	}
	
	/**
	 * Looks up the user id registered for an IMEI and returns the first data element's id, or 0
	 * for no match, a non-zero err_code or any failure. It has no token-renewal branch, so an
	 * expired token also yields 0.
	 */
	public static int getUserIDByJson(Context context, String sCookieVal, String sAccessToken, String sIMEI)
	{
		String sUrlPath = "http://api-host.example/index.php?m=api&_table=flash_list_users&_interface=get_user_id&token=" + sAccessToken + "&user_imei=" + sIMEI;
		int userID = 0;
		HttpURLConnection conn = null;
		try
		{
			URL url = new URL(sUrlPath);
			conn = (HttpURLConnection)url.openConnection();
			conn.setReadTimeout(5000);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("cookie", sCookieVal);
			InputStream inStream = conn.getInputStream();
			byte[] data = readInputStream(inStream);
			String json = new String(data);
        	JSONObject jsonData = new JSONObject(json);
        	if(jsonData.getInt("err_code") == 0)
        	{
	        	JSONArray array = jsonData.getJSONArray("data");
	        	if(array.length() > 0)
	        	{
	        		userID = array.getJSONObject(0).getInt("id");
	        	}
        	}
		}
		catch(Exception e)
		{
			return userID;
		}
		finally
		{
			if(conn != null)
			{
				conn.disconnect();
			}
		}
		return userID;
	}
	
	/**
	 * Fetches every log record for one user; this request sends neither a token nor a cookie.
	 */
	public static List<UserLogModelBean> getUserDataByJson(int iUserID)
	{
		String sUrlPath = "http://api-host.example/index.php?m=api&_table=flash_list_user_log&_interface=get_song_data_by_userid&user_id=" + iUserID;
		
		List<UserLogModelBean> listUserLogBean = new ArrayList<UserLogModelBean>();
		HttpURLConnection conn = null;
        try
		{
			URL url = new URL(sUrlPath);
			conn = (HttpURLConnection)url.openConnection();
			conn.setReadTimeout(5000);
			conn.setRequestMethod("GET");
			InputStream inStream = conn.getInputStream();
			byte[] data = readInputStream(inStream);
			String json = new String(data);
        	JSONObject jsonData = new JSONObject(json);
        	if(jsonData.getInt("err_code") == 0)
        	{
	        	JSONArray array = jsonData.getJSONArray("data");
	     
	        	for(int i = 0; i < array.length(); i ++)
	        	{
	            	JSONObject item = array.getJSONObject(i);
	            	listUserLogBean.add(new UserLogModelBean(item.getInt("user_id"), item.getInt("flash_id"), item.getInt("count_play"), item.getInt("count_download"), item.getInt("count_good"), item.getString("time_create"))); 
	        	}
        	}
        	else
        	{
        		// Non-zero err_code gives null, while a user with no records gets an empty list.
        		listUserLogBean = null;
        	}
		}
		catch(Exception e)
		{
			return null;
		}
		finally
		{
			if(conn != null)
			{
				conn.disconnect();
			}
		}
		return listUserLogBean;	
	}
	
	/**
	 * Drains the stream into memory in 1024-byte reads until end of stream, so callers get the
	 * complete body as one array.
	 */
	public static byte[] readInputStream(InputStream inStream) throws Exception
	{
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0 ;
		while((len = inStream.read(buffer)) != -1)
		{
			outStream.write(buffer, 0, len);
		}
		// The stream is closed here once fully read, so callers do not close it themselves.
		inStream.close();
		return outStream.toByteArray();
	}
}
