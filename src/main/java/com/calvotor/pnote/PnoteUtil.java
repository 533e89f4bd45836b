/*
 * Registers a device token with the push server by a single form-encoded POST whose body is
 * token=<URL-encoded token>. It turns any non-2xx status into an IOException, so the caller sees
 * every failure as an exception.
 */
package com.calvotor.pnote;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class PnoteUtil {

    private static final String TAG = "Pnote";

    /**
     * デバイスの token を pNote サーバに登録します。
     * The server's URL is the string resource pnote_server_url; an answer that is not a success
     * throws, naming the server's status.
     */
    public static void registDevice(Context context, String token) throws IOException {
        // The resource is looked up by name at run time. getIdentifier yields 0 when no such
        // string exists, and getString then throws instead of returning a URL.
        String url = context.getString(context.getResources().getIdentifier("pnote_server_url", "string", context.getPackageName()));
        byte[] body = ("token=" + URLEncoder.encode(token, "UTF-8")).getBytes("UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            int status = connection.getResponseCode();
            Log.d(TAG, "regist device: " + status);
            // Only 200 to 299 pass; a 500, as PushTest's failing server sends, throws with
            // "answered 500". The finally below disconnects on both paths.
            if (status < 200 || status >= 300) {
                throw new IOException("pNote server answered " + status);
            }
        } finally {
            connection.disconnect();
        }
    }
}
