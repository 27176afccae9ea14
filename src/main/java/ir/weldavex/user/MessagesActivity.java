/*
 * Shows the logged-in user's messages in a list. onCreate attaches a ResideMenu side menu, builds
 * a non-cancellable progress dialog and a RecyclerView, then shows the dialog and calls
 * GetMessages. GetMessages posts the AppToken and id that LoginActivity saved in the default
 * SharedPreferences. It turns each element of the reply's "messages" array into a MessageObject
 * and hands the list to a MessagesAdapter. The dialog is dismissed on every path. Back presses
 * close the menu before they close the screen.
 */
package ir.weldavex.user;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.special.ResideMenu.ResideMenu;
import com.victor.loading.rotate.RotateLoading;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.weldavex.user.adapter.MessagesAdapter;
import ir.weldavex.user.utils.Common;
import ir.weldavex.user.utils.MessageObject;
import ir.weldavex.user.utils.Url;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagesActivity extends AppCompatActivity {

    ResideMenu resideMenu;
    RelativeLayout layout_back_arrow, layout_slidemenu;
    private RecyclerView rv;
    private RotateLoading cusRotateLoading;
    private Dialog ProgressDialog;
    private List<MessageObject> messages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_messages);

        resideMenu = new ResideMenu(this, R.layout.left_menu, R.layout.left_menu);
        resideMenu.setBackground(R.drawable.background);
        resideMenu.attachToActivity(this);
        // Left swipes are disabled, and the menu button below opens the menu only from the right.
        resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_LEFT);
        resideMenu.setUse3D(true);

        layout_back_arrow = findViewById(R.id.layout_back_arrow);
        layout_back_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });
        new Common().SlideMenuDesign(resideMenu, this, "messages");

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

        ProgressDialog = new Dialog(MessagesActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
        ProgressDialog.setContentView(R.layout.custom_progress_dialog);
        ProgressDialog.setCancelable(false);

        cusRotateLoading = ProgressDialog.findViewById(R.id.rotateloading_register);

        messages = new ArrayList<>();
        rv = findViewById(R.id.rv);
        // Fixed size tells the RecyclerView that adapter changes do not resize it, so it can skip
        // some layout passes.
        rv.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        rv.setLayoutManager(llm);


        // The dialog cannot be cancelled, so the screen stays blocked until GetMessages dismisses
        // it on one of its paths.
        ProgressDialog.show();
        cusRotateLoading.start();
        GetMessages();


    }

    private void GetMessages() {

        SharedPreferences userPref = PreferenceManager
                .getDefaultSharedPreferences(MessagesActivity.this);

        if (Common.isNetworkAvailable(this)) {
            Ion.with(MessagesActivity.this)
                    .load(Url.GetMessages)
                    .setBodyParameter("app_token", userPref.getString("AppToken", ""))
                    .setBodyParameter("id", userPref.getString("id", ""))
                    .asString()
                    .setCallback(new FutureCallback<String>() {

                        @Override
                        public void onCompleted(Exception e, String result) {
                            Log.d("GetMessages", "GetMessages result= " + result);
                            // A null result means the request failed. No list is built, but the
                            // dialog is still dismissed below.
                            if (result != null) {
                                try {
                                    JSONObject jObject = new JSONObject(result);

                                    JSONArray ar = jObject.getJSONArray("messages");
                                    // An empty array sets no adapter, so the list simply stays
                                    // blank.
                                    if (ar.length() != 0) {
                                        for (int i = 0; i < ar.length(); i++) {
                                            // Each element is handed to MessageObject as its JSON
                                            // text.
                                            messages.add(new MessageObject(ar.get(i).toString()));
                                        }
                                        // The adapter is created once, after every message has
                                        // been added. If parsing fails midway, no adapter is set
                                        // at all.
                                        MessagesAdapter adapter = new MessagesAdapter(messages, MessagesActivity.this);
                                        rv.setAdapter(adapter);

                                    }
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }
                            }

                            // This runs after both the parsed and the null-result branches, so the
                            // spinner never stays up after a reply arrives.
                            ProgressDialog.dismiss();
                            cusRotateLoading.stop();

                        }

                    });

        } else {
            // The offline path never sends a request, so the dialog shown in onCreate has to be
            // closed here.
            ProgressDialog.dismiss();
            cusRotateLoading.stop();
            Common.showInternetInfo(MessagesActivity.this, "");
        }

    }

    @Override
    public void onBackPressed() {
        // The first back press closes an open menu. Only a press with the menu closed finishes the
        // activity.
        if (resideMenu.isOpened()) {
            resideMenu.closeMenu();
        } else {

            finish();

        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Views inflated by this activity pass through ViewPump's interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

}
