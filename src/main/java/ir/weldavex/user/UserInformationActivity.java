/*
 * Shows the user's profile figures. onCreate builds a loading dialog, the side menu, typefaces and
 * button handlers, and fills the fields with zero placeholders and the wallet amount held in
 * Common; it then calls GetUserInformation and shows the dialog. GetUserInformation posts the
 * saved id and AppToken, which the splash login wrote to the default preferences, to
 * Url.UserInformation. Its callback hides the dialog and then either fills the fields and updates
 * Common.MoneyAmount or shows a server error. The referral code field drives the share button and
 * the copy to clipboard.
 */
package ir.weldavex.user;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.special.ResideMenu.ResideMenu;
import com.victor.loading.rotate.RotateLoading;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.weldavex.user.utils.Common;
import ir.weldavex.user.utils.Url;

import java.util.Arrays;

public class UserInformationActivity extends AppCompatActivity {
    ResideMenu resideMenu;
    RelativeLayout layout_slidemenu, layout_back_arrow;
    Typeface IRANSans_Regular, IRANSans_Bold;
    TextView txt_travel_distance_title,
            txt_score_title,
            txt_discount_title,
            txt_travel_number_title,
            txt_travel_number_value,
            txt_travel_distance_value,
            txt_score_value,
            txt_discount_value,
            txt_user_information,
            txt_reagent_code_title,
            txt_reagent_code_value,
            txt_money_value;

