/*
 * Starts the app at SplashActivity under different stored state and backend replies, and checks
 * where it lands. The cases are a fresh install, a saved login, a newer server version, a refused
 * saved login and a down server. introShowed reads the flag that the intro writes when it is left.
 */
package ir.weldavex.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.TextView;

import ir.weldavex.user.utils.Url;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartTest extends AppCase {

    /**
     * Defaults to false, so an install that never wrote the flag counts as not shown.
     */
    boolean introShowed() {
        return app.getSharedPreferences("intro", Context.MODE_PRIVATE).getBoolean("is_showed", false);
    }

    @Test
    public void freshInstallShowsIntroOverPhoneScreenOnceSkipped() {
        open(SplashActivity.class);
        IntroActivity intro = waitFor(IntroActivity.class);
        assertEquals(2, host.stack.size());
        // The phone screen sits under the intro at index 0, so leaving the intro uncovers it.
        assertTrue(host.stack.get(0).get() instanceof RecoverPasswordActivity);
        click(intro, R.id.txtSkip);
        waitFor(RecoverPasswordActivity.class);
        assertTrue(introShowed());

        // A second start, after the flag is stored, goes straight to the phone screen.
        open(SplashActivity.class);
        host.run(500);
        assertTrue(host.front() instanceof RecoverPasswordActivity);
    }

    @Test
    public void startOnTheIntroLastPageStoresIsShowed() {
        open(SplashActivity.class);
        IntroActivity intro = waitFor(IntroActivity.class);
        // Three taps on next only turn its label into the start text. The flag is written by the
        // tap after that.
        for (int i = 0; i < 3; i++) click(intro, R.id.txtNext);
        assertEquals(app.getString(R.string.start), ((TextView) intro.findViewById(R.id.txtNext)).getText().toString());
        assertFalse(introShowed());
        click(intro, R.id.txtNext);
        waitFor(RecoverPasswordActivity.class);
        assertTrue(introShowed());
    }

    @Test
    public void savedLoginSignsInSilentlyToTheMap() {
        signUp("09120000002", "Reza");
        host = new AppHost();
        open(SplashActivity.class);
        waitFor(HomeActivity.class);
        // Only one activity remains, so the splash screen is not left under the map, and no dialog
        // means no update offer.
        assertEquals(1, host.stack.size());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aNewerVersionOnTheServerIsOfferedOnTheNextStart() throws Exception {
        signUp("09120000004", "Reza");
        // Set after sign-up, so only the next start sees the higher version.
        backend.data.addProperty("appversion", "2");
        host = new AppHost();
        open(SplashActivity.class);
        waitFor(HomeActivity.class);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offer.isShowing());
        assertTrue(offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        host.step();
        // The positive button sends the user outside the app to the update address.
        assertEquals(Url.update, lastOutside().getDataString());
        assertTrue(get("update").contains("به روز رسانی"));
    }

    @Test
    public void savedLoginTheServerRefusesLandsOnPhoneScreenWithItsMessage() {
        signUp("09120000003", "Reza");
        // Replaces the stored password with the hash of another code in the same md5 form, so only
        // its value is wrong.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("password", LoginActivity.md5("000000")).commit();
        host = new AppHost();
        open(SplashActivity.class);
        waitFor(RecoverPasswordActivity.class);
        assertEquals("کد تایید اشتباه است", toast());
    }

    @Test
    public void savedLoginWithTheServerDownShowsServerErrorAndWaits() {
        signUp("09120000006", "Reza");
        backend.stop();
        host = new AppHost();
        open(SplashActivity.class);
        until(() -> app.getString(R.string.server_error).equals(toast()));
        // With no reply the app is expected to stay on the splash screen rather than move on.
        host.run(500);
        assertTrue(host.front() instanceof SplashActivity);
    }
}
