/*
 * Wraps the song server's HTTP API for the app: each public method builds a GET URL with query
 * parameters, opens an HttpURLConnection, buffers the whole reply through readInputStream and
 * parses it. Every JSON reply is checked for err_code 0 before its data array is read. List
 * readers turn items into FlashModelBean or UserLogModelBean objects, and count readers take
 * flash_count from the first item. The log writers and the user registration send a cookie and a
 * token, and on code 10001 fetch a new pair and call themselves once more. The log insert and log
 * update can also fall back on each other. Failures come back as null, 0 or false rather than as
 * exceptions, except for errors raised before a try block starts.
 */
package com.brivivex.edu.babysong.apiModel;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.brivivex.edu.babysong.ModelBean.FlashModelBean;
import com.brivivex.edu.babysong.ModelBean.UserLogModelBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 从服务器端获取儿歌列表数据
 */
public class FlashInterfaceUtil
{
	/**
	 * Sent as the cid parameter by the list, search, user-list and count requests. It is public
	 * and not final, so a change made at runtime affects every later request that includes it.
	 */
	public static int CATEGORY_PARENT_ID = 2;
	
    /**
     * 根据Category_ID（类别ID），从服务端读取FlashModl列表（JSon格式）
     * @param  iCategoryID  类别id
     * @param  iTopType     排序段
     * @param  iPageSize    每页数据量
     * @param  iPageNum     页数
     * @return FlashModelBean对象列表
     */
	public static List<FlashModelBean> getFlashDataByJson(int iCategoryID,int iTopType,int iPageSize,int iPageNum)
	{
		// The URL is built by plain string concatenation. Only the _interface value differs
		// between the sort types, and the paging fields are shared by all of them.
		String sUrlPath = "";
        String sSubCID = "";
        // With a category of 0 or less, subcid is sent empty (for example
        // "...&subcid=&startnum=..."), which leaves the sub-category filter to the server.
        if (iCategoryID > 0)
        {
        	sSubCID = String.valueOf(iCategoryID);
        }
        
        // 请求路径处理
        switch (iTopType)
        {
	        case 1:  //最新
	        	// startnum is an item offset, so iPageNum counts from zero. For example, iPageSize
	        	// 20 and iPageNum 0 give startnum 0, and iPageNum 2 gives startnum 40. The int
	        	// product wraps on very large inputs.
	        	sUrlPath = "http://api.example/index.php?m=api&_table=flash_list_babys&_interface=get_new_list&cid="+CATEGORY_PARENT_ID+"&subcid="+sSubCID+"&startnum="+iPageSize*iPageNum+"&pagesize="+iPageSize;
	        	break;
	        case 2:  //最多播放
	        	sUrlPath = "http://api.example/index.php?m=api&_table=flash_list_babys&_interface=get_play_list&cid="+CATEGORY_PARENT_ID+"&subcid="+sSubCID+"&startnum="+iPageSize*iPageNum+"&pagesize="+iPageSize;
	        	break;
	        case 3:  //最好听
	        	sUrlPath = "http://api.example/index.php?m=api&_table=flash_list_babys&_interface=get_good_list&cid="+CATEGORY_PARENT_ID+"&subcid="+sSubCID+"&startnum="+iPageSize*iPageNum+"&pagesize="+iPageSize;
	        	break;
	        case 4:  //最多下载
	        	sUrlPath = "http://api.example/index.php?m=api&_table=flash_list_babys&_interface=get_download_list&cid="+CATEGORY_PARENT_ID+"&subcid="+sSubCID+"&startnum="+iPageSize*iPageNum+"&pagesize="+iPageSize;
	        	break;
	        case 5:  //官方推荐
	        	sUrlPath = "http://api.example/index.php?m=api&_table=flash_list_babys&_interface=get_recommend_list&cid="+CATEGORY_PARENT_ID+"&subcid="+sSubCID+"&startnum="+iPageSize*iPageNum+"&pagesize="+iPageSize;
	        	break;
	        // Any sort type other than 1 to 5 falls back to the same get_new_list request as case
	        // 1.
	        default:
	        	sUrlPath = "http://api.example/index.php?m=api&_table=flash_list_babys&_interface=get_new_list&cid="+CATEGORY_PARENT_ID+"&subcid="+sSubCID+"&startnum="+iPageSize*iPageNum+"&pagesize="+iPageSize;
        		break;
        }
		
	    HttpURLConnection conn = null;  
	    
	    // There are three possible results: a list (empty if the data array is empty), null when
	    // err_code is not 0, and null on any exception.
	    List<FlashModelBean> listFlashBean = new ArrayList<FlashModelBean>();
	    FlashModelBean flashBean = null;
		  
		// 读取指定类别下的Flash列表
        try 
        {  
        	URL url = new URL(sUrlPath);			
            conn = (HttpURLConnection) url.openConnection();
            // Only the read timeout is set here, at 5000 ms per blocking read. The connect timeout
            // stays at the connection's default.
            conn.setReadTimeout(5000);
            conn.setRequestMethod("GET");
     
            // 读取响应数据
            byte[] data = readInputStream(conn.getInputStream());
            // The bytes are decoded with the platform default charset before JSON parsing.
            String json = new String(data);
            JSONObject jsonData = new JSONObject(json);
            // A missing or non-numeric err_code throws JSONException, which the catch below turns
            // into a null result.
            int errCode = jsonData.getInt("err_code");
            if (errCode == 0)
            {
                JSONArray array = jsonData.getJSONArray("data");
    	        for (int i = 0; i < array.length(); i++) 
    	        {
    	             JSONObject item = array.getJSONObject(i);
    	             // Each getInt or getString throws if the key is missing, so one malformed
    	             // item makes the whole call return null instead of a partial list. Only
    	             // flash_name and description are URL-decoded. The other strings are stored as
    	             // received.
    	             flashBean = new FlashModelBean(item.getInt("id"), 
    	            		                        URLDecoder.decode(item.getString("flash_name")), 
    	            		                        item.getString("flash_name_en"), 
    	            		                        item.getString("file_name"), 
    	            		                        item.getInt("file_type"), 
    	            		                        item.getInt("category_id"), 
    	            		                        item.getString("url_icon"), 
    	            		                        item.getString("url_sample"), 
    	            		                        item.getString("url_play"), 
    	            		                        item.getString("url_download"), 
    	            		                        URLDecoder.decode(item.getString("description")), 
    	            		                        item.getInt("order_id"), 
    	            		                        0,
    	            		                        item.getInt("count_play"), 
    	            		                        item.getInt("count_download"), 
    	            		                        item.getInt("count_good"), 
    	            		                        item.getString("time_create")); 
    	             listFlashBean.add(flashBean);
    	        }
            }  
            else
            {  
            	// A non-zero err_code gives null, which is different from the empty list returned
            	// for a successful reply with no items.
            	listFlashBean = null;
            }              
        } 
    	catch (Exception e) 
    	{   
            // The return inside catch still runs the finally block, so the connection is
            // disconnected on failure as well.
            return null;
        } 
    	finally 
    	{
			if(conn!=null)
			{
				conn.disconnect();
			}			
		}									
        
	   return listFlashBean;
	}
	
