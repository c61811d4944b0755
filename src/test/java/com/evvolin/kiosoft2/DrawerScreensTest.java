package com.evvolin.kiosoft2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.config.ConfigManager;
import com.evvolin.kiosoft2.host.LaundryMachines;
import com.evvolin.kiosoft2.host.StartApp;
import com.evvolin.kiosoft2.host.WashboardServer;
import com.evvolin.kiosoft2.interfaces.ApiInterface;
import com.evvolin.kiosoft2.models.CheckInviteResponse;
import com.evvolin.kiosoft2.modules.WbApiModule;
import com.evvolin.kiosoft2.responseModels.SigninResponse;
import com.evvolin.kiosoft2.subaccount.AddNewSubActivity;
import com.evvolin.kiosoft2.subaccount.ChangeAccountActivity;
import com.evvolin.kiosoft2.subaccount.MangeSubAccountActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest {

    private WashboardServer mServer;
    private AboutActivity mHome;

    /** Robolectric's WebView loads nothing: keeps what a screen posts to it. */
    @Implements(WebView.class)
    public static class PostedWebView extends ShadowWebView {
        String url = "";
        String data = "";

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            this.url = url;
            data = new String(postData);
        }
    }

    static void idle() throws InterruptedException {
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent next = shadowOf(activity).getNextStartedActivity();
        for (int i = 0; i < 250 && next == null; i++) {
            idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    static AlertDialog dialog() throws InterruptedException {
        for (int i = 0; i < 250 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Picks a drawer item; returns the screen it opens, started from the intent it sent. */
    static <T extends Activity> T pick(BaseActivity from, int item, Class<T> screen) throws InterruptedException {
        from.mNavigationView.getMenu().performIdentifierAction(item, 0);
        Intent next = nextStarted(from);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    @Before
    public void setUp() throws Exception {
        mServer = WashboardServer.start();
        StartApp.online();
        AppConfig.WASHBOARD_URL = mServer.url();
        AppConfig.VALUE_URL = mServer.url();
        AppConfig.WASHBOARD_KEY = "wbk-KS10001-3f9a2c";
        AppConfig.LAUNDRY_PORTAL_VERSION = "2.8.0.0";
        AppConfig.SRC = "KS10001";
        AppConfig.LOCATION_ID = "501";
        AppConfig.MACHINE_METHOD = "3";
        WbApiModule.initRetrofit();
        signIn("tenant@example.com");
        mHome = Robolectric.buildActivity(AboutActivity.class).setup().get();
    }

    static void signIn(String email) throws InterruptedException {
        Map<String, String> login = new HashMap<>();
        login.put("login", email);
        login.put("password", "secret12");
        login.put("language", "1");
        ScreensBTest.Result<SigninResponse> signin = new ScreensBTest.Result<>();
        WbApiModule.signinRequest(signin, login);
        for (int i = 0; i < 250 && signin.response == null; i++) idle();
        AppConfig.USER_NAME = email;
        AppConfig.USER_PHONE = signin.response.body().getPhone();
        AppConfig.USER_ID = signin.response.body().getUserId();
        AppConfig.ACNT_NO = signin.response.body().getAccountNo();
        AppConfig.USER_TOKEN = signin.response.body().getToken();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void roomStatusListsTheRoomsThenTheirMachines() throws Exception {
        AppConfig.LAUNDRY_PORTAL_VERSION = "2.0.0.0";// portals before 2.1: the app's own room list
        RoomsActivity rooms = pick(mHome, R.id.nav_roomstatus, RoomsActivity.class);
        ListView list = rooms.findViewById(R.id.room_list);
        for (int i = 0; i < 250 && list.getAdapter() == null; i++) idle();
        View roomB = list.getAdapter().getView(1, null, list);
        assertEquals("Laundry Room B", ((TextView) roomB.findViewById(R.id.room_name)).getText().toString());
        roomB.performClick();
        RoomStatusActivity status = Robolectric.buildActivity(RoomStatusActivity.class, nextStarted(rooms)).setup().get();
        assertEquals("2 of 2 Available", ((TextView) status.findViewById(R.id.rs_ws_available)).getText().toString());
        assertEquals("1 of 2 Available", ((TextView) status.findViewById(R.id.rs_dr_available)).getText().toString());

        // a refresh that the server refuses: its message, and the screen no longer covered
        RoomStatusActivity gone = Robolectric.buildActivity(RoomStatusActivity.class, new Intent().putExtra("room_id", "R99")
                .putExtra("washers", "[]").putExtra("dryers", "[]")).setup().get();
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(gone.roomRefreshView, "mListener")).onRefresh();
        dialog();
        assertEquals(View.GONE, gone.progressBar.getVisibility());

        // offline, the drawer says so instead of opening the screen
        shadowOf(mHome.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        mHome.mNavigationView.getMenu().performIdentifierAction(R.id.nav_roomstatus, 0);
        assertEquals(mHome.getString(R.string.room_not_available), shadowOf(dialog()).getMessage().toString());
        assertNull(shadowOf(mHome).getNextStartedActivity());
    }

    @Test
    public void refundsShowTheAccountsRefunds() throws Exception {
        RefundActivity refunds = pick(mHome, R.id.nav_refund, RefundActivity.class);
        ListView list = refunds.findViewById(R.id.refund_list);
        for (int i = 0; i < 250 && list.getAdapter() == null; i++) idle();
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("$1.75", ((TextView) row.findViewById(R.id.history_refund_money)).getText().toString());
        assertEquals(refunds.getString(R.string.processed),
                ((TextView) row.findViewById(R.id.history_refund_status)).getText().toString());
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("4111111111111111"));
        }
    }

    private static void assertPosted(Activity screen, String target) {
        PostedWebView web = Shadow.extract(screen.findViewById(R.id.webView1));
        assertEquals(AppConfig.WASHBOARD_URL + "/auth/mobile_access", web.url);
        assertEquals("user_id=" + AppConfig.USER_ID + "&token=" + AppConfig.USER_TOKEN + "&url=" + Uri.encode(target), web.data);
    }

    @Test
    @Config(shadows = PostedWebView.class)
    public void webScreensOpenTheirPortalPagesSignedIn() throws Exception {
        String portal = mServer.url();
        assertPosted(pick(mHome, R.id.nav_refer, ReferWebActivity.class), portal + "/tenant/referral");
        PeakTimeGraphWebActivity peak = pick(mHome, R.id.nav_peak_time_graph, PeakTimeGraphWebActivity.class);
        assertPosted(peak, portal + "/tenant/peak_time");
        // back on the graph, reached through the sign-in page, closes the screen
        WebView graph = peak.findViewById(R.id.webView1);
        shadowOf(graph).setCanGoBack(true);
        graph.loadUrl(portal + "/tenant/peak_time");
        peak.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(peak.isFinishing());
        assertPosted(pick(mHome, R.id.nav_my_account, MyAccountWebActivity.class), portal + "/tenant/profile");
        ConfigManager.saveUserLevel("1");// a location admin: the admin's room page
        assertPosted(pick(mHome, R.id.nav_roomstatus, RoomWebActivity.class), portal + "/admin/laundry?location_id=501");

        HelpWebActivity help = pick(mHome, R.id.nav_help, HelpWebActivity.class);
        ShadowWebView helpWeb = shadowOf((WebView) help.findViewById(R.id.webView1));
        for (int i = 0; i < 250 && helpWeb.getLastLoadedUrl() == null; i++) idle();
        assertEquals(portal + "/help", helpWeb.getLastLoadedUrl());

        // the main screen's credit and refill buttons
        LaundryMachines.install(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.edit_credit_btn).performClick();
        assertPosted(Robolectric.buildActivity(CreditActivity.class, nextStarted(main)).setup().get(), portal + "/tenant/credit");
        main.findViewById(R.id.main_reload_btn).performClick();
        assertPosted(Robolectric.buildActivity(RefillActivity.class, nextStarted(main)).setup().get(), portal + "/tenant/refill_account");
    }

    @Test
    @Config(shadows = PostedWebView.class)
    public void refillOnOlderPortalsSignsInToItsOwnServerOnly() throws Exception {
        String apiStatus = AppConfig.API_STATUS;
        AppConfig.API_STATUS = "V2";
        AppConfig.LAUNDRY_PORTAL_VERSION = "2.0.0.0";
        AppConfig.PWD = "p&ss+w%rd 1";
        RefillActivity refill = Robolectric.buildActivity(RefillActivity.class).setup().get();
        WebView page = refill.findViewById(R.id.webView1);
        PostedWebView web = Shadow.extract(page);
        assertEquals(AppConfig.VALUE_URL + "/auth/mobile_login", web.url);
        assertEquals("login=tenant%40example.com&password=p%26ss%2Bw%25rd%201", web.data);
        // the login page's redirect gets the login; a link to another host does not
        web.getWebViewClient().onPageStarted(page, web.url, null);
        web.getWebViewClient().shouldOverrideUrlLoading(page, "https://pay.example.com/checkout");
        assertEquals(AppConfig.VALUE_URL + "/auth/mobile_login", web.url);
        web.getWebViewClient().shouldOverrideUrlLoading(page, AppConfig.VALUE_URL + "/tenant/refill_account");
        assertEquals(AppConfig.VALUE_URL + "/tenant/refill_account", web.url);

        // V0 servers: one load of the refill page, whose completion uncovers it
        AppConfig.API_STATUS = "V0";
        refill = Robolectric.buildActivity(RefillActivity.class).setup().get();
        page = refill.findViewById(R.id.webView1);
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        assertEquals(View.GONE, refill.findViewById(R.id.progress_bar).getVisibility());
        AppConfig.API_STATUS = apiStatus;
    }

    @Test
    public void languageSwitchRestartsTheScreensInIt() throws Exception {
        SettingsActivity settings = pick(mHome, R.id.nav_settings, SettingsActivity.class);
        settings.findViewById(R.id.rb_french).performClick();
        assertEquals("fr", AppConfig.CURRENT_LANGUAGE);
        assertTrue(settings.isFinishing());
        settings = Robolectric.buildActivity(SettingsActivity.class, nextStarted(settings)).setup().get();
        assertEquals("Paramètres", settings.mTitle.getText().toString());

        // auto: the phone's language, English here
        settings.findViewById(R.id.rb_auto).performClick();
        assertEquals("en", AppConfig.CURRENT_LANGUAGE);
        settings = Robolectric.buildActivity(SettingsActivity.class, nextStarted(settings)).setup().get();
        assertEquals("Settings", settings.mTitle.getText().toString());
    }

    @Test
    public void feedbackReachesTheServerAndAboutOpensPrivacy() throws Exception {
        FeedbackActivity feedback = pick(mHome, R.id.nav_feedback, FeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.et_feedback)).setText("More dryers, please");
        feedback.findViewById(R.id.feedback_submit).performClick();
        AlertDialog thanks = dialog();
        assertEquals(feedback.getString(R.string.feedback_thanks), shadowOf(thanks).getMessage().toString());
        thanks.dismiss();
        idle();
        assertTrue(feedback.isFinishing());

        AboutActivity about = pick(mHome, R.id.nav_about, AboutActivity.class);
        about.findViewById(R.id.about_privacy).performClick();
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, nextStarted(about)).setup().get();
        privacy.onBackPressed();
        assertEquals(AboutActivity.class.getName(), nextStarted(privacy).getComponent().getClassName());
    }

    @Test
    public void signOutEndsTheSessionAfterARestartIntoTheMainScreen() throws Exception {
        String token = AppConfig.USER_TOKEN;
        String acntNo = AppConfig.ACNT_NO;
        ConfigManager.saveUserInfo();
        // a new process that goes straight to the main screen: Android first creates the manifest's providers
        Application app = RuntimeEnvironment.getApplication();
        for (ProviderInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
        }
        LaundryMachines.install(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.mNavigationView.getMenu().performIdentifierAction(R.id.nav_signout, 0);
        Intent next = nextStarted(main);
        assertEquals(SigninActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        ConfigManager.initData();
        assertEquals("", AppConfig.USER_TOKEN);
        assertEquals(401, WbApiModule.getInstance().getRetrofit().create(ApiInterface.class)
                .getCreditBalance("wbk-KS10001-3f9a2c", acntNo, token).execute().code());
    }

    /** Fills AddNewSubActivity (opened by the list's add button) and sends the invitation; returns its result. */
    private static int invite(MangeSubAccountActivity manage, String name, String phone, String email) throws Exception {
        manage.findViewById(R.id.text_add).performClick();
        Intent add = shadowOf(manage).getNextStartedActivityForResult().intent;
        AddNewSubActivity invite = Robolectric.buildActivity(AddNewSubActivity.class, add).setup().get();
        if (email != null) {
            invite.findViewById(R.id.ll_spinner).performClick();
            PopupWindow ways = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            ways.getContentView().findViewById(R.id.tv_email).performClick();
        }
        ((EditText) invite.findViewById(R.id.ed_name)).setText(name);
        ((EditText) invite.findViewById(email == null ? R.id.ed_number : R.id.ed_email)).setText(email == null ? phone : email);
        ShadowAlertDialog.reset();
        invite.findViewById(R.id.tv_submit).performClick();
        AlertDialog loading = dialog();
        for (int i = 0; i < 250 && ShadowAlertDialog.getLatestAlertDialog() == loading; i++) idle();
        AlertDialog sent = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(invite.getString(R.string.invi_sent_success), shadowOf(sent).getMessage().toString());
        sent.dismiss();
        idle();
        shadowOf(manage).receiveResult(add, shadowOf(invite).getResultCode(), null);
        for (int i = 0; i < 250 && manage.progressBar.getVisibility() == View.VISIBLE; i++) idle();
        return shadowOf(invite).getResultCode();
    }

    @Test
    public void subAccountsAreInvitedListedAndSwitchedTo() throws Exception {
        MangeSubAccountActivity manage = pick(mHome, R.id.manage_sub, MangeSubAccountActivity.class);
        for (int i = 0; i < 250 && manage.progressBar.getVisibility() == View.VISIBLE; i++) idle();
        assertEquals(View.VISIBLE, manage.findViewById(R.id.tv_nodata).getVisibility());
        assertEquals(101, invite(manage, "Roommate", "6175550103", null));
        assertEquals(101, invite(manage, "Friend", null, "friend@example.com"));
        RecyclerView subs = manage.findViewById(R.id.recycleView_manage);
        assertEquals(2, subs.getAdapter().getItemCount());

        // the roommate accepts, then switches to the tenant's account
        String tenantId = AppConfig.USER_ID;
        signIn("roommate@example.com");
        ApiInterface api = WbApiModule.getInstance().getRetrofit().create(ApiInterface.class);
        CheckInviteResponse invites = api.checkInviteList(AppConfig.WASHBOARD_KEY, AppConfig.USER_TOKEN, AppConfig.USER_ID,
                AppConfig.USER_PHONE, AppConfig.USER_NAME).execute().body();
        assertEquals(200, api.sendInviteOperation(AppConfig.WASHBOARD_KEY, AppConfig.USER_TOKEN, AppConfig.USER_ID,
                invites.getData().get(0).getApply_id(), "1").execute().code());
        ChangeAccountActivity change = Robolectric.buildActivity(ChangeAccountActivity.class,
                new Intent().putExtra("mainSub", "roommate@example.com")).setup().get();
        RecyclerView accounts = change.findViewById(R.id.rv_account);
        for (int i = 0; i < 250 && accounts.getAdapter().getItemCount() < 2; i++) idle();
        accounts.measure(0, 0);
        accounts.layout(0, 0, 480, 800);
        View select = accounts.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll_select);
        assertTrue(select.getWidth() > 0 && select.getHeight() > 0);
        select.performClick();
        assertEquals(102, shadowOf(change).getResultCode());
        assertEquals(tenantId, shadowOf(change).getResultIntent().getStringExtra("mainId"));
        assertTrue(change.isFinishing());
    }

    @Test
    public void nicknameInUseStaysRefusedWhileTheContactIsTyped() throws Exception {
        MangeSubAccountActivity manage = pick(mHome, R.id.manage_sub, MangeSubAccountActivity.class);
        for (int i = 0; i < 250 && manage.progressBar.getVisibility() == View.VISIBLE; i++) idle();
        assertEquals(101, invite(manage, "Roommate", "6175550103", null));
        manage.findViewById(R.id.text_add).performClick();
        AddNewSubActivity again = Robolectric.buildActivity(AddNewSubActivity.class,
                shadowOf(manage).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) again.findViewById(R.id.ed_name)).setText("Roommate");
        ((EditText) again.findViewById(R.id.ed_number)).setText("6175550104");
        assertEquals(View.VISIBLE, again.findViewById(R.id.text_tip_name).getVisibility());
        assertFalse(again.findViewById(R.id.tv_submit).isClickable());
        again.findViewById(R.id.ll_spinner).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_email).performClick();
        ((EditText) again.findViewById(R.id.ed_email)).setText("friend@example.com");
        assertEquals(View.VISIBLE, again.findViewById(R.id.text_tip_name).getVisibility());
        assertFalse(again.findViewById(R.id.tv_submit).isClickable());
    }
}
