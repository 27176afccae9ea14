package ir.weldavex.user;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.Backend;
import ir.weldavex.user.utils.Common;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The app on its host against a fresh stand-in backend, with helpers to act as the user would. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public abstract class AppCase {

    protected Backend backend;
    protected AppHost host;
    protected final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start(8765, 8766);
        host = new AppHost();
        Common.Mobile = "";
        Common.Ratting = "0";
        Common.MoneyAmount = 0;
        Common.CabDetail = null;
        Common.tracktruck = null;
        Common.socket = null;
    }

    @After
    public void stopBackend() {
        if (Common.socket != null) Common.socket.disconnect();
        backend.stop();
    }

    protected Activity open(Class<? extends Activity> screen) {
        return host.start(new Intent(app, screen));
    }

    protected <T extends Activity> T waitFor(Class<T> screen) {
        assertTrue("expected " + screen.getSimpleName() + ", front is " + host.front(),
                host.runUntil(() -> screen.isInstance(host.front()), 15000));
        return screen.cast(host.front());
    }

    protected void until(java.util.function.BooleanSupplier done) {
        assertTrue(host.runUntil(done, 15000));
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    protected static void click(Activity screen, int id) {
        assertTrue(screen.findViewById(id).performClick());
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The driver's side of the backend, as a plain request. */
    protected static String get(String path) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:8765/" + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Signs a new user up from the phone-number screen, past the intro, with the code sent by SMS. */
    protected HomeActivity signUp(String mobile, String name) {
        app.getSharedPreferences("intro", Context.MODE_PRIVATE).edit().putBoolean("is_showed", true).commit();
        Activity phone = open(RecoverPasswordActivity.class);
        type(phone, R.id.edit_mobile, mobile);
        click(phone, R.id.bt_send);
        LoginActivity login = waitFor(LoginActivity.class);
        until(() -> login.edit_username.isShown());
        login.edit_username.setText(name);
        login.edit_password.setText(login.seccode);
        click(login, R.id.btnSignIn);
        return waitFor(HomeActivity.class);
    }
}
