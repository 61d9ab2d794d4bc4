/*
 * Fetches up to 30 category records from the remote API, optionally under one parent id, and turns
 * each JSON item into a CategoryModelBean. The request sends the given cookie as a header and the
 * token in the query string. On err_code 10001 it renews the token once and repeats itself.
 * readInputStream buffers the HTTP response body before parsing.
 */
package com.brivivex.edu.babysong.apiModel;

import android.content.Context;

import com.brivivex.edu.babysong.ModelBean.CategoryModelBean;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryInterfaceUtil
{
	public static List<CategoryModelBean> getCategoryDataByJson(Context context, String sCookieVal, String sAccessToken, int iParentID)
	{
		String sUrlPath = "";
		
		// Only a positive parent id adds the cid filter; 0 or a negative id requests the list
		// without it.
		if(iParentID > 0)
		{
			sUrlPath = "http://api-host.example/index.php?m=api&_table=flash_categories&_interface=list&count=30&token=" + sAccessToken + "&cid=" + iParentID;
		}
		else
		{
			sUrlPath = "http://api-host.example/index.php?m=api&_table=flash_categories&_interface=list&count=30&token=" + sAccessToken;
		}
		
		List<CategoryModelBean> listCateBean = new ArrayList<CategoryModelBean>();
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
			// The body is decoded with the platform default charset before JSON parsing.
			String json = new String(data);
        	JSONObject jsonData = new JSONObject(json);
        	if(jsonData.getInt("err_code") == 0)
        	{
	        	JSONArray array = jsonData.getJSONObject("data").getJSONArray("items");
	     
	        	for(int i = 0; i < array.length(); i ++)
	        	{
	            	JSONObject item = array.getJSONObject(i);
	            	// category_name and description arrive URL-encoded and are decoded here; the
	            	// other strings are stored as received. A missing key in any item throws, and
	            	// the catch then turns the whole call into null.
	            	listCateBean.add(new CategoryModelBean(item.getInt("id"), URLDecoder.decode(item.getString("category_name")), item.getInt("parent_id"), item.getInt("order_id"), URLDecoder.decode(item.getString("description")), item.getString("image_url"), item.getString("time_create"))); 
	        	}        		
        	}
        	else if(jsonData.getInt("err_code") == 10001 && context != null)
        	{
        		// 10001: fetch a new token and retry once (the retry passes a null context, so it renews no more)
        		String[] aAccessToken = PublicInterfaceUtil.getAccessTokenByJson(context, sCookieVal, PublicInterfaceUtil.INTERFACE_USER_NAME, PublicInterfaceUtil.INTERFACE_USER_PASSWORD);
        		listCateBean = getCategoryDataByJson(null, aAccessToken[0], aAccessToken[1], iParentID);
        	}
		}
		catch(Exception e)
		{
			// Network, parse and missing-key failures give null, while a non-zero err_code other
			// than a renewable 10001 leaves the empty list, so callers can tell the two apart.
			return null;
		}
		finally
		{
			if(conn != null)
			{
				conn.disconnect();
			}
		}

		return listCateBean;		
	}
	
	public static byte[] readInputStream(InputStream inStream) throws Exception
	{
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0 ;
		// read returns -1 only at end of stream; each pass copies just the len bytes actually
		// filled, not the whole 1024-byte buffer.
		while((len = inStream.read(buffer)) != -1)
		{
			outStream.write(buffer, 0, len);
		}
		inStream.close();
		return outStream.toByteArray();
	}
}
