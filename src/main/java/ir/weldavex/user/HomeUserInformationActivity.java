/*
 * Builds a home screen that shows the user's balance and a grid of tiles, each opening another
 * screen or a web page under Url.site in Support through an "url" extra. onCreate asks for
 * fine-location permission, sets up a right-side ResideMenu, wires the tiles and two slider images
 * loaded with Picasso, and starts UserInfo, a POST whose callback stores the balance in the static
 * Common.MoneyAmount. ShowMoneyAmount reads that static value and animates it into txt_bounce. It
 * is called at the end of onCreate, after each parsed response and in onResume, so the newest
 * value of Common.MoneyAmount is shown on return to this screen.
 */
package ir.weldavex.user;

import android.Manifest;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.special.ResideMenu.ResideMenu;
import com.squareup.picasso.Picasso;
import com.victor.loading.rotate.RotateLoading;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.weldavex.user.utils.Common;
import ir.weldavex.user.utils.Url;


import org.json.JSONException;
import org.json.JSONObject;

public class HomeUserInformationActivity extends AppCompatActivity {

    ResideMenu resideMenu;
    RelativeLayout layout_slidemenu;
    RotateLoading cusRotateLoading;
    /**
     * A full-screen translucent dialog the user cannot dismiss; the UserInfo callback cancels it
     * and stops cusRotateLoading whether the request succeeds or fails.
     */
    Dialog ProgressDialog;
    /**
     * Default SharedPreferences; UserInfo reads "id" and "AppToken" from it and falls back to
     * empty strings when either key is absent.
     */
    SharedPreferences userPref;
    CardView wallet;
    TextView txt_bounce;
    /**
     * Instance used only for SlideMenuDesign; the other Common helpers and the balance are reached
     * statically.
     */
    Common common = new Common();
    /**
     * checkLocationPermission uses code 99, the only code onRequestPermissionsResult handles; code
     * 1 is passed only by getLocationPermission.
     */
    private static final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.home_user_information);


        // The permission request is asynchronous, so onCreate carries on at once and the user's
        // answer arrives later in onRequestPermissionsResult.
        checkLocationPermission();

        // Must be assigned before UserInfo runs further down, which reads the user id and token
        // from it.
        userPref = PreferenceManager.getDefaultSharedPreferences(HomeUserInformationActivity.this);

        // Created before UserInfo so that the request callback, which calls cancel() on this
        // dialog and stop() on its spinner, never sees these fields unset.
        ProgressDialog = new Dialog(HomeUserInformationActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
        ProgressDialog.setContentView(R.layout.custom_progress_dialog);
        ProgressDialog.setCancelable(false);

        cusRotateLoading = ProgressDialog.findViewById(R.id.rotateloading_register);

        // The same layout is given for both menu sides; swipe from the left side is disabled
        // below, so the menu is reached from the right, as the header toggle opens it.
        resideMenu = new ResideMenu(this, R.layout.left_menu, R.layout.left_menu);
        resideMenu.setBackground(R.drawable.background);
        resideMenu.attachToActivity(HomeUserInformationActivity.this);
        resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_LEFT);
        resideMenu.setUse3D(true);

        // Fills the menu entries for this screen; onResume repeats the call so the menu is rebuilt
        // on every return.
        common.SlideMenuDesign(resideMenu,HomeUserInformationActivity.this,"user information");

        layout_slidemenu = findViewById(R.id.layout_slidemenu);
        layout_slidemenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header acts as a toggle; the menu opens on the right.
                if (resideMenu.isOpened())
                    resideMenu.closeMenu();
                else
                    resideMenu.openMenu(ResideMenu.DIRECTION_RIGHT);
            }
        });

        // Bound before both ShowMoneyAmount at the end of onCreate and the network callback, since
        // the animator in setBounce writes into this view.
        txt_bounce = findViewById(R.id.txt_bounce_home);
        LinearLayout home_taxilist, home_ride, home_send, home_food, home_mart,home_bime,home_bar, home_service, home_air, home_train, home_bus,home_hotel;
        home_taxilist = findViewById(R.id.home_taxilist);
        home_ride = findViewById(R.id.home_ride);
        wallet = findViewById(R.id.wallet);
        home_send = findViewById(R.id.home_send);
        home_bime = findViewById(R.id.home_bime);
        home_food = findViewById(R.id.home_food);
        home_mart = findViewById(R.id.home_mart);
        home_bar = findViewById(R.id.home_bar);
        home_service = findViewById(R.id.home_service);
        home_air = findViewById(R.id.home_air);
        home_train = findViewById(R.id.home_train);
        home_bus = findViewById(R.id.home_bus);
        home_hotel = findViewById(R.id.home_hotel);

        // Runs asynchronously: the tiles below are wired while the request is in flight, and a
        // successful answer later replaces the balance first shown by the ShowMoneyAmount call at
        // the end of onCreate.
        UserInfo();

        // Tiles that open Support pass the page to load as an "url" extra, built from Url.site
        // plus a path; home_mart starts Support with no extra at all.
        home_hotel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent=new Intent(HomeUserInformationActivity.this,Support.class);
                intent.putExtra("url",Url.site+"sharj/");
                startActivity(intent);

            }
        });
        home_bime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent=new Intent(HomeUserInformationActivity.this,Support.class);
                intent.putExtra("url",Url.site+"bime/");
                startActivity(intent);

            }
        });


        home_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent=new Intent(HomeUserInformationActivity.this,Support.class);
               intent.putExtra("url",Url.site+"shop");
                startActivity(intent);

            }
        });
        home_food.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // home_food and the wallet card both open ChargeMoneyActivity.
                Intent intent=new Intent(HomeUserInformationActivity.this,ChargeMoneyActivity.class);
                startActivity(intent);

            }
        });

        home_bus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent=new Intent(HomeUserInformationActivity.this,Support.class);
                intent.putExtra("url",Url.site+"ghabz");
                startActivity(intent);

            }
        });
        home_train.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent=new Intent(HomeUserInformationActivity.this,Support.class);
                // home_train and home_air both load the site root with no path added.
                intent.putExtra("url",Url.site);
                startActivity(intent);

            }
        });
        home_taxilist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(HomeUserInformationActivity.this, HomeActivity.class);
                startActivity(intent);

            }
        });

        home_ride.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        wallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in=new Intent(HomeUserInformationActivity.this,ChargeMoneyActivity.class);
                startActivity(in);


            }
        });


        home_bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent inten = new Intent(HomeUserInformationActivity.this, OurSupportActivity.class);
                startActivity(inten);

            }
        });

        home_air.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                Intent intent=new Intent(HomeUserInformationActivity.this,Support.class);
                intent.putExtra("url",Url.site);
                startActivity(intent);

            }
        });

        home_mart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent=new Intent(HomeUserInformationActivity.this,Support.class);
                startActivity(intent);

            }
        });

        home_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        ImageView sliderImg = findViewById(R.id.slide1);
        ImageView sliderImg2 = findViewById(R.id.slide2);

        // Picasso loads the image in the background and shows truck_icon in the view while the
        // download is pending.
        Picasso
                .get()
                .load(Uri.parse(Url.site+"slide1.jpg"))
                .placeholder(R.drawable.truck_icon)
                .into(sliderImg);
        // The click goes to the slider container, not the ImageView, and opens the page "slide1",
        // the image name without its ".jpg" suffix.
        findViewById(R.id.home_slider).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent=new Intent(HomeUserInformationActivity.this,Support.class);
                intent.putExtra("url",Url.site+"slide1");
                startActivity(intent);
            }
        });

        Picasso
                .get()
                .load(Uri.parse(Url.site+"slide2.jpg"))
                .placeholder(R.drawable.truck_icon)
                .into(sliderImg2);
        findViewById(R.id.home_slider2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent=new Intent(HomeUserInformationActivity.this,Support.class);
                intent.putExtra("url",Url.site+"slide2");
                startActivity(intent);
            }
        });

        // Shows the cached Common.MoneyAmount at once, before the server has answered.
        ShowMoneyAmount();
    }

    /**
     * Posts the stored id and app_token as body parameters to Url.UserInformation through Ion; the
     * timeout 60 * 60 * 1000 is 3,600,000 ms, one hour, so a silent server keeps the request open
     * that long before the callback gets an exception.
     */
    private void UserInfo() {

        String user_id = userPref.getString("id", "");

        Log.e("UserInformation", "UserInformation UserID = " + user_id);

        Ion
                .with(HomeUserInformationActivity.this)
                .load(Url.UserInformation)
                .setTimeout(60 * 60 * 1000)
                .setBodyParameter("id", user_id)
                .setBodyParameter("app_token", userPref.getString("AppToken", ""))
                .asString()
                .setCallback(new FutureCallback<String> () {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        Log.e("UserInformation", "UserInformation = " + result + "==" + e);
                        // Stopping the dialog and spinner before branching ends the loading state
                        // on every outcome, success, parse error or network error alike.
                        ProgressDialog.cancel();
                        cusRotateLoading.stop();


                        // A non-null e means the request itself failed or timed out; result is
                        // then not parsed and only the server_error message is shown.
                        if (e == null) {

                            try {
                                // Only a successful response is parsed; a missing or null "amount"
                                // sets the shared balance to zero, while a non-numeric value
                                // throws JSONException, leaving the previous Common.MoneyAmount
                                // and the shown balance unchanged, and shows the server error.
                                JSONObject response = new JSONObject(result);
                                if (!response.isNull("amount")) {
                                    Common.MoneyAmount = response.getInt("amount");
                                } else {
                                    Common.MoneyAmount = 0;
                                }
                                ShowMoneyAmount();
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                Common.showMkError(HomeUserInformationActivity.this, getResources().getString(R.string.server_error));
                            }


                        } else {

                            Common.showMkError(HomeUserInformationActivity.this, getResources().getString(R.string.server_error));

                        }
                    }
                });
    }

    /**
     * Requests fine location with code 1 only when it is not yet granted;
     * onRequestPermissionsResult has no case for code 1, so nothing follows the user's answer to
     * this request.
     */
    private void getLocationPermission() {

        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
        } else {
            return;
        }
    }

    /**
     * Returns true only when the permission is already granted. Otherwise it starts a request,
     * directly or from the OK button of an explanation dialog, and returns false at once; the
     * user's answer comes later to onRequestPermissionsResult with code 99. Any exception is
     * printed and also yields false.
     */
    public boolean checkLocationPermission() {
        try {
            if (ContextCompat.checkSelfPermission(HomeUserInformationActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(HomeUserInformationActivity.this,
                        Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // Show an explanation to the user *asynchronously* -- don't block
                    // this thread waiting for the user's response! After the user
                    // sees the explanation, try again to request the permission.
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.title_location_permission)
                            .setMessage(R.string.text_location_permission)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    //Prompt the user once explanation has been shown
                                    ActivityCompat.requestPermissions(HomeUserInformationActivity.this,
                                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                            MY_PERMISSIONS_REQUEST_LOCATION);
                                }
                            })
                            .create()
                            .show();


                } else {
                    // No explanation needed, we can request the permission.
                    ActivityCompat.requestPermissions(HomeUserInformationActivity.this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            MY_PERMISSIONS_REQUEST_LOCATION);
                }
                // False here means "not granted yet", not "denied"; the request is still pending.
                return false;
            } else {

                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only MY_PERMISSIONS_REQUEST_LOCATION is handled; any other request code leaves the
        // switch without effect.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // On a grant the permission is checked again and the result is discarded, so
                    // nothing further happens.
                    ContextCompat.checkSelfPermission(HomeUserInformationActivity.this,
                            Manifest.permission.ACCESS_FINE_LOCATION);
                } else {
                    // On denial or cancellation a fixed message is shown through
                    // Common.showMkSucess; the activity keeps running either way.
                    Common.showMkSucess(HomeUserInformationActivity.this,
                            "برای اجرای برنامه لازم است به جی پی اس شما درستری کاملی داشته باشیم",
                            "yes");

                }
                return;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open menu; only a press while the menu is closed finishes the
        // activity.
        if (resideMenu.isOpened())
            resideMenu.closeMenu();
        else {
            finish();
        }
    }

    private void ShowMoneyAmount() {

        // Turns the static balance into a string that setBounce parses back; an int always parses,
        // so this path always starts the animation.
        setBounce(String.valueOf(Common.MoneyAmount));


    }

    /**
     * Counts the shown balance up from 0 to the parsed value over 2000 ms. Input that does not
     * parse as an int returns early and leaves txt_bounce untouched; a negative value counts down
     * from 0.
     */
    private void setBounce(String bounce) {
        int counting;
        try {
            counting = Integer.parseInt(bounce);
        } catch (Exception r) {

            return;
        }

        ValueAnimator animator = new ValueAnimator();
        // Object values rather than setIntValues, so the custom Integer evaluator set below drives
        // every frame.
        animator.setObjectValues(0, counting);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame shows the current integer followed by a fixed currency suffix.
                txt_bounce.setText(animation.getAnimatedValue()+" تومان ");

            }
        });
        animator.setEvaluator(new TypeEvaluator<Integer>() {
            @Override
            public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
                // Linear interpolation rounded to an int: for endValue 5000, fraction 0.5 gives
                // 2500 and fraction 0.333 gives round(1665.0) = 1665; fraction 1 gives exactly
                // 5000.
                return Math.round(startValue + (endValue - startValue) * fraction);
            }
        });
        animator.setDuration(2000);
        // Each call starts its own animator; when two overlap, as with onCreate followed soon
        // after by a response, both write txt_bounce and the one started later finishes last, so
        // its value stays.
        animator.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the menu and replays the balance animation on every return to this screen.
        common.SlideMenuDesign(resideMenu,HomeUserInformationActivity.this,"user information");
        ShowMoneyAmount();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so its interceptors apply to the views this
        // activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
