package com.evvolin.kiosoft2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.evvolin.kiosoft2.modules.WbApiModule;
import com.evvolin.kiosoft2.responseModels.HelpLinkResponse;
import com.evvolin.kiosoft2.utils.CommonDialog;
import com.evvolin.kiosoft2.utils.Utils;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The location's help page: its address comes from the Washboard server.
 */
public class HelpWebActivity extends BaseActivity {

    private WebView wv;
    private RelativeLayout progress_bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFrame(R.layout.activity_refill);
        mTitle.setText(getText(R.string.help_title));
        mNavigationView.getMenu().findItem(R.id.nav_help).setChecked(true);
        wv = findViewById(R.id.webView1);
        progress_bar = findViewById(R.id.progress_bar);
        progress_bar.setVisibility(View.VISIBLE);
        WebSettings settings = wv.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (url.endsWith("#back_to_Kiosoft")) {
                    HelpWebActivity.this.finish();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                CommonDialog.openSingleDialog(HelpWebActivity.this, getString(R.string.err_load_failed), getString(R.string.err_msg_try_again));
            }
        });
        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progress_bar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
            }
        });

        WbApiModule.getHelpLink(helpLinkCallback);
    }

    private retrofit2.Callback<HelpLinkResponse> helpLinkCallback = new retrofit2.Callback<HelpLinkResponse>() {
        @Override
        public void onResponse(Call<HelpLinkResponse> call, Response<HelpLinkResponse> response) {
            int code = response.code();
            if (code == 200 && !TextUtils.isEmpty(response.body().getUrl())) {
                wv.loadUrl(response.body().getUrl());
            } else if (code == 401) {
                progress_bar.setVisibility(View.GONE);
                logout(getString(R.string.err_session_expired_msg));
            } else {
                progress_bar.setVisibility(View.GONE);
                CommonDialog.openSingleDialog(mContext, getString(R.string.err_load_failed), Utils.getErrorFromResponse(response));
            }
        }

        @Override
        public void onFailure(Call<HelpLinkResponse> call, Throwable t) {
            progress_bar.setVisibility(View.GONE);
            CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new), getString(R.string.err_msg_try_again_new));
            t.printStackTrace();
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && wv.canGoBack()) {
            wv.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
