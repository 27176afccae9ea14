/*
 * Robolectric tests of booking from the home map. Most tests sign a user up and route from SHOHADA
 * to DANESHGAH. They check what the screen shows against answers fetched from the server directly,
 * then book and read the trip back from all_trip. The cases cover choosing a cab when no driver is
 * free, coupons, locate-me, the server going down, an invalid token, too little wallet balance,
 * stops, a second drop, address search and saved addresses.
 */
package ir.weldavex.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.neshan.core.LngLat;
import org.neshan.ui.MapView;
import org.robolectric.RuntimeEnvironment;

public class BookingTest extends AppCase {

    /**
     * A third point, used for the second drop, the search and the simulated location. Longitude
     * comes first, as in AppCase.
     */
    static final LngLat RAHAHAN = new LngLat(49.6990, 34.0610);

    JSONObject price(String cab, LngLat to, String... more) throws Exception {
        // Asks total_price for the given cab from SHOHADA to the given point. Each entry in more
        // is appended as it is and must start with "&".
        return api("total_price", "&carid=" + cab + "&pickup_lat=" + SHOHADA.getY() + "&pickup_longs=" + SHOHADA.getX()
                + "&drop_lat=" + to.getY() + "&drop_longs=" + to.getX() + String.join("", more));
    }

