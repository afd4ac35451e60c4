/*
 * Performs one HTTPS GET per task on an AsyncTask background thread and passes the status code and
 * body text to a callback. doInBackground builds a TLS context and installs it as the process-wide
 * default socket factory. It then opens the connection with the default hostname check, applies
 * any timeouts set beforehand, and reads either the normal or the error stream. Any exception
 * becomes code 600 with null data, and release clears the callback so that a late answer is
 * dropped.
 */
package com.ksyun.media.kmcfilter;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.cert.X509Certificate;
import java.util.LinkedList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

public class KMCHttpRequest extends AsyncTask<String, Void, Void> {

    private final static String TAG = "KMCHttpRequest";
    private final static boolean VERBOSE = false;

    /**
     * Sent when the request throws anywhere, from a malformed URL through reading the body, not
     * only on parse errors.
     */
    public static final int RESPONSE_PARSE_ERROR = 600;//response parse error

    /**
     * Volatile so that a release from another thread is seen by the background thread before it
     * calls back.
     */
    private volatile HttpResponseCallback mOnHttpResponse;
    /**
     * Zero leaves the connection's own default in place; set values are passed to
     * HttpURLConnection, which takes milliseconds.
     */
    private int mTimeout = 0;
    private int mConnectTimeout = 0;

    public interface HttpResponseCallback {
        void onHttpResponse(int responseCode, String data);
    }

    private List mHostNames = new LinkedList();

    /**
     * Each name is kept once; the list is read by otherHostName.
     */
    public void addHostName(String hostName) {
        if(!mHostNames.contains(hostName)) {
            mHostNames.add(hostName);
        }
    }

    public KMCHttpRequest(HttpResponseCallback callback) {
        mOnHttpResponse = callback;
    }

    public void release() {
        mOnHttpResponse = null;
    }

    @Override
    protected Void doInBackground(String... strings) {
        HttpsURLConnection conn = null;
        try {
            // Only the first argument given to execute is used, as the URL.
            URL url = new URL(strings[0]);

            // Create the SSL connection
            SSLContext sc;
            sc = SSLContext.getInstance("TLS");
            // Null key managers, trust managers and random source make the context use the
            // platform defaults for each.
            sc.init(null, null,
                    null);

            // This sets the default factory for every HttpsURLConnection opened afterwards in the
            // process, not only this one.
            HttpsURLConnection.setDefaultSSLSocketFactory(sc
                    .getSocketFactory());
            // Every host, the known service hosts and any added via addHostName too, has its
            // certificate checked against its name by the default verifier
            HostnameVerifier hv = new HostnameVerifier() {
                public boolean verify(String urlHostName, SSLSession session) {
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(urlHostName, session);
                }
            };
            conn = (HttpsURLConnection) url.openConnection();
            conn.setHostnameVerifier(hv);

            conn.setRequestMethod("GET");
            // Timeouts are read here on the background thread, so they must be set before execute
            // to take effect.
            if (mConnectTimeout > 0)
                conn.setConnectTimeout(mConnectTimeout);
            if (mTimeout > 0)
                conn.setReadTimeout(mTimeout);

            int responseCode = conn.getResponseCode();
            String responseString = null;
            if(responseCode == 200) {
                responseString = getStringFromInputStream(conn.getInputStream());
                // The callback runs on the background thread, not on the UI thread, since
                // onPostExecute is not overridden.
                onResponse(responseCode, responseString);
            } else {
                // getErrorStream can return null when the server sent no error body; reading it
                // then throws, and the catch turns that into code 600.
                responseString = getStringFromInputStream(conn.getErrorStream());
                onResponse(responseCode, responseString);
            }
        } catch (Exception e) {
            onResponse(RESPONSE_PARSE_ERROR, null);
            e.printStackTrace();
        } finally {
            if(conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    // A request released while in flight drops its answer
    private void onResponse(int responseCode, String data) {
        // Read once into a local so that a release between the check and the call cannot lead to a
        // call on null.
        HttpResponseCallback callback = mOnHttpResponse;
        if (callback != null) {
            callback.onHttpResponse(responseCode, data);
        }
    }

    /**
     * Reads to end of stream in 1024-byte chunks and closes the stream; the bytes are decoded with
     * the platform default charset.
     */
    public String getStringFromInputStream(InputStream is) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = is.read(buffer)) != -1)
        {
            bytes.write(buffer, 0, len);
        }
        is.close();
        String json = bytes.toString();
        bytes.close();
        return json;
    }

    public void setTimeout(int t) {
        mTimeout = t;
    }

    public void setConnectTimeout(int ct) {
        mConnectTimeout = ct;
    }

    public class TrustAllManager implements X509TrustManager {

        @Override
        public void checkClientTrusted(X509Certificate[] arg0, String arg1) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] arg0, String arg1) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }

    }

    /**
     * True only for names passed to addHostName on this instance.
     */
    public boolean otherHostName(String hostName) {
        return mHostNames.contains(hostName);
    }

}
