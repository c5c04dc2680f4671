/*
 * Static helpers that all take a Context. Preferences live in the private "app_prefs" file, and
 * setPreference writes with apply, so the write finishes in the background while readers already
 * see the new value. The network check looks only at the active connection.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Toasts, the app's string preferences (userid, sessionid, ...), the network check and URL
 * extraction.
 */
public class AppUtils {

    private static final Pattern URL_PATTERN = Pattern.compile("https?://\\S+");

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public static void showToast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    /** Returns "" when the key was never stored. */
    public static String getPreference(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void setPreference(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a ConnectivityManager or an active network, the device counts as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The http(s) links found in text, in order. */
    public static List<String> extractUrls(String text) {
        List<String> urls = new ArrayList<>();
        // text must not be null, because Pattern.matcher throws on null.
        Matcher matcher = URL_PATTERN.matcher(text);
        while (matcher.find()) {
            urls.add(matcher.group());
        }
        return urls;
    }
}
