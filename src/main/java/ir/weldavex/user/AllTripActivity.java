/*
 * Fetches the signed-in user's bookings from the server and lists them in a RecyclerView. onCreate
 * builds the side menu, a blocking progress dialog and the list, then calls GetAllTrip. The
 * network callback parses the reply, shows the empty-state label when nothing came back, and
 * installs a fresh AllTripAdapter over the JSON array. Tapping a row calls OpenTrip, which copies
 * that booking into an AllTripFeed held in the static Common.tracktruck before TrackTruckActivity
 * starts. The next screen reads that static instead of Intent extras, so the field must be
 * assigned before the activity launches.
 */
package ir.weldavex.user;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.special.ResideMenu.ResideMenu;
import com.victor.loading.rotate.RotateLoading;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.weldavex.user.utils.AllTripFeed;
import ir.weldavex.user.utils.Common;
import ir.weldavex.user.utils.Url;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's bookings from the server, newest first; a tap puts one in Common.tracktruck and opens
 * TrackTruckActivity.
 */
public class AllTripActivity extends AppCompatActivity {

    /**
     * Shared by the slide-menu button and onBackPressed, which both toggle or close it.
     */
    ResideMenu resideMenu;
    RelativeLayout layout_back_arrow, layout_slidemenu;
    RecyclerView rv;
    TextView txt_no_trip;
    /**
     * A plain Dialog with a translucent theme holding the spinner layout, not the framework
     * ProgressDialog class; only the request callback dismisses it.
     */
    Dialog ProgressDialog;
    RotateLoading cusRotateLoading;
    /**
     * Default preferences; they supply "AppToken" and "id" for the request body.
     */
    SharedPreferences userPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_trip);
        userPref = PreferenceManager.getDefaultSharedPreferences(AllTripActivity.this);

        // Both menu sides use the same left_menu layout; swiping open the left side is disabled,
        // so the menu opens from the right through the button below.
        resideMenu = new ResideMenu(this, R.layout.left_menu, R.layout.left_menu);
        resideMenu.setBackground(R.drawable.background);
        resideMenu.attachToActivity(this);
        resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_LEFT);
        resideMenu.setUse3D(true);
        new Common().SlideMenuDesign(resideMenu, this, "all trip");

        layout_back_arrow = findViewById(R.id.layout_back_arrow);
        layout_back_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        layout_slidemenu = findViewById(R.id.layout_slidemenu);
        layout_slidemenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (resideMenu.isOpened()) {
                    resideMenu.closeMenu();
                } else {
                    resideMenu.openMenu(ResideMenu.DIRECTION_RIGHT);
                }
            }
        });

        // setCancelable(false) keeps Back from dismissing the spinner mid-request; the callback is
        // what closes it.
        ProgressDialog = new Dialog(AllTripActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
        ProgressDialog.setContentView(R.layout.custom_progress_dialog);
        ProgressDialog.setCancelable(false);
        cusRotateLoading = ProgressDialog.findViewById(R.id.rotateloading_register);

        txt_no_trip = findViewById(R.id.txt_no_trip);
        rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));

        // The list loads once here; nothing in this class reloads it on resume.
        GetAllTrip();
    }

    /**
     * Posts the token and user id to Url.all_trip and fills the list from the reply. Every reply
     * path first dismisses the dialog and stops the spinner, so an error never leaves the screen
     * blocked.
     */
    private void GetAllTrip() {
        // Offline, it shows Common's notice and returns before the dialog appears, so the list
        // stays empty and no retry is scheduled.
        if (!Common.isNetworkAvailable(this)) {
            Common.showInternetInfo(AllTripActivity.this, "");
            return;
        }
        ProgressDialog.show();
        cusRotateLoading.start();
        // Missing preference keys are sent as empty strings rather than left out.
        Ion.with(AllTripActivity.this)
                .load(Url.all_trip)
                .setBodyParameter("app_token", userPref.getString("AppToken", ""))
                .setBodyParameter("user_id", userPref.getString("id", ""))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    // The callback updates views directly; Ion delivers callbacks on the main
                    // thread when it is given a Context.
                    @Override
                    public void onCompleted(Exception e, String result) {
                        Log.d("AllTrip", "AllTrip result= " + result);
                        // This runs before any checks so that success, failure and bad JSON all
                        // clear the spinner.
                        ProgressDialog.dismiss();
                        cusRotateLoading.stop();
                        // A null result means the request itself failed. The exception is not
                        // inspected, and a fixed server-connection error is shown instead.
                        if (result == null) {
                            Common.showMkError(AllTripActivity.this, "خطا در ارتباط با سرور");
                            return;
                        }
                        try {
                            JSONObject jObject = new JSONObject(result);
                            // A reply without "all_trip" counts as a refusal. Its "message" is
                            // shown, which is an empty string when absent because optString is
                            // used.
                            if (!jObject.has("all_trip")) {
                                Common.showMkError(AllTripActivity.this, jObject.optString("message"));
                                return;
                            }
                            // getString followed by re-parsing accepts both forms: a real array
                            // such as [{...}] comes back as its JSON text, and a string field
                            // holding "[{...}]" also parses.
                            JSONArray trips = new JSONArray(jObject.getString("all_trip"));
                            // Example: 0 trips shows the label and 3 trips hide it, while the
                            // RecyclerView still gets an adapter either way.
                            txt_no_trip.setVisibility(trips.length() == 0 ? View.VISIBLE : View.GONE);
                            rv.setAdapter(new AllTripAdapter(trips));
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Several keys differ from the setter names, for example "pickup_longs" goes to PickLng and
     * "droplat2" goes to DropLat2. optString turns a missing key into "" instead of throwing.
     */
    private void OpenTrip(JSONObject trip) {
        AllTripFeed allTripFeed = new AllTripFeed();
        allTripFeed.setBookingId(trip.optString("booking_id"));
        allTripFeed.setPickupArea(trip.optString("pickup_area"));
        allTripFeed.setDropArea(trip.optString("drop_area"));
        allTripFeed.setPickLat(trip.optString("pickup_lat"));
        allTripFeed.setPickLng(trip.optString("pickup_longs"));
        allTripFeed.setDropLat(trip.optString("drop_lat"));
        allTripFeed.setDropLng(trip.optString("drop_longs"));
        // The second-destination fields are set only when "drop_area2" exists; otherwise they stay
        // null, and BookChangeActivity treats null or "" as no second stop.
        if (trip.has("drop_area2")) {
            allTripFeed.setDropArea2(trip.optString("drop_area2"));
            allTripFeed.setDropLat2(trip.optString("droplat2"));
            allTripFeed.setDropLng2(trip.optString("droplong2"));
        }
        allTripFeed.setTaxiType(trip.optString("taxi_type"));
        allTripFeed.setDriverDetail(trip.optString("driver_detail"));
        allTripFeed.setPaymentType(trip.optString("payment_type"));
        allTripFeed.setPaymentStatus(trip.optString("payment_status"));
        allTripFeed.setAmount(trip.optString("amount"));
        allTripFeed.setKm(trip.optString("km"));
        allTripFeed.setStatus(trip.optString("status"));
        allTripFeed.setcomment(trip.optString("comment"));
        // The full booking JSON is kept as text so the next screen can read keys that were not
        // copied above.
        allTripFeed.setbook(trip.toString());
        // A static handoff that replaces any earlier booking. TrackTruckActivity depends on it
        // being set before startActivity.
        Common.tracktruck = allTripFeed;
        startActivity(new Intent(AllTripActivity.this, TrackTruckActivity.class));
    }

    /**
     * Reads the JSONArray directly, so the adapter position is the array index and the server's
     * order is kept.
     */
    class AllTripAdapter extends RecyclerView.Adapter<AllTripAdapter.Holder> {
        JSONArray trips;

        AllTripAdapter(JSONArray trips) {
            this.trips = trips;
        }

        class Holder extends RecyclerView.ViewHolder {
            TextView txt_route, txt_book_status, txt_amount;

            Holder(View view) {
                super(view);
                txt_route = view.findViewById(R.id.txt_route);
                txt_book_status = view.findViewById(R.id.txt_book_status);
                txt_amount = view.findViewById(R.id.txt_amount);
            }
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.all_trip_item, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            // final so the click listener below captures this row's object.
            final JSONObject trip = trips.optJSONObject(position);
            // Builds the route line "از <pickup> به <drop>" from the two area names.
            holder.txt_route.setText("از " + trip.optString("pickup_area") + " به " + trip.optString("drop_area"));
            holder.txt_book_status.setText(trip.optString("book_status"));
            holder.txt_amount.setText(trip.optString("amount") + " تومان ");
            // The listener is replaced on each bind, so a recycled row always opens the trip it
            // currently shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OpenTrip(trip);
                }
            });
        }

        @Override
        public int getItemCount() {
            return trips.length();
        }
    }

    /**
     * With the menu open, Back only closes it; a second Back finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if (resideMenu.isOpened()) {
            resideMenu.closeMenu();
        } else {
            finish();
        }
    }

    /**
     * Wraps the base context with ViewPump so this activity's layout inflation passes through
     * ViewPump's interceptors.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
