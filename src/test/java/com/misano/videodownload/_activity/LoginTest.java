/*
 * Covers sign-in through the WebView screen. openWebLogin taps login on MyActivityLoginPage and
 * builds the MyActivityLoginFb it starts. navigate writes cookies into CookieManager, then calls
 * the WebView client's shouldOverrideUrlLoading as a page load would. A login carrying ds_user_id
 * and sessionid must store the preferences, the ApiClient ids and one accounts row filled from the
 * server, then open home and finish both screens. Other tests cover the Facebook OAuth redirect,
 * cookies with no user id, offline login, the privacy link and the back button.
 */
package com.misano.videodownload._activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.misano.videodownload.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.data.AccountDatabase;
import app.util.ApiClient;
import app.util.AppUtils;
import support.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * The page the web screen loads first, and the page it is sent back to when an OAuth dialog is
     * requested.
     */
    static final String LOGIN_URL = "https://www.instagram.com/accounts/login/";
    final Context ctx = RuntimeEnvironment.getApplication();

    /** The database helper is a process-wide singleton, so rows outlive a test: start each with none. */
    @Before
    public void emptyAccounts() {
        AccountDatabase.getInstance(ctx).executeQuery("delete from accounts");
    }

    /** Opens the login page, taps login, and returns the WebView screen it starts. */
    MyActivityLoginFb openWebLogin(MyActivityLoginPage page) {
        page.findViewById(R.id.txt_nLogin).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(MyActivityLoginFb.class.getName(), next.getComponent().getClassName());
        assertEquals("instagram", next.getStringExtra("type"));
        return Robolectric.buildActivity(MyActivityLoginFb.class, next).create().get();
    }

    /** Sets the cookies as the login page would (one Set-Cookie each), then lets the WebView navigate. */
    static boolean navigate(MyActivityLoginFb fb, String cookie) {
        for (String one : cookie.split("; ")) CookieManager.getInstance().setCookie("https://www.instagram.com/", one);
        WebView web = fb.findViewById(R.id.webView);
        // The result is whether the client took over this navigation instead of letting the
        // WebView load it.
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.instagram.com/");
    }

    int accountRows() {
        // Counts only uid 9001, the ds_user_id that the login tests send.
        Cursor c = AccountDatabase.getInstance(ctx).query("select * from accounts where uid = ?", "9001");
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void loginStoresSessionAndAccountThenOpensHome() {
        AppTestSupport.startServer();
        MyActivityLoginPage page = Robolectric.buildActivity(MyActivityLoginPage.class).setup().get();
        MyActivityLoginFb fb = openWebLogin(page);
        assertEquals(LOGIN_URL, shadowOf((WebView) fb.findViewById(R.id.webView)).getLastLoadedUrl());

        // The account row is written after an asynchronous fetch, so the preferences are checked
        // only once the row exists.
        assertTrue(navigate(fb, "ds_user_id=9001; sessionid=9001standinsession; csrftoken=t"));
        AppTestSupport.waitFor("account row", () -> accountRows() == 1);
        assertEquals("9001", AppUtils.getPreference(ctx, "userid"));
        assertEquals("9001standinsession", AppUtils.getPreference(ctx, "sessionid"));
        assertEquals("9001", ApiClient.userId());
        Cursor c = AccountDatabase.getInstance(ctx).query("select name, username, dp, sessionid from accounts");
        c.moveToFirst();
        assertEquals("Mira Lind", c.getString(0));
        assertEquals("mira.saves", c.getString(1));
        assertEquals("https://scontent.cdninstagram.com/v/mira_dp.jpg", c.getString(2));
        assertEquals("9001standinsession", c.getString(3));
        c.close();
        // A successful login starts home and finishes both the web screen and the login page.
        assertEquals(MyActivityHome.class.getName(), shadowOf(fb).getNextStartedActivity().getComponent().getClassName());
        assertTrue(fb.isFinishing());
        assertTrue(page.isFinishing());

        // A second login of the same account keeps its one row.
        MyActivityLoginFb again = openWebLogin(Robolectric.buildActivity(MyActivityLoginPage.class).setup().get());
        // Renaming every row to old lets the wait below detect the refresh. The second login must
        // rewrite the existing row with the fetched name rather than add another row, which
        // accountRows then confirms.
        AccountDatabase.getInstance(ctx).executeQuery("update accounts set name = ?", "old");
        navigate(again, "ds_user_id=9001; sessionid=9001standinsession");
        AppTestSupport.waitFor("row refreshed", () -> {
            Cursor r = AccountDatabase.getInstance(ctx).query("select * from accounts where name = ?", "Mira Lind");
            boolean done = r.getCount() > 0;
            r.close();
            return done;
        });
        assertEquals(1, accountRows());
    }

    @Test
    public void loginWithoutTheLoginPageStillFinishesTheOldHome() {
        AppTestSupport.startServer();
        MyActivityLoginFb fb = openWebLogin(Robolectric.buildActivity(MyActivityLoginPage.class).setup().get());
        // With no login page and a live home registered in the static fields, the login must still
        // finish that old home.
        MyActivityLoginPage.loginActivity = null;
        MyActivityHome.homeActivity = Robolectric.buildActivity(MyActivityHome.class).setup().get();
        navigate(fb, "ds_user_id=9001; sessionid=9001standinsession");
        assertTrue(MyActivityHome.homeActivity.isFinishing());
    }

    @Test
    public void facebookOauthDialogGoesToTheLoginFormInstead() {
        MyActivityLoginFb fb = openWebLogin(Robolectric.buildActivity(MyActivityLoginPage.class).setup().get());
        WebView web = fb.findViewById(R.id.webView);
        // The OAuth dialog URL is intercepted (true), and the WebView is sent to the login form
        // instead.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://m.facebook.com/v2.2/dialog/oauth?channel=1"));
        assertEquals(LOGIN_URL, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void cookieWithoutSessionIsRefusedAndOldCookiesAreDropped() {
        // This cookie is set before the screen opens. Had it been kept, it would pair with the
        // sessionid sent below, so the refused login shows the screen clears earlier cookies.
        CookieManager.getInstance().setCookie("https://www.instagram.com/", "ds_user_id=5");
        MyActivityLoginFb fb = openWebLogin(Robolectric.buildActivity(MyActivityLoginPage.class).setup().get());
        navigate(fb, "csrftoken=t; sessionid=abc");
        assertNull(shadowOf(fb).getNextStartedActivity());
        assertFalse(fb.isFinishing());
        assertEquals("", AppUtils.getPreference(ctx, "userid"));
    }

    @Test
    public void offlineLoginShowsDialogAndPrivacyLinkOpensBrowser() {
        MyActivityLoginPage page = Robolectric.buildActivity(MyActivityLoginPage.class).setup().get();
        // With no active network, the login tap must show NoNetworkDialog and start nothing; the
        // looper is drained so the dialog fragment is committed before it is looked up.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        page.findViewById(R.id.txt_nLogin).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(page).getNextStartedActivity());
        assertTrue(page.getSupportFragmentManager().findFragmentByTag("NoNetworkDialog") instanceof network.NoNetworkDialogFragment);

        // The first clickable span in the description text is the privacy link; invoking its
        // onClick directly must start an ACTION_VIEW intent for the policy page.
        TextView dec = page.findViewById(R.id.dec);
        ((Spanned) dec.getText()).getSpans(0, dec.length(), ClickableSpan.class)[0].onClick(dec);
        Intent view = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://policy.example/privacy", view.getDataString());
    }

    @Test
    public void backWithoutAccountLeavesToLauncherWithOneGoesBack() {
        MyActivityLoginPage page = Robolectric.buildActivity(MyActivityLoginPage.class).setup().get();
        page.onBackPressed();
        assertTrue(page.isFinishing());
        assertTrue(shadowOf(page).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        // Once at least one account is stored, back just finishes the login page and no longer
        // sends the user to the launcher.
        AccountDatabase.getInstance(ctx).executeQuery("insert into accounts (uid, name) values (?, ?)", "7", "Seven");
        MyActivityLoginPage second = Robolectric.buildActivity(MyActivityLoginPage.class).setup().get();
        second.onBackPressed();
        assertTrue(second.isFinishing());
        assertNull(shadowOf(second).getNextStartedActivity());
    }
}
