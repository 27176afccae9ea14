/*
 * Runs the passenger's booking screen on a Neshan map. Tapping the centre pin (iv_marker) or
 * pressing bt_now fixes the pickup, then the drop, then optionally a second drop, each at the
 * map's focal point; bothLocationString and the isFixed…Selected flags record the stage. After a
 * drop is fixed, totoalpriceserver asks the server for a quote built from the stored coordinates,
 * the chosen cab (CarDetailTab) and the option flags, and secpath adds the second leg; the results
 * go into shared fields such as totlePrice, distance and the extra prices. A further press opens
 * the NowDialog bottom sheet, where the coupon check, payment choice and options change those
 * fields before layout_book calls SendRequest to book. Device position comes from a fused-provider
 * callback and SmartLocation one-shot fixes, and onCreate must build the sheet views and fill
 * cabDetailArray before any listener or async callback reads them.
 */
package ir.weldavex.user;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.special.ResideMenu.ResideMenu;
import com.victor.loading.rotate.RotateLoading;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

import ir.weldavex.user.adapter.CabDetailAdapter;
import ir.weldavex.user.adapter.PickupDropLocationAdapter;
import ir.weldavex.user.utils.CabDetails;
import ir.weldavex.user.utils.Common;
import ir.weldavex.user.utils.Url;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.neshan.core.Bounds;
import org.neshan.core.LngLat;
import org.neshan.layers.VectorElementLayer;
import org.neshan.services.NeshanMapStyle;
import org.neshan.services.NeshanServices;
import org.neshan.styles.AnimationStyle;
import org.neshan.styles.AnimationStyleBuilder;
import org.neshan.styles.AnimationType;
import org.neshan.styles.MarkerStyleCreator;
import org.neshan.ui.MapEventListener;
import org.neshan.ui.MapView;
import org.neshan.utils.BitmapUtils;

import pl.droidsonroids.gif.GifImageView;

/**
 * The activity is its own listener for both adapters: CabDetailAdapter reports a cab tap through
 * CarDetailTab, and PickupDropLocationAdapter reports an address-row tap through PickupDropClick.
 * The framework LocationListener methods further down have empty bodies; positions arrive through
 * mLocationCallback and pickupFixListener instead.
 */
