/*
 * Fetches search keywords from the remote JSON API and turns each entry of data.items into a
 * KeywordModelBean, URL-decoding the keyword text. One overload pages through keywords by offset
 * and page size. The other requests the list with a token and cookie, and on err_code 10001 gets a
 * fresh pair from PublicInterfaceUtil.getAccessTokenByJson and calls itself once more. Both read
 * the body through readInputStream, parse it with org.json, and disconnect in finally, even when
 * the catch block returns null.
 */
package com.brivivex.edu.babysong.apiModel;

import android.content.Context;

import com.brivivex.edu.babysong.ModelBean.KeywordModelBean;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class KeywordInterfaceUtil {
    public static final int PAGESIZE = 50;
    public static final int KEY_TYPE = 2;

    //分页获取搜索关键词（iKeyType未使用，固定按KEY_TYPE查询）
    public static List<KeywordModelBean> getKeywordDataByJson(int iKeyType, int iPageNum) {
        // The offset is PAGESIZE times the page number, so page 0 starts at 0 and page 2 at 100,
        // 50 entries at a time; key_type is always 2.
        String sUrlPath = "http://apiserver.example/index.php?m=api&_table=search_keyword&_interface=get_keyword&key_type=" + KEY_TYPE + "&pagesize=" + PAGESIZE + "&startnum=" + PAGESIZE * iPageNum;
        List<KeywordModelBean> listKeywordBean = new ArrayList<KeywordModelBean>();
        HttpURLConnection conn = null;
        try {
            URL url = new URL(sUrlPath);
            conn = (HttpURLConnection) url.openConnection();
            // 设置连接网络的超时时间
            conn.setReadTimeout(5000);
            conn.setRequestMethod("GET");

            byte[] data = readInputStream(conn.getInputStream());
            // 下面对获取到的输入流进行读取
            String json = new String(data);
            JSONObject jsonData = new JSONObject(json);
            // A non-zero err_code yields null, as does any exception, so callers must tell null
            // (failure) apart from an empty list (no keywords).
            if (jsonData.getInt("err_code") == 0) {
                JSONArray array = jsonData.getJSONObject("data").getJSONArray("items");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    // getInt and getString throw if a field is missing or has the wrong type,
                    // which lands in the catch and discards the whole page, not just that item.
                    listKeywordBean.add(new KeywordModelBean(item.getInt("id"), URLDecoder.decode(item.getString("keyword")), item.getInt("key_type"), item.getInt("search_count"), item.getString("create_time")));
                }
            } else {
                listKeywordBean = null;
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null)
                conn.disconnect();
        }
        return listKeywordBean;
    }

    //获取搜索关键词列表，令牌失效(10001)时重新获取令牌再请求一次
    public static List<KeywordModelBean> getKeywordDataByJson(Context context, String sCookieVal, String sAccessToken) {
        // Unlike the paged overload, an err_code other than 0 and 10001, or 10001 on the retry
        // call, returns the empty list rather than null; only an exception returns null.
        String sUrlPath = "http://apiserver.example/index.php?m=api&_table=search_keyword&_interface=list&count=" + PAGESIZE + "&token=" + sAccessToken;
        List<KeywordModelBean> listKeywordBean = new ArrayList<KeywordModelBean>();
        HttpURLConnection conn = null;
        try {
            URL url = new URL(sUrlPath);
            conn = (HttpURLConnection) url.openConnection();
            // 设置连接网络的超时时间
            conn.setReadTimeout(5000);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("cookie", sCookieVal);

            byte[] data = readInputStream(conn.getInputStream());
            // 下面对获取到的输入流进行读取
            String json = new String(data);
            JSONObject jsonData = new JSONObject(json);
            if (jsonData.getInt("err_code") == 0) {
                JSONArray array = jsonData.getJSONObject("data").getJSONArray("items");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    listKeywordBean.add(new KeywordModelBean(item.getInt("id"), URLDecoder.decode(item.getString("keyword")), item.getInt("key_type"), item.getInt("search_count"), item.getString("create_time")));
                }
            } else if (jsonData.getInt("err_code") == 10001 && context != null) {
                // 换令牌后只重试一次：重试时context为null，不再换令牌
                String[] aAccessToken = PublicInterfaceUtil.getAccessTokenByJson(context, sCookieVal, PublicInterfaceUtil.INTERFACE_USER_NAME, PublicInterfaceUtil.INTERFACE_USER_PASSWORD);
                // Index 0 of the returned array is the cookie and index 1 the token, matching the
                // parameter order here; the retry's result, null included, becomes this call's
                // result.
                listKeywordBean = getKeywordDataByJson(null, aAccessToken[0], aAccessToken[1]);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null)
                conn.disconnect();
        }
        return listKeywordBean;
    }

    /**
     * 从输入流中获取数据
     *
     * @param inStream 输入流
     */
    public static byte[] readInputStream(InputStream inStream) throws Exception {
        // Copies the stream in 1024-byte chunks until read returns -1, so the whole body is held
        // in memory, then closes the stream, which callers must not reuse.
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        inStream.close();
        return outStream.toByteArray();
    }
}
