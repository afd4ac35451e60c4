/*
 * Authorizes the SDK's effect modules against a remote auth service, then sets up whichever module
 * the service grants. authorize stores the context and token; checkAuth then reuses an unexpired
 * cached AuthInfo or sends one GET request. CheckAuthResponse parses, decrypts and saves that
 * reply, then calls dispatchModule. dispatchModule checks the network and sends control to the
 * "SenseTime" or "Faceunity" setup path, and each path ends in onAuthSuccess or failAuth. Both
 * outcomes set authState and errorCode and then notify every registered listener, so listeners
 * must be added before the result arrives.
 */
package com.ksyun.media.kmcfilter;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.faceunity.wrapper.faceunity;
import com.ksyun.media.kmcfilter.STFilter.StickerManager;
import com.ksyun.media.kmcfilter.util.CryptoUtil;
import com.ksyun.media.kmcfilter.util.HashUtil;
import com.sensetime.sensear.SenseArMaterialService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 鉴权管理器
 */
public class KMCAuthManager {
    private final static String logTag = "KMCAuthManager";

    private final static String authServerUrl = "https://auth.sdkvendor.example";
    private final static String SENSETIME_MODULE = "SenseTime";
    /**
     * Lazily created by getInstance and shared by every caller, so auth state is process-wide.
     */
    private static KMCAuthManager instance = null;

    /**
     * Stays -1 until a success and is set back to -1 on any failure. It becomes 1 after
     * onAuthSuccess and 0 when isAuthorized finds stale stored info. notifyAuthListener treats any
     * value other than 1 as a failure.
     */
    private int authState = -1;
    /**
     * The code passed to onFailure; it only means something while authState is not 1.
     */
    private int errorCode = 1006;
    private String authModule = null;
    /**
     * Non-null while a server request is outstanding; checkAuth will not start a second one, and
     * the response handler sets it back to null.
     */
    private KMCHttpRequest httpRequest;
    private KMCHttpRequest.HttpResponseCallback responseCallback;
    private KMCAuthStore authStore = null;
    private String appId = null;
    private String appKey = null;
    private String token;
    private Context context;
    private String licenseString = null;
    private boolean senseTimeReady = false;
    /**
     * Holds AuthResultListener instances. Every access goes through the synchronized methods
     * below.
     */
    private List listeners = new LinkedList();

    private static final String ACTIVATE_CODE_FILE = "activate_code_file";
    private static final String ACTIVATE_CODE_KEY = "activate_code";
    private static final String resourceUrl = "https://cdn.sdkvendor.example/sdk/KMC/fuFilter/Android/resource/v3.mp3";

    public interface AuthResultListener {
        void onSuccess();
        void onFailure(int errorCode);
    }

    /**
     * Turns the auth server's reply into stored credentials on HTTP 200. On other statuses it
     * falls back to the cache or maps the server's error text to a numeric code.
     */
    public class CheckAuthResponse implements KMCHttpRequest.HttpResponseCallback {

