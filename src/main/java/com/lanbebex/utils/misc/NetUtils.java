package com.lanbebex.utils.misc;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanbebex.utils.ui.BasicApplication;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetUtils {

    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) BasicApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The bytes at url from a plain GET, or null when the request fails or does not answer 200.
     */
    public static byte[] getImageData(String url) {
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            in = conn.getInputStream();
            return StreamUtils.readBytes(in);
        } catch (IOException e) {
            LogUtils.printStackTrace(e);
            return null;
        } finally {
            StreamUtils.closeStream(in);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
