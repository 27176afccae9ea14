/*
 * Collects the user's mobile number and passes it to LoginActivity through the static
 * Common.Mobile. On each creation it checks the "intro" preferences and starts the intro if
 * "is_showed" is still false. An empty number is rejected with an error before anything is stored.
 */
package ir.weldavex.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.weldavex.user.utils.Common;

/**
 * Takes the mobile number into Common.Mobile and opens LoginActivity, which sends the SMS code.
 * Shows the intro once, until IntroActivity stores "is_showed".
 */
public class RecoverPasswordActivity extends AppCompatActivity {

    EditText edit_mobile;
    Button bt_send;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recover_password);
        edit_mobile = findViewById(R.id.edit_mobile);
        bt_send = findViewById(R.id.bt_send);

        // Uses a separate preferences file named "intro", not the default one; a missing flag
        // reads as false.
        if (!getSharedPreferences("intro", MODE_PRIVATE).getBoolean("is_showed", false)) {
            IntroActivity.sendIntent(this);
        }

        bt_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile = edit_mobile.getText().toString().trim();
                if (mobile.isEmpty()) {
                    Common.showMkError(RecoverPasswordActivity.this, "لطفا شماره موبایل خود را وارد کنید");
                    return;
                }
                // A static handoff: LoginActivity is expected to read this value, so it is set
                // before starting that screen.
                Common.Mobile = mobile;
                startActivity(new Intent(RecoverPasswordActivity.this, LoginActivity.class));
                // Finishing removes this screen from the back stack, so Back from LoginActivity
                // does not return here.
                finish();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
