/*
 * Shows one booking on a map and in a footer card, keeps it current by polling the server and by
 * listening on a shared Socket.IO connection, and lets the rider call the driver, pay online or
 * cancel. onCreate takes the booking from the static Common.tracktruck and falls back to
 * AllTripActivity if reading it fails. It then builds the map and views and starts two timers that
 * post getbookinfo and getdistance onto the UI thread. getbookinfo is the hub: it rewrites the
 * shared AllTripFeed, moves the driver marker, stores the driver position that getdistance sends,
 * and on a status change relabels the card, posts a notification and may leave for HomeActivity.
 * onDestroy stops both timers, releases the sound and tears down the static socket so the next
 * instance connects afresh.
 */
package ir.weldavex.user;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.multidex.MultiDex;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.special.ResideMenu.ResideMenu;
import com.squareup.picasso.Picasso;
import com.victor.loading.rotate.RotateLoading;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import ir.weldavex.user.utils.AllTripFeed;
import ir.weldavex.user.utils.CircleTransform;
import ir.weldavex.user.utils.Common;
import ir.weldavex.user.utils.Url;

import java.security.SecureRandom;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.neshan.core.Bounds;
import org.neshan.core.LngLat;
import org.neshan.graphics.Bitmap;
import org.neshan.layers.VectorElementLayer;
import org.neshan.services.NeshanMapStyle;
import org.neshan.services.NeshanServices;
import org.neshan.styles.AnimationStyle;
import org.neshan.styles.AnimationStyleBuilder;
import org.neshan.styles.AnimationType;
import org.neshan.styles.MarkerStyle;
import org.neshan.styles.MarkerStyleCreator;
import org.neshan.ui.MapEventListener;
import org.neshan.ui.MapView;
import org.neshan.utils.BitmapUtils;

/**
 * Per-screen state lives in instance fields: the booking, map layers, view references and two
 * timers. The socket is kept in the static Common.socket, so it outlives any single instance until
 * onDestroy clears it.
 */
public class TrackTruckActivity extends FragmentActivity {

    /**
     * Holds only the driver's position marker; addUserMarker clears it before each add, so at most
     * one driver marker is drawn at a time.
     */
    private VectorElementLayer userMarkerLayer;
    private static final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
    /**
     * Set to true only when fine location was already granted at check time; the asynchronous
     * request path never sets it in this class.
     */
    private boolean mLocationPermissionGranted;
    private MapView map;
    SharedPreferences userPref;
    CardView cancel_trip;
    TextView txt_share_eta, txt_contact, txt_track_truck, txt_month, txt_date, txt_locaton, txt_point_val, txt_remaining, txt_remaining_val, txt_covered, txt_covered_val, txt_total_km, txt_total_km_val, txt_trip_status;
    LinearLayout layout_main_linear, layout_driver_detail, layout_footer, layout_booking_detail;
    RelativeLayout layout_dirvier_car, layout_back_arrow, layout_white_main, layout_contact, layout_share, layout_cancel, layout_slidemenu;
    TextView txt_driver_name, txt_driver_other, txt_mob_num, txt_car_name, txt_car_model, txt_number_plate, payonline, txt_pickup_address, txt_drop_address, txt_drop2_address, txt_moreinfo, txt_cancel;
    ImageView img_drv_img, img_drv_car_img;
    Dialog ProgressDialog;
    RotateLoading cusRotateLoading;
    int devise_height;
    /**
     * animationStart toggles the footer row background between the track_truck_footer_bg drawable
     * and none. The two click flags are written by the touch and click listeners on the back arrow
     * and the footer rows.
     */
    boolean animationStart = true, MapLayoutClick = false, FooterMapLayoutClick = false;
    /**
     * markerLayer collects the pickup and drop pins added by addMarker; all four layers are
     * created and attached in initMap, so they are null until the map is set up.
     */
    VectorElementLayer markerLayer, markercarLayer, markerLayer1;
    MarkerOptions markerOption, DriverMarkerOption;
    Marker DriverMarker;
    public static LatLng startloc;
    /**
     * DriverPhNo is the driver's user_name from the driver detail JSON, used as the dial number.
     * statebook is the last booking status handled by getbookinfo; it starts empty, so the first
     * successful poll always counts as a change.
     */
    String DriverPhNo = "", statebook = "";
    /**
     * Cancel reason sent by DeleteCab. It keeps the last reason picked in any cancel dialog opened
     * on this screen, and stays null if none was picked.
     */
    private String cancelresan;
    /**
     * Driver id from the driver detail JSON; stays 0 when the booking has no driver detail, and is
     * the value getdriverinfo posts.
     */
    int driver_id = 0;
    BroadcastReceiver receiver;
    /**
     * Latitude-first point that follows the map's focal point; it is seeded from the pickup in
     * initMap and updated by the map event listener.
     */
    private LatLng CurrentLocation;
    private MediaPlayer soundPlayer;
    ResideMenu resideMenu;
    TextView car_plate_p1, car_plate_p2, car_plate_p3, car_plate_p4;
    /**
     * timer drives getbookinfo and timer1 drives getdistance. Both must be cancelled in onDestroy,
     * or their tasks keep posting work for a finished activity.
     */
    Timer timer, timer1;
    /**
     * Driver position as strings from the last getbookinfo response that had a lat key;
     * getdistance posts them as the driver's coordinates.
     */
    private String lon, lat;
    private int getlocation = 0;
    private boolean calling = false;

    /**
     * Shared booking object taken from Common.tracktruck. getbookinfo mutates it in place, so
     * other holders of the same object see the updates.
     */
    AllTripFeed allTripFeed;
    TextView txtMoreOption;
    CardView statuscolor;

    CheckBox chk_drive_late, chk_changed_mind, chk_another_cab, chk_denied_duty;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        MultiDex.install(this);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or every lookup returns null.
        setContentView(R.layout.activity_track_truck);
        userPref = PreferenceManager.getDefaultSharedPreferences(this);

