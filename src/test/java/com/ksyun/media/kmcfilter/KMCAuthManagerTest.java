/*
 * Checks KMCAuthManager and KMCHttpRequest against a local LicenceServer. The HTTPS proxy
 * properties send HTTPS traffic to that server, so each test can read the CONNECT line its request
 * sends without reaching the network. setUp starts the server and sets the proxy; tearDown undoes
 * both and clears the singleton's listeners so that one test does not carry into the next.
 */
package com.ksyun.media.kmcfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ksyun.media.streamer.util.https.LicenceServer;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KMCAuthManagerTest {
    private LicenceServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 is passed in; the port actually used is read back with port().
        server = new LicenceServer(0);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.port()));
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        KMCAuthManager.getInstance().removeAllAuthListeners();
        server.close();
    }

    @Test
    public void refusedAuthorisationKeepsTheMaterialsLocked() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Both callbacks add to this queue so the test thread can wait on them: success adds 0 and
        // failure adds its code.
        final BlockingQueue<Integer> codes = new ArrayBlockingQueue<>(4);

        KMCAuthManager.getInstance().authorize(context, "token", new KMCAuthManager.AuthResultListener() {
            @Override
            public void onSuccess() {
                codes.add(0);
            }

            @Override
            public void onFailure(int errorCode) {
                codes.add(errorCode);
            }
        });

        // Waits up to ten seconds for the refusal; poll returns null on timeout, and unboxing that
        // null fails the test.
        assertEquals(1009, (int) codes.poll(10, TimeUnit.SECONDS));
        assertTrue(server.requests.get(0), server.requests.get(0).startsWith("CONNECT auth.sdkvendor.example:443 "));
        assertEquals(-1, KMCAuthManager.getInstance().getAuthState());

        KMCFilterManager.getInstance().fetchMaterials(context, "group", new KMCFilterManager.FetchMaterialListener() {
            @Override
            public void onSuccess(List materials) {
                codes.add(0);
            }

            @Override
            public void onFailure(int errorcode, String errorMessage) {
                assertEquals("not authorized", errorMessage);
                codes.add(errorcode);
            }
        });
        // poll has no timeout here, so fetchMaterials must already have reported failure -1 before
        // it returned, with the auth state still -1.
        assertEquals(Integer.valueOf(-1), codes.poll());
    }

    @Test
    public void releasedRequestEndsWithoutItsCallback() throws Exception {
        // The screen closes (release) before the refused request comes back: no callback, no crash.
        KMCHttpRequest request = new KMCHttpRequest(KMCAuthManager.getInstance().new CheckAuthResponse());
        request.release();
        // doInBackground is called directly on the test thread; the proxy's CONNECT line shows
        // that the request is still sent after release.
        assertNull(request.doInBackground("https://auth.sdkvendor.example"));
        assertTrue(server.requests.get(0), server.requests.get(0).startsWith("CONNECT auth.sdkvendor.example:443 "));
    }
}