	/**
     * 根据搜索条件，从服务端读取FlashModl列表（JSon格式）
     * @param  sKeyword     搜索关键字
     * @param  iPageSize    每页数据量
     * @param  iPageNum     页数
     * @return FlashModelBean对象列表
     */
	public static List<FlashModelBean> searchFlashDataByJson(String sKeyword,int iPageSize,int iPageNum)
	{
		// The keyword is form-encoded with URLEncoder, so spaces become "+" and non-ASCII text
		// becomes percent escapes. Paging uses the same zero-based startnum as getFlashDataByJson.
		String sUrlPath = "http://api.example/index.php?m=api&"
        		          +"_table=flash_list_babys"
        		          +"&_interface=search"
        		          +"&cid="+CATEGORY_PARENT_ID                                 
        		          +"&keyword="+URLEncoder.encode(sKeyword)
                          +"&startnum="+iPageSize*iPageNum
                          +"&pagesize="+iPageSize;
		  
	    HttpURLConnection conn = null;  
	    
	    // The return contract is the same as getFlashDataByJson: a list on success, null for a
	    // non-zero err_code or any exception.
	    List<FlashModelBean> listFlashBean = new ArrayList<FlashModelBean>();
	    FlashModelBean flashBean = null;
		  
		// 读取搜索结果的Flash列表
        try 
        {  
        	URL url = new URL(sUrlPath);			
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(5000);
            conn.setRequestMethod("GET");
     
            // 读取响应数据
            byte[] data = readInputStream(conn.getInputStream());
            String json = new String(data);
            JSONObject jsonData = new JSONObject(json);
            int errCode = jsonData.getInt("err_code");
            if (errCode == 0)
            {
                JSONArray array = jsonData.getJSONArray("data");
    	        for (int i = 0; i < array.length(); i++) 
    	        {
    	             JSONObject item = array.getJSONObject(i);
    	             // Items are mapped field by field exactly as in getFlashDataByJson, so a
    	             // change to the item layout must be made in every list reader.
    	             flashBean = new FlashModelBean(item.getInt("id"), 
    	            		                        URLDecoder.decode(item.getString("flash_name")), 
    	            		                        item.getString("flash_name_en"), 
    	            		                        item.getString("file_name"), 
    	            		                        item.getInt("file_type"), 
    	            		                        item.getInt("category_id"), 
    	            		                        item.getString("url_icon"), 
    	            		                        item.getString("url_sample"), 
    	            		                        item.getString("url_play"), 
    	            		                        item.getString("url_download"), 
    	            		                        URLDecoder.decode(item.getString("description")), 
    	            		                        item.getInt("order_id"), 
    	            		                        0,
    	            		                        item.getInt("count_play"), 
    	            		                        item.getInt("count_download"), 
    	            		                        item.getInt("count_good"), 
    	            		                        item.getString("time_create")); 
    	             listFlashBean.add(flashBean);
    	        }
            }  
            else
            {  
            	listFlashBean = null;
            }              
        } 
    	catch (Exception e) 
    	{   
            return null;
        } 
    	finally 
    	{
			if(conn!=null)
			{
				conn.disconnect();
			}			
		}									
        
	   return listFlashBean;
	}
	
	
	/**
     * 根据UserID，从服务端读取FlashModl列表（JSon格式）
     * @param  iUserID      用户ID
     * @param  iPageSize    每页数据量
     * @param  iPageNum     页数
     * @return FlashModelBean对象列表
     */
	public static List<FlashModelBean> getMyFlashDataByJson(int iUserID,int iPageSize,int iPageNum)
	{
		// The user's list is requested under the same parent category and uses the same zero-based
		// paging offset.
		String sUrlPath = "http://api.example/index.php?m=api&"
                          +"_table=flash_list_babys"
                          +"&_interface=get_myflash"
                          +"&cid="+CATEGORY_PARENT_ID
                          +"&user_id="+iUserID
                          +"&startnum="+iPageSize*iPageNum
                          +"&pagesize="+iPageSize;
		  
	    HttpURLConnection conn = null;  
	    
	    List<FlashModelBean> listFlashBean = new ArrayList<FlashModelBean>();
	    FlashModelBean flashBean = null;
		  
		// 读取指定用户的Flash列表
        try 
        {  
        	URL url = new URL(sUrlPath);			
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(5000);
            conn.setRequestMethod("GET");
     
            // 读取响应数据
            byte[] data = readInputStream(conn.getInputStream());
            String json = new String(data);
            JSONObject jsonData = new JSONObject(json);
            int errCode = jsonData.getInt("err_code");
            if (errCode == 0)
            {
                JSONArray array = jsonData.getJSONArray("data");
    	        for (int i = 0; i < array.length(); i++) 
    	        {
    	             JSONObject item = array.getJSONObject(i);
    	             // The mapping is the same as in the category list, including URL-decoding of
    	             // only the name and description.
    	             flashBean = new FlashModelBean(item.getInt("id"), 
    	            		                        URLDecoder.decode(item.getString("flash_name")), 
    	            		                        item.getString("flash_name_en"), 
    	            		                        item.getString("file_name"), 
    	            		                        item.getInt("file_type"), 
    	            		                        item.getInt("category_id"), 
    	            		                        item.getString("url_icon"), 
    	            		                        item.getString("url_sample"), 
    	            		                        item.getString("url_play"), 
    	            		                        item.getString("url_download"), 
    	            		                        URLDecoder.decode(item.getString("description")), 
    	            		                        item.getInt("order_id"), 
    	            		                        0,
    	            		                        item.getInt("count_play"), 
    	            		                        item.getInt("count_download"), 
    	            		                        item.getInt("count_good"), 
    	            		                        item.getString("time_create")); 
    	             listFlashBean.add(flashBean);
    	        }
            }  
            else
            {  
            	// A non-zero err_code gives null, while a user with no items gives an empty list.
            	listFlashBean = null;
            }              
        } 
    	catch (Exception e) 
    	{   
            return null;
        } 
    	finally 
    	{
			if(conn!=null)
			{
				conn.disconnect();
			}			
		}									
        
	   return listFlashBean;
	}
	
