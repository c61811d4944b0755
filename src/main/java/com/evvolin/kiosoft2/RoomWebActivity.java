/*
 * Shows a laundry room status page inside a WebView and picks which page to open from
 * AppDict.isALS(). On the ALS path, setAlsUrl builds a laundryconnect.net address from a room name
 * tagged ":LC:". When no room has that tag, it falls back to the washboard login. Otherwise,
 * setUrl posts the user id, token and target page to the washboard mobile_access endpoint. The
 * WebViewClient re-posts that body once when a page started at an auth/mobile_login address leads
 * back to the washboard host. The WebChromeClient drives the progress bar and title, with
 * webaccount counting finished loads.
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
import com.evvolin.kiosoft2.config.ConfigManager;
import com.evvolin.kiosoft2.responseModels.LocationResponse;
import com.evvolin.kiosoft2.utils.AppDict;
import com.evvolin.kiosoft2.utils.CommonDialog;

import java.io.UnsupportedEncodingException;

public class RoomWebActivity extends BaseActivity {

    private WebView wv;
    private RelativeLayout progress_bar;
    /**
     * Form body of the washboard login post, kept so shouldOverrideUrlLoading can send it once
     * more, and set to null after that re-post.
     */
    byte[] postBytes;
    /**
     * Holds the address of the page most recently started, set in onPageStarted. It is emptied
     * after a re-post so the same login page cannot trigger a second one.
     */
    private String login_url = "";
    private String targetUrl = "";
    /**
     * Counts loads that reached 100% progress. The bar hides when the count reaches 2, and the
     * count then restarts at 0.
     */
    private int webaccount = 0;
    /******************
     JavaScript 支持
     放大、缩小功能
     不自动调起非Webview打开 (即在Webview中自己控制打开)
     *****************/
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Uses the refill layout, which supplies the webView1 and progress_bar views looked up
        // below.
        super.initFrame(R.layout.activity_refill);
        mTitle.setText(getText(R.string.title_room_status));
        // Hidden at first; setUrl and setAlsUrl show the toolbar again once they pick a page.
        toolbar.setVisibility(View.GONE);

        wv = findViewById(R.id.webView1);
        progress_bar = findViewById(R.id.progress_bar);
        progress_bar.setVisibility(View.VISIBLE);

        mNavigationView.getMenu().findItem(R.id.nav_roomstatus).setChecked(true);

        wv.getSettings().setJavaScriptEnabled(true);

        wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings settings = wv.getSettings();
        settings.setAllowFileAccess(true);
        settings.setBuiltInZoomControls(true);
        // With LOAD_NO_CACHE every load goes to the network, so room status is never shown from an
        // older cached copy.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 设置 缓存模式

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets a secure page load some plain-http content; the setting
            // exists only from Lollipop on, hence the version check.
            settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // 清除 cookies
        CookieManager cookieManager = CookieManager.getInstance();
        // Cookies are removed before any load, so requests start without stored cookies from an
        // earlier session and rely on the posted token.
        cookieManager.removeAllCookie();

        Log.e("casey",ConfigManager.getUserLevel());
        // The ALS branch also fits wide pages to the screen before calling setAlsUrl; the other
        // branch goes straight to the washboard login post.
        if(AppDict.isALS()){
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setUseWideViewPort(true);//加载页面支持自适应

        wv.getSettings().setLoadWithOverviewMode(true);//加载页面支持自适应

        setAlsUrl();
         }else{
        setUrl();
       }






    wv.setWebViewClient(new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i("jordan", "shouldOverrideUrlLoading: url==" + url);
            // If the page just started was an auth/mobile_login address and the link goes to the
            // washboard host, the stored body is posted again. login_url and postBytes are then
            // cleared, so this happens once per login body. Any other link simply loads in this
            // WebView.
            if (login_url.endsWith("auth/mobile_login") && isWashboardHost(url)){
                view.postUrl(url, postBytes);
                login_url = "";
                postBytes = null;
            } else {
                view.loadUrl(url);
            }
            // Returning true keeps every link inside this WebView instead of handing it to another
            // app.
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
            // A page can ask to return to the app by finishing at an address ending in
            // "#back_to_Kiosoft", which closes this activity.
            if (url.endsWith("#back_to_Kiosoft")) {
                finish();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // 自定义加载失败
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The dialog text depends on whether a network is available. With one, it shows a
            // generic load failure and retry message; without one, it shows the refill error text.
            if (isNetworkAvailable()) {
                CommonDialog.openSingleDialog(RoomWebActivity.this, getResources().getString(R.string.err_load_failed), getResources().getString(R.string.err_msg_try_again));
            } else {
                CommonDialog.openSingleDialog(RoomWebActivity.this, getResources().getString(R.string.err_refill_title), getResources().getString(R.string.err_refill_msg));
            }
        }
    });
    wv.setWebChromeClient(new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Each load that reaches 100 adds one to webaccount, and the title shows load
            // completed, but the bar hides only at a count of 2. On the washboard path the count
            // starts at 0: the first completion gives 1 and the bar stays; the second gives 2, the
            // bar hides and the count returns to 0.
            if (newProgress == 100) {
                webaccount  = webaccount +1;
                // 网页加载完成
                setTitle(getString(R.string.load_completed));
                if (progress_bar.getVisibility() != View.GONE) {
                    if (webaccount == 2) {
                        progress_bar.setVisibility(View.GONE);
                        webaccount = 0;
                    }
                }
            } else {
                // 加载中
                if (progress_bar.getVisibility() != View.VISIBLE)
                    progress_bar.setVisibility(View.VISIBLE);
                // Any progress under 100 shows the bar again and sets the title to loading.
                setTitle(getString(R.string.loading));
            }
        }
    });
}

    /**
     * Returns true only when both url and the configured washboard URL parse to a host and the
     * hosts match, ignoring case. A null url, a null WASHBOARD_URL or an address without a host
     * gives false.
     */
    private boolean isWashboardHost(String url) {
        if (url == null || AppConfig.WASHBOARD_URL == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        String washboardHost = Uri.parse(AppConfig.WASHBOARD_URL).getHost();
        return host != null && washboardHost != null && host.equalsIgnoreCase(washboardHost);
    }

    private void setUrl(){
        // User levels "1" and "11" open the admin laundry page for the configured location. Every
        // other level, including null, opens the tenant page.
        if ("1".equals(ConfigManager.getUserLevel()) || "11".equals(ConfigManager.getUserLevel())) {
            targetUrl = AppConfig.WASHBOARD_URL + "/admin/laundry?location_id=" + AppConfig.LOCATION_ID;
        } else {
            targetUrl = AppConfig.WASHBOARD_URL + "/tenant/laundry";
        }


        // token and url go through Uri.encode so their reserved characters survive the form body;
        // user_id is added as it stands.
        String postData = "user_id=" + AppConfig.USER_ID + "&token=" + Uri.encode(AppConfig.USER_TOKEN) + "&url=" + Uri.encode(targetUrl);
        toolbar.setVisibility(View.VISIBLE);
        mTitleImg.setVisibility(View.GONE);
        mTitle.setVisibility(View.VISIBLE);

        postBytes = null;
        try {
            // Java platforms must support UTF-8, so the catch path that would leave postBytes null
            // is not expected to run.
            postBytes = postData.getBytes("UTF-8"); // 将字符编码成UTF-8格式
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The target page travels in the url field of the body, not in the posted address.
        wv.postUrl(AppConfig.WASHBOARD_URL + "/auth/mobile_access", postBytes);
    }


    private void setAlsUrl(){
        // A room counts when its name, with all spaces removed, starts with ":LC:" and is longer
        // than 9 characters. Each match calls loadUrl, so with several matches the last one sets
        // targetUrl.
        for (int i = 0; i < ConfigManager.getRoomList().size(); i++) {
            LocationResponse.Room room = ConfigManager.getRoomList().get(i);
            String tempRoomName = room.getRoomName().replaceAll(" ","");
            if (tempRoomName.length()>4&&tempRoomName.substring(0,4).equals(":LC:")&&tempRoomName.length()>9){
                // Example: " :LC: AB 12345" becomes ":LC:AB12345" (length 11), giving the path
                // "AB/AB12345". The first segment drops ":LC:" and the last 5 characters; the
                // second segment drops only ":LC:".
                targetUrl = "https://laundryconnect.net/"+tempRoomName.substring(4,tempRoomName.length()-5)+"/"+tempRoomName.substring(4);
                webaccount = 1;// a single load: its completion hides the progress bar
                wv.loadUrl(targetUrl);
            }
        }

        // Shown whichever way the page is chosen, undoing the hidden toolbar set in onCreate.
        toolbar.setVisibility(View.VISIBLE);
        mTitleImg.setVisibility(View.GONE);
        mTitle.setVisibility(View.VISIBLE);

        if(targetUrl.equals("")){
            for (int i = 0; i < ConfigManager.getRoomList().size(); i++) {
                LocationResponse.Room room1 = ConfigManager.getRoomList().get(i);
                String tempRoomName1 = room1.getRoomName().replaceAll(" ","");
                if (tempRoomName1.length()>4&&tempRoomName1.substring(0,4).equals(":LC:")&&tempRoomName1.length()>9){
                    targetUrl = "https://laundryconnect.net/"+tempRoomName1.substring(4,tempRoomName1.length()-5)+"/"+tempRoomName1.substring(4);
                    webaccount = 1;
                    wv.loadUrl(targetUrl);
                }
            }

            toolbar.setVisibility(View.VISIBLE);
            mTitleImg.setVisibility(View.GONE);
            mTitle.setVisibility(View.VISIBLE);

            // If targetUrl is still empty, no room name matched, and the method posts the same
            // washboard login that setUrl sends.
            if(targetUrl.equals("")){

                if ("1".equals(ConfigManager.getUserLevel()) || "11".equals(ConfigManager.getUserLevel())) {
                    targetUrl = AppConfig.WASHBOARD_URL + "/admin/laundry?location_id=" + AppConfig.LOCATION_ID;
                } else {
                    targetUrl = AppConfig.WASHBOARD_URL + "/tenant/laundry";
                }


                String postData = "user_id=" + AppConfig.USER_ID + "&token=" + Uri.encode(AppConfig.USER_TOKEN) + "&url=" + Uri.encode(targetUrl);

                postBytes = null;
                try {
                    postBytes = postData.getBytes("UTF-8"); // 将字符编码成UTF-8格式
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                wv.postUrl(AppConfig.WASHBOARD_URL + "/auth/mobile_access", postBytes);


                Log.i("jordan", "onCreate:room url==" + AppConfig.WASHBOARD_URL + "/auth/mobile_access");
                Log.i("jordan", "onCreate: target url==" + targetUrl);
            }
        }
    }

    @Override
    // 设置回退
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history while there is any; only when nothing is left does the
        // key go to the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (wv.canGoBack())) {
            // On a page ending in tenant/refill_account, the activity is finished, but goBack
            // still runs before the key is consumed.
            if (wv.getUrl()!=null && wv.getUrl().endsWith("tenant/refill_account"))
            {
                finish();
            }

            wv.goBack(); //goBack()表示返回webView的上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The room status item is checked again on every resume as well as in onCreate, so the
        // drawer marks it as current when the user returns here.
        mNavigationView.getMenu().findItem(R.id.nav_roomstatus).setChecked(true);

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
