/*
 * Hosts a WebView where the user signs in to the Instagram web site. It watches each navigation,
 * and once the cookies for a visited URL form a valid session according to CookieSession, it
 * passes that cookie to ApiClient.login, closes the login, account and home screens and opens a
 * new home screen. onCreate reads the "type" extra, binds the views and then calls setupWebView,
 * which configures the WebView and picks the start page. ProgressChromeClient switches between a
 * progress bar and the page as loading advances, and LoginWebViewClient sends every navigation
 * through handleUrl.
 */
package com.misano.videodownload._activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.misano.videodownload.R;

import app.util.AppUtils;
import app.util.ApiClient;
import util.CookieSession;

public class MyActivityLoginFb extends Activity {

    String logTag = "LoginFB";
    private WebView webView;
    /**
     * Created along with the activity, but it only touches progressBar and webView in progress
     * callbacks, which arrive after bindViews has set them.
     */
    private ProgressChromeClient chromeClient = new ProgressChromeClient(this);
    private ProgressBar progressBar;
    /**
     * Filled from the "type" extra in onCreate; "fb" selects the site's root page, and any other
     * value selects the login page.
     */
    String loginType = "";
    private CookieSession cookieSession;

    private void setupWebView() {
        // The session helper is initialised here because handleUrl checks the cookies of each
        // visited URL against it.
        cookieSession = MyApp.getInstance().getHelper();
        cookieSession.init(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Cookies from other domains reached during sign-in are kept in the shared CookieManager,
        // which is the store handleUrl reads from.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webView.setWebViewClient(new LoginWebViewClient(this));
        webView.setWebChromeClient(chromeClient);

        // Example: MyActivityLoginPage sends type "instagram", which is not "fb", so the accounts
        // login page is loaded.
        if (loginType.equals("fb")) {
            webView.loadUrl("https://www.instagram.com/");
        } else {
            webView.loadUrl("https://www.instagram.com/accounts/login/");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.my_activity_login_web);
        } catch (Exception e) {
            // An inflation failure is reported to the user as the system WebView being
            // unavailable.
            AppUtils.showToast(this, "Error(Webview Not Installed) With Login, Try Again Later or Restart Your Phone or Install/Uninstall Android System Webview On PlayStore", Toast.LENGTH_LONG);
        }
        // The launching intent must carry extras with a "type" key, because getExtras() is
        // dereferenced directly.
        loginType = getIntent().getExtras().getString("type");
        // bindViews must come before setupWebView, which dereferences webView and starts the first
        // load.
        bindViews();
        setupWebView();
    }

    private void bindViews() {
        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.nProgressBar);
    }

    @Override
    protected void onDestroy() {
        ((ViewGroup) webView.getParent()).removeView(webView);
        // The WebView is detached from its parent first, so it is no longer in the view hierarchy
        // when destroy runs.
        webView.destroy();
        super.onDestroy();
    }

    public class ProgressChromeClient extends WebChromeClient{
        MyActivityLoginFb activity;

        private ProgressChromeClient(MyActivityLoginFb activity) {
            this.activity = activity;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Below 100 the page is hidden behind the progress bar; at 100 the bar goes away and
            // the page is shown, so a partly loaded page is not displayed.
            if (newProgress < 100) {
                activity.progressBar.setVisibility(View.VISIBLE);
                activity.webView.setVisibility(View.GONE);
            } else {
                activity.progressBar.setVisibility(View.GONE);
                activity.webView.setVisibility(View.VISIBLE);
            }
        }
    }



    public class LoginWebViewClient extends WebViewClient {
        MyActivityLoginFb activity;

        private LoginWebViewClient(MyActivityLoginFb activity) {
            this.activity = activity;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Load errors are only logged; nothing in the UI changes.
            Log.e(logTag, "onReceivedError");
        }

        /**
         * This overload receives a request object and the String overload receives a plain URL;
         * both delegate to handleUrl, so navigation follows the same rules either way.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrl(view, request.getUrl().toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleUrl(view, url);
        }

        /**
         * Every path returns true, so the WebView never continues a navigation on its own. Store
         * links for the app go out as a market: intent, the matched OAuth dialog URL is redirected
         * to the login page, and any other URL is loaded explicitly and then has its cookies
         * checked.
         */
        private boolean handleUrl(WebView view, String url) {
            if(url.contains("play.google.com/store/apps/details?id=com.instagram.android")){
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=com.instagram.android"));
                startActivity(intent);
                return true;
            }else if(url.contains("https://m.facebook.com/v2.2/dialog/oauth?channel")){
                view.loadUrl("https://www.instagram.com/accounts/login/");
                return true;
            }
            view.loadUrl(url);

            // The cookie string read here is the one for the URL just requested; a valid session
            // in it counts as a completed sign-in.
            String cookie = CookieManager.getInstance().getCookie(url);
            if (cookieSession.isValidSession(cookie)) {
                ApiClient.login(cookie,MyActivityLoginFb.this);
                // Loading stops after the cookie is handed to ApiClient.login, so the WebView does
                // not keep navigating while the screens close.
                view.stopLoading();

                // Finishes any login, account list or home screen still registered in their static
                // fields, so the new home screen starts without them behind it; any exception
                // raised by finishing is ignored.
                try {
                    if (MyActivityLoginPage.loginActivity != null) {
                        MyActivityLoginPage.loginActivity.finish();
                    }
                    if (MyActivityMultiAccount.instance != null) {
                        MyActivityMultiAccount.instance.finish();
                    }
                    if (MyActivityHome.homeActivity != null) {
                        MyActivityHome.homeActivity.finish();
                    }

                } catch (Exception e) {
                }
                Intent i = new Intent(activity.getApplicationContext(), MyActivityHome.class);
                // This activity is finished before the home screen starts, so it is not left on
                // the back stack.
                MyActivityLoginFb.this.finish();

                startActivity(i);
                return true;
            }
            return true;
        }
    }

}
