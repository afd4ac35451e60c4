/*
 * Checks two ways a singleton auth manager refuses: a server check sent to a local licence server,
 * and an offline licence string. Results reach the test through a listener that puts them in a
 * queue. Because the singleton outlives each test, tearDown clears its listeners, both kinds of
 * auth info and the server property, and closes the server.
 */
package com.ksyun.media.shortvideo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ksyun.media.streamer.util.https.KsyHttpConnection;
import com.ksyun.media.streamer.util.https.LicenceServer;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuthInfoManagerTest {
    /**
     * The capacity is 4, so add throws IllegalStateException once four results are waiting unread.
     */
    private final BlockingQueue<Integer> results = new ArrayBlockingQueue<>(4);
    private LicenceServer server;

    /**
     * Each call registers another listener; tearDown removes them all.
     */
    private AuthInfoManager manager() {
        AuthInfoManager manager = AuthInfoManager.getInstance();
        manager.addAuthResultListener(new AuthInfoManager.CheckAuthResultListener() {
            @Override
            public void onAuthResult(int i) {
                results.add(i);
            }
        });
        return manager;
    }

    @After
    public void tearDown() throws Exception {
        AuthInfoManager.getInstance().removeAllAuthListeners();
        AuthInfoManager.getInstance().setAuthInfo(null);
        AuthInfoManager.getInstance().setAuthInfo(null, null);
        System.clearProperty(KsyHttpConnection.SERVER_SETTING);
        if (server != null) {
            server.close();
        }
    }

    @Test
    public void serverCheckIsRefusedByTheLicenceServer() throws Exception {
        server = new LicenceServer(0);
        // The connection settings property sends the manager's requests to the local server's
        // address.
        System.setProperty(KsyHttpConnection.SERVER_SETTING, server.address());
        AuthInfoManager manager = manager();
        manager.setAuthInfo("AWS4-HMAC-SHA256 signature", "20240101T000000Z");

        manager.checkAuth();

        // The check runs off the calling thread, so the test waits up to 10 s for the result;
        // unboxing a missing result fails with a NullPointerException.
        assertEquals(AuthInfoManager.AUTH_FAILED, (int) results.poll(10, TimeUnit.SECONDS));
        assertFalse(manager.getAuthState());
        assertEquals(1, server.requests.size());
        // There must be exactly one request, and its line must start with the GET query for the
        // auth action carrying the app's package; the request itself is the failure message.
        assertTrue(server.requests.get(0), server.requests.get(0).startsWith(
                "GET http://ksvs.cn-beijing-6.api.ksyun.com?Action=KSDKAuth&Version=2017-04-01&Pkg=com.pelmebex.moment "));
    }

    @Test
    public void offlineLicenceIsRefused() {
        AuthInfoManager manager = manager();
        manager.setAuthInfo("KSYMediaEditorKit;com.pelmebex.moment;2099-12-31");

        manager.checkAuth();

        // poll has no timeout here, so the refusal must be queued before checkAuth returns;
        // Integer.valueOf lets a missing result fail the comparison instead of unboxing null.
        assertEquals(Integer.valueOf(AuthInfoManager.AUTH_FAILED), results.poll());
        assertFalse(manager.getAuthState());
    }
}
