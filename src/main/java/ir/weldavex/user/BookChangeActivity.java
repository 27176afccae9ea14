/*
 * Shows a read-only summary of the booking stored in Common.tracktruck, filled once in onCreate.
 * It sets the origin, first and optional second destination, amount with a toman suffix, payment
 * type and description, each with a Persian label. The back arrow only finishes the screen.
 */
package ir.weldavex.user;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.weldavex.user.utils.AllTripFeed;
import ir.weldavex.user.utils.Common;

/**
 * Shows the booking in Common.tracktruck: origin, destinations, amount, payment type and
 * description.
 */
public class BookChangeActivity extends AppCompatActivity {

    RelativeLayout layout_back_arrow;
    TextView txt_pickup_address, txt_drop_address, txt_drop2_address, txt_amount, txt_payment_type, txt_comment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_change);
        // Relies on an earlier screen such as AllTripActivity.OpenTrip having set this static; the
        // values are not re-read after creation.
        AllTripFeed allTripFeed = Common.tracktruck;

        layout_back_arrow = findViewById(R.id.layout_back_arrow);
        layout_back_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        txt_pickup_address = findViewById(R.id.txt_pickup_address);
        txt_drop_address = findViewById(R.id.txt_drop_address);
        txt_drop2_address = findViewById(R.id.txt_drop2_address);
        txt_amount = findViewById(R.id.txt_amount);
        txt_payment_type = findViewById(R.id.txt_payment_type);
        txt_comment = findViewById(R.id.txt_comment);

        txt_pickup_address.setText("مبدا: " + allTripFeed.getPickupArea());
        txt_drop_address.setText("مقصد: " + allTripFeed.getDropArea());
        // The second-destination row is made visible only for a non-null, non-empty area;
        // otherwise it keeps its layout default.
        if (allTripFeed.getDropArea2() != null && !allTripFeed.getDropArea2().equals("")) {
            txt_drop2_address.setText("مقصد دوم: " + allTripFeed.getDropArea2());
            txt_drop2_address.setVisibility(View.VISIBLE);
        }
        txt_amount.setText("مبلغ: " + allTripFeed.getAmount() + " تومان ");
        // The check is case-insensitive, so "Cash" and "CASH" both show the cash label. Any other
        // value, including null, shows the wallet label.
        txt_payment_type.setText("cash".equalsIgnoreCase(allTripFeed.getPaymentType()) ? "نوع پرداخت: نقدی" : "نوع پرداخت: کیف پول");
        txt_comment.setText("توضیحات: " + allTripFeed.getcomment());
    }

    /**
     * ViewPump wrapping, as in the other activities.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
