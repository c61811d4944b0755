package com.evvolin.kiosoft2;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.utils.CommonDialog;

import java.io.UnsupportedEncodingException;

/**
 * The account's credit page on the Washboard portal (the main screen's credit button).
 */
public class CreditActivity extends BaseActivity {

    private WebView wv;
    private RelativeLayout progress_bar;

    private String login_url = "";
    // Login POST body, replayed once when the login page redirects
    byte[] postBytes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFrame(R.layout.activity_refill);
        mTitle.setText(getText(R.string.credit_title));
        mNavigationView.getMenu().findItem(R.id.nav_home).setChecked(true);
        wv = findViewById(R.id.webView1);
        progress_bar = findViewById(R.id.progress_bar);
        progress_bar.setVisibility(View.VISIBLE);
        WebSettings settings = wv.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        //clean cookies
        CookieManager.getInstance().removeAllCookie();

        String targetUrl = AppConfig.WASHBOARD_URL + "/tenant/credit";
        String postData = "user_id=" + AppConfig.USER_ID + "&token=" + Uri.encode(AppConfig.USER_TOKEN) + "&url=" + Uri.encode(targetUrl);
        try {
            postBytes = postData.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        wv.postUrl(AppConfig.WASHBOARD_URL + "/auth/mobile_access", postBytes);
        Log.i("DevTrace", "onCreate: credit url==" + targetUrl);

        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (login_url.endsWith("auth/mobile_login") && isWashboardOrigin(url)) {
                    view.postUrl(url, postBytes);
                    login_url = "";
                    postBytes = null;
                } else {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                login_url = url;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (url.endsWith("#back_to_Kiosoft")) {
                    CreditActivity.this.finish();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (isNetworkAvailable()) {
                    CommonDialog.openSingleDialog(CreditActivity.this, getString(R.string.err_load_failed), getString(R.string.err_msg_try_again));
                } else {
                    CommonDialog.openSingleDialog(CreditActivity.this, getString(R.string.err_refill_title), getString(R.string.err_refill_msg));
                }
            }
        });
        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progress_bar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
            }
        });
    }

    private boolean isWashboardOrigin(String url) {
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(AppConfig.WASHBOARD_URL);
        return base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost())
                && base.getPort() == target.getPort();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && wv.canGoBack()) {
            wv.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
