/*
 * Shows the user's washboard profile page in a WebView after signing in with a POST of the user
 * id, token and destination URL. It clears all cookies first, so each visit starts a fresh
 * session. The WebViewClient records each page start. When the next navigation comes from the
 * mobile_login page and stays on the washboard's scheme, host and port, it re-posts the same body
 * once. Later navigations load normally. A page URL ending in the back_to_Kiosoft marker closes
 * the screen. The back key walks the WebView history.
 */
package com.evvolin.kiosoft2;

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

public class MyAccountWebActivity extends BaseActivity {


    private WebView wv;
    private RelativeLayout progress_bar;

    /**
     * URL of the most recent page start; shouldOverrideUrlLoading compares it to decide whether to
     * replay the login body.
     */
    private String login_url = "";
    private String targetUrl = "";
    // Login POST body, replayed once when the login page redirects
    byte[] postBytes;

    /**
     * Counts page loads that reached 100% since the progress overlay was last hidden.
     */
    private int webaccount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFrame(R.layout.activity_refill);
//      Define UI Element and Title
        mTitle.setText(getText(R.string.navi_myaccount));
        mNavigationView.getMenu().findItem(R.id.nav_my_account).setChecked(true);
        toolbar.setVisibility(View.GONE);
        wv = findViewById(R.id.webView1);
        progress_bar = findViewById(R.id.progress_bar);
        progress_bar.setVisibility(View.VISIBLE);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings settings = wv.getSettings();

        settings.setAllowFileAccess(true);
        settings.setBuiltInZoomControls(true);
        // No cache: every page is fetched from the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Compatibility mode lets an https page load some http sub-resources; the setting exists
        // only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//mix for https and http
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        //clean cookies
        CookieManager.getInstance().removeAllCookie();

        targetUrl = AppConfig.WASHBOARD_URL + "/tenant/profile";
        // Token and destination URL are percent-encoded so an '&' or '=' inside them cannot split
        // the form fields; a token "a&b" is sent as "a%26b". The user id is added unencoded.
        String postData = "user_id=" + AppConfig.USER_ID + "&token=" + Uri.encode(AppConfig.USER_TOKEN) + "&url=" + Uri.encode(targetUrl);

        toolbar.setVisibility(View.VISIBLE);
        mTitleImg.setVisibility(View.GONE);

        mTitle.setVisibility(View.VISIBLE);

        postBytes = null;
        try {
            // UTF-8 is a charset every Java platform must support, so the catch is not expected to
            // run; if it did, postBytes would stay null.
            postBytes = postData.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        wv.postUrl(AppConfig.WASHBOARD_URL + "/auth/mobile_access", postBytes);

        Log.i("DevTrace", "onCreate:refer url==" + AppConfig.WASHBOARD_URL + "/auth/mobile_access");
        // The token is left out of this log line.
        Log.i("DevTrace", "onCreate: postData==" + "user_id=" + AppConfig.USER_ID + "&url=" + targetUrl);

        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("DevTrace", "shouldOverrideUrlLoading: url==" + url);
                // Replays the login body only when the page that just started ended in
                // auth/mobile_login and the new URL is on the washboard origin. Clearing login_url
                // and postBytes afterwards makes the replay happen at most once. Example: after
                // ".../auth/mobile_login" starts, a move to WASHBOARD_URL + "/tenant/profile" is
                // re-posted, and any later link is loaded with loadUrl.
                if (login_url.endsWith("auth/mobile_login") && isWashboardOrigin(url)) {

                    view.postUrl(url, postBytes);

                    login_url = "";
                    postBytes = null;
                } else {
                    view.loadUrl(url);
                }
                // Returning true after loading the URL here keeps every navigation inside this
                // WebView and under the replay rule above.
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

                // The web page signals "go back to the app" by navigating to a URL with this
                // fragment; finishing returns to the previous screen.
                if (url.endsWith("#back_to_Kiosoft")) {
                    MyAccountWebActivity.this.finish();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // With a connection the user is told to retry; without one, the refill error texts
                // are shown instead.
                if (isNetworkAvailable()) {
                    CommonDialog.openSingleDialog(MyAccountWebActivity.this, getResources().getString(R.string.err_load_failed), getResources().getString(R.string.err_msg_try_again));
                } else {
                    CommonDialog.openSingleDialog(MyAccountWebActivity.this, getResources().getString(R.string.err_refill_title), getResources().getString(R.string.err_refill_msg));
                }
            }
        });
        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The overlay is hidden only on the second full load, so finishing the
                // mobile_access page alone does not hide it before the redirected profile page
                // loads. Example: access page 100% → count 1, bar stays; profile 100% → count 2,
                // bar hidden, count reset to 0.
                if (newProgress == 100) {
                    webaccount++;
                    setTitle(getString(R.string.load_completed));
                    if (progress_bar.getVisibility() != View.GONE) {
                        if (webaccount >= 2) {
                            progress_bar.setVisibility(View.GONE);
                            webaccount = 0;
                        }
                    }
                } else {
                    // Any progress below 100 brings the overlay back, for example when a new page
                    // starts.
                    if (progress_bar.getVisibility() != View.VISIBLE) {
                        progress_bar.setVisibility(View.VISIBLE);
                    }
                    setTitle(getString(R.string.loading));
                }
            }
        });
    }

    private boolean isWashboardOrigin(String url) {
        if (url == null || AppConfig.WASHBOARD_URL == null) {
            return false;
        }
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(AppConfig.WASHBOARD_URL);
        String baseHost = base.getHost();
        String baseScheme = base.getScheme();
        String targetScheme = target.getScheme();
        if (baseHost == null || baseScheme == null || targetScheme == null) {
            return false;
        }
        boolean schemeOk = baseScheme.equalsIgnoreCase(targetScheme) || "https".equalsIgnoreCase(targetScheme);
        return schemeOk
                && baseHost.equalsIgnoreCase(target.getHost())
                && base.getPort() == target.getPort();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //Setting your own return page.
        if (keyCode == KeyEvent.KEYCODE_BACK && wv.canGoBack()) {
            // On the referral page, back closes the whole screen instead of only stepping back in
            // history.
            if(wv.getUrl() != null && wv.getUrl().endsWith("tenant/referral"))
            {
                finish();
            }
            wv.goBack();
            // Back is consumed while the WebView has history; otherwise default handling, usually
            // closing the activity, takes over.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-marks this screen in the navigation drawer whenever it becomes visible again.
        mNavigationView.getMenu().findItem(R.id.nav_my_account).setChecked(true);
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
