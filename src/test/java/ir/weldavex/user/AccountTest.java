/*
 * Robolectric tests of the account screens against the backend that AppCase starts. They cover the
 * profile figures, the services tiles that open Support pages, the wallet charge flow with its
 * refusal of empty amounts, dialing support, the messages list and its no-network path, and the
 * side menu. Results are read from visible views, toasts, recorded outside intents or direct API
 * calls.
 */
package ir.weldavex.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.weldavex.user.utils.Common;
import ir.weldavex.user.utils.Url;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AccountTest extends AppCase {

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String page(Support support) {
        // This is the URL that Robolectric's WebView shadow last recorded; no page is actually
        // fetched.
        return shadowOf((WebView) support.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    @Test
    public void userInformationShowsTheBackendsFigures() throws Exception {
        signUp("09120000011", "Sara");
        // Books one trip of 52000 and moves it to status 9 on the driver side, so the profile has
        // one trip and that amount to report.
        api("book_cab", "&taxi_id=1&pickup_lat=34.0917&pickup_longs=49.6892&drop_lat=34.056&drop_longs=49.648&amount=52000&km=4.5");
        get("driver/move?booking_id=1&status=9");
        // Set to a non-zero value before opening, so the 0 checked below must come from the
        // server's answer and not from this static.
        Common.MoneyAmount = 7;
        Activity info = open(UserInformationActivity.class);
        // Waits until the server's answer is shown, using the code field as the sign, before
        // reading the other figures.
        until(() -> text(info, R.id.txt_reagent_code_value).equals("WX1001"));
        assertEquals("1 عدد ", text(info, R.id.txt_travel_number_value));
        assertEquals("52000 تومان ", text(info, R.id.txt_score_value));
        assertEquals("0 تومان ", text(info, R.id.txt_money_value));
    }

    @Test
    public void userInformationRefusedByTheServerShowsTheServerError() {
        // Without signUp the token is empty, the server refuses it, and the screen must toast
        // server_error.
        open(UserInformationActivity.class);
        until(() -> app.getString(R.string.server_error).equals(toast()));
    }

    @Test
    public void servicesTilesOpenSupportWithTheirPage() {
        signUp("09120000012", "Sara");
        Activity services = open(HomeUserInformationActivity.class);
        // The bime tile opens Support on site plus "bime/", and the mart tile opens it on
        // supportlink.
        click(services, R.id.home_bime);
        assertEquals(Url.site + "bime/", page(waitFor(Support.class)));
        // Going back from Support must bring the services screen to the front again.
        click(host.front(), R.id.layout_back_arrow);
        click(waitFor(HomeUserInformationActivity.class), R.id.home_mart);
        assertEquals(Common.supportlink, page(waitFor(Support.class)));
    }

    @Test
    public void walletCardOpensChargeWhichRefusesNoAmountAndOpensTheUnpaidPaymentPage() throws Exception {
        signUp("09120000013", "Sara");
        click(open(HomeUserInformationActivity.class), R.id.wallet);
        ChargeMoneyActivity charge = waitFor(ChargeMoneyActivity.class);
        // Counts the outside intents before the attempts, because refused amounts must add none.
        int sent = host.outside.size();
        // Empty and all-zero input are both refused with the same toast.
        for (String amount : new String[]{"", "00"}) {
            type(charge, R.id.edit_amount, amount);
            click(charge, R.id.bt_charge);
            // The click's work, and any activity it starts, is processed on the next step.
            host.step();
            assertEquals("لطفا مبلغ شارژ را وارد کنید", toast());
            assertEquals(sent, host.outside.size());
        }
        type(charge, R.id.edit_amount, "50000");
        click(charge, R.id.bt_charge);
        host.step();
        Intent pay = lastOutside();
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        // The pay page opens in the browser, so it arrives as an ACTION_VIEW outside intent
        // carrying the amount.
        assertTrue(pay.getDataString().startsWith(Url.ChargeMoney + "?amount=50000"));
        // Fetching that page's path from the server shows the payment as still unpaid.
        assertTrue(get(pay.getDataString().substring(Url.site.length())).contains("unpaid"));
        // Since nothing was paid, the balance stays 0.
        assertEquals(0, api("user_information", "").getInt("amount"));
    }

    @Test
    public void ourSupportDialsTheSupportPhone() {
        // No signUp is needed, because dialing support needs no account.
        click(open(HomeUserInformationActivity.class), R.id.home_bar);
        OurSupportActivity support = waitFor(OurSupportActivity.class);
        assertEquals(Url.phone, text(support, R.id.txt_support_phone));
        click(support, R.id.bt_call);
        host.step();
        assertEquals(Intent.ACTION_DIAL, lastOutside().getAction());
        assertEquals("tel:" + Url.phone, lastOutside().getDataString());
    }

    @Test
    public void messagesListTheWelcomeFromSignUp() {
        signUp("09120000014", "Sara");
        MessagesActivity messages = (MessagesActivity) open(MessagesActivity.class);
        TextView first = row((RecyclerView) messages.findViewById(R.id.rv), 0).findViewById(R.id.txt_message_text);
        assertTrue(first.getText().toString().contains("خوش آمدید Sara"));
    }

    @Test
    public void messagesWithNoNetworkSayItAndLeaveTheScreenFree() {
        // Removes the active network so that isNetworkAvailable reports false.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        open(MessagesActivity.class);
        host.step();
        assertEquals("اینترنت شما قطع است لطفا برسی کنید", toast());
        // The latest dialog must not stay shown, so the screen is not blocked after the failed
        // check.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void sideMenuOpensItsItemsAndTheCurrentOneOnlyCloses() {
        signUp("09120000015", "Sara");
        Activity services = open(HomeUserInformationActivity.class);
        // Opens the side menu; its items are shown only while it is open.
        click(services, R.id.layout_slidemenu);
        assertTrue(services.findViewById(R.id.menu_services).isShown());
        assertEquals("Sara", text(services, R.id.txt_menu_name));
        // menu_services belongs to the current screen, so it only closes the menu, and after 300
        // ms the same activity is still in front.
        click(services, R.id.menu_services);
        host.run(300);
        assertFalse(services.findViewById(R.id.menu_services).isShown());
        assertTrue(host.front() == services);
        click(services, R.id.layout_slidemenu);
        // Another item starts its own screen, and the menu is closed behind it.
        click(services, R.id.menu_user_information);
        waitFor(UserInformationActivity.class);
        assertFalse(services.findViewById(R.id.menu_services).isShown());
    }
}
