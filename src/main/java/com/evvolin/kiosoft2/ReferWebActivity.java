/*
 * Shows the portal's referral page in a WebView. It signs in by POSTing the stored user id, token
 * and referral URL to the portal's mobile access endpoint. The WebViewClient and WebChromeClient
 * installed in onCreate share login_url, postBytes and webaccount. The client re-sends the saved
 * form once when navigation leaves a mobile_login page on the portal host, and the chrome client
 * shows or hides the progress bar and sets the title as loads advance.
 */
package com.evvolin.kiosoft2;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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

import java.io.UnsupportedEncodingException;

public class ReferWebActivity extends BaseActivity {
    /**
     * Last started page URL, written by onPageStarted and tested in shouldOverrideUrlLoading;
     * reset to empty after the re-POST.
     */
    private String login_url = "";
    private WebView wv;
    private String targetUrl = "";
    /**
     * Encoded form body, reused for one re-POST and then nulled; it is null from the start if
     * encoding fails.
     */
    byte[] postBytes;
    /**
     * Completed-load counter; two completions hide the bar, which resets the count.
     */
    private int webaccount = 0;
    private RelativeLayout progress_bar;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFrame(R.layout.activity_refill);
        this.mTitle.setText(getText(R.string.title_refer_friend));
        this.mNavigationView.getMenu().findItem(R.id.nav_refer).setChecked(true);
        this.toolbar.setVisibility(View.GONE);
        wv = findViewById(R.id.webView1);
        progress_bar = findViewById(R.id.progress_bar);
        progress_bar.setVisibility(View.VISIBLE);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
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
        targetUrl = AppConfig.WASHBOARD_URL + "/tenant/referral";
        // Percent-encoding keeps & and = in the token or target URL from breaking the form;
        // user_id is not encoded.
        String postData = "user_id=" + AppConfig.USER_ID + "&token=" + Uri.encode(AppConfig.USER_TOKEN) + "&url=" + Uri.encode(targetUrl);
        this.toolbar.setVisibility(View.VISIBLE);
        mTitleImg.setVisibility(View.GONE);
        mTitle.setVisibility(View.VISIBLE);
        postBytes = null;
        try {
            postBytes = postData.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Counts as the first completed load for the progress bar.
        wv.postUrl(AppConfig.WASHBOARD_URL + "/auth/mobile_access", postBytes);
        Log.i("WebPortal", "onCreate:refer url==" + AppConfig.WASHBOARD_URL + "/auth/mobile_access");

        wv.setWebViewClient(new WebViewClient() {
            // Always returns true, so the WebView never loads a URL on its own. Example: after a
            // page ending in auth/mobile_login, a link to the WASHBOARD_URL host
            // (case-insensitive) is POSTed with the saved body and both fields are cleared. A URL
            // with no host or another host gets a plain GET.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("WebPortal", "shouldOverrideUrlLoading: url==" + url);
                String host = Uri.parse(url).getHost();
                if (ReferWebActivity.this.login_url.endsWith("auth/mobile_login") && host != null && host.equalsIgnoreCase(Uri.parse(AppConfig.WASHBOARD_URL).getHost())) {
                    view.postUrl(url, ReferWebActivity.this.postBytes);
                    ReferWebActivity.this.login_url = "";
                    ReferWebActivity.this.postBytes = null;
                } else {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                ReferWebActivity.this.login_url = url;
            }

            // The marker fragment at the end of a finished URL closes this screen.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (url.endsWith("#back_to_Kiosoft")) {
                    finish();
                }
            }

            // Chooses the dialog by the network check: the load-failed pair when connected, the
            // other pair when not.
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (isNetworkAvailable()) {
                    CommonDialog.openSingleDialog(ReferWebActivity.this, getResources().getString(R.string.err_load_failed), getResources().getString(R.string.err_msg_try_again));
                } else {
                    CommonDialog.openSingleDialog(ReferWebActivity.this, getResources().getString(R.string.err_refill_title), getResources().getString(R.string.err_refill_msg));
                }
            }

        });
        wv.setWebChromeClient(new WebChromeClient() {
            // Example: access POST done gives count 1 and the bar stays; the next page done gives
            // count 2, so the bar hides and the count goes back to 0. Any progress below 100
            // brings the bar back and sets the loading title.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    webaccount++;
                    ReferWebActivity.this.setTitle(ReferWebActivity.this.getString(R.string.load_completed));
                    // hide the progress bar only after the second completed load
                    if (progress_bar.getVisibility() != View.GONE && webaccount >= 2) {
                        progress_bar.setVisibility(View.GONE);
                        webaccount = 0;
                    }
                } else {
                    if (progress_bar.getVisibility() != View.VISIBLE) {
                        progress_bar.setVisibility(View.VISIBLE);
                    }
                    ReferWebActivity.this.setTitle(ReferWebActivity.this.getString(R.string.loading));
                }
            }
        });
    }

    /**
     * While history exists, back goes to the previous WebView page, and it also finishes the
     * activity when the current URL ends in tenant/referral. Otherwise the default back handling
     * runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && wv.canGoBack()) {
            if (wv.getUrl() != null && wv.getUrl().endsWith("tenant/referral")) {
                finish();
            }
            wv.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        // Marks the refer menu item as checked again each time the screen resumes.
        super.onResume();
        this.mNavigationView.getMenu().findItem(R.id.nav_refer).setChecked(true);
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
