/*
 * Decides where the app starts. onCreate checks the network, wires a reload button and a label
 * that dials the support number, then runs Initialize. Initialize reads the saved username and
 * password from the default SharedPreferences. When both are present it posts them, with the app
 * token and saved UUID, to Url.loginUrl; a success answer rewrites the profile into those
 * preferences, fills static fields on Common and opens HomeActivity. The other paths lead to
 * RecoverPasswordActivity. md5 is a standalone hex digest helper.
 */
package ir.weldavex.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.weldavex.user.utils.Common;
import ir.weldavex.user.utils.Url;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    /**
     * Default SharedPreferences of the app; holds the saved login and the profile fields
     * Initialize writes on success, which other screens read back (id, AppToken, share_key).
     */
    SharedPreferences userPref;
    Button bt_reload;
    TextView txt_brand;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        bt_reload = findViewById(R.id.bt_reload);
        txt_brand = findViewById(R.id.txt_brand);
        userPref = PreferenceManager.getDefaultSharedPreferences(SplashActivity.this);

        // Being offline only reveals the reload button and phone label and shows an error;
        // Initialize below still runs.
        if (!Common.isNetworkAvailable(SplashActivity.this))
        {
            bt_reload.setVisibility(View.VISIBLE);
            txt_brand.setVisibility(View.VISIBLE);
            Common.showLoginRegisterMkError(SplashActivity.this,"اینترنت شما قطع است لطفا برسی کنید");
        }


        bt_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // recreate() runs onCreate again, repeating the network check and the login
                // attempt.
                recreate();
            }
        });

        txt_brand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    // The tel: scheme makes ACTION_DIAL open the dialer with Url.phone filled in;
                    // a failure to start it, such as having no dialer, is only logged.
                    intent.setData(Uri.parse("tel:" + Url.phone));
                    startActivity(intent);
                } catch (Exception e) {
                    Log.e("e", e.toString());
                }
            }
        });





        Initialize();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Re-runs the saved-login check whenever a result comes back to this activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Initialize();
    }

    /**
     * Both username and password must be non-empty; if either is missing, the user goes straight
     * to RecoverPasswordActivity and the splash closes. user_UUID is sent as stored, so an empty
     * string goes out when none was saved.
     */
    private void Initialize() {
        if (!userPref.getString("username", "").isEmpty() &&
                !userPref.getString("password", "").isEmpty()) {
            // Kept in Common so the success branch stores the same password that this request
            // used.
            Common.Password = userPref.getString("password", "");
            Ion.with(this)
                    .load(Url.loginUrl)
                    .setBodyParameter("username", userPref.getString("username", ""))
                    .setBodyParameter("password", userPref.getString("password", ""))
                    .setBodyParameter("app_token", Url.token_app)
                    .setBodyParameter("uuid", userPref.getString("user_UUID", ""))
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            // The answer is parsed only when Common.ShowHttpErrorMessage returns
                            // true for it; otherwise nothing further happens and the splash stays
                            // open.
                            if (Common.ShowHttpErrorMessage(SplashActivity.this, result)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    Log.d("signupUrl", "signupUrl= " + jsonObject.optString("status"));
                                    // appversion is copied whenever the answer has it.
                                    if (jsonObject.has("appversion")) {
                                        Common.appversion = jsonObject.getString("appversion");
                                    }

                                    // Only the statuses success and failed lead anywhere; any
                                    // other value leaves the user on the splash, and a missing
                                    // status key throws into the catch.
                                    if (jsonObject.getString("status").equals("success")) {
                                        // cabDetails and user_Detail arrive as JSON text inside
                                        // string fields, so each is read with getString and parsed
                                        // again.
                                        Common.CabDetail = new JSONArray(jsonObject.getString("cabDetails"));
                                        JSONObject object = new JSONObject(jsonObject.getString("user_Detail"));
                                        // Each field is committed on its own, so if a later key is
                                        // missing from user_Detail, the earlier fields stay saved
                                        // when the catch opens RecoverPasswordActivity.
                                        SharedPreferences.Editor editor = userPref.edit();
                                        editor.putString("id", object.getString("id").toString());
                                        editor.commit();
                                        editor = userPref.edit();
                                        editor.putString("name", object.getString("name").toString());
                                        editor.commit();
                                        editor = userPref.edit();
                                        editor.putString("password", Common.Password);
                                        editor.commit();
                                        editor = userPref.edit();
                                        editor.putString("username", object.getString("username").toString());
                                        editor.commit();
                                        editor = userPref.edit();
                                        editor.putString("mobile", object.getString("mobile").toString());
                                        editor.commit();
                                        editor = userPref.edit();
                                        editor.putString("share_key", object.getString("share_key").toString());
                                        editor.commit();
                                        editor = userPref.edit();
                                        editor.putString("isLogin", "1");
                                        editor.commit();
                                        editor = userPref.edit();
                                        editor.putString("userImage", object.getString("image").toString());
                                        editor.commit();
                                        editor = userPref.edit();
                                        editor.putString("gender", object.getString("gender").toString());
                                        editor.commit();

                                        // wallet_amount must parse as an int. MoneyAmount and
                                        // Ratting live only in Common, while AppToken is also
                                        // saved below for later requests such as the profile
                                        // lookup.
                                        Common.MoneyAmount = object.getInt("wallet_amount");
                                        Common.AppToken = object.getString("AppToken");
                                        Common.Ratting = object.getString("Ratting");

                                        editor = userPref.edit();
                                        editor.putString("AppToken", object.getString("AppToken").toString());
                                        editor.commit();


                                        // finish takes the splash off the back stack, so Back from
                                        // HomeActivity does not return here.
                                        startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                                        finish();
                                    } else if (jsonObject.getString("status").equals("failed")) {
                                        // On failed, the server message is shown and
                                        // RecoverPasswordActivity opens, but the splash is not
                                        // finished.
                                        Common.showLoginRegisterMkError(SplashActivity.this, jsonObject.getString("message"));
                                        startActivity(new Intent(SplashActivity.this, RecoverPasswordActivity.class));

                                    }
                                } catch (JSONException ex) {
                                    startActivity(new Intent(SplashActivity.this, RecoverPasswordActivity.class));
                                }
                            }

                        }
                    });
        } else {
            startActivity(new Intent(SplashActivity.this, RecoverPasswordActivity.class));
            finish();
        }

    }

    /**
     * Wraps the base context with ViewPump so its inflation interceptors apply to this activity's
     * views.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }


    /**
     * Returns the MD5 of s as lowercase hex, 32 characters for the 16-byte digest, or an empty
     * string if MD5 is unavailable; getBytes uses the platform default charset.
     */
    public static String md5(String s) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // 0xFF turns the signed byte into 0..255 and the padding keeps two digits per
                // byte: byte -1 gives 255, so ff, and byte 10 gives a, padded to 0a.
                StringBuilder h = new StringBuilder(Integer.toHexString(0xFF & aMessageDigest));
                while (h.length() < 2)
                    h.insert(0, "0");
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
}
