/*
 * Uploads a user's push registration (IMEI, app package, id and key, MiID, alias, create time) to
 * the user_mipushs insert endpoint and reports success as a Boolean. On err_code 10001 it gets a
 * fresh cookie and token through PublicInterfaceUtil.getAccessTokenByJson and calls itself once
 * with a null context. The body is read with this class's own readInputStream copy.
 */
package com.brivivex.edu.babysong.apiModel;

import android.content.Context;
import android.net.Uri;

import com.brivivex.edu.babysong.ModelBean.UserMiPushModelBean;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class UserMiPushInterfaceUtil {

    //上传用户的小米推送信息
    public static Boolean setUserMiPushDataByJson(Context context, String sCookieVal, String sAccessToken, UserMiPushModelBean mMiUserData) {
        // The URL is built before the try, so a null mMiUserData throws NullPointerException to
        // the caller; only the MiID and alias are percent-encoded.
        String sUrlPath = "http://apiserver.example/index.php?m=api&_table=user_mipushs&_interface=insert&token=" + sAccessToken + "&imei=" + mMiUserData.getIMEI() + "&app_package=" + mMiUserData.getApp_Package() + "&app_id=" + mMiUserData.getApp_ID() + "&app_key=" + mMiUserData.getApp_Key() + "&user_miid=" + Uri.encode(mMiUserData.getUser_MiID()) + "&user_mialias=" + Uri.encode(mMiUserData.getUser_MiAlias()) + "&create_time=" + mMiUserData.getCreate_Time();
        boolean sendOK = false;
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
                sendOK = true;
            } else if (jsonData.getInt("err_code") == 10001 && context != null) {
                // 换令牌后只重试一次：重试时context为null，不再换令牌
                String[] aAccessToken = PublicInterfaceUtil.getAccessTokenByJson(context, sCookieVal, InterfaceUtil.INTERFACE_USER_NAME, InterfaceUtil.INTERFACE_USER_PASSWORD);
                // Index 0 is the cookie and index 1 the token; the credentials passed above are
                // read from fields of InterfaceUtil, not PublicInterfaceUtil.
                sendOK = setUserMiPushDataByJson(null, aAccessToken[0], aAccessToken[1], mMiUserData);
            }
        } catch (Exception e) {
        } finally {
            if (conn != null)
                conn.disconnect();
        }
        // sendOK becomes true only after a successful parse with err_code 0 or a successful retry,
        // so false covers network, parse and server errors alike.
        return sendOK;
    }


    /*
 * 从输入流中获取数据
 *
 * @param inStream
 *            输入流
 */
    public static byte[] readInputStream(InputStream inStream) throws Exception {
        // Copies the stream fully in 1024-byte chunks, then closes it.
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
