/*
 * Shows a fixed website in a WebView with JavaScript and DOM storage on, with a progress dialog
 * open while the first page loads. Links stay inside the WebView and downloads go to other apps.
 * The back key walks the page history before it leaves the screen.
 */
package com.pelmebex.moment.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.pelmebex.moment.R;
import com.pelmebex.moment.view.ProgressDialogHelper;

public class WebActivity extends AppCompatActivity {

    private WebView webView;


    /**
     * Downloads are not handled in the WebView; the URL is handed to another app through
     * ACTION_VIEW. With no app for it, a toast says the download failed.
     */
    private class DownloadStarter implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(WebActivity.this, R.string.gallery_download_fail, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The dialog is cancelable, so the user can close it before the page finishes loading.
     */
    private void initWebView() {
        showConnectionDialog(true);
        webView.setVisibility(View.VISIBLE);
        android.webkit.WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.loadUrl("https://uas.caac.gov.cn");
        webView.setDownloadListener(new DownloadStarter());

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The dialog closes on the first navigation, if the page has not closed it.
                // Returning true after loadUrl keeps links inside this WebView.
                connectionDialog.dismiss();
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every page load, not only the first.
                connectionDialog.dismiss();
            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        webView = (WebView) findViewById(R.id.webview);
        // Set before initWebView, which builds the dialog from it.
        context = this;

        initWebView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (webView != null) {
            // webView is null only if onCreate did not reach findViewById.
            webView.destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with history goes one page back and reports the key as handled. Any other key, or
        // back on the first page, gets the default handling, which for back closes the screen.
        boolean flag = true;

        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();

        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
    private Context context;
    public ProgressDialogHelper connectionDialog;
    public void showConnectionDialog(boolean cancelable) {
        connectionDialog = ProgressDialogHelper.show(context, R.string.on_connections, cancelable, null);
    }

}
