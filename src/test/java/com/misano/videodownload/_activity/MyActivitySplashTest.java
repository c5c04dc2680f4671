/*
 * Tests MyActivitySplash, which fetches the app config, stores it in the "demo" preferences that
 * AdConfig reads, and starts the next screen once its app-open checks finish. A splash built
 * without storage permission only asks for it. splashWith uses that quiet state to hand a crafted
 * body straight to the private handleAppConfigResponse, so parsing is tested apart from the
 * network. next() drains the started activities and skips the permission request. Other tests
 * cover returning from settings after a denial, and the offline and VPN checks that run before any
 * fetch.
 */
package com.misano.videodownload._activity;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.AppTestSupport.startServer;
import static support.AppTestSupport.storeSession;
import static support.AppTestSupport.waitFor;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.misano.videodownload.R;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import app.ads.AdConfig;
import app.util.ApiClient;

@RunWith(RobolectricTestRunner.class)
public class MyActivitySplashTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Mode 0 is private. Tests poll ADS_STATUS_KEY in here to learn that a fetched config with ads
     * on has been saved.
     */
    private final SharedPreferences demo = app.getSharedPreferences("demo", 0);

    /** The stand-in server's config for app 125, as a JSON object to vary. */
    private static JSONObject served() throws Exception {
        // The path is read relative to the working directory; the first entry of "apps" is the
        // config the server serves.
        String text = new String(Files.readAllBytes(Paths.get("stubs/server/data/config.json")), StandardCharsets.UTF_8);
        return new JSONObject(text).getJSONArray("apps").getJSONObject(0);
    }

    private static String body(JSONObject appConfig) throws Exception {
        // Wraps one config in the success envelope: status "1", a message and a one-element data
        // array.
        return new JSONObject().put("status", "1").put("message", "Success").put("data", new JSONArray().put(appConfig)).toString();
    }

    /** A splash waiting on its storage permission request (not granted), so it fetches nothing itself. */
    private static MyActivitySplash splashWith(String body) throws Exception {
        MyActivitySplash splash = Robolectric.buildActivity(MyActivitySplash.class).setup().get();
        // The handler is private, so reflection reaches it; any exception thrown inside arrives
        // wrapped in InvocationTargetException.
        Method handle = MyActivitySplash.class.getDeclaredMethod("handleAppConfigResponse", String.class);
        handle.setAccessible(true);
        handle.invoke(splash, body);
        // Idling runs what the handler posted, such as dialogs, toasts and any screen started
        // without delay.
        shadowOf(getMainLooper()).idle();
        return splash;
    }

    private static String next(MyActivitySplash splash) {
        // Each read consumes the intent, so a later call sees only later starts; null means no
        // intent with a component is left.
        for (Intent intent; (intent = shadowOf(splash).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null) return intent.getComponent().getClassName(); // skips the permission request
        }
        return null;
    }

    @Test
    public void startFetchesTheConfigSavesItAndOpensHomeAfterTheAppOpenChecks() throws Exception {
        startServer();
        String userId = storeSession(app);
        // Cleared so the final check proves the splash set the user id from the stored session.
        ApiClient.setUserId("");
        // Granted before build, so the splash fetches instead of asking.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        MyActivitySplash splash = Robolectric.buildActivity(MyActivitySplash.class).setup().get();
        waitFor("the config", () -> demo.getBoolean(AdConfig.ADS_STATUS_KEY, false));
        AdConfig config = new AdConfig(app);
        assertEquals(served().getString("Admob_Banner_Id"), config.getString(AdConfig.ADMOB_BANNER_ID_KEY));
        assertEquals(3, config.getInt(AdConfig.INTER_AD_CLICK_KEY));
        // Nothing starts before the delay; 4900 ms of looper time lets it pass, and here the home
        // screen opens.
        assertNull(next(splash));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertEquals(MyActivityHome.class.getName(), next(splash));
        assertEquals(userId, ApiClient.userId());
    }

    @Test
    public void typeSwitchedByTheServerOpensTheNextScreenOnceAfterItsAppOpenChecks() throws Exception {
        startServer();
        // A stored ad type is set before start; the checks show that exactly one screen opens, and
        // only after the delay.
        demo.edit().putString(AdConfig.AD_TYPE_KEY, "1").commit();
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        MyActivitySplash splash = Robolectric.buildActivity(MyActivitySplash.class).setup().get();
        assertNull(next(splash));
        waitFor("the config", () -> demo.getBoolean(AdConfig.ADS_STATUS_KEY, false));
        assertNull(next(splash));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertEquals(MyActivityLoginPage.class.getName(), next(splash));
        // A second start would show up here.
        assertNull(next(splash));
    }

    @Test
    public void grantingInSettingsAfterAPermanentDenialFetchesTheConfigOnReturn() {
        startServer();
        ActivityController<MyActivitySplash> controller = Robolectric.buildActivity(MyActivitySplash.class).setup();
        // A denial is answered with a dialog whose positive button leads to the app's details page
        // in settings.
        controller.get().onRequestPermissionsResult(MyActivitySplash.PERMISSION_REQUEST_CODE,
                new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(controller.get()).getNextStartedActivity().getAction());
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        // Going through stop, restart and resume with the permission now granted must trigger the
        // fetch.
        controller.pause().stop().restart().start().resume();
        waitFor("the config", () -> demo.getBoolean(AdConfig.ADS_STATUS_KEY, false));
    }

    @Test
    public void appLovinTypeMovesOnAfterItsAppOpenChecks() throws Exception {
        demo.edit().putString(AdConfig.AD_TYPE_KEY, "2").commit();
        // Ad type "2" is both stored and served; the next screen still waits out the delay.
        MyActivitySplash splash = splashWith(body(served().put("Ad_Type", "2")));
        assertNull(next(splash));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertEquals(MyActivityLoginPage.class.getName(), next(splash));
    }

    @Test
    public void configWithoutAdsTurnsThemOffAndMovesOnAtOnce() throws Exception {
        // Ads are turned on first, so the false reading below shows that the config turned them
        // off.
        new AdConfig(app).setAdsStatus(true);
        MyActivitySplash splash = splashWith(body(served().put("Ad_Status", "0")));
        assertEquals("123", new AdConfig(app).getString(AdConfig.ADMOB_BANNER_ID_KEY));
        assertFalse(demo.getBoolean(AdConfig.ADS_STATUS_KEY, true));
        assertEquals(MyActivityLoginPage.class.getName(), next(splash));

        new AdConfig(app).setAdsStatus(true);
        // Status "0" with no data gives a welcome toast and turns ads off, and the splash still
        // moves on.
        splash = splashWith("{\"status\":\"0\",\"message\":\"No app found\",\"data\":[]}");
        assertEquals("Welcome dear", ShadowToast.getTextOfLatestToast());
        assertFalse(demo.getBoolean(AdConfig.ADS_STATUS_KEY, true));
        assertEquals(MyActivityLoginPage.class.getName(), next(splash));
    }

    @Test
    public void malformedConfigShowsTheErrorDialogAndStays() throws Exception {
        // A body that is not JSON leaves the splash on an error dialog fragment with no next
        // screen.
        MyActivitySplash splash = splashWith("<html>Not Found</html>");
        assertNotNull(splash.getSupportFragmentManager().findFragmentByTag("ErrorDialog"));
        assertNull(next(splash));
    }

    @Test
    public void offlineAndVpnStopBeforeTheFetch() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Kept to restore the network for the VPN half.
        NetworkInfo active = cm.getActiveNetworkInfo();
        // No active network counts as offline: a NoNetworkDialog fragment shows and nothing
        // starts.
        shadowOf(cm).setActiveNetworkInfo(null);
        MyActivitySplash offline = Robolectric.buildActivity(MyActivitySplash.class).setup().get();
        shadowOf(getMainLooper()).idle();
        assertNotNull(offline.getSupportFragmentManager().findFragmentByTag("NoNetworkDialog"));
        assertNull(next(offline));

        shadowOf(cm).setActiveNetworkInfo(active);
        // A connected VPN network brings up an alert with the vpn message; its negative button
        // finishes the activity without starting anything.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_VPN, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_VPN, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        MyActivitySplash vpn = Robolectric.buildActivity(MyActivitySplash.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(vpn.getString(R.string.vpn), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(vpn.isFinishing());
        assertNull(next(vpn));
    }
}
