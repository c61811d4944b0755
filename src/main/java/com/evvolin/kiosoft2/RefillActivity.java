/*
 * Loads the wallet refill page in a WebView and chooses how to sign in from the portal version and
 * API status. Below version 2100, it opens the refill page directly when the API status is V0, and
 * otherwise POSTs the stored login and password to the value site's mobile_login endpoint. From
 * 2100 on, it POSTs the user id, token and refill URL to the washboard mobile_access endpoint. The
 * WebViewClient re-posts the saved credentials once when leaving a mobile_login page on the value
 * host, and the WebChromeClient drives the progress bar and title.
 */
package com.evvolin.kiosoft2;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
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
import com.evvolin.kiosoft2.utils.Utils;

import java.io.UnsupportedEncodingException;

/**
 * 钱包充值
 */
public class RefillActivity extends BaseActivity {
    /**
     * Page URL from the latest onPageStarted; shouldOverrideUrlLoading checks it for
     * auth/mobile_login and clears it after re-posting.
     */
    private String login_url = "";
    private WebView wv;
    /**
     * Credentials form in UTF-8, used by the mobile_login POST and by the single re-POST, then set
     * to null.
     */
    byte[] postBytes;
    /**
     * Completed-load counter that hides the bar at two; the V0 path starts it at one.
     */
    private int webaccount = 0;
    private RelativeLayout progress_bar;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFrame(R.layout.activity_refill);
        toolbar.setVisibility(View.GONE);
        wv = findViewById(R.id.webView1);
        progress_bar = findViewById(R.id.progress_bar);
        progress_bar.setVisibility(View.VISIBLE);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // Remote debugging of page contents is on only when the app is built debuggable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        WebSettings webSettings = wv.getSettings();
        webSettings.setAllowFileAccess(true);
        //support zoom
        webSettings.setBuiltInZoomControls(true);
        //disable cache
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //allow mixed content
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        //cookie invalidation
        CookieManager.getInstance().removeAllCookie();
        // Login name and password are percent-encoded so an & or = in them cannot break the form.
        String postData = "login=" + Uri.encode(AppConfig.USER_NAME) + "&password=" + Uri.encode(AppConfig.PWD);
        this.toolbar.setVisibility(View.VISIBLE);
        mTitleImg.setVisibility(View.GONE);
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText(getString(R.string.refill_my_account));
        postBytes = null;
        try {
            postBytes = postData.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Example: a derived number of 2050 takes the older credential path; 2100 or more takes
        // the token-based access path.
        long portalVersion = Utils.getNumberFromString(AppConfig.LAUNDRY_PORTAL_VERSION);
        if (2100L > portalVersion) {
            if ("V0".equals(AppConfig.API_STATUS)) {
                webaccount = 1;// a single load: its completion hides the progress bar
                wv.loadUrl(AppConfig.VALUE_URL + "/tenant/refill_account");
            } else {
                wv.postUrl(AppConfig.VALUE_URL + "/auth/mobile_login", postBytes);
            }

        } else {
            String accessData = "user_id=" + AppConfig.USER_ID + "&token=" + Uri.encode(AppConfig.USER_TOKEN) +
                    "&url=" + Uri.encode(AppConfig.VALUE_URL + "/tenant/refill_account");
            // getBytes() without a charset uses the platform default, which is UTF-8 on Android.
            wv.postUrl(AppConfig.WASHBOARD_URL + "/auth/mobile_access", accessData.getBytes());
        }

        wv.setWebViewClient(new WebViewClient() {
            // Returns true for every URL. After a page ending in auth/mobile_login, a navigation
            // to VALUE_URL's host (ignoring case) gets the credentials POSTed once and both fields
            // are cleared; every other URL is loaded with a plain GET.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String host = Uri.parse(url).getHost();
                if (login_url.endsWith("auth/mobile_login") && host != null && host.equalsIgnoreCase(Uri.parse(AppConfig.VALUE_URL).getHost())) {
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

            // A finished URL ending with the marker fragment closes this screen.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.e("ceshi", "onPageFinished: " + url);
                if (url.endsWith("#back_to_Kiosoft")) {
                    finish();
                }
            }

            // When connected, it shows the load-failed and try-again texts; when offline, a
            // different title and message pair.
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (isNetworkAvailable()) {
                    CommonDialog.openSingleDialog(RefillActivity.this, getResources().getString(R.string.err_load_failed), getResources().getString(R.string.err_msg_try_again));
                } else {
                    CommonDialog.openSingleDialog(RefillActivity.this, getResources().getString(R.string.err_refill_title), getResources().getString(R.string.err_refill_msg));
                }
            }

        });
        wv.setWebChromeClient(new WebChromeClient() {
            // Example on a POST path: the login or access request completes (count 1), then the
            // refill page completes (count 2), so the bar hides and the count resets to 0.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    webaccount++;
                    RefillActivity.this.setTitle(RefillActivity.this.getString(R.string.load_completed));
                    // hide the progress bar only after the second completed load (a single load counts from one)
                    if (progress_bar.getVisibility() != View.GONE && webaccount >= 2) {
                        progress_bar.setVisibility(View.GONE);
                        webaccount = 0;
                    }
                } else {
                    if (progress_bar.getVisibility() != View.VISIBLE) {
                        progress_bar.setVisibility(View.VISIBLE);
                    }
                    RefillActivity.this.setTitle(RefillActivity.this.getString(R.string.loading));
                }
            }
        });
    }

    /**
     * Back moves through WebView history while any exists, and it also finishes the activity on
     * the refill page. With no history the default handling applies.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && wv.canGoBack()) {
            if (wv.getUrl() != null && wv.getUrl().endsWith("tenant/refill_account")) {
                finish();
            }
            wv.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
