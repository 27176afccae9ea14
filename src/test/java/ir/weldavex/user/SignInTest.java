/*
 * Drives SMS sign-in from the phone screen (RecoverPasswordActivity) to LoginActivity and on to
 * HomeActivity. sendCodeTo is the common first half that the code-entry tests build on. The
 * assertions read the default preferences, the toast text and the activity in front.
 */
package ir.weldavex.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

import ir.weldavex.user.utils.Common;

import org.junit.Test;

public class SignInTest extends AppCase {

    LoginActivity sendCodeTo(String mobile, String answer) {
        // Setting is_showed first keeps the intro from being shown over the phone screen. commit
        // writes the flag synchronously, before the activity opens.
        app.getSharedPreferences("intro", Context.MODE_PRIVATE).edit().putBoolean("is_showed", true).commit();
        Activity phone = open(RecoverPasswordActivity.class);
        type(phone, R.id.edit_mobile, mobile);
        click(phone, R.id.bt_send);
        LoginActivity login = waitFor(LoginActivity.class);
        // The check is written as answer.equals(toast()) so that a null toast, before any message
        // appears, just keeps it waiting.
        until(() -> answer.equals(toast()));
        return login;
    }

    @Test
    public void newUserSignsUpWithTheSmsCodeAndNameAndReachesTheMap() {
        signUp("09120000001", "Sara");
        assertEquals("09120000001", PreferenceManager.getDefaultSharedPreferences(app).getString("username", ""));
        assertEquals("Sara", PreferenceManager.getDefaultSharedPreferences(app).getString("name", ""));
    }

    @Test
    public void emptyPhoneNumberIsRefused() {
        app.getSharedPreferences("intro", Context.MODE_PRIVATE).edit().putBoolean("is_showed", true).commit();
        Activity phone = open(RecoverPasswordActivity.class);
        click(phone, R.id.bt_send);
        host.run(300);
        assertEquals("لطفا شماره موبایل خود را وارد کنید", toast());
        assertTrue(host.front() instanceof RecoverPasswordActivity);
        // Common.Mobile stays empty, so a refused number is not recorded.
        assertEquals("", Common.Mobile);
    }

    @Test
    public void aCodeThatCannotBeSentShowsTheServerError() {
        backend.stop();
        // The expected toast is the app's server_error resource, not a server message, since
        // nothing answered.
        sendCodeTo("09120000006", app.getString(R.string.server_error));
    }

    @Test
    public void wrongCodeIsRefusedWithTheServersMessage() {
        LoginActivity login = sendCodeTo("09120000004", "اس ام اس ارسال شد");
        login.edit_username.setText("Sara");
        // Chooses a code that is sure to be wrong: if the backend issued 111111 it types 222222,
        // otherwise 111111.
        login.edit_password.setText(backend.codes.get("09120000004").equals("111111") ? "222222" : "111111");
        click(login, R.id.btnSignIn);
        until(() -> "کد تایید اشتباه است".equals(toast()));
        host.run(300);
        assertTrue(host.front() instanceof LoginActivity);
    }

    @Test
    public void returningUserSignsInWithTheNewCodeWithoutAName() {
        signUp("09120000005", "Sara");
        // A new host starts the second pass with no activities left from the sign-up. The test
        // relies on the stored preferences and the backend's codes carrying over.
        host = new AppHost();
        LoginActivity login = sendCodeTo("09120000005", "اس ام اس ارسال شد");
        assertFalse(login.edit_username.isShown());
        login.edit_password.setText(backend.codes.get("09120000005"));
        click(login, R.id.btnSignIn);
        waitFor(HomeActivity.class);
        // Nothing was typed for the name this time, so the one stored by the first sign-up is
        // expected to remain.
        assertEquals("Sara", PreferenceManager.getDefaultSharedPreferences(app).getString("name", ""));
    }
}
