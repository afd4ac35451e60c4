// Plain stand-in for the SenseTime SenseAR SDK's material service (native vendor SDK under
// licence, not rebuilt). Its licence stays in force: it authorises no app id, makes and accepts no
// activation code, and fetching or downloading materials fails.
package com.sensetime.sensear;

import android.content.Context;

import java.util.List;

/**
 * Every fetch or download failure reaches the caller's listener at once, on the calling thread,
 * with NOT_AVAILABLE and a fixed message; shareInstance hands out one shared instance, and
 * initialize, setMaterialCacheSize and configureClientWithType do nothing.
 */
public class SenseArMaterialService {
    public static final int NOT_AVAILABLE = -1;
    private static final String MESSAGE = "SenseAR SDK not available";
    private static final SenseArMaterialService INSTANCE = new SenseArMaterialService();

    public interface FetchMaterialListener {
        void onSuccess(List materials);

        void onFailure(int errorCode, String message);
    }

    public interface DownloadMaterialListener {
        void onSuccess(SenseArMaterial material);

        void onProgress(SenseArMaterial material, float progress, int size);

        void onFailure(SenseArMaterial material, int errorCode, String message);
    }

    public static SenseArMaterialService shareInstance() {
        return INSTANCE;
    }

    public static String generateActiveCodeWithLicenseData(byte[] license, Integer errorCode) {
        return null;
    }

    public static boolean checkActiveCodeWithLicenseData(String activeCode, byte[] license, Integer errorCode) {
        return false;
    }

    public void initialize(Context context) {
    }

    public boolean authorizeWithAppId(String appId, String appKey) {
        return false;
    }

    public void fetchMaterialsFromGroupId(String userId, String groupId, FetchMaterialListener listener) {
        listener.onFailure(NOT_AVAILABLE, MESSAGE);
    }

    public void downloadMaterial(Context context, SenseArMaterial material, DownloadMaterialListener listener) {
        listener.onFailure(material, NOT_AVAILABLE, MESSAGE);
    }

    public boolean isMaterialDownloaded(Context context, SenseArMaterial material) {
        return false;
    }

    public void setMaterialCacheSize(Context context, int bytes) {
    }

    public void configureClientWithType(SenseArClient.Type type, SenseArClient client) {
    }
}
