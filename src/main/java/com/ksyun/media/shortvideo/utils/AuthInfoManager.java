/*
 * Singleton that decides whether the editing SDK is authorized and reports the outcome to
 * registered listeners. checkAuth tries three sources in order: a success already stored, a signed
 * offline string checked locally against an embedded key and this app's package name, and an HTTPS
 * request carrying the Authorization and date headers given to setAuthInfo. The server path is
 * asynchronous: CheckAuthResponse stores the parsed result and clears mConnection, so at most one
 * request runs at a time. Except when a request is already running, each path ends in
 * notifyAuthResult, which sends AUTH_SUCCESS or AUTH_FAILED to each listener, so callers should
 * set auth info and add listeners before calling checkAuth.
 */
package com.ksyun.media.shortvideo.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ksy.statlibrary.util.ContextUtil;
import com.ksyun.media.streamer.util.https.HttpResponseListener;
import com.ksyun.media.streamer.util.https.KsyHttpConnection;
import com.ksyun.media.streamer.util.https.KsyHttpResponse;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthInfoManager {

    private static final String TAG = "AuthInfoManager";

    /**
     * Created lazily by getInstance and never reset, even by release.
     */
    private static AuthInfoManager sInstance = null;

    /**
     * Base of the online check URL; checkAuth appends the query string, and the same host is
     * registered with the connection.
     */
    private static String SERVER_URL = "https://ksvs.cn-beijing-6.api.ksyun.com";

    /**
     * State codes stored in AuthResult and passed to listeners; AUTH_FAILED is also the default
     * state.
     */
    public static int AUTH_SUCCESS = 1;

    public static int AUTH_FAILED = -1;

    private static int sCount = 0;

    /**
     * Sent as the x-amz-date request header; set together with mAuthorization by the two-argument
     * setAuthInfo.
     */
    private String mDate;

    /**
     * Sent as the Authorization header; a non-empty value is what enables the server check.
     */
    private String mAuthorization;

    // Signed auth info verified locally with the public key
    private String mOfflineAuthInfo;

    /**
     * Captured when the singleton is built; its package name is matched against the offline data
     * and sent as Pkg in the server query. release sets it to null.
     */
    private Context mContext = ContextUtil.getContext();

    /**
     * Null means no check has finished; getAuthState treats null as not authorized.
     */
    private AuthResult mAuthResult = null;

    /**
     * Non-null while a server request is running; checkAuth will not start another until the
     * response callback resets it.
     */
    private KsyHttpConnection mConnection = null;

    /**
     * Holds CheckAuthResultListener objects; add, remove and notify all lock on this instance.
     */
    private List mListeners = new LinkedList();

    /**
     * Created on the first server check and reused for later ones.
     */
    private HttpResponseListener mResponseListener = null;

    public class AuthResult {

        protected int state = AuthInfoManager.AUTH_FAILED;

        public AuthResult(int i) {
            this.state = i;
        }

        /**
         * Success only when Data.RetCode is 0, e.g. {"Data":{"RetCode":0}}; any other code means
         * failure, and a missing Data or RetCode throws and leaves the default AUTH_FAILED.
         */
        public AuthResult(JSONObject jSONObject) {
            try {
                if (jSONObject.getJSONObject("Data").getInt("RetCode") == 0) {
                    this.state = AuthInfoManager.AUTH_SUCCESS;
                } else {
                    this.state = AuthInfoManager.AUTH_FAILED;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public interface CheckAuthResultListener {
        void onAuthResult(int i);
    }

    public class CheckAuthResponse implements HttpResponseListener {

        @Override
        public void onHttpResponse(KsyHttpResponse ksyHttpResponse) {
            // The finally clears mConnection on every outcome, so the next checkAuth can start a
            // new request.
            try {
                try {
                    // A non-200 status or unparsable body leaves mAuthResult as it was, so
                    // listeners get failure if nothing was stored before.
                    if (ksyHttpResponse.getResponseCode() == 200) {
                        JSONObject jSONObject = new JSONObject(ksyHttpResponse.getData());
                        AuthInfoManager.this.mAuthResult = new AuthResult(jSONObject);
                        AuthInfoManager.this.notifyAuthResult();
                    } else {
                        AuthInfoManager.this.notifyAuthResult();
                    }
                } catch (JSONException e) {
                    AuthInfoManager.this.notifyAuthResult();
                }
            } finally {
                AuthInfoManager.this.mConnection = null;
            }
        }
    }

    private AuthInfoManager() {
    }

    /**
     * Each listener receives the same code, computed from getAuthState at the time of each call.
     */
    private synchronized void notifyAuthResult() {
        if (this.mListeners != null) {
            for (int i = 0; i < this.mListeners.size(); i++) {
                ((CheckAuthResultListener) this.mListeners.get(i)).onAuthResult(getAuthState() ? AUTH_SUCCESS : AUTH_FAILED);
            }
        }
    }

    public static AuthInfoManager getInstance() {
        // The second null check inside the lock stops two threads that both passed the first check
        // from creating two instances.
        if (sInstance == null) {
            synchronized (AuthInfoManager.class) {
                if (sInstance == null) {
                    sInstance = new AuthInfoManager();
                }
            }
        }
        return sInstance;
    }

    public synchronized void addAuthResultListener(CheckAuthResultListener checkAuthResultListener) {
        this.mListeners.add(checkAuthResultListener);
    }

    public void checkAuth() {
        // Once success is stored, later calls only notify and never check again.
        if (getAuthState()) {
            Log.d("AuthInfoManager", "auth success");
            notifyAuthResult();
            return;
        }
        // Offline auth info takes priority over server auth when both have been set.
        if (!TextUtils.isEmpty(this.mOfflineAuthInfo)) {
            a.a_2 authData = a.f(this.mOfflineAuthInfo, "MIGfMA0GCSrIWXo3NFCAFXNQS5EPKVTGnJFRcJEVFDQoRdPjzjOWrPxBUavnkKkM\naH7QAdeUbAwwbxmBmhbbXKtdKrMkjZuv4ajh8ivJaj3UmcaMeCHbZ15R9RWm4btm\nnLfslL7vPm7ohaAB5a6SUPpsLM6E7pdTjp0nhU11u4KzYZnHQNvGAu5KxWw28AW1\naVnL3OcBbDCbJgh4rCCKKCDR");
            // Fails when the verification gives null or when either compared field differs from
            // the expected kit name or this app's package name.
            if (authData == null || !authData.a.equals("KSYMediaEditorKit") || !authData.c.equals(this.mContext.getPackageName())) {
                this.mAuthResult = new AuthResult(AUTH_FAILED);
            } else {
                this.mAuthResult = new AuthResult(AUTH_SUCCESS);
            }
            notifyAuthResult();
            return;
        }
        if (!TextUtils.isEmpty(this.mAuthorization)) {
            // Returns without notifying; listeners will hear from the request already running.
            if (this.mConnection != null) {
                Log.e("AuthInfoManager", "now check auth info from server");
                return;
            }
            if (this.mResponseListener == null) {
                this.mResponseListener = new CheckAuthResponse();
            }
            // Builds e.g. the base URL followed by
            // ?Action=KSDKAuth&Version=2017-04-01&Pkg=<package name>.
            StringBuilder sb = new StringBuilder(SERVER_URL);
            sb.append("?Action=");
            sb.append("KSDKAuth");
            sb.append("&Version=");
            sb.append("2017-04-01");
            sb.append("&Pkg=");
            sb.append(this.mContext.getPackageName());
            this.mConnection = new KsyHttpConnection();
            this.mConnection.addHostName("ksvs.cn-beijing-6.api.ksyun.com");
            this.mConnection.setListener(this.mResponseListener);
            // Both the read and connect timeouts are 5000 ms.
            this.mConnection.setTimeout(5000);
            this.mConnection.setConnectTimeout(5000);
            this.mConnection.setRequestProperty("x-amz-date", this.mDate);
            this.mConnection.setRequestProperty("Authorization", this.mAuthorization);
            this.mConnection.performHttpsRequest(sb.toString());
            return;
        }
        // Reached only when no success is stored and neither kind of auth info is set, so
        // listeners always get AUTH_FAILED here.
        Log.d("AuthInfoManager", "must call setAuthInfo");
        notifyAuthResult();
    }

    public AuthResult getAuthInfo() {
        return this.mAuthResult;
    }

    public boolean getAuthState() {
        return this.mAuthResult != null && this.mAuthResult.state == AUTH_SUCCESS;
    }

    /**
     * Clears listeners and the context but keeps mAuthResult and the singleton, so getAuthState
     * still reports the stored result afterwards.
     */
    public void release() {
        removeAllAuthListeners();
        this.mResponseListener = null;
        this.mContext = null;
    }

    public synchronized void removeAllAuthListeners() {
        this.mListeners.clear();
    }

    public synchronized void removeAuthResultListener(CheckAuthResultListener checkAuthResultListener) {
        if (this.mListeners.contains(checkAuthResultListener)) {
            // List.remove drops only the first matching entry if a listener was added twice.
            this.mListeners.remove(checkAuthResultListener);
        }
    }

    public void setAuthInfo(String authInfo) {
        this.mOfflineAuthInfo = authInfo;
    }

    /**
     * Argument order is authorization first, then date.
     */
    public void setAuthInfo(String authorization, String date) {
        this.mDate = date;
        this.mAuthorization = authorization;
    }
}
