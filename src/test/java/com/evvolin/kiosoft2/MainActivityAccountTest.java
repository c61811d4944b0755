package com.evvolin.kiosoft2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.config.ConfigManager;
import com.evvolin.kiosoft2.host.WashboardServer;
import com.evvolin.kiosoft2.interfaces.ApiInterface;
import com.evvolin.kiosoft2.modules.WbApiModule;
import com.evvolin.kiosoft2.responseModels.SigninResponse;
import com.evvolin.kiosoft2.subaccount.ChangeAccountActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityAccountTest {

    /** Registers an account, signs it in and has it invite the tenant as its sub-account; its user id. */
    private static String invite(ApiInterface api, String email) throws Exception {
        Map<String, String> p = new HashMap<>();
        p.put("email", email);
        p.put("password", "secret12");
        p.put("confirm_password", "secret12");
        api.registerAcnt(AppConfig.WASHBOARD_KEY, "register", p).execute();
        p.clear();
        p.put("login", email);
        p.put("password", "secret12");
        p.put("language", "1");
        SigninResponse signin = api.signin(AppConfig.WASHBOARD_KEY, p).execute().body();
        p.clear();
        p.put("token", signin.getToken());
        p.put("user_id", signin.getUserId());
        p.put("nickname", "Tenant");
        p.put("email", "tenant@example.com");
        assertEquals(200, api.addSubAccount(AppConfig.WASHBOARD_KEY, p).execute().code());
        return signin.getUserId();
    }

    @Test
    public void invitationsAnsweredAndAccountSwitched() throws Exception {
        WashboardServer server = WashboardServer.start();
        try {
            MainActivityStartTest.signIn();
            ApiInterface api = WbApiModule.getInstance().getRetrofit().create(ApiInterface.class);
            String landlordId = invite(api, "landlord@example.com");
            invite(api, "stranger@example.com");

            // the main screen asks about each invitation in turn: the first accepted, the second declined
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            MainActivityStartTest.settle();
            invitation("landlord@example.com").findViewById(R.id.tv_can).performClick();
            MainActivityStartTest.settle();
            invitation("stranger@example.com").findViewById(R.id.tv_Del).performClick();
            MainActivityStartTest.settle();
            assertEquals(0, api.checkInviteList(AppConfig.WASHBOARD_KEY, AppConfig.USER_TOKEN, AppConfig.USER_ID, "", "tenant@example.com")
                    .execute().body().getData().size());
            assertEquals("landlord@example.com", api.getMainAccountList(AppConfig.WASHBOARD_KEY, AppConfig.USER_TOKEN,
                    AppConfig.USER_ID).execute().body().getData().get(0).getEmail());

            // the user name opens ChangeAccountActivity; the landlord's account picked there
            main.findViewById(R.id.user_id).performClick();
            Intent change = shadowOf(main).getNextStartedActivityForResult().intent;
            assertEquals(ChangeAccountActivity.class.getName(), change.getComponent().getClassName());
            shadowOf(main).receiveResult(change, 102,
                    new Intent().putExtra("mainName", "landlord@example.com").putExtra("mainId", landlordId));
            MainActivityStartTest.settle();
            assertEquals("landlord@example.com", ((TextView) main.findViewById(R.id.user_id)).getText().toString());
            assertEquals(View.GONE, main.findViewById(R.id.ll_refill).getVisibility());

            // picked again, the user's own account (the row with an empty user_id): no "Invalid account"
            main.findViewById(R.id.user_id).performClick();
            shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, 102,
                    new Intent().putExtra("mainName", "tenant@example.com").putExtra("mainId", ""));
            MainActivityStartTest.settle();
            assertEquals("tenant@example.com", ((TextView) main.findViewById(R.id.user_id)).getText().toString());
            assertEquals(View.VISIBLE, main.findViewById(R.id.ll_refill).getVisibility());
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                assertFalse(shadowOf(dialog.getWindow().getDecorView()).innerText().contains("Invalid account"));
            }
        } finally {
            BaseActivity.mainId = "";
            server.stop();
        }
    }

    @Test
    public void privacyAcceptedOnTheFirstMainScreenOnly() throws Exception {
        WashboardServer server = WashboardServer.start();
        try {
            MainActivityStartTest.signIn();
            Robolectric.buildActivity(MainActivity.class).setup();
            MainActivityStartTest.settle();
            Dialog privacy = null;
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && dialog.findViewById(R.id.dialog_privacy_ok) != null) {
                    privacy = dialog;
                }
            }
            privacy.findViewById(R.id.dialog_privacy_ok).performClick();
            assertEquals(AppConfig.USER_ID, ConfigManager.getPrivacyList().get(0));

            ShadowDialog.reset();
            Robolectric.buildActivity(MainActivity.class).setup();
            MainActivityStartTest.settle();
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                assertEquals(null, dialog.findViewById(R.id.dialog_privacy_ok));
            }
        } finally {
            server.stop();
        }
    }

    /** The shown invitation dialog from this main account. */
    private static Dialog invitation(String from) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.findViewById(R.id.text_content);
            if (dialog.isShowing() && text != null && text.getText().toString().contains("from " + from)) {
                return dialog;
            }
        }
        throw new AssertionError("no invitation from " + from);
    }
}
