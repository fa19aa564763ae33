/*
 * Downloads an image by HTTP GET on a background thread and passes the decoded Bitmap to an
 * ImageLoadListener. doGet stores the listener, resets the retry count and starts the task.
 * doInBackground calls get until it returns a Bitmap or MAX_RETRY_TIME attempts are used.
 * onPostExecute forwards the result unless the task was cancelled, and onCancelled reports
 * cancellation to the same listener; an AsyncTask runs only once, so each download needs a new
 * instance.
 */
package com.fenmetix.supersdk.webutil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.fenmetix.libsupersdk.util.LogUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.SSLHandshakeException;

public class HttpUtil extends AsyncTask<String, Void, Bitmap> {
    /** {@value} milliseconds */
    private static final int CONN_TIMEOUT = 15 * 1000;
    /** {@value} milliseconds */
    private static final int READ_TIMEOUT = 20 * 1000;
    /** The max retry time */
    private static final int MAX_RETRY_TIME = 3;

    private ImageLoadListener mListener;
    private int mRetryCount;

    private static Bitmap get(String urlStr) throws IOException {
        // Only spaces are percent-encoded, e.g. "a b.png" becomes "a%20b.png"; other characters
        // reach URL unchanged.
        urlStr = urlStr.replaceAll(" ", "%20");
        URL url = new URL(urlStr);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("GET");
        conn.setConnectTimeout(CONN_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        // Any status other than 200 yields null, which the retry loop counts as a failed attempt.
        if(conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            return BitmapFactory.decodeStream(conn.getInputStream());
        }
        return null;
    }
    /**
     * http_get
     *
     * @param url  image address
     * @param listener  callback
     */
    public void doGet(String url, ImageLoadListener listener) {
        mListener = listener;
        mRetryCount = 0;
        // An empty url or a null listener only logs and returns before execute, so no callback
        // ever fires.
        if (TextUtils.isEmpty(url) ) {
            LogUtil.d("HttpTask: 请求地址不能为空");
            return;
        }
        if (listener == null) {
            LogUtil.d("HttpTask: 回调接口不能为null");
            return;
        }
        execute(url);
    }
    @Override
    protected Bitmap doInBackground(String... params) {
        Bitmap result = null;
        // An exception, a non-200 status or an undecodable body each uses up one attempt, so at
        // most three requests are made.
        while (result == null && mRetryCount < MAX_RETRY_TIME) {
            if (isCancelled()) {
                return null;
            }
            try {
                result = executeHttp(params[0]);
                LogUtil.d("Http Response: " + result);
            } catch (SSLHandshakeException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mRetryCount++;
        }

        return result;
    }

    protected void onCancelled() {
        super.onCancelled();
        cancel();
    }

    /**
     * A null result still reaches onResponse when every attempt failed.
     */
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
        if (!isCancelled()) {
            postExecute(result);
        }
    }
    private Bitmap executeHttp(String url) throws IOException{
        return HttpUtil.get(url);
    }

    public void postExecute(Bitmap result) {
        mListener.onResponse(result);
    }

    public void cancel() {
        mListener.onCancelled();
    }
}
