/*
 * Prepares each test's world: a fresh storage directory, StandInServer running, the account's
 * session in both the app's preferences and ApiClient, and a way to wait on the main looper. Tests
 * call sdcard, startServer and storeSession from @Before. They call waitFor wherever an answer
 * must come back from a network thread before the looper can deliver it.
 */
package support;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.robolectric.shadows.ShadowEnvironment;

import app.util.ApiClient;
import app.util.AppUtils;
import standin.StandInServer;
import standin.StartApp;

/** What the app's tests share: the stand-in server, the stored session, and waiting on the main looper. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /** Starts the stand-in server, and lets Retrofit answer on the main looper as it does on a phone. */
    public static void startServer() {
        // Checked failures become AssertionError, so a broken server setup errors the test at
        // once.
        try {
            StandInServer.start();
            StartApp.androidRetrofit();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Stores the stand-in account's session as a login does, and returns its user id. */
    public static String storeSession(Context context) {
        try {
            Map<String, Object> session = StandInServer.session();
            // Gson hands numbers back as Long, so String.valueOf turns an id such as 123 into
            // "123", not "123.0".
            String userId = String.valueOf(session.get("ds_user_id"));
            String sessionId = String.valueOf(session.get("sessionid"));
            // StandInServer refuses API and GraphQL calls unless the cookie carries these exact
            // two values. Both the preferences and ApiClient receive them, so code reading either
            // sees the session.
            AppUtils.setPreference(context, "userid", userId);
            AppUtils.setPreference(context, "sessionid", sessionId);
            ApiClient.setUserId(userId);
            ApiClient.setSessionId(sessionId);
            return userId;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * One emptied storage root for the app's paths, DownloadManager's and FileProvider's (which keeps
     * the first root it sees for the whole run).
     */
    public static void sdcard() {
        Path dir = Paths.get(System.getProperty("java.io.tmpdir"), "app-sdcard");
        try {
            if (Files.exists(dir)) {
                try (Stream<Path> paths = Files.walk(dir)) {
                    // Reverse order deletes each directory's contents before the directory itself,
                    // which File.delete needs; the root goes last.
                    paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
                }
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        ShadowEnvironment.setExternalStorageDirectory(dir);
        ShadowEnvironment.setExternalStoragePublicDirectory(dir);
        ShadowEnvironment.addExternalDir("sdcard");
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            // idle runs only tasks already due and never moves the clock; a condition that needs
            // delayed tasks advances time itself, as later does.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }
}