	/**
	* 根据FlashID，从服务端读取FlashModel列表（JSon格式）
	*/
	public static List<FlashModelBean> getFlashDataByFlashIDByJson(int iFlashID)
	{
		// No cid or paging parameters are sent. Every item in the data array is returned, so the
		// caller reads the song from the list.
		String sUrlPath = "http://api.example/index.php?m=api&"
        		          +"_table=flash_list_babys"
        		          +"&_interface=get_flash_by_flashid"
        		          +"&flash_id="+iFlashID;
		  
	    HttpURLConnection conn = null;  
	    
	    List<FlashModelBean> listFlashBean = new ArrayList<FlashModelBean>();
	    FlashModelBean flashBean = null;
		  
        try 
        {  
        	URL url = new URL(sUrlPath);			
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(5000);
            conn.setRequestMethod("GET");
     
            // 读取响应数据
            byte[] data = readInputStream(conn.getInputStream());
            String json = new String(data);
            JSONObject jsonData = new JSONObject(json);
            int errCode = jsonData.getInt("err_code");
            if (errCode == 0)
            {
                JSONArray array = jsonData.getJSONArray("data");
    	        for (int i = 0; i < array.length(); i++) 
    	        {
    	             JSONObject item = array.getJSONObject(i);
    	             flashBean = new FlashModelBean(item.getInt("id"), 
    	            		                        URLDecoder.decode(item.getString("flash_name")), 
    	            		                        item.getString("flash_name_en"), 
    	            		                        item.getString("file_name"), 
    	            		                        item.getInt("file_type"), 
    	            		                        item.getInt("category_id"), 
    	            		                        item.getString("url_icon"), 
    	            		                        item.getString("url_sample"), 
    	            		                        item.getString("url_play"), 
    	            		                        item.getString("url_download"), 
    	            		                        URLDecoder.decode(item.getString("description")), 
    	            		                        item.getInt("order_id"), 
    	            		                        0,
    	            		                        item.getInt("count_play"), 
    	            		                        item.getInt("count_download"), 
    	            		                        item.getInt("count_good"), 
    	            		                        item.getString("time_create")); 
    	             listFlashBean.add(flashBean);
    	        }
            }  
            else
            {  
            	// As in the other list readers, null here means the server reported an error.
            	listFlashBean = null;
            }              
        } 
    	catch (Exception e) 
    	{   
            return null;
        } 
    	finally 
    	{
			if(conn!=null)
			{
				conn.disconnect();
			}			
		}									
        
	   return listFlashBean;
	}
	
	
	/**
	* 从指定URL地址读取Xml数据，解析为FlashModelBean列表；读取或解析出错时返回null
	*/
	public static List<FlashModelBean> getFlashDataByXml(String sUrlPath)
	{
		// 定义返回变量
		List<FlashModelBean> listFlashBean = new  ArrayList<FlashModelBean>();
		// Non-null only between an item start tag and its end tag, so child tags outside an item
		// are ignored.
		FlashModelBean FlashBean = null;
		
		try
		{
			// 开始初始化XmlPullParser方法
			URL respXML = new URL(sUrlPath);
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			XmlPullParser parser = parserCreator.newPullParser();
			
			// 读取XML文件数据（读完即关闭数据流），进行解析
			parser.setInput(new ByteArrayInputStream(readInputStream(respXML.openStream())),null);			
			int iParserEvent = parser.getEventType();  //获得解析器的事件
			// Each pass handles the current event and then advances at the bottom of the loop. The
			// parse stops at END_DOCUMENT or at the first exception.
			while (iParserEvent != XmlPullParser.END_DOCUMENT)  //XML文件读取完成
			{
			   switch(iParserEvent)
			   {
					case XmlPullParser.START_DOCUMENT:
					{
						break;
					}
					case XmlPullParser.START_TAG:
					{
						String nodeName = parser.getName();
						// Each item start tag creates a new bean. The checks below run for every
						// start tag, but only when a bean is open.
						if ("item".equals(nodeName))
						{
							FlashBean = new FlashModelBean();
						}  
						if (FlashBean != null)
						{
							if ("id".equals(nodeName)) 
							{
				        		// nextText reads the element's text and leaves the parser on its
				        		// end tag, so the next() call below moves past it. A non-numeric
				        		// value throws NumberFormatException, and the whole method then
				        		// returns null.
				        		FlashBean.setFlash_ID(new Integer(parser.nextText()));   //引用主键ID
				        	}
				        	if ("file_name".equals(nodeName)) 
				        	{
				        		FlashBean.setFlash_File_Name(parser.nextText());
				        	}
				        	if ("file_type".equals(nodeName)) 
				        	{
				        		FlashBean.setFlash_File_Type(new Integer(parser.nextText()));
				        	}
				        	if ("name".equals(nodeName))
				        	{  
				        		// Text values are stored as read. Unlike the JSON readers, nothing
				        		// is URL-decoded here.
				        		FlashBean.setFlash_Name(parser.nextText());
				        	}
				        	if ("name_en".equals(nodeName)) 
				        	{  
				        		FlashBean.setFlash_Name_En(parser.nextText());
				        	}
				        	if ("category_id".equals(nodeName)) 
					        {
					        	FlashBean.setCategory_ID( new Integer(parser.nextText()));
					        }
					        if ("icon_url".equals(nodeName)) 
					        {
					        	FlashBean.setFlash_Icon_URL(parser.nextText());
					        }
					        if ("sample_url".equals(nodeName)) 
					        {
					        	FlashBean.setFlash_Sample_URL(parser.nextText());
					        }
					        if ("play_url".equals(nodeName)) 
					        {
					        	FlashBean.setFlash_Play_URL(parser.nextText());
					        }
					        if ("download_url".equals(nodeName)) 
					        {
					        	FlashBean.setFlash_Download_URL(parser.nextText());
					        }
					        if ("description".equals(nodeName)) 
					        {
					        	FlashBean.setFlash_Desc(parser.nextText());
					        }
					        // The XML tag is "order", while the JSON key for the same setter is
					        // "order_id". The tag names here (name, icon_url, and so on) differ
					        // from the JSON keys.
					        if ("order".equals(nodeName)) 
					        {
					        	FlashBean.setOrder_ID( new Integer(parser.nextText()));
					        }
					        if ("count_play".equals(nodeName)) 
					        {
					        	FlashBean.setCount_Play( new Integer(parser.nextText()));
					        }
					        if ("count_download".equals(nodeName)) 
					        {
					        	FlashBean.setCount_Download( new Integer(parser.nextText()));
					        }
					        if ("count_good".equals(nodeName)) 
					        {
					        	FlashBean.setCount_Good( new Integer(parser.nextText()));
					        }
					        if ("time_create".equals(nodeName)) 
					        {
					        	FlashBean.setTime_Create(parser.nextText());
					        }
						}						
				        break;  
					}
					case XmlPullParser.TEXT:
					{
						break;
					}
					case XmlPullParser.END_TAG:
					{  						
						// A bean is added to the list only when its item end tag is reached. An
						// item cut off by the end of the document is never added.
						if ("item".equals(parser.getName()))
				        {  
				        	listFlashBean.add(FlashBean);			        	
				        	FlashBean = null;
				        }
						break;
					}
			   }
			   iParserEvent = parser.next();  //转到下一元素
			}						   
		} 
		catch (Exception e)
		{
			// String.valueOf keeps the log call from receiving a null message; it logs the text
			// "null" instead.
			Log.println(Log.ERROR,"interface error",String.valueOf(e.getMessage()));
			return null;
		}				
		
		return listFlashBean;
		
	}
	
