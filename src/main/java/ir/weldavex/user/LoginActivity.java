/*
 * Logs a user in by phone number. If Common.Mobile is empty, onCreate opens
 * RecoverPasswordActivity. Otherwise it calls sendsms, which requests a verification SMS and
 * starts a 60-second countdown on the resend link. The SMS reply may reveal the name and referral
 * fields for a new user. Sign-in checks the numeric password, hashes it with md5 and posts it with
 * the mobile number to the login URL. On success the user details are written to the default
 * SharedPreferences and to Common's static fields, and HomeActivity is started as the root of a
 * new task; resendTimer is shared between resendsms and onDestroy.
 */
package ir.weldavex.user;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.victor.loading.rotate.RotateLoading;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.weldavex.user.utils.Common;
import ir.weldavex.user.utils.Url;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    EditText edit_username, edit_password, edit_reagent_code;
    Button bt_signin;
    TextView txt_resend_sms, txt_sign_in_logo;
    Typeface IRANSans_Bold, IRANSans_Regular, Roboto_Bold;
    Common common = new Common();
    int statue = 1;
    String seccode;
    int counter;
    CountDownTimer resendTimer;
    LinearLayout layout_login_main;
    String gender = "";
    RelativeLayout rlMainView;
    TextView tvTitle;
    Dialog ProgressDialog;
    RotateLoading cusRotateLoading;
    Typeface regularRoboto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        rlMainView = findViewById(R.id.rlMainView);
        tvTitle = findViewById(R.id.tvTitle);
        layout_login_main = findViewById(R.id.layout_login_main);
        edit_username = findViewById(R.id.edit_username);
        edit_reagent_code = findViewById(R.id.edit_reagent_code);
        edit_password = findViewById(R.id.edit_password);
        // The number input class together with the password transformation gives a numeric
        // keyboard with masked input. The key listener below accepts only the ten digits, so a
        // valid 6–32 character password is 6–32 digits.
        edit_password.setInputType(InputType.TYPE_CLASS_NUMBER);
        edit_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
        DigitsKeyListener keyListener = DigitsKeyListener.getInstance("1234567890");
        edit_password.setKeyListener(keyListener);
        bt_signin = findViewById(R.id.btnSignIn);
        Button bt_signup = findViewById(R.id.btnSignUp);
        txt_resend_sms = findViewById(R.id.txt_resend_sms);
        txt_sign_in_logo = findViewById(R.id.txt_sign_in_logo);

        final SharedPreferences userPref = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);

        // This activity is not finished when it jumps to RecoverPasswordActivity, so the rest of
        // onCreate still runs and the screen remains underneath.
        if (Common.Mobile.isEmpty()) {
            Intent i = new Intent(getBaseContext(), RecoverPasswordActivity.class);
            startActivity(i);
            overridePendingTransition(R.anim.anim_slide_fade_in, R.anim.anim_null);
        } else {
            // The SMS callback uses ProgressDialog and cusRotateLoading, which are only assigned
            // further down. It depends on the reply being delivered after onCreate has returned.
            sendsms();
        }

        // A full-screen translucent dialog that cannot be cancelled. It hosts the spinner that the
        // SMS callback stops.
        ProgressDialog = new Dialog(LoginActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
        ProgressDialog.setContentView(R.layout.custom_progress_dialog);
        ProgressDialog.setCancelable(false);

        cusRotateLoading = ProgressDialog.findViewById(R.id.rotateloading_register);


        bt_signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The password is only validated when a name has been entered
                if (edit_username.getText().toString().trim().length() != 0) {
                    if (edit_password.getText().toString().trim().length() == 0) {
                        Common.showMKPanelError(LoginActivity.this, getResources().getString(R.string.please_enter_password),
                                rlMainView, tvTitle, regularRoboto);
                        return;
                    }
                    // The bounds are inclusive and apply to the trimmed text: "12345" fails, while
                    // "123456" and a 32-digit entry pass.
                    if (edit_password.getText().toString().trim().length() < 6 || edit_password.getText().toString().trim().length() > 32) {
                        Common.showMKPanelError(LoginActivity.this, getResources().getString(R.string.password_length),
                                rlMainView, tvTitle, regularRoboto);
                        return;
                    }
                }


                if (Common.isNetworkAvailable(LoginActivity.this)) {
                    // The hash is stored in Common and in preferences before the request is sent,
                    // so it is kept even if the login later fails.
                    Common.Password = md5(edit_password.getText().toString().trim());

                    final SharedPreferences.Editor editpassword = userPref.edit();
                    editpassword.putString("password", Common.Password);
                    editpassword.commit();

                    try {
                        // The same trimmed input is hashed again, so this value equals
                        // Common.Password.
                        final String password = md5(edit_password.getText().toString().trim());
                        // The uuid falls back to an empty string when "user_UUID" was never saved.
                        // The gender field keeps its initial empty value in this class.
                        Ion.with(LoginActivity.this)
                                .load(Url.loginUrl)
                                .setBodyParameter("username", Common.Mobile)
                                .setBodyParameter("password", password)
                                .setBodyParameter("name", edit_username.getText().toString())
                                .setBodyParameter("keycoupon", edit_reagent_code.getText().toString().trim())
                                .setBodyParameter("gender", gender)
                                .setBodyParameter("app_token", Url.token_app)
                                .setBodyParameter("uuid", userPref.getString("user_UUID", ""))
                                .asString()
                                .setCallback(new FutureCallback<String>() {
                                    @Override
                                    public void onCompleted(Exception e, String result) {

                                        // A null result means the request itself failed. In that
                                        // case only the generic server-error message is shown.
                                        if (result != null) {
                                            try {
                                                JSONObject jsonObject = new JSONObject(result);

                                                // Only "success" and "failed" are handled. Any other
                                                // status value ends the callback with no message and
                                                // no navigation.
                                                if (jsonObject.getString("status").equals("success")) {

                                                    // The cab list is re-parsed from the string form of
                                                    // the "cabDetails" field into Common.CabDetail.
                                                    Common.CabDetail = new JSONArray(jsonObject.getString("cabDetails"));

                                                    JSONObject jsonUserDetail = new JSONObject(jsonObject.getString("user_Detail"));

                                                    final SharedPreferences.Editor editid = userPref.edit();
                                                    editid.putString("id", jsonUserDetail.getString("id").toString());
                                                    editid.commit();

                                                    final SharedPreferences.Editor editname = userPref.edit();
                                                    editname.putString("name", jsonUserDetail.getString("name").toString());
                                                    editname.commit();

                                                    final SharedPreferences.Editor editpassword = userPref.edit();
                                                    editpassword.putString("password", Common.Password);
                                                    editpassword.commit();

                                                    final SharedPreferences.Editor editusername = userPref.edit();
                                                    editusername.putString("username", Common.Mobile);
                                                    editusername.commit();

                                                    final SharedPreferences.Editor editmobile = userPref.edit();
                                                    editmobile.putString("mobile", jsonUserDetail.getString("mobile").toString());
                                                    editmobile.commit();

                                                    final SharedPreferences.Editor editemail = userPref.edit();
                                                    editemail.putString("email", jsonUserDetail.getString("email").toString());
                                                    editemail.commit();

                                                    final SharedPreferences.Editor editsharekey = userPref.edit();
                                                    editsharekey.putString("share_key", jsonUserDetail.getString("share_key").toString());
                                                    editsharekey.commit();

                                                    // The login flag is stored as the string "1", not as
                                                    // a boolean.
                                                    final SharedPreferences.Editor editisLogin = userPref.edit();
                                                    editisLogin.putString("isLogin", "1");
                                                    editisLogin.commit();

                                                    final SharedPreferences.Editor editimg = userPref.edit();
                                                    editimg.putString("userImage", jsonUserDetail.getString("image").toString());
                                                    editimg.commit();

                                                    final SharedPreferences.Editor editdate = userPref.edit();
                                                    editdate.putString("date_of_birth", jsonUserDetail.getString("dob").toString());
                                                    editdate.commit();

                                                    final SharedPreferences.Editor edituserGender = userPref.edit();
                                                    edituserGender.putString("gender", jsonUserDetail.getString("gender").toString());
                                                    edituserGender.commit();
                                                    Common.MoneyAmount = jsonUserDetail.getInt("wallet_amount");
                                                    Common.AppToken = jsonUserDetail.getString("AppToken");
                                                    Common.Ratting = jsonUserDetail.getString("Ratting");

                                                    final SharedPreferences.Editor editAppToken = userPref.edit();
                                                    editAppToken.putString("AppToken", jsonUserDetail.getString("AppToken").toString());
                                                    editAppToken.commit();

                                                    final SharedPreferences.Editor editMoneyAmount = userPref.edit();
                                                    editMoneyAmount.putString("MoneyAmount", jsonUserDetail.getString("wallet_amount").toString());
                                                    editMoneyAmount.commit();

                                                    Toast.makeText(LoginActivity.this, "تبریک می گم ورود با موفقت انجام شده و در حال وارد شدن هستید.", Toast.LENGTH_LONG).show();
                                                    Intent go_home = new Intent(LoginActivity.this, HomeActivity.class);
                                                    go_home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                                    // setFlags replaces the CLEAR_TOP added on the line
                                                    // above, so the intent leaves with CLEAR_TASK and
                                                    // NEW_TASK. Together these empty the current task
                                                    // and start HomeActivity as its root; finish() then
                                                    // closes this screen.
                                                    go_home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                    go_home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    startActivity(go_home);
                                                    finish();
                                                } else if (jsonObject.getString("status").equals("failed")) {
                                                    Log.d("signupUrl", "signupUrl status = " + jsonObject.getString("status"));


                                                    // For a "failed" status the server's own "message"
                                                    // text is shown to the user.
                                                    common.showLoginRegisterMkError(LoginActivity.this, jsonObject.getString("message"));

                                                }

                                            } catch (Exception e1) {
                                                Log.d("signupUrl", "signupUrl error = " + e1.getMessage());
                                                // Any JSON problem in the reply, including a missing
                                                // field, ends here with a fixed retry message.
                                                common.showLoginRegisterMkError(LoginActivity.this, "خطایی رخ داده است لطفا دوباره امتحان کنید");


                                                e1.printStackTrace();
                                            }
                                        } else {
                                            common.showLoginRegisterMkError(LoginActivity.this, getResources().getString(R.string.server_error));
                                        }
                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("signupUrl", "signupUrl error = " + e.toString());

                    }

                } else
                    Common.showInternetInfo(LoginActivity.this, "");
            }
        });

        bt_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sign-up leads to the same RecoverPasswordActivity that onCreate opens when no
                // mobile number is known.
                Intent i = new Intent(getBaseContext(), RecoverPasswordActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.anim_slide_fade_in, R.anim.anim_null);
            }
        });

        txt_resend_sms.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Resending restarts the countdown as well as the request. The link is made
                // unclickable on every tick, so it cannot be pressed again until the timer
                // finishes.
                sendsms();
            }

        });

        layout_login_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap anywhere on the main layout dismisses rlMainView only while it is visible.
                // The isFinishing check skips the animation on a closing activity.
                if (rlMainView.getVisibility() == View.VISIBLE) {
                    if (!isFinishing()) {
                        // With RELATIVE_TO_SELF the Y end value is a multiple of the view's own
                        // height. -100 moves the panel up one hundred heights in 10 ms, so it
                        // leaves the screen almost at once.
                        TranslateAnimation animate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                                Animation.RELATIVE_TO_SELF, -100);
                        animate.setDuration(10);
                        animate.setFillAfter(true);
                        rlMainView.startAnimation(animate);
                        animate.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation arg0) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation arg0) {
                            }

                            @Override
                            public void onAnimationEnd(Animation arg0) {
                                // Once off screen the panel is set to GONE, so it stops taking
                                // space and the visibility check above fails until it is shown
                                // again.
                                rlMainView.setVisibility(View.GONE);

                            }
                        });
                    }
                }

            }
        });
        Common.ValidationGone(LoginActivity.this,rlMainView,edit_username);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context routes every view this activity inflates through ViewPump's
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Returns the MD5 digest as 32 lowercase hex characters. It returns an empty string if the
     * platform has no MD5 provider. The input bytes come from the platform default charset, and a
     * null argument throws.
     */
    public static String md5(String string) {
        String md5 = "";
        MessageDigest digester;
        try {
            digester = MessageDigest.getInstance("MD5");

            digester.update(string.getBytes());
            byte[] hash = digester.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte b : hash) {
                // Masking with 0xFF stops sign extension. For example, byte -1 becomes "ff" rather
                // than "ffffffff", and byte 0x0a becomes "a", which the loop below pads to "0a".
                String single = Integer.toHexString(0xFF & b);
                while (single.length() < 2) {
                    single = "0" + single;
                }
                hexString.append(single);
            }
            md5 = hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5;
    }

    void sendsms() {

        // The countdown starts before the request goes out, so the resend link is locked even
        // while the SMS call is still pending.
        resendsms();

        // 60 * 60 * 1000 is 3,600,000 ms, so the request may wait up to one hour.
        Ion.with(LoginActivity.this)
                .load(Url.SendSMS).setTimeout(60 * 60 * 1000)
                .setBodyParameter("mobile", Common.Mobile)
                .setBodyParameter("sendtype", "user")
                .setBodyParameter("app_token", Url.token_app)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        Log.e("img_pickup_add", result + "==" + e);
                        ProgressDialog.cancel();
                        cusRotateLoading.stop();
                        // Success is judged only by the absence of an exception, so the sent
                        // message appears before the body is checked.
                        Toast.makeText(LoginActivity.this, e == null ? "اس ام اس ارسال شد" : getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        if (e == null) {
                            try {
                                JSONObject res = new JSONObject(result.toString());
                                Log.e("img_pickup_add", res + "");
                                // A "newusser" value of "1" reveals the name and referral fields.
                                // A non-empty name in turn turns on the password checks in the
                                // sign-in handler. A missing key throws a JSONException, which is
                                // caught, and the fields stay hidden.
                                if (res.getString("newusser").equals("1")) {
                                    edit_username.setVisibility(View.VISIBLE);
                                    edit_reagent_code.setVisibility(View.VISIBLE);
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                });
    }

    void resendsms() {
        counter = 59;
        // The timer runs 60,000 ms with a 1,000 ms tick. Each call builds a new timer and stores
        // it in resendTimer.
        resendTimer = new CountDownTimer(60000, 1000) {

            public void onTick(long millisUntilFinished) {
                txt_resend_sms.setClickable(false);
                txt_resend_sms.setText(counter + "");
                // This text replaces the one set just above. Whole seconds left are shown, so
                // 59,999 ms remaining displays as 59.
                txt_resend_sms.setText((millisUntilFinished / 1000) + "  ثانیه برای ارسال کد مجدد ");
                counter--;
            }

            public void onFinish() {
                txt_resend_sms.setText("Finished");
                txt_resend_sms.setText("ارسال دوباره کد تایید");
                // The link becomes clickable again only when the full minute has run out.
                txt_resend_sms.setClickable(true);
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks from touching views of a destroyed activity. The null check
        // covers the path where sendsms never ran because Common.Mobile was empty.
        if (resendTimer != null) resendTimer.cancel();
    }
}
