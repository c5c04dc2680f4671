/*
 * Keeps the current session's user id and session id in static fields and turns them into Retrofit
 * clients whose every request carries them as a cookie, together with a fixed User-Agent. login
 * and AccountListAdapter set these fields alongside the userid and sessionid preferences, so the
 * in-memory session and the stored one name the same account. login then records that account in
 * AccountDatabase from the user-info reply.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;

import app.data.AccountDatabase;
import app.res.ApiService;
import model.UserResponse;
import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import util.CookieSession;

/**
 * Retrofit clients for the Instagram API, sending the current account's session cookie.
 */
public class ApiClient {

    /**
     * Retrofit resolves each endpoint against its base and requires the base to end in "/"; for
     * example BASE_URL + "users/" + uid + "/" plus "info/" fetches the user info.
     */
    public static final String BASE_URL = "https://i.instagram.com/api/v1/";
    private static final String USER_AGENT = "Instagram 128.0.0.19.128 (Linux; Android 8.0; ANE-LX1 Build/HUAWEIANE-LX1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/65.0.3325.109 Mobile Safari/537.36";
    private static String userId;
    private static String sessionId;

    public static void setUserId(String id) {
        userId = id;
    }

    public static void setSessionId(String id) {
        sessionId = id;
    }

    public static String userId() {
        return userId;
    }

    public static String sessionId() {
        return sessionId;
    }

    /** Null when offline or when no session is set. */
    public static Retrofit getClient(Context context, String url) {
        // An empty sessionid counts as no session, which also covers the "" that
        // AppUtils.getPreference returns for a key that was never stored.
        if (context == null || sessionId == null || sessionId.isEmpty() || !AppUtils.isNetworkAvailable(context)) {
            return null;
        }
        // The cookie is captured here, so a client keeps the session it was built with even after
        // setSessionId changes.
        final String cookie = "ds_user_id=" + userId + "; sessionid=" + sessionId;
        // A new OkHttpClient is built on every call, and its interceptor replaces the Cookie and
        // User-Agent headers of each outgoing request.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .header("Cookie", cookie)
                        .header("User-Agent", USER_AGENT)
                        .build()))
                .build();
        return new Retrofit.Builder().baseUrl(url).client(client)
                .addConverterFactory(GsonConverterFactory.create()).build();
    }

    /**
     * Makes the cookie's session the current one, then records its account from the user info
     * (once per uid; a new login refreshes the row). The caller opens home.
     */
    public static void login(String cookie, Activity activity) {
        final String uid = CookieSession.cookieValue(cookie, "ds_user_id");
        final String sid = CookieSession.cookieValue(cookie, "sessionid");
        final Context context = activity.getApplicationContext();
        // The session is stored and made current before the network check, so it stays current
        // even when getClient returns null and no account row is written.
        AppUtils.setPreference(context, "userid", uid);
        AppUtils.setPreference(context, "sessionid", sid);
        setUserId(uid);
        setSessionId(sid);
        Retrofit retrofit = getClient(context, BASE_URL + "users/" + uid + "/");
        if (retrofit == null) {
            return;
        }
        retrofit.create(ApiService.class).getUserInfo().enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    return;
                }
                UserResponse.User user = response.body().getData().getUser();
                AccountDatabase db = AccountDatabase.getInstance(context);
                db.createDatabase();
                // The uid lookup decides between refreshing the existing row and adding one, so
                // this path never adds a second row for a known uid.
                Cursor cursor = db.query("select id from accounts where uid = ?", uid);
                boolean known = cursor.getCount() > 0;
                cursor.close();
                if (known) {
                    // The session id is rewritten too, so switching to this account later uses the
                    // newest login.
                    db.executeQuery("update accounts set name = ?, username = ?, dp = ?, sessionid = ? where uid = ?",
                            user.getFullName(), user.getUsername(), user.getProfilePicUrl(), sid, uid);
                } else {
                    db.executeQuery("insert into accounts (uid, name, username, dp, sessionid) values (?, ?, ?, ?, ?)",
                            uid, user.getFullName(), user.getUsername(), user.getProfilePicUrl(), sid);
                }
            }

            // On failure the accounts table is left unchanged, while the session set above stays
            // current.
            @Override
            public void onFailure(Call<UserResponse> call, Throwable t) {
            }
        });
    }
}
