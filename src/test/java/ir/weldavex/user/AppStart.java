/*
 * Launch harness rather than a test. It resolves the launcher activity through the package manager
 * and starts it in an AppHost. It then runs the host for the time given in the settle system
 * property, or 6000 ms when that is absent. Finally it prints the visible texts of the front
 * activity depth-first and draws its decor view into a PNG. The native graphics mode makes that
 * drawing produce real pixels.
 */
package ir.weldavex.user;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under its host: launches the manifest's launcher activity against the stand-in
 * backend, lets it settle, then prints the activity in front and its texts and saves a screenshot
 * to target/screen.png. Not one of the tests: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Backend backend = Backend.start(8765, 8766);
        try {
            // setPackage limits the launcher query to this app. The component is then filled in
            // from the resolved activity, so that AppHost.start can load its class.
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(AppHost.PACKAGE);
            ResolveInfo found = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
            launch.setClassName(AppHost.PACKAGE, found.activityInfo.name);
            AppHost host = new AppHost();
            host.start(launch);
            // Long.getLong reads a system property; for example, -Dsettle=10000 allows a slower
            // start.
            host.run(Long.getLong("settle", 6000));
            Activity front = host.front();
            System.out.println("In front: " + front.getClass().getSimpleName());
            View root = front.getWindow().getDecorView();
            print(root);
            // The bitmap takes the decor view's laid-out size, and createBitmap throws if either
            // side is 0.
            Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
            // The path is relative to the working directory, and the stream fails to open if
            // target does not exist.
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/screen.png");
        } finally {
            // Runs in finally so the ports are freed even when the launch throws.
            backend.stop();
        }
    }

    static void print(View view) {
        // A hidden view skips its whole subtree, and empty texts are not printed.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
