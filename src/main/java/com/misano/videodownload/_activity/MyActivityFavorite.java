/*
 * Lists the favorites stored in the local "fav" table for the user id saved in preferences.
 * onCreate wires the views, opens AccountDatabase and starts FavoritesLoadTask, which reads the
 * rows off the main thread and then builds a FavoritesAdapter that receives the database, the
 * shared checkedIds list and the views used for an enlarged picture overlay. Leaving goes through
 * the interstitial ad check and then finishWithResult, which either hides the overlay or returns
 * checkedIds as the "ids" extra with RESULT_OK.
 */
package com.misano.videodownload._activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.misano.videodownload.R;
import com.misano.videodownload._textview.MyCustomTextview;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.ads.AdDispatcher;
import app.ads.InterstitialAdManager;

import app.adapter.FavoritesAdapter;

import app.res.FavoriteItem;

import app.data.AccountDatabase;

import app.util.AppUtils;

public class MyActivityFavorite extends AppCompatActivity {

    RecyclerView recyclerView;
    MyCustomTextview noFavoritesText;
    ArrayList<FavoriteItem> favorites;
    AccountDatabase dbHelper;
    /**
     * The same list object is passed to the adapter and put in the result intent, so whatever the
     * adapter adds to it is what the caller receives.
     */
    ArrayList<String> checkedIds = new ArrayList<>();
    TextView captionView;
    /**
     * finishWithResult checks whether this view is shown to decide between hiding the overlay and
     * finishing.
     */
    ImageView expandedImage;
    RelativeLayout overlayLayout;
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_activity_favorite);
        getSupportActionBar().hide();
        ImageView onbackclick = this.findViewById(R.id.onbackclick);
        onbackclick.setOnClickListener(this::onBackClicked);
        AdDispatcher.showAd(this, "MEDIUM");
        captionView = findViewById(R.id.textUsername);
        expandedImage = findViewById(R.id.ImageUserProfile);
        noFavoritesText = findViewById(R.id.text_no_of_favorite);
        recyclerView = findViewById(R.id.userRecyList);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setOnTouchListener(this::onRecyclerTouch);
        overlayLayout = findViewById(R.id.activity_main);
        favorites = new ArrayList<>();
        dbHelper = AccountDatabase.getInstance(this);
        // A failure to create the database is printed and ignored; loading still goes ahead.
        try {dbHelper.createDatabase();} catch (Exception e) {e.printStackTrace();}
        loadFavorites();
        // The load task has only been queued at this point, and it builds its own list, so this
        // logs the list as created above.
        Log.d("CHECK_FAVORITE", "appFavouriteData: "+ favorites);
    }

    private void onBackClicked(View v) {onBackPressed();}

    /**
     * Only ACTION_SCROLL events (such as a mouse wheel) are handled: the current scroll is
     * stopped, a slower FavoriteSmoothScroller is started and the event is consumed. Every other
     * event returns false so the RecyclerView processes it as usual.
     */
    private boolean onRecyclerTouch(View v, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_SCROLL) {
            recyclerView.stopScroll();
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            if (manager != null) {
                RecyclerView.SmoothScroller smoothScroller = new FavoriteSmoothScroller(MyActivityFavorite.this, this);
                manager.startSmoothScroll(smoothScroller);
            }
            return true;
        }
        return false;
    }

    private void loadFavorites() {
        Log.d("CHECK_FAVORITE", "loadUserList");
        FavoritesLoadTask loadTask = new FavoritesLoadTask(MyActivityFavorite.this);
        loadTask.execute();
    }

    /**
     * Static with a WeakReference so a pending task does not keep a closed activity alive; each
     * step checks that the activity still exists.
     */
    private static class FavoritesLoadTask extends AsyncTask<Void, Void, ArrayList<FavoriteItem>> {
        private WeakReference<MyActivityFavorite> activityRef;

        FavoritesLoadTask(MyActivityFavorite activity) {activityRef = new WeakReference<>(activity);}

        @Override
        protected ArrayList<FavoriteItem> doInBackground(Void... voids) {
            Log.d("CHECK_FAVORITE", "BookmarktData:doInBackground");
            MyActivityFavorite activity = activityRef.get();
            // If the activity is gone or finishing, an empty list is returned without touching the
            // database.
            if (activity == null || activity.isFinishing()) return new ArrayList<>();
            String userId = AppUtils.getPreference(activity, "userid");
            ArrayList<FavoriteItem> itemList = new ArrayList<>();
            // Selects rows whose status column equals the stored user id, concatenated unquoted
            // into the SQL text.
            Cursor cursor = activity.dbHelper.query("select * from fav where status = " + userId);
            if (cursor != null && cursor.getCount() > 0) {
                // The count check above guarantees at least one row, so moving to the first row
                // before the do-while reads it exactly once.
                cursor.moveToFirst();
                do {
                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    String uid = cursor.getString(cursor.getColumnIndex("uid"));
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    String username = cursor.getString(cursor.getColumnIndex("username"));
                    String profilePicture = cursor.getString(cursor.getColumnIndex("dp"));
                    FavoriteItem dataItem = new FavoriteItem(id, uid, name, username, profilePicture, true);
                    itemList.add(dataItem);
                } while (cursor.moveToNext());
            }
            // The cursor is closed whether or not rows were found.
            if (cursor != null) cursor.close();
            return itemList;
        }

        @Override
        protected void onPostExecute(ArrayList<FavoriteItem> dataList) {
            super.onPostExecute(dataList);
            Log.d("CHECK_FAVORITE", "BookmarktData:onPostExecute");
            Log.d("CHECK_FAVORITE", "BookmarktData:onPostExecute dataList.size() " + dataList.size());
            MyActivityFavorite activity = activityRef.get();
            // Results are dropped if the activity has closed meanwhile, since its views would no
            // longer be on screen.
            if (activity == null || activity.isFinishing()) return;
            // Exactly one of the empty-text view and the list is made visible, depending on
            // whether any row was found.
            if (dataList.size() > 0) {
                activity.noFavoritesText.setVisibility(View.GONE);
                activity.recyclerView.setVisibility(View.VISIBLE);
            } else {
                activity.noFavoritesText.setVisibility(View.VISIBLE);
                activity.recyclerView.setVisibility(View.GONE);
            }
            // The adapter is handed the activity's own database, checkedIds list and views, not
            // copies, so changes it makes affect this screen and its result.
            RecyclerView.Adapter<FavoritesAdapter.FavoritesViewHolder> adapter = new FavoritesAdapter(activity, dataList, activity.dbHelper, activity.checkedIds, activity.expandedImage, activity.overlayLayout, activity.captionView, activity.noFavoritesText, activity.recyclerView);
            activity.recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    public void finishWithResult() {
        // While expandedImage is shown, back only hides overlayLayout. The result is returned
        // once it is no longer shown.
        if (expandedImage.isShown()) {
            overlayLayout.setVisibility(View.GONE);
        } else {
            Log.d("CHECK_FAVORITE", "activity_back: ");
            Intent intent = new Intent();
            // Sends the list the adapter has been working on under the "ids" extra.
            intent.putStringArrayListExtra("ids", checkedIds);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // finishWithResult is given to the ad manager as the action to run after its check.
        InterstitialAdManager.getInstance()
                .showInterstitialIfDue(this, this::finishWithResult);
    }


    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {onBackPressed();return true;}
        return super.onOptionsItemSelected(item);
    }
}