public class HomeActivity extends AppCompatActivity implements LocationListener,
        CabDetailAdapter.OnCabDetailClickListener, PickupDropLocationAdapter.OnDropPickupClickListener{

    /**
     * ProgressDialog is a full-screen translucent Dialog holding the RotateLoading spinner, shown
     * around server calls. Within this class ReservationDialog is only cleared in onDestroy.
     */
    Dialog ReservationDialog,ProgressDialog;
    TextView txt_book,
            txt_trip_price,
            txt_trip_distance,
            txt_trip_discount_value,
            txt_trip_total_price_value,
            txt_now_trip_price_value,
            txt_car_header,
            txt_currency,
            txt_money_amount,
            txt_money_amount_title,
            txt_cancel,
            car_num,
            txt_not_found,
            no_location,
            please_check,
            txt_car_descriptin,
            txt_trip_time,
            txt_home,
            bt_now,bt_second_path,

            txt_now_trip_price_title,
            txt_trip_discount_title,
            txt_trip_total_price_title,
            txt_trip_distance_title;
    /**
     * Horizontal list of cab types. It is backed by cabDetailArray through cabDetailAdapter, and a
     * tap on a card comes back as CarDetailTab(position).
     */
    RecyclerView recycle_cab_detail;
    CabDetailAdapter cabDetailAdapter;
    /**
     * Cab types parsed from Common.CabDetail in onCreate. Index 0 starts selected, CabPositon
     * indexes into it, and the option listeners read the cab id from it, so it must hold at least
     * one entry before any of those listeners fires.
     */
    ArrayList<CabDetails> cabDetailArray;
    /**
     * Rows for the address suggestion lists. Each map holds the single key "location name", and
     * row i must line up with entry i of Jsonlist_address, because PickupDropClick reads the
     * coordinates from there by the same position.
     */
    ArrayList<HashMap<String,String>> locationArray;
    ResideMenu resideMenu;
    Common common = new Common();
    ImageView layout_slidemenu,home_marker_iv;
    AppCompatCheckBox checkbox_sweep,bar,quick,coler;
    Spinner spinner_person;
    EditText edit_desc,edit_discount_code,stops,name,mobile;
    AutoCompleteTextView edt_pickup_location;
    EditText edt_drop_location;
    EditText edt_desc;
    MarkerOptions marker;
    /**
     * PickupLarLng is set in onCreate and by pickupFixListener. The drop and second-drop stages in
     * both press handlers go ahead only while it is non-null.
     */
    LatLng PickupLarLng,DropLarLng, DropLarLng2;
    public static LatLng startloc;
    /**
     * Pickup, first drop and second drop coordinates as sent to the server. A second drop that was
     * never chosen is sent as 0.0. lats and longs hold the last address picked from a suggestion
     * list.
     */
    double PickupLatitude, PickupLongtude, DropLatitude, DropLongtude,DropLatitude2,DropLongtude2, longs, lats;
    protected String TAG = "HomeActivity";
    /**
     * Set by gotolocation and cleared by onLocationChanged1 after the first fused fix that
     * follows, so the map recentres once per request rather than on every update.
     */
    private boolean recentreOnNextFix;
    /**
     * Index into cabDetailArray of the selected cab. It stays 0 until CarDetailTab runs.
     */
    int CabPositon;
    /**
     * Sent unchanged as approx_time with each booking.
     */
    String AstTime = "";
    /**
     * isShowingCarAnim is true from the booking tap until carAnimRunnable runs. While it is true,
     * onBackPressed resets every stage and restarts the activity.
     */
    boolean isShowingCarAnim;
    Handler carAnimHandler;
    Runnable carAnimRunnable;
    /**
     * The map's focal point as a LatLng. initMap sets it and keeps it current from both map
     * events, and the press handlers and the address search read it.
     */
    private LatLng CurrentLocation; //Location
    /**
     * Set to 1 by bt_second_path. Java keeps fields and methods apart, so this field and the
     * secpath() method share a name without clashing.
     */
    int secpath =0;

    Button bt_cancel_trip,discount_code_btn;
    /**
     * The JSON array behind whichever suggestion list loaded last, either a search result or the
     * saved-address list. PickupDropClick reads "lat" and "lon" from it by row position.
     */
    JSONArray Jsonlist_address;
    /**
     * bothLocationString holds the stage reached: "pickeup", "drop" or "drop2". BookingType is set
     * to "Now" when the sheet opens and is sent as book_create_date_time. transfertype is sent as
     * purpose.
     */
    String LanguageCode, fromintailrate, ride_time_rate = "0", person = "", BookingType,  car_rate, finaladress, AreaId, transfertype,bothLocationString ="";
    String CarName = "";
    GifImageView cargifImageView;
    ImageView img_pickup_add,img_list_pickup,img_drop_add,img_list_drop;
    RotateLoading cusRotateLoading;
    Location mLastLocation;
    RelativeLayout layout_search,layout_pickup_drag_location,path_details_layout,layout_far_breakup;
    LinearLayout layout_no_result,pick_drop_ll;
    RecyclerView recycle_pickup_location,recycle_pickup_location_save,recycle_address_location;
    LinearLayoutManager pickupDragLayoutManager,adressDragLayoutManager;
    PickupDropLocationAdapter pickupDropLocationAdapter,addressLocationAdapter;
    ImageView pluse,iv_marker;
    BottomSheetDialog NowDialog;
    /**
     * "cash" or "wallet". The radio group sets it, and layout_book switches it back to cash when
     * the wallet balance is too low.
     */
    String PaymentType = "cash";
    /**
     * Sent unchanged as transaction_id with each booking.
     */
    String transaction_id = "2";

    /**
     * Second-leg distance and minutes from secpath's "km" and "atim". totalTime accumulates as an
     * int in secpath.
     */
    double Seckm;

    int Secmin, totalTime;
    LocationRequest mLocationRequest;
    /**
     * Interval values in milliseconds used by startLocationUpdates for mLocationRequest: 10,000 ms
     * between updates, with updates no closer together than 2,000 ms.
     */
    private long UPDATE_INTERVAL = 10000;  /* 10 secs */
    private long FASTEST_INTERVAL = 2000; /* 2 sec */

    /**
     * Price of the second leg from secpath's final_amount. totoalpriceserver adds it onto every
     * new quote, and onBackPressed sets it back to 0.
     */
    int SecPrice = 0;
    /**
     * Id of the selected cab, sent as cid and taxi_id. It is "" until a cab is set, and
     * GetTripDetailsF and pickupFixListener then fill it with the first cab's id.
     */
    String CabId = "";
    /**
     * imapset is set back to 0 by the reset paths. setsearch is 0 while an address lookup is
     * pending and 1 after a search response is parsed. LocationSelectBox becomes 1 once a
     * suggestion is chosen.
     */
    int imapset = 0;
    int setsearch = 1;
    int LocationSelectBox = 0;
    /**
     * Stage flags. Pickup fixed, then drop fixed, then second drop fixed; the …2/3/4 variants are
     * only cleared on reset in this class.
     */
    boolean isFixedPickupMarkerSelected = false;
    boolean isFixedPickupMarkerSelected2 = false;

    boolean isFixedDropMarkerSelected = false;
    boolean isFixedDropMarkerSelected2 = false;
    boolean isFixedDropMarkerSelected3 = false;
    boolean isFixedDropMarkerSelected4 = false;

    /**
     * Google Maps markers that RemoveDriverMarkers removes and clears. The Neshan layers below are
     * separate and are cleared on their own.
     */
    ArrayList<Marker> driverMarkersArray = new ArrayList<>();
    /**
     * Amounts in the units the server returns. totlePrice is the total shown and booked;
     * totlePricediscount is the total from before the coupon applied to it, or 0 when none is.
     */
    int discountPrice = 0;
    int totlePrice = 0;
    int totlePricediscount = 0;
    /**
     * Screen width in pixels, read from the default display in onCreate.
     */
    int devise_width;
    /**
     * stopprice is parsed from the cab's seat_capacity and backrate from its car_rate whenever a
     * cab is applied.
     */
    private int stopprice=0;
    private float backrate = 1;

    /**
     * Raw body of the last successful quote response, sent back with the booking as priceserver.
     */
    private String priceserver = "";
    String truckTypeArb;
    String truckIcon;
    String truckType;
    /**
     * Stop_Price is the quote's stop_price. backPrice is the quote's back_price, also zeroed when
     * the return option is unticked and on back or destroy.
     */
    int Stop_Price = 0;
    int backPrice = 0;


    /**
     * The selected cab's intialkm, parsed as a float.
     */
    float FirstKm;


    /**
     * Fallback pickup used when no fix is available or a fix reports a zero coordinate.
     */
    double deflat = 34.0565659;
    double deflong = 49.6141181;

    SharedPreferences userPref;

    /**
     * Permission request codes: 99 for checkLocationPermission's requests, 1 for
     * requestLocationPermissions and requestPermissions. REQUEST_CHECK_SETTINGS is also 1, but it
     * comes back through onActivityResult, not the permission callback, so the two don't meet.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    private static final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;

    protected static final int REQUEST_CHECK_SETTINGS = 1;
    /**
     * Set to true once the saved-address list has been shown.
     */
    Boolean listaddress=false;

    private MapView map;
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;
    /**
     * Address text copied from finaladress at each stage.
     */
    String pickupaddress="", dropaddress="",drop2address="";

    /**
     * userMarkerLayer holds driver markers from GetAroundDrivers. markerLayer holds the pickup and
     * drop pins. markerLayer1 is cleared on reset. markerLayer2 holds the device dot and the
     * second-drop pin. markercarLayer is added to the map but nothing here draws on it.
     */
    private VectorElementLayer userMarkerLayer;
    VectorElementLayer markerLayer,markerLayer1,markerLayer2,markercarLayer;

    /**
     * Extra charges returned by the last quote, sent with the booking as quick_price, coler_price
     * and bar_price.
     */
    int quick_price=0,coler_price=0,bar_price=0;

    /**
     * Option flags sent to the server as "1" or "0". The checkbox listeners set them.
     */
    String checkback = "0",checkbar="0",checkcoler="0",checkquick="0";

    /**
     * Trip length in km from the quote's "distance"; secpath adds the second leg to it.
     */
    float distance = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This first ProgressDialog is replaced further down by a second one. The spinner started
        // here belongs to this first dialog, which is never shown.
        super.onCreate(savedInstanceState);

        ProgressDialog = new Dialog(this,android.R.style.Theme_Translucent_NoTitleBar);
        ProgressDialog.setContentView(R.layout.custom_progress_dialog);
        ProgressDialog.setCancelable(false);
        cusRotateLoading = ProgressDialog.findViewById(R.id.rotateloading_register);
        cusRotateLoading.start();

        // On API 23 and above the fine-location permission is requested with code 1001.
        // onRequestPermissionsResult only reacts to code 1, so this request's result is not
        // handled there.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},1001);
                }

                SmartLocation.with(this).location().state().locationServicesEnabled();
                SmartLocation.with(this).location().state().isGpsAvailable();
            }

            // Starts updates straight away when both fine and coarse location are granted;
            // otherwise it may ask for them.
            requestLocationPermissions();

        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        try{
            // The default pickup is set before the one-shot fix starts, so the rest of onCreate
            // has coordinates even if the fix answers later or not at all.
            PickupLatitude =deflat;
            PickupLongtude =deflong;
            PickupLarLng = new LatLng(PickupLatitude, PickupLongtude);

            SmartLocation.with(HomeActivity.this).location().oneFix().start(pickupFixListener);
        }catch (Exception e){
            e.printStackTrace();
        }
        isShowingCarAnim = false;
        // The fused client is kept for onResume and onPause, which restart and remove the updates.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // Forces the "fa" / "IR" locale on the base context before setContentView, so the layout
        // and strings inflate from the Persian resources, and LanguageCode reads "fa".
        Locale locale = new Locale("fa", "IR");
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());

        setContentView(R.layout.activity_home2);

        LanguageCode = Locale.getDefault().getLanguage();
        cargifImageView = findViewById(R.id.cargifImageView);
        bt_cancel_trip = findViewById(R.id.bt_cancel_trip);
        // The cancel button starts hidden. carAnimRunnable hides it again after the booking wait.
        bt_cancel_trip.setVisibility(View.GONE);
        bt_cancel_trip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeleteCab();
            }
        });
        userPref = PreferenceManager.getDefaultSharedPreferences(this);

        txt_home = findViewById(R.id.txt_home);
        layout_slidemenu = findViewById(R.id.layout_slidemenu);
        edt_pickup_location = findViewById(R.id.edt_pickup_location);
        edt_drop_location = findViewById(R.id.edt_drop_location);
        recycle_pickup_location = findViewById(R.id.recycle_pickup_location);
        recycle_pickup_location_save = findViewById(R.id.recycle_pickup_location_save);
        recycle_address_location = findViewById(R.id.recycle_address_location);
        layout_pickup_drag_location = findViewById(R.id.layout_pickup_drag_location);
        layout_search = findViewById(R.id.layout_search);
        layout_no_result = findViewById(R.id.layout_no_result);
        pick_drop_ll = findViewById(R.id.pick_drop_ll);
        txt_not_found = findViewById(R.id.txt_not_found);
        no_location = findViewById(R.id.no_location);
        please_check = findViewById(R.id.please_check);
        iv_marker = findViewById(R.id.iv_marker);
        edt_desc = findViewById(R.id.edt_desc);
        car_num = findViewById(R.id.car_num);
        txt_trip_distance = findViewById(R.id.txt_trip_distance);
        txt_trip_price = findViewById(R.id.txt_trip_price);
        path_details_layout = findViewById(R.id.path_details_layout);
        txt_trip_time = findViewById(R.id.txt_trip_time);
        bt_now = findViewById(R.id.bt_now);
        bt_second_path = findViewById(R.id.bt_second_path);
        home_marker_iv = findViewById(R.id.home_marker_iv);
        pluse = findViewById(R.id.home_sharge);

        layout_no_result.setVisibility(View.GONE);
        layout_no_result.setAlpha(0.0f);

        img_drop_add = findViewById(R.id.img_drop_add);
        img_pickup_add = findViewById(R.id.img_pickup_add);
        img_list_pickup = findViewById(R.id.img_pickup_location);
        img_list_drop = findViewById(R.id.img_drop_location);

        // The spinner is stopped right after gotolocation returns, because gotolocation only
        // starts location requests; the recentre happens later, in onLocationChanged1.
        home_marker_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cusRotateLoading.start();
                Toast.makeText(HomeActivity.this, "در حال یافتن موقعیت شما", Toast.LENGTH_SHORT).show();


                gotolocation();
                cusRotateLoading.stop();
            }
        });
        pluse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this, ChargeMoneyActivity.class);
                startActivity(intent);
            }
        });

        // Arms the second-path step only while the drop stage is current, by showing the centre
        // pin again.
        bt_second_path.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(bothLocationString == "drop" ){
                    iv_marker.setVisibility(View.VISIBLE);

                    secpath = 1;

                }

            }
        });

        carAnimHandler = new Handler();

        // DeleteCab restarts this activity with cancel_booking set to "1", and this check shows
        // the cancellation message on the new instance.
        String cancel = getIntent().getStringExtra("cancel_booking");
        if (cancel != null) {
            if (cancel.equals("1")) {
                Common.showMkSucess(HomeActivity.this,getResources().getString(R.string.your_booking_cancel),"yes");
            }
        }
        // The progress dialog is rebuilt here and cusRotateLoading is rebound to the new spinner,
        // so every later show, cancel, start and stop acts on this second instance.
        ProgressDialog = new Dialog(this,android.R.style.Theme_Translucent_NoTitleBar);
        ProgressDialog.setContentView(R.layout.custom_progress_dialog);
        ProgressDialog.setCancelable(false);
        cusRotateLoading = ProgressDialog.findViewById(R.id.rotateloading_register);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        devise_width = displayMetrics.widthPixels;

        path_details_layout.setVisibility(View.GONE);


        // Removes Google Maps markers listed in driverMarkersArray. The list is empty this early,
        // so nothing is removed here.
        RemoveDriverMarkers();

        // The same local variable is reused, but each recycler gets its own new
        // LinearLayoutManager instance, which is required because a manager can belong to only one
        // RecyclerView.
        pickupDragLayoutManager = new LinearLayoutManager(this);
        recycle_pickup_location.setLayoutManager(pickupDragLayoutManager);

        pickupDragLayoutManager = new LinearLayoutManager(this);
        recycle_pickup_location_save.setLayoutManager(pickupDragLayoutManager);

        adressDragLayoutManager = new LinearLayoutManager(this);
        recycle_address_location.setLayoutManager(adressDragLayoutManager);

        // PickupLatitude was set to the fallback above unless the fix has already answered, so
        // this branch normally sets the stage to "pickeup". The zero check below only runs the
        // fallback again.
        if ((PickupLongtude != 0) && (PickupLatitude != 0)) {
            bothLocationString = "pickeup";
            PickupLarLng = new LatLng(PickupLatitude, PickupLongtude);
        }

        if (PickupLongtude == 0 || PickupLatitude == 0) {
            PickupLatitude =deflat;
            PickupLongtude =deflong;
            PickupLarLng = new LatLng(PickupLatitude, PickupLongtude);
        }

        // EditorActionListener and AddSetOnClickListener have empty bodies, so of these three
        // calls only AddTextChangeListener has an effect.
        EditorActionListener(edt_pickup_location, "pickeup");
        AddTextChangeListener(edt_pickup_location, "pickeup");
        AddSetOnClickListener(edt_pickup_location, "pickeup");

        // A second listener with the same body. setOnClickListener keeps one listener, so this one
        // replaces the one set above.
        bt_second_path.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(bothLocationString == "drop" ){
                    iv_marker.setVisibility(View.VISIBLE);

                    secpath = 1;

                }

            }
        });

        // Both swipe directions are disabled, so the menu opens only through layout_slidemenu,
        // from the right. SlideMenuDesign fills it, and onResume and onActivityResult fill it
        // again.
        resideMenu = new ResideMenu(this,R.layout.left_menu,R.layout.left_menu);
        resideMenu.setBackground(R.drawable.background);
        resideMenu.attachToActivity(this);
        resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_LEFT);
        resideMenu.setUse3D(true);
        resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_RIGHT);
        common.SlideMenuDesign(resideMenu, HomeActivity.this, "home");
        layout_slidemenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(resideMenu.isOpened()){
                    resideMenu.closeMenu();
                }
                else {
                    resideMenu.openMenu(ResideMenu.DIRECTION_RIGHT);
                }
            }
        });


        // initMap logs PickupLarLng, so it has to run after PickupLarLng has been assigned above.
        map = findViewById(R.id.map);
        initMap();


        // The booking sheet. Its views are looked up once here and reused for every booking, so
        // their text and checkbox state carry over between openings.
        NowDialog=new BottomSheetDialog(this,R.style.BottomSheetDialog);
        NowDialog.setContentView(R.layout.now_dialog_layout2);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            NowDialog.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        NowDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });


        // Cash is checked first and PaymentType matches it, so the field agrees with the UI before
        // any change.
        RadioGroup payment_radio_group = NowDialog.findViewById(R.id.payment_radio_group);
        payment_radio_group.check(R.id.cash_radio_button);

        PaymentType = "cash";

        payment_radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rb=payment_radio_group.findViewById(checkedId);
                int sid = payment_radio_group.indexOfChild (rb);
                // The choice is taken from the button's position in the group, not its id: child 0
                // maps to "wallet" and child 1 to "cash". Reordering the radio buttons in the
                // layout swaps the payment types.
                switch (sid) {  case 0:
                    PaymentType = "wallet";
                    break;
                    case 1:  PaymentType = "cash";
                        break;
                    default:
                        break;
                }
            }
        });

        txt_car_header = NowDialog.findViewById( R.id.txt_car_header);
        txt_currency = NowDialog.findViewById( R.id.txt_currency);
        txt_money_amount_title = NowDialog.findViewById( R.id.txt_money_amount_title);
        txt_money_amount = NowDialog.findViewById( R.id.txt_money_amount);
        txt_book  = NowDialog.findViewById( R.id.txt_book);
        txt_cancel  = NowDialog.findViewById( R.id.txt_cancel);


        discount_code_btn = NowDialog.findViewById( R.id.discount_code_btn);

        // Common.setDevice_token receives this activity as its context.
        Common.setDevice_token(this);



        layout_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setvis_search();
            }
        });

        // Returns at once; a rationale dialog or system prompt may follow, and its result uses
        // code 99.
        checkLocationPermission();
        // edit_discount_code is assigned further down, after this listener is set but before any
        // click can reach it. A coupon is checked only when the code is non-empty and the total is
        // above 0; an empty code with a positive total does nothing.
        discount_code_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if(edit_discount_code.getText().toString().trim().length()>0 &&  Math.round(totlePrice)>0)
                {
                    ProgressDialog.show();
                    cusRotateLoading.start();

                    // The coupon is checked against the pre-coupon total when one has already been
                    // applied, otherwise against the current total. The timeout 1 * 60 * 60 * 1000
                    // is 3,600,000 ms, one hour.
                    Ion.with(HomeActivity.this)
                            .load(Url.CheckCoupen)
                            .setTimeout(1 * 60 * 60 * 1000)
                            .setBodyParameter("app_token", userPref.getString("AppToken",""))
                            .setBodyParameter("user_id", userPref.getString("id", ""))
                            .setBodyParameter("coupen", edit_discount_code.getText().toString())
                            .setBodyParameter("totlePrice", String.valueOf(totlePricediscount > 0 ? totlePricediscount : totlePrice))

                            .asJsonObject().setCallback(new FutureCallback<JsonObject >() {

                        @Override
                        public void onCompleted(Exception e, JsonObject  result) {
                            // The dialog closes before the result is read, so it also closes on
                            // errors. A failed request or an invalid code leaves every price field
                            // as it was.
                            ProgressDialog.cancel();
                            cusRotateLoading.stop();
                            if(e==null){

                                try {
                                    JSONObject jsonObject = new JSONObject(result.toString());

                                    // get returns the stored object, so this matches only when
                                    // "valid" arrives as the string "true"; a JSON boolean true
                                    // fails equals and the coupon is ignored.
                                    if ( jsonObject.get("valid").equals("true") ) {
                                        // A coupon replaces an earlier one: it applies to the
                                        // total from before that one.
                                        if (totlePricediscount > 0) totlePrice = totlePricediscount;

                                        Toast.makeText(HomeActivity.this, "کد تخفیف با موفقیت اعمال شد", Toast.LENGTH_SHORT).show();
                                        //code exist and good
                                        txt_now_trip_price_value.setText(totlePrice+ " تومان ");
                                        // The discount amount is shown exactly as the server
                                        // returned it, before it is parsed.
                                        txt_trip_discount_value.setText(jsonObject.get("price")+ " تومان ");

                                        try
                                        {
                                            // If the amount does not parse, discountPrice keeps
                                            // the value from an earlier coupon and the subtraction
                                            // below uses that value.
                                            discountPrice = Integer.parseInt(jsonObject.get("price").toString());
                                        }
                                        catch(NumberFormatException nfe)
                                        {
                                            System.out.println("Could not parse " + nfe);
                                        }

                                        NowDialog.findViewById(R.id.ll_discount).setVisibility(View.VISIBLE);

                                        // Example: total 50000 and discount 8000 show 42000, keep
                                        // 50000 in totlePricediscount and book 42000. A discount
                                        // of 60000 on the same total shows and books 0, with 50000
                                        // kept.
                                        if (Math.round(totlePrice) >= discountPrice)
                                        {
                                            txt_trip_total_price_value.setText(totlePrice - discountPrice + " تومان ");
                                            totlePricediscount = totlePrice;
                                            totlePrice = totlePrice - discountPrice;

                                        }
                                        else{
                                            txt_trip_total_price_value.setText("0 تومان ");
                                            totlePricediscount = totlePrice;
                                            totlePrice = 0;
                                        }

                                    }

                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }

                            }
                        }
                    });

                }
                else if( totlePrice <= 0){
                    Common.showMkError(HomeActivity.this, "هزینه سفر شما صفر است!");
                }

            }
        });


        // The sheet's form fields: phone, comment, name and the four option boxes. SendRequest
        // reads mobile, name and edit_desc directly from them.
        edit_discount_code = NowDialog.findViewById( R.id.edit_discount_code);
        mobile = NowDialog.findViewById( R.id.mobile);
        edit_desc = NowDialog.findViewById( R.id.edit_desc);
        name = NowDialog.findViewById( R.id.name);
        checkbox_sweep =  NowDialog.findViewById( R.id.checkbox_sweep);
        bar =  NowDialog.findViewById( R.id.bar);
        quick =  NowDialog.findViewById( R.id.quick);
        coler =  NowDialog.findViewById( R.id.coler);


        // Each option toggle sets its flag to "1" or "0" and requests a new quote for the cab at
        // CabPositon. The String.valueOf result is always replaced on the next line. A new quote
        // resets totlePricediscount, so any coupon already applied is dropped and has to be
        // checked again.
        bar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkbar = String.valueOf(isChecked);
                if (isChecked) {
                    checkbar = "1";


                } else {
                    checkbar = "0";

                }
                totoalpriceserver(cabDetailArray.get(CabPositon).getId());

            }
        });

        quick.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkquick = String.valueOf(isChecked);
                if (isChecked) {
                    checkquick = "1";


                } else {
                    checkquick = "0";

                }
                totoalpriceserver(cabDetailArray.get(CabPositon).getId());

            }
        });

        coler.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkcoler = String.valueOf(isChecked);
                if (isChecked) {
                    checkcoler = "1";


                } else {
                    checkcoler = "0";

                }
                totoalpriceserver(cabDetailArray.get(CabPositon).getId());

            }
        });

        // Unticking the return option also zeroes backPrice at once; the new quote then sets it
        // again from back_price.
        checkbox_sweep.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkback = String.valueOf(isChecked);
                if (isChecked) {
                    checkback = "1";

                } else {
                    checkback = "0";
                    backPrice = 0;

                }
                totoalpriceserver(cabDetailArray.get(CabPositon).getId());

            }
        });


        txt_car_descriptin = NowDialog.findViewById( R.id.txt_car_descriptin);
        layout_far_breakup = NowDialog.findViewById( R.id.layout_far_breakup);


        stops = NowDialog.findViewById( R.id.stops);
        txt_now_trip_price_title = NowDialog.findViewById( R.id.txt_now_trip_price_title);
        txt_now_trip_price_value = NowDialog.findViewById( R.id.txt_now_trip_price_value);
        txt_trip_discount_title = NowDialog.findViewById( R.id.txt_trip_discount_title);
        txt_trip_discount_value = NowDialog.findViewById( R.id.txt_trip_discount_value);
        txt_trip_total_price_title = NowDialog.findViewById( R.id.txt_trip_total_price_title);
        txt_trip_total_price_value = NowDialog.findViewById( R.id.txt_trip_total_price_value);

        recycle_cab_detail = findViewById(R.id.recycle_cab_detail);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,false);
        recycle_cab_detail.setLayoutManager(linearLayoutManager);

        RelativeLayout layout_book = NowDialog.findViewById(R.id.layout_book);
        cabDetailArray = new ArrayList<CabDetails>();

        // Booking starts from the sheet. The whole sequence is wrapped in a catch that discards
        // errors, so a failure leaves the sheet closed with no message.
        layout_book.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try{

                    // Example: balance 30000 and total 42000 give -12000, so wallet payment is
                    // switched to cash before sending. A balance that covers the total leaves the
                    // choice as it is.
                    if(Common.MoneyAmount - totlePrice < 0 && PaymentType.equals("wallet")){
                        PaymentType = "cash";
                        Common.showMkError(HomeActivity.this, "موجودی اعتبار شما کافی نیست روش پرداخت به نقدی تغییر کرد.");
                    }

                    // The price texts are cleared so the next opening of the sheet shows only
                    // values set then.
                    txt_now_trip_price_value.setText("");
                    txt_trip_discount_value.setText("");
                    txt_trip_total_price_value.setText("");

                    NowDialog.cancel();
                    cargifImageView.setVisibility(View.VISIBLE);
                    isShowingCarAnim = true;
                    SendRequest();

                    // The waiting animation is hidden after 190 * 1000 ms, 190 seconds, which
                    // matches the booking request's timeout. onDestroy removes the pending
                    // runnable.
                    carAnimRunnable = new Runnable() {
                        @Override
                        public void run() {
                            isShowingCarAnim = false;
                            cargifImageView.setVisibility(View.GONE);
                            bt_cancel_trip.setVisibility(View.GONE);
                        }
                    };
                    carAnimHandler.postDelayed(carAnimRunnable, 190*1000);
                }catch (Exception e){

                }

            }
        });

        // This button does not close the sheet; it reveals the discount-code row.
        RelativeLayout layout_cancle = NowDialog.findViewById(R.id.layout_cancle);
        layout_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                NowDialog.findViewById(R.id.ll_discount_code).setVisibility(View.VISIBLE);
            }
        });



        // Builds one CabDetails per entry of Common.CabDetail. getString throws on a missing key,
        // so an entry without any required key is skipped as a whole. Only fix_price and area_id
        // are optional, defaulting to "" and "5".
        JSONArray jArray =Common.CabDetail;
        CabDetails cabDetails;
        if (jArray != null) {
            for (int i = 0; i < jArray.length(); i++){
                cabDetails = new CabDetails();
                try {
                    JSONObject jsonObject = jArray.getJSONObject(i);
                    cabDetails.setId(jsonObject.getString("cab_id"));
                    cabDetails.setCartype(jsonObject.getString("cartype"));
                    cabDetails.setArebicCartype(jsonObject.getString("cartype_arabic"));
                    cabDetails.setTransfertype(jsonObject.getString("transfertype"));
                    cabDetails.setIntialkm(jsonObject.getString("intialkm"));
                    cabDetails.setCarRate(jsonObject.getString("car_rate"));
                    cabDetails.setFromintialkm(jsonObject.getString("intailrate"));
                    cabDetails.setStandardrate(jsonObject.getString("standardrate"));
                    cabDetails.setFromintailrate(jsonObject.getString("fromintailrate"));
                    cabDetails.setFromstandardrate(jsonObject.getString("fromstandardrate"));
                    cabDetails.setNightFromintialkm(jsonObject.getString("night_fromintialkm"));
                    cabDetails.setNightFromintailrate(jsonObject.getString("night_fromintailrate"));
                    cabDetails.setIcon(jsonObject.getString("icon"));
                    cabDetails.setDescription(jsonObject.getString("description"));
                    // Both description setters read the same "description" key.
                    cabDetails.setArabicDescription(jsonObject.getString("description"));
                    cabDetails.setNightIntailrate(jsonObject.getString("night_intailrate"));
                    cabDetails.setNightStandardrate(jsonObject.getString("night_standardrate"));
                    cabDetails.setRideTimeRate(jsonObject.getString("ride_time_rate"));
                    cabDetails.setNightRideTimeRate(jsonObject.getString("night_ride_time_rate"));
                    cabDetails.setSeatCapacity(jsonObject.getString("seat_capacity"));
                    if(jsonObject.has("fix_price")){
                        cabDetails.setFixPrice(jsonObject.getString("fix_price"));
                    }
                    else{
                        cabDetails.setFixPrice("");
                    }
                    if(jsonObject.has("area_id")){
                        cabDetails.setAreaId(jsonObject.getString("area_id"));
                    }
                    else{
                        cabDetails.setAreaId("5");
                    }
                    // The first entry starts selected. If entry 0 is skipped, no cab starts
                    // selected, although the first parsed cab is still applied below.
                    if(i==0){
                        cabDetails.setIsSelected(true);
                    }else {
                        cabDetails.setIsSelected(false);
                    }

                    cabDetailArray.add(cabDetails);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        // Applies the first parsed cab the way CarDetailTab applies a tapped one, and attaches the
        // adapter only when at least one cab was parsed.
        if(jArray != null){
            if(jArray.length() >0) {
                if ((cabDetailArray != null) && (cabDetailArray.size() > 0)) {
                    CabDetails cabDetail = cabDetailArray.get(0);
                    CarName = cabDetail.getCartype().toUpperCase();

                    txt_car_descriptin.setText(cabDetail.getDescription());
                    fromintailrate = cabDetail.getFromintailrate();
                    if (cabDetail.getRideTimeRate() != null) {
                        ride_time_rate = cabDetail.getRideTimeRate();
                    }

                    FirstKm = Float.parseFloat(cabDetail.getIntialkm());
                    truckIcon = cabDetail.getIcon();
                    txt_car_header.setText(cabDetail.getCartype().toUpperCase());
                    truckType = cabDetail.getCartype();
                    truckTypeArb = cabDetail.getArebicCartype();
                    CabId = (cabDetail.getId());
                    AreaId = cabDetail.getAreaId();
                    transfertype = cabDetail.getTransfertype();
                    cabDetailAdapter = new CabDetailAdapter(HomeActivity.this, cabDetailArray);
                    recycle_cab_detail.setAdapter(cabDetailAdapter);
                    cabDetailAdapter.setOnCabDetailItemClickListener(HomeActivity.this);
                    cabDetailAdapter.updateItems();

                    // An empty seat_capacity or car_rate keeps the current stopprice or backrate;
                    // a non-empty value is parsed.
                    if(!cabDetail.getSeatCapacity().equals("")){
                        stopprice= Integer.parseInt(cabDetail.getSeatCapacity());
                    }
                    if(!cabDetail.getCarRate().equals("")) {
                        backrate = Float.parseFloat(cabDetail.getCarRate());
                    }
                }

            } }






        // The main button advances one stage per press: pickup, then drop, then opening the
        // booking sheet.
        bt_now.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d("length ", "length = " + edt_pickup_location.getText().toString().length());

                // Stage 1. The pin is drawn at CurrentLocation, while the stored pickup reads the
                // focal point directly; getY is latitude and getX is longitude.
                if (!isFixedPickupMarkerSelected) {
                    addMarker(new LngLat(CurrentLocation.longitude,CurrentLocation.latitude), R.drawable.pin_origin);
                    bothLocationString = "pickeup";
                    PickupLatitude = map.getFocalPointPosition().getY();
                    PickupLongtude = map.getFocalPointPosition().getX();
                    iv_marker.setImageResource(R.drawable.pin_destination);
                    iv_marker.setEnabled(true);
                    isFixedPickupMarkerSelected = true;
                    bt_now.setText(R.string.drop);

                    pickupaddress = finaladress;

                } else  if (!isFixedDropMarkerSelected && PickupLarLng != null ) {

                    // The footer is made visible and sized to its content so the trip details and
                    // cab list can show.
                    View layout_footer=findViewById(R.id.layout_footer);
                    layout_footer.setAlpha(1);
                    ViewGroup.LayoutParams params1 = layout_footer.getLayoutParams();
                    params1.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    layout_footer.setLayoutParams(params1);

                    addMarker(new LngLat(CurrentLocation.longitude,CurrentLocation.latitude), R.drawable.pin_destination);


                    bt_now.setText(R.string.addbook);
                    bothLocationString = "drop";
                    DropLatitude = map.getFocalPointPosition().getY();
                    DropLongtude = map.getFocalPointPosition().getX();
                    iv_marker.setVisibility(View.INVISIBLE);
                    iv_marker.setImageResource(R.drawable.pin_destination_second);
                    isFixedDropMarkerSelected = true;

                    path_details_layout.setVisibility(View.VISIBLE);
                    // Requests the first quote. The price fields fill in only when that async
                    // answer arrives.
                    GetTripDetailsF();

                    dropaddress = finaladress;
                    recycle_cab_detail.setVisibility(View.VISIBLE);

                } else  if (isFixedDropMarkerSelected && isFixedPickupMarkerSelected) {
                    txt_now_trip_price_value.setText(totlePrice + " تومان ");
                    txt_trip_discount_value.setText("0 تومان ");
                    txt_trip_total_price_value.setText(totlePrice + " تومان ");

                        BookingType = "Now";
                        NowDialog.show();

                    Ion.with(HomeActivity.this)
                            .load(Url.UserInformation)
                            .setTimeout(1 * 60 * 60 * 1000)
                            .setBodyParameter("id", userPref.getString("id", ""))
                            .setBodyParameter("app_token", userPref.getString("AppToken",""))

                            .asJsonObject().setCallback(new FutureCallback<JsonObject >() {
                        @Override
                        public void onCompleted(Exception e, JsonObject  result) {
                            // A successful answer that contains "amount" updates
                            // Common.MoneyAmount, which layout_book later compares with the total.
                            if (e == null && result.has("amount")) {

                                JsonObject jsonObject = result.getAsJsonObject();
                                // A null amount counts as an empty wallet. If the request fails or
                                // the answer has no amount, such as an error object, the sheet is
                                // closed, so no booking is made from this press.
                                if(!jsonObject.get("amount").isJsonNull()) {
                                    Common.MoneyAmount = jsonObject.get("amount").getAsInt();
                                } else {
                                    Common.MoneyAmount = 0;
                                }

                                txt_money_amount.setText( Common.MoneyAmount + " تومان");
                            } else {
                                Common.showMkError(HomeActivity.this, "مشکل در دریافت اطلاعات حساب، دوباره تلاش کنید");
                                NowDialog.cancel();
                            }
                        }
                    });
                }

            }
        });

        // Tapping the centre pin runs the same stages as bt_now, plus a third for the second drop.
        // Nothing happens when Common.isNetworkAvailable reports no network.
        iv_marker.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try{
                    // Takes the focal point as it is at the moment of the tap, rather than waiting
                    // for the next map event.
                    CurrentLocation =  new LatLng(map.getFocalPointPosition().getY(),map.getFocalPointPosition().getX());
                    if(Common.isNetworkAvailable(HomeActivity.this)) {
                        if (!isFixedPickupMarkerSelected) {
                            addMarker(new LngLat(CurrentLocation.longitude,CurrentLocation.latitude), R.drawable.pin_origin);
                            bothLocationString = "pickeup";
                            PickupLatitude = map.getFocalPointPosition().getY();
                            PickupLongtude = map.getFocalPointPosition().getX();

                            iv_marker.setImageResource(R.drawable.pin_destination);
                            iv_marker.setEnabled(true);
                            isFixedPickupMarkerSelected = true;
                            bt_now.setText(R.string.drop);

                            pickupaddress = finaladress;
                            Log.d("pickupaddress",pickupaddress);

                        } else if(!isFixedDropMarkerSelected && PickupLarLng != null) {
                            View layout_footer=findViewById(R.id.layout_footer);
                            layout_footer.setAlpha(1);
                            ViewGroup.LayoutParams params = layout_footer.getLayoutParams();
                            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            layout_footer.setLayoutParams(params);
                            addMarker(new LngLat(CurrentLocation.longitude,CurrentLocation.latitude), R.drawable.pin_destination);
                            bt_now.setText(R.string.addbook);

                            bothLocationString = "drop";
                            DropLatitude = map.getFocalPointPosition().getY();
                            DropLongtude = map.getFocalPointPosition().getX();

                            iv_marker.setVisibility(View.INVISIBLE);
                            // This path uses a different icon from bt_now's drop stage for the pin
                            // that the second-drop stage shows again.
                            iv_marker.setImageResource(R.drawable.drop_location_icon2);
                            isFixedDropMarkerSelected = true;

                            path_details_layout.setVisibility(View.VISIBLE);
                            GetTripDetailsF();

                            dropaddress = finaladress;
                            recycle_cab_detail.setVisibility(View.VISIBLE);

                            bt_second_path.setText("مقصد دوم");
                        }
                        else if(!isFixedDropMarkerSelected2 && PickupLarLng != null) {
                            ProgressDialog.show();

                            bothLocationString = "drop2";
                            DropLatitude2 = map.getFocalPointPosition().getY();
                            DropLongtude2 = map.getFocalPointPosition().getX();

                            // secpath shows and hides the dialog around queuing its own request;
                            // its price and distance arrive later in its callback.
                            secpath();
                            drop2address = finaladress;

                            addMarker2(new LngLat(CurrentLocation.longitude,CurrentLocation.latitude), R.drawable.pin_destination_second);

                            bt_now.setText(R.string.addbook);

                            iv_marker.setVisibility(View.INVISIBLE);
                            iv_marker.setEnabled(false);
                            isFixedDropMarkerSelected2 = true;



                            ProgressDialog.cancel();
                        }
                    }

                }
                catch (Exception e){
                    Log.e("imarker", e.toString());
                }


            }
        });

        // Loads the saved-address list.
        img_list_pickup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPickupDropAddressIonlist();
            }
        });


        // Searches with the typed pickup text, or hides the suggestion panel when the field is
        // empty.
        img_pickup_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String editor = edt_pickup_location.getText().toString();
                if (editor.length() != 0) {

                    layout_pickup_drag_location.setVisibility(View.VISIBLE);
                    getPickupDropAddressIon(editor);
                }
                else {
                    layout_pickup_drag_location.setVisibility(View.GONE);
                }

            }
        });



        // Each change to the stops field sets person to the text, or "0" when empty, and asks for
        // a new quote. setText("") from CarDetailTab, GetTripDetailsF and onBackPressed also runs
        // this, so each of those sends an extra quote request.
        stops.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() != 0) {
                    person = charSequence.toString();
                } else {
                    person = "0";
                }
                totoalpriceserver(cabDetailArray.get(CabPositon).getId());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Order matters for the two network calls: updateapp reads Common.appversion as it stands,
        // and Homepage's answer can send the user to AllTripActivity and finish this activity.
        gotolocation();
        updateapp();
        Homepage();

        car_num.setText("موجودی: " +  Common.MoneyAmount + " تومان");

        Log.d("Common.Ratting",Common.Ratting);
        // Homepage's answer arrives after this check, so the rating dialog depends on
        // Common.Ratting as set before this activity started, for example by an earlier instance's
        // Homepage call.
        if(!Common.Ratting.equals("0")){
            //Ratting Dialog init
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.rank_dialog, null);
            builder.setView(dialogView);
            rankDialog = builder.create();
            rankDialog.setCancelable(true);
            ratingBar = dialogView.findViewById(R.id.dialog_ratingbar);
            Button updateButton = dialogView.findViewById(R.id.rank_dialog_button);
            updateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PostDriverRate(ratingBar);
                    rankDialog.dismiss();
                }
            });
            rankDialog.show();
        }
    }
    /**
     * Looks up a place name for a coordinate and stores it in finaladress, which the press
     * handlers copy into pickupaddress, dropaddress and drop2address.
     */
    public void findAddress(double lat, double lng){

        // Only logged; the request below goes to the map.ir reverse endpoint with the key from
        // Url.mapir.
        String strUrl = "https://api.neshan.org/v2/reverse?lat="+lat+"&lng="+lng;
        Log.e("neshan", strUrl);

        setsearch = 0;
        Ion.with(HomeActivity.this)
                .load("https://map.ir/reverse?lat="+lat+"&lon="+lng)
                .setTimeout(1 * 60 * 60)
                .setHeader("x-api-key", Url.mapir)
                .asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                Log.e("img_pickup_add", ""+result);
                if (e == null) {
                    if (result != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(result.toString());
                            // A missing or null address_compact leaves finaladress and the label
                            // unchanged.
                            if(!jsonObject.isNull("address_compact")) {
                                String main_text = jsonObject.get("address_compact").toString();
                                if (main_text != null) {
                                    // The country and province prefixes are dropped, then
                                    // Arabic commas are turned into spaces before the text is
                                    // stored and shown.
                                    String dest = main_text.replace("ایران، کرمانشاه،", "");
                                    dest = dest.replace("ایران، مرکزی،", "");
                                    dest = dest.replace("ایران،", "");
                                    dest = dest.replace("،", " ");

                                    finaladress = dest;
                                    txt_trip_time.setText(finaladress);

                                }
                            }

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
        });
    }


    /**
     * Sends a cancel for booking id "1" with the user's id. The callback restarts the activity
     * whatever the outcome, and the new instance shows the cancellation message.
     */
    public void DeleteCab() {
        ProgressDialog.show();
        cusRotateLoading.start();

        Ion.with(HomeActivity.this)
                .load(Url.deleteCabUrl)
                .setTimeout(1*60*60)
                .setBodyParameter("app_token", userPref.getString("AppToken",""))
                .setBodyParameter("booking_id", "1")
                .setBodyParameter("uid", userPref.getString("id", ""))
                .asJsonObject().setCallback(new FutureCallback<JsonObject >() {
            @Override
            public void onCompleted(Exception e, JsonObject  result) {
                ProgressDialog.cancel();
                cusRotateLoading.stop();

                Intent intent = new Intent(HomeActivity.this, HomeActivity.class);
                intent.putExtra("cancel_booking", "1");
                startActivity(intent);
                finish();

            }
        });
    }
    /**
     * Builds the map once from onCreate: five vector layers, then the base map, then the pan
     * limits, and a listener that keeps CurrentLocation equal to the focal point.
     */
    private void initMap() {
        if (ActivityCompat.checkSelfPermission(HomeActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(HomeActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Asks for fine location when neither fine nor coarse is granted, using code 1, so
            // onRequestPermissionsResult handles the answer; the map is built either way.
            getLocationPermission();
        }
        // PickupLarLng must be non-null here; onCreate assigns it before calling initMap.
        Log.d("PickupLarLng",PickupLarLng.latitude + " " +PickupLarLng.longitude);

        userMarkerLayer = NeshanServices.createVectorElementLayer();
        markerLayer = NeshanServices.createVectorElementLayer();
        markerLayer1 = NeshanServices.createVectorElementLayer();
        markerLayer2 = NeshanServices.createVectorElementLayer();
        markercarLayer = NeshanServices.createVectorElementLayer();
        map.getLayers().add(userMarkerLayer);
        map.getLayers().add(markerLayer);
        map.getLayers().add(markerLayer1);
        map.getLayers().add(markerLayer2);
        map.getLayers().add(markercarLayer);

        // Starts at longitude 53.529929, latitude 35.164676 and zoom 14; pickupFixListener or
        // gotolocation move it later.
        map.setFocalPointPosition(new LngLat( 53.529929, 35.164676), 0);
        map.setZoom(14, 1);

        map.getLayers().add(NeshanServices.createBaseMap(NeshanMapStyle.STANDARD_DAY));
        // Panning is held inside longitude 43.505859–63.984375 and latitude 24.647017–40.178873.
        map.getOptions().setPanBounds(new Bounds(
                new LngLat(43.505859, 24.647017),
                new LngLat(63.984375, 40.178873)
        ));

        CurrentLocation =  new LatLng(map.getFocalPointPosition().getY(),map.getFocalPointPosition().getX());

        // Both events copy the focal point, so CurrentLocation follows the map while it moves and
        // once it settles.
        map.setMapEventListener(new MapEventListener() {


            @Override
            public void onMapMoved() {
                CurrentLocation =  new LatLng(map.getFocalPointPosition().getY(),map.getFocalPointPosition().getX());
            }

            @Override
            public void onMapStable() {
                CurrentLocation =  new LatLng(map.getFocalPointPosition().getY(),map.getFocalPointPosition().getX());
                Log.d("onMapStable",map.getFocalPointPosition().getY() + " " +map.getFocalPointPosition().getX());

            }
        });

    }

    /**
     * Builds the review text from the suggestion field, then appends " ; " and the label of each
     * ticked box. Example: text "ok" with checkBox and checkBox3 ticked gives "ok ; label of
     * checkBox ; label of checkBox3".
     */
    private void PostDriverRate(RatingBar ratingBar){
        String text = ((EditText)rankDialog.findViewById(R.id.yoursugest)).getText().toString();

        CheckBox cb = rankDialog.findViewById(R.id.checkBox);
        if (cb.isChecked()){
            text += " ; " +cb.getText().toString();

        }

        cb = rankDialog.findViewById(R.id.checkBox1);
        if (cb.isChecked()){
            text += " ; " +cb.getText().toString();
        }

         cb = rankDialog.findViewById(R.id.checkBox2);
        if (cb.isChecked()){
            text += " ; " +cb.getText().toString();
        }
        cb = rankDialog.findViewById(R.id.checkBox3);
        if (cb.isChecked()){
            text += " ; " +cb.getText().toString();
        }

         cb = rankDialog.findViewById(R.id.checkBox4);
        if (cb.isChecked()){
            text += " ; " +cb.getText().toString();
        }
         cb = rankDialog.findViewById(R.id.checkBox5);
        if (cb.isChecked()){
            text += " ; " +cb.getText().toString();
        }

        Log.d("review",text);


        // Sends the rating for the trip id held in Common.Ratting, with the rating bar's float
        // value as text.
        Ion.with(this)
                .load(Url.ratting)
                .setBodyParameter("user_id", userPref.getString("id", ""))
                .setBodyParameter("id", Common.Ratting)
                .setBodyParameter("rate", ratingBar.getRating() + "")
                .setBodyParameter("review",  text)
                .setBodyParameter("app_token", userPref.getString("AppToken",""))
                .asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                try {

                    // Common.Ratting is reset to "0" before anything else in the callback, so the
                    // rating dialog is not offered again even when the request failed.
                    Common.Ratting = "0";
                    Log.d("PostDriverRate-E",result);
                    Toast.makeText(HomeActivity.this, "با تشکر از امتیازدهی شما", Toast.LENGTH_SHORT).show();

                    ProgressDialog.cancel();
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });


    }
    private AlertDialog rankDialog;
    private RatingBar ratingBar ;

    /**
     * Requests fine location with code 1 when it is missing, so onRequestPermissionsResult starts
     * updates if the user grants it.
     */
    private void getLocationPermission() {

        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(HomeActivity.this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
        }

    }

    /**
     * This is not an override of the framework callback, so permission results are not routed to
     * it; it runs only when called directly.
     */
    public void onRequestPermissionsResult1(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                try {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        ContextCompat.checkSelfPermission(this,
                                Manifest.permission.ACCESS_FINE_LOCATION);
                    } else {
                        Toast.makeText(this, "دسترسی داده نشده است", Toast.LENGTH_LONG).show();
                    }
                    // For code 99 both branches end at this return, so initMap below runs only for
                    // other codes or when the block throws.
                    return;
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        initMap();

    }

    /**
     * Sets recentreOnNextFix so the next fused location update recentres the map once (see
     * onLocationChanged1), then starts updates.
     */
    public void gotolocation(){
        recentreOnNextFix = true;
        startLocationUpdates();
    }



    /**
     * Returns true when fine location is granted. Otherwise it starts a request with code 1 and
     * returns false before the user answers.
     */
    private boolean checkPermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        requestPermissions();
        return false;
    }

    /**
     * Request the location permissions.
     */
    private void requestPermissions() {
        // Uses code 1, the same as LOCATION_PERMISSION_REQUEST_CODE, so the answer is handled in
        // onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);

    }



    /**
     * Builds two requests. mLocationRequest (10 s, fastest 2 s) drives the fused updates below.
     * locationRequest (10 s, fastest 5 s) is used only for the settings check. Each call registers
     * mLocationCallback again, which replaces its earlier request.
     */
    protected void startLocationUpdates() {

        // Create the location request to start receiving updates
        mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);



        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(UPDATE_INTERVAL);
        locationRequest.setFastestInterval(5 * 1000);

        // Create LocationSettingsRequest object using location request
        GoogleApiClient googleApiClient;
        // The client is connected, asked for a settings check, and disconnected inside the result
        // callback.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .build();
        googleApiClient.connect();
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);


        LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build())
                .setResultCallback(new ResultCallback<LocationSettingsResult>() {
                    @Override
                    public void onResult(LocationSettingsResult result) {
                        googleApiClient.disconnect();
                        final Status status = result.getStatus();

                        switch (status.getStatusCode()) {
                            case LocationSettingsStatusCodes.SUCCESS:
                                break;
                            // When settings need changing, the system dialog is started with
                            // REQUEST_CHECK_SETTINGS (1). onActivityResult only handles code 3, so
                            // the user's answer to that dialog is not acted on here.
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                Log.i(TAG, "Location settings are not satisfied. Show the user a dialog to upgrade location settings ");
                                try {
                                    status.startResolutionForResult(HomeActivity.this, REQUEST_CHECK_SETTINGS);
                                } catch (IntentSender.SendIntentException e) {
                                    Log.i(TAG, "PendingIntent unable to execute request.");
                                }
                                break;
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                Log.i(TAG, "Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                                break;
                        }
                    }
                });



        // the same builder now carries both location requests
        builder.addLocationRequest(mLocationRequest);
        // This second check also includes mLocationRequest; the Task it returns is not observed.
        LocationSettingsRequest locationSettingsRequest = builder.build();
        SettingsClient settingsClient = LocationServices.getSettingsClient(this);
        settingsClient.checkLocationSettings(locationSettingsRequest);

        try {

            // This permission check has an empty body. A missing permission surfaces as a
            // SecurityException from the update request below, which the catch logs.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            }

        }
        catch (Exception e){
            e.printStackTrace();
        }
        try {
            // A null Looper delivers results on the calling thread's looper, here the main thread.
            // The same callback each time replaces the earlier request; onPause removes it.
            LocationServices.getFusedLocationProviderClient(this)
                    .requestLocationUpdates(mLocationRequest, mLocationCallback, null);

            // The results of these two state calls are not kept.
            SmartLocation.with(this).location().state().locationServicesEnabled();
            SmartLocation.with(this).location().state().isGpsAvailable();

            // Each call also starts a new one-shot fix that goes to pickupFixListener, so the
            // pickup can be reset from the device position again unless the user has fixed one.
            SmartLocation.with(HomeActivity.this).location().oneFix().start(pickupFixListener);
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Called by mLocationCallback for each fused fix. The map moves only on the first fix after
     * gotolocation.
     */
    public void onLocationChanged1(Location location) {
        if (recentreOnNextFix){
            MoveToHomeCordinate(location.getLatitude(), location.getLongitude());
            recentreOnNextFix  = false;
        }

    }

    private void CenterMarkers() {

    }

    public void AddSetOnClickListener(EditText editText, String clickText) {

    }


    /**
     * Applies the tapped cab: it copies the cab's fields into the shared ones, marks only that
     * card selected, resets the stops field and Stop_Price, and requests a new quote. Clearing
     * stops also fires the stops watcher, so two quote requests go out.
     */
    @Override
    public void CarDetailTab(int position) {
        CabPositon = position;
        if ((cabDetailArray != null) && (cabDetailArray.size() > 0)) {

            CabDetails cabDetail = cabDetailArray.get(position);
            // Acts only on driverMarkersArray; the Neshan layers are left as they are.
            RemoveDriverMarkers();
            car_rate = cabDetail.getCarRate();
            fromintailrate = cabDetail.getFromintailrate();
            if (cabDetail.getRideTimeRate() != null) {
                ride_time_rate = cabDetail.getRideTimeRate();
            }
            txt_car_header.setText(cabDetail.getCartype().toUpperCase());
            CarName = cabDetail.getCartype().toUpperCase();
            txt_car_descriptin.setText(cabDetail.getDescription());
            FirstKm = Float.parseFloat(cabDetail.getIntialkm());
            truckIcon = cabDetail.getIcon();
            truckType = cabDetail.getCartype();
            truckTypeArb = cabDetail.getArebicCartype();
            CabId = (cabDetail.getId());
            AreaId = cabDetail.getAreaId();
            transfertype = cabDetail.getTransfertype();

            // Exactly one card ends up selected; notifyDataSetChanged redraws them all.
            for (int i = 0; i < cabDetailArray.size(); i++) {
                CabDetails SingleCab = cabDetailArray.get(i);
                if (i==position){
                    SingleCab.setIsSelected(true);
                } else {
                    SingleCab.setIsSelected(false);
                }

            }
            cabDetailAdapter.notifyDataSetChanged();

            if(!cabDetail.getSeatCapacity().equals("")){
                stopprice= Integer.parseInt(cabDetail.getSeatCapacity());
            }
            if(!cabDetail.getCarRate().equals("")) {
                backrate = Float.parseFloat(cabDetail.getCarRate());
            }

            stops.setText("");
            Stop_Price = 0;
            totoalpriceserver(cabDetailArray.get(CabPositon).getId());

        }

    }

    /**
     * Posts the trip, the options and the cab id and, when the answer arrives, rebuilds the totals
     * from it. The callback runs after this method has returned.
     */
    public int totoalpriceserver(String carid){

        ProgressDialog.show();
        cusRotateLoading.start();

        Ion.with(HomeActivity.this)
                .load(Url.totalpriceserver)
                .setTimeout(1 * 60 * 60 * 1000)
                .setBodyParameter("id", userPref.getString("id", "0"))
                .setBodyParameter("pickup_lat", String.valueOf(PickupLatitude))
                .setBodyParameter("pickup_longs", String.valueOf(PickupLongtude))
                .setBodyParameter("drop_lat", String.valueOf(DropLatitude))
                .setBodyParameter("drop_longs", String.valueOf(DropLongtude))
                .setBodyParameter("drop_lat2", String.valueOf(DropLatitude2))
                .setBodyParameter("drop_longs2", String.valueOf(DropLongtude2))
                .setBodyParameter("person", person)
                .setBodyParameter("checkback", checkback)
                .setBodyParameter("checkquick", checkquick)
                .setBodyParameter("checkbar", checkbar)
                .setBodyParameter("checkcoler", checkcoler)
                .setBodyParameter("discount", edit_discount_code.getText().toString())
                .setBodyParameter("carid", carid)

                .setBodyParameter("app_token", userPref.getString("AppToken", ""))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        try {
                            Log.e("totalpriceserver", "totalpriceserver = " + result  + "==" + e);
                            Log.e("totalpriceserver", "SecPrice = " + SecPrice+ "==" + stopprice);

                            if (e == null) {
                                // The raw body is stored before parsing, so a body that fails to
                                // parse is still sent with a later booking.
                                priceserver = result;

                                JSONObject jsonObject = new JSONObject(result);
                                // totalpp replaces the total, and any earlier coupon is forgotten.
                                totlePrice = Integer.parseInt(jsonObject.getString("totalpp"));
                                totlePricediscount = 0;
                                distance = Float.parseFloat(jsonObject.getString("distance"));
                                // Stop_Price is this response's stop_price. SecPrice is the
                                // second-leg price from secpath(). Example: totalpp 40000,
                                // SecPrice 12000 and a stop_price of 3000 give 55000.
                                Stop_Price = Integer.parseInt(jsonObject.getString("stop_price"));
                                totlePrice = totlePrice + SecPrice+Stop_Price   ;
                                txt_trip_price.setText(totlePrice + " تومان ");
                                txt_trip_distance.setText(distance + " کیلومتر ");
                                txt_trip_price.setText(totlePrice + " تومان ");
                                txt_now_trip_price_value.setText(totlePrice+ " تومان ");
                                txt_trip_total_price_value.setText(totlePrice+ " تومان ");

                                // The extras are read after the labels are updated. A bad value
                                // here stops the rest in the catch below, keeping the new total
                                // but the previous later extras.
                                backPrice = Integer.parseInt(jsonObject.getString("back_price"));
                                quick_price = Integer.parseInt(jsonObject.getString("quick_price"));
                                coler_price = Integer.parseInt(jsonObject.getString("coler_price"));
                                bar_price = Integer.parseInt(jsonObject.getString("bar_price"));
                            }
                        } catch (Exception e1) {

                            Log.e("totalpriceserver", e1.toString());

                        }

                    }
                });
        // The dialog closes as soon as the request is queued, not when the quote arrives.
        ProgressDialog.cancel();
        cusRotateLoading.stop();
            // Returns the total as it stood before this request, because the callback has not run
            // yet.
            return totlePrice;

    }

    /**
     * The menu is rebuilt on each resume so profile changes made elsewhere appear.
     * mLocationRequest is null until startLocationUpdates has run once.
     */
    @Override
    public void onResume() {
        super.onResume();
        common.SlideMenuDesign(resideMenu, HomeActivity.this, "home");
        // Updates stopped in onPause start again.
        if (mLocationRequest != null) {
            try {
                mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, null);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the navigation bar height as the real display height minus the usable height.
     * Example: real 2340 px and usable 2214 px give 126. It returns 0 below API 17 or when they
     * are equal.
     */
    public static int getSoftButtonsBarSizePort(Activity activity) {
// getRealMetrics is only available with API 17 and +
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int usableHeight = metrics.heightPixels;
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            int realHeight = metrics.heightPixels;
            if (realHeight > usableHeight)
                return realHeight - usableHeight;
            else
                return 0;
        }
        return 0;
    }



    /**
     * The body is empty; registering it has no effect.
     */
    public void EditorActionListener(final EditText editText, final String marker) {


    }

    /**
     * These framework location callbacks have empty bodies.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }


    /**
     * Searches from the third character typed. A text of 1 or 2 characters hides the panel. From
     * 17 characters on, the panel shows but getPickupDropAddressIon sends no request, so the
     * earlier results stay.
     */
    public void AddTextChangeListener(final EditText editText, final String clickText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Log.d("clickText", "clickText = " + clickText);
                if (charSequence.length() != 0 && charSequence.length()>2) {
                    layout_pickup_drag_location.setVisibility(View.VISIBLE);
                    getPickupDropAddressIon(charSequence.toString());
                } else {
                    layout_pickup_drag_location.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }
    /**
     * Hides the soft keyboard for the focused view's window, or, when nothing has focus, uses a
     * new unattached View for the token.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }




    /**
     * Searches the server for places matching the text near CurrentLocation and shows them in
     * recycle_pickup_location. Only texts of 3 to 16 characters are sent; other lengths still
     * replace locationArray with an empty list.
     */
    public void getPickupDropAddressIon(String auto_text) {

        locationArray = new ArrayList<HashMap<String, String>>();
        try {
            if((auto_text.length()>2) && (auto_text.length()<17) ) {

                setsearch = 0;
                Ion.with(HomeActivity.this)
                        .load(Url.searchaddress)
                        .setTimeout(1 * 60 * 60 * 1000)
                        .setBodyParameter("app_token", userPref.getString("AppToken", ""))
                        .setBodyParameter("address", auto_text)
                        .setBodyParameter("lat", String.valueOf(CurrentLocation.latitude))
                        .setBodyParameter("lng", String.valueOf(CurrentLocation.longitude))
                        .asString()
                        .setCallback(new FutureCallback<String>() {
                            @Override
                            public void onCompleted(Exception e, String result) {
                                if (e == null && result != null) {
                                        Log.d("searchaddress", result);
                                        JSONObject object = null;
                                        try {

                                            object = new JSONObject(result.toString());
                                            String status = object.getString("status");
                                            // Any status other than "ok", compared without case,
                                            // clears and hides the list.
                                            if (status.toLowerCase().equals("ok")) {

                                                JSONArray array = object.getJSONArray("res");
                                                // The blank update happens before the new rows are
                                                // added, so the old adapter stops showing stale rows
                                                // even when the new result is empty.
                                                locationArray.clear();
                                                if (pickupDropLocationAdapter != null)
                                                    pickupDropLocationAdapter.updateBlankItems(locationArray);
                                                // Jsonlist_address and locationArray are filled from
                                                // the same array in the same order, which keeps row
                                                // positions aligned for PickupDropClick.
                                                Jsonlist_address = array;
                                                for (int i = 0; i < array.length(); i++) {
                                                    Log.e("img_list_drop1", ""+array.getJSONObject(i).getString("address"));

                                                    HashMap<String, String> placemark = new HashMap<String, String>();
                                                    placemark.put("location name", array.getJSONObject(i).getString("address"));
                                                    locationArray.add(placemark);
                                                }
                                                if (locationArray != null && locationArray.size() > 0) {

                                                    recycle_pickup_location.setVisibility(View.VISIBLE);
                                                    layout_no_result.setVisibility(View.GONE);
                                                    // A new adapter is created for each result set
                                                    // rather than updating the old one.
                                                    pickupDropLocationAdapter = new PickupDropLocationAdapter(HomeActivity.this, locationArray);
                                                    recycle_pickup_location.setAdapter(pickupDropLocationAdapter);
                                                    pickupDropLocationAdapter.setOnDropPickupClickListener(HomeActivity.this);
                                                    pickupDropLocationAdapter.updateItems();

                                                }
                                            } else {
                                                if (locationArray != null && locationArray.size() > 0)
                                                    locationArray.clear();
                                                recycle_pickup_location.setVisibility(View.GONE);
                                                if (pickupDropLocationAdapter != null)
                                                    pickupDropLocationAdapter.updateBlankItems(locationArray);
                                            }
                                            setsearch = 1;
                                        } catch (JSONException e1) {
                                            e1.printStackTrace();
                                        }
                                } else {
                                    // A failed request, or a success with no body, goes to
                                    // Common.ShowHttpErrorMessage.
                                    Common.ShowHttpErrorMessage(HomeActivity.this, e.getMessage());
                                }
                            }
                        });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the user's saved addresses, which the server returns as a bare JSON array, into
     * recycle_address_location. An empty array shows a toast instead.
     */
    public void getPickupDropAddressIonlist() {

        locationArray = new ArrayList<HashMap<String, String>>();

        Ion.with(HomeActivity.this)
                .load(Url.list_address)
                .setTimeout(1 * 60 * 60 * 1000)
                .setBodyParameter("user_id", userPref.getString("id", ""))
                .setBodyParameter("app_token", userPref.getString("AppToken",""))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {

                        try {

                            // result.toString() throws when the request failed and the body is
                            // null; the catch below then logs the error.
                            JSONArray array = new JSONArray(result.toString());
                            Jsonlist_address = array;

                            if (array.length() > 0) {
                                for (int i = 0; i < array.length(); i++) {

                                    HashMap<String, String> placemark = new HashMap<String, String>();
                                    placemark.put("location name", array.getJSONObject(i).getString("address"));
                                    locationArray.add(placemark);

                                }
                                if (locationArray != null && locationArray.size() > 0) {

                                    recycle_address_location.setVisibility(View.VISIBLE);
                                    recycle_address_location.setNestedScrollingEnabled(false);
                                    RelativeLayout layout_address_location=findViewById(R.id.layout_address_location);
                                    layout_address_location.setVisibility(View.VISIBLE);
                                    addressLocationAdapter = new PickupDropLocationAdapter(HomeActivity.this, locationArray);
                                    recycle_address_location.setAdapter(addressLocationAdapter);
                                    addressLocationAdapter.setOnDropPickupClickListener(HomeActivity.this);
                                    addressLocationAdapter.updateItems();
                                    // The saved-address list stays open until an address is
                                    // picked.
                                    listaddress=true;

                                }
                            }
                            else{
                                Toast.makeText(HomeActivity.this,"لیست آدرس وجود ندارد",Toast.LENGTH_SHORT).show();
                            }


                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                });
    }

    /**
     * Applies a tapped suggestion or saved address by moving the map there. The text set in the
     * pickup field is then cleared again at the end, and the lists, keyboard and focus are reset.
     */
    @Override
    public void PickupDropClick(int position) {

        try {

            if(locationArray != null && locationArray.size() >0) {

                HashMap<String, String> map = locationArray.get(position);
                Log.d("bothLocationString", "Jsonlist_address = " + Jsonlist_address);

                // Coordinates come from "lat" and "lon" at the same position in Jsonlist_address,
                // so both lists must come from the same response.
                String lat = Jsonlist_address.getJSONObject(position).getString("lat");
                String log = Jsonlist_address.getJSONObject(position).getString("lon");
                Log.d("bothLocationString", "Jsonlist_address = " + lat +" " +log);
                lats = Double.parseDouble(lat);
                longs= Double.parseDouble(log);
                // Only the map moves; the pickup or drop is fixed by the next press at the new
                // focal point.
                MoveToHomeCordinate(lats, longs);
                recycle_address_location.setVisibility(View.GONE);
                RelativeLayout layout_address_location=findViewById(R.id.layout_address_location);
                layout_address_location.setVisibility(View.GONE);
                recycle_pickup_location.setVisibility(View.GONE);
                layout_no_result.setVisibility(View.GONE);


                // Setting the text runs the pickup TextWatcher, so a 3–16 character address starts
                // another search; the setText("") below runs it again with length 0, which hides
                // the panel.
                edt_pickup_location.setText(map.get("location name"));
                LocationSelectBox = 1;



            }
            // Runs even when locationArray was empty, so a tap on a stale list still closes
            // everything.
            locationArray.clear();
            Jsonlist_address=new JSONArray();
            recycle_pickup_location.setVisibility(View.GONE);
            layout_no_result.setVisibility(View.GONE);


            recycle_address_location.setVisibility(View.GONE);
            RelativeLayout layout_address_location=findViewById(R.id.layout_address_location);
            layout_address_location.setVisibility(View.GONE);
            HomeActivity.hideKeyboard(this);
            edt_pickup_location.clearFocus();
            closeKeyboard();
            edt_pickup_location.clearFocus();
            locationArray.clear();
            Jsonlist_address=new JSONArray();
            edt_pickup_location.setText("");
            edt_pickup_location.setText("");


        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Unlike hideKeyboard, this does nothing when no view has focus.
     */
    private void closeKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }


    /**
     * Returns true when fine location is granted. Otherwise it asks with code 99, showing an
     * explanation first when the system says one is due, and returns false.
     */
    public boolean checkLocationPermission() {
        try {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {

                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_FINE_LOCATION)) {

                    new AlertDialog.Builder(this)
                            .setTitle(R.string.title_location_permission)
                            .setMessage(R.string.text_location_permission)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                    ActivityCompat.requestPermissions(HomeActivity.this,
                                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                            MY_PERMISSIONS_REQUEST_LOCATION);
                                }
                            })
                            .create()
                            .show();

                } else {

                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            MY_PERMISSIONS_REQUEST_LOCATION);
                }
                return false;
            } else {
                return true;
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }


        return false;
    }

    /**
     * Shows the pickup/drop search card and its inner layout.
     */
    public void setvis_search(){
        CardView view1= findViewById(R.id.pick_drop_llCardView);

        view1.setVisibility(View.VISIBLE);

        pick_drop_ll.setVisibility(View.VISIBLE);

    }

    /**
     * Prices the leg from the first drop to the second for the selected cab and adds it to the
     * current total and distance when the answer arrives.
     */
    public void secpath() {

        ProgressDialog.show();
        cusRotateLoading.start();
        Ion.with(HomeActivity.this)
                .load(Url.secpath)
                .setTimeout(1 * 60 * 60 * 1000)
                .setBodyParameter("app_token", userPref.getString("AppToken", ""))
                .setBodyParameter("cid", CabId)
                .setBodyParameter("flat", Double.toString(DropLatitude))
                .setBodyParameter("flng", Double.toString(DropLongtude))
                .setBodyParameter("tlat", Double.toString(DropLatitude2))
                .setBodyParameter("tlng", Double.toString(DropLongtude2))

                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {

                        Log.d("secpath", "" + result);

                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // An empty final_amount shows an error and closes the booking sheet. A
                            // missing key or bad JSON throws into the empty catch, leaving
                            // everything unchanged.
                            if(!jsonObject.get("final_amount").toString().isEmpty()) {
                                SecPrice = Integer.parseInt(jsonObject.get("final_amount").toString());
                                Seckm = Double.parseDouble(jsonObject.get("km").toString());
                                Secmin = Integer.parseInt(jsonObject.get("atim").toString());
                                // totalTime accumulates the second-leg km cast to int; Secmin is
                                // stored but not added to it.
                                int newkm = (int) (totalTime + Seckm);

                                try {
                                    totalTime = newkm;
                                    // Example: total 40000 and final_amount 12000 give 52000;
                                    // distance 8.5 with km 3.2 gives 11.7.
                                    totlePrice = totlePrice + SecPrice;
                                    distance = (float) (distance + Seckm);

                                    txt_trip_distance.setText(distance + " کیلومتر ");

                                    txt_trip_price.setText(totlePrice + " تومان ");

                                } catch (Exception e2) {

                                }
                            }
                            else {
                                Common.showMkError(HomeActivity.this,"مشکل در اطلاعات مسیر دوم، دوباره تلاش کنید");
                                NowDialog.cancel();
                            }
                        } catch (Exception ex) {


                        }
                    }
                });
    // The dialog closes as soon as the request is queued.
    ProgressDialog.cancel();
        cusRotateLoading.stop();
    }

    /**
     * Requests the first quote after the drop is fixed, using the first cab when none has been
     * chosen. Clearing stops also sends a quote through its watcher, so two requests go out.
     */
    public void GetTripDetailsF() {

        try {

            if(CabId.equals("")){
                CabId = cabDetailArray.get(0).getId();
            }
            ProgressDialog.show();
            cusRotateLoading.start();

            stops.setText("");
            // The dialog shown above is closed right after this call returns, before the quote
            // arrives.
            totoalpriceserver(CabId);


            ProgressDialog.cancel();
            cusRotateLoading.stop();

            path_details_layout.setVisibility(View.VISIBLE);

        } catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Posts the booking with everything gathered so far: the coordinates of all three points, the
     * cab, the extras and flags, payment, the sheet's fields and the coupon. Common.lat and
     * Common.lng are set to the pickup first.
     */
    private void SendRequest() {

        Common.lat = String.valueOf(PickupLatitude);
        Common.lng = String.valueOf(PickupLongtude);
        try {
            // coupon_amount carries totlePricediscount, the total from before the coupon, or 0
            // when none was applied. The 190 * 1000 ms timeout matches the animation delay in
            // layout_book.
            Ion.with(HomeActivity.this)
                    .load(Url.bookCabUrl)
                    .setTimeout(190 * 1000)
                    .setBodyParameter("description", edt_desc.getText().toString().trim())
                    .setBodyParameter("amount", String.valueOf(totlePrice))
                    .setBodyParameter("km", String.valueOf(distance))
                    .setBodyParameter("pickup_lat", String.valueOf(PickupLatitude))
                    .setBodyParameter("pickup_longs", String.valueOf(PickupLongtude))
                    .setBodyParameter("drop_lat", String.valueOf(DropLatitude))
                    .setBodyParameter("drop_longs", String.valueOf(DropLongtude))
                    .setBodyParameter("drop_lat2", String.valueOf(DropLatitude2))
                    .setBodyParameter("drop_longs2", String.valueOf(DropLongtude2))
                    .setBodyParameter("isdevice", "1")
                    .setBodyParameter("flag", "0")
                    .setBodyParameter("taxi_type", truckType)
                    .setBodyParameter("taxi_id", CabId)
                    .setBodyParameter("area_id", AreaId)
                    .setBodyParameter("backprice", String.valueOf(backPrice))
                    .setBodyParameter("stopprice", String.valueOf(Stop_Price))
                    .setBodyParameter("secprice", String.valueOf(SecPrice))
                    .setBodyParameter("quick_price", String.valueOf(quick_price))
                    .setBodyParameter("bar_price", String.valueOf(bar_price))
                    .setBodyParameter("coler_price", String.valueOf(coler_price))
                    .setBodyParameter("purpose", transfertype)
                    .setBodyParameter("comment", edit_desc.getText().toString().trim())
                    .setBodyParameter("person", person)
                    .setBodyParameter("back", checkback)
                    .setBodyParameter("quick", checkquick)
                    .setBodyParameter("bar", checkbar)
                    .setBodyParameter("coler", checkcoler)
                    .setBodyParameter("priceserver", priceserver)
                    .setBodyParameter("payment_type", PaymentType)
                    .setBodyParameter("book_create_date_time", BookingType)
                    .setBodyParameter("transaction_id", transaction_id)
                    .setBodyParameter("approx_time", AstTime)
                    .setBodyParameter("mobile", mobile.getText().toString())
                    .setBodyParameter("name", name.getText().toString())
                    .setBodyParameter("coupon", edit_discount_code.getText().toString())
                    .setBodyParameter("coupon_amount", String.valueOf(totlePricediscount))
                    .setBodyParameter("app_token", userPref.getString("AppToken",""))

                    .asString().setCallback(new FutureCallback<String>() {
                @Override
                public void onCompleted(Exception e, String result) {

                    Log.e("Booking result", "Booking result = " + result + "==" + e);

                    // The card and animation are hidden whatever the outcome; carAnimRunnable
                    // stays pending.
                    ProgressDialog.cancel(); cusRotateLoading.stop();
                    CardView view1= findViewById(R.id.pick_drop_llCardView);
                    view1.setVisibility(View.GONE);
                    cargifImageView.setVisibility(View.GONE);
                    if (e == null) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);


                            // On "success", AllTripActivity opens after 500 ms with
                            // is_waiting_driver and this activity finishes.
                            if (jsonObject.getString("status").equals("success")) {

                                final Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        Intent intent = new Intent(HomeActivity.this, AllTripActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.putExtra("is_waiting_driver", "true");
                                        startActivity(intent);
                                        finish();
                                    }
                                }, 500);

                            } else if (jsonObject.getString("status").equals("fail")) {

                                // "fail" and "false" both open DrivernotfindActivity without
                                // finishing this one.
                                Intent intent = new Intent(HomeActivity.this, DrivernotfindActivity.class);
                                startActivity(intent);

                            }  else if (jsonObject.getString("status").equals("false")) {

                                Intent intent = new Intent(HomeActivity.this, DrivernotfindActivity.class);
                                startActivity(intent);

                            }

                            else {
                                // Any other status shows the server's "error code" field.
                                Common.showMkError(HomeActivity.this,jsonObject.getString("error code").toString());

                            }


                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }

                    } else {
                        Common.ShowHttpErrorMessage(HomeActivity.this, e.getMessage());
                    }
                }
            });
        } catch (
                Exception e)
        {
            Log.e("exception",e.toString());
        }
    }


    /**
     * Resets the stages as onBackPressed's animation branch does, without restarting the activity.
     */
    private void clearall(){


        isFixedDropMarkerSelected = false;
        isFixedDropMarkerSelected2 = false;
        isFixedDropMarkerSelected3 = false;
        isFixedDropMarkerSelected4 = false;

        edt_pickup_location.setFocusable(false);
        edt_drop_location.setFocusable(false);

        imapset = 0;

        markerLayer1.clear();
        markerLayer.clear();

        iv_marker.setImageResource(R.drawable.pin_destination);
        iv_marker.setVisibility(View.VISIBLE);
        iv_marker.setEnabled(true);
        path_details_layout.setVisibility(View.GONE);
        recycle_cab_detail.setVisibility(View.VISIBLE);

        iv_marker.setImageResource(R.drawable.pin_origin);
        isFixedPickupMarkerSelected = false;
        isFixedPickupMarkerSelected2 = false;
        isShowingCarAnim = false;
        markerLayer.clear();

    }



    /**
     * Clears the driver layer, then draws one marker per entry of the returned array from its
     * "lat" and "lng", and shows the count. A failed request shows 0.
     */
    private void GetAroundDrivers(final double lat, final double lng, final String carType) {

       userMarkerLayer.clear();

        Ion.with(HomeActivity.this)
                .load(Url.aroundDriversUrl)
                .setTimeout(1*60*60*1000)
                .setBodyParameter("lat", String.valueOf(lat))
                .setBodyParameter("lng", String.valueOf(lng))
                .setBodyParameter("cartype", carType)
                .setBodyParameter("app_token", userPref.getString("AppToken",""))

                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        ProgressDialog.cancel();
                        Log.e("aroundDriversUrl", String.valueOf(result));
                        int count = 0;
                       try {
                           cusRotateLoading.stop();
                           if (e == null) {
                               JSONArray jsonArray = new JSONArray(result);
                               count = jsonArray.length();
                               for (int i = 0; i < jsonArray.length(); i++) {
                                   // carType is passed along, but createMarker draws every driver
                                   // with the same icon.
                                   createMarker(Double.parseDouble(jsonArray.getJSONObject(i).get("lat").toString()), Double.parseDouble(jsonArray.getJSONObject(i).get("lng").toString()),carType);
                               }
                               car_num.setText(count + " وسیله نقلیه ");
                           } else {
                               car_num.setText("0 وسیله نقلیه ");
                           }

                       }catch (Exception ex){
                           Log.d("e",ex.toString());
                       }

                    }
                });
    }

    /**
     * Animates the focal point and zoom 17 over 0.25 s each.
     */
    private void MoveToHomeCordinate(double lat, double lng) {
        map.setFocalPointPosition(new LngLat(lng,lat), 0.25f);
        map.setZoom(17, 0.25f);

    }
    /**
     * The type is not used; each marker gets marker_destination on userMarkerLayer.
     */
    protected void createMarker(final double lat, final double lng, String type) {
        // create marker to add on the map
        addUserMarker(new LngLat(lng,lat), R.drawable.marker_destination);

    }



    /**
     * Removes each Google Maps marker and then empties the list, so a second call does nothing.
     */
    private void RemoveDriverMarkers() {

        if ((driverMarkersArray != null) && (driverMarkersArray.size() > 0)) {
            for (int i = 0; i < driverMarkersArray.size(); i++) {
                Marker mark = driverMarkersArray.get(i);
                mark.remove();
            }
            driverMarkersArray.clear();
        }
    }



    /**
     * Stops fused updates while paused; onResume registers them again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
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
     * Adds a 50-size animated pin to markerLayer, anchored at (0, 0.4). The pickup and drop pins
     * use this, and reset clears the layer.
     */
    public void addMarker(LngLat location , int resource) {
        AnimationStyleBuilder animStBl = new AnimationStyleBuilder();
        animStBl.setFadeAnimationType(AnimationType.ANIMATION_TYPE_SMOOTHSTEP);
        animStBl.setSizeAnimationType(AnimationType.ANIMATION_TYPE_SPRING);
        animStBl.setPhaseInDuration(0.5f);
        animStBl.setPhaseOutDuration(0.5f);
        AnimationStyle animSt = animStBl.buildStyle();

        // creating style for markers, for more info see MarkerStyleCreator
        MarkerStyleCreator markStCr = new MarkerStyleCreator();
        markStCr.setSize(50f);
        markStCr.setAnchorPoint(0f, 0.4f);
        // creating bitmap from package resource
        Bitmap markerBitmap = BitmapFactory.decodeResource(getResources(), resource);
        markStCr.setBitmap(BitmapUtils.createBitmapFromAndroidBitmap(markerBitmap));
        // assigning animation to marker style
        markStCr.setAnimationStyle(animSt);
        // assigning this style to marker
        org.neshan.vectorelements.Marker marker = new org.neshan.vectorelements.Marker(location, markStCr.buildStyle());
        // creating marker
        markerLayer.add(marker);

    }

    /**
     * Same style as addMarker but with the default anchor and drawn on markerLayer1.
     */
    public void addMarker1(LngLat location , int resource) {
        AnimationStyleBuilder animStBl = new AnimationStyleBuilder();
        animStBl.setFadeAnimationType(AnimationType.ANIMATION_TYPE_SMOOTHSTEP);
        animStBl.setSizeAnimationType(AnimationType.ANIMATION_TYPE_SPRING);
        animStBl.setPhaseInDuration(0.5f);
        animStBl.setPhaseOutDuration(0.5f);
        AnimationStyle animSt = animStBl.buildStyle();

        // creating style for markers, for more info see MarkerStyleCreator
        MarkerStyleCreator markStCr = new MarkerStyleCreator();
        markStCr.setSize(50f);
        // creating bitmap from package resource
        Bitmap markerBitmap = BitmapFactory.decodeResource(getResources(), resource);
        markStCr.setBitmap(BitmapUtils.createBitmapFromAndroidBitmap(markerBitmap));
        // assigning animation to marker style
        markStCr.setAnimationStyle(animSt);
        // assigning this style to marker
        org.neshan.vectorelements.Marker marker = new org.neshan.vectorelements.Marker(location, markStCr.buildStyle());
        // creating marker
        markerLayer1.add(marker);

    }

    /**
     * Draws a 25-size marker on markerLayer2 anchored at (0, -3). pickupFixListener uses it for
     * the device dot and the drop-2 stage for its pin.
     */
    public void addMarker2(LngLat location , int resource) {
        AnimationStyleBuilder animStBl = new AnimationStyleBuilder();
        animStBl.setFadeAnimationType(AnimationType.ANIMATION_TYPE_SMOOTHSTEP);
        animStBl.setSizeAnimationType(AnimationType.ANIMATION_TYPE_SPRING);
        animStBl.setPhaseInDuration(0.5f);
        animStBl.setPhaseOutDuration(0.5f);
        AnimationStyle animSt = animStBl.buildStyle();

        // creating style for markers, for more info see MarkerStyleCreator
        MarkerStyleCreator markStCr = new MarkerStyleCreator();
        markStCr.setSize(25f);
        markStCr.setAnchorPoint(0, -3);
        // creating bitmap from package resource
        Bitmap markerBitmap = BitmapFactory.decodeResource(getResources(), resource);
        markStCr.setBitmap(BitmapUtils.createBitmapFromAndroidBitmap(markerBitmap));

        // assigning animation to marker style
        markStCr.setAnimationStyle(animSt);
        // assigning this style to marker
        org.neshan.vectorelements.Marker marker = new org.neshan.vectorelements.Marker(location, markStCr.buildStyle());

        // creating marker
        markerLayer2.add(marker);

    }

    /**
     * Draws a 25-size marker anchored at (0.1, 0.1) on userMarkerLayer, the layer GetAroundDrivers
     * clears.
     */
    private void addUserMarker(LngLat location,int resource) {
        // creating animation for marker, for more info see AnimationStyleBuilder
        AnimationStyleBuilder animStBl = new AnimationStyleBuilder();
        animStBl.setFadeAnimationType(AnimationType.ANIMATION_TYPE_SMOOTHSTEP);
        animStBl.setSizeAnimationType(AnimationType.ANIMATION_TYPE_SPRING);
        animStBl.setPhaseInDuration(0.5f);
        animStBl.setPhaseOutDuration(0.5f);
        AnimationStyle animSt = animStBl.buildStyle();

        // creating style for markers, for more info see MarkerStyleCreator
        MarkerStyleCreator markStCr = new MarkerStyleCreator();
        markStCr.setSize(25f);
        markStCr.setAnchorPoint(0.1f, 0.1f);
        // creating bitmap from package resource
        Bitmap markerBitmap = BitmapFactory.decodeResource(getResources(), resource);
        markStCr.setBitmap(BitmapUtils.createBitmapFromAndroidBitmap(markerBitmap));

        // assigning animation to marker style
        markStCr.setAnimationStyle(animSt);
        // assigning this style to marker
        org.neshan.vectorelements.Marker marker = new org.neshan.vectorelements.Marker(location, markStCr.buildStyle());

        // creating marker
        userMarkerLayer.add(marker);

    }



    /**
     * Fetches the home data once from onCreate: wallet balance, pending booking and pending
     * rating. A pending booking sends the user straight to AllTripActivity and finishes this
     * activity.
     */
    void Homepage() {

        try {

            Ion.with(HomeActivity.this)
                    .load(Url.user_home)
                    .setTimeout(1 * 60 * 60 * 1000)

                    .setBodyParameter("app_token", userPref.getString("AppToken",""))

                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            Log.e("Home page", "UserInformation = " + result + "==" + e);
                            ProgressDialog.cancel();
                            cusRotateLoading.stop();

                            try {
                                if (e == null) {

                                    JSONObject jsonObject = new JSONObject(result);

                                    // An empty Wallet counts as 0. A non-numeric one throws into
                                    // the empty catch, which also skips the booking and rating
                                    // checks below.
                                    if (!jsonObject.getString("Wallet").equals("")) {
                                        Common.MoneyAmount = Integer.parseInt(jsonObject.getString("Wallet"));
                                    } else {
                                        Common.MoneyAmount = 0;
                                    }
                                    car_num.setText("موجودی: " +  Common.MoneyAmount + " تومان");

                                    // Any non-empty have_booking is stored in Common.have_booking
                                    // and triggers the redirect.
                                    if (!jsonObject.getString("have_booking").equals("")) {

                                        Common.have_booking = jsonObject.getString("have_booking");
                                        Intent intent = new Intent(HomeActivity.this, AllTripActivity.class);

                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.putExtra("is_waiting_driver", "true");
                                        startActivity(intent);
                                        finish();
                                    }
                                    else{
                                        Common.have_booking="";
                                    }

                                    // An empty Ratting is stored as "0", which the rating check in
                                    // onCreate treats as nothing to rate.
                                    if (!jsonObject.getString("Ratting").equals("")) {
                                        Common.Ratting = jsonObject.getString("Ratting");
                                    }
                                    else{
                                        Common.Ratting="0";
                                    }

                                } else {
                                    Common.showMkError(HomeActivity.this, getResources().getString(R.string.server_error));
                                }
                            } catch (Exception ex) {
                            }
                        }
                    });
        } catch (Exception e) {

        }

    }

    /**
     * Offers an update when the server version in Common.appversion is higher than the app's own,
     * both as integers. Example: server 12 and app 10 show the dialog. A 0 or a non-numeric value
     * on either side skips it.
     */
    void updateapp() {

        try {
            int serverVersion = Integer.parseInt(Common.appversion);
            int appVersion = Integer.parseInt(Url.appversion);
            if (serverVersion != 0 && appVersion != 0) {

                if (appVersion < serverVersion) {


                    AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.DialogTheme)
                            .setTitle("نسخه جدید")
                            .setMessage("نسخه جدید داریم براتون")
                            .setNegativeButton(getResources().getString(R.string.no), null)
                            .setPositiveButton("به روز رسانی", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse(Url.update));
                                    startActivity(i);
                                }
                            }).create();
                    alertDialog.show();
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * The checkbox is reset before super.onDestroy. Unticking it runs its listener, which requests
     * a quote when the box was ticked.
     */
    @Override
    public void onDestroy() {
        layout_no_result.setVisibility(View.GONE);
        checkbox_sweep.setChecked(false);
        checkbox_sweep.setSelected(false);
        
        // The fields below are cleared after super; callbacks still pending use whatever these
        // fields hold then.
        super.onDestroy();
        
        txt_home = null;
        layout_slidemenu = null;
        edt_pickup_location = null;
        edt_drop_location = null;
        bt_now = null;
        cabDetailArray = null;
        marker = null;
        PickupLarLng = null;
        DropLarLng = null;
        DropLarLng2 = null;
        NowDialog = null;
        ReservationDialog = null;
        cabDetailAdapter = null;
        txt_car_header = null;
        txt_car_descriptin = null;
        home_marker_iv = null;

        backPrice = 0;

        // Removes the pending animation runnable and any other posts on carAnimHandler.
        if (carAnimHandler != null) {
            carAnimHandler.removeCallbacksAndMessages(null);
        }

    }

    /**
     * Only result code 3 with update_user_profile "1" rebuilds the menu.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3) {

            if (data != null) {

                if (data.getStringExtra("update_user_profile").toString().equals("1")) {
                    common.SlideMenuDesign(resideMenu, HomeActivity.this, "home");
                }
            }
        }

    }



    /**
     * Steps back one stage. The second-leg price, back price, stops field and Stop_Price are reset
     * first in every case, and clearing stops sends a quote through its watcher.
     */
    @Override
    public void onBackPressed() {
        layout_no_result.setVisibility(View.GONE);
        backPrice = 0;
        SecPrice = 0;
        stops.setText("");
        Stop_Price = 0;


        if(resideMenu.isOpened()){
            resideMenu.closeMenu();
        }
        else {
            // While waiting for a driver, every stage is reset and the activity is restarted
            // fresh.
            if (isShowingCarAnim) {
                isFixedDropMarkerSelected = false;
                isFixedDropMarkerSelected2 = false;
                isFixedDropMarkerSelected3 = false;
                isFixedDropMarkerSelected4 = false;


                edt_pickup_location.setFocusable(false);
                edt_drop_location.setFocusable(false);

                imapset = 0;

                markerLayer1.clear();
                markerLayer.clear();

                iv_marker.setImageResource(R.drawable.pin_destination);
                iv_marker.setVisibility(View.VISIBLE);
                iv_marker.setEnabled(true);
                path_details_layout.setVisibility(View.GONE);
                recycle_cab_detail.setVisibility(View.VISIBLE);

                iv_marker.setImageResource(R.drawable.pin_origin);
                isFixedPickupMarkerSelected = false;
                isFixedPickupMarkerSelected2 = false;
                isShowingCarAnim = false;
                markerLayer.clear();
                 checkbox_sweep.setChecked(false);
                 checkbox_sweep.setSelected(false);

                // The new instance runs onCreate again, including Homepage, so a booking that was
                // already created redirects to AllTripActivity.
                startActivity(new Intent(HomeActivity.this, HomeActivity.class));
                finish();

            } else if(isFixedPickupMarkerSelected && isFixedDropMarkerSelected) {
                  // Both pickup and drop are set: all pins and flags are cleared and the pin
                  // returns to the pickup stage.
                  checkbox_sweep.setChecked(false);
                  checkbox_sweep.setSelected(false);
                    isFixedDropMarkerSelected  = false;
                    isFixedPickupMarkerSelected = false;
                    isFixedDropMarkerSelected2 = false;
                    isFixedDropMarkerSelected3 = false;
                    isFixedDropMarkerSelected4 = false;

                  markerLayer1.clear();
                  markerLayer2.clear();
                  markerLayer.clear();
                  recycle_cab_detail.setVisibility(View.GONE);
                  iv_marker.setImageResource(R.drawable.pin_origin);

                  iv_marker.setVisibility(View.VISIBLE);
                  iv_marker.setEnabled(true);
                  path_details_layout.setVisibility(View.GONE);

            } else if(isFixedPickupMarkerSelected && !isFixedDropMarkerSelected) {
                // Only the pickup is set: its pin is cleared and the flag dropped.
                iv_marker.setImageResource(R.drawable.pin_origin);

                isFixedPickupMarkerSelected = false;
                recycle_cab_detail.setVisibility(View.VISIBLE);

                markerLayer.clear();
                markerLayer1.clear();
                markerLayer.clear();
                checkbox_sweep.setChecked(false);
                checkbox_sweep.setSelected(false);
            } else {
                // At the first stage back asks whether to quit the app.
                new AlertDialog.Builder(this, R.style.DialogTheme)
                        .setTitle(getResources().getString(R.string.really_exit))
                        .setMessage(getResources().getString(R.string.are_you_sure))
                        .setNegativeButton(getResources().getString(R.string.no), null)
                        .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {

                                // finishAndRemoveTask is used from API 21, finishAffinity below
                                // it.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    finishAndRemoveTask();
                                } else {
                                    finishAffinity();
                                }
                            }
                        }).create().show();
            }
        }
    }

    /**
     * Starts updates when both permissions are granted. Otherwise it asks for both with code 1,
     * but only when the system shows no rationale for either.
     */
    private void requestLocationPermissions() {
        int locationPermission = ContextCompat.checkSelfPermission
                (this, Manifest.permission.ACCESS_FINE_LOCATION);
        int coarseLocationPermission = ContextCompat.checkSelfPermission
                (this, Manifest.permission.ACCESS_COARSE_LOCATION);

        if (locationPermission == PackageManager.PERMISSION_GRANTED &&
                coarseLocationPermission == PackageManager.PERMISSION_GRANTED) {
            // Location and Coarse Location permissions have been granted, proceed with location updates.
            startLocationUpdates();
        } else {
            // Request Location and Coarse Location permissions if not granted.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION) &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                        LOCATION_PERMISSION_REQUEST_CODE);
            }
        }
    }

    /**
     * Only code 1 is handled here; codes 99 and 1001 reach super only.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted, start location updates
                startLocationUpdates();
            } else {
                // Permission denied, handle the case
                Toast.makeText(this, "دسترسی داده نشده است", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The one-fix listener of onCreate and startLocationUpdates: it sets the pickup from the device
     * position unless the user has fixed one.
     */
    OnLocationUpdatedListener pickupFixListener = new OnLocationUpdatedListener() {
        // The fix is applied at most once per start call, since oneFix stops after the first
        // location.
        @Override
        public void onLocationUpdated(Location location) {
            // A pickup the user has fixed stays; the map only moves to the device.
            if (isFixedPickupMarkerSelected) {
                MoveToHomeCordinate(location.getLatitude(), location.getLongitude());
                return;
            }
            if (location.getLatitude() != 0 && location.getLongitude() != 0) {

                PickupLatitude = location.getLatitude();
                PickupLongtude = location.getLongitude();
                PickupLarLng = new LatLng(PickupLatitude, PickupLongtude);
                MoveToHomeCordinate(PickupLatitude, PickupLongtude);
                // The device dot is drawn on markerLayer2, which onBackPressed's second branch
                // clears.
                addMarker2(new LngLat(PickupLongtude,PickupLatitude), R.drawable.circlelo);

                cusRotateLoading.stop();


            } else {
                PickupLatitude =deflat;
                PickupLongtude =deflong;
                PickupLarLng = new LatLng(PickupLatitude, PickupLongtude);

                MoveToHomeCordinate(PickupLatitude, PickupLongtude);
                cusRotateLoading.stop();
            }
            // Common.lat and Common.lng hold the pickup that was set: the device fix or the
            // fallback.
            Common.lat = String.valueOf(PickupLatitude);
            Common.lng = String.valueOf(PickupLongtude);
            // Uses the first cab when none has been chosen yet. cabDetailArray is created
            // and filled later in onCreate. This line relies on the callback running after
            // that and on there being at least one cab; otherwise it throws inside the
            // callback.
            if (CabId.equals("")) {
                CabId = cabDetailArray.get(0).getId();
            }

        }
    };

    /**
     * Assigned in onCreate; onResume and onPause use it with mLocationCallback.
     */
    FusedLocationProviderClient mFusedLocationClient;
    /**
     * The same callback object is reused for every registration, which is what lets a new request
     * replace the previous one and lets onPause remove it.
     */
    LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            List<Location> locationList = locationResult.getLocations();
            // Keeps the newest reading in mLastLocation and hands it to onLocationChanged1.
            if (locationList.size() > 0) {
                //The last location in the list is the newest
                Location location = locationList.get(locationList.size() - 1);
                Log.i("MapsActivity", "Location: " + location.getLatitude() + " " + location.getLongitude());
                mLastLocation = location;
                onLocationChanged1(location);


            }
        }
    };



}
