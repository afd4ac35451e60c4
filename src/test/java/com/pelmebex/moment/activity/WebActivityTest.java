/*
 * The web screen shows its WebView loading the portal address under a loading dialog with the
 * connecting message. A link followed in the page stays in the WebView and closes that dialog, and
 * so does the page finishing. A download with no app to open it gives the failure toast while the
 * screen stays open.
 */
package com.pelmebex.moment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelmebex.moment.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void loadsThePortalUnderTheLoadingDialogWhichTheFirstLinkCloses() {
        WebActivity web = Robolectric.buildActivity(WebActivity.class).setup().get();
        WebView page = web.findViewById(R.id.webview);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals("https://uas.caac.gov.cn", shadowOf(page).getLastLoadedUrl());
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // The dialog's message view must hold the on_connections string, so it is this screen's
        // loading dialog and not some other.
        assertEquals(web.getString(R.string.on_connections),
                ((TextView) loading.findViewById(R.id.connection_message)).getText().toString());

        // A link followed in the page stays in this WebView and closes the dialog.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://uas.caac.gov.cn/next"));
        assertEquals("https://uas.caac.gov.cn/next", shadowOf(page).getLastLoadedUrl());
        assertFalse(loading.isShowing());
    }

    @Test
    public void theLoadingDialogClosesWhenThePortalHasLoaded() {
        WebActivity web = Robolectric.buildActivity(WebActivity.class).setup().get();
        WebView page = web.findViewById(R.id.webview);
        // Taken right after setup, so it is the dialog the screen opened for the first load.
        Dialog loading = ShadowDialog.getLatestDialog();
        shadowOf(page).getWebViewClient().onPageFinished(page, "https://uas.caac.gov.cn");
        assertFalse(loading.isShowing());
    }

    @Test
    public void aDownloadNoAppCanOpenIsReportedAsFailed() {
        WebActivity web = Robolectric.buildActivity(WebActivity.class).setup().get();
        WebView page = web.findViewById(R.id.webview);
        // With checkActivities on, starting an intent that no activity resolves throws, which
        // produces the no-app case.
        shadowOf(web.getApplication()).checkActivities(true);
        // Empty user agent and content disposition, a package-archive MIME type and a length of 1;
        // only the failure path matters here.
        shadowOf(page).getDownloadListener().onDownloadStart("https://uas.caac.gov.cn/app.apk", "", "", "application/vnd.android.package-archive", 1);
        assertEquals(web.getString(R.string.gallery_download_fail), ShadowToast.getTextOfLatestToast());
        // The failed download must leave the screen open.
        assertFalse(web.isFinishing());
    }
}
