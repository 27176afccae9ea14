package ir.weldavex.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.koushikdutta.ion.Ion;
import com.squareup.picasso.PicassoProvider;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Plays Android's part for the app under Robolectric: opens the activities the app starts, keeps
 * their back stack, and runs the main looper while the server answers.
 */
public class AppHost {

    static final String PACKAGE = "ir.weldavex.user";

    final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Intents for other apps (browser, dialer, share), which the host only records. */
    public final List<Intent> outside = new ArrayList<>();

    public AppHost() {
        // The device plays the app's notification sound (TrackTruckActivity's MediaPlayer).
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + PACKAGE + "/" + R.raw.noti),
                new ShadowMediaPlayer.MediaInfo(200, 0));
        // Android creates the manifest's providers at start; Robolectric doesn't here.
        Robolectric.setupContentProvider(PicassoProvider.class, PACKAGE + ".com.squareup.picasso");
    }

    public Activity front() {
        settle();
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    public Activity start(Intent intent) {
        try {
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                for (ActivityController<? extends Activity> c : stack) c.get().finish();
            }
            settle();
            if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent);
            stack.add(c);
            // As on Android, an activity that finishes in onCreate is not started or resumed.
            if (!c.create().get().isFinishing()) c.start().postCreate(null).resume().visible();
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Runs what is due on the main looper, opens started activities and drops finished ones. */
    public void step() {
        // AndroidAsync's loop can miss a wakeup (its selectNow clears it) and then sleep until its
        // next timer, holding a request back; a post each step wakes it again.
        Ion.getDefault(RuntimeEnvironment.getApplication()).getServer().post(() -> { });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(PACKAGE)) {
                start(next);
            } else {
                outside.add(next);
            }
        }
        settle();
    }

    public boolean runUntil(BooleanSupplier done, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            step();
            if (done.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    public void run(long ms) {
        runUntil(() -> false, ms);
    }

    void settle() {
        boolean topGone = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing()) {
                if (i == stack.size() - 1) {
                    topGone = true;
                    c.pause().stop();
                }
                c.destroy();
                stack.remove(i);
            }
        }
        if (topGone && !stack.isEmpty()) stack.get(stack.size() - 1).start().resume();
    }
}
