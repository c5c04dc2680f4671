/*
 * Shows a grid of story items for one user, either highlights or current stories, depending on an
 * intent extra. onCreateView reads the extras, sets up a three-column grid and calls loadStories.
 * loadStories chooses the base URL and the API call by mode and enqueues a single request. Each
 * successful reply replaces the stories list, and showStories sorts it newest first and installs a
 * new adapter. Failures hide the progress bar and show a toast through showMessage.
 */
package app.feed;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.misano.videodownload.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.adapter.StoryAdapter;
import app.res.ApiService;

import model.FeedItem;
import model.HighlightResponse;
import model.StoryFeedPage;

import app.util.ApiClient;
import app.util.AppUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class StoryListFragment extends Fragment {

    /**
     * Comes from the activity's "isHighlight" extra and defaults to false; it selects both the URL
     * and the API call in loadStories.
     */
    boolean isHighlight;
    RecyclerView storyGrid;
    StoryAdapter adapter;
    ProgressBar progressBar;
    TextView emptyText;
    String title;
    String username, userId, fullName, profilePicUrl;

    /**
     * Each successful reply replaces this list instead of appending to it.
     */
    List<FeedItem> stories = new ArrayList<>();

    // A mouse-wheel scroll stops the current fling and starts a slower smooth scroll
    private boolean handleTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_SCROLL) {
            storyGrid.stopScroll();
            RecyclerView.LayoutManager layoutManager = storyGrid.getLayoutManager();
            if (layoutManager != null) {
                StorySlowScroller scroller = new StorySlowScroller(this, getActivity());
                layoutManager.startSmoothScroll(scroller);
            }
            return true;
        }
        return false;
    }


    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_story, container, false);
        final Intent intent = getActivity().getIntent();

        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            profilePicUrl = bundle.getString("dp");
            fullName = bundle.getString("name");
            username = bundle.getString("username");
            title = bundle.getString("title");
            userId = bundle.getString("userid");
            // Read only when the intent has extras, so without extras the fragment stays in the
            // non-highlight mode.
            isHighlight = getActivity().getIntent().getBooleanExtra("isHighlight", false);

        }


        storyGrid = v.findViewById(R.id.gridview);
        storyGrid.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        storyGrid.setOnTouchListener((view, event) -> StoryListFragment.this.handleTouch(view, event));


        progressBar = v.findViewById(R.id.nProgressbar);
        emptyText = v.findViewById(R.id.no_story_found);



        // Highlight mode loads only while the network is reachable.
        if (!isHighlight) {

            storyGrid.setVisibility(View.VISIBLE);
            // Skips the request if the fragment is not yet attached to its activity.
            if (isAdded()) {
                loadStories();
            }
        } else {

            if (AppUtils.isNetworkAvailable(requireContext())) {
                loadStories();
            } else {
                showMessage(R.string.no_internet);
            }
        }
        return v;
    }

    /**
     * getString needs an attached fragment, so callbacks that arrive after the fragment has left
     * show nothing.
     */
    private void showMessage(int messageId) {
        FragmentActivity activity = getActivity();
        if (activity != null && isAdded()) {
            AppUtils.showToast(activity, getString(messageId), Toast.LENGTH_LONG);
        }
    }

    public void loadStories() {
        // Makes no request and leaves the progress bar untouched when the fragment is not
        // attached.
        if (!isAdded() || isDetached()) {
            return;
        }

        // In highlight mode the user id is passed to the call; otherwise it is built into the base
        // URL.
        String url = isHighlight ? ApiClient.BASE_URL + "feed/" : ApiClient.BASE_URL + "feed/user/" + userId + "/";

        progressBar.setVisibility(View.VISIBLE);

        Retrofit retrofit = ApiClient.getClient(getActivity(), url);
        if (retrofit == null) {
            progressBar.setVisibility(View.GONE);
            if (getActivity() != null) {
                showMessage(R.string.no_internet);
            }
        } else {
            ApiService apiService = retrofit.create(ApiService.class);
            if (isHighlight) {
                apiService.getHighlightStories(userId).enqueue(new Callback<HighlightResponse>() {
                    @Override
                    public void onResponse(Call<HighlightResponse> call, Response<HighlightResponse> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            // Only the items of the first story page in the reply are shown.
                            stories = response.body().getStoryPages().get(0).getFeedItems();
                            showStories();
                        } else {
                            progressBar.setVisibility(View.GONE);
                            showMessage(R.string.error_occurred);
                        }
                    }

                    @Override
                    public void onFailure(Call<HighlightResponse> call, Throwable t) {
                        progressBar.setVisibility(View.GONE);
                        showMessage(R.string.error_occurred);
                    }
                });


            } else {
                apiService.getStories().enqueue(new Callback<StoryFeedPage>() {
                    @Override
                    public void onResponse(Call<StoryFeedPage> call, Response<StoryFeedPage> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            stories = response.body().getFeedItems();
                            showStories();
                        } else {
                            progressBar.setVisibility(View.GONE);
                            showMessage(R.string.error_occurred);
                        }
                    }

                    @Override
                    public void onFailure(Call<StoryFeedPage> call, Throwable t) {
                        progressBar.setVisibility(View.GONE);
                        showMessage(R.string.error_occurred);
                    }
                });

            }

        }
    }

    public void showStories() {
        try {
            // Sorts the list from the reply in place before it is handed to the adapter.
            Collections.sort(stories, (story1, story2) ->
                    compareDescending(story1, story2));

            progressBar.setVisibility(View.GONE);
            adapter = new StoryAdapter(getActivity(), stories, username, title);
            storyGrid.setAdapter(adapter);
            // The empty-state text shows only when the reply held no items.
            emptyText.setVisibility(stories.size() == 0 ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
            showMessage(R.string.error_occurred);
        }
    }

    // Newest items first
    private static int compareDescending(FeedItem storyItem1, FeedItem storyItem2) {
        return (int) (storyItem2.getTimestamp() - storyItem1.getTimestamp());
    }
}
