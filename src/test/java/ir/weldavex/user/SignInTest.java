package ir.weldavex.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import org.junit.Test;

public class SignInTest extends AppCase {

    @Test
    public void newUserSignsUpWithTheSmsCodeAndNameAndReachesTheMap() {
        signUp("09120000001", "Sara");
        assertEquals("09120000001", PreferenceManager.getDefaultSharedPreferences(app).getString("username", ""));
        assertEquals("Sara", PreferenceManager.getDefaultSharedPreferences(app).getString("name", ""));
    }
}
