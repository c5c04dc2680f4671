/*
 * The home screen loads the stories tray for the session held in ApiClient and marks which tray
 * users the current account has favourited. onCreate opens the database, wires the list and
 * navigation buttons, starts AppPhotoVideoService and requests the tray. The tray reply fills
 * users, which the adapter shares by reference, and the favourites screen's result clears stars on
 * that same list. homeActivity points at the live instance so that login or an account switch can
 * finish it.
 */
package com.misano.videodownload._activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.misano.videodownload.AppPhotoVideoService;
import com.misano.videodownload.AppWrapContentLinLayManager;
import com.misano.videodownload.R;

import java.util.ArrayList;
import java.util.List;

import app.adapter.UserAdapter;
import app.ads.AdDispatcher;
import app.data.AccountDatabase;
import app.res.ApiService;
import app.res.ReelsTrayResponse;
import app.user.UserItem;
import app.util.ApiClient;
import app.util.AppUtils;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * The hub: the current account's stories tray (users whose stories can be saved) and the ways to
 * the other screens. The static homeActivity lets a new login or account switch finish it.
 */
public class MyActivityHome extends AppCompatActivity {
    public static Activity homeActivity;
    /**
     * The request code that ties MyActivityFavorite's result back to onActivityResult.
     */
    static final int REQUEST_FAVORITES = 1;
    /**
     * Shared with UserAdapter, so changing it and calling notifyDataSetChanged redraws the list.
     */
    final List<UserItem> users = new ArrayList<>();
    AccountDatabase db;
    UserAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_activity_home);
        homeActivity = this;
        db = AccountDatabase.getInstance(this);
        // The tables must exist before the fav lookups in loadUsers run.
        db.createDatabase();
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new AppWrapContentLinLayManager(this));
        adapter = new UserAdapter(this, users, findViewById(R.id.ImageUserProfile),
                findViewById(R.id.activity_main), findViewById(R.id.textUsername), db, false);
        recyclerView.setAdapter(adapter);
        findViewById(R.id.btn_timeline).setOnClickListener(v -> startActivity(new Intent(this, MyActivityTimeline.class)));
        findViewById(R.id.btn_downloads).setOnClickListener(v -> startActivity(new Intent(this, MyActivityDownloads.class)));
        findViewById(R.id.btn_accounts).setOnClickListener(v -> startActivity(new Intent(this, MyActivityMultiAccount.class)));
        findViewById(R.id.btn_favorites).setOnClickListener(v -> startActivityForResult(new Intent(this, MyActivityFavorite.class), REQUEST_FAVORITES));
        AdDispatcher.showAd(this, "SMALL");
        startService(new Intent(this, AppPhotoVideoService.class));
        loadUsers();
    }

    private void loadUsers() {
        Retrofit retrofit = ApiClient.getClient(this, ApiClient.BASE_URL);
        // A null client means offline or no session, and both cases show the no-internet toast.
        if (retrofit == null) {
            AppUtils.showToast(this, getString(R.string.no_internet), Toast.LENGTH_SHORT);
            return;
        }
        retrofit.create(ApiService.class).getReelsTray().enqueue(new Callback<ReelsTrayResponse>() {
            @Override
            public void onResponse(Call<ReelsTrayResponse> call, Response<ReelsTrayResponse> response) {
                if (!response.isSuccessful() || response.body() == null || response.body().getTray() == null) {
                    // An unusable reply reuses the failure path so that it shows the same error
                    // toast.
                    onFailure(call, null);
                    return;
                }
                // Fav rows belong to the account whose user id is in fav.status, so only the
                // current account's stars are matched.
                String userId = AppUtils.getPreference(MyActivityHome.this, "userid");
                // Clearing first keeps a repeated load from duplicating rows.
                users.clear();
                for (ReelsTrayResponse.Reel reel : response.body().getTray()) {
                    ReelsTrayResponse.User u = reel.getUser();
                    Cursor c = db.query("select id from fav where uid = ? and status = ?", u.getPk(), userId);
                    // favId takes the first matching fav row's id and 0 when none exists. For
                    // example, a user with fav row 7 under this account gets favorited true and
                    // favId 7.
                    long favId = c.moveToFirst() ? c.getLong(0) : 0;
                    users.add(new UserItem(u.getPk(), u.getFullName(), u.getUsername(), u.getProfilePicUrl(), c.getCount() > 0, favId));
                    c.close();
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<ReelsTrayResponse> call, Throwable t) {
                AppUtils.showToast(MyActivityHome.this, getString(R.string.error_occurred), Toast.LENGTH_SHORT);
            }
        });
    }

    /** The "ids" MyActivityFavorite returns are users no longer favourite. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked; any returned "ids" list is applied. For example, ids ["42"]
        // unstars the row whose user id is "42".
        if (requestCode == REQUEST_FAVORITES && data != null && data.getStringArrayListExtra("ids") != null) {
            for (UserItem user : users) {
                if (data.getStringArrayListExtra("ids").contains(user.getUserId())) user.setFavorited(false);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        // An account switch starts the new home before this one is destroyed, so the check keeps
        // the newer instance registered.
        if (homeActivity == this) homeActivity = null;
        super.onDestroy();
    }
}
