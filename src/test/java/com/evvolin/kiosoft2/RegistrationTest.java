package com.evvolin.kiosoft2;

import static com.evvolin.kiosoft2.SigninTest.dialogAfter;
import static com.evvolin.kiosoft2.SigninTest.next;
import static com.evvolin.kiosoft2.SigninTest.nextIntent;
import static com.evvolin.kiosoft2.SigninTest.openSignin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.fragment.RegistrationSMSCodeFragment;
import com.evvolin.kiosoft2.utils.customview.FormatXEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    private final SigninTest mSignin = new SigninTest();// its stand-ins and steps

    @Before
    public void setUp() throws Exception {
        mSignin.setUp();
    }

    @After
    public void tearDown() throws Exception {
        mSignin.tearDown();
    }

    private static void fill(Activity form, String email, String password) {
        ((EditText) form.findViewById(R.id.reg_email)).setText(email);
        ((EditText) form.findViewById(R.id.reg_pwrd)).setText(password);
        ((EditText) form.findViewById(R.id.reg_pwrd_confirm)).setText(password);
        ((CheckBox) form.findViewById(R.id.cb_note2)).setChecked(true);
    }

    @Test
    public void registersByEmailOnTheLegacyForm() throws Exception {
        openSignin();
        AppConfig.LAUNDRY_PORTAL_VERSION = "2.1.0.0";// a location on a 2.1 portal, as the vendor chain copies it
        RegistrationActivity form = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        fill(form, "legacy@example.com", "secret34");
        shadowOf(form).setCurrentFocus(form.findViewById(R.id.reg_pwrd_confirm));// typed last
        form.findViewById(R.id.tv_submit).performClick();
        dialogAfter(null).getButton(DialogInterface.BUTTON_POSITIVE).performClick();// "Congratulations!", then signed in
        assertEquals(MainActivity.class.getName(), next(form));
        assertEquals("legacy@example.com", AppConfig.USER_NAME);
    }

    @Test
    public void legacyFormSubmittedUntouchedStaysOpen() throws Exception {
        openSignin();
        AppConfig.LAUNDRY_PORTAL_VERSION = "2.1.0.0";
        RegistrationActivity form = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        form.findViewById(R.id.tv_submit).performClick();// nothing typed, so nothing has the focus
        assertFalse(form.isFinishing());
    }

    @Test
    public void registersWithEmailPhoneAndSmsCode() throws Exception {
        SigninActivity signin = openSignin();
        signin.findViewById(R.id.signin_reg_btn).performClick();
        Intent v2 = nextIntent(signin);
        assertEquals(RegistrationV2Activity.class.getName(), v2.getComponent().getClassName());
        RegistrationV2Activity form = Robolectric.buildActivity(RegistrationV2Activity.class, v2).setup().get();
        fill(form, "new.tenant@example.com", "secret56");
        ((EditText) form.findViewById(R.id.reg_phone)).setText("6175550199");
        form.findViewById(R.id.tv_submit).performClick();
        SigninTest.enterSmsCode(form, mSignin.mServer, "6175550199");
        dialogAfter(null).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(MainActivity.class.getName(), next(form));
        assertEquals("new.tenant@example.com", AppConfig.USER_NAME);
        assertEquals("6175550199", AppConfig.USER_PHONE);
    }

    @Test
    public void legacyFormAtPortal2100SendsTheSmsCode() throws Exception {
        openSignin();
        AppConfig.LAUNDRY_PORTAL_VERSION = "2.1.0.0";// exactly 2100: the verify row shows
        AppConfig.SMS_Ability = "1";
        AppConfig.BONUS_Ability = "1";
        RegistrationActivity form = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        assertEquals(View.VISIBLE, form.findViewById(R.id.rl_sms_verify).getVisibility());
        fill(form, "legacy.sms@example.com", "secret34");
        ((CheckBox) form.findViewById(R.id.cb_note)).setChecked(true);
        ((EditText) form.findViewById(R.id.reg_phone)).setText("6175550177");
        shadowOf(form).setCurrentFocus(form.findViewById(R.id.reg_phone));
        form.findViewById(R.id.tv_submit).performClick();
        dialogAfter(null).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(MainActivity.class.getName(), next(form));
        assertNotNull(mSignin.mServer.smsCode("6175550177"));
    }

    @Test
    public void smsPageStaysWhenTheScreenTurns() throws Exception {
        openSignin();
        ActivityController<RegistrationV2Activity> screen = Robolectric.buildActivity(RegistrationV2Activity.class).setup();
        fill(screen.get(), "turned@example.com", "secret56");
        ((EditText) screen.get().findViewById(R.id.reg_phone)).setText("6175550166");
        screen.get().findViewById(R.id.tv_submit).performClick();
        for (int i = 0; i < 250 && mSignin.mServer.smsCode("6175550166") == null; i++) SigninTest.idle();
        screen.recreate();
        assertTrue(screen.get().getSupportFragmentManager().findFragmentById(R.id.registration_fragment_container)
                instanceof RegistrationSMSCodeFragment);
    }

    @Test
    public void leavingTheFormWhileItIsCheckedDoesNotCrash() throws Exception {
        openSignin();
        ActivityController<RegistrationV2Activity> screen = Robolectric.buildActivity(RegistrationV2Activity.class).setup();
        fill(screen.get(), "tenant@example.com", "secret56");// already registered: the server refuses it
        ((EditText) screen.get().findViewById(R.id.reg_phone)).setText("6175550155");
        synchronized (mSignin.mServer) {// the server answers once the screen is gone
            screen.get().findViewById(R.id.tv_submit).performClick();
            screen.pause().stop().destroy();
        }
        for (int i = 0; i < 50; i++) SigninTest.idle();
    }

    @Test
    public void olderPortalFormTakesAPhoneCommittedAtOnce() throws Exception {
        openSignin();
        AppConfig.LAUNDRY_PORTAL_VERSION = "2.3.0.0";// before 2.3.8: the form's own (XXX) XXX-XXXX field
        RegistrationV2Activity form = Robolectric.buildActivity(RegistrationV2Activity.class).setup().get();
        fill(form, "older.portal@example.com", "secret78");
        FormatXEditText phone = form.findViewById(R.id.reg_phone2);
        phone.getEditText().setText("617555");// pasted, or committed by the input method
        form.findViewById(R.id.tv_submit).performClick();
        assertEquals(form.getString(R.string.number_10_digits), shadowOf(dialogAfter(null)).getMessage());
        phone.getEditText().setText("0199");
        ViewGroup cells = phone.findViewById(R.id.container_et);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < cells.getChildCount(); i++) {
            shown.append(((TextView) cells.getChildAt(i)).getText());
        }
        assertEquals("(617) 555-0199", shown.toString());
        assertEquals("6175550199", phone.getInputContent());
        form.findViewById(R.id.tv_submit).performClick();// checked by the server, which sends the code
        for (int i = 0; i < 250 && mSignin.mServer.smsCode("6175550199") == null; i++) SigninTest.idle();
        assertNotNull(mSignin.mServer.smsCode("6175550199"));
    }
}
