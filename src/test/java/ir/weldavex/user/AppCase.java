/*
 * Base class of the Robolectric tests. Before each test it starts the Backend, makes a new AppHost
 * and resets the listed Common statics. After each test it finishes the activities, disconnects
 * the socket and stops the backend. Helpers drive screens through views and clicks and step the
 * host until a condition holds within 15 s. The server is also reached with plain HTTP to get
 * expected values. The booking helpers chain as route, then openSheet, then book, each assuming
 * the step before it.
 */
package ir.weldavex.user;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.Backend;
import com.koushikdutta.ion.Ion;
import ir.weldavex.user.utils.Common;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.neshan.core.LngLat;
import org.neshan.ui.MapView;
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
        // These ports match Url.site and Url.socket_url, which the app under test is built with.
        backend = Backend.start(8765, 8766);
        host = new AppHost();
        // Common's fields are static and outlive a test's activities, so each one listed here is
        // set back to its start value.
        Common.Mobile = "";
        Common.Ratting = "0";
        Common.appversion = "0";
        Common.MoneyAmount = 0;
        Common.CabDetail = null;
        Common.tracktruck = null;
        Common.socket = null;
    }

    @After
    public void stopBackend() {
        // Activities are finished from the top down and then destroyed by settle, so they stop
        // before the backend goes away under them.
        for (int i = host.stack.size() - 1; i >= 0; i--) host.stack.get(i).get().finish();
        host.settle();
        // The socket is static and may have been opened by a screen, so it is disconnected before
        // the server stops.
        if (Common.socket != null) Common.socket.disconnect();
        backend.stop();
    }

    protected Activity open(Class<? extends Activity> screen) {
        return host.start(new Intent(app, screen));
    }

    protected <T extends Activity> T waitFor(Class<T> screen) {
        // When the screen does not appear within 15 s of steps, the failure names the class that
        // is actually in front.
        assertTrue("expected " + screen.getSimpleName() + ", front is " + host.front(),
                host.runUntil(() -> screen.isInstance(host.front()), 15000));
        return screen.cast(host.front());
    }

    protected void until(java.util.function.BooleanSupplier done) {
        // Each try runs one host step, so looper work and server answers keep moving while the
        // test waits.
        assertTrue(host.runUntil(done, 15000));
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    protected static void click(Activity screen, int id) {
        // performClick returns false when the view has no click listener, so clicking a view that
        // does nothing fails the test.
        assertTrue(screen.findViewById(id).performClick());
    }

    /** The last intent the app sent outside itself (browser, dialer). */
    protected Intent lastOutside() {
        // Throws if nothing has gone outside the app yet.
        return host.outside.get(host.outside.size() - 1);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * LngLat takes longitude first: for SHOHADA, getX is 49.6892 and getY is 34.0917.
     */
    static final LngLat SHOHADA = new LngLat(49.6892, 34.0917), DANESHGAH = new LngLat(49.6480, 34.0560);

    /** Pans the map to a point, as a drag would. */
    protected void pan(HomeActivity home, LngLat to) {
        ((MapView) home.findViewById(R.id.map)).setFocalPointPosition(to, 0);
        // One step runs what the pan posted to the main looper.
        host.step();
    }

    /** Fixes the pickup at SHOHADA and the drop at DANESHGAH with bt_now and waits for both price answers it asks. */
    protected void route(HomeActivity home) {
        // Each bt_now fixes the point at the map centre, the first as pickup and the second as
        // drop, so the pan before each press chooses the point.
        pan(home, SHOHADA);
        click(home, R.id.bt_now);
        pan(home, DANESHGAH);
        click(home, R.id.bt_now);
        // Ion's pending count for this screen reaching 0 means both price requests have answered;
        // one more step applies them.
        until(() -> Ion.getDefault(home).getPendingRequestCount(home) == 0);
        host.step();
    }

    /** Opens the booking sheet (third bt_now) and waits for the wallet balance in it. */
    protected void openSheet(HomeActivity home) {
        click(home, R.id.bt_now);
        // The sheet counts as ready once the wallet balance text is non-empty.
        until(() -> home.txt_money_amount.length() > 0);
    }

    protected AllTripActivity book(HomeActivity home) {
        openSheet(home);
        // layout_book belongs to the sheet dialog, not the activity, so it is clicked through
        // NowDialog.
        assertTrue(home.NowDialog.findViewById(R.id.layout_book).performClick());
        return waitFor(AllTripActivity.class);
    }

    protected View row(RecyclerView list, int i) {
        // Rows are bound only after the data arrives and a layout pass runs, so this waits for the
        // holder at position i.
        until(() -> list.findViewHolderForAdapterPosition(i) != null);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    protected String token() {
        // The token is empty before signUp, so api calls then go out with an empty app_token.
        return PreferenceManager.getDefaultSharedPreferences(app).getString("AppToken", "");
    }

    protected JSONObject api(String call, String params) throws Exception {
        // params must start with "&", because app_token is already the first query parameter.
        return new JSONObject(get("api/" + call + "?app_token=" + token() + params));
    }

    /** The driver's side of the backend, as a plain request. */
    protected static String get(String path) throws Exception {
        // This request goes straight to the server with URLConnection, outside Ion and the main
        // looper.
        try (InputStream in = new URL("http://127.0.0.1:8765/" + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Signs a new user up from the phone-number screen, past the intro, with the code sent by SMS. */
    protected HomeActivity signUp(String mobile, String name) {
        // Marks the intro as shown so that start goes straight to the phone-number screen.
        app.getSharedPreferences("intro", Context.MODE_PRIVATE).edit().putBoolean("is_showed", true).commit();
        Activity phone = open(RecoverPasswordActivity.class);
        type(phone, R.id.edit_mobile, mobile);
        click(phone, R.id.bt_send);
        LoginActivity login = waitFor(LoginActivity.class);
        until(() -> login.edit_username.isShown());
        login.edit_username.setText(name);
        // seccode must stay null, because the code has to come from the server's SMS and not be
        // chosen by the app.
        assertNull("the app picks no code of its own", login.seccode);
        // The backend records each code it sends by mobile, so the test types the one the user
        // would have received.
        login.edit_password.setText(backend.codes.get(mobile));
        click(login, R.id.btnSignIn);
        // A visible error panel after sign-in would mean the app rejected the code itself.
        assertNotEquals("the sent code fails the app's own check", View.VISIBLE, login.rlMainView.getVisibility());
        return waitFor(HomeActivity.class);
    }
}
