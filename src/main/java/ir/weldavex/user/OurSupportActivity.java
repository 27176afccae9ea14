/*
 * Shows the support number from Url.phone and opens the dialer with it. A single listener is
 * attached to both the number text and the call button, so the two behave the same way.
 */
package ir.weldavex.user;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.weldavex.user.utils.Url;

/**
 * Shows the support phone number and opens the dialer with it.
 */
public class OurSupportActivity extends AppCompatActivity {

    RelativeLayout layout_back_arrow;
    TextView txt_support_phone;
    Button bt_call;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_our_support);

        layout_back_arrow = findViewById(R.id.layout_back_arrow);
        layout_back_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        txt_support_phone = findViewById(R.id.txt_support_phone);
        bt_call = findViewById(R.id.bt_call);
        txt_support_phone.setText(Url.phone);

        // One instance is shared by both views to keep their behaviour identical.
        View.OnClickListener call = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // ACTION_DIAL only pre-fills the dialer and leaves the call to the user, so no
                    // call permission is needed.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + Url.phone));
                    startActivity(intent);
                } catch (Exception e) {
                    Log.e("e", e.toString());
                }
            }
        };
        txt_support_phone.setOnClickListener(call);
        bt_call.setOnClickListener(call);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
