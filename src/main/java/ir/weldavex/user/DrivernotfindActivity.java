package ir.weldavex.user;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Shown when the booking answer is "fail" or "false"; its button goes back to the map
 * (HomeActivity stays open below it).
 */
public class DrivernotfindActivity extends AppCompatActivity {

    Button bt_back_map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drivernotfind);
        bt_back_map = findViewById(R.id.bt_back_map);
        bt_back_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
