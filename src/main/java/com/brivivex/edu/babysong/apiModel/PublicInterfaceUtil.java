/*
 * Wraps the user endpoints of the same JSON API: obtaining a token, registering a user, looking up
 * a user's id and score by IMEI, and updating the score and the free-score flag.
 * getAccessTokenByJson returns a {cookie, token} pair and hands both to Tools.setLocalPref when a
 * token arrives. Registration uses that pair to retry once after err_code 10001. Every request
 * sets a 5-second read timeout, reads the body with readInputStream, checks err_code and
 * disconnects in finally, reporting failure as 0, false or empty strings rather than throwing.
 */
package com.brivivex.edu.babysong.apiModel;

import android.content.Context;
import android.net.Uri;

import com.brivivex.edu.babysong.util.Tools;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublicInterfaceUtil {
    /**
     * These credentials are what the retry paths here and in KeywordInterfaceUtil pass to
     * getAccessTokenByJson.
     */
    public static String INTERFACE_USER_NAME = "YOUR_INTERFACE_USER_NAME";
    public static String INTERFACE_USER_PASSWORD = "YOUR_INTERFACE_USER_PASSWORD";
    public static int CATEGORY_PARENT_ID = 2;
    /**
     * Sent as the score parameter when a user registers.
     */
    public static int REGISTER_FREE_SCORE = 30;

    //准备工作 获取令牌（账号和密码放在POST请求体里发送，不放进URL）
    public static String[] getAccessTokenByJson(Context context, String sCookieVal, String sUserName, String sPassword) {
        // Both values start empty, so the method always returns a two-element array, even when the
        // connection or parsing fails.
        String sAccessToken = "";
        String cookieVal = "";
        String sUrlPath = "http://apiserver.example/index.php?m=api&_table=user&_interface=get_token";
        HttpURLConnection conn = null;
        try {
            URL url = new URL(sUrlPath);
            conn = (HttpURLConnection) url.openConnection();
            // 设置连接网络的超时时间
            conn.setReadTimeout(5000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("cookie", sCookieVal);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setDoOutput(true);
            // The body must be written before getInputStream, which sends the request; the name
            // and password are percent-encoded so characters like & or = cannot split the form
            // fields.
            conn.getOutputStream().write(("account=" + Uri.encode(sUserName) + "&password=" + Uri.encode(sPassword)).getBytes());
            InputStream inStream = conn.getInputStream();
            // Read after getInputStream so the response headers are available; a missing header
            // becomes an empty string. If parsing fails later, this cookie is still returned
            // alongside an empty token.
            cookieVal = conn.getHeaderField("set-cookie");
            if (cookieVal == null)
                cookieVal = "";
            byte[] data = readInputStream(inStream);
            // 下面对获取到的输入流进行读取
            String json = new String(data);
            JSONObject jsonData = new JSONObject(json);
            if (jsonData.getInt("err_code") == 0) {
                sAccessToken = jsonData.getJSONObject("data").getString("token");
            }

        } catch (Exception e) {
        } finally {
            if (conn != null)
                conn.disconnect();
        }
        // Callers read index 0 as the cookie and index 1 as the token, so this order must not
        // change.
        String[] result = {cookieVal, sAccessToken};
        // 取不到令牌时不覆盖已存的cookie和令牌
        if (!sAccessToken.equals("")) {
            Tools.setLocalPref(context, "CookieVal", cookieVal);
            Tools.setLocalPref(context, "AccessToken", sAccessToken);
        }
        return result;

    }


    //注册用户，返回用户ID
    public static int setUserRegisterByJson(Context context, String sCookieVal, String sAccessToken, String sIMEI, String sUserName, String sPhoneNum, String sUserIcon, double nLong, double nLat) {
        // Null name and icon become empty strings before they are encoded into the URL.
        if (sUserName == null) sUserName = "";
        if (sUserIcon == null) sUserIcon = "";
        // REGISTER_FREE_SCORE (30) is sent as the starting score, and the coordinates are written
        // by String.valueOf, for example 31.5 and 121.4.
        String sUrlPath = "http://apiserver.example/index.php?m=api&_table=flash_list_users&_interface=insert&token=" + sAccessToken + "&user_imei=" + sIMEI + "&user_name=" + Uri.encode(sUserName) + "&user_phone=" + Uri.encode(sPhoneNum) + "&user_icon=" + Uri.encode(sUserIcon) + "&score=" + REGISTER_FREE_SCORE + "&user_reg_long=" + String.valueOf(nLong) + "&user_reg_lat=" + String.valueOf(nLat);
        int userID = 0;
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
                JSONArray array = jsonData.getJSONArray("data");
                // The loop keeps the id of the last element, so a data array with ids 5 and 8
                // yields 8, and an empty array leaves 0.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    userID = item.getInt("id");
                }
            } else if (jsonData.getInt("err_code") == 10001 && context != null) {
                // 换令牌后只重试一次：重试时context为null，不再换令牌
                String[] aAccessToken = getAccessTokenByJson(context, sCookieVal, INTERFACE_USER_NAME, INTERFACE_USER_PASSWORD);
                userID = setUserRegisterByJson(null, aAccessToken[0], aAccessToken[1], sIMEI, sUserName, sPhoneNum, sUserIcon, nLong, nLat);
            }
        } catch (Exception e) {
            // 0 means failure to the caller, whether it comes from a non-zero err_code, an empty
            // data array or an exception.
            return userID;
        } finally {
            if (conn != null)
                conn.disconnect();
        }
        return userID;
    }

    //获取个人ID
    public static int getUserIDByJson(Context context, String sCookieVal, String sAccessToken, String sIMEI) {
        // Uses the same get_uid endpoint as getUserScoreByJson but has no retry on 10001, so a
        // stale token simply yields 0; only the first data element is used.
        String sUrlPath = "http://apiserver.example/index.php?m=api&_table=flash_list_users&_interface=get_uid&token=" + sAccessToken + "&user_imei=" + sIMEI;
        int userID = 0;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(sUrlPath);
            conn = (HttpURLConnection) url.openConnection();
            // 设置连接网络的超时时间
            conn.setReadTimeout(5000);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("cookie", sCookieVal);
            InputStream inStream = conn.getInputStream();
            byte[] data = readInputStream(inStream);
            // 下面对获取到的输入流进行读取
            String json = new String(data);
            JSONObject jsonData = new JSONObject(json);
            if (jsonData.getInt("err_code") == 0) {
                JSONArray array = jsonData.getJSONArray("data");
                if (array.length() > 0) {
                    JSONObject item = array.getJSONObject(0);
                    userID = item.getInt("id");
                    // userID is set before this line, so if score is missing the catch still
                    // returns the found id and only the pref write is skipped.
                    Tools.setLocalPrefByInt(context, "user_score", item.getInt("score"));
                }
            }
        } catch (Exception e) {
            return userID;
        } finally {
            if (conn != null)
                conn.disconnect();
        }
        return userID;
    }

    //获取个人积分
    public static int getUserScoreByJson(Context context, String sCookieVal, String sAccessToken, String sIMEI) {
        // Requests the same record as getUserIDByJson but keeps its score and passes
        // get_free_score_time to Tools.setLocalPref; returns 0 on any failure.
        String sUrlPath = "http://apiserver.example/index.php?m=api&_table=flash_list_users&_interface=get_uid&token=" + sAccessToken + "&user_imei=" + sIMEI;
        int userScore = 0;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(sUrlPath);
            conn = (HttpURLConnection) url.openConnection();
            // 设置连接网络的超时时间
            conn.setReadTimeout(5000);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("cookie", sCookieVal);
            InputStream inStream = conn.getInputStream();
            byte[] data = readInputStream(inStream);
            // 下面对获取到的输入流进行读取
            String json = new String(data);
            JSONObject jsonData = new JSONObject(json);
            if (jsonData.getInt("err_code") == 0) {
                JSONArray array = jsonData.getJSONArray("data");
                if (array.length() > 0) {
                    JSONObject item = array.getJSONObject(0);
                    userScore = item.getInt("score");
                    // As in getUserIDByJson, userScore is assigned first, so a missing
                    // get_free_score_time still returns the score through the catch.
                    Tools.setLocalPref(context, "get_free_score_time", item.getString("get_free_score_time"));
                }
            }
        } catch (Exception e) {
            return userScore;
        } finally {
            if (conn != null)
                conn.disconnect();
        }
        return userScore;
    }

    //修改用户积分
    public static Boolean updateUserScoreByJson(String sIMEI, int iScore) {
        // Sends only the IMEI and score, with no token or cookie; returns true only when the
        // server answers err_code 0, and false on any other code or exception.
        String sUrlPath = "http://apiserver.example/index.php?m=api&_table=flash_list_users&_interface=up_score&user_imei=" + sIMEI + "&score=" + iScore;
        boolean sendOK = false;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(sUrlPath);
            conn = (HttpURLConnection) url.openConnection();
            // 设置连接网络的超时时间
            conn.setReadTimeout(5000);
            conn.setRequestMethod("GET");
            InputStream inStream = conn.getInputStream();
            byte[] data = readInputStream(inStream);
            // 下面对获取到的输入流进行读取
            String json = new String(data);
            JSONObject jsonData = new JSONObject(json);
            if (jsonData.getInt("err_code") == 0) {
                sendOK = true;
            }
        } catch (Exception e) {
            sendOK = false;
        } finally {
            if (conn != null)
                conn.disconnect();
        }
        return sendOK;
    }

    //修改用户免费积分已获取
    public static Boolean updateUserGetFreeScoreByJson(String sIMEI) {
        // Same shape as updateUserScoreByJson with the IMEI as the only parameter; true only on
        // err_code 0.
        String sUrlPath = "http://apiserver.example/index.php?m=api&_table=flash_list_users&_interface=up_getfree&user_imei=" + sIMEI;
        boolean sendOK = false;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(sUrlPath);
            conn = (HttpURLConnection) url.openConnection();
            // 设置连接网络的超时时间
            conn.setReadTimeout(5000);
            conn.setRequestMethod("GET");
            InputStream inStream = conn.getInputStream();
            byte[] data = readInputStream(inStream);
            // 下面对获取到的输入流进行读取
            String json = new String(data);
            JSONObject jsonData = new JSONObject(json);
            if (jsonData.getInt("err_code") == 0) {
                sendOK = true;
            }
        } catch (Exception e) {
            sendOK = false;
        } finally {
            if (conn != null)
                conn.disconnect();
        }
        return sendOK;
    }


    /*
* 从输入流中获取数据
*
* @param inStream
*            输入流
*/
    public static byte[] readInputStream(InputStream inStream) throws Exception {
        // Same chunked copy as in the other utility classes; it closes the stream it is given.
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
