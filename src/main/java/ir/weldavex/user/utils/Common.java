/*
 * Static helpers and process-wide session state shared by the app's screens. Token, mobile,
 * balance, booking data and the socket live in public statics that any screen reads or writes. The
 * helpers cover a network check, toast-based messages, an HTTP answer check that counts only
 * parseable JSON as success, a device UUID written once to default preferences, and the wiring of
 * the side menu.
 */
package ir.weldavex.user.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.special.ResideMenu.ResideMenu;

import io.socket.client.Socket;

import ir.weldavex.user.AllTripActivity;
import ir.weldavex.user.HomeActivity;
import ir.weldavex.user.HomeUserInformationActivity;
import ir.weldavex.user.MessagesActivity;
import ir.weldavex.user.R;
import ir.weldavex.user.Support;
import ir.weldavex.user.UserInformationActivity;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Common {

    public static int MoneyAmount;
    public static String Password;
    public static String Mobile = "";
    public static String AppToken;
    public static String Ratting = "0";
    public static String appversion = "0";
    public static String lat, lng;
    public static String have_booking = "";
    public static String book_id;
    /**
     * Built once, when the class loads, from Url.site, so it follows the server address.
     */
    public static String supportlink = Url.site + "support";
    public static JSONArray CabDetail;
    public static AllTripFeed tracktruck;
    public static Socket socket;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can return null, and treating that as no network keeps the check from
        // throwing.
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        // A network that exists but is still connecting counts as unavailable.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void showMkError(Activity act, String message) {
        Toast.makeText(act, message, Toast.LENGTH_LONG).show();
    }

    public static void showMkSucess(Activity act, String message, String isHeader) {
        Toast.makeText(act, message, Toast.LENGTH_LONG).show();
    }

    public static void showLoginRegisterMkError(Activity act, String message) {
        Toast.makeText(act, message, Toast.LENGTH_LONG).show();
    }

    public static void showInternetInfo(Activity act, String message) {
        // An empty message falls back to the fixed no-internet text. message must not be null,
        // since isEmpty is called on it.
        Toast.makeText(act, message.isEmpty() ? "اینترنت شما قطع است لطفا برسی کنید" : message, Toast.LENGTH_LONG).show();
    }

    /**
     * The panel stays visible until something hides it, such as the listener that ValidationGone
     * adds.
     */
    public static void showMKPanelError(Activity act, String message, RelativeLayout rlMainView, TextView tvTitle, Typeface typeface) {
        tvTitle.setText(message);
        // A null typeface keeps the title's current font.
        if (typeface != null)
            tvTitle.setTypeface(typeface);
        rlMainView.setVisibility(View.VISIBLE);
    }

    /** Hides the error panel as soon as the user edits the field. */
    public static void ValidationGone(Activity act, final RelativeLayout rlMainView, EditText editText) {
        // A new listener is added on each call, so calling this twice for one field stacks two
        // listeners that both hide the panel.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change hides the panel, including a setText made from code.
                rlMainView.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /** True for a JSON answer; anything else is shown to the user (null as server_error). */
    public static boolean ShowHttpErrorMessage(Activity act, String message) {
        if (message != null) {
            try {
                // nextValue reads only the first JSON value. For example, {"a":1} returns true,
                // while a bare word such as Unauthorized comes back as a String and is shown as a
                // toast.
                Object json = new JSONTokener(message).nextValue();
                if (json instanceof JSONObject || json instanceof JSONArray)
                    return true;
            } catch (JSONException e) {
            }
        }
        // A null or empty answer shows the server_error resource. Any other text that is not JSON,
        // such as an HTML error page, is toasted as it is.
        showMkError(act, message == null || message.isEmpty() ? act.getResources().getString(R.string.server_error) : message);
        return false;
    }

    public static void setDevice_token(Context context) {
        SharedPreferences userPref = PreferenceManager.getDefaultSharedPreferences(context);
        // The UUID is written only when the key is absent, so it stays the same across calls and
        // launches until the app's data is cleared.
        if (!userPref.contains("user_UUID"))
            userPref.edit().putString("user_UUID", UUID.randomUUID().toString()).apply();
    }

    /** Fills left_menu: each item opens its screen, the item of the screen already showing only closes the menu. */
    public void SlideMenuDesign(final ResideMenu resideMenu, final Activity act, String current) {
        View menuView = resideMenu.getMenuView();
        // Name and mobile come from default preferences, and missing keys show as empty text.
        SharedPreferences userPref = PreferenceManager.getDefaultSharedPreferences(act);
        ((TextView) menuView.findViewById(R.id.txt_menu_name)).setText(userPref.getString("name", ""));
        ((TextView) menuView.findViewById(R.id.txt_menu_mobile)).setText(userPref.getString("mobile", ""));

        // The two arrays are matched by index, so ids[i] opens screens[i] and both must keep the
        // same order and length.
        int[] ids = {R.id.menu_home, R.id.menu_services, R.id.menu_user_information, R.id.menu_all_trip, R.id.menu_messages, R.id.menu_support};
        Class<?>[] screens = {HomeActivity.class, HomeUserInformationActivity.class, UserInformationActivity.class,
                AllTripActivity.class, MessagesActivity.class, Support.class};
        for (int i = 0; i < ids.length; i++) {
            // The check compares exact classes, so a subclass of a listed screen counts as a
            // different screen and would start a new copy.
            final boolean isCurrent = screens[i] == act.getClass();
            final Class<?> screen = screens[i];
            menuView.findViewById(ids[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu is closed before any start, so the screen left behind keeps its
                    // menu shut.
                    resideMenu.closeMenu();
                    if (!isCurrent)
                        act.startActivity(new Intent(act, screen));
                }
            });
        }
    }
}