	/**
     * 根据从服务端读取数据量（JSon格式）
     * @param  iCategoryID  类别
     * @return int 数据量
     */
	public static int getFlashCountByCID(int iCategoryID)
	{
		// The URL ends with an empty subcid, and the category id is appended only when it is
		// positive. For example, iCategoryID 7 gives "...&subcid=7", and 0 leaves "...&subcid=".
		String sUrlPath = "http://api.example/index.php?m=api&"
                          +"_table=flash_list_babys"
        		          +"&_interface=get_flash_count_by_cid"
        		          +"&cid="+CATEGORY_PARENT_ID 
                          +"&subcid=";
		  
      	// 如果有子类别，则加上
      	if (iCategoryID > 0)
      	{
      		sUrlPath = sUrlPath+String.valueOf(iCategoryID);
      	}
      	
      	// 0 is returned for a non-zero err_code, an empty data array or any exception, so a
      	// failure cannot be told apart from a real count of zero.
      	int iFlashCount=0;
	    HttpURLConnection conn = null;  
		  
        try 
        {  
            URL url = new URL(sUrlPath);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(5000);
            conn.setRequestMethod("GET");
     
            // 读取响应数据
            InputStream inStream = conn.getInputStream();
            byte[] data = readInputStream(inStream);
            String json = new String(data);
            JSONObject jsonData = new JSONObject(json);
            int errCode = jsonData.getInt("err_code");
            if (errCode == 0)
            {
                JSONArray array = jsonData.getJSONArray("data");
                if (array.length() > 0)
                {
                	JSONObject item = array.getJSONObject(0);
                	// Only the first element of the data array is read, and its flash_count is
                	// taken as the total.
                	iFlashCount = item.getInt("flash_count");
                }             
            }                      
        } 
    	catch (Exception e) 
    	{   
            return iFlashCount;
        } 
    	finally 
    	{
			if(conn!=null)
			{
				conn.disconnect();
			}			
		}									
                
	   return iFlashCount;
	}
	
	
	/**
     * 根据UserID从服务端读取数据量（JSon格式-我喜欢的）
     * @param  iUserID  用户ID
     * @return int 数据量
     */
	public static int getMyFlashCountByUserID(int iUserID)
	{
		// This counts from the user log table, filtered by user and by the parent category.
		String sUrlPath = "http://api.example/index.php?m=api&"
                          +"_table=flash_list_user_log"
        		          +"&_interface=get_myflash_count"
        		          +"&user_id="+iUserID
        		          +"&cid="+CATEGORY_PARENT_ID;
      	
      	int iFlashCount=0;
	    HttpURLConnection conn = null;  
		  
        try 
        {  
            URL url = new URL(sUrlPath);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(5000);
            conn.setRequestMethod("GET");
     
            // 读取响应数据
            InputStream inStream = conn.getInputStream();
            byte[] data = readInputStream(inStream);
            String json = new String(data);
            JSONObject jsonData = new JSONObject(json);
            int errCode = jsonData.getInt("err_code");
            if (errCode == 0)
            {
                JSONArray array = jsonData.getJSONArray("data");
                if (array.length() > 0)
                {
                	JSONObject item = array.getJSONObject(0);
                	// The same first-item rule applies as in getFlashCountByCID. Every failure
                	// returns 0.
                	iFlashCount = item.getInt("flash_count");
                }             
            }                      
        } 
    	catch (Exception e) 
    	{   
            return iFlashCount;
        } 
    	finally 
    	{
			if(conn!=null)
			{
				conn.disconnect();
			}			
		}									
                
	   return iFlashCount;
	}
	

	
	/**
     * 增加或修改服务端的动画播放日志（JSon格式）
     * @param  mUserLog  动画播放日志Bean对象
     * @return True/False
     */
	public static Boolean setFlashLogDataByJson(Context context,String sCookieVal,String sAccessToken,UserLogModelBean mUserLog,boolean isCheckUpdate)
	{
		// The token and the log counters go into the query as raw text, without encoding.
		String sUrlPath = "http://api.example/index.php?m=api&"
		                      +"_table=flash_list_user_log"
		                      +"&_interface=insert"
		                      +"&token="+sAccessToken
		                      +"&user_id="+mUserLog.getUser_ID()
		                      +"&flash_id="+mUserLog.getFlash_ID()
		                      +"&count_play="+mUserLog.getCount_Play()
		                      +"&count_download="+mUserLog.getCount_Download()
		                      +"&count_good="+mUserLog.getCount_Good();
		
		boolean sendOK = false;
	    HttpURLConnection conn = null;
		  
        try 
        {  
            URL url = new URL(sUrlPath);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(5000);
            conn.setRequestMethod("GET");  
            // The cookie value is sent as a request header on this call and on every retry.
            conn.setRequestProperty("cookie", sCookieVal); 
            // 读取响应数据
            InputStream inStream = conn.getInputStream();           
            byte[] data = readInputStream(inStream);
            String json = new String(data);            
            JSONObject jsonData = new JSONObject(json);
            int errCode = jsonData.getInt("err_code");
            // 返回结果
            if (errCode == 0)
            {
            	// Only err_code 0 counts as a successful insert.
            	sendOK = true;
            }
            // Code=10001,重复登录：换令牌后重试一次（重试时context为null，不再换令牌）
            else if (errCode == 10001 && context != null)
            {
            	// The returned array is used as [cookie, token]: element 0 replaces sCookieVal and
            	// element 1 replaces sAccessToken for the retry.
            	String[] aAccessToken = PublicInterfaceUtil.getAccessTokenByJson(context,sCookieVal,InterfaceUtil.INTERFACE_USER_NAME,InterfaceUtil.INTERFACE_USER_PASSWORD);
                
                // On the retry, context is null, so a second 10001 cannot trigger another token
                // fetch. It falls through to the else branch, which may still try the update if
                // isCheckUpdate is set. The outer connection is disconnected only after this
                // nested call returns.
                return setFlashLogDataByJson(null,aAccessToken[0], aAccessToken[1], mUserLog,isCheckUpdate);                                    
            }
            // 插入失败时，改为调用修改程序
            else
            {
            	// The update is called with false, so it will not fall back to insert again. For
            	// example, insert(ctx, true) fails with code 1, then update(ctx, false) runs, and
            	// its result becomes this method's result.
            	if (isCheckUpdate)
            	{
            		sendOK = updateFlashLogDataByJson(context,sCookieVal,sAccessToken, mUserLog,false);
            	}
 
            }         
        } 
    	catch (Exception e) 
    	{   
           
        } 
    	finally 
    	{
			if(conn!=null)
			{
				conn.disconnect();
			}			
		}
        
        // Any exception, including one from the nested update, leaves sendOK false.
        return sendOK;
	}
	
	
	/**
     * 修改服务端的动画播放日志
     * @param  mUserLog  动画播放日志Bean对象
     * @return True/False
     */
	public static Boolean updateFlashLogDataByJson(Context context,String sCookieVal,String sAccessToken,UserLogModelBean mUserLog,boolean isCheckInsert)
	{
		// Unlike the insert URL, this one also sends time_create, percent-encoded with Uri.encode.
		// The other values are inserted raw.
		String sUrlPath = "http://api.example/index.php?m=api&"
                          +"_table=flash_list_user_log"
                          +"&_interface=update"
                          +"&token="+sAccessToken
		                  +"&user_id="+mUserLog.getUser_ID()
                          +"&flash_id="+mUserLog.getFlash_ID()
                          +"&count_play="+mUserLog.getCount_Play()
                          +"&count_download="+mUserLog.getCount_Download()
                          +"&count_good="+mUserLog.getCount_Good()
                          +"&time_create="+Uri.encode(mUserLog.getTime_Create());
					
	    // 数据修改是否成功
	    boolean sendOK = false;        
	    HttpURLConnection conn = null;
		  
        try 
        {  
        	URL url = new URL(sUrlPath);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(5000);
            conn.setRequestMethod("GET");  
            conn.setRequestProperty("cookie", sCookieVal); 
            // 读取响应数据
            InputStream inStream = conn.getInputStream();            
            byte[] data = readInputStream(inStream);
            String json = new String(data);

            JSONObject jsonData = new JSONObject(json);
            // Codes other than 0 and 10001, and 10001 on a retry, go to the else branch.
            int errCode = jsonData.getInt("err_code");
            // 返回结果
            if (errCode == 0)
            {
                sendOK = true;
            }         
            // Code=10001,重复登录：换令牌后重试一次（重试时context为null，不再换令牌）
            else if(errCode == 10001 && context != null)
            {
            	String[] aAccessToken = PublicInterfaceUtil.getAccessTokenByJson(context,sCookieVal,InterfaceUtil.INTERFACE_USER_NAME,InterfaceUtil.INTERFACE_USER_PASSWORD);
                
                // The retry is the same as in the insert: the new cookie and token pair, with null
                // context so the token is refreshed at most once.
                return updateFlashLogDataByJson(null,aAccessToken[0],aAccessToken[1],mUserLog,isCheckInsert);                                    
            }            
            else
            {
            	if (isCheckInsert)
            	{
            		// This mirrors the insert's fallback. Passing false stops insert and update
            		// from calling each other in a loop.
            		sendOK = setFlashLogDataByJson(context,sCookieVal,sAccessToken, mUserLog,false);
            	}
            }
        } 
        catch (Exception e) 
        {   
        } 
        finally 
        {
			if(conn!=null)
			{
				conn.disconnect();				
			}			
		}
        
        // false covers every failure: a non-zero code without a fallback, a failed fallback, and
        // any exception.
        return sendOK;
	}
	
		
	
