/*
 * Shows one user's stories or the stories of one highlight, lets the user select items and saves
 * them to the public Downloads folder through the system DownloadManager. onCreate reads the
 * intent extras, registers a receiver for download-complete broadcasts, builds the three tabs and
 * calls initViews. In highlight mode initViews goes straight to loadStories; otherwise it loads
 * the highlight list with loadHighlights. loadStories fills the shared stories list and
 * showStories binds it to the grid. The options menu switches the adapter into and out of
 * selection mode, and the download card sends the selected items through downloadSelected and
 * enqueueDownload. The receiver reads the downloadManager field that enqueueDownload sets.
 */
package com.misano.videodownload._activity;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.misano.videodownload.R;
import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.ads.AdDispatcher;

import app.adapter.FragmentTabAdapter;
import app.adapter.HighlightAdapter;
import app.adapter.StoryAdapter;

import model.FavUser;
import model.FeedItem;
import model.HighlightFeedResponse;
import model.HighlightResponse;
import model.StoryFeedPage;

import app.feed.IgtvFragment;
import app.feed.PostGridFragment;
import app.feed.StoryListFragment;

import app.res.ApiService;

import app.util.AppUtils;
import app.util.ApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class MyActivityStory extends AppCompatActivity {

    RecyclerView  gridRecycler,highlightsRecycler;
    String  username, title, profilePicUrl,userId,displayName;
    ProgressBar progressBar;
    TextView usernameView;
    ImageView backButton;
    CircleImageView userImage;
    CardView allDownloadCard;
    StoryAdapter storyAdapter;
    HighlightAdapter highlightAdapter;
    /**
     * Replaced wholesale by the list from each stories response; each item's selected flag marks
     * what the download card will fetch.
     */
    List<FeedItem> stories = new ArrayList<>();
    /**
     * Rebuilt from stories on every click of the download card, so it only holds items that were
     * selected at that moment.
     */
    List<FeedItem> selectedStories = new ArrayList<>();
    List<FavUser> highlights = new ArrayList<>();
    boolean selectionMode = false;
    /**
     * isHighlight comes from the intent extra and defaults to false when there are no extras or
     * the key is absent.
     */
    boolean allSelected = false,isHighlight;
    MenuItem selectMenuItem,downloadMenuItem;
    TabLayout tabLayout;
    Fragment currentFragment = null;
    ConstraintLayout tabsLayout;
    DownloadManager downloadManager;
    /**
     * Fires for any app's completed download, so it asks whether anything is still queued rather
     * than trusting the broadcast's own download id.
     */
    BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                DownloadManager.Query query = new DownloadManager.Query();
                // downloads that are still pending, running or paused
                query.setFilterByStatus(DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING
                        | DownloadManager.STATUS_PAUSED);
                Cursor cur = null;

                // downloadManager is only assigned in enqueueDownload, so broadcasts that arrive
                // before this screen enqueues anything are ignored.
                if (downloadManager != null) {
                    cur = downloadManager.query(query);

                    // No pending, running or paused rows left means the whole batch has finished,
                    // so the completion toast appears once per batch rather than once per file.
                    if (cur == null || cur.getCount() <= 0) {
                        showDownloadCompleted();
                    }
                    if (cur != null) cur.close();
                }

            }catch (Exception e){}
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_activity_userstory);
        getSupportActionBar().hide();
        Bundle bundle=getIntent().getExtras();
        if(bundle!=null){
           profilePicUrl= bundle.getString("dp");
           displayName=bundle.getString("name");
           username=bundle.getString("username");
           title=bundle.getString("title");
           userId=bundle.getString("userid");
           isHighlight=getIntent().getBooleanExtra("isHighlight",false);
            Log.e("Check_Hightlights" , "Check If" +isHighlight);
        }

        AdDispatcher.showAd(this,"MEDIUM");
        // Registered here and unregistered in onDestroy, so the two calls must stay paired.
        registerReceiver(downloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        tabLayout = findViewById(R.id.tabLayout);
        ViewPager viewPager = findViewById(R.id.view_pager);

        FragmentTabAdapter adapter = new FragmentTabAdapter(getSupportFragmentManager());

        adapter.addFragment(new StoryListFragment(), "Story");

        adapter.addFragment(new PostGridFragment(), "Post");
        adapter.addFragment(new IgtvFragment(), "IGTV");

        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // Index 1 opens on the second tab, "Post", because tabs keep the order they were added in.
        viewPager.setCurrentItem(1);
        initViews();
    }

    /**
     * Binds the views, then picks the data source: highlight mode hides the profile picture, the
     * tabs and the highlight strip and loads the stories grid directly, while the normal mode only
     * loads the highlight strip if the network is up.
     */
    private void initViews() {
        highlightsRecycler=findViewById(R.id.userhighlights);
        highlightsRecycler.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL, false));
        gridRecycler=findViewById(R.id.gridview);
        gridRecycler.setLayoutManager(new GridLayoutManager(this,3));
        progressBar=findViewById(R.id.nProgressbar);
        usernameView=findViewById(R.id.ntxt_username);
        usernameView.setText(displayName);
        userImage=findViewById(R.id.cir_user_imag);
        tabsLayout=findViewById(R.id.rel_tabs);
        if (isHighlight){
            userImage.setVisibility(View.GONE);
            tabsLayout.setVisibility(View.GONE);
        }
        Glide.with(this).load(profilePicUrl).dontAnimate().into(userImage);
        backButton=findViewById(R.id.stor_backpress);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        allDownloadCard = findViewById(R.id.card_view_alldownload);
        allDownloadCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing first stops items from an earlier click from being downloaded again.
                selectedStories.clear();
                for (int i = 0; i < stories.size(); i++) {
                    if (stories.get(i).isSelected()) {
                        selectedStories.add(stories.get(i));
                    }
                }
                if (selectedStories.size() > 0) {

                    AppUtils.showToast(MyActivityStory.this, "Download Started", Toast.LENGTH_SHORT);

                    downloadSelected();
                } else {

                    AppUtils.showToast(MyActivityStory.this, "Select Story To Download", Toast.LENGTH_SHORT);

                }
            }
        });
        if (isHighlight){
            Log.e("Check_Hightlights" , "Check" +isHighlight);
            highlightsRecycler.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            gridRecycler.setVisibility(View.VISIBLE);

            loadStories();
        }else {
            if (AppUtils.isNetworkAvailable(this))
            {
                Log.e("Check_Hightlights" , "isNetworkAvailable" +isHighlight);
                loadHighlights();
            }
            else
                AppUtils.showToast(this, getString(R.string.no_internet),Toast.LENGTH_LONG);

        }

    }

    /**
     * Builds a client whose base URL ends in "highlights/<userId>/", so the call itself needs no
     * path arguments.
     */
    public void loadHighlights(){
        Log.e("Check_Hightlights" , "GetHighList" +isHighlight);
        Retrofit retrofit = ApiClient.getClient(
                this, ApiClient.BASE_URL + "highlights/"  +this.userId + "/");
        if (retrofit != null) {
            ApiService service = retrofit.create(ApiService.class);
            Call<HighlightFeedResponse> call = service.getHighlights();
            call.enqueue(new Callback<HighlightFeedResponse>() {
                @Override
                public void onResponse(Call<HighlightFeedResponse> call, Response<HighlightFeedResponse> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        // Replaces the list wholesale and builds a new adapter rather than
                        // updating the old one.
                        highlights = response.body().getHighlights();

                        highlightAdapter=new HighlightAdapter(MyActivityStory.this,highlights,true);
                        highlightsRecycler.setAdapter(highlightAdapter);




                    }
                    // The strip is hidden when nothing came back, including when the response was
                    // unsuccessful and the list is still empty.
                    if (highlights.size()==0) highlightsRecycler.setVisibility(View.GONE);

                }

                @Override
                public void onFailure(Call<HighlightFeedResponse> call, Throwable t) {
                    if (highlights.size()==0) highlightsRecycler.setVisibility(View.GONE);
                }
            });
        }
        else
        {
            if (highlights.size()==0) highlightsRecycler.setVisibility(View.GONE);
        }
    }


    /**
     * Items with video media are saved as .mp4 from their first video URL and the rest as .jpg
     * from the first entry of their media group. Files that already exist are skipped. With
     * username "abc" and item id "123" the target is Download/<app name>/abc123.mp4.
     */
    public void downloadSelected() {
        boolean allExist = true;
        for (int i = 0; i < selectedStories.size(); i++) {
            if (selectedStories.get(i).getVideoMedia() != null) {
                String videoUrl = selectedStories.get(i).getVideoMedia().get(0).getUrl();
                String filename = selectedStories.get(i).getId();
                // This path must match the one enqueueDownload hands to DownloadManager, or
                // existing files would not be recognised and would be fetched again.
                File destinationFile = new File(Environment.getExternalStorageDirectory() + "/"
                        + Environment.DIRECTORY_DOWNLOADS + "/" + getString(R.string.app_name)
                        + "/" + username + filename + ".mp4");
                if (destinationFile.exists()) {
                } else {
                    enqueueDownload(Uri.parse(videoUrl), true, filename);
                    allExist = false;
                }

            } else {
                String imageUrl = selectedStories.get(i).getMediaGroup().getMediaList().get(0).getUrl();
                String filename = selectedStories.get(i).getId();
                File destinationFile = new File(Environment.getExternalStorageDirectory() + "/"
                        + Environment.DIRECTORY_DOWNLOADS + "/" + getString(R.string.app_name) + "/"
                        + username + filename + ".jpg");
                if (destinationFile.exists()) {
                } else {
                    enqueueDownload(Uri.parse(imageUrl), false, filename);
                    allExist = false;
                }

            }
        }

        // When every file already exists nothing is queued and no broadcast will arrive, so the
        // completion toast is shown here instead.
        if (allExist) {
            showDownloadCompleted();
        }
    }



    /**
     * Stores the DownloadManager in the shared field so the completion receiver can query it. The
     * file is saved under Download/<app name>/ as username + filename plus the extension chosen by
     * the video flag.
     */
    public void enqueueDownload(Uri uri, boolean video, String filename) {
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Provisional title, overwritten by the video or photo title set just below.
        request.setTitle(filename);

        String name = "";
        if (video) {
            name = username  + filename + ".mp4";
            request.setTitle(username  + "'s video");
        } else {
            name = username + filename + ".jpg";
            request.setTitle(username  + "'s photo");
        }

        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                getString(R.string.app_name)+ "/" + name);

        request.setDescription(getString(R.string.app_name) + "/" + name);
        // Asks the media scanner to index the file once it is saved, so it shows up in gallery
        // apps.
        request.allowScanningByMediaScanner();

        downloadManager.enqueue(request);
    }
    /**
     * Both branches share the "feed/" base URL and report any failure by hiding the spinner and
     * showing the retry toast. initViews calls this only when isHighlight is set.
     */
    public void loadStories() {
        String apiURL = ApiClient.BASE_URL + "feed/";
        Retrofit retrofit = ApiClient.getClient(this, apiURL);
        if (retrofit != null) {
            ApiService service = retrofit.create(ApiService.class);
            if (isHighlight){
                service.getHighlightStories(this.userId).enqueue(new Callback<HighlightResponse>() {
                    @Override
                    public void onResponse(Call<HighlightResponse> call, Response<HighlightResponse> response) {
                        if (response.isSuccessful() && response.body() != null) {
                          try {
                            // Only the first story page is used; an empty page list throws and
                            // lands in the catch below, which shows the retry toast.
                            StoryFeedPage page = response.body().getStoryPages().get(0);
                            stories = page.getFeedItems();
                            showStories();
                        }catch (Exception e){
                              progressBar.setVisibility(View.GONE);
                              AppUtils.showToast(MyActivityStory.this,getString(R.string.try_again),Toast.LENGTH_LONG);
                          }
                        }else {
                            progressBar.setVisibility(View.GONE);
                            AppUtils.showToast(MyActivityStory.this,getString(R.string.try_again),Toast.LENGTH_LONG);
                        }

                    }

                    @Override
                    public void onFailure(Call<HighlightResponse> call, Throwable t) {
                        progressBar.setVisibility(View.GONE);
                        AppUtils.showToast(MyActivityStory.this,getString(R.string.try_again),Toast.LENGTH_LONG);
                    }
                });
            }else {
                service.getStories().enqueue(new Callback<StoryFeedPage>() {
                    @Override
                    public void onResponse(Call<StoryFeedPage> call, Response<StoryFeedPage> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            StoryFeedPage page = response.body();
                            stories = page.getFeedItems();
                            showStories();
                        }else {
                            progressBar.setVisibility(View.GONE);
                            AppUtils.showToast(MyActivityStory.this,getString(R.string.try_again),Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    public void onFailure(Call<StoryFeedPage> call, Throwable t) {
                        progressBar.setVisibility(View.GONE);
                        AppUtils.showToast(MyActivityStory.this,getString(R.string.try_again),Toast.LENGTH_LONG);
                    }
                });
            }

        }else {
            progressBar.setVisibility(View.GONE);
            AppUtils.showToast(MyActivityStory.this,getString(R.string.try_again),Toast.LENGTH_LONG);
        }
    }

    /**
     * Puts the stories in descending timestamp order and binds them to a new adapter, which also
     * gets the username and title. An empty list still installs the adapter and adds a "no
     * stories" toast.
     */
    public void showStories() {
        // newest first
        Collections.sort(stories, new Comparator<FeedItem>() {
            @Override
            public int compare(FeedItem u1, FeedItem u2) {
                return (int) (u2.getTimestamp() - u1.getTimestamp());
            }
        });
        progressBar.setVisibility(View.GONE);
        storyAdapter =new StoryAdapter(this, stories, username, title);
        gridRecycler.setAdapter(storyAdapter);
        if (stories.size()==0)
            AppUtils.showToast(this,getString(R.string.no_story_msg),Toast.LENGTH_LONG);
    }

    @Override
    public void onBackPressed() {
            super.onBackPressed();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_story, menu);
        selectMenuItem = menu.findItem(R.id.menu_action_selectall);
        // The field named for download holds the cancel item; it is shown and hidden together with
        // the select-all item.
        downloadMenuItem = menu.findItem(R.id.menu_action_cancel);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // Enters selection mode by showing select-all, cancel and the download card; it does
            // nothing until stories have been loaded and an adapter exists.
            case R.id.menu_action_downloadall:
                if (storyAdapter != null) {
                    selectMenuItem.setVisible(true);
                    downloadMenuItem.setVisible(true);
                    allDownloadCard.setVisibility(View.VISIBLE);
                    selectionMode = true;
                    storyAdapter.setDisplayFlags(true, false);
                    storyAdapter.notifyDataSetChanged();
                    getSupportActionBar().setTitle("");
                }
                return true;
            // Toggles between selecting every story and none; the flag is written into each item
            // so the download card sees the same choice.
            case R.id.menu_action_selectall:
                if (allSelected) {
                    allSelected = false;
                } else {
                    allSelected = true;
                }
                if (storyAdapter != null) {
                    storyAdapter.setDisplayFlags(true, allSelected);
                    for (int i = 0; i < stories.size(); i++) {

                        stories.get(i).setSelected(allSelected);
                    }
                    storyAdapter.notifyDataSetChanged();
                }
                return true;
            // Leaves selection mode: resets the toggle, clears every item's selected flag and
            // hides the selection controls.
            case R.id.menu_action_cancel:
                if (storyAdapter != null) {

                    selectionMode = false;
                    allSelected = false;
                    storyAdapter.setDisplayFlags(false,false);
                    for (int i = 0; i < stories.size(); i++) {

                        stories.get(i).setSelected(allSelected);
                    }
                    storyAdapter.notifyDataSetChanged();
                    selectMenuItem.setVisible(false);
                    downloadMenuItem.setVisible(false);
                    allDownloadCard.setVisibility(View.GONE);
                }
                return true;

            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(downloadCompleteReceiver);
    }


    /**
     * Called by the receiver when no downloads remain and by downloadSelected when every file
     * already exists.
     */
    public void showDownloadCompleted() {
        AppUtils.showToast(this, "Download completed", Toast.LENGTH_LONG);
    }
}
