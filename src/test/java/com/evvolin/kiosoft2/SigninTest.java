package com.evvolin.kiosoft2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.config.ConfigManager;
import com.evvolin.kiosoft2.host.LaundryMachines;
import com.evvolin.kiosoft2.host.StartApp;
import com.evvolin.kiosoft2.host.WashboardServer;
import com.evvolin.kiosoft2.models.FaceBookUserInfo;
import com.evvolin.kiosoft2.utils.ProgressDialogLoading;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class SigninTest {

    WashboardServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = WashboardServer.start();
        LaundryMachines.install(RuntimeEnvironment.getApplication());
        StartApp.online();
        ConfigManager.saveSrc("KS10001");// the scanned site code
    }

    @After
    public void tearDown() throws Exception {
        idle();// ButterKnife's clicks are enabled again
        ProgressDialogLoading.dismiss();
        mServer.stop();
    }

    /** Lets Retrofit's callbacks, which it posts to the main looper, run. */
    static void idle() throws InterruptedException {
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The sign-in screen, once the vendor chain has loaded the location. */
    static SigninActivity openSignin() throws Exception {
        SigninActivity signin = Robolectric.buildActivity(SigninActivity.class).setup().get();
        TextView address = signin.findViewById(R.id.signin_address);
        for (int i = 0; i < 250 && "--".equals(address.getText().toString()); i++) idle();
        return signin;
    }

    static void signIn(SigninActivity signin, String login, String password) {
        ((EditText) signin.findViewById(R.id.signin_email)).setText(login);
        ((EditText) signin.findViewById(R.id.signin_password)).setText(password);
        signin.findViewById(R.id.signin_signin_btn).performClick();
    }

    /** The screen the activity opened last (not the system's, e.g. a permission request). */
    static Intent nextIntent(Activity activity) throws Exception {
        Intent next = null;
        for (int i = 0; i < 250 && (next == null || next.getComponent() == null); i++) {
            idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    static String next(Activity activity) throws Exception {
        return nextIntent(activity).getComponent().getClassName();
    }

    /** The next message dialog (not the loading one). */
    static AlertDialog dialogAfter(AlertDialog previous) throws Exception {
        AlertDialog dialog = previous;
        for (int i = 0; i < 250 && (dialog == previous || dialog instanceof ProgressDialog); i++) {
            idle();
            dialog = ShadowAlertDialog.getLatestAlertDialog();
        }
        return dialog;
    }

    /** Types the SMS code the phone received and continues. */
    static void enterSmsCode(Activity confirm, WashboardServer server, String phone) throws Exception {
        for (int i = 0; i < 250 && server.smsCode(phone) == null; i++) idle();
        ViewGroup code = confirm.findViewById(R.id.vcv_bonus_code);
        ((EditText) code.getChildAt(1)).setText(server.smsCode(phone));
        idle();
        View proceed = confirm.findViewById(R.id.tv_continue);
        assertTrue(proceed.getWidth() > 0 && proceed.getHeight() > 0);
        proceed.performClick();
    }

    @Test
    public void vendorChainLoadsTheScannedLocation() throws Exception {
        AppConfig.API_STATUS = "";
        RegistrationActivity.IS_SMS_ENABLE = false;
        SigninActivity signin = openSignin();
        assertEquals("Maple Court Laundry", ((TextView) signin.findViewById(R.id.signin_address)).getText().toString());
        assertEquals(mServer.url(), AppConfig.WASHBOARD_URL);
        assertEquals("wbk-KS10001-3f9a2c", AppConfig.WASHBOARD_KEY);
        assertEquals("501", AppConfig.LOCATION_ID);
        assertEquals(View.VISIBLE, signin.findViewById(R.id.ll_thirdparty).getVisibility());// portal 2.8: Google
        for (int i = 0; i < 250 && !"V2".equals(AppConfig.API_STATUS); i++) idle();
        assertTrue(RegistrationActivity.IS_SMS_ENABLE);

        // an unknown site code: the config server's answer, then the scan again
        ConfigManager.saveSrc("KS99999");
        signin = Robolectric.buildActivity(SigninActivity.class).setup().get();
        AlertDialog dialog = dialogAfter(null);
        assertEquals("Location not found.", shadowOf(dialog).getMessage().toString());
        dialog.dismiss();
        assertEquals(SrcActivity.class.getName(), next(signin));
        assertEquals("", AppConfig.SRC);
    }

    @Test
    public void signsInWithPhoneAndPassword() throws Exception {
        SigninActivity signin = openSignin();
        signIn(signin, "6175550101", "secret12");
        assertEquals(MainActivity.class.getName(), next(signin));
        assertEquals("6175550101", AppConfig.USER_NAME);
        assertTrue(AppConfig.USER_TOKEN.length() > 0);
    }

    @Test
    public void wrongPasswordAndBannedAccountAreRefused() throws Exception {
        SigninActivity signin = openSignin();
        signIn(signin, "tenant@example.com", "wrong-one");
        AlertDialog wrong = dialogAfter(null);
        assertEquals("Incorrect login or password.", shadowOf(wrong).getMessage().toString());
        wrong.dismiss();
        signIn(signin, "banned@example.com", "secret12");
        assertEquals(signin.getString(R.string.account_deactivated), shadowOf(dialogAfter(wrong)).getMessage().toString());
        assertEquals(null, shadowOf(signin).getNextStartedActivity());
    }

    /** What Google's sign-in screen hands back for this account. */
    private static void signInWithGoogle(SigninActivity signin, String id, String email) throws Exception {
        ((ViewGroup) signin.findViewById(R.id.sign_in_button)).getChildAt(0).performClick();
        shadowOf(signin).getNextStartedActivity();// Google's sign-in screen
        GoogleSignInAccount account = GoogleSignInAccount.zaa(id, null, email, "New User", null, null, null,
                0L, "obfuscated-" + id, new HashSet<Scope>());
        signin.onActivityResult(10001, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
    }

    @Test
    public void googleNewUserRegistersThenSignsIn() throws Exception {
        SigninActivity signin = openSignin();
        signInWithGoogle(signin, "g-2001", "new.user@gmail.com");
        Intent email = nextIntent(signin);
        assertEquals(EmailActivity.class.getName(), email.getComponent().getClassName());
        assertEquals("g-2001", ((HashMap) email.getSerializableExtra("3rdData")).get("userid"));

        EmailActivity emailStep = Robolectric.buildActivity(EmailActivity.class, email).setup().get();
        ((EditText) emailStep.findViewById(R.id.et_phone)).setText("6175550177");
        emailStep.findViewById(R.id.tv_email_next).performClick();
        Intent confirm = nextIntent(emailStep);
        assertEquals(RegistrationV2Activity.REDIRECT_FROM_3rd_NEW_USER, confirm.getIntExtra("toReg", 0));
        RegistrationV2Activity smsStep = Robolectric.buildActivity(RegistrationV2Activity.class, confirm).setup().get();
        enterSmsCode(smsStep, mServer, "6175550177");
        assertEquals(MainActivity.class.getName(), next(smsStep));

        // linked now: the same Google account signs in
        signin = openSignin();
        signInWithGoogle(signin, "g-2001", "new.user@gmail.com");
        assertEquals(MainActivity.class.getName(), next(signin));
        assertEquals("new.user@gmail.com", AppConfig.USER_NAME);
        assertEquals("2", AppConfig.THIRD_BOARD);
    }

    @Test
    public void facebookNewUserGoesToTheEmailStep() throws Exception {
        Executor sdk = FacebookSdk.getExecutor();
        FacebookSdk.setExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                // Facebook's servers: the run hands back their answers below
            }
        });
        try {
            SigninActivity signin = openSignin();
            AccessToken token = new AccessToken("fb-token", FacebookSdk.getApplicationId(), "fb-3001",
                    Collections.singleton("email"), null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
            signin.onActivityResult(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), Activity.RESULT_OK,
                    facebookLoginResult(token));
            FaceBookUserInfo me = new FaceBookUserInfo();// the Graph /me answer
            me.id = "fb-3001";
            me.email = "fb.user@example.com";
            signin.facebookCallback.onCompleted(me);
            Intent email = nextIntent(signin);
            assertEquals(EmailActivity.class.getName(), email.getComponent().getClassName());
            assertEquals("fb-3001", ((HashMap) email.getSerializableExtra("3rdData")).get("userid"));
            assertEquals("fb.user@example.com", ((HashMap) email.getSerializableExtra("3rdData")).get("email"));
            assertEquals("1", AppConfig.THIRD_BOARD);
        } finally {
            FacebookSdk.setExecutor(sdk);
        }
    }

    /** The result intent Facebook's login screen hands back (LoginClient is package-private). */
    private static Intent facebookLoginResult(AccessToken token) throws Exception {
        Class<?> request = Class.forName("com.facebook.login.LoginClient$Request");
        Constructor<?> newRequest = request.getDeclaredConstructor(LoginBehavior.class, Set.class, DefaultAudience.class,
                String.class, String.class, String.class);
        newRequest.setAccessible(true);
        Method result = Class.forName("com.facebook.login.LoginClient$Result").getDeclaredMethod("createTokenResult",
                request, AccessToken.class);
        result.setAccessible(true);
        Object login = result.invoke(null, newRequest.newInstance(LoginBehavior.NATIVE_WITH_FALLBACK,
                Collections.singleton("email"), DefaultAudience.FRIENDS, "rerequest", token.getApplicationId(), "auth-1"), token);
        return new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) login);
    }

    @Test
    public void accountWithoutPhoneBindsOneAfterSignin() throws Exception {
        SigninActivity signin = openSignin();
        signIn(signin, "nophone@example.com", "secret12");
        View confirm = signin.findViewById(R.id.rl_confirm);
        for (int i = 0; i < 250 && confirm.getVisibility() != View.VISIBLE; i++) idle();
        idle();
        ((EditText) signin.findViewById(R.id.reg_phone)).setText("6175550188");
        signin.findViewById(R.id.tv_confirm).performClick();
        Intent bind = nextIntent(signin);
        assertEquals(RegistrationV2Activity.REDIRECT_FROM_ORIGINAL_OLD_USER, bind.getIntExtra("toReg", 0));

        RegistrationV2Activity smsStep = Robolectric.buildActivity(RegistrationV2Activity.class, bind).setup().get();
        enterSmsCode(smsStep, mServer, "6175550188");
        dialogAfter(null).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(MainActivity.class.getName(), next(smsStep));
        assertEquals("6175550188", AppConfig.USER_PHONE);
    }

    @Test
    public void oldPortalBindsAUsPhoneFromItsDialog() throws Exception {
        openSignin();
        // a portal before 2.3.8: back from the SMS step, the phone dialog (US numbers only) again
        AppConfig.LAUNDRY_PORTAL_VERSION = "2.2.0.0";
        SigninActivity signin = Robolectric.buildActivity(SigninActivity.class,
                new Intent().putExtra("redirect", "fromRegV2")).setup().get();
        AlertDialog dialog = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            dialog = shown.findViewById(R.id.et) != null ? (AlertDialog) shown : dialog;
        }
        for (char digit : "6175550188".toCharArray()) {// typed a key at a time
            ((EditText) dialog.findViewById(R.id.et)).setText(String.valueOf(digit));
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent bind = nextIntent(signin);
        assertEquals("1", bind.getStringExtra("country_code"));
        assertEquals("US", ((HashMap) bind.getSerializableExtra("data")).get("country"));
    }

    @Test
    public void forgotPasswordRescanAndTerms() throws Exception {
        SigninActivity signin = openSignin();
        signin.findViewById(R.id.signin_forget).performClick();
        ForgetActivity forget = Robolectric.buildActivity(ForgetActivity.class, nextIntent(signin)).setup().get();
        WebView page = forget.findViewById(R.id.webView1);
        assertEquals(mServer.url() + "/auth/forgot_password", shadowOf(page).getLastLoadedUrl());

        // rescan: the reader's site code is saved and the scan goes back to sign-in
        signin.findViewById(R.id.signin_rescan).performClick();
        Intent rescan = nextIntent(signin);
        assertEquals("click", rescan.getStringExtra("flag"));
        ConfigManager.removeSrc();
        SrcActivity src = Robolectric.buildActivity(SrcActivity.class, rescan).setup().get();
        for (int i = 0; i < 250 && !src.isFinishing(); i++) idle();
        assertTrue(src.isFinishing());
        assertEquals("KS10001", AppConfig.SRC);

        // the terms and the privacy policy, from the registration form's links
        RegistrationV2Activity form = Robolectric.buildActivity(RegistrationV2Activity.class).setup().get();
        TextView note = form.findViewById(R.id.tv_note2);
        ClickableSpan[] links = ((Spanned) note.getText()).getSpans(0, note.length(), ClickableSpan.class);
        links[0].onClick(note);
        assertTrue(shadowOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).innerText()
                .contains(form.getString(R.string.terms_title)));
        links[1].onClick(note);
        assertTrue(shadowOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).innerText()
                .contains(form.getString(R.string.privacy_text)));
    }
}