	/**
     * 增加服务端的用户信息
     * @param  sCookieVal  Cookie加密串
     * @param  sAccessToken  随机加密秘钥
     * @return 插入成功，返回新增的服务端ID值
     */
	public static int setUserRegisterByJson(Context context,String sCookieVal,String sAccessToken,String sIMEI,String sUserName,String sPhoneNum,String sUserIcon,double nLong,double nLat)
	{
		// 0 is the result when registration does not succeed or the reply carries no item.
		int userID=0;
		// Null name and icon are replaced by empty strings before they are encoded into the URL.
		// The phone number gets no such replacement.
		if (sUserName == null)
		{
			sUserName = "";
		}
		if (sUserIcon == null)
		{
			sUserIcon = "";
		}
		
		String sUrlPath = "http://api.example/index.php?m=api&"
		                  +"_table=flash_list_users"
                          +"&_interface=insert"
		                  +"&token="+sAccessToken
		                  +"&user_imei="+sIMEI
                          +"&user_name="+Uri.encode(sUserName) 
		                  +"&user_phone="+Uri.encode(sPhoneNum)  
		                  +"&user_icon="+Uri.encode(sUserIcon)
		                  +"&user_reg_long="+String.valueOf(nLong)
                          +"&user_reg_lat="+String.valueOf(nLat);
		
        HttpURLConnection conn = null;  
		  
        try 
        {  
            URL url = new URL(sUrlPath);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(5000);
            conn.setRequestMethod("GET");  
            conn.setRequestProperty("cookie", sCookieVal); 
            byte[] data = readInputStream(conn.getInputStream());
            String json = new String(data);
            
            JSONObject jsonData = new JSONObject(json);
            int errCode = jsonData.getInt("err_code");
            // 返回结果
            if (errCode == 0)
            {
            	JSONArray array = jsonData.getJSONArray("data");
    	        // If the data array holds several items, the id of the last one is returned.
    	        for (int i = 0; i < array.length(); i++) 
    	        {
    	             JSONObject item = array.getJSONObject(i);
    	             userID = item.getInt("id");
    	        }            	
               
            }
            // Code=10001,重复登录,则将息再次提交（只重试一次：重试时context为null，不再换令牌）
            else if(errCode == 10001 && context != null)
            {
            	String[] aAccessToken = PublicInterfaceUtil.getAccessTokenByJson(context,sCookieVal,InterfaceUtil.INTERFACE_USER_NAME,InterfaceUtil.INTERFACE_USER_PASSWORD);
                
                // The retry reuses the same user fields, including the name and icon after null
                // replacement, with the fresh cookie and token pair.
                return setUserRegisterByJson(null,aAccessToken[0],aAccessToken[1],sIMEI,sUserName,sPhoneNum,sUserIcon,nLong,nLat);                                    
            }            
        } 
    	catch (Exception e) 
    	{   
           return userID;
        } 
    	finally 
    	{
			if(conn!=null)
			{
				conn.disconnect();				
			}			
		}
                
        return userID;
	}  
	
	
	/**
     * 根据UserIMEI获取UserID
     * @param  sIMEI  用户手机终端IMEI序号
     * @return UserID
     */
	public static int getUserIDByJson(Context context,String sCookieVal,String sAccessToken,String sIMEI)
	{		
		// Unlike the writers, this lookup has no 10001 retry. Any non-zero code or exception
		// returns 0.
		String sUrlPath = "http://api.example/index.php?m=api&"
                          +"_table=flash_list_users"
                          +"&_interface=get_user_id"
                          +"&token="+sAccessToken
                          +"&user_imei="+sIMEI;
		
		int userID=0;
	    HttpURLConnection conn = null;  
		  
        try 
        {  
            URL url = new URL(sUrlPath);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(5000);
            conn.setRequestMethod("GET");  
            conn.setRequestProperty("cookie", sCookieVal);  
     
            // 读取响应数据
            InputStream inStream = conn.getInputStream();
            byte[] data = readInputStream(inStream);
            String json = new String(data);
            JSONObject jsonData = new JSONObject(json);
            int errCode = jsonData.getInt("err_code");
            if (errCode == 0)
            {
                JSONArray array = jsonData.getJSONArray("data");
                if (array.length() > 0)
                {
                	JSONObject item = array.getJSONObject(0);
                	// Only the first element's id is used, and an empty data array leaves 0.
                	userID = item.getInt("id");
                }             
            }                      
        } 
    	catch (Exception e) 
    	{   
            return userID;
        } 
    	finally 
    	{
			if(conn!=null)
			{
				conn.disconnect();
			}			
		}									
                
	   return userID;
	}
	
	
	/**
     * 根据UserID获取用户操作日志
     * @param  iUserID  用户ID
     * @return UserLogModelBean对象列表
     */
	public static List<UserLogModelBean> getUserDataByJson(int iUserID)
	{
		// This reads every log row of the user, and no cookie or token is sent.
		String sUrlPath = "http://api.example/index.php?m=api&"
                		          +"_table=flash_list_user_log"
                		          +"&_interface=get_song_data_by_userid"
                		          +"&user_id="+iUserID;
		  
	    HttpURLConnection conn = null;  
	    
	    List<UserLogModelBean> listUserLogBean = new ArrayList<UserLogModelBean>();
	    UserLogModelBean userLogBean = null;
		  
        try 
        {  
            URL url = new URL(sUrlPath);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(5000);
            conn.setRequestMethod("GET");
     
            // 读取响应数据
            byte[] data = readInputStream(conn.getInputStream());
            String json = new String(data);
            JSONObject jsonData = new JSONObject(json);
            int errCode = jsonData.getInt("err_code");
            if (errCode == 0)
            {
                JSONArray array = jsonData.getJSONArray("data");
    	        for (int i = 0; i < array.length(); i++) 
    	        {
    	             JSONObject item = array.getJSONObject(i);
    	             // Each row needs all six keys. One missing key makes the method return null
    	             // through the catch.
    	             userLogBean = new UserLogModelBean(item.getInt("user_id"), 
    	            		                            item.getInt("flash_id"), 
    	            		                            item.getInt("count_play"),  
    	            		                            item.getInt("count_download"), 
    	            		                            item.getInt("count_good"), 
    	            		                            item.getString("time_create")); 
    	             listUserLogBean.add(userLogBean);
    	        }
            }  
            else
            {  
            	// null means a server error, and an empty list means the user has no rows.
            	listUserLogBean = null;
            }              
        } 
    	catch (Exception e) 
    	{   
            return null;
        } 
    	finally 
    	{
			if(conn!=null)
			{
				conn.disconnect();
			}			
		}									
        
	   return listUserLogBean;
	}
	

