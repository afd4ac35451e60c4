// Stand-in for the KSY streamer SDK's asynchronous HTTPS GET helper (the SDK can't be had).
// No request leaves this machine: the SDK hosts are pointed at the licence-server stand-in
// (LicenceServer) through the system property "ksyun.licence.server" (host:port on this
// machine). The request goes there as a plain HTTP proxy request naming the original host.
// Unset, the request fails as it would with no network. The listener is called once per
// request, on a worker thread.
package com.ksyun.media.streamer.util.https;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.LinkedHashMap;
import java.util.Map;

public class KsyHttpConnection {
    public static final String SERVER_SETTING = "ksyun.licence.server";
    /** Response code given when no response came (no network, refused connection, timeout). */
    public static final int NO_RESPONSE = -1;

    private final Map<String, String> properties = new LinkedHashMap<>();
    private HttpResponseListener listener;
    private int connectTimeout;
    private int timeout;

    public void setConnectTimeout(int ms) {
        connectTimeout = ms;
    }

    public void setTimeout(int ms) {
        timeout = ms;
    }

    public void setListener(HttpResponseListener listener) {
        this.listener = listener;
    }

    /** Host whose name check is skipped; the request here goes to the stand-in, so nothing to skip. */
    public void addHostName(String hostName) {
    }

    public void setRequestProperty(String key, String value) {
        properties.put(key, value);
    }

    public void performHttpsRequest(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                KsyHttpResponse response = request(url);
                if (listener != null) {
                    listener.onHttpResponse(response);
                }
            }
        }, "KsyHttpConnection").start();
    }

    private KsyHttpResponse request(String url) {
        HttpURLConnection conn = null;
        try {
            String server = System.getProperty(SERVER_SETTING);
            if (server == null || server.isEmpty()) {
                throw new UnknownHostException(new URL(url).getHost());
            }
            int colon = server.lastIndexOf(':');
            Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
                    server.substring(0, colon), Integer.parseInt(server.substring(colon + 1))));
            conn = (HttpURLConnection) new URL(url.replaceFirst("^https:", "http:")).openConnection(proxy);
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(timeout);
            for (Map.Entry<String, String> e : properties.entrySet()) {
                conn.setRequestProperty(e.getKey(), e.getValue());
            }
            int code = conn.getResponseCode();
            return new KsyHttpResponse(code, read(code < 400 ? conn.getInputStream() : conn.getErrorStream()));
        } catch (IOException | RuntimeException e) {
            return new KsyHttpResponse(NO_RESPONSE, null);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