    Button charge_btn, share_app_btn;
    /**
     * Full-screen translucent dialog holding the spinner; setCancelable(false) keeps the user from
     * dismissing it, so only the request callback closes it.
     */
    Dialog ProgressDialog;
    RotateLoading cusRotateLoading;
    SharedPreferences userPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_information);
        userPref = PreferenceManager.getDefaultSharedPreferences(this);


        ProgressDialog = new Dialog(UserInformationActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
        ProgressDialog.setContentView(R.layout.custom_progress_dialog);
        ProgressDialog.setCancelable(false);
        cusRotateLoading = ProgressDialog.findViewById(R.id.rotateloading_register);

        layout_back_arrow = this.findViewById(R.id.layout_back_arrow);




        // Same menu setup as the other screens: both layouts left_menu, left swipe disabled,
        // opened from the right by layout_slidemenu.
        resideMenu = new ResideMenu(this,R.layout.left_menu, R.layout.left_menu);
        resideMenu.setBackground(R.drawable.background);
        resideMenu.attachToActivity(UserInformationActivity.this);
        resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_LEFT);
        resideMenu.setUse3D(true);

        // user information is the tag Common.SlideMenuDesign receives for this screen.
        new Common().SlideMenuDesign(resideMenu,UserInformationActivity.this,"user information");

        layout_slidemenu = this.findViewById(R.id.layout_slidemenu);
        layout_slidemenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (resideMenu.isOpened()){
                    resideMenu.closeMenu();
                }else {
                    resideMenu.openMenu(ResideMenu.DIRECTION_RIGHT);
                }
            }
        });



        layout_back_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        //fonts
        String directory = "fonts/";
        String extension = ".ttf";

        // Both names build the asset path fonts/IRANSansMobile.ttf, so IRANSans_Regular and
        // IRANSans_Bold are loaded from the same file.
        String regular= directory +"IRANSansMobile" + extension;
        String bold= directory +"IRANSansMobile" + extension;

        IRANSans_Bold = Typeface.createFromAsset(this.getAssets(),bold);
        IRANSans_Regular = Typeface.createFromAsset(this.getAssets(),regular);


        txt_user_information = this.findViewById(R.id.txt_user_information);

        txt_travel_number_value = this.findViewById(R.id.txt_travel_number_value);
        txt_travel_number_title = this.findViewById(R.id.txt_travel_number_title);

        txt_travel_distance_value = this.findViewById(R.id.txt_travel_distance_value);
        txt_travel_distance_title = this.findViewById(R.id.txt_travel_distance_title);

        txt_score_value = this.findViewById(R.id.txt_score_value);
        txt_score_title = this.findViewById(R.id.txt_score_title);

        txt_discount_value = this.findViewById(R.id.txt_discount_value);
        txt_discount_title = this.findViewById(R.id.txt_discount_title);
        txt_travel_distance_title = this.findViewById(R.id.txt_travel_distance_title);
        charge_btn = this.findViewById(R.id.charge_btn);
        share_app_btn = this.findViewById(R.id.share_app_btn);
        txt_money_value = this.findViewById(R.id.txt_money_value);
        txt_reagent_code_value = this.findViewById(R.id.txt_reagent_code_value);
        txt_reagent_code_title = this.findViewById(R.id.txt_reagent_code_title);




        // Titles, buttons and the referral code get IRANSans_Bold; the figure values get
        // IRANSans_Regular.
        txt_user_information.setTypeface(IRANSans_Bold);

        txt_travel_number_value.setTypeface(IRANSans_Regular);
        txt_travel_number_title.setTypeface(IRANSans_Bold);

        txt_travel_distance_value.setTypeface(IRANSans_Regular);
        txt_travel_distance_title.setTypeface(IRANSans_Bold);

        txt_score_value.setTypeface(IRANSans_Regular);
        txt_score_title.setTypeface(IRANSans_Bold);

        txt_discount_value.setTypeface(IRANSans_Regular);
        txt_discount_title.setTypeface(IRANSans_Bold);
        txt_travel_distance_title.setTypeface(IRANSans_Bold);
        charge_btn.setTypeface(IRANSans_Bold);
        share_app_btn.setTypeface(IRANSans_Bold);
        txt_reagent_code_value.setTypeface(IRANSans_Bold);
        txt_reagent_code_title.setTypeface(IRANSans_Bold);



        // Opens ChargeMoneyActivity on top; this screen stays in the stack, and its figures are
        // not refreshed on return because the request runs only from onCreate.
        charge_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserInformationActivity.this,ChargeMoneyActivity.class);
                startActivity(intent);
            }
        });


        share_app_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing needs a non-blank code on screen, which stays empty until the request
                // fills it, yet the message uses share_key from preferences rather than the shown
                // text. When the server sends a null share_user_key the field shows -, which is
                // non-blank, so sharing is still allowed.
                if (txt_reagent_code_value.getText().toString().trim().length() != 0 ) {
                    String message = " با معرفی اپلیکیشن به دوستان خود با نصب آن از تخفیف اپ نمونه استفاده کنید. " + "  \n   " + "کد معرف شما: " + userPref.getString("share_key", "") + "\n" + " لینک دانلود :" + "https://app-download.example" + "\n";
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                    sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                    startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_ctapp_reagent_code)));
                }
            }
        });

        txt_reagent_code_value.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies exactly what is shown, so the placeholder - is copied too when the server
                // had no key.
                if (txt_reagent_code_value.getText().toString().trim().length() != 0 ) {
                    setClipboard(txt_reagent_code_value.getText().toString());
                }
            }
        });

        // Placeholders that show until the answer arrives and stay if it fails; the wallet starts
        // from the amount the splash login stored in Common.
        txt_travel_number_value.setText("0 عدد ");
        txt_travel_distance_value.setText("0 کیلومتر ");
        txt_score_value.setText("0");
        txt_discount_value.setText("0");
        txt_money_value.setText(Common.MoneyAmount + " تومان ");
        txt_reagent_code_value.setText("");

        // The request is sent before the dialog is shown; its callback later cancels the dialog
        // and stops the spinner.
        GetUserInformation();
        ProgressDialog.show();
        cusRotateLoading.start();

    }

    /**
     * Closes an open side menu first; otherwise calls finish directly instead of the default Back
     * handling.
     */
    @Override
    public void onBackPressed() {
         if (resideMenu.isOpened()){
            resideMenu.closeMenu();
        }else {
             finish();
         }
    }


    /**
     * Sends id and AppToken from preferences, or empty strings if they were never saved. The try
     * covers only building and sending the request; the callback runs later, outside it.
     */
    private void GetUserInformation() {
        try {

            String UserID = userPref.getString("id", "");

            Log.e("UserInformation","UserInformation UserID = "+UserID);


            // The timeout is 60 * 60 * 1000 ms = 3,600,000 ms, one hour, and the dialog stays up
            // until the callback runs.
            Ion.with(UserInformationActivity.this)
                    .load(Url.UserInformation)
                    .setTimeout(60 * 60 * 1000)
                    .setBodyParameter("id", UserID)
                    .setBodyParameter("app_token", userPref.getString("AppToken",""))
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {

                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            Log.e("UserInformation","UserInformation = "+result+"=="+e);

                            // The dialog closes before the result is checked, so it goes away on
                            // success and on error alike.
                            ProgressDialog.cancel();
                            cusRotateLoading.stop();

                            // The figures are shown only when amount, distance, complete_travel,
                            // final_amount, cancel_travel and share_user_key are all present; any
                            // other answer, such as an error object, shows the server error.
                            if (e == null && result.keySet().containsAll(Arrays.asList("amount", "distance",
                                    "complete_travel", "final_amount", "cancel_travel", "share_user_key"))) {
                                Log.e("UserInformation","UserInformation JSON = "+result.getAsJsonObject());

                                // A null amount resets Common.MoneyAmount to 0, so the value
                                // shared with other screens follows the server; amount 1500 makes
                                // the wallet show 1500 with the currency suffix.
                                if (!result.get("amount").isJsonNull()){
                                    Common.MoneyAmount = result.get("amount").getAsInt();
                                }else {
                                    Common.MoneyAmount = 0;
                                }

                                if (!result.get("distance").isJsonNull()){
                                    txt_travel_distance_value.setText(result.get("distance").getAsString() + " کیلومتر ");
                                }else {
                                    txt_travel_distance_value.setText("0" + " کیلومتر ");
                                }

                                // complete_travel, final_amount and cancel_travel are read without
                                // a null check; the score field shows final_amount with the money
                                // suffix, and the discount field shows the cancel_travel count.
                                txt_travel_number_value.setText(result.get("complete_travel").getAsString() + " عدد ");
                                txt_score_value.setText(result.get("final_amount").getAsString() + " تومان " );
                                txt_discount_value.setText(result.get("cancel_travel").getAsString() + " عدد ");
                                // Shows the refreshed Common.MoneyAmount, replacing the value set
                                // in onCreate.
                                txt_money_value.setText(Common.MoneyAmount + " تومان " );
                                if (!result.get("share_user_key").isJsonNull()){
                                    txt_reagent_code_value.setText(result.get("share_user_key").getAsString() );
                                }else {
                                    txt_reagent_code_value.setText("-" );
                                }

                            } else {
                                Common.showMkError(UserInformationActivity.this,getResources().getString(R.string.server_error));
                            }
                        }
                    });
        } catch (Exception ignored) {
        }
    }



    /**
     * Below API 11 (HONEYCOMB) the legacy text clipboard is used; otherwise a ClipData labelled
     * Copied Text is set as the primary clip. Both paths show the same toast.
     */
    private void setClipboard(String text) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.code_copied), Toast.LENGTH_SHORT).show();
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager)  getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText("Copied Text", text);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(getApplicationContext(),getResources().getString(R.string.code_copied), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Wraps the context with ViewPump, as the other screens do.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
