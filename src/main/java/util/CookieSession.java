/*
 * Clears the WebView cookies before a login, and checks a cookie string for non-empty sessionid
 * and ds_user_id values.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.webkit.CookieManager;

/**
 * Prepares the login WebView's cookies and tells when a cookie string holds a logged-in session.
 */
public class CookieSession {

    public CookieSession(Context context) {
    }

    /** Drops the previous session's cookies so a new login starts clean. */
    public void init(Activity activity) {
        CookieManager cookieManager = CookieManager.getInstance();
        // A null callback means the removal runs without reporting when it finishes.
        cookieManager.removeAllCookies(null);
        cookieManager.setAcceptCookie(true);
    }

    public boolean isValidSession(String cookie) {
        return !cookieValue(cookie, "sessionid").isEmpty() && !cookieValue(cookie, "ds_user_id").isEmpty();
    }

    /** The value of one "name=value" pair of a cookie string, or "". */
    public static String cookieValue(String cookie, String name) {
        // Example: "a=1; sessionid=ab=c" is split on ";", each pair is trimmed and split at its
        // first "=", so sessionid yields "ab=c". A null cookie or a missing name yields "".
        if (cookie != null) {
            for (String pair : cookie.split(";")) {
                String[] parts = pair.trim().split("=", 2);
                if (parts.length == 2 && parts[0].equals(name)) {
                    return parts[1].trim();
                }
            }
        }
        return "";
    }
}