        @Override
        public void onHttpResponse(int responseCode, String responseBody) {
            // Only a 200 body is read as Data; for example 404 or 500 go to the error-body branch
            // below.
            if (responseCode == 200) {
                try {
                    JSONObject obj = new JSONObject(responseBody);
                    JSONObject data = obj.getJSONObject("Data");
                    Integer interval = data.getInt("Interval");
                    Integer timeout = data.getInt("Timeout");
                    String userRefer = data.getString("UserRefer");
                    JSONArray array = data.getJSONArray("ModuleList");
                    // An empty ModuleList fails with 1006 before any state is touched.
                    if (array.length() == 0) {
                        failAuth(1006);
                        return;
                    }
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject module = array.getJSONObject(i);
                        String licenseString = module.getString("LicenseString");
                        String module_name = module.getString("Module");
                        String tag = module.getString("Tag");
                        // Each module entry gets its own key from its Tag and the shared
                        // UserRefer.
                        String key = deriveKey(tag, userRefer);
                        // KeyList names which fields are encrypted. AppId and AppKey stay null
                        // unless listed, and LicenseString is kept in raw form unless listed.
                        String keyList[] = module.getString("KeyList").split(",");
                        // Entries for any other module name are skipped.
                        if (module_name.equals(SENSETIME_MODULE)) {
                            String appKey = null;
                            String appId = null;
                            for (int j = 0; j < keyList.length; j++) {
                                String property = keyList[j];
                                if (property.equals("AppId")) {
                                    String encryptedAppId = module.getString("AppId");
                                    appId = decryptValue(encryptedAppId, key);
                                } else if(property.equals("AppKey")) {
                                    String encryptedAppKey = module.getString("AppKey");
                                    appKey = decryptValue(encryptedAppKey, key);
                                } else if(property.equals("LicenseString")) {
                                    licenseString = decryptValue(licenseString, key);
                                }
                            }
                            authModule = module_name;
                            KMCAuthManager.this.appId = appId;
                            KMCAuthManager.this.appKey = appKey;
                            KMCAuthManager.this.licenseString = licenseString;
                            AuthInfo info = new AuthInfo(KMCAuthManager.this.appId, KMCAuthManager.this.appKey, authModule, KMCAuthManager.this.licenseString, interval, timeout);
                            // Stamped just before saving, so the cache age checks made later
                            // through isExpired and isStale count from this reply.
                            info.timestamp = System.currentTimeMillis();
                            authStore.save(info);
                            dispatchModule();
                        }
                    }
                } catch (JSONException e) {
                    // Any missing or mistyped field fails with 1006. The finally block then clears
                    // httpRequest so a later checkAuth can send again.
                    failAuth(1006);
                } finally {
                    httpRequest = null;
                }
            } else {
                // Only statuses above 500 (503, for example) may fall back to a stored, non-stale
                // AuthInfo; a status of exactly 500 is treated like a client error.
                if (responseCode > 500) {
                    if (authStore != null) {
                        AuthInfo info = authStore.load();
                        if (info != null && !info.isStale()) {
                            appId = info.appId;
                            appKey = info.appKey;
                            authModule = info.module;
                            licenseString = info.licenseString;
                            dispatchModule();
                            return;
                        }
                    }
                    // Reached when the server failed and no usable cached info exists.
                    failAuth(1009);
                } else {
                    // Maps the server's Error.Code string to a numeric code; unknown codes and
                    // unparsable bodies both become 1004.
                    try {
                        JSONObject obj = new JSONObject(responseBody);
                        JSONObject error = obj.getJSONObject("Error");
                        if (error != null) {
                            String errorCode = error.getString("Code");
                            if (errorCode.equals("InvalidToken")) {
                                failAuth(1003);
                            } else if(errorCode.equals("TokenNotMatch")) {
                                failAuth(1002);
                            } else if(errorCode.equals("ServiceTimeout")) {
                                failAuth(1007);
                            } else if(errorCode.equals("ServiceException")) {
                                failAuth(1008);
                            } else if(errorCode.equals("InvalidParameters")) {
                                failAuth(1001);
                            } else {
                                failAuth(1004);
                            }
                        }
                    } catch (JSONException e) {
                        failAuth(1004);
                    }
                }
                // Clears the in-flight marker for the non-200 replies that reach this point.
                httpRequest = null;
            }
        }
    }

    private KMCAuthManager() {
    }

    // 由Tag与UserRefer哈希的片段拼出解密密钥
    private String deriveKey(String key1, String key2) {
        // Appends four characters of the hash to the tag: with tag "abc", the key is "abc" plus
        // characters 14 to 17 of hash("CUBE" + userRefer). The hash string must be at least 18
        // characters long.
        return key1 + HashUtil.hash("CUBE" + key2).substring(14, 18);
    }

    /**
     * Chooses, in order: cached unexpired info, then the current in-memory state, then a
     * missing-setup failure, then a new server request.
     */
    private void checkAuth() {
        if (authStore != null) {
            AuthInfo info = authStore.load();
            // A fresh cached AuthInfo skips the network request entirely and goes straight to
            // module setup.
            if (info != null && !info.isExpired()) {
                appId = info.appId;
                appKey = info.appKey;
                authModule = info.module;
                licenseString = info.licenseString;
                dispatchModule();
                return;
            }
        }

        // isAuthorized can also set authState to 0 here when the stored info is stale, which
        // forces the server path.
        if (isAuthorized()) {
            Log.d(logTag, "auth success");
            onAuthSuccess();
        } else if (context == null) {
            Log.d(logTag, "must call setAuthInfo");
            authState = -1;
            errorCode = 1001;
            notifyAuthListener();
        } else if(TextUtils.isEmpty(token)) {
            Log.d(logTag, "must call setAuthInfo");
            authState = -1;
            errorCode = 1001;
            notifyAuthListener();
        } else {
            // A second authorize during a pending request only logs; its listener is already
            // registered, so it still gets the pending result.
            if (httpRequest != null) {
                Log.e(logTag, "now check auth info from server");
            } else {
                if (responseCallback == null) {
                    responseCallback = new CheckAuthResponse();
                }
                String packageName = context.getPackageName();
                String token_str = token;
                httpRequest = new KMCHttpRequest(responseCallback);
                // Both connect and read time out after 5000 ms; a timeout arrives as a non-200
                // response code, which decides between cache fallback and failure.
                httpRequest.setConnectTimeout(5 * 1000);
                httpRequest.setTimeout(5 * 1000);
                httpRequest.addHostName(authServerUrl);
                // Identifies the app by package name and token; the Module parameter always
                // requests the "SenseTime" module.
                httpRequest.execute(authServerUrl + "?PackageName=" + packageName
                        + "&Token=" + token_str + "&Action=GetAuthInfo&Version=2017-05-31&OS=Android&Module=" + SENSETIME_MODULE);
            }
        }
    }

    /**
     * 鉴权失败处理
     * @param errorCode
     */
    private void failAuth(int errorCode) {
        // Failure always clears success state before notifying, so listeners see authState -1
        // together with the new code.
        authState = -1;
        this.errorCode = errorCode;
        notifyAuthListener();
    }

    private void setAuthInfo(Context context, String token) {
        this.context = context;
        // A new store is bound to the context given on each authorize call.
        authStore = new KMCAuthStore(context);
        this.token = token;
    }

    private boolean isNetworkAvailable(Context context) {
        boolean isNetworkAvailable = false;
        ConnectivityManager mger = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobNetInfo = mger.getActiveNetworkInfo();
        if (mobNetInfo != null){
            NetworkInfo.State state = mobNetInfo.getState();
            // A network that is still connecting counts as available.
            isNetworkAvailable = (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING);
        }
        return isNetworkAvailable;
    }

    /**
     * SenseArMaterialService must already be initialized; initSenseTimeModule does that right
     * before calling this.
     */
    private boolean authorizeSenseTime(final Context context, String appId, String appKey, boolean onBackground) {
        boolean isValid = SenseArMaterialService.shareInstance(
                ).authorizeWithAppId(appId, appKey);
        if (!isValid) {
            Log.e(logTag, "Application isSTParaValid failed " );
        }
        return isValid;
    }

    /**
     * Parses a comma-separated list of decimal numbers: "1, 2,-3" loses its spaces and becomes {1,
     * 2, -3}.
     */
    private byte[] parseByteList(String str) {
        str = str.replace(" ", "");
        String byteStr[] = str.split(",");
        byte license[] = new byte[byteStr.length];
        for(int i = 0; i < byteStr.length; i++){
            // The cast keeps only the low 8 bits, so 200 becomes -56; a non-numeric item throws
            // NumberFormatException.
            license[i] = (byte)Integer.parseInt(byteStr[i]);
        }
        return license;
    }

    /**
     * Returns null on any crypto error instead of throwing, so a wrong key leaves the field null.
     */
    private String decryptValue(String value, String key) {
        String ret = null;
        try {
            ret = CryptoUtil.decrypt(value, key);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Success is only reached after module setup completes, never directly from the server reply.
     */
    private void onAuthSuccess() {
        authState = 1;
        notifyAuthListener();
    }

    /**
     * 拷贝asset下的文件到外部文件目录
     *
     * @param assetFile
     * @return 拷贝失败时返回false
     */
    private boolean copyAssetToCache(String assetFile) {
        // With no external files directory the method reports true and copies nothing.
        String out = getCachePath(assetFile);
        if (out == null) {
            return true;
        }
        File outFile = new File(out);
        // An existing file is left untouched, so the asset is copied at most once while it stays
        // on disk.
        if (outFile.exists() == false) {
            try {
                if (outFile.exists()) {
                    outFile.delete();
                }
                outFile.createNewFile();
                InputStream in = context.getApplicationContext().getAssets().open(assetFile);
                if (in == null) {
                    Log.e("copyMode", "the src is not existed");
                    return false;
                }
                OutputStream out1 = new FileOutputStream(outFile);
                byte[] buffer = new byte[4096];
                int n = -1;
                // Copies in 4096-byte chunks until read returns -1 at end of stream.
                while ((n = in.read(buffer)) > 0) {
                    out1.write(buffer, 0, n);
                }
                //close streams
                in.close();
                out1.close();

            } catch (IOException e) {
                // The partial file is removed so the next call sees it missing and copies again.
                outFile.delete();
                return false;
            }
        }
        return true;
    }

    private String getCachePath(String file) {
        // Needs context to be set; the result is the app-specific external files directory plus
        // the given name.
        File cacheDir = context.getApplicationContext().getExternalFilesDir(null);
        if (cacheDir != null) {
            String out = cacheDir.getAbsolutePath() + File.separator + file;
            return out;
        } else {
            return null;
        }
    }

    private void dispatchModule() {
        // Does nothing without a module name or context, so no listener is notified in that case.
        if (authModule != null && context != null) {
            if (!isNetworkAvailable(context)) {
                Log.e(logTag, "network not available");
                // Missing connectivity fails with 1009 even when the credentials came from a valid
                // cache.
                failAuth(1009);
                return;
            }
            if (authModule.equals("SenseTime")) {
                initSenseTimeModule();
            } else if (authModule.equals("Faceunity")) {
                initFaceunityModule();
            }
        }
    }

    private void initFaceunityModule() {
        // Runs only when a license string is present; the downloaded resource and the license are
        // both passed to fuSetup.
        if (context != null && licenseString != null) {
            KMCDownloader downloader = new KMCDownloader(context);
            downloader.setConnectTimeout(5 * 1000);
            downloader.setTimeout(5 * 1000);
            downloader.download(resourceUrl, new KMCDownloader.DownloadCallback() {
                @Override
                public void onFailure(int errorCode, String errorMessage) {
                    // Any download failure is reported as 1005.
                    failAuth(1005);
                }

                @Override
                public void onSuccess(String filename) {
                    try {
                        FileInputStream inputStream = new FileInputStream(filename);
                        // Treats available() as the whole file size and reads it into one buffer
                        // with a single call.
                        byte bundle[] = new byte[inputStream.available()];
                        inputStream.read(bundle);
                        inputStream.close();
                        byte license[] = parseByteList(licenseString);
                        // The license is the comma-separated byte list parsed by parseByteList.
                        // Success is reported only after fuSetup returns.
                        faceunity.fuSetup(bundle, null, license);
                        onAuthSuccess();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onProgress(float progress, int totalSize) {

                }
            });
        }
    }

    private void initSenseTimeModule() {
        // All three credentials are required; if one is missing, nothing happens and no listener
        // is called.
        if (appId != null && appKey != null && licenseString != null) {
            SenseArMaterialService.shareInstance().initialize(context);
            senseTimeReady = authorizeSenseTime(context, appId, appKey, false);
            if (!senseTimeReady) {
                failAuth(1005);
            } else {
                // The model must be in the cache directory before StickerManager loads it from
                // that path below.
                copyAssetToCache("action3.3.1.model");
                SharedPreferences sp = context.getApplicationContext().getSharedPreferences(
                        ACTIVATE_CODE_FILE, Context.MODE_PRIVATE);
                // The activation code is kept in private SharedPreferences so it can be reused
                // across launches.
                String activeCode = sp.getString(ACTIVATE_CODE_KEY, null);
                Integer errorCode = new Integer(-1);

                //是否生成了激活码
                if (activeCode == null) {
                    // A code is made from the license bytes and saved only when generation
                    // succeeds; commit writes synchronously.
                    activeCode = SenseArMaterialService.generateActiveCodeWithLicenseData(licenseString.getBytes(), errorCode);
                    if (activeCode != null) {
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString(ACTIVATE_CODE_KEY, activeCode);
                        editor.commit();
                    }
                } else {
                    //是否满足有效期要求
                    boolean isValid = SenseArMaterialService.checkActiveCodeWithLicenseData(activeCode, licenseString.getBytes(), errorCode);
                    // An existing code that fails the license check is regenerated and overwritten
                    // in the same way.
                    if (!isValid) {
                        activeCode = SenseArMaterialService.generateActiveCodeWithLicenseData(licenseString.getBytes(), errorCode);
                        if (activeCode != null) {
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString(ACTIVATE_CODE_KEY, activeCode);
                            editor.commit();
                        }
                    }
                }
                // Loaded even if activation code generation returned null; success follows right
                // after.
                StickerManager.getInstance().load(getCachePath("action3.3.1.model"), context);
                onAuthSuccess();
            }
        }
    }

    /**
     * Double-checked locking makes sure only one instance is created when threads race on the
     * first call.
     */
    public static KMCAuthManager getInstance() {
        if (instance == null) {
            synchronized (KMCAuthManager.class) {
                if (instance == null) {
                    instance = new KMCAuthManager();
                }
            }
        }
        return instance;
    }

    /**
     * 添加鉴权结果监听器
     * @param listener
     */
    public synchronized void addAuthResultListener(AuthResultListener listener) {
        listeners.add(listener);
    }

    /**
     * 发起鉴权
     * @param context
     * @param token
     * @param listener
     */
    public void authorize(Context context, String token, AuthResultListener listener) {
        // The listener is registered before checkAuth so it also receives results that are
        // delivered synchronously.
        addAuthResultListener(listener);
        setAuthInfo(context, token);
        checkAuth();
    }

    public String getAuthModule() {
        return authModule;
    }

    public int getAuthState() {
        return  authState;
    }

    /**
     * @return 是否已经鉴权
     */
    public boolean isAuthorized() {
        if (authStore != null) {
            AuthInfo info = authStore.load();
            // Stale stored info sets authState to 0 and reports not authorized even after an
            // earlier success.
            if (info != null && info.isStale()) {
                authState = 0;
                return false;
            }
        }
        // Otherwise it is true only after onAuthSuccess has run.
        return authState == 1;
    }

    /**
     * 通知鉴权结果
     */
    public  synchronized void notifyAuthListener() {
        // Every listener gets the same outcome: onSuccess when authState is 1, otherwise onFailure
        // with the current errorCode.
        if (listeners != null) {
            for (int i = 0; i < listeners.size(); i++) {
                if (authState == 1) {
                    ((AuthResultListener)listeners.get(i)).onSuccess();
                } else {
                    ((AuthResultListener)listeners.get(i)).onFailure(errorCode);
                }
            }
        }
    }

    /**
     * Drops listeners and the context. After this, dispatchModule does nothing until authorize
     * supplies a context again.
     */
    public void release() {
        removeAllAuthListeners();
        responseCallback = null;
        context = null;
    }

    /**
     * 清空鉴权监听器
     */
    public synchronized void removeAllAuthListeners(){
        listeners.clear();
    }

    /**
     * 删除鉴权结果监听器
     * @param listener
     */
    public  synchronized void removeAuthResultListener(AuthResultListener listener) {
        // Removes a single matching registration.
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }
}
