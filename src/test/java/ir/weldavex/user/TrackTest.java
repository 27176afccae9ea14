/*
 * Tests trip tracking. track() books one trip as a new user and opens it, and trip() reads that
 * trip back from the backend. Each test plays the driver through driver/move calls or taps the
 * screen, then checks the labels, the stored trip fields and where the app navigates.
 */
package ir.weldavex.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.RatingBar;

import ir.weldavex.user.utils.Url;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TrackTest extends AppCase {

    /** Books a trip and taps it in the trip list the booking opens. */
    TrackTruckActivity track() {
        HomeActivity home = signUp("09120000001", "Sara");
        route(home);
        // Row 0 is the trip just booked. performClick returns true only if a click listener is
        // set, so the assert also proves that the row reacts.
        assertTrue(row(book(home).rv, 0).performClick());
        return waitFor(TrackTruckActivity.class);
    }

    JSONObject trip() throws Exception {
        // all_trip arrives as a string that holds a JSON array, so it is parsed a second time
        // before the first trip is taken.
        return new JSONArray(api("get_book", "&book_id=1").getString("all_trip")).getJSONObject(0);
    }

    static String status(TrackTruckActivity t) {
        return t.txt_trip_status.getText().toString();
    }

    @Test
    public void aTappedTripShowsTheBookingAndTheDriversMoves() throws Exception {
        TrackTruckActivity t = track();
        assertEquals("میدان شهدا، اراک", t.txt_pickup_address.getText().toString());
        assertEquals("دانشگاه اراک", t.txt_drop_address.getText().toString());
        assertEquals("علی رضایی", t.txt_driver_name.getText().toString());
        assertEquals("قبول کرده", status(t));
        get("driver/move?booking_id=1&status=7&lat=34.09&lng=49.69");
        // Each driver move (status 7 with a position, then 8) goes to the backend, and the test
        // then waits on the label. The screen must pick up these changes without a tap.
        until(() -> status(t).equals("راننده رسید"));
        get("driver/move?booking_id=1&status=8");
        until(() -> status(t).equals("در مسیر مقصد"));
    }

    @Test
    public void withNoTripTheTrackScreenOpensTheTripList() {
        open(TrackTruckActivity.class);
        waitFor(AllTripActivity.class);
    }

    @Test
    public void theUserCancelsWithAReason() throws Exception {
        TrackTruckActivity t = track();
        click(t, R.id.cancel_trip);
        Dialog reasons = ShadowDialog.getLatestDialog();
        assertTrue(reasons.findViewById(R.id.layout_change_mind).performClick());
        // The reason row is tapped before the cancel row, so the chosen reason is what the backend
        // stores.
        assertTrue(reasons.findViewById(R.id.layout_cancel_ride).performClick());
        waitFor(HomeActivity.class);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.your_booking_cancel)));
        // trip() fetches again on each call, so these lines read the backend after the cancel:
        // status 4 and the reason text.
        assertEquals("4", trip().getString("status"));
        assertEquals("نظرم عوض شد", trip().getString("cancel_reason"));
    }

    @Test
    public void theDriverCancellingTakesTheUserHome() throws Exception {
        track();
        get("driver/move?booking_id=1&status=5");
        // Status 5 from the driver side returns the user to HomeActivity with the cancel toast.
        waitFor(HomeActivity.class);
        assertTrue(ShadowToast.showedToast("درخواست شما لغو شده است."));
    }

    @Test
    public void aCompletedTripIsRatedOnTheNextHome() throws Exception {
        track();
        get("driver/move?booking_id=1&status=9");
        waitFor(HomeActivity.class);
        // After status 9, the backend's user_home reports Ratting 1, a rating still owed, and
        // HomeActivity shows the rank dialog.
        assertEquals("1", api("user_home", "").getString("Ratting"));
        AlertDialog rank = ShadowAlertDialog.getLatestAlertDialog();
        ((RatingBar) rank.findViewById(R.id.dialog_ratingbar)).setRating(4);
        // The bar is set to 4 before the button is pressed. After the thank-you toast, Ratting is
        // back to 0.
        assertTrue(rank.findViewById(R.id.rank_dialog_button).performClick());
        until(() -> "با تشکر از امتیازدهی شما".equals(toast()));
        assertEquals("0", api("user_home", "").getString("Ratting"));
    }

    @Test
    public void payOnlineOpensTheBillingPageForTheAmountAndItStaysUnpaid() throws Exception {
        click(track(), R.id.payonline);
        host.step();
        Intent pay = lastOutside();
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        Uri page = pay.getData();
        // The view intent must point at Url.Bookpay with a query string, and its amount parameter
        // must equal the trip's amount.
        assertTrue(page.toString().startsWith(Url.Bookpay + "?"));
        assertEquals(trip().getString("amount"), page.getQueryParameter("amount"));
        // Dropping the Url.site prefix leaves the path form that get() takes. Opening the page
        // does not pay, so both the page and the trip still read unpaid.
        assertTrue(get(page.toString().substring(Url.site.length())).contains("پرداخت نشده"));
        assertEquals("unpaid", trip().getString("payment_status"));
    }

    @Test
    public void moreOptionsShowTheBooking() throws Exception {
        click(track(), R.id.txtMoreOption);
        BookChangeActivity more = waitFor(BookChangeActivity.class);
        assertEquals("مبدا: میدان شهدا، اراک", more.txt_pickup_address.getText().toString());
        assertEquals("مقصد: دانشگاه اراک", more.txt_drop_address.getText().toString());
        // The amount line is built with a trailing space after the currency word, so the exact
        // spacing is asserted.
        assertEquals("مبلغ: " + trip().getString("amount") + " تومان ", more.txt_amount.getText().toString());
    }
}
