/*
 * The start command (README): starts StandInServer (the stand-in for Instagram and the ad-config
 * host), then opens the app from its launcher under Robolectric, the host, as a user would: MyApp
 * and the activities are the manifest's own; the storage permissions are granted; each activity the
 * app starts by itself is opened in turn, and each screen reached is printed with its texts, list
 * rows, dialogs and toasts.
 *   mvn -q -B test -Dtest=StartApp                  no stored session: ends on the login page
 *   mvn -q -B test -Dtest=StartApp -Dsession=true   the account's session stored: ends on Home
 * Not named *Test, so the plain test run leaves it out.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class StartApp {
    static final long CALM_MS = 8000, SCREEN_MS = 40000;

    @Test
    public void start() throws Exception {
        StandInServer.start();
        androidRetrofit();
        Application app = RuntimeEnvironment.getApplication();
        if (Boolean.getBoolean("session")) {
            // A stored session, as ApiClient.login leaves it after a sign-in.
            Map<String, Object> s = StandInServer.session();
            AppUtils.setPreference(app, "userid", (String) s.get("ds_user_id"));
            AppUtils.setPreference(app, "sessionid", (String) s.get("sessionid"));
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("== " + app.getClass().getSimpleName() + " started; launcher: " + next.getComponent().getShortClassName()
                + (Boolean.getBoolean("session") ? " (session of user " + StandInServer.session().get("ds_user_id") + " stored)" : " (no stored session)"));
        int toasts = 0;
        for (int n = 1; next != null && n <= 10; n++) {
            Activity a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            next = null;
            String shown = "";
            long calm = System.currentTimeMillis(), end = calm + SCREEN_MS, clock = calm;
            while (System.currentTimeMillis() < end && System.currentTimeMillis() - calm < CALM_MS) {
                Thread.sleep(100);
                // The main looper's clock follows the real one, so the app's timers run as on a device.
                long now = System.currentTimeMillis();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - clock));
                clock = now;
                for (; toasts < ShadowToast.shownToastCount(); toasts++) System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
                String texts = screen(a);
                if (!texts.equals(shown)) { shown = texts; calm = System.currentTimeMillis(); }
                if ((next = shadowOf(app).getNextStartedActivity()) != null) break;
            }
            System.out.println("== screen " + n + ": " + a.getClass().getSimpleName() + (a.isFinishing() ? " (finishing)" : "") + "\n" + shown);
            if (next != null) System.out.println("   -> starts " + next.getComponent().getShortClassName());
        }
        System.out.println("== nothing new started for " + CALM_MS / 1000 + " s: the app rests on the last screen");
    }

    /**
     * Retrofit reads java.vm.name once to choose its platform; on Android ("Dalvik") it answers
     * callbacks on the main thread, as the app expects. The host's JVM is told so for that choice only.
     */
    public static void androidRetrofit() throws ClassNotFoundException {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /** The texts a user sees: the window's texts and buttons, each list row, and open dialogs. */
    static String screen(Activity a) {
        List<String> out = new ArrayList<>();
        walk(a.getWindow().getDecorView(), out, "   ");
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.getWindow() != null) { out.add("   dialog:"); walk(d.getWindow().getDecorView(), out, "     "); }
        return String.join("\n", out);
    }

    static void walk(View v, List<String> out, String indent) {
        if (!v.isShown()) return;
        if (v instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) v;
            out.add(indent + "list " + name(rv) + ": " + (rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount()) + " rows");
            for (int i = 0; i < rv.getChildCount(); i++) {
                List<String> row = new ArrayList<>();
                walk(rv.getChildAt(i), row, "");
                out.add(indent + "  row " + (i + 1) + ": " + String.join(" | ", row));
            }
        } else if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) out.add(indent + (v instanceof Button ? "[" + t + "]" : t.toString().trim()));
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) walk(((ViewGroup) v).getChildAt(i), out, indent);
        }
    }

    static String name(View v) {
        return v.getId() == View.NO_ID ? v.getClass().getSimpleName() : v.getResources().getResourceEntryName(v.getId());
    }
}
