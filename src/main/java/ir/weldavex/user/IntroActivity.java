/*
 * Shows four intro pages in a swipeable ViewPager2 with a dot indicator and records that the intro
 * has been seen. Next moves one page forward, or on the last page stores "is_showed" = true in the
 * private "intro" preferences and finishes; Skip does the same from any page. A page-change
 * callback labels Next as "start" on the last page and "next" elsewhere.
 */
package ir.weldavex.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import ir.weldavex.user.adapter.ViewPager2Adapter;
import ir.weldavex.user.intro.IntroFragment;

import me.relex.circleindicator.CircleIndicator3;

public class IntroActivity extends AppCompatActivity {


    private ViewPager2 viewPager;
    private CircleIndicator3 indicator;
    private TextView txtSkip, txtNext;
    private ViewPager2Adapter adapter;

    /**
     * Starts the intro from any given context without extras.
     */
    public static void sendIntent(Context context) {
        Intent intent = new Intent(context, IntroActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        // bindViews must run first, since initViewPager and listenerView use the fields it sets.
        bindViews();
        initViewPager();
        listenerView();
    }

    private void listenerView() {
        txtNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last index is getItemCount() - 1, which is 3 with the four pages added in
                // initViewPager.
                if (viewPager.getCurrentItem() == adapter.getItemCount() - 1) {
                    // apply() writes the flag in the background, so finish() follows without
                    // waiting for the write.
                    getSharedPreferences("intro", MODE_PRIVATE).edit().putBoolean("is_showed", true).apply();
                    finish();
                } else {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }
            }
        });

        txtSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSharedPreferences("intro", MODE_PRIVATE).edit().putBoolean("is_showed", true).apply();
                finish();
            }
        });
    }

    private void initViewPager() {
        // The adapter is tied to this activity's fragment manager and lifecycle; all four pages
        // are added before setAdapter, so the pager sees a count of 4 from the start.
        adapter = new ViewPager2Adapter(getSupportFragmentManager(), getLifecycle());
        adapter.addFragment(IntroFragment.newInstance(R.drawable.logo, getString(R.string.intro_title_1), getString(R.string.intro_desc_1)));
        adapter.addFragment(IntroFragment.newInstance(R.drawable.logo, getString(R.string.intro_title_2), getString(R.string.intro_desc_2)));
        adapter.addFragment(IntroFragment.newInstance(R.drawable.logo, getString(R.string.intro_title_3), getString(R.string.intro_desc_3)));
        adapter.addFragment(IntroFragment.newInstance(R.drawable.logo, getString(R.string.intro_title_4), getString(R.string.intro_desc_4)));

        viewPager.setAdapter(adapter);
        viewPager.setUserInputEnabled(true);
        // Attached after setAdapter so the indicator can read the page count for its dots.
        indicator.setViewPager(viewPager);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                if (viewPager.getCurrentItem() == adapter.getItemCount() - 1) {
                    txtNext.setText(getString(R.string.start));
                } else {
                    txtNext.setText(getString(R.string.next));
                }
            }
        });
    }

    private void bindViews() {
        viewPager = findViewById(R.id.viewPager);
        txtSkip = findViewById(R.id.txtSkip);
        txtNext = findViewById(R.id.txtNext);
        indicator = findViewById(R.id.indicator);
    }
}
