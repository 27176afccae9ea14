/*
 * Shows the wallet balance from Common.MoneyAmount and sends a top-up to an external payment page.
 * When Charge is tapped, it checks the typed amount, builds the Url.ChargeMoney address with the
 * amount and the stored user id, and hands it to ACTION_VIEW. The payment happens outside the app,
 * and this screen gets no result from it.
 */
package ir.weldavex.user;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.weldavex.user.utils.Common;
import ir.weldavex.user.utils.Url;

/**
 * Wallet top-up: shows the wallet and opens the payment page for the entered amount in the browser.
 */
public class ChargeMoneyActivity extends AppCompatActivity {

    RelativeLayout layout_back_arrow;
    TextView txt_money_value;
    EditText edit_amount;
    Button bt_charge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_money);

        layout_back_arrow = findViewById(R.id.layout_back_arrow);
        layout_back_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        txt_money_value = findViewById(R.id.txt_money_value);
        edit_amount = findViewById(R.id.edit_amount);
        bt_charge = findViewById(R.id.bt_charge);
        // The balance is read once at creation and not refreshed after returning from the payment
        // page.
        txt_money_value.setText("موجودی: " + Common.MoneyAmount + " تومان");

        bt_charge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String amount = edit_amount.getText().toString().trim();
                // Empty, or only zeros.
                if (amount.replace("0", "").isEmpty()) {
                    Common.showMkError(ChargeMoneyActivity.this, "لطفا مبلغ شارژ را وارد کنید");
                    return;
                }
                // The trimmed amount goes into the query as typed; user_id is "" if the preference
                // is missing.
                String url = Url.ChargeMoney + "?amount=" + amount + "&user_id="
                        + PreferenceManager.getDefaultSharedPreferences(ChargeMoneyActivity.this).getString("id", "");
                // ACTION_VIEW lets the system pick a handler for the address, normally a browser,
                // and the activity stays open beneath it.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