	/**
     * 删除服务端的用户动画日志
     * @param  iUserID   用户ID
     * @param  iFlashID  动画ID
     * @return True/False
     */
	public static Boolean deleteFlashLogDataByJson(int iUserID,int iFlashID)
	{
        // This delete request carries neither a token nor a cookie. Any exception leaves the
        // result false.
        String sUrlPath = "http://api.example/index.php?m=api&"
                          +"_table=flash_list_user_log"
                          +"&_interface=delete_userflash"
                          +"&user_id="+iUserID
                          +"&flash_id="+iFlashID;
		 
	    // 数据删除是否成功
	    boolean sendOK = false;        
	    HttpURLConnection conn = null;
		  
        try 
        {  
            URL url = new URL(sUrlPath);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(5000);
            conn.setRequestMethod("GET");
     
            // 读取响应数据
            InputStream inStream = conn.getInputStream();            
            byte[] data = readInputStream(inStream);
            String json = new String(data);

            JSONObject jsonData = new JSONObject(json);
            int errCode = jsonData.getInt("err_code");
            // 返回结果
            if (errCode == 0)
            {
            	sendOK = true;
            }
            else
            {
            	// Any non-zero err_code counts as a failed delete, with no retry or fallback.
            	sendOK = false;
            }                   
        } 
    	catch (Exception e) 
    	{   
            
        } 
    	finally 
    	{
			if(conn!=null)
			{
				conn.disconnect();
			}			
		}
        
        return sendOK;
	}
	
	
		
	/**
	 * 读取InputStream中的全部数据，读完后关闭该流
	 * @param inStream 输入流
	 * @return 读取到的字节数组
	 * @throws Exception
	 */
	public static byte[] readInputStream(InputStream inStream) throws Exception
	{
		// Bytes collect in memory until read returns -1, so the whole reply is held at once.
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        // read may fill less than the buffer, so only len bytes are copied. For example, a
        // 2500-byte body could arrive as 1024, 1024 and 452.
        while( (len = inStream.read(buffer)) != -1)
        {
        	outStream.write(buffer, 0, len);
        }
        // The input stream is closed after end of stream is reached. Callers in this class do not
        // close the stream themselves.
        inStream.close();
        
        return outStream.toByteArray();
	}
	
}