    JSONObject lastTrip() throws Exception {
        // all_trip holds its list as a JSON string, so it is parsed a second time, and entry 0 is
        // taken as the booking just made.
        return new JSONArray(api("all_trip", "").getString("all_trip")).getJSONObject(0);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    void bookingClick(HomeActivity home) {
        // The book button lives in the sheet dialog, and a false return means it has no listener.
        assertTrue(home.NowDialog.findViewById(R.id.layout_book).performClick());
    }

    @Test
    public void pickupAndDropArePricedByTheServerAndTheBookingIsListed() throws Exception {
        HomeActivity home = signUp("09120000001", "Sara");
        route(home);
        JSONObject price = price("1", DANESHGAH);
        // The expected price is the server's own totalpp for cab 1, followed by the currency word
        // and trailing space that the screen adds.
        String total = price.getString("totalpp") + " تومان ";
        assertEquals(total, home.txt_trip_price.getText().toString());
        assertEquals(price.getString("distance") + " کیلومتر ", home.txt_trip_distance.getText().toString());
        openSheet(home);
        assertTrue(home.NowDialog.isShowing());
        assertEquals(total, home.txt_trip_total_price_value.getText().toString());
        bookingClick(home);
        // The first row of the trip list is the booking just made.
        View trip = row(waitFor(AllTripActivity.class).rv, 0);
        assertEquals("از میدان شهدا، اراک به دانشگاه اراک", text(trip, R.id.txt_route));
        assertEquals(total, text(trip, R.id.txt_amount));
    }

    @Test
    public void anotherCabIsRepricedAndWithItsOnlyDriverBusyNoDriverIsFound() throws Exception {
        HomeActivity home = signUp("09120000001", "Sara");
        // another rider, on their own phone, takes the only driver of cab 3
        String other = "09120000002";
        get("api/send_sms?mobile=" + other);
        String code = backend.codes.get(other);
        // Signs the second user in straight through the API, with the SMS code hashed by the app's
        // own md5 in the way the login expects.
        String token = new JSONObject(new JSONObject(get("api/login?username=" + other + "&password=" + LoginActivity.md5(code) + "&name=Ali"))
                .getString("user_Detail")).getString("AppToken");
        get("api/book_cab?app_token=" + token + "&taxi_id=3&amount=1&pickup_lat=34.05&pickup_longs=49.6&drop_lat=34.06&drop_longs=49.7");
        route(home);
        // Row 2 of the cab list is cab 3, whose only driver is now booked.
        assertTrue(row(home.recycle_cab_detail, 2).performClick());
        String total = price("3", DANESHGAH).getString("totalpp") + " تومان ";
        // Choosing a cab reprices asynchronously, so the test waits for the new total.
        until(() -> home.txt_trip_price.getText().toString().equals(total));
        openSheet(home);
        bookingClick(home);
        // With no free driver, booking leads to this screen instead of the trip list.
        DrivernotfindActivity none = waitFor(DrivernotfindActivity.class);
        click(none, R.id.bt_back_map);
        waitFor(HomeActivity.class);
    }

    @Test
    public void aCouponLowersTheTotalAndAnUnknownOneChangesNothing() throws Exception {
        HomeActivity home = signUp("09120000001", "Sara");
        route(home);
        openSheet(home);
        int total = price("1", DANESHGAH).getInt("totalpp");
        assertTrue(home.NowDialog.findViewById(R.id.layout_cancle).performClick());
        coupon(home, "NOPE");
        // An unknown code leaves the discount row hidden and the total as priced.
        assertEquals(View.GONE, home.NowDialog.findViewById(R.id.ll_discount).getVisibility());
        assertEquals(total + " تومان ", home.txt_trip_total_price_value.getText().toString());
        // Applied twice: the second press must not take 5000 off again, so a 60000 total shows
        // 55000 both times.
        for (int press = 0; press < 2; press++) {
            coupon(home, "WELCOME");
            assertEquals((total - 5000) + " تومان ", home.txt_trip_total_price_value.getText().toString());
        }
        bookingClick(home);
        waitFor(AllTripActivity.class);
        // The booked amount carries the discount as well.
        assertEquals(total - 5000, lastTrip().getInt("amount"));
    }

    void coupon(HomeActivity home, String code) {
        home.edit_discount_code.setText(code);
        assertTrue(home.discount_code_btn.performClick());
        // Each apply waits for the progress dialog to close, which marks the server's answer.
        until(() -> !home.ProgressDialog.isShowing());
    }

    @Test
    public void locateMeAfterChoosingKeepsThePickupAndTheCab() throws Exception {
        HomeActivity home = signUp("09120000001", "Sara");
        route(home);
        assertTrue(row(home.recycle_cab_detail, 2).performClick());
        String total = price("3", DANESHGAH).getString("totalpp") + " تومان ";
        until(() -> home.txt_trip_price.getText().toString().equals(total));
        // Location permission is granted only now, after the route and the cab have been set.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(RAHAHAN.getY());
        here.setLongitude(RAHAHAN.getX());
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // home_marker_iv asks for the current location, which must replace neither the fixed
        // pickup nor the chosen cab.
        click(home, R.id.home_marker_iv);
        host.run(300);
        book(home);
        JSONObject trip = lastTrip();
        assertEquals("میدان شهدا، اراک", trip.getString("pickup_area"));
        // The stored type name of cab 3, the cab chosen above.
        assertEquals("کامیونت", trip.getString("taxi_type"));
    }

    @Test
    public void withTheServerDownTheSecondDropAndSavedAddressesKeepTheMap() {
        HomeActivity home = signUp("09120000001", "Sara");
        route(home);
        // The server stops after the route has been priced, so every later request fails.
        backend.stop();
        click(home, R.id.img_pickup_location);
        click(home, R.id.bt_second_path);
        pan(home, RAHAHAN);
        click(home, R.id.iv_marker);
        // Waits until Ion has given up on the failed requests, then runs a little longer in case a
        // screen change is still coming.
        until(() -> Ion.getDefault(home).getPendingRequestCount(home) == 0);
        host.run(300);
        assertTrue(host.front() == home);
    }

    @Test
    public void aSheetWhoseAccountAnswerIsAnErrorClosesWithItsMessage() {
        HomeActivity home = signUp("09120000001", "Sara");
        route(home);
        // A token the server does not know makes the sheet's account request fail.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("AppToken", "expired").commit();
        click(home, R.id.bt_now);
        // The failed account answer is reported with a fixed toast, and the sheet must close.
        until(() -> "مشکل در دریافت اطلاعات حساب، دوباره تلاش کنید".equals(toast()));
        assertFalse(home.NowDialog.isShowing());
    }

    @Test
    public void walletWithTooLittleBalanceBooksCash() throws Exception {
        HomeActivity home = signUp("09120000001", "Sara");
        route(home);
        openSheet(home);
        // The new user's wallet cannot cover the trip, so booking switches to cash and shows a
        // toast.
        home.NowDialog.findViewById(R.id.wallet_radio_button).performClick();
        bookingClick(home);
        assertEquals("موجودی اعتبار شما کافی نیست روش پرداخت به نقدی تغییر کرد.", toast());
        waitFor(AllTripActivity.class);
        assertEquals("cash", lastTrip().getString("payment_type"));
    }

    @Test
    public void stopsAreChargedWithTheAnswerToTheirOwnRequest() throws Exception {
        HomeActivity home = signUp("09120000001", "Sara");
        route(home);
        openSheet(home);
        // withStops is the base price plus the stop_price answered for person=2, the same value
        // typed into stops.
        int base = price("1", DANESHGAH).getInt("totalpp"), withStops = base + price("1", DANESHGAH, "&person=2").getInt("stop_price");
        // The values 2, cleared, then 2 again: both totals must follow each value in turn, and the
        // run ends on the stops charge.
        for (String stops : new String[]{"2", "", "2"}) {
            home.stops.setText(stops);
            int total = stops.isEmpty() ? base : withStops;
            until(() -> home.txt_trip_total_price_value.getText().toString().equals(total + " تومان "));
            assertEquals(total + " تومان ", home.txt_trip_price.getText().toString());
        }
        bookingClick(home);
        waitFor(AllTripActivity.class);
        // The booking keeps the stops charge of the last value.
        assertEquals(withStops, lastTrip().getInt("amount"));
    }

    @Test
    public void aSecondDropAddsTheSecondLeg() throws Exception {
        HomeActivity home = signUp("09120000001", "Sara");
        route(home);
        // bt_second_path shows the marker used to place the second drop.
        click(home, R.id.bt_second_path);
        assertEquals(View.VISIBLE, home.iv_marker.getVisibility());
        pan(home, RAHAHAN);
        click(home, R.id.iv_marker);
        // The server's price, with cab 1, for the second leg from DANESHGAH to RAHAHAN.
        int leg = api("sec_path", "&cid=1&flat=" + DANESHGAH.getY() + "&flng=" + DANESHGAH.getX()
                + "&tlat=" + RAHAHAN.getY() + "&tlng=" + RAHAHAN.getX()).getInt("final_amount");
        // The shown total is the first trip's price plus that leg.
        int total = price("1", DANESHGAH).getInt("totalpp") + leg;
        until(() -> home.txt_trip_price.getText().toString().equals(total + " تومان "));
        book(home);
        JSONObject trip = lastTrip();
        // drop_area2 stores the place name of the second drop.
        assertEquals("راه آهن اراک", trip.getString("drop_area2"));
        assertEquals(total, trip.getInt("amount"));
    }

    @Test
    public void searchedAddressMovesTheMapThere() {
        HomeActivity home = signUp("09120000001", "Sara");
        pan(home, SHOHADA);
        // Typing in the pickup field searches addresses, and the first result must be the station
        // at RAHAHAN.
        type(home, R.id.edt_pickup_location, "راه آهن");
        View first = row(home.recycle_pickup_location, 0);
        assertEquals("راه آهن اراک", text(first, R.id.txt_location_name));
        assertTrue(first.performClick());
        assertAt(home, RAHAHAN);
    }

    @Test
    public void savedAddressesListThePlacesOfPastTrips() throws Exception {
        HomeActivity home = signUp("09120000001", "Sara");
        route(home);
        book(home);
        get("driver/move?booking_id=1&status=5");
        // After the driver side moves booking 1 on, a fresh home screen lists the trip's pickup
        // and then its drop as saved addresses.
        home = (HomeActivity) open(HomeActivity.class);
        click(home, R.id.img_pickup_location);
        assertEquals("میدان شهدا، اراک", text(row(home.recycle_address_location, 0), R.id.txt_location_name));
        View drop = row(home.recycle_address_location, 1);
        assertEquals("دانشگاه اراک", text(drop, R.id.txt_location_name));
        assertTrue(drop.performClick());
        assertAt(home, DANESHGAH);
    }

    void assertAt(HomeActivity home, LngLat place) {
        LngLat at = ((MapView) home.findViewById(R.id.map)).getFocalPointPosition();
        // The 1e-6 degree tolerance allows for rounding in the map's position.
        assertEquals(place.getX(), at.getX(), 1e-6);
        assertEquals(place.getY(), at.getY(), 1e-6);
    }
}
