package com.ksyun.media.kmcfilter;

/**
 * 鉴权服务器返回的凭证，带本地缓存的时效。
 * interval: seconds after which the server is asked again; timeout: seconds after which the cached
 * credentials may no longer be used at all.
 */
public class AuthInfo {
    public String appId;
    public String appKey;
    public String module;
    public String licenseString;
    public int interval;
    public int timeout;
    public long timestamp;

    public AuthInfo(String appId, String appKey, String module, String licenseString, int interval, int timeout) {
        this.appId = appId;
        this.appKey = appKey;
        this.module = module;
        this.licenseString = licenseString;
        this.interval = interval;
        this.timeout = timeout;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() - timestamp >= interval * 1000L;
    }

    public boolean isStale() {
        return System.currentTimeMillis() - timestamp >= timeout * 1000L;
    }
}
