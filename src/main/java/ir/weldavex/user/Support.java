/*
 * Shows a web page inside the app. onCreate picks the address, attaches the side menu, sets a
 * WebViewClient that reports page starts and errors as toasts, loads the page and then sets the
 * WebView's options. The side menu is shared by the header menu button and onBackPressed, which
 * closes it before leaving.
 */
package ir.weldavex.user;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.special.ResideMenu.ResideMenu;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.weldavex.user.utils.Common;

/**
 * Shows the page given in the "url" extra, or Common.supportlink when there is none, in a WebView
 * inside the screen, with the side menu.
 */
public class Support extends AppCompatActivity {
    private WebView mWebview;
    RelativeLayout layout_slidemenu, layout_back_arrow;
    ResideMenu resideMenu;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);

        final String url = getIntent().hasExtra("url") ? getIntent().getStringExtra("url") : Common.supportlink;


        mWebview = this.findViewById(R.id.web_view);
        layout_back_arrow = this.findViewById(R.id.layout_back_arrow);
        layout_back_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Both menu layouts are left_menu; left swipe is disabled and the header button opens the
        // menu from the right.
        resideMenu = new ResideMenu(this, R.layout.left_menu, R.layout.left_menu);
        resideMenu.setBackground(R.drawable.background);
        resideMenu.attachToActivity(Support.this);
        resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_LEFT);
        resideMenu.setUse3D(true);

        // Fills the menu through Common.SlideMenuDesign, passing this screen's tag messages.
        new Common().SlideMenuDesign(resideMenu, Support.this, "messages");

        layout_slidemenu = this.findViewById(R.id.layout_slidemenu);
        layout_slidemenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (resideMenu.isOpened()) {
                    resideMenu.closeMenu();
                } else {
                    resideMenu.openMenu(ResideMenu.DIRECTION_RIGHT);
                }
            }
        });


        // Errors and page starts surface only as toasts; onPageFinished adds nothing beyond the
        // default.
        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(Support.this, description, Toast.LENGTH_SHORT).show();
            }

            // Newer WebView versions call this overload; forwarding it gives both error paths the
            // same toast built from the description.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                // Redirect to deprecated method
                onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Runs on each page start, including links followed inside the page, so each
                // navigation shows a long toast.
                Toast.makeText(Support.this, "در حال لود...", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }
        });
        mWebview.loadUrl(url);

        // Enables JavaScript and DOM storage for the loaded page, along with pinch zoom and
        // on-screen zoom controls.
        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.getSettings().setDomStorageEnabled(true);
        mWebview.getSettings().setSupportZoom(true);
        mWebview.getSettings().setBuiltInZoomControls(true);
        mWebview.getSettings().setDisplayZoomControls(true);

        mWebview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        mWebview.getSettings().setLoadsImagesAutomatically(true);


        mWebview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // LOAD_NO_CACHE fetches from the network instead of the cache on each load, so a reload
        // shows the server's current copy.
        mWebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // This listener takes the place of the earlier onBackPressed one. Tapping it finishes even
        // while the menu is open.
        layout_back_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Back first closes an open side menu; only a second press leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (resideMenu.isOpened()) {
            resideMenu.closeMenu();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Wraps the context with ViewPump, as the other screens do.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