        statuscolor = findViewById(R.id.statuscolor);
        txtMoreOption = findViewById(R.id.txtMoreOption);
        txt_track_truck = findViewById(R.id.txt_track_truck);
        txt_month = findViewById(R.id.txt_month);
        txt_date = findViewById(R.id.txt_date);
        txt_locaton = findViewById(R.id.txt_locaton);
        txt_point_val = findViewById(R.id.txt_point_val);
        txt_trip_status = findViewById(R.id.txt_trip_status);
        payonline = findViewById(R.id.payonline);
        txt_remaining_val = findViewById(R.id.txt_remaining_val);

        cancel_trip = findViewById(R.id.cancel_trip);
        layout_slidemenu = findViewById(R.id.layout_slidemenu);

        // Swiping is disabled in both directions, so the side menu opens and closes only through
        // the layout_slidemenu button handled below.
        resideMenu = new ResideMenu(this, R.layout.left_menu, R.layout.left_menu);
        resideMenu.setBackground(R.drawable.background);
        resideMenu.attachToActivity(this);
        resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_LEFT);
        resideMenu.setUse3D(true);
        resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_RIGHT);
        new Common().SlideMenuDesign(resideMenu, this, "all trip");
        layout_slidemenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the menu: a click while it is open closes it, otherwise it opens from
                // the right.
                if (resideMenu.isOpened()) {
                    resideMenu.closeMenu();
                } else {
                    resideMenu.openMenu(ResideMenu.DIRECTION_RIGHT);
                }
            }
        });

        try {
            // If Common.tracktruck is null, the getBookingId call throws a NullPointerException,
            // and the catch below handles that case.
            allTripFeed = Common.tracktruck;
            Common.book_id = allTripFeed.getBookingId();
        } catch (Exception e) {
            // Without a booking nothing on this screen can work, so the user is sent to the trip
            // list with the task cleared, so that Back cannot return here.
            Intent main = new Intent(TrackTruckActivity.this, AllTripActivity.class);
            main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(main);
            finish();
            e.printStackTrace();
            // Returning stops onCreate right here, so no listeners or timers are set up for a
            // screen that is already finishing.
            return;
        }

        try {
            // initMap parses Common.lat and Common.lng to centre the map, so they must hold the
            // pickup coordinates before it is called.
            Common.lat = allTripFeed.getPickLat();
            Common.lng = allTripFeed.getPickLng();

            map = findViewById(R.id.map);
            initMap();

            soundPlayer = MediaPlayer.create(TrackTruckActivity.this, R.raw.noti);
            // Without looping, each soundPlayer.start() plays the notification sound once, on a
            // status change that getbookinfo reports.
            soundPlayer.setLooping(false);

            txt_covered_val = findViewById(R.id.txt_covered_val);
            // The covered distance starts at zero plus the localised km unit; no code in this
            // class updates it later.
            txt_covered_val.setText("0 " + getResources().getString(R.string.km));
            txt_total_km_val = findViewById(R.id.txt_total_km_val);

            layout_white_main = findViewById(R.id.layout_white_main);
            layout_footer = findViewById(R.id.layout_footer);
            layout_dirvier_car = findViewById(R.id.layout_dirvier_car);
            txt_driver_other = findViewById(R.id.txt_driver_other);
            txt_driver_name = findViewById(R.id.txt_driver_name);

            txt_mob_num = findViewById(R.id.txt_mob_num);
            txt_car_name = findViewById(R.id.txt_car_name);
            txt_car_model = findViewById(R.id.txt_car_model);
            txt_number_plate = findViewById(R.id.txt_number_plate);
            txt_pickup_address = findViewById(R.id.txt_pickup_address);
            txt_drop_address = findViewById(R.id.txt_drop_address);
            txt_drop2_address = findViewById(R.id.txt_drop2_address);
            txt_contact = findViewById(R.id.txt_contact);
            txt_share_eta = findViewById(R.id.txt_share_eta);
            txt_moreinfo = findViewById(R.id.txt_moreinfo);
            txt_cancel = findViewById(R.id.txt_cancel);
            car_plate_p1 = findViewById(R.id.car_plate_p1);
            car_plate_p2 = findViewById(R.id.car_plate_p2);
            car_plate_p3 = findViewById(R.id.car_plate_p3);
            car_plate_p4 = findViewById(R.id.car_plate_p4);

            img_drv_car_img = findViewById(R.id.img_drv_car_img);
            img_drv_img = findViewById(R.id.img_drv_img);
            layout_back_arrow = findViewById(R.id.layout_back_arrow);
            layout_main_linear = findViewById(R.id.layout_main_linear);
            layout_contact = findViewById(R.id.layout_contact);
            layout_share = findViewById(R.id.layout_share);
            layout_cancel = findViewById(R.id.layout_cancel);

            Common.book_id = allTripFeed.getBookingId();

            // A full-screen translucent dialog holding the spinner. It cannot be cancelled, so
            // while DeleteCab is in flight only its callback dismisses it.
            ProgressDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
            ProgressDialog.setContentView(R.layout.custom_progress_dialog);
            ProgressDialog.setCancelable(false);
            cusRotateLoading = ProgressDialog.findViewById(R.id.rotateloading_register);

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Screen height in pixels, measured once when the screen is created.
            devise_height = displayMetrics.heightPixels;

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Sets the initial label for the status codes 7, 3, 9, 1 and 6 only. Any other code
            // leaves the layout's default text until the first poll replaces it.
            if (allTripFeed.getStatus() != null) {
                if (allTripFeed.getStatus().equals("7")) {
                    txt_trip_status.setText("راننده رسید");
                }

                if (allTripFeed.getStatus().equals("3")) {
                    txt_trip_status.setText("قبول کرده");
                }

                if (allTripFeed.getStatus().equals("9")) {
                    txt_trip_status.setText("تکمیل شده");
                }

                if (allTripFeed.getStatus().equals("1")) {
                    txt_trip_status.setText(" معلق شده");
                }

                if (allTripFeed.getStatus().equals("6")) {
                    txt_trip_status.setText(" لغو شده");
                }

                // Drop area goes both to the header location field and to the drop address row.
                txt_locaton.setText(allTripFeed.getDropArea());
                txt_pickup_address.setText(allTripFeed.getPickupArea());
                txt_drop_address.setText(allTripFeed.getDropArea());
                txt_car_name.setText(allTripFeed.getTaxiType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (allTripFeed != null) {
                // Driver fields are read only when the detail string is non-empty. A JSON key
                // missing before driver_id is set stops the rest of this block through the outer
                // catch.
                if (allTripFeed.getDriverDetail() != null && !allTripFeed.getDriverDetail().equals("")) {
                    JSONObject driverinfo = new JSONObject(allTripFeed.getDriverDetail());
                    txt_driver_name.setText(driverinfo.getString("name"));
                    txt_driver_other.setText(driverinfo.getString("Car_Model") + "-" + driverinfo.getString("carcolor"));
                    // The driver's user_name doubles as the phone number that the contact and
                    // driver-detail rows dial.
                    DriverPhNo = driverinfo.getString("user_name");
                    txt_mob_num.setText(DriverPhNo);
                    driver_id = driverinfo.getInt("id");

                    try {
                        // Skips a plate that is JSON null as well as a plate stored as the literal
                        // text "null" in any letter case.
                        if (!driverinfo.isNull("license_plate") && !(driverinfo.getString("license_plate").toLowerCase().equals("null"))) {
                            // Splitting on '-' with exactly four parts fills the four plate cells;
                            // for example "12-B-345-67" gives "12", "B", "345" and "67". Any other
                            // count puts the whole string in the first cell.
                            String[] arr = driverinfo.getString("license_plate").split("-");
                            if (arr.length == 4) {
                                car_plate_p1.setText(arr[0]);
                                car_plate_p2.setText(arr[1]);
                                car_plate_p3.setText(arr[2]);
                                car_plate_p4.setText(arr[3]);
                            } else {
                                car_plate_p1.setText(driverinfo.getString("license_plate"));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Driver Detail
                    Picasso.get()
                            .load(Uri.parse(Url.DriverImageUrl + driverinfo.getString("image")))
                            .placeholder(R.drawable.avatar_placeholder)
                            .transform(new CircleTransform())
                            .into(img_drv_car_img);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The payonline button and the amount label below both open the payment page through
        // GoPayment.
        payonline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoPayment();
            }
        });

        layout_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // animationStart ends as true here; the contact tap always resets the footer row
                // to its background drawable before the dialer opens.
                FooterMapLayoutClick = true;
                animationStart = false;

                animationStart = true;
                layout_dirvier_car.setBackgroundResource(R.drawable.track_truck_footer_bg);
                try {
                    // ACTION_DIAL only opens the dialer with the number filled in, so no call
                    // permission is needed and the user still confirms the call.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + DriverPhNo));
                    startActivity(callIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        cancel_trip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on every tap, and the four checkbox fields are repointed
                // to its views, so CheckBoxCheck always acts on the newest dialog.
                final Dialog CancelBookingDialog = new Dialog(TrackTruckActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
                CancelBookingDialog.setContentView(R.layout.cancel_booking_dialog);
                CancelBookingDialog.show();

                /* Driver Late */
                chk_drive_late = CancelBookingDialog.findViewById(R.id.chk_drive_late);

                // Each reason has both a checkbox and a surrounding row; both set the same reason
                // text and call CheckBoxCheck, so tapping either gives the same single selection.
                chk_drive_late.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelresan = "راننده دیر کرده است";
                        // CheckBoxCheck checks only this box and unchecks the other three, so at
                        // most one reason appears selected at a time.
                        CheckBoxCheck("driver_late");
                    }
                });

                RelativeLayout layout_drive_later = CancelBookingDialog.findViewById(R.id.layout_driver_late);
                layout_drive_later.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelresan = "راننده دیر کرده است";
                        CheckBoxCheck("driver_late");
                    }
                });

                /* Changed My Mind*/
                chk_changed_mind = CancelBookingDialog.findViewById(R.id.chk_changed_mind);
                chk_changed_mind.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelresan = "نظرم عوض شد";
                        CheckBoxCheck("changed_mind");
                    }
                });

                RelativeLayout layout_change_mind = CancelBookingDialog.findViewById(R.id.layout_change_mind);
                layout_change_mind.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelresan = "نظرم عوض شد";
                        CheckBoxCheck("changed_mind");
                    }
                });

                /* Another Car */
                chk_another_cab = CancelBookingDialog.findViewById(R.id.chk_another_cab);
                chk_another_cab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelresan = "درخواست  دیگر";
                        CheckBoxCheck("another_cab");
                    }
                });

                RelativeLayout layout_another_car = CancelBookingDialog.findViewById(R.id.layout_another_cab);
                layout_another_car.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelresan = "درخواست  دیگر";
                        CheckBoxCheck("another_cab");
                    }
                });

                /* Driver Denied Duty */
                chk_denied_duty = CancelBookingDialog.findViewById(R.id.chk_denied_duty);
                chk_denied_duty.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelresan = "راننده کار را رد کرد.";
                        CheckBoxCheck("denied_duty");
                    }
                });

                RelativeLayout layout_denied_dute = CancelBookingDialog.findViewById(R.id.layout_denied_dute);
                layout_denied_dute.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelresan = "راننده کار را رد کرد.";
                        CheckBoxCheck("denied_duty");
                    }
                });

                /* Bottom buttons */
                RelativeLayout layout_dont_cancel = CancelBookingDialog.findViewById(R.id.layout_dont_cancel);
                RelativeLayout layout_cancel_ride = CancelBookingDialog.findViewById(R.id.layout_cancel_ride);
                layout_dont_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CancelBookingDialog.cancel();
                    }
                });
                // Confirming closes the dialog first and then posts the cancellation with whatever
                // reason cancelresan holds at that moment.
                layout_cancel_ride.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CancelBookingDialog.cancel();
                        DeleteCab();
                    }
                });
            }
        });

        layout_driver_detail = findViewById(R.id.layout_driver_detail);
        // Does the same as the contact row but logs failures under "call e" instead of printing a
        // stack trace.
        layout_driver_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    FooterMapLayoutClick = true;
                    animationStart = false;

                    animationStart = true;
                    layout_dirvier_car.setBackgroundResource(R.drawable.track_truck_footer_bg);
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + DriverPhNo));
                    startActivity(callIntent);
                } catch (Exception e) {
                    Log.d("call e", e.toString());
                }
            }
        });


        // A payment type of "Cash" in any letter case gives the cash label, for example "نقدی:1500
        // تومان " for an amount of 1500. An empty or any other type gets the wallet label.
        if (!allTripFeed.getPaymentType().toLowerCase().equals("") && allTripFeed.getPaymentType().toLowerCase().equals("cash")) {
            txt_moreinfo.setText("نقدی:" + allTripFeed.getAmount() + " تومان ");
        } else {
            txt_moreinfo.setText("کیف پول:" + allTripFeed.getAmount() + " تومان ");
        }

        txt_date.setText(allTripFeed.getcomment());

        txt_moreinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoPayment();
            }
        });

        // Returning false does not consume the touch, so the click listener below still fires
        // after the flag is reset.
        layout_back_arrow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                MapLayoutClick = false;
                return false;
            }
        });
        layout_back_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }

        });
        // Opens BookChangeActivity with no extras; this screen stays underneath on the back stack.
        txtMoreOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(TrackTruckActivity.this, BookChangeActivity.class);

                startActivity(intent);
            }
        });
        // As with the back arrow, returning false lets the row's click listener run after the flag
        // is reset.
        layout_dirvier_car.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                FooterMapLayoutClick = false;
                return false;
            }
        });

        layout_dirvier_car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A disabled view stops delivering clicks, so this handler swaps the background on
                // the first tap; no code in this class re-enables either view.
                layout_white_main.setEnabled(false);
                layout_dirvier_car.setEnabled(false);

                if (animationStart) {
                    animationStart = false;
                    layout_dirvier_car.setBackgroundResource(0);
                } else {
                    animationStart = true;
                    layout_dirvier_car.setBackgroundResource(R.drawable.track_truck_footer_bg);
                }
            }
        });




        /* Get Driver Location */
        try {
            // Created on the UI thread, so posts from the Timer thread run getbookinfo on the main
            // looper, where the view updates in its callback are allowed.
            final Handler handler = new Handler();
            timer = new Timer();
            TimerTask doAsynchronousTask = new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        public void run() {
                            try {
                                // Errors are swallowed so that one failed poll cannot stop the
                                // repeating task.
                                getbookinfo();
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            };
            // The first run is at 0.5 s and then every 10 s, for example at 0.5 s, 10.5 s and 20.5
            // s, until cancelled on status 9 or in onDestroy.
            timer.schedule(doAsynchronousTask, 500, 10000); //execute in every 10 sec
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            final Handler handler1 = new Handler();
            timer1 = new Timer();
            TimerTask doAsynchronousTask = new TimerTask() {
                @Override
                public void run() {
                    handler1.post(new Runnable() {
                        public void run() {
                            try {
                                getdistance();
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            };
            // Uses the same UI-thread posting pattern, with its period taken from Url.timmer
            // instead of a fixed 10 s.
            timer1.schedule(doAsynchronousTask, 500, Url.timmer);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            // Only the first instance with no live socket creates and wires it. onDestroy nulls
            // Common.socket, so the next instance of this screen builds a new one.
            if (Common.socket == null) {

                Common.socket = IO.socket(Url.socket_url);

                Common.socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {

                    @Override
                    public void call(Object... args) {
                        // On each connect the client registers with the server token, the stored
                        // app token and the stored user id. The payload is sent even if a put
                        // fails partway through.
                        JSONObject detail = new JSONObject();

                        try {
                            String driver_id = userPref.getString("id", "");
                            detail.put("server_token", Url.NodeToken);
                            detail.put("driver_token", userPref.getString("AppToken", ""));
                            detail.put("driver_id", driver_id);
                            Log.e("Driver Status >>>", "socket emit " + Common.socket + " mSocket " + Common.socket + " mSocket.connected() " + Common.socket.connect());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Common.socket.emit("New User Register", detail);
                        Log.e("emitobj", detail.toString());
                        // A reconnect registers again; the earlier senduser listener goes first.
                        Common.socket.off("senduser");
                        // A senduser event only triggers an immediate getbookinfo; the payload is
                        // logged and not otherwise used.
                        Common.socket.on("senduser", new Emitter.Listener() {

                            @Override
                            public void call(Object... args) {

                                JSONObject obj = (JSONObject) args[0];
                                Log.e("emitobj", obj.toString());

                                getbookinfo();
                            }

                        });

                    }

                }).on("event", new Emitter.Listener() {

                    @Override
                    public void call(Object... args) {
                    }

                }).on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {

                    @Override
                    public void call(Object... args) {
                    }

                });
                // connect is called after every listener is attached, so the first EVENT_CONNECT
                // cannot be missed.
                Common.socket.connect();
            } else {
                // An existing socket keeps the listeners attached by whoever created it; none are
                // added for this instance.
                Log.d("node disconet", String.valueOf(Common.socket.connected()));
            }
        } catch (Exception e) {
            Log.d("Exception node", e.toString());
        }
    }

    /**
     * Posts the booking, the driver position from the last getbookinfo, and the pickup point.
     * distance_text from the JSON reply goes into the distance view. Failed requests and
     * unparseable replies change nothing.
     */
    public void getdistance() {
        try {
            Ion.with(this)
                    .load(Url.matrixdistance)
                    .setBodyParameter("app_token", userPref.getString("AppToken", ""))
                    .setBodyParameter("booking_id", allTripFeed.getBookingId())
                    .setBodyParameter("lat", lat)
                    .setBodyParameter("lng", lon)
                    .setBodyParameter("plat", allTripFeed.getPickLat())
                    .setBodyParameter("plng", allTripFeed.getPickLng())
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            if (e == null && result != null) {
                                Log.e("GetTrips", String.valueOf(result));

                                try {
                                    JSONObject object = new JSONObject(result);
                                    ((TextView) findViewById(R.id.distance)).setText(object.getString("distance_text"));
                                } catch (JSONException jsonException) {
                                    jsonException.printStackTrace();
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MarkerAdd();
    }

    /**
     * Sets the flag only when permission is already held; otherwise it starts the system prompt
     * and returns at once.
     */
    private void getLocationPermission() {
        /*
         * Request location permission, so that we can get the location of the
         * device.
         */
        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            mLocationPermissionGranted = true;
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
        }
    }

    private void initMap() {
        // Asks only when both fine and coarse location are denied; holding either one skips the
        // request.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            getLocationPermission();
        }


        // creating vector layers for user and trip markers
        userMarkerLayer = NeshanServices.createVectorElementLayer();
        // The pin layer, the two extra marker layers and the driver layer are all attached to the
        // map before the base map is added.
        markerLayer = NeshanServices.createVectorElementLayer();
        markerLayer1 = NeshanServices.createVectorElementLayer();
        markercarLayer = NeshanServices.createVectorElementLayer();
        map.getLayers().add(userMarkerLayer);
        map.getLayers().add(markerLayer);
        map.getLayers().add(markerLayer1);
        map.getLayers().add(markercarLayer);
        // LngLat takes longitude first, so Common.lng is the first argument. The trailing value is
        // the animation duration, and 0 jumps to the point at once.
        map.setFocalPointPosition(new LngLat(Double.parseDouble(Common.lng), Double.parseDouble(Common.lat)), 0);
        // Zoom level 14, animated with a duration of 1.
        map.setZoom(14, 1);
        map.getLayers().add(NeshanServices.createBaseMap(NeshanMapStyle.STANDARD_DAY));

        // Pan bounds keep the user from scrolling the map outside the given longitude and latitude
        // box.
        map.getOptions().setPanBounds(new Bounds(
                new LngLat(43.505859, 24.647017), // south-west corner of irani map
                new LngLat(63.984375, 40.178873))); // north-east corner of irani map

        // LatLng is latitude first, the reverse of LngLat above, so the same pickup values appear
        // in swapped order.
        CurrentLocation = new LatLng(Double.parseDouble(Common.lat), Double.parseDouble(Common.lng));
        map.setMapEventListener(new MapEventListener() {
            @Override
            public void onMapMoved() {
                // The focal point's Y is latitude and X is longitude, which is why they are passed
                // to LatLng in the order Y, X.
                CurrentLocation = new LatLng(map.getFocalPointPosition().getY(), map.getFocalPointPosition().getX());
            }

            @Override
            public void onMapStable() {
                CurrentLocation = new LatLng(map.getFocalPointPosition().getY(), map.getFocalPointPosition().getX());
                Log.d("onMapStable", map.getFocalPointPosition().getY() + " " + map.getFocalPointPosition().getX());
            }
        });
    }

    /**
     * Exactly the box named by CheckString ends up checked and the other three unchecked. For
     * "changed_mind", only chk_changed_mind is checked; an unknown string unchecks all four. The
     * dialog's checkbox fields must already be assigned.
     */
    public void CheckBoxCheck(String CheckString) {

        if (CheckString.equals("driver_late")) {
            chk_drive_late.setChecked(true);
        } else {
            chk_drive_late.setChecked(false);
        }
        Log.d("CheckString", "CheckString = " + CheckString);
        if (CheckString.equals("changed_mind")) {
            chk_changed_mind.setChecked(true);
        } else {
            chk_changed_mind.setChecked(false);
        }

        if (CheckString.equals("another_cab")) {
            chk_another_cab.setChecked(true);
        } else {
            chk_another_cab.setChecked(false);
        }

        if (CheckString.equals("denied_duty")) {
            chk_denied_duty.setChecked(true);
        } else {
            chk_denied_duty.setChecked(false);
        }
    }

    /**
     * Shows the spinner, then posts the booking id, cancel reason and user id with a timeout of
     * 3,600,000 ms, which is one hour. The callback hides the spinner on every path except when
     * the request throws before it is sent.
     */
    public void DeleteCab() {
        ProgressDialog.show();
        cusRotateLoading.start();
        Ion.with(TrackTruckActivity.this)
                .load(Url.deleteCabUrl)
                .setTimeout(3600000)
                .setBodyParameter("app_token", userPref.getString("AppToken", ""))
                .setBodyParameter("booking_id", allTripFeed.getBookingId())
                .setBodyParameter("msg", cancelresan)
                .setBodyParameter("uid", userPref.getString("id", ""))
                .asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String s) {

                Log.d("deleteCabUrl", s + "==" + e);
                // A transport error shows the failure message; a reply whose status is anything
                // other than "success" shows the same message.
                if (e == null) {
                    ProgressDialog.cancel();
                    cusRotateLoading.stop();

                    try {
                        // If the reply is not valid JSON or lacks status, the spinner is already
                        // hidden and no message is shown.
                        JSONObject canceljson = new JSONObject(s.toString());
                        if (canceljson.getString("status").equals("success")) {
                            // Waits 1000 ms before going home with the task cleared. The
                            // cancel_booking extra set to "1" tells HomeActivity the trip was
                            // cancelled here.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent main = new Intent(TrackTruckActivity.this, HomeActivity.class);
                                    main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    main.putExtra("cancel_booking", "1");
                                    startActivity(main);
                                    finish();
                                }
                            }, 1000);
                        } else {
                            Common.ShowHttpErrorMessage(TrackTruckActivity.this, "درخواست لغو شما قبول نشده است");
                        }

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                } else {
                    ProgressDialog.cancel();
                    cusRotateLoading.stop();
                    Common.ShowHttpErrorMessage(TrackTruckActivity.this, "درخواست لغو شما قبول نشده است");
                }
            }
        });
    }

    /**
     * Redraws the pickup pin, the drop pin and, when present, the second drop pin. A bad
     * coordinate string stops the remaining pins through the catch.
     */
    public void MarkerAdd() {

        markerLayer.clear();
        try {
            Log.d("getPickupLarLng", allTripFeed.getPickLng());
            if (allTripFeed.getPickLat() != null && allTripFeed.getPickLng() != null) {

                // Coordinates are stored as strings and parsed here; LngLat wants longitude first.
                // For example, a lat of "35.7" and a lng of "51.4" give LngLat(51.4, 35.7).
                addMarker(new LngLat(Double.parseDouble(allTripFeed.getPickLng()), Double.parseDouble(allTripFeed.getPickLat())), R.drawable.pin_origin);
            }

            if (allTripFeed.getDropLat() != null && allTripFeed.getDropLng() != null) {
                Log.d("checkReady", "getDropLarLng = ");
                addMarker(new LngLat(Double.parseDouble(allTripFeed.getDropLng()), Double.parseDouble(allTripFeed.getDropLat())), R.drawable.pin_destination);
            }

            // The second drop needs both coordinates and a non-empty area name. This path also
            // reveals the second address row and its connector image.
            if (allTripFeed.getDropLat2() != null && allTripFeed.getDropLng2() != null && !allTripFeed.getDropArea2().equals("")) {
                Log.d("checkReady", "getDrop2LarLng = ");
                txt_drop2_address.setText(allTripFeed.getDropArea2());
                txt_drop2_address.setVisibility(View.VISIBLE);
                findViewById(R.id.img_address_line1).setVisibility(View.VISIBLE);
                addMarker(new LngLat(Double.parseDouble(allTripFeed.getDropLng2()), Double.parseDouble(allTripFeed.getDropLat2())), R.drawable.pin_destination_second);
            }
        } catch (Exception e) {
            Log.d("e", e.toString());
        }
    }

    /**
     * Fetches the driver position by driver_id and shows it as the single driver marker with the
     * circlelo icon. A reply without lat changes nothing; a JSON error is printed and ignored.
     */
    public void getdriverinfo() {
        Ion.with(TrackTruckActivity.this)
                .load(Url.get_driver_location_v2)
                .setTimeout(3600000)
                .setBodyParameter("app_token", userPref.getString("AppToken", ""))
                .setBodyParameter("driver_id", String.valueOf(driver_id))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception exception, String result) {
                        // Only a null result is checked. A failed request with no body is skipped,
                        // and the exception itself is not inspected.
                        if (result != null) {
                            try {
                                Log.d("get_driver_location", result);

                                if (DriverMarker != null) {
                                    DriverMarker.remove();
                                }

                                JSONObject jsonObj = new JSONObject(result);

                                // Only lat is tested. If lon is then missing, the JSONException is
                                // caught and no marker is drawn.
                                if (!jsonObj.isNull("lat")) {

                                    String lat = jsonObj.get("lat").toString();
                                    String lon = jsonObj.get("lon").toString();
                                    addUserMarker(new LngLat(Double.parseDouble(lon), Double.parseDouble(lat)), R.drawable.circlelo);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Fetches the booking and copies amount, km, status, payment type and the raw JSON into
     * allTripFeed. It then updates the driver marker and labels, and handles status changes.
     * Called by the 10 s timer, the senduser socket event and onActivityResult.
     */
    public void getbookinfo() {
        Ion.with(this)
                .load(Url.getbook)
                .setTimeout(3600000)
                .setBodyParameter("book_id", allTripFeed.getBookingId())
                .setBodyParameter("app_token", userPref.getString("AppToken", ""))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception exception, String result) {
                        if (result != null) {
                            try {
                                Log.d("get_driver_location", result);

                                JSONObject jsonObj = new JSONObject(result);

                                // all_trip arrives as a string holding a JSON array; only its
                                // first element is used. An empty array throws, and the whole
                                // update is dropped.
                                JSONArray alltrip_array = new JSONArray(jsonObj.getString("all_trip"));
                                JSONObject responsevalue_all_trip = alltrip_array.getJSONObject(0);

                                allTripFeed.setAmount(responsevalue_all_trip.getString("amount"));
                                allTripFeed.setKm(responsevalue_all_trip.getString("km"));
                                allTripFeed.setStatus(responsevalue_all_trip.getString("status"));
                                allTripFeed.setPaymentType(responsevalue_all_trip.getString("payment_type"));
                                // The complete first trip object is kept as text on the feed, so
                                // other readers can get fields not copied individually here.
                                allTripFeed.setbook(responsevalue_all_trip.toString());

                                // The second drop is applied only when all three keys are present.
                                // Its pin is added to markerLayer without clearing the existing
                                // pins.
                                if (responsevalue_all_trip.has("drop_area2") && responsevalue_all_trip.has("droplat2") && responsevalue_all_trip.has("droplong2")) {
                                    allTripFeed.setDropLat2(responsevalue_all_trip.getString("droplat2"));
                                    allTripFeed.setDropLng2(responsevalue_all_trip.getString("droplong2"));
                                    allTripFeed.setDropArea2(responsevalue_all_trip.getString("drop_area2"));
                                    if (allTripFeed.getDropLat2() != null && allTripFeed.getDropLng2() != null && !allTripFeed.getDropArea2().equals("")) {
                                        findViewById(R.id.img_address_line1).setVisibility(View.VISIBLE);
                                        txt_drop2_address.setText(allTripFeed.getDropArea2());
                                        txt_drop2_address.setVisibility(View.VISIBLE);
                                        addMarker(new LngLat(Double.parseDouble(allTripFeed.getDropLng2()), Double.parseDouble(allTripFeed.getDropLat2())), R.drawable.pin_destination_second);
                                    }
                                }

                                // A lat key means the reply carries a driver position. lng is then
                                // read without a check, so a missing lng ends the update through
                                // the catch.
                                if (responsevalue_all_trip.has("lat")) {

                                    if (DriverMarker != null) {
                                        DriverMarker.remove();
                                    }

                                    // Storing the position in the lat and lon fields is what gives
                                    // the next getdistance call a driver location.
                                    lat = responsevalue_all_trip.get("lat").toString();
                                    lon = responsevalue_all_trip.get("lng").toString();
                                    addUserMarker(new LngLat(Double.parseDouble(lon), Double.parseDouble(lat)), R.drawable.map_marker);

                                }

                                // A missing payment_status is stored as an empty string rather
                                // than left at its previous value.
                                if (responsevalue_all_trip.has("payment_status")) {
                                    allTripFeed.setPaymentStatus(responsevalue_all_trip.getString("payment_status"));
                                } else {
                                    allTripFeed.setPaymentStatus("");
                                }

                                // The server's book_status text is shown on every poll. On polls
                                // where the status has not changed, this is the label that stays.
                                txt_trip_status.setText(responsevalue_all_trip.get("book_status").toString());

                                if (!allTripFeed.getPaymentType().toLowerCase().equals("") && allTripFeed.getPaymentType().toLowerCase().equals("cash")) {
                                    txt_moreinfo.setText("نقدی:" + allTripFeed.getAmount() + " تومان ");
                                } else {
                                    txt_moreinfo.setText("کیف پول:" + allTripFeed.getAmount() + " تومان ");
                                }

                                String status = responsevalue_all_trip.getString("status").toString();
                                Log.d("status", status);

                                // Status-specific work runs only when the code differs from the
                                // last one handled. For example, polls returning 3, 3, 7 run the
                                // block for the first 3 and for the 7 only; the second 3 is
                                // skipped.
                                if (!statebook.equals(status)) {
                                    statebook = status;
                                    // Each recognised code overrides the server label with a fixed
                                    // one, and some also set the status bar colour. The checks are
                                    // independent ifs, so only the one matching code applies.
                                    if (status.equals("7")) {

                                        Log.d("getStatus", allTripFeed.getStatus());
                                        txt_trip_status.setText("راننده رسید");
                                        statuscolor.setBackgroundColor(Color.parseColor("#ad1457"));
                                    }

                                    if (status.equals("3")) {
                                        txt_trip_status.setText("قبول کرده");
                                        statuscolor.setBackgroundColor(Color.parseColor("#ffeb3b"));

                                    }

                                    if (status.equals("8")) {
                                        txt_trip_status.setText("در مسیر مقصد");
                                        statuscolor.setBackgroundColor(Color.parseColor("#90cc00"));
                                    }

                                    if (status.equals("9")) {
                                        txt_trip_status.setText("تکمیل شده");
                                        statuscolor.setBackgroundColor(Color.parseColor("#90cc00"));
                                    }
                                    if (status.equals("1")) {
                                        txt_trip_status.setText(" معلق شده");
                                    }

                                    // Codes 6, 5 and 4 play the sound, show a message and after
                                    // 2500 ms replace the task with HomeActivity.
                                    if (status.equals("6") || status.equals("5") || status.equals("4")) {
                                        txt_trip_status.setText(" لغو شده");
                                        soundPlayer.start();
                                        Common.showMkSucess(TrackTruckActivity.this, "درخواست شما لغو شده است.", "yes");
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                Intent main = new Intent(TrackTruckActivity.this, HomeActivity.class);
                                                main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                startActivity(main);
                                                finish();
                                            }
                                        }, 2500);
                                    }

                                    // Code 9 stops the booking poll so no further status handling
                                    // starts, plays the sound, sets Common.Ratting to "1" and then
                                    // goes home after 2500 ms. timer1 keeps running until
                                    // onDestroy.
                                    if (status.equals("9")) {

                                        Common.showMkSucess(TrackTruckActivity.this, "درخواست شما تکمیل شده است.", "yes");
                                        if (timer != null) {
                                            timer.cancel();
                                            timer = null;
                                        }

                                        soundPlayer.start();
                                        Common.Ratting = "1";

                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                Intent homeActivity = new Intent(TrackTruckActivity.this, HomeActivity.class);
                                                homeActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                homeActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                startActivity(homeActivity);
                                                finish();
                                            }
                                        }, 2500);
                                    }
                                    // Runs for every status change, including codes with no fixed
                                    // label. It reads the label just set, so the notification
                                    // shows the new status text.
                                    sendpush();
                                }
                            } catch (Exception e) {
                                // Any missing key or bad number ends the update at that point;
                                // fields already written to allTripFeed keep their new values.
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Builds the notification title and text from whatever the status label currently shows.
     */
    void sendpush() {
        try {
            String statusText = txt_trip_status.getText().toString();
            Uri soundUri = Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.noti);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "statusbook")
                    .setSmallIcon(R.drawable.car_vector)
                    .setContentTitle(statusText + " درخواست ")
                    .setContentText(" درخواست شما " + statusText + " شده است ")
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setSound(soundUri)
                    .setCategory(NotificationCompat.CATEGORY_CALL);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Android 8.0 and later drop notifications on a channel that does not exist, so the
            // channel is created first. Creating it again with the same id leaves the existing
            // channel as it is.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(new NotificationChannel("statusbook", "statusbook",
                        NotificationManager.IMPORTANCE_DEFAULT));
            }
            // The fixed id 0 means each new status notification replaces the previous one instead
            // of adding another.
            notificationManager.notify(0, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears view references and stops the repeating work. The socket is disconnected and the
     * shared reference nulled, so the next instance of this screen creates a new connection.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        txt_track_truck = null;
        txt_month = null;
        txt_date = null;
        txt_locaton = null;
        txt_point_val = null;
        txt_remaining_val = null;
        txt_covered = null;
        txt_covered_val = null;
        txt_total_km = null;
        txt_total_km_val = null;
        layout_footer = null;
        layout_dirvier_car = null;
        layout_booking_detail = null;
        txt_driver_name = null;
        txt_driver_other = null;
        txt_mob_num = null;
        txt_car_name = null;
        txt_car_model = null;
        txt_number_plate = null;
        txt_pickup_address = null;
        txt_drop_address = null;
        txt_drop2_address = null;
        txt_contact = null;
        txt_share_eta = null;
        txt_cancel = null;
        layout_back_arrow = null;
        // Cancelling both timers stops new tasks, so no further posts reach the handlers after the
        // activity is gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timer1 != null) {
            timer1.cancel();
            timer1 = null;
        }
        if (soundPlayer != null) {
            soundPlayer.release();
            soundPlayer = null;
        }
        // Common.socket is static, so disconnecting here also affects any other holder of the same
        // reference.
        if (Common.socket != null) {
            Common.socket.disconnect();
            Common.socket = null;
        }
    }

    /**
     * Opens the payment URL with ACTION_VIEW, so the browser or whichever app handles the link
     * takes over.
     */
    private void GoPayment() {
        String url = AddParameterToUrl(Url.Bookpay, String.valueOf(allTripFeed.getAmount()));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Picks each of len characters uniformly from the 62 letters and digits using SecureRandom.
     * For example, len 5 gives five such characters.
     */
    String randomString(int len) {
        final String AB = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
        SecureRandom rnd = new SecureRandom();
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++)
            sb.append(AB.charAt(rnd.nextInt(AB.length())));
        return sb.toString();
    }

    /**
     * orderid is five random characters followed by the stored app token. All values are
     * concatenated as they are, giving base?orderid=xxxxxTOKEN&amount=1500&booking=42 for an
     * amount of 1500 and booking 42.
     */
    protected String AddParameterToUrl(String baseUrl, String Amount) {
        String url = baseUrl;
        url += "?orderid=" + randomString(5) + userPref.getString("AppToken", "");
        url += "&amount=" + Amount;
        url += "&booking=" + allTripFeed.getBookingId();
        return url;
    }

    /**
     * Adds a pin of size 50 with a 0.5 fade and spring size animation. The layer is not cleared,
     * so callers that need a clean set clear markerLayer first, as MarkerAdd does.
     */
    public void addMarker(LngLat latLng, int image) {

        AnimationStyleBuilder animStBl = new AnimationStyleBuilder();
        animStBl.setFadeAnimationType(AnimationType.ANIMATION_TYPE_SMOOTHSTEP);
        animStBl.setSizeAnimationType(AnimationType.ANIMATION_TYPE_SPRING);
        animStBl.setPhaseInDuration(0.5f);
        animStBl.setPhaseOutDuration(0.5f);
        AnimationStyle animSt = animStBl.buildStyle();

        MarkerStyleCreator markStCr = new MarkerStyleCreator();
        markStCr.setSize(50);

        Bitmap marker = BitmapUtils.createBitmapFromAndroidBitmap(BitmapFactory.decodeResource(getResources(), image));

        markStCr.setBitmap(marker);
        markStCr.setAnimationStyle(animSt);
        MarkerStyle markSt = markStCr.buildStyle();
        org.neshan.vectorelements.Marker marker1 = new org.neshan.vectorelements.Marker(latLng, markSt);
        markerLayer.add(marker1);

    }

    /**
     * Draws the driver at loc with a size of 25 and an anchor near the icon's corner.
     */
    private void addUserMarker(LngLat loc, int icon) {
        // Clearing first keeps exactly one driver marker on the map after each position update.
        userMarkerLayer.clear();
        AnimationStyleBuilder animStBl = new AnimationStyleBuilder();
        animStBl.setFadeAnimationType(AnimationType.ANIMATION_TYPE_SMOOTHSTEP);
        animStBl.setSizeAnimationType(AnimationType.ANIMATION_TYPE_SPRING);
        animStBl.setPhaseInDuration(0.5f);
        animStBl.setPhaseOutDuration(0.5f);
        AnimationStyle animSt = animStBl.buildStyle();

        // Creating marker style
        MarkerStyleCreator markStCr = new MarkerStyleCreator();
        // Setting size of the icon
        markStCr.setSize(25);
        // Setting anchor point of the icon
        markStCr.setAnchorPoint(0.10f, 0.10f);
        // Setting bitmap of the icon
        Bitmap userMarkerBitmap = BitmapUtils.createBitmapFromAndroidBitmap(BitmapFactory.decodeResource(this.getResources(), icon));
        markStCr.setBitmap(userMarkerBitmap);
        markStCr.setAnimationStyle(animSt);

        MarkerStyle markSt = markStCr.buildStyle();
        // Setting the position of the user's marker to map

        org.neshan.vectorelements.Marker userMarker = new org.neshan.vectorelements.Marker(loc, markSt);
        userMarkerLayer.add(userMarker);
    }

    /**
     * Centres the map on the given point with the longitude first in LngLat, and zooms to 17. Both
     * moves are animated with a duration of 0.25.
     */
    private void MoveToHomeCordinate(double latitude, double longitude) {

        map.setFocalPointPosition(new LngLat(longitude, latitude), 0.25f);
        map.setZoom(17, 0.25f);
    }

    /**
     * Any result returned to this screen triggers an immediate booking refresh instead of waiting
     * up to 10 s for the next poll.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getbookinfo();
    }
}
